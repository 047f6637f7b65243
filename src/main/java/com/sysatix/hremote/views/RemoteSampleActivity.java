/*
 * Base for remote screens: it holds pager fields for subclasses, offers a rating prompt and
 * forwards onPause and onResume to MobclickAgent when GlobalVar.useUmeng is on. showRatingDialog
 * shows only when the launching intent carries key_save_need_show_dialog as true, and its three
 * buttons open the app's market page, open FeedBackActivity, or just dismiss.
 */
package com.sysatix.hremote.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.PageIndicator;
import com.selrerel.utils.AppRateUtil;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.views.a.TabPagerAdapter;

//遥控器界面的基类：评价对话框与友盟统计
public abstract class RemoteSampleActivity extends FragmentActivity {

    public TabPagerAdapter pagerAdapter;
    public PageIndicator pageIndicator;
    public ViewPager viewPager;

    private AlertDialog ratingDialog;

    protected void showRatingDialog() {
        Intent intent = getIntent();
        if (intent == null) return;
        // A missing extra defaults to false, so the prompt appears only for launches that
        // explicitly ask for it.
        if (!intent.getBooleanExtra("key_save_need_show_dialog", false)) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("我们十分在意您的反馈，我们会最大程度去满足您的需求，请给我们一点点鼓励");
        // Held as a final local so the anonymous button listeners can reach the activity.
        final Context activity = RemoteSampleActivity.this;
        builder.setNegativeButton("赏个好评", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppRateUtil.openOwnMarketPage(activity);
            }
        });

        builder.setNeutralButton("我要吐槽", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.startActivity(new Intent(activity, FeedBackActivity.class));
            }
        });

        builder.setPositiveButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Kept in a field; each call replaces it with a newly created dialog.
        ratingDialog = builder.create();
        ratingDialog.show();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The flag is read on every call, so pause and resume reports stay paired only while it
        // does not change in between.
        if (GlobalVar.useUmeng) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (GlobalVar.useUmeng) {
            MobclickAgent.onResume(this);
        }
    }
}
