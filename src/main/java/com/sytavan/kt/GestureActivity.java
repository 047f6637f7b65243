/*
 * Turns finger swipes into channel and volume key presses for a remote passed in by the launching
 * Intent. A fast swipe moving more than an eighth of the screen along its main axis sends one key
 * through onFling, while a held finger repeats a key: touch down starts a Timer, a DirectionTask
 * run 200 ms into a movement sets the shared gestureDirection, and each RepeatTask tick posts to
 * KeyHandler, which sends that direction's key on the main thread unless paused. Lifting or
 * cancelling the touch stops the Timer and clears the direction. Each key also vibrates and
 * briefly swaps in a pressed image.
 */
package com.sytavan.kt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevia.hremotelib.MultiRemote;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.util.ActivityLauncher;
import com.sysatix.hremote.util.DisplayUtil;
import com.sysatix.hremote.util.VibrateUtil;
import com.sysatix.hremote.views.view.TipView;

import java.util.Timer;
import java.util.TimerTask;

public class GestureActivity extends Activity {

    private ImageView chAddView;
    private ImageView chDescView;
    private ImageView volAddView;
    private ImageView volDescView;
    private DisplayUtil.ScreenSize screenInfo;
    /**
     * Touch and gesture state is static, so it is shared by every instance of this screen and
     * outlives any one of them; the coordinates and direction are read and written on the main
     * thread.
     */
    private static float downX;
    private static float moveX;
    private static float downY;
    private static float moveY;
    /**
     * Incremented on the Timer thread once per tick; stopRepeat resets it to 0.
     */
    private static int holdCount;
    /**
     * Set true by stopRepeat so KeyHandler drops tick messages already queued before the Timer was
     * cancelled.
     */
    private static boolean paused;
    /**
     * True while a DirectionTask is posted and has not yet run, which limits direction checks to
     * one per 200 ms during a move.
     */
    private static boolean movePending;
    /**
     * -1 means no direction; 0 to 3 are the gesture codes sendRemoteKey understands, paired with
     * the ch_add, ch_desc, vol_desc and vol_add images.
     */
    private static int gestureDirection;
    /**
     * Remade for each press, since a cancelled Timer or TimerTask cannot be scheduled again.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;
    private Handler handler = null;
    private ImageButton backButton;
    private MultiRemote remote = null;
    private String remoteName = null;

    private GestureDetector gestureDetector;

    /**
     * Vibrates, then picks the key code by remote type: type 1 sends 4, 5, 3, 2 and type 3 sends
     * 525, 526, 528, 527 for gestures 0, 1, 2, 3. Any other remote type or gesture code only
     * vibrates.
     */
    private void sendRemoteKey(MultiRemote remote, int gesture) {

        VibrateUtil.vibrateShort();
        switch (gesture) {
            case 0:
                if (remote.getRemoteType() == 1) {
                    remote.processKey((short) 4);
                } else if (remote.getRemoteType() == 3) {
                    remote.processKey((short) 525);
                }
                break;
            case 1:
                if (remote.getRemoteType() == 1) {
                    remote.processKey((short) 5);
                } else if (remote.getRemoteType() == 3) {
                    remote.processKey((short) 526);
                }
                break;
            case 3:
                if (remote.getRemoteType() == 1) {
                    remote.processKey((short) 2);
                } else if (remote.getRemoteType() == 3) {
                    remote.processKey((short) 527);
                }
                break;
            case 2:
                if (remote.getRemoteType() == 1) {
                    remote.processKey((short) 3);
                } else if (remote.getRemoteType() == 3) {
                    remote.processKey((short) 528);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The first tick comes 500 ms after touch down, then one every 1000 ms; a 2.6 s hold gives
     * ticks at 0.5, 1.5 and 2.5 s.
     */
    private void startRepeat() {
        paused = false;
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new RepeatTask();
        }
        if (timer != null && timerTask != null) {
            timer.schedule(timerTask, 500, 1000);
        }
    }

    private void stopRepeat() {
        paused = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        holdCount = 0;
    }

    GestureDetector.OnGestureListener gestureListener = new FlingListener();

    class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
            float deltaX = upEvent.getX() - downEvent.getX();
            float deltaY = upEvent.getY() - downEvent.getY();
            // Each axis needs more than an eighth of the screen: on a 1080 px wide screen a
            // horizontal swipe must travel over 135 px.
            float xLimit = screenInfo.width / 8;
            float yLimit = screenInfo.height / 8;

            // The larger axis decides, and equal spans count as horizontal. Right gives gesture 3,
            // left 2, down (y grows downward) 1, up 0; a swipe 200 px right and 50 px down sends
            // 3.
            if (Math.abs(deltaX) >= Math.abs(deltaY)) {
                if (deltaX > xLimit || deltaX < -xLimit) {
                    if (deltaX > 0) {
                        sendRemoteKey(remote, 3);
                        volAddView.setImageResource(R.drawable.vol_add_down);
                        // Restores the normal image 500 ms later so the pressed image only
                        // flashes; the same pattern follows every key below.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                volAddView.setImageResource(R.drawable.vol_add);
                            }
                        }, 500);
                        // onFling runs after onTouchEvent's ACTION_UP branch has reset the
                        // direction to -1, so this value outlives the lift until the next touch
                        // down resets it.
                        gestureDirection = 3;
                    } else if (deltaX <= 0) {
                        sendRemoteKey(remote, 2);
                        volDescView.setImageResource(R.drawable.vol_desc_down);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                volDescView.setImageResource(R.drawable.vol_desc);
                            }
                        }, 500);
                        gestureDirection = 2;
                    }
                }
            } else {
                if (deltaY > yLimit || deltaY < -yLimit) {
                    if (deltaY > 0) {
                        sendRemoteKey(remote, 1);
                        chDescView.setImageResource(R.drawable.ch_desc_down);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                chDescView.setImageResource(R.drawable.ch_desc);
                            }
                        }, 500);
                        gestureDirection = 1;
                    } else if (deltaY <= 0) {
                        sendRemoteKey(remote, 0);
                        chAddView.setImageResource(R.drawable.ch_add_down);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                chAddView.setImageResource(R.drawable.ch_add);
                            }
                        }, 500);
                        gestureDirection = 0;
                    }
                }
            }
            // The fling is consumed even when it fell below both thresholds and sent nothing.
            return true;
        }
    }


    // 显示手势提示
    private void addGestureOverlay() {

        // Expects the layout root to be a RelativeLayout with id rootLayout; the TipView added
        // last fills it and draws above the other children.
        RelativeLayout rootLayout = (RelativeLayout) this.findViewById(R.id.rootLayout);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        Display display = getWindowManager().getDefaultDisplay();
        params.topMargin = 0;
        TipView tipView = new TipView(this);
        tipView.showTip(display.getWidth(), display.getHeight(), 2);
        rootLayout.addView(tipView, params);
    }

    /**
     * Returns true on the very first call and on the first call after versionName changes, and
     * records the current version every time. Stored "1.0" with current "1.1" returns true once;
     * the next call finds "1.1" and a nonzero count and returns false.
     */
    private boolean shouldShowGuide()
    {
            SharedPreferences prefs = getSharedPreferences("isFirstStart", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            int gesture_count = prefs.getInt("gesture_count", 0);
            boolean shouldShow = false;

            // 应用升级之后，若不是第一次使用，显示手势提示
            String version = prefs.getString("version", "");
            String current_version = getAppVersionName();

            if (gesture_count == 0 || !version.equals(current_version)) {
                shouldShow = true;
                // The count only marks that the guide has been shown; once it is nonzero, only a
                // version change shows it again.
                editor.putInt("gesture_count", gesture_count + 1);
            }

            editor.putString("version", current_version);
            editor.commit();

            return shouldShow;
    }

    //获取当前应用版本
    public String getAppVersionName()
    {
        try
        {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            return packageInfo.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // With an empty name, shouldShowGuide treats any nonempty stored version as changed.
        return "";
    }

    public void backToClickView(View view) {
        // Closes this screen 200 ms after the tap rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200);

    }

    public void onClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Opens the main remote screen with a slide-right transition; this activity is not
                // finished here.
                ActivityLauncher launcher = new ActivityLauncher(this, RemoteMainFragmentActivity.class);
                launcher.setTransition(ActivityLauncher.SLIDE_RIGHT);
                launcher.startActivity();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_activity);
        // A screenPORTRAIT setting of 0 locks this screen to upside-down portrait; any other value
        // leaves orientation unchanged.
        if (ContextWrap.getSettings().screenPORTRAIT == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }

        // Built before any touch arrives, since onTouchEvent hands it every event.
        gestureDetector = new GestureDetector(this, gestureListener);

        chAddView = (ImageView) findViewById(R.id.ch_add);
        chDescView = (ImageView) findViewById(R.id.ch_desc);
        volAddView = (ImageView) findViewById(R.id.vol_add);
        volDescView = (ImageView) findViewById(R.id.vol_desc);
        backButton = (ImageButton) findViewById(R.id.btn_backView);
        // onFling derives its swipe thresholds from this size.
        screenInfo = DisplayUtil.getScreenSize(this);

        Intent intent = getIntent();

        // The launching Intent must supply this remote, since every key send calls methods on it.
        remote = (MultiRemote) intent.getSerializableExtra("remote");
        TextView title = (TextView) findViewById(R.id.title);
        String remoteName = intent.getStringExtra("remoteName");
        // The Intent must also supply remoteName; names of eight or more characters drop the title
        // to 18 sp.
        if (remoteName.length() > 7) {
            title.setTextSize(18);
        }
        title.setText(remoteName);
        // Created on the main thread, so its messages and the view changes they make run there;
        // RepeatTask posts nothing until it exists.
        handler = new KeyHandler();

       if(shouldShowGuide()){
           addGestureOverlay();
        }
    }

    /**
     * Each RepeatTask tick lands here and resends the current direction's key with the same image
     * flash as onFling; -1 or any other value sends nothing.
     */
    class KeyHandler extends Handler {
        @Override
        public void handleMessage(Message mesg) {

            if (gestureDirection == 0) {
                if (paused == false) {
                    sendRemoteKey(remote, 0);
                    chAddView.setImageResource(R.drawable.ch_add_down);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chAddView.setImageResource(R.drawable.ch_add);
                        }
                    }, 500);
                }
            } else if (gestureDirection == 1) {
                if (paused == false) {
                    sendRemoteKey(remote, 1);
                    chDescView.setImageResource(R.drawable.ch_desc_down);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chDescView.setImageResource(R.drawable.ch_desc);
                        }
                    }, 500);
                }
            } else if (gestureDirection == 2) {
                if (paused == false) {
                    sendRemoteKey(remote, 2);
                    volDescView.setImageResource(R.drawable.vol_desc_down);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            volDescView.setImageResource(R.drawable.vol_desc);
                        }
                    }, 500);
                }
            } else if (gestureDirection == 3) {
                if (paused == false) {
                    sendRemoteKey(remote, 3);
                    volAddView.setImageResource(R.drawable.vol_add_down);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            volAddView.setImageResource(R.drawable.vol_add);
                        }
                    }, 500);

                }
            }
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves key sends and view
     * updates to KeyHandler on the main thread.
     */
    class RepeatTask extends TimerTask {
        @Override
        public void run() {

            if (handler != null) {
                handler.sendMessage(Message.obtain(handler));
            }
            holdCount++;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Sets the direction from the down point to the latest move point, 200 ms after a move batch
     * begins. For example, down (100,500) and move (400,450) give deltaX=300 and deltaY=-50, so 3 (volume
     * up). Equal spans leave it unchanged.
     */
    class DirectionTask implements Runnable {
        @Override
        public void run() {
            float deltaX = moveX - downX;
            float deltaY = moveY - downY;

            if (deltaX > 0 && Math.abs(deltaX) > Math.abs(deltaY)) {
                gestureDirection = 3;
            } else if (deltaX < 0 && Math.abs(deltaX) > Math.abs(deltaY)) {
                gestureDirection = 2;
            } else if (deltaY < 0 && Math.abs(deltaY) > Math.abs(deltaX)) {
                gestureDirection = 0;
            } else if (deltaY > 0 && Math.abs(deltaY) > Math.abs(deltaX)) {
                gestureDirection = 1;
            }

            // Clearing the flag lets the next MOVE post a new check, so the direction keeps
            // following the finger, re-evaluated at most every 200 ms.
            movePending = false;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获得坐标
        int x = (int) event.getX();
        int y = (int) event.getY();

        // The raw action is compared, so secondary-pointer actions match no case and only reach
        // the detector.
        switch (event.getAction()) {
            // 按下
            case MotionEvent.ACTION_DOWN: {
                Log.v("test", "ACTION_DOWN");
                downX = x;
                downY = y;
                // Repeating starts at once on touch down; it sends nothing until a move sets a
                // direction, so a still press does not repeat an earlier swipe's key.
                gestureDirection = -1;
                startRepeat();
                break;
            }
            // 移动
            case MotionEvent.ACTION_MOVE: {
                Log.v("test", "ACTION_MOVE");
                moveX = x;
                moveY = y;

                if (!movePending) {
                    movePending = true;
                    // The task reads moveX and moveY when it runs, so it uses the latest move
                    // point, not the one that posted it.
                    new Handler().postDelayed(new DirectionTask(), 200);
                }
                break;
            }
            // 弹起
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                Log.v("test", "ACTION_UP");
                // CANCEL is handled like UP so an interrupted touch also stops repeating.
                stopRepeat();
                gestureDirection = -1;
                break;
            }
        }

        // Every event, including the UP just handled, still goes to the detector, which is how
        // onFling fires; the detector's result becomes this method's result.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the Timer so its thread does not keep posting to a destroyed screen.
        stopRepeat();
    }
}
