/*
 * Shows one infrared remote-control panel, picked by a device-type string, as a vertical pager of
 * button pages built by one of four pager adapters in onCreateView. A key maps its view through
 * ButtonMapper to a hex code, which is parsed into keyCode. A background RepeatRunnable then
 * passes keyCode to the library remote once per tap, and every 200 ms while a long press lasts.
 * The UI thread and that thread share keyCode, repeating, handling and longPressing. The AC page
 * keeps an Airstatus that it shows, saves per user and syncs with the library. When the
 * audioswitch setting is off, it instead steps the static airStatus through sendCommand, which
 * needs remoteConfig set first.
 */
package com.sytavan.kt;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.hremotelib.AirRemoteStatus;
import com.rallevia.hremotelib.MultiRemote;
import com.umeng.analytics.MobclickAgent;
import com.selrerel.utils.Logger;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Airstatus;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.util.DialogHelper;
import com.sysatix.hremote.util.InfraredUtil;
import com.sysatix.hremote.util.VibrateUtil;
import com.sysatix.hremote.views.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Build instances through the static factory methods, which set fields directly. deviceType must
 * be non-null by the time onCreateView runs, since that method calls equals on it. userId must be
 * above zero for the AC page to read or write its stored state. Only deviceType is written to the
 * saved state, so a fragment re-created by the system gets userId and panelType back at their
 * defaults.
 */
public class RemotePanelFragment extends Fragment {
	private VerticalViewPager pager;
	/**
	 * Set by sendCommand when its power key turns the unit on. Later in the same call, this makes
	 * sendCommand send the "on" code and then a fixed default-state code, and clear the flag,
	 * instead of sending the code for the current state key.
	 */
	boolean powerOn = false;
	private MultiRemote remote;
	private int panelType;
	/**
	 * Chooses the adapter in onCreateView, so it must be exactly one of the strings compared
	 * there, or the pager gets no adapter. It is the only field saved and restored across
	 * re-creation.
	 */
	public String deviceType;
	/**
	 * These two are the page-arrow buttons of the fragment's own layout. TvPagerAdapter and
	 * BoxPagerAdapter declare fields with the same names for their direction keys, so inside those
	 * adapters upButton and downButton mean the adapter's keys, not these arrows.
	 */
	private Button downButton;
    private Button upButton;
    /**
     * True from the moment a key starts a RepeatRunnable thread until that thread's loop ends.
     * While it is true, a new key press only replaces keyCode, so each press path here starts a
     * thread only when none is running.
     */
    private boolean repeating = false;
	/**
	 * The code the repeat thread sends. It is written on the UI thread and read on each pass of
	 * the loop, so a press that arrives while a loop is running changes what the next pass sends.
	 * Codes that parse to -1 are never stored here.
	 */
	private short keyCode = 0;
	/**
	 * Lets loadStatus push the stored state into the library and read it back only on the first
	 * load with a userId above zero; later loads skip that step.
	 */
	private boolean firstLoad = true;
	/**
	 * A value above zero enables reading and writing the AC status row keyed by uid. Zero, which
	 * createForName leaves in place, keeps the AC state only in memory and in the library.
	 */
	private int userId;
	/**
	 * Read by the repeat thread before each send. Until setRemoteReady(true) is called, held keys
	 * still loop and time their pauses, but nothing reaches remote.processKey.
	 */
	private boolean remoteReady = false;
	private boolean pending = false;
	/**
	 * Marked volatile because the repeat thread reads it as its loop condition while the UI
	 * thread's listeners write it: LongClickListener sets it, and PanelTouchListener clears it on
	 * release or cancel.
	 */
	private volatile boolean longPressing = false;
    /**
     * Busy flag for AC clicks: AcClickListener drops clicks while it is true. It is cleared when a
     * repeat loop ends, after the sendCommand path finishes, or when an AC key maps to no code.
     */
    private boolean handling = false;
	/**
	 * Pages the pager when one of the fragment's arrow buttons is clicked; onCreateView binds it
	 * to both arrows.
	 */
	private View.OnClickListener arrowClickListener = new ArrowClickListener();
    /**
     * Keeps the arrow visibility in step with the page shown; it is attached for the TV and box
     * types only.
     */
    public ViewPager.OnPageChangeListener pageListener = new PageChangeListener();
    /**
     * Sends a key press for any view it is bound to; the adapters bind their own click listeners
     * to their keys instead.
     */
    public View.OnClickListener buttonClickListener = new PanelClickListener();
    /**
     * Bound to TV and box keys. It turns a held key into a long click that starts repeating, and
     * stops repeating when the finger lifts.
     */
    private View.OnTouchListener touchListener = new PanelTouchListener();
    private View.OnLongClickListener longClickListener = new LongClickListener();
	
	/**
	 * Set only when deviceType is "AC", so refreshAc does nothing for other panels.
	 */
	AcPagerAdapter acAdapter;

    /**
     * Static, so one configuration serves every instance. sendCommand reads its integer "v" as the
     * table format and its "rc_command" string. That string must itself parse as a JSON object
     * whose entries hold an infrared code under "src".
     */
    public static JSONObject remoteConfig = null;

    /**
     * Shared, mutable state of the phone-driven air conditioner. A key on an AC page first sets it
     * from the state that page shows.
     */
    public static AirRemoteStatus airStatus;

    /**
     * One Runnable shared by every thread started for a key press; the state it reads lives in the
     * fragment's fields, not in the Runnable.
     */
    Runnable repeatTask = new RepeatRunnable();

	/**
	 * Maps a numeric type to a device-type string: 1 is TV, 2 is AC, 3 is BOX and 5 is DSLR. Any
	 * other number, 4 included, leaves deviceType null, so such a fragment needs deviceType set
	 * before its view is created. Example: createForType(7, 2) gives an AC panel that loads and
	 * saves the status row for uid 7.
	 */
	public static RemotePanelFragment createForType(int uid, int type) {
		RemotePanelFragment f = new RemotePanelFragment();
		f.panelType = type;
		switch (type) {
		case 1:
			f.deviceType = "TV";
			break;
		case 2:
			f.deviceType = "AC";
			break;
		case 3:
			f.deviceType = "BOX";
			break;
		case 5:
			f.deviceType = "DSLR";
			break;
		default:
		}
		f.userId = uid;
		return f;
	}

	/**
	 * Takes the device-type string as given. This is the way to reach the PAIRBOX, BESTV and
	 * BESTVPAIRBOX panels, which neither numeric mapping produces. A name that onCreateView does
	 * not compare against leaves the pager with no adapter.
	 */
	public static RemotePanelFragment createWithName(int uid, int type, String name) {
		RemotePanelFragment f = new RemotePanelFragment();
		f.panelType = type;
		f.deviceType = name;
		f.userId = uid;
		return f;
	}

    /**
     * Uses the same mapping as createForType, except that type 1 with the flag set gives "TCLTV".
     * That panel's third page uses a different layout, with home, back and out keys shown.
     */
    public static RemotePanelFragment createForTypeAndMode(int uid, int type, boolean tclVariant) {
        RemotePanelFragment f = new RemotePanelFragment();
        f.panelType = type;
        switch (type) {
            case 1:
                // For a TCL-brand TV, tclVariant opens the TCLTV variant.
                f.deviceType = (tclVariant) ? "TCLTV" : "TV";
                break;
            case 2:
                f.deviceType = "AC";
                break;
            case 3:
                f.deviceType = "BOX";
                break;
            case 5:
                f.deviceType = "DSLR";
                break;
            default:
        }
        f.userId = uid;
        return f;
    }

    /**
     * Sets only deviceType. userId stays 0, so an AC panel made this way never reads or writes its
     * stored status, and panelType stays 0.
     */
    public static RemotePanelFragment createForName(String name) {
		RemotePanelFragment f = new RemotePanelFragment();
		f.deviceType = name;
		return f;
	}

    /**
     * Shows the down arrow when a later page exists and the up arrow when an earlier one does.
     * Index 0 shows only down. Index 1 shows both, except for the two BESTV types, whose page 1 is
     * the last. Any higher index shows only up. Example: a three-page TV panel on page 2 shows up
     * only.
     */
    private void updateArrowButtons(int index) {
        switch (index) {
            case 0:
                downButton.setVisibility(View.VISIBLE);
                upButton.setVisibility(View.GONE);
                break;
            default:
                // the down arrow is only shown on a middle page of a panel that has one
                if (index != 1 || deviceType.equals("BESTV") || deviceType.equals("BESTVPAIRBOX"))
                    downButton.setVisibility(View.GONE);
                else
                    downButton.setVisibility(View.VISIBLE);
                upButton.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Starts or updates the repeating send for a panel key. The view's hex code string is parsed,
     * cut to a short and stored in keyCode, and a thread is started only when no repeat loop is
     * running. When the audioswitch setting is off, nothing is sent and the busy flag is cleared
     * at once.
     */
    private void handleKeyPress(View v) {
        handling = true;
        if (ContextWrap.getSettings().audioswitch) {
            VibrateUtil.vibrateShort();
            String irCode = ButtonMapper.getIrCode(v);
            // An unmapped key gives an empty string. Replacing it with "-1" lets parseInt succeed,
            // so the code is skipped below instead of throwing.
            if (irCode.equals(""))
                irCode = "-1";
            // Parsed as base 16, then cut to 16 bits. Example: "1A" gives 26, while "FFFF" gives
            // 65535, which becomes -1 as a short and is skipped like an unmapped key.
            short code = (short) Integer.parseInt(irCode, 16);
            if (code != -1) {
                this.keyCode = code;
                // A press during a running loop only swaps keyCode; the running thread sends the
                // new code on its next pass.
                if (!repeating) {
                    repeating = true;
                    new Thread(repeatTask).start();
                }
            }
        } else {
            onKeyRelease();
            handling = false;
        }
    }

	private void onKeyRelease() {
	}

	/**
	 * The library remote that the repeat thread sends keys through, and that the AC page reads its
	 * state from and writes it to. Until it is set, syncStatus does nothing.
	 */
	public void setRemote(MultiRemote remote) {
		this.remote = remote;
	}

    /**
     * Moves the static airStatus one step for an AC key and sends the matching infrared code
     * through InfraredUtil. irCode is read as a decimal key number from 100 to 106; other numbers
     * change nothing but still send the code for the current state. Only formats 3 and 1 of
     * remoteConfig are handled, so any other "v", including 0 when it is absent, sends nothing.
     * airStatus must be set before the call, as AcClickListener does.
     */
    public void sendCommand(String irCode, Context context) {
        // Only the lengths of these arrays are used, as wrap-around counts: 4 speeds, 2 swing
        // values and 2 positions.
        final String[] SPEED_RULE = {"0", "1", "2", "3"};
        final String[] SWING_RULE = {"0", "1"};
        final String[] POSITION_RULE = {"0", "1"};
        // Without a configuration nothing is sent and airStatus is left as it was.
        if (remoteConfig == null)
            return;
        int ver = remoteConfig.optInt("v");
        String rcCommandText = remoteConfig.optString("rc_command");
        JSONObject rcCommands = null;
        try {
            // rc_command is stored as a string holding JSON, so it is parsed on every call. A
            // parse failure prints the error and returns without touching airStatus.
            rcCommands = new JSONObject(rcCommandText);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Format 3 tables key each code by the full state: mode, speed, temperature, swing and
        // position.
        if (ver == 3) {
            // irCode must be a decimal number string. A non-numeric value makes Integer.valueOf
            // throw NumberFormatException.
            switch (Integer.valueOf(irCode)) {
                // Key 100 toggles power. Turning off sends the "off" code and returns at once,
                // skipping the state-key send below. Turning on only sets powerOn, so the send
                // happens after the switch.
                case 100:
                    if (airStatus.powerStatus.equals("on")) {
                        airStatus.setPower("off");
                        JSONObject codeEntry = rcCommands.optJSONObject("off");
                        String src = codeEntry.optString("src");
                        powerOn = false;
                        InfraredUtil.sendInfraredCode(context, src);
                        return;
                    } else {
                        powerOn = true;
                        airStatus.setPower("on");
                    }
                    break;
                case 101:
                    // Key 101 cycles the mode through r, h, a, d, w and back to r, and any other
                    // mode goes to r. Entering a or d clears the temperature, and entering d also
                    // forces speed 1. Entering w lifts speed 0 to 1 and restores 25 when the
                    // temperature is empty. Example: mode "d" with temperature "" becomes "w" with
                    // "25".
                    switch (airStatus.airMode) {
                        case "r":
                            airStatus.airMode = "h";
                            break;
                        case "h":
                            airStatus.airMode = "a";
                            airStatus.airTemperature = "";
                            break;
                        case "a":
                            airStatus.airMode = "d";
                            airStatus.airTemperature = "";
                            airStatus.windySpeed = "1";
                            break;
                        case "d":
                            airStatus.airMode = "w";
                            if (Integer.valueOf(airStatus.getSpeed()) == 0) {
                                airStatus.windySpeed = "1";
                            }
                            if (airStatus.airTemperature.equals("")) {
                                airStatus.airTemperature = "25";
                            }
                            break;
                        case "w":
                            airStatus.airMode = "r";
                            break;
                        default:
                            airStatus.airMode = "r";
                            break;
                    }
                    break;
                case 102:
                    // Key 102 raises the temperature by one, capped at 30. In modes a and d the
                    // temperature is cleared instead. Example: "" becomes 25 and then 26, while
                    // "30" goes to 31 and is held at 30.
                    if ("a".equals(airStatus.airMode) || "d".equals(airStatus.airMode)) {
                        airStatus.setTemperature("");
                    } else {
                        if (airStatus.getTemperature().equals("")) {
                            airStatus.setTemperature("25");
                        }
                        int temp = Integer.valueOf(airStatus.getTemperature()) + 1;
                        if (temp >= 31) {
                            temp = 30;
                        }
                        airStatus.setTemperature("" + temp);
                    }
                    break;
                case 103:
                    // Key 103 lowers the temperature by one with a floor of 16, under the same a
                    // and d rule. Example: "17" gives 16, while "16" gives 15, which is raised
                    // back to 16.
                    if ("a".equals(airStatus.airMode) || "d".equals(airStatus.airMode)) {
                        airStatus.setTemperature("");
                    } else {
                        if (airStatus.getTemperature().equals("")) {
                            airStatus.setTemperature("25");
                        }
                        int temp = Integer.valueOf(airStatus.getTemperature()) - 1;
                        if (temp <= 15) {
                            temp = 16;
                        }
                        airStatus.setTemperature("" + temp);
                    }
                    break;
                case 104:
                    // Key 104 steps the speed through 0, 1, 2, 3 and wraps to 0, except that mode
                    // w skips 0 and mode d holds the speed at 1. Example: speed "3" in mode r
                    // becomes "0", but in mode w it becomes "1".
                    if ("d".equals(airStatus.airMode)) {
                        airStatus.windySpeed = "1";
                    } else {
                        int newSpeed = (Integer.valueOf(airStatus.getSpeed()) + 1) % SPEED_RULE.length;
                        if ("w".equals(airStatus.airMode) && newSpeed == 0) {
                            newSpeed += 1;
                        }
                        airStatus.setSpeed("" + newSpeed);
                    }
                    break;
                case 105:
                    // Keys 105 and 106 toggle swing and position between 0 and 1; for example, "1"
                    // becomes "0".
                    int newSwing = (Integer.valueOf(airStatus.getSwing()) + 1) % SWING_RULE.length;
                    airStatus.setSwing("" + newSwing);
                    break;
                case 106:
                    int newPosition = (Integer.valueOf(airStatus.getPosition()) + 1) % POSITION_RULE.length;
                    airStatus.setPosition("" + newPosition);
                    break;
                default:
                    break;
            }
            // After turning on, the "on" code goes out first and then the code for the fixed
            // default state. If the "on" entry is missing, nothing is sent and powerOn stays true.
            // The same happens when the default entry is missing, so the next call tries the
            // power-on sends again.
            if (powerOn) {
                JSONObject codeEntry = rcCommands.optJSONObject("on");
                if (codeEntry != null) {
                    String src = codeEntry.optString("src");
                    InfraredUtil.sendInfraredCode(context, src);
                    JSONObject defaultEntry = rcCommands.optJSONObject("r_s0_25_u1_l0_p0"); // default
                    if (defaultEntry == null)
                        return;
                    String defaultSrc = defaultEntry.optString("src");
                    InfraredUtil.sendInfraredCode(context, defaultSrc);
                    powerOn = false;
                }
            } else {
                String stateKey = "";
                // Builds the format 3 lookup key from the current state. Example: mode "r", speed
                // "1", temperature "26", swing "0" and position "1" give "r_s1_26_u0_l1_p0". In
                // mode a with an empty temperature, the key is "a_s1__u0_l0_p0". A key absent from
                // the table sends nothing.
                stateKey = airStatus.airMode + "_" + "s" + airStatus.windySpeed + "_" + airStatus.airTemperature + "_" + "u" + airStatus.airSwing + "_" + "l" + airStatus.swingPosition + "_p0";
                Logger.logIfLoggable("IRUTILS", stateKey);
                JSONObject codeEntry = rcCommands.optJSONObject(stateKey);
                if (codeEntry != null) {
                    String src = codeEntry.optString("src");
                    if (src != null) {
                        InfraredUtil.sendInfraredCode(context, src);
                    }
                }
            }
        } else if (ver == 1) {
            switch (Integer.valueOf(irCode)) {
                case 100:
                    if (airStatus.powerStatus.equals("on")) {
                        airStatus.setPower("off");
                        JSONObject codeEntry = rcCommands.optJSONObject("off");
                        String src = codeEntry.optString("src");
                        powerOn = false;
                        InfraredUtil.sendInfraredCode(context, src);
                        return;
                    } else {
                        powerOn = true;
                        airStatus.setPower("on");
                    }
                    break;
                case 101:
                    // The mode cycle is the same, r, h, a, d, w and back to r, but here only the
                    // temperature changes. It is cleared on entering a, d and w, and set to 25 on
                    // returning to r when empty.
                    switch (airStatus.airMode) {
                        case "r":
                            airStatus.airMode = "h";
                            break;
                        case "h":
                            airStatus.airMode = "a";
                            airStatus.airTemperature = "";
                            break;
                        case "a":
                            airStatus.airMode = "d";
                            airStatus.airTemperature = "";
                            break;
                        case "d":
                            airStatus.airMode = "w";
                            airStatus.airTemperature = "";
                            break;
                        case "w":
                            airStatus.airMode = "r";
                            if (airStatus.airTemperature.equals("")) {
                                airStatus.airTemperature = "25";
                            }
                            break;
                        default:
                            airStatus.airMode = "r";
                            break;
                    }
                    break;
                case 102:
                    if ("a".equals(airStatus.airMode) || "d".equals(airStatus.airMode)) {
                        airStatus.setTemperature("");
                    } else {
                        if (airStatus.getTemperature().equals("")) {
                            airStatus.setTemperature("25");
                        }
                        int temp = Integer.valueOf(airStatus.getTemperature()) + 1;
                        if (temp >= 31) {
                            temp = 30;
                        }
                        airStatus.setTemperature("" + temp);
                    }
                    break;
                case 103:
                    if ("a".equals(airStatus.airMode) || "d".equals(airStatus.airMode)) {
                        airStatus.setTemperature("");
                    } else {
                        if (airStatus.getTemperature().equals("")) {
                            airStatus.setTemperature("25");
                        }
                        int temp = Integer.valueOf(airStatus.getTemperature()) - 1;
                        if (temp <= 15) {
                            temp = 16;
                        }
                        airStatus.setTemperature("" + temp);
                    }
                    break;
                case 104:
                case 105:
                case 106:
                    // Keys 104 to 106 show a short toast and return before any state change or
                    // send.
                    Toast.makeText(context, "该空调机型不支持该按键", Toast.LENGTH_SHORT).show();
                    return;
                default:
                    break;
            }
            // Same power-on sequence as format 3, with "ar25" as the default-state entry.
            if (powerOn) {
                JSONObject codeEntry = rcCommands.optJSONObject("on");
                if (codeEntry != null) {
                    String src = codeEntry.optString("src");
                    InfraredUtil.sendInfraredCode(context, src);
                    codeEntry = rcCommands.optJSONObject("ar25"); // default
                    src = codeEntry.optString("src");
                    InfraredUtil.sendInfraredCode(context, src);
                    powerOn = false;
                }
            } else {
                String stateKey = "";
                // The format 1 key is "a" followed by the mode and the temperature. Example: mode
                // "r" at "25" gives "ar25", and mode "w" with an empty temperature gives "aw".
                stateKey = "a" + airStatus.airMode + airStatus.airTemperature;
                Logger.logIfLoggable("IRUTILS", stateKey);
                JSONObject codeEntry = rcCommands.optJSONObject(stateKey);
                if (codeEntry != null) {
                    String src = codeEntry.optString("src");
                    if (src != null) {
                        InfraredUtil.sendInfraredCode(context, src);
                    }
                }
            }
        }
    }

	

	/**
	 * Gates the repeat thread's sends. The thread reads this flag on each pass, so setting it
	 * false stops sending at the next pass without ending the loop.
	 */
	public void setRemoteReady(boolean remoteReady) {
		this.remoteReady = remoteReady;
	}
	
	public boolean isRemoteReady() {
		return this.remoteReady;
	}

	/**
	 * Reloads and shows the AC status from the database or the library; it does nothing for panels
	 * without an AC adapter.
	 */
	public void refreshAc() {
		if (acAdapter != null) {
			acAdapter.loadStatus();
		}		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ContextWrap.getSettings().screenPORTRAIT == 0) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("TestFragment:Content")) {
				deviceType = savedInstanceState.getString("TestFragment:Content");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.remote_pannel, container, false);
		pager = (VerticalViewPager) root.findViewById(R.id.verticalviewpager);
        upButton = (Button) root.findViewById(R.id.btn_pannel_up);
        downButton = (Button) root.findViewById(R.id.btn_pannel_down);
        downButton.setOnClickListener(arrowClickListener);
        upButton.setOnClickListener(arrowClickListener);
        if (deviceType.equals("TV")) {
            pager.setAdapter(new TvPagerAdapter());
            // Sets the arrows for the starting page; later page changes reach updateArrowButtons
            // through pageListener.
            updateArrowButtons(pager.getCurrentItem());
            pager.setOffscreenPageLimit(2);
            pager.setOnPageChangeListener(pageListener);
        } else if (deviceType.equals("AC")) {
			acAdapter = new AcPagerAdapter();
			pager.setAdapter(acAdapter);
            downButton.setVisibility(View.GONE);
            upButton.setVisibility(View.GONE);
		} else if (deviceType.equals("BOX")) {
            pager.setAdapter(new BoxPagerAdapter());
            pager.setOffscreenPageLimit(2);
            updateArrowButtons(pager.getCurrentItem());
            pager.setOnPageChangeListener(pageListener);
		} else if (deviceType.equals("PAIRBOX")) {
            pager.setAdapter(new BoxPagerAdapter("PAIRBOX"));
            pager.setOffscreenPageLimit(2);
            updateArrowButtons(pager.getCurrentItem());
            pager.setOnPageChangeListener(pageListener);
        } else if (deviceType.equals("BESTV")) {
            pager.setAdapter(new BoxPagerAdapter("BESTV"));
            pager.setOffscreenPageLimit(1);
            updateArrowButtons(pager.getCurrentItem());
            pager.setOnPageChangeListener(pageListener);
        } else if (deviceType.equals("BESTVPAIRBOX")) {
            pager.setAdapter(new BoxPagerAdapter("BESTVPAIRBOX"));
            pager.setOffscreenPageLimit(1);
            updateArrowButtons(pager.getCurrentItem());
            pager.setOnPageChangeListener(pageListener);
        } else if (deviceType.equals("TCLTV")) {
            pager.setAdapter(new TvPagerAdapter("TCLTV"));
            updateArrowButtons(pager.getCurrentItem());
            pager.setOffscreenPageLimit(2);
            pager.setOnPageChangeListener(pageListener);
        } else if (deviceType.equals("DSLR")) {
            pager.setAdapter(new DslrPagerAdapter());
            updateArrowButtons(pager.getCurrentItem());
            downButton.setVisibility(View.GONE);
            upButton.setVisibility(View.GONE);
        }
        root.invalidate();
		return root;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("TestFragment:Content", deviceType);
    }

    /**
     * Builds the three TV pages: power, volume and channel keys; the digit keys; and the menu and
     * direction keys. The "TCLTV" variant swaps the third layout and shows back, out and home
     * there. Page keys get this adapter's clickListener and the fragment's touchListener, so a tap
     * goes through KeyClickListener and a hold repeats through LongClickListener.
     */
    private class TvPagerAdapter extends PagerAdapter {

        private String deviceVariant = "";

        public TvPagerAdapter() {

        }

        public TvPagerAdapter(String variant) {
            deviceVariant = variant;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup panelView = null;
            switch (position) {
                case 0:
                    panelView = (ViewGroup)inflater.inflate(R.layout.tv1, container, false);
                    powerButton = (Button)panelView.findViewById(R.id.btn_tv_power);
                    avTvButton = (Button)panelView.findViewById(R.id.btn_tv_avtv);
                    muteButton = (Button)panelView.findViewById(R.id.btn_tv_mute);
                    volumeUpButton = (Button)panelView.findViewById(R.id.btn_tv_voladd);
                    volumeDownButton = (Button)panelView.findViewById(R.id.btn_tv_voldesc);
                    channelDownButton = (Button)panelView.findViewById(R.id.btn_tv_chdesc);
                    channelUpButton = (Button)panelView.findViewById(R.id.btn_tv_chadd);
                    powerButton.setOnClickListener(clickListener);
                    avTvButton.setOnClickListener(clickListener);
                    muteButton.setOnClickListener(clickListener);
                    volumeUpButton.setOnClickListener(clickListener);
                    volumeDownButton.setOnClickListener(clickListener);
                    channelDownButton.setOnClickListener(clickListener);
                    channelUpButton.setOnClickListener(clickListener);
                    powerButton.setOnTouchListener(touchListener);
                    avTvButton.setOnTouchListener(touchListener);
                    muteButton.setOnTouchListener(touchListener);
                    volumeUpButton.setOnTouchListener(touchListener);
                    volumeDownButton.setOnTouchListener(touchListener);
                    channelDownButton.setOnTouchListener(touchListener);
                    channelUpButton.setOnTouchListener(touchListener);
                    break;
                case 1:
                    panelView = (ViewGroup) inflater.inflate(R.layout.tv2, container, false);
                    digit1Button = (Button)panelView.findViewById(R.id.btn_tv_1);
                    digit2Button = (Button)panelView.findViewById(R.id.btn_tv_2);
                    digit3Button = (Button)panelView.findViewById(R.id.btn_tv_3);
                    digit4Button = (Button)panelView.findViewById(R.id.btn_tv_4);
                    digit5Button = (Button)panelView.findViewById(R.id.btn_tv_5);
                    digit6Button = (Button)panelView.findViewById(R.id.btn_tv_6);
                    digit7Button = (Button)panelView.findViewById(R.id.btn_tv_7);
                    digit8Button = (Button)panelView.findViewById(R.id.btn_tv_8);
                    digit9Button = (Button)panelView.findViewById(R.id.btn_tv_9);
                    digit0Button = (Button)panelView.findViewById(R.id.btn_tv_0);
                    clearButton = (Button)panelView.findViewById(R.id.btn_tv_clear);
                    turnButton = (Button)panelView.findViewById(R.id.btn_tv_turn);
                    digit1Button.setOnClickListener(clickListener);
                    digit2Button.setOnClickListener(clickListener);
                    digit3Button.setOnClickListener(clickListener);
                    digit4Button.setOnClickListener(clickListener);
                    digit5Button.setOnClickListener(clickListener);
                    digit6Button.setOnClickListener(clickListener);
                    digit7Button.setOnClickListener(clickListener);
                    digit8Button.setOnClickListener(clickListener);
                    digit9Button.setOnClickListener(clickListener);
                    digit0Button.setOnClickListener(clickListener);
                    clearButton.setOnClickListener(clickListener);
                    turnButton.setOnClickListener(clickListener);
                    digit1Button.setOnTouchListener(touchListener);
                    digit2Button.setOnTouchListener(touchListener);
                    digit3Button.setOnTouchListener(touchListener);
                    digit4Button.setOnTouchListener(touchListener);
                    digit5Button.setOnTouchListener(touchListener);
                    digit6Button.setOnTouchListener(touchListener);
                    digit7Button.setOnTouchListener(touchListener);
                    digit8Button.setOnTouchListener(touchListener);
                    digit9Button.setOnTouchListener(touchListener);
                    digit0Button.setOnTouchListener(touchListener);
                    clearButton.setOnTouchListener(touchListener);
                    turnButton.setOnTouchListener(touchListener);
                    break;
                case 2:
                    // The TCLTV variant uses layout tv4 for this page. Both layouts must hold the
                    // ids looked up below, and tv4 must also hold btn_tv_home.
                    int layoutId = R.layout.tv3;
                    if (deviceVariant.equals("TCLTV")) {
                        layoutId = R.layout.tv4;
                    }
                    panelView = (ViewGroup)inflater.inflate(layoutId, container, false);
                    menuButton = (Button)panelView.findViewById(R.id.btn_tv_menu);
                    backButton = (Button)panelView.findViewById(R.id.btn_tv_back);
                    outButton = (Button)panelView.findViewById(R.id.btn_tv_out);
                    okButton = (Button)panelView.findViewById(R.id.btn_tv_ok);
                    upButton = (Button)panelView.findViewById(R.id.btn_tv_up);
                    downButton = (Button)panelView.findViewById(R.id.btn_tv_down);
                    leftButton = (Button)panelView.findViewById(R.id.btn_tv_left);
                    rightButton = (Button)panelView.findViewById(R.id.btn_tv_right);
                    menuButton.setOnClickListener(clickListener);
                    backButton.setOnClickListener(clickListener);
                    outButton.setOnClickListener(clickListener);
                    okButton.setOnClickListener(clickListener);
                    upButton.setOnClickListener(clickListener);
                    downButton.setOnClickListener(clickListener);
                    leftButton.setOnClickListener(clickListener);
                    rightButton.setOnClickListener(clickListener);
                    menuButton.setOnTouchListener(touchListener);
                    backButton.setOnTouchListener(touchListener);
                    outButton.setOnTouchListener(touchListener);
                    okButton.setOnTouchListener(touchListener);
                    upButton.setOnTouchListener(touchListener);
                    downButton.setOnTouchListener(touchListener);
                    leftButton.setOnTouchListener(touchListener);
                    rightButton.setOnTouchListener(touchListener);
                    // On the plain TV page, INVISIBLE hides back and out but keeps their space in
                    // the layout.
                    if (deviceVariant.equals("TCLTV")) {
                        backButton.setVisibility(View.VISIBLE);
                        outButton.setVisibility(View.VISIBLE);
                        homeButton = (Button)panelView.findViewById(R.id.btn_tv_home);
                        homeButton.setOnClickListener(clickListener);
                        homeButton.setOnTouchListener(touchListener);
                    } else {
                        backButton.setVisibility(View.INVISIBLE);
                        outButton.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    return null;
            }
            container.addView(panelView);
            return panelView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            return container == object;
        }

        /**
         * These hold the last buttons bound for each page; the listeners act on the view they
         * receive, not on these fields.
         */
        private Button powerButton;
        private Button avTvButton;
        private Button channelUpButton;
        private Button channelDownButton;
        private Button muteButton;
        private Button volumeUpButton;
        private Button volumeDownButton;
        private Button menuButton;
        private Button homeButton;
        private Button backButton;
        private Button outButton;
        private Button okButton;
        private Button upButton;
        private Button downButton;
        private Button leftButton;
        private Button rightButton;
        private Button digit1Button;
        private Button digit2Button;
        private Button digit3Button;
        private Button digit4Button;
        private Button digit5Button;
        private Button digit6Button;
        private Button digit7Button;
        private Button digit8Button;
        private Button digit9Button;
        private Button digit0Button;
        private Button clearButton;
        private Button turnButton;

        /**
         * This field is not the fragment's arrowClickListener. Inside this adapter,
         * clickListener means KeyClickListener, so panel keys never page the pager.
         */
        public View.OnClickListener clickListener = new KeyClickListener();

        /**
         * Records a "usetv" analytics event with the key's name when the global analytics flag is
         * set. It then sends the key through handleKeyPress and shows the button-confirm dialog on
         * every tap.
         */
        class KeyClickListener implements  View.OnClickListener {

            @Override
            public void onClick(View v) {
                if (GlobalVar.useUmeng) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("key", ButtonMapper.getKeyName(v));
                    MobclickAgent.onEvent(getActivity(), "usetv", map);
                }
                RemotePanelFragment.this.handleKeyPress(v);
                DialogHelper.showButtonConfirmDialog(getActivity());
            }
        }


    }

    /**
     * Builds the set-top box pages. The BESTV and BESTVPAIRBOX types get two pages with their own
     * layouts, and the others get three, the last one shared. Page 0 also creates a
     * SmallRemotePanel and turns the tv key into its refresh trigger; that key is hidden for the
     * pair types.
     */
    private class BoxPagerAdapter extends PagerAdapter {

        private String boxType = "";

        public BoxPagerAdapter() {

        }

        public BoxPagerAdapter(String type) {
            boxType = type;
        }

        @Override
        public int getCount() {
            // Example: "BESTV" gives 2 pages, while "PAIRBOX" or the empty type from the
            // no-argument constructor gives 3.
            if (boxType.equals("BESTVPAIRBOX") || boxType.equals("BESTV"))
                return 2;
            return 3;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup panelView = null;
            switch (position) {
                case 0:
                    // This page carries the direction, ok and home keys itself, because the
                    // two-page BESTV panels have no third page.
                    if (boxType.equals("BESTV") || boxType.equals("BESTVPAIRBOX")) {
                        panelView = (ViewGroup) inflater.inflate(R.layout.bestvbox1, container, false);
                        powerButton = (Button) panelView.findViewById(R.id.btn_box_power);
                        tvButton = (Button) panelView.findViewById(R.id.btn_box_tv);
                        ok2Button = (Button) panelView.findViewById(R.id.btn_box_ok2);
                        upButton = (Button) panelView.findViewById(R.id.btn_box_up);
                        downButton = (Button) panelView.findViewById(R.id.btn_box_down);
                        leftButton = (Button) panelView.findViewById(R.id.btn_box_left);
                        rightButton = (Button) panelView.findViewById(R.id.btn_box_right);
                        backButton = (Button) panelView.findViewById(R.id.btn_box_back);
                        homeButton = (Button) panelView.findViewById(R.id.btn_bestv_home);
                        volumeUpButton = (Button)panelView.findViewById(R.id.btn_box_voladd);
                        volumeDownButton = (Button)panelView.findViewById(R.id.btn_box_voldesc);
                        powerButton.setOnClickListener(clickListener);
                        tvButton.setOnClickListener(clickListener);
                        ok2Button.setOnClickListener(clickListener);
                        upButton.setOnClickListener(clickListener);
                        downButton.setOnClickListener(clickListener);
                        leftButton.setOnClickListener(clickListener);
                        rightButton.setOnClickListener(clickListener);
                        backButton.setOnClickListener(clickListener);
                        homeButton.setOnClickListener(clickListener);
                        volumeUpButton.setOnClickListener(clickListener);
                        volumeDownButton.setOnClickListener(clickListener);
                        powerButton.setOnTouchListener(touchListener);
                        tvButton.setOnTouchListener(touchListener);
                        ok2Button.setOnTouchListener(touchListener);
                        upButton.setOnTouchListener(touchListener);
                        downButton.setOnTouchListener(touchListener);
                        leftButton.setOnTouchListener(touchListener);
                        rightButton.setOnTouchListener(touchListener);
                        backButton.setOnTouchListener(touchListener);
                        homeButton.setOnTouchListener(touchListener);
                        volumeUpButton.setOnTouchListener(touchListener);
                        volumeDownButton.setOnTouchListener(touchListener);
                    } else {
                        // On the plain box page, the tv key gets neither the shared click listener
                        // nor the touch listener; its click is set below.
                        panelView = (ViewGroup) inflater.inflate(R.layout.box1, container, false);
                        powerButton = (Button) panelView.findViewById(R.id.btn_box_power);
                        tvButton = (Button) panelView.findViewById(R.id.btn_box_tv);
                        muteButton = (Button) panelView.findViewById(R.id.btn_box_mute);
                        volumeUpButton = (Button) panelView.findViewById(R.id.btn_box_voladd);
                        volumeDownButton = (Button) panelView.findViewById(R.id.btn_box_voldesc);
                        channelDownButton = (Button) panelView.findViewById(R.id.btn_box_chdesc);
                        channelUpButton = (Button) panelView.findViewById(R.id.btn_box_chadd);
                        powerButton.setOnClickListener(clickListener);
                        muteButton.setOnClickListener(clickListener);
                        volumeUpButton.setOnClickListener(clickListener);
                        volumeDownButton.setOnClickListener(clickListener);
                        channelDownButton.setOnClickListener(clickListener);
                        channelUpButton.setOnClickListener(clickListener);
                        powerButton.setOnTouchListener(touchListener);
                        muteButton.setOnTouchListener(touchListener);
                        volumeUpButton.setOnTouchListener(touchListener);
                        volumeDownButton.setOnTouchListener(touchListener);
                        channelDownButton.setOnTouchListener(touchListener);
                        channelUpButton.setOnTouchListener(touchListener);
                    }
                    // A new helper is made each time page 0 is built, replacing the previous one
                    // in the field. destroyItem stops whichever helper is current.
                    learnHelper = new SmallRemotePanel(getActivity(), userId);
                    // This replaces any click listener set above, so on every box type the tv key
                    // refreshes the helper instead of sending a code. On the BESTV layouts the key
                    // keeps touchListener, so a long press there still reaches handleKeyPress.
                    tvButton.setOnClickListener(new LearnClickListener());
                    // INVISIBLE hides the tv key but keeps its space in the layout.
                    if (boxType.equals("PAIRBOX") || boxType.equals("BESTVPAIRBOX")) {
                        tvButton.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 1:
                    if (boxType.equals("BESTV") || boxType.equals("BESTVPAIRBOX")) {
                        panelView = (ViewGroup) inflater.inflate(R.layout.bestvbox2, container, false);
                        digit1Button = (Button)panelView.findViewById(R.id.btn_box_1);
                        digit2Button = (Button)panelView.findViewById(R.id.btn_box_2);
                        digit3Button = (Button)panelView.findViewById(R.id.btn_box_3);
                        digit4Button = (Button)panelView.findViewById(R.id.btn_box_4);
                        digit5Button = (Button)panelView.findViewById(R.id.btn_box_5);
                        digit6Button = (Button)panelView.findViewById(R.id.btn_box_6);
                        digit7Button = (Button)panelView.findViewById(R.id.btn_box_7);
                        digit8Button = (Button)panelView.findViewById(R.id.btn_box_8);
                        digit9Button = (Button)panelView.findViewById(R.id.btn_box_9);
                        digit0Button = (Button)panelView.findViewById(R.id.btn_box_0);
                        bestvStarButton = (Button)panelView.findViewById(R.id.btn_bestv_star);
                        bestvJingButton = (Button)panelView.findViewById(R.id.btn_bestv_jing);
                        digit1Button.setOnClickListener(clickListener);
                        digit2Button.setOnClickListener(clickListener);
                        digit3Button.setOnClickListener(clickListener);
                        digit4Button.setOnClickListener(clickListener);
                        digit5Button.setOnClickListener(clickListener);
                        digit6Button.setOnClickListener(clickListener);
                        digit7Button.setOnClickListener(clickListener);
                        digit8Button.setOnClickListener(clickListener);
                        digit9Button.setOnClickListener(clickListener);
                        digit0Button.setOnClickListener(clickListener);
                        bestvStarButton.setOnClickListener(clickListener);
                        bestvJingButton.setOnClickListener(clickListener);
                        digit1Button.setOnTouchListener(touchListener);
                        digit2Button.setOnTouchListener(touchListener);
                        digit3Button.setOnTouchListener(touchListener);
                        digit4Button.setOnTouchListener(touchListener);
                        digit5Button.setOnTouchListener(touchListener);
                        digit6Button.setOnTouchListener(touchListener);
                        digit7Button.setOnTouchListener(touchListener);
                        digit8Button.setOnTouchListener(touchListener);
                        digit9Button.setOnTouchListener(touchListener);
                        digit0Button.setOnTouchListener(touchListener);
                        bestvStarButton.setOnTouchListener(touchListener);
                        bestvJingButton.setOnTouchListener(touchListener);
                    } else {
                        panelView = (ViewGroup) inflater.inflate(R.layout.box2, container, false);
                        digit1Button = (Button)panelView.findViewById(R.id.btn_box_1);
                        digit2Button = (Button)panelView.findViewById(R.id.btn_box_2);
                        digit3Button = (Button)panelView.findViewById(R.id.btn_box_3);
                        digit4Button = (Button)panelView.findViewById(R.id.btn_box_4);
                        digit5Button = (Button)panelView.findViewById(R.id.btn_box_5);
                        digit6Button = (Button)panelView.findViewById(R.id.btn_box_6);
                        digit7Button = (Button)panelView.findViewById(R.id.btn_box_7);
                        digit8Button = (Button)panelView.findViewById(R.id.btn_box_8);
                        digit9Button = (Button)panelView.findViewById(R.id.btn_box_9);
                        digit0Button = (Button)panelView.findViewById(R.id.btn_box_0);
                        okButton = (Button)panelView.findViewById(R.id.btn_box_ok);
                        turnButton = (Button)panelView.findViewById(R.id.btn_box_turn);
                        digit1Button.setOnClickListener(clickListener);
                        digit2Button.setOnClickListener(clickListener);
                        digit3Button.setOnClickListener(clickListener);
                        digit4Button.setOnClickListener(clickListener);
                        digit5Button.setOnClickListener(clickListener);
                        digit6Button.setOnClickListener(clickListener);
                        digit7Button.setOnClickListener(clickListener);
                        digit8Button.setOnClickListener(clickListener);
                        digit9Button.setOnClickListener(clickListener);
                        digit0Button.setOnClickListener(clickListener);
                        okButton.setOnClickListener(clickListener);
                        turnButton.setOnClickListener(clickListener);
                        digit1Button.setOnTouchListener(touchListener);
                        digit2Button.setOnTouchListener(touchListener);
                        digit3Button.setOnTouchListener(touchListener);
                        digit4Button.setOnTouchListener(touchListener);
                        digit5Button.setOnTouchListener(touchListener);
                        digit6Button.setOnTouchListener(touchListener);
                        digit7Button.setOnTouchListener(touchListener);
                        digit8Button.setOnTouchListener(touchListener);
                        digit9Button.setOnTouchListener(touchListener);
                        digit0Button.setOnTouchListener(touchListener);
                        okButton.setOnTouchListener(touchListener);
                        turnButton.setOnTouchListener(touchListener);
                    }
                    break;
                case 2:
                    // Only reached for the three-page types; the BESTV types stop at page 1.
                    panelView = (ViewGroup)inflater.inflate(R.layout.box3, container, false);
                    menuButton = (Button)panelView.findViewById(R.id.btn_box_menu);
                    ok2Button = (Button)panelView.findViewById(R.id.btn_box_ok2);
                    upButton = (Button)panelView.findViewById(R.id.btn_box_up);
                    downButton = (Button)panelView.findViewById(R.id.btn_box_down);
                    leftButton = (Button)panelView.findViewById(R.id.btn_box_left);
                    rightButton = (Button)panelView.findViewById(R.id.btn_box_right);
                    outButton = (Button)panelView.findViewById(R.id.btn_box_out);
                    backButton = (Button)panelView.findViewById(R.id.btn_box_back);
                    menuButton.setOnClickListener(clickListener);
                    ok2Button.setOnClickListener(clickListener);
                    upButton.setOnClickListener(clickListener);
                    downButton.setOnClickListener(clickListener);
                    leftButton.setOnClickListener(clickListener);
                    rightButton.setOnClickListener(clickListener);
                    outButton.setOnClickListener(clickListener);
                    backButton.setOnClickListener(clickListener);
                    menuButton.setOnTouchListener(touchListener);
                    ok2Button.setOnTouchListener(touchListener);
                    upButton.setOnTouchListener(touchListener);
                    downButton.setOnTouchListener(touchListener);
                    leftButton.setOnTouchListener(touchListener);
                    rightButton.setOnTouchListener(touchListener);
                    outButton.setOnTouchListener(touchListener);
                    backButton.setOnTouchListener(touchListener);
                    break;
                default:
                    return null;
            }
            container.addView(panelView);
            return panelView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
            // Runs for every page removed, not only page 0, and acts on the helper made for the
            // latest page 0.
            learnHelper.stopController();
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            return container == object;
        }

        private SmallRemotePanel learnHelper;

        private Button powerButton;
        private Button tvButton;
        private Button channelUpButton;
        private Button channelDownButton;
        private Button muteButton;
        private Button volumeUpButton;
        private Button volumeDownButton;
        private Button menuButton;
        private Button homeButton;
        private Button backButton;
        private Button outButton;
        private Button okButton;
        private Button upButton;
        private Button downButton;
        private Button leftButton;
        private Button rightButton;
        private Button digit1Button;
        private Button digit2Button;
        private Button digit3Button;
        private Button digit4Button;
        private Button digit5Button;
        private Button digit6Button;
        private Button digit7Button;
        private Button digit8Button;
        private Button digit9Button;
        private Button digit0Button;
        private Button turnButton;
        private Button bestvStarButton;
        private Button bestvJingButton;
        private Button ok2Button;

        /**
         * Tapping the tv key asks the learn helper to refresh instead of sending a key.
         */
        class LearnClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                learnHelper.refresh();
            }

        }

        /**
         * Not the fragment's arrowClickListener: every key bound in this adapter
         * goes to BoxClickListener.
         */
        public View.OnClickListener clickListener = new BoxClickListener();

        /**
         * Records a "usebox" analytics event when the global analytics flag is set, then sends the
         * key through handleKeyPress. Unlike the TV panel, it shows no dialog.
         */
        class BoxClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                if (GlobalVar.useUmeng) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("key", ButtonMapper.getKeyName(v));
                    MobclickAgent.onEvent(getActivity(), "usebox", map);
                }
                RemotePanelFragment.this.handleKeyPress(v);
            }

        }

    }

    /**
     * A single page with a shutter key. The key gets no touch listener, so no long click is armed
     * on it. A tap runs the repeat loop while longPressing is false, which sends once when the
     * remote is ready.
     */
    private class DslrPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup panelView = null;
            panelView = (ViewGroup)inflater.inflate(R.layout.dslr, container, false);
            takePictureButton = (Button)panelView.findViewById(R.id.btn_dslr_takepicture);
            takePictureButton.setOnClickListener(clickListener);
            container.addView(panelView);
            return panelView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            return container == object;
        }

        private Button takePictureButton;
        public View.OnClickListener clickListener = new ShutterClickListener();

        /**
         * Follows the same parse-and-start steps as handleKeyPress, but vibrates only for a mapped
         * code and leaves the handling flag alone.
         */
        class ShutterClickListener implements  View.OnClickListener {

            @Override
            public void onClick(View v) {
                if (ContextWrap.getSettings().audioswitch) {
                    String irCode = ButtonMapper.getIrCode(v);
                    if (irCode.equals(""))
                        irCode = "-1";
                    // Example: "0" gives code 0, which is sent, while "" becomes "-1" and is
                    // skipped.
                    short code = (short) Integer.parseInt(irCode, 16);
                    if (code != -1) {
                        VibrateUtil.vibrateShort();
                        RemotePanelFragment.this.keyCode = code;
                        if (!repeating) {
                            repeating = true;
                            new Thread(repeatTask).start();
                        }
                    }
                } else {
                    onKeyRelease();
                }
            }
        }
    }

    /**
     * One AC page whose labels show the status field. Its keys have only click listeners, so a
     * hold does not arm a long click on them.
     */
    private class AcPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup panelView = (ViewGroup)inflater.inflate(R.layout.ac, container, false);
            powerButton = (Button)panelView.findViewById(R.id.btn_ac_power);
            windButton = (Button)panelView.findViewById(R.id.btn_ac_wind);
            autoWindButton = (Button)panelView.findViewById(R.id.btn_ac_autowind);
            modeButton = (Button)panelView.findViewById(R.id.btn_ac_mode);
            tempUpButton = (Button)panelView.findViewById(R.id.btn_ac_tmpadd);
            tempDownButton = (Button)panelView.findViewById(R.id.btn_ac_tmpdesc);
            speedButton = (Button)panelView.findViewById(R.id.btn_ac_speed);
            tempText = (TextView) panelView.findViewById(R.id.tv_ac_tmp);
            modeText = (TextView) panelView.findViewById(R.id.tv_ac_mode);
            speedText = (TextView) panelView.findViewById(R.id.tv_ac_speed);
            powerButton.setOnClickListener(clickListener);
            windButton.setOnClickListener(clickListener);
            autoWindButton.setOnClickListener(clickListener);
            modeButton.setOnClickListener(clickListener);
            tempUpButton.setOnClickListener(clickListener);
            tempDownButton.setOnClickListener(clickListener);
            speedButton.setOnClickListener(clickListener);
            // Runs after the text views are found, because showStatus writes into them.
            loadStatus();
            container.addView(panelView);
            return panelView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            return container == object;
        }

        private Button powerButton;
        private Button windButton;
        private Button autoWindButton;
        private Button modeButton;
        private Button tempUpButton;
        private Button tempDownButton;
        private Button speedButton;
        private TextView tempText = null;
        private TextView modeText = null;
        private TextView speedText = null;
        /**
         * Holds the AC state as stored codes, a mode letter and a speed digit, not as display
         * labels. loadStatus replaces it with the database row when one exists, and the library
         * path rewrites its fields.
         */
        private Airstatus status = new Airstatus();

        public View.OnClickListener clickListener = new AcClickListener();

        /**
         * Turns a stored code into display text, with mode letters and speed digits sharing one
         * lookup. Example: mode "r" gives the cold string and speed "0" the low string. "3"
         * returns a literal rather than a resource, and an unknown code gives an empty string.
         */
        private String labelFor(String code) {
            if (code.equals("a")) {
                return getString(R.string.auto);
            } else if (code.equals("r")){
                return getString(R.string.cold);
            } else if (code.equals("d")){
                return getString(R.string.dry);
            } else if (code.equals("w")) {
                return getString(R.string.fan);
            } else if (code.equals("h")) {
                return getString(R.string.warm);
            } else if (code.equals("2")) {
                return getString(R.string.high);
            } else if (code.equals("1")) {
                return getString(R.string.middle);
            } else if (code.equals("0")) {
                return getString(R.string.low);
            } else if (code.equals("3")) {
                return "高";
            } else {
                return "";
            }
        }

        /**
         * Does nothing for null. A status whose onoff is null or "off" shows a single space in
         * each label, which blanks the texts.
         */
        private void showStatus(Airstatus status) {
			if (status != null) {
				Airstatus shown = new Airstatus();
				if (status.onoff == null || (status.onoff != null && status.onoff.equals("off"))) {
	                shown.temperature = " ";
	                shown.mode = " ";
	                shown.speed = " ";
	                status = shown;
				} else {
					// The labels go on a copy, so the passed object keeps the codes that are saved
					// and handed to the library.
					shown.temperature = status.temperature;
					shown.mode = labelFor(status.mode);
					shown.speed = labelFor(status.speed);
					status = shown;
				}
				tempText.setText(status.temperature);
				modeText.setText(status.mode);
				speedText.setText(status.speed);
			}
		}

        /**
         * With the audioswitch setting on, the key goes to the library. syncStatus(1, keyCode)
         * asks for the state after this key and stores, shows and saves it. The repeat thread then
         * sends the key and clears handling when it ends. With the setting off, the path below
         * runs and clears handling itself.
         */
        class AcClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // A click that arrives while a previous AC key is still being handled is dropped
                // rather than queued.
                if (handling)
                    return;
                handling = true;
                if (ContextWrap.getSettings().audioswitch) {
                    VibrateUtil.vibrateShort();
                    String irCode = ButtonMapper.getIrCode(v);
                    if (GlobalVar.useUmeng) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("key", ButtonMapper.getKeyName(v));
                        MobclickAgent.onEvent(getActivity(), "useac", map);
                    }
                    if (irCode.equals(""))
                        irCode = "-1";
                    short code = (short) Integer.parseInt(irCode, 16);
                    if (code != -1) {
                        RemotePanelFragment.this.keyCode = code;
                        if (!repeating) {
                            repeating = true;
                            // The next state is read before the thread starts, so the labels
                            // update before the key is sent.
                            syncStatus(1, keyCode);
                            new Thread(repeatTask).start();
                        }
                    } else {
                        // An unmapped key never starts the thread, so the flag is cleared here;
                        // otherwise every later AC click would be dropped.
                        handling = false;
                    }
                } else {
                    String irCode = ButtonMapper.getIrCode(v);
                    onKeyRelease();
                    DialogHelper.getActivityName(getActivity());
                    // Drives the phone's own infrared output through sendCommand from the state
                    // this page shows, then copies the moved state into status for display and
                    // storage, and hands it to the page's library remote.
                    airStatus = new AirRemoteStatus(status.onoff, status.mode, status.temperature, status.speed, status.swing, status.direction);
                    sendCommand(irCode, getActivity());
                    // uid is set first so that saveStatus below keys the row to this user.
                    status.uid = userId;
                    status.onoff = airStatus.powerStatus;
                    status.temperature = airStatus.airTemperature;
                    status.mode = airStatus.airMode;
                    status.swing = airStatus.airSwing;
                    status.speed = airStatus.windySpeed;
                    status.direction = airStatus.swingPosition;
                    showStatus(status);
                    // Only rows with a positive user id are stored.
                    if (userId > 0)
                        saveStatus(status);
                    // Pushes the new state into the library so both paths continue from the same
                    // state; the -1 reads the current library state, which is then overwritten.
                    syncStatus(2, (short) -1);
                    handling = false;
                }
            }
        }

		/**
		 * Uses the user's stored row when there is one; otherwise it asks the library for its
		 * current state, which also saves it. It then shows status. On the first load with a user,
		 * status is pushed into the library and read back, so the library starts from the stored
		 * state. Example: a stored row is shown, written into the library, read back, and shown
		 * and saved again.
		 */
		public void loadStatus() {
            List<Base> storedRows = null;
			if (userId > 0)
                storedRows = SqlHelper.readFromDb(Airstatus.class, "uid=?", new String[]{String.valueOf(userId)}, null, null);
			if (storedRows != null && storedRows.size() > 0) {
				status = (Airstatus)storedRows.get(0);
			} else {
				// With no stored row and no library remote, status keeps whatever it held before.
				syncStatus(1, (short)-1);
			}
			showStatus(status);
			if (firstLoad && userId > 0) {
				syncStatus(2, (short)-1);
				firstLoad = false;
				syncStatus(1, (short)-1);
			}
		}

        /**
         * action 1 copies the library state into status, shows it and saves it. Action 2 pushes
         * status into the library. Any other value resets status to fixed defaults without showing
         * or saving. A nextKey of -1 reads the current state; any other nextKey asks for the state after
         * that key. Nothing happens when remote is unset or returns null.
         */
        final void syncStatus(int action, short nextKey) {
			if (remote != null) {
                AirRemoteStatus remoteStatus;
                // -1 stands for "no key", so a real key code of -1 cannot be asked for; the parse
                // steps in the click paths already drop it.
                if (nextKey == -1)
				    remoteStatus = remote.getAirStatus();
                else
                    remoteStatus = remote.getAirNextStatusMulti(nextKey);
				if (remoteStatus == null) 
					return;
				// uid is set here so that saveStatus, which skips uid 0, keys the row to this
				// user.
				if (action == 1) {
					status.uid = userId;
					status.onoff = remoteStatus.powerStatus;
					status.temperature = remoteStatus.airTemperature;
					status.mode = remoteStatus.airMode;
					status.swing = remoteStatus.airSwing;
					status.speed = remoteStatus.windySpeed;
					status.direction = remoteStatus.swingPosition;
					showStatus(status);					
					if (userId > 0)
						saveStatus(status);
				} else if (action == 2) {
					// The library object just read is overwritten field by field with status and
					// handed back through setAirStatus.
					remoteStatus.powerStatus = status.onoff;
					remoteStatus.airTemperature = status.temperature;
					remoteStatus.airMode = status.mode;
					remoteStatus.airSwing = status.swing;
					remoteStatus.windySpeed = status.speed;
					remoteStatus.swingPosition = status.direction;
					remote.setAirStatus(remoteStatus);
				} else {
					status.uid = userId;
					status.onoff = "off";
					status.temperature="25";
					status.mode = "r";
					status.swing = "0";
					status.speed = "0";
					status.direction = "0";						
				}
			}				
		}


		/**
		 * Wraps the single status in a list for SqlHelper, then inserts it when no row exists for
		 * its uid and updates otherwise. Any exception is printed and swallowed, so a failed save
		 * leaves the shown state unchanged and raises nothing to the caller.
		 */
		final void saveStatus(Airstatus status) {
			if (status.uid > 0) {
				List<Airstatus> records = new ArrayList<Airstatus>();
				records.add(status);
				try {
                    List<Base> storedRows = SqlHelper.readFromDb(Airstatus.class, "uid=?", new String[]{String.valueOf(status.uid)}, null, null);
					if (storedRows == null || storedRows.size() <= 0) {
						SqlHelper.insertToDb(records);
					} else {
						SqlHelper.updateDb(records);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

    }

    /**
     * Only page selection matters here; it keeps the arrow buttons in step with swipes and arrow
     * clicks.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateArrowButtons(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Uses do-while so a tap gets at least one pass even though longPressing is false when the
     * thread runs. The loop ends on the first check after the touch listener clears longPressing,
     * so a release takes up to one pause to stop the sends.
     */
    class RepeatRunnable implements Runnable {
        @Override
        public void run() {
            do {
                // The key is sent only while setRemoteReady has marked the remote ready. Otherwise
                // the loop still runs and times the hold, but sends nothing.
                if (isRemoteReady())
                    remote.processKey(keyCode);
                try {
                    // The pause between repeats. A held key is sent about five times per second
                    // while the remote is ready.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (longPressing);
            // Clearing repeating lets the next press start a new thread, and clearing handling
            // re-enables AC clicks.
            repeating = false;
            handling = false;
        }
    }

    /**
     * Marks the hold before sending, so the loop it starts, or one already running from the tap,
     * keeps going. Returning true consumes the long click, so no tap click follows on release.
     */
    class LongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            longPressing = true;
            handleKeyPress(v);
            return true;
        }
    }

    /**
     * Plain tap handler for any view it is bound to; it shares the repeat logic of handleKeyPress.
     */
    class PanelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            handleKeyPress(v);
        }
    }

    /**
     * ACTION_DOWN arms the long-click path each time a key is pressed. Release or cancel disarms
     * it and clears longPressing, which ends a running loop after its current pause. Returning
     * false leaves normal handling to the button, so taps and long clicks still fire.
     */
    class PanelTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setLongClickable(true);
                    v.setOnLongClickListener(longClickListener);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setLongClickable(false);
                    longPressing = false;
                    break;
            }
            return false;
        }
    }

    /**
     * Compares against the fragment's own arrow, not an adapter key of the same name. The down
     * arrow moves to the next page and any other view, the up arrow, to the previous one.
     */
    class ArrowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == downButton)
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            else
                pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }
}
