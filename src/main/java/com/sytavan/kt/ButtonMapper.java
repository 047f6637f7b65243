/*
 * Turns a clicked remote-control button into two strings: getIrCode gives its three-character code
 * and getKeyName a short readable name. Both methods compare the view id against the same list of
 * air-conditioner, set-top box, camera and TV button ids, in the same order, so adding a button
 * means adding a branch to each. An id outside the list yields an empty string from both. The
 * class keeps no state and both methods are static.
 */
package com.sytavan.kt;

import android.view.View;

/**
 * 根据按钮id返回按钮值
 */
/**
 * 按钮映射
 */
public class ButtonMapper {
  /**
   * 按钮值映射
   *
   * @param view  view
   * @return  按钮code
   */
  public static String getIrCode(View view) {
    // Only the view id is read, so any view carrying one of these ids maps the same way.
    int id = view.getId();
    // The air-conditioner buttons come first and all their codes start with 1. autowind returns
    // 105 while wind returns 106, so the codes are not in branch order.
    if (id == R.id.btn_ac_power) {
      return "100";
    } else if (id == R.id.btn_ac_mode) {
      return "101";
    } else if (id == R.id.btn_ac_tmpadd) {
      return "102";
    } else if (id == R.id.btn_ac_tmpdesc) {
      return "103";
    } else if (id == R.id.btn_ac_speed) {
      return "104";
    } else if (id == R.id.btn_ac_wind) {
      return "106";
    } else if (id == R.id.btn_ac_autowind) {
      return "105";
    } else if (id == R.id.btn_box_power) {
      return "20C";
    } else if (id == R.id.btn_box_up) {
      return "211";
    } else if (id == R.id.btn_box_left) {
      return "213";
    } else if (id == R.id.btn_bestv_home) {
      // This home button and the star and hash buttons below use btn_bestv ids, but they sit among
      // the box buttons and get codes in the same run starting with 2.
      return "22E";
    } else if (id == R.id.btn_box_ok2) {
      // btn_box_ok2 and btn_box_ok further down both return "215", so the two buttons send the
      // same code.
      return "215";
    } else if (id == R.id.btn_box_down) {
      return "212";
    } else if (id == R.id.btn_box_right) {
      return "214";
    } else if (id == R.id.btn_box_back) {
      return "21C";
    } else if (id == R.id.btn_box_voldesc) {
      return "210";
    } else if (id == R.id.btn_box_voladd) {
      return "20F";
    } else if (id == R.id.btn_box_1) {
      // Digits 1 to 9 get the consecutive codes 200 to 208, and 0 comes after them as 209 rather
      // than before 200.
      return "200";
    } else if (id == R.id.btn_box_2) {
      return "201";
    } else if (id == R.id.btn_box_3) {
      return "202";
    } else if (id == R.id.btn_box_4) {
      return "203";
    } else if (id == R.id.btn_box_5) {
      return "204";
    } else if (id == R.id.btn_box_6) {
      return "205";
    } else if (id == R.id.btn_box_7) {
      return "206";
    } else if (id == R.id.btn_box_8) {
      return "207";
    } else if (id == R.id.btn_box_9) {
      return "208";
    } else if (id == R.id.btn_bestv_star) {
      return "20A";
    } else if (id == R.id.btn_box_0) {
      return "209";
    } else if (id == R.id.btn_bestv_jing) {
      return "20B";
    } else if (id == R.id.btn_box_mute) {
      return "221";
    } else if (id == R.id.btn_box_chadd) {
      return "20D";
    } else if (id == R.id.btn_box_chdesc) {
      return "20E";
    } else if (id == R.id.btn_box_ok) {
      return "215";
    } else if (id == R.id.btn_box_turn) {
      return "22C";
    } else if (id == R.id.btn_box_menu) {
      return "217";
    } else if (id == R.id.btn_box_out) {
      return "216";
    } else if (id == R.id.btn_dslr_takepicture) {
      // The camera shutter is the only button whose code starts with 3.
      return "300";
    } else if (id == R.id.btn_tv_power) {
      // The TV codes all start with 0: digit 0 is "00A" and digits 1 to 9 run from "00B" through
      // "00F" and on to "013".
      return "000";
    } else if (id == R.id.btn_tv_avtv) {
      return "001";
    } else if (id == R.id.btn_tv_mute) {
      return "006";
    } else if (id == R.id.btn_tv_voladd) {
      return "002";
    } else if (id == R.id.btn_tv_voldesc) {
      return "003";
    } else if (id == R.id.btn_tv_chadd) {
      return "004";
    } else if (id == R.id.btn_tv_chdesc) {
      return "005";
    } else if (id == R.id.btn_tv_1) {
      return "00B";
    } else if (id == R.id.btn_tv_2) {
      return "00C";
    } else if (id == R.id.btn_tv_3) {
      return "00D";
    } else if (id == R.id.btn_tv_4) {
      return "00E";
    } else if (id == R.id.btn_tv_5) {
      return "00F";
    } else if (id == R.id.btn_tv_6) {
      return "010";
    } else if (id == R.id.btn_tv_7) {
      return "011";
    } else if (id == R.id.btn_tv_8) {
      return "012";
    } else if (id == R.id.btn_tv_9) {
      return "013";
    } else if (id == R.id.btn_tv_clear) {
      return "014";
    } else if (id == R.id.btn_tv_0) {
      return "00A";
    } else if (id == R.id.btn_tv_turn) {
      return "01B";
    } else if (id == R.id.btn_tv_back) {
      return "02A";
    } else if (id == R.id.btn_tv_menu) {
      return "015";
    } else if (id == R.id.btn_tv_out) {
      return "02B";
    } else if (id == R.id.btn_tv_up) {
      return "016";
    } else if (id == R.id.btn_tv_left) {
      return "018";
    } else if (id == R.id.btn_tv_ok) {
      return "01A";
    } else if (id == R.id.btn_tv_right) {
      return "019";
    } else if (id == R.id.btn_tv_down) {
      return "017";
    } else if (id == R.id.btn_tv_home) {
      return "02C";
    }

    // An unmatched id returns "" rather than null, so callers can test for an empty code.
    return "";
  }

  /**
   * 根据按键id返回按钮名
   *
   * @param view  view
   * @return  按钮名称
   */
  public static String getKeyName(View view) {
    // Mirrors getIrCode branch for branch. The names are not unique across devices: "power" comes
    // back for the AC, box and TV power buttons, so the name alone does not say which device a
    // button belongs to.
    int id = view.getId();
    if (id == R.id.btn_ac_power) {
      return "power";
    } else if (id == R.id.btn_ac_mode) {
      return "mode";
    } else if (id == R.id.btn_ac_tmpadd) {
      return "tmp+";
    } else if (id == R.id.btn_ac_tmpdesc) {
      return "tmp-";
    } else if (id == R.id.btn_ac_speed) {
      return "speed";
    } else if (id == R.id.btn_ac_wind) {
      return "wind";
    } else if (id == R.id.btn_ac_autowind) {
      return "autoWind";
    } else if (id == R.id.btn_box_power) {
      return "power";
    } else if (id == R.id.btn_box_up) {
      return "up";
    } else if (id == R.id.btn_box_left) {
      return "left";
    } else if (id == R.id.btn_bestv_home) {
      return "home";
    } else if (id == R.id.btn_box_ok2) {
      // As with its code, the name for btn_box_ok2 matches btn_box_ok: both return "ok".
      return "ok";
    } else if (id == R.id.btn_box_down) {
      return "down";
    } else if (id == R.id.btn_box_right) {
      return "right";
    } else if (id == R.id.btn_box_back) {
      return "back";
    } else if (id == R.id.btn_box_voldesc) {
      return "vol-";
    } else if (id == R.id.btn_box_voladd) {
      return "vol+";
    } else if (id == R.id.btn_box_1) {
      return "1";
    } else if (id == R.id.btn_box_2) {
      return "2";
    } else if (id == R.id.btn_box_3) {
      return "3";
    } else if (id == R.id.btn_box_4) {
      return "4";
    } else if (id == R.id.btn_box_5) {
      return "5";
    } else if (id == R.id.btn_box_6) {
      return "6";
    } else if (id == R.id.btn_box_7) {
      return "7";
    } else if (id == R.id.btn_box_8) {
      return "8";
    } else if (id == R.id.btn_box_9) {
      return "9";
    } else if (id == R.id.btn_bestv_star) {
      // The star and hash buttons return the symbols themselves, "*" and "#".
      return "*";
    } else if (id == R.id.btn_box_0) {
      return "0";
    } else if (id == R.id.btn_bestv_jing) {
      return "#";
    } else if (id == R.id.btn_box_mute) {
      return "mute";
    } else if (id == R.id.btn_box_chadd) {
      return "ch+";
    } else if (id == R.id.btn_box_chdesc) {
      return "ch-";
    } else if (id == R.id.btn_box_ok) {
      return "ok";
    } else if (id == R.id.btn_box_turn) {
      return "turn";
    } else if (id == R.id.btn_box_menu) {
      return "menu";
    } else if (id == R.id.btn_box_out) {
      return "out";
    } else if (id == R.id.btn_dslr_takepicture) {
      return "takepicture";
    } else if (id == R.id.btn_tv_power) {
      return "power";
    } else if (id == R.id.btn_tv_avtv) {
      // The TV input button is the only one whose name contains a slash.
      return "av/tv";
    } else if (id == R.id.btn_tv_mute) {
      return "mute";
    } else if (id == R.id.btn_tv_voladd) {
      return "vol+";
    } else if (id == R.id.btn_tv_voldesc) {
      return "vol-";
    } else if (id == R.id.btn_tv_chadd) {
      return "ch+";
    } else if (id == R.id.btn_tv_chdesc) {
      return "ch-";
    } else if (id == R.id.btn_tv_1) {
      return "1";
    } else if (id == R.id.btn_tv_2) {
      return "2";
    } else if (id == R.id.btn_tv_3) {
      return "3";
    } else if (id == R.id.btn_tv_4) {
      return "4";
    } else if (id == R.id.btn_tv_5) {
      return "5";
    } else if (id == R.id.btn_tv_6) {
      return "6";
    } else if (id == R.id.btn_tv_7) {
      return "7";
    } else if (id == R.id.btn_tv_8) {
      return "8";
    } else if (id == R.id.btn_tv_9) {
      return "9";
    } else if (id == R.id.btn_tv_clear) {
      // The clear button appears only in the TV list, so "clear" never comes back for a box
      // button.
      return "clear";
    } else if (id == R.id.btn_tv_0) {
      return "0";
    } else if (id == R.id.btn_tv_turn) {
      return "turn";
    } else if (id == R.id.btn_tv_back) {
      return "back";
    } else if (id == R.id.btn_tv_menu) {
      return "menu";
    } else if (id == R.id.btn_tv_out) {
      return "out";
    } else if (id == R.id.btn_tv_up) {
      return "up";
    } else if (id == R.id.btn_tv_left) {
      return "left";
    } else if (id == R.id.btn_tv_ok) {
      return "ok";
    } else if (id == R.id.btn_tv_right) {
      return "right";
    } else if (id == R.id.btn_tv_down) {
      return "down";
    } else if (id == R.id.btn_tv_home) {
      return "home";
    }
    // As in getIrCode, an id with no branch gives the empty string.
    return "";
  }

}
