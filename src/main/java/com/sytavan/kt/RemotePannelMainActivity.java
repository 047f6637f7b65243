/*
 * Shows the user's saved remotes as swipeable pages, with one RemotePanelFragment for each
 * Userremote row read in "sort asc" order, and opens at the row whose _id equals the "_id" extra.
 * A UserRemoteList session holds the live remote. On a page change the listener marks the new
 * fragment not ready, a background thread swaps the session through the synchronized switchRemote,
 * and the fragment is marked ready again on the UI thread. onDestroy releases the session under
 * the same lock. Preferences count panel openings per app version to decide whether to show a tip
 * overlay, and the "remotePannel" preferences pick the entry animation.
 */
package com.sytavan.kt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.Remoteinfo;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.sysatix.hremote.util.ActivityLauncher;
import com.sysatix.hremote.util.UserRemoteList;
import com.sysatix.hremote.views.ActivityStack;
import com.sysatix.hremote.views.RemoteSampleActivity;
import com.sysatix.hremote.views.a.TabPagerAdapter;
import com.sysatix.hremote.views.view.TipView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 遥控器面板主程序
 */
public class RemotePannelMainActivity extends RemoteSampleActivity {

    private int lastPageIndex = 0;
    private int whichPage = 0;
    /**
     * Index into both userRemotes and fragments, which stay aligned because onCreate adds exactly
     * one fragment for each row.
     */
    private int currentPosition = 0;
    /**
     * Userremote _id of the page in view; it starts from the "_id" extra, and onPageSelected
     * updates it before the background switch reads it.
     */
    private int remoteId = 0;
    private Button gestureButton;
    private ArrayList<Fragment> fragments;
    private RemotePanelFragment currentFragment;
    /**
     * Guarded by the activity's monitor in switchRemote, the gesture listener and onDestroy,
     * because the page-switch thread replaces it.
     */
    private UserRemoteList remoteSession = null;
    private List userRemotes;
    private TextView titleView;
    private int uid = 0;
    private ImageView bannerImage;
    private int savedId = 0;
    /**
     * A value of 1, taken from the "issave" extra, makes onResume jump to the page of the "uid"
     * extra; it is reset to 0 once that page is found.
     */
    private int isSaveFlag = 0;

    private void initBannerViews() {
        bannerImage = (ImageView) findViewById(R.id.bannerAd);
    }
    //闪屏提示控制
    private boolean isFirstStart()
    {
        // True while panel_count is still 0 or the stored version differs from the running
        // versionName, so an app update brings the tip back even after many openings.
        SharedPreferences settings = getSharedPreferences("isFirstStart", Context.MODE_PRIVATE);
        int panelCount = settings.getInt("panel_count", 0);
        String lastVersion = settings.getString("version", "");
        String version = getAppVersionName();


        return (panelCount == 0 || !lastVersion.equals(version));
    }

    private void saveStartupInfo()
    {
        SharedPreferences settings = getSharedPreferences("isFirstStart", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Adds one to the opening count and stores the current version, so isFirstStart returns
        // false until the versionName changes.
        int panelCount = settings.getInt("panel_count", 0);
        String version = getAppVersionName();

        panelCount++;
        editor.putInt("panel_count", panelCount);
        editor.putString("version", version);
        editor.commit();
    }

    private void addFullscreenOverlay()
    {
        // The overlay fills the root layout and sits on top of the pager because it is added last.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Display display = getWindowManager().getDefaultDisplay();
        layoutParams.topMargin = 0;

        TipView view = new TipView(this);

        view.showTip(display.getWidth(), display.getHeight(), 1);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rootLayout);
        rl.addView(view, layoutParams);


    }

    public String getRemoteName(int pos)
    {
        // pos must be a valid index into userRemotes; a pager position works because the fragments
        // follow the same order.
        Userremote remote = (Userremote)userRemotes.get(pos);

        return remote.name;
    }
    public void updateGestureButtonVisibility()
    {
        // Reads the ViewPager's current item, so the adapter must already be set; onCreate calls
        // this only after setCurrentItem.
        RemotePanelFragment fragment = (RemotePanelFragment)fragments.get(viewPager.getCurrentItem());
        if(fragment.deviceType.equals("AC") || fragment.deviceType.equals("DSLR") || fragment.deviceType.equals("BESTV"))
            gestureButton.setVisibility(View.GONE);
        else
            gestureButton.setVisibility(View.VISIBLE);

    }

    class GestureClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {

            ActivityLauncher launcher = new ActivityLauncher(RemotePannelMainActivity.this, GestureActivity.class);
            launcher.setTransition(ActivityLauncher.SCALE_UP);
            // Locked because the page-switch thread may be replacing remoteSession; index 0 is the
            // session's first remote.
            synchronized (RemotePannelMainActivity.this) {
                launcher.putExtra("remote", remoteSession.getRemote(0));
            }
            launcher.putExtra("remoteName", getRemoteName(viewPager.getCurrentItem()));
            launcher.startWithTransition();
        }
    }

    View.OnClickListener gestureClickListener = new GestureClickListener();

    class PageChangeListener implements ViewPager.OnPageChangeListener
    {

        /**
         * Loads the newly selected remote off the UI thread, then marks the panel's remote ready
         * again on the UI thread once the remote is attached.
         */
        class PageSwitchTask implements Runnable
        {

            @Override
            public void run() {

                // Reads remoteId and currentPosition, which onPageSelected set before starting
                // this thread; threads from quick swipes run their switches one at a time under
                // the lock.
                switchRemote(remoteId, currentPosition);

                // The ready flag is set only after switchRemote returns, so the fragment is never
                // marked ready before its new remote is attached.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentFragment.setRemoteReady(true);
                    }
                });
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {

            // By the time onPageSelected runs, the pager's current item already equals position,
            // so the button follows the new page.
            updateGestureButtonVisibility();

            Userremote whichRemote = (Userremote)userRemotes.get(position);

            setTitleText(whichRemote.name);


            // update parameters
            currentPosition = position;
            remoteId = whichRemote._id;
            currentFragment = (RemotePanelFragment)fragments.get(position);
            // The selected page's keys send its own code set, as the loader does for the opened one.
            try {
                if (whichRemote.json != null)
                    RemotePanelFragment.remoteConfig = new JSONObject(whichRemote.json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The fragment stays marked not ready until the background switch attaches the new
            // remote.
            currentFragment.setRemoteReady(false);
            new Thread(new PageSwitchTask()).start();

        }
    }
    ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener();

    /**
     * Only replaces the session when the current one holds at least one remote. The old one is
     * released before the new one is created, one switch or onDestroy's release at a time.
     * userRemoteId is a Userremote _id.
     */
    public synchronized void switchRemote(int userRemoteId, int pos)
    {
        // With zero remotes in the session nothing is swapped, and the fragment keeps whatever
        // remote it had.
        if(remoteSession.getRemoteCount() > 0)
        {
            // release old remote
            remoteSession.release();
            // The new session is built from userRemoteId alone; pos is not used here.
            remoteSession = new UserRemoteList(userRemoteId);
            currentFragment.setRemote(remoteSession.getRemote(0));
        }

    }

    public void setTitleText(String text)
    {
        // Titles longer than 7 characters drop to size 18, and nothing resets the size, so later
        // short titles keep 18.
        if(text.length() > 7)
        {
            titleView.setTextSize(18);

        }

        titleView.setText(text);

    }

    public String getAppVersionName()
    {
        try
        {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            return info.versionName;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // An empty name is returned on lookup failure, and isFirstStart then compares it with the
        // stored version.
        return "";
    }

    public void onClicked(View v)
    {
        // Opens RemoteMainFragmentActivity with a slide-down transition; this activity is not
        // finished here.
        if(v.getId() == R.id.back)
        {
            ActivityLauncher launcher = new ActivityLauncher(RemotePannelMainActivity.this, RemoteMainFragmentActivity.class);
            launcher.setTransition(ActivityLauncher.SLIDE_DOWN_NO_EXIT);

            launcher.startActivity();

        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_pannel_main);
		// A screenPORTRAIT setting of 0 flips the screen to reverse portrait.
		if(ContextWrap.getSettings().screenPORTRAIT==0){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}

        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

		Intent intent = getIntent();
		
		// The extra key is "whitch" as written; the same spelling must be used by the sender.
		whichPage = intent.getIntExtra("whitch", 0);
		remoteId = intent.getIntExtra("_id", 0);
        savedId = intent.getIntExtra("_id", 0);
        isSaveFlag = intent.getIntExtra("issave", 0);
        uid = intent.getIntExtra("uid", 0);
        // The session is created before the fragments, so the first page can get its remote
        // directly in onCreate.
        remoteSession = new UserRemoteList(remoteId);


        gestureButton = (Button) this.findViewById(R.id.btn_pannel_gesture);
        gestureButton.setOnClickListener(gestureClickListener);
        titleView = (TextView)findViewById(R.id.title);

        fragments = new ArrayList<Fragment>();

        // If this returns null, fragments stays empty.
        userRemotes = SqlHelper.readFromDb(Userremote.class,null, null, null, "sort asc");
        
        if(userRemotes != null)
        {
            for(int i = 0; i < userRemotes.size(); i++)
            {
                Userremote remote = (Userremote)userRemotes.get(i);
                // If no row matches the "_id" extra, currentPosition stays 0 and the first page
                // opens.
                if(remote._id == remoteId)
                    currentPosition = i;

                Remoteinfo rinfo = null;
                // Only rows with did 1 or 3 look up a Remoteinfo; rtype 1 matches remote.rid
                // against cgid, and any other rtype matches it against rid.
                if(remote.did == 1 || remote.did == 3)
                {
                    List<Base> rinfos = null;
                    if( remote.rtype == 1 )
                    {
                        String[] selectionArgs = new String[1];
                        selectionArgs[0] = String.valueOf(remote.rid);
                        rinfos = SqlHelper.readFromDb(Remoteinfo.class,"cgid=?", selectionArgs, null, "cgid ASC");
                    }
                    else
                    {
                        String[] selectionArgs = new String[1];
                        selectionArgs[0] = String.valueOf(remote.rid);
                        rinfos = SqlHelper.readFromDb(Remoteinfo.class,"rid=?", selectionArgs, null, "rid ASC");
                    }
                    if(rinfos != null)
                        rinfo = (Remoteinfo)rinfos.get(0);
                }

                RemotePanelFragment fragment = null;
                if(rinfo != null)
                {
                    // brand- and device-specific panels
                    if(rinfo.bid == 5 && remote.did == 1)
                    {
                        fragment = RemotePanelFragment.createForTypeAndMode(remote._id, remote.did, true);
                        fragments.add(fragment);
                        continue;
                    }
                    else if((rinfo.bid == 8000827 || rinfo.bid == 8000828) && remote.did == 3)
                    {
                        fragment = RemotePanelFragment.createWithName(remote._id, remote.did, "BESTV");
                        fragments.add(fragment);
                        continue;
                    }
                }

                // Any row without a special panel gets the default fragment for its did.
                fragment =  RemotePanelFragment.createForType(remote._id, remote.did);
                try {
                    // remoteConfig is static and shared: it starts with the opened remote's json,
                    // and onPageSelected replaces it with the selected page's.
                    if(remoteId!=0){
                        Userremote openedRemote = Userremote.getUserremoteByUid(remoteId);
                        if(openedRemote.json!=null){
                            RemotePanelFragment.remoteConfig=new JSONObject(openedRemote.json);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Adding exactly one fragment per row keeps fragment indexes equal to userRemotes
                // indexes.
                fragments.add(fragment);
            }
        }


		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        // The page count is set explicitly to the number of fragments built above.
        pagerAdapter.setPageCount(fragments.size());
		viewPager = (ViewPager)findViewById(R.id.pager);
        // Keeps up to two pages on each side alive, so neighbouring panels keep their state while
        // swiping.
        viewPager.setOffscreenPageLimit(2);

		viewPager.setAdapter(pagerAdapter);
        // The page-change listener is attached only afterwards, so this first selection does not
        // trigger a background switch; the lines below set up the first page directly.
        viewPager.setCurrentItem(currentPosition);
        pageIndicator = (CirclePageIndicator)findViewById(R.id.indicator);

        pageIndicator.setViewPager(viewPager);
        pageIndicator.setCurrentItem(currentPosition);
        pageIndicator.setOnPageChangeListener(pageChangeListener);

        // This assumes userRemotes is non-null and non-empty.
        setTitleText(((Userremote)userRemotes.get(currentPosition)).name);
        updateGestureButtonVisibility();

        currentFragment = (RemotePanelFragment)fragments.get(currentPosition);
        // The first page gets its remote synchronously and is marked ready at once, with no
        // background thread.
        currentFragment.setRemote(remoteSession.getRemote(0));
        currentFragment.setRemoteReady(true);

        // Rows with did 2 also get refreshAc on opening.
        if(((Userremote)userRemotes.get(currentPosition)).did == 2)
            currentFragment.refreshAc();


        ActivityStack.getInstance().activities.add(this);

        initBannerViews();
        showRatingDialog();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();

        // Takes the same lock as switchRemote, so releasing the session cannot overlap a switch in
        // progress.
        synchronized (this) {
            remoteSession.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the main list with a slide-down transition; every key, back included, returns
        // false.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            ActivityLauncher launcher = new ActivityLauncher(RemotePannelMainActivity.this, RemoteMainFragmentActivity.class);
            launcher.setTransition(ActivityLauncher.SLIDE_DOWN_NO_EXIT);

            launcher.startActivity();
        }
        return false;
    }
    
    @Override
    public void onPause() {
    	super.onPause();

        // Analytics pause and resume are reported only when GlobalVar.useUmeng is set.
        if(GlobalVar.useUmeng)
            MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
    	super.onResume();

        if(GlobalVar.useUmeng)
    	    MobclickAgent.onResume(this);

        // After the first opening the remote list is reread from the database; on a first opening
        // it is kept as loaded in onCreate.
        if (!isFirstStart())
        {
            userRemotes = SqlHelper.readFromDb(Userremote.class,null, null, null, "sort asc");
        }
        else
        {
            // With one remote or none there is nothing to swipe, so no tip appears and the count
            // is not saved; the check repeats on the next resume.
            if( userRemotes.size() > 1 )
            {
                addFullscreenOverlay();
                saveStartupInfo();
            }

        }

        SharedPreferences panelPrefs = this.getSharedPreferences("remotePannel", Context.MODE_PRIVATE);
        String fromWhere = panelPrefs.getString("fromWhere", "");
        // A "fromWhere" of "list" slides the content up; any other value, including a missing one,
        // plays the scale animation on a black background.
        if(fromWhere.equals("list")){
            Animation slideUpAnimation=
                    AnimationUtils.loadAnimation(RemotePannelMainActivity.this, R.anim.trans_come_to_up);
            getWindow().getDecorView().findViewById(android.R.id.content).startAnimation(slideUpAnimation);
        }else{
            getWindow().getDecorView().setBackgroundColor(Color.BLACK);

            Animation scaleAnimation=
                    AnimationUtils.loadAnimation(RemotePannelMainActivity.this, R.anim.scale_translate_fast);
            getWindow().getDecorView().findViewById(android.R.id.content).startAnimation(scaleAnimation);
        }
        if(isSaveFlag==1){
        // A uid of 0 skips the jump and leaves isSaveFlag at 1.
        if(uid!=0){
        savedId = uid;
        if(userRemotes != null)
        {
            for(int i = 0; i < userRemotes.size(); i++)
            {
                Userremote remote = (Userremote)userRemotes.get(i);

                if(remote._id == savedId){
                    currentPosition = i;
                    // CirclePageIndicator moves its bound ViewPager, so a change of page goes
                    // through the usual page-change listener.
                    pageIndicator.setCurrentItem(currentPosition);

                    // Rows with did 3 also get a SmallRemotePanel refresh for the saved id.
                    if(remote.did == 3){
                        SmallRemotePanel currentPanel = new SmallRemotePanel(this, savedId);
                        currentPanel.refresh();
                    }
                    isSaveFlag=0;
                }
            }
        }
        }
    }else{
        // This else belongs to the isSaveFlag check: without a pending save, savedId comes from
        // the "_id" stored in the "remotePannel" preferences.
        savedId = panelPrefs.getInt("_id", 0);
        }
    }
}
