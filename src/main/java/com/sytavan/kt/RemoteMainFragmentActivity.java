package com.sytavan.kt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.views.ActivityStack;
import com.sysatix.hremote.views.BaseActivity;
import com.sysatix.hremote.views.a.MenuButtonFragment;

import java.util.List;

/**
 * 
 * 遥控主页
 *
 */
public class RemoteMainFragmentActivity extends BaseActivity implements View.OnClickListener
{
	private MessageReceiver messageReceiver;
	ActivityStack appManager;
	private long lastBackPressTime = 0;
	ImageView adIcon;
	Context context;
	RemoteMenuFragment menuFragment = null;
	MenuButtonFragment currentFragment = null;
	private static boolean initialized = true;
	/**
	 * Tag under which switchFragment last put a fragment into content_frame; needsSwitch looks the
	 * fragment up by it.
	 */
	private String currentTag = "";
	private final Handler handler = new MessageHandler();
	
	/**
	 * Returns true when no fragment carries currentTag or the one found is of another class;
	 * tapping About while AboutFragment is showing returns false, so nothing is replaced.
	 */
	private boolean needsSwitch(Class<? extends Fragment> fragmentCls)
	{
		Fragment taggedFragment = getSupportFragmentManager().findFragmentByTag(currentTag);
		if(taggedFragment == null || !taggedFragment.getClass().equals(fragmentCls))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public RemoteMainFragmentActivity()
	{
		super(R.string.about);
	}
	
	private void switchFragment(Class<? extends MenuButtonFragment> fragmentCls)
	{
		if(needsSwitch(fragmentCls))
		{
			// The tag is the class name, so the next needsSwitch call compares against the class
			// placed here.
			currentTag = fragmentCls.getName();
			try
			{
				// Needs an accessible no-argument constructor; if instantiation throws, the
				// exception is only printed and currentFragment keeps its previous value for the
				// replace below.
				currentFragment = fragmentCls.newInstance();
			}
			catch(InstantiationException e)
			{
				e.printStackTrace();
			}
			catch(IllegalAccessException e)
			{
				e.printStackTrace();
			}
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, currentFragment, currentTag);
			ft.commit();
			// Message 0 reaches the handler about 10 ms later, on the thread that created the
			// handler field.
			new DelayThread().start();
		}
	}
	
	class DelayThread extends Thread
	{
		public void run()
		{
			try
			{
				Thread.sleep(10);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
			RemoteMainFragmentActivity.this.handler.sendEmptyMessage(0);
		}
	}
	
	class MessageHandler extends Handler
	{
		public void dispatchMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Handles GlobalVar.GET_MESSAGE broadcasts: the int extra msgCount becomes the menu badge and
	 * the current content fragment is marked as prompted, so both fragments must already exist
	 * when one arrives.
	 */
	class MessageReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			menuFragment.setBadgeCount(intent.getExtras().getInt("msgCount"));
			currentFragment.setPrompted(true);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		Class<? extends MenuButtonFragment> fragmentCls;
		if(id == R.id.remotelist_menu)
		{
			fragmentCls = RemoteListFragment.class;
		}
		else if(id == R.id.setting_menu)
		{
			fragmentCls = SettingsFragment.class;
		}
		else if(id == R.id.usehelp)
		{
			fragmentCls = HelpFragment.class;
		}
		else if(id == R.id.about_menu)
		{
			fragmentCls = AboutFragment.class;
		}
		else
		{
			// Clicks on any other view leave the menu and content untouched.
			return;
		}
		switchFragment(fragmentCls);
		// Runs even when needsSwitch said no, so tapping the entry of the fragment already shown
		// still toggles the menu.
		onSetupTabs();
	}
	
	/**
	 * The menu button of every tab shows the side menu, and a second tap or a menu entry hides it.
	 */
	@Override
	public void onSetupTabs()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if(menuFragment.isHidden())
		{
			ft.show(menuFragment);
		}
		else
		{
			ft.hide(menuFragment);
		}
		ft.commit();
	}
	
	@Override
	protected int getNavBarHeight()
	{
		return 28;
	}
	
	@Override
	protected int getNavBarId(List<Fragment> fragmentList, List<String> tabTextList, List<Integer> drawableIdList)
	{
		// The three lists are parallel: index i of each gives tab i's fragment, label and icon.
		// The first tab's fragment becomes currentFragment, so the back key and the receiver have
		// a target before any menu click.
		currentFragment = new RemoteListFragment();
		fragmentList.add(currentFragment);
		fragmentList.add(new HelpFragment());
		fragmentList.add(new SettingsFragment());
		tabTextList.add("遥控");
		tabTextList.add("帮助");
		tabTextList.add("设置");
		drawableIdList.add(R.drawable.nav_tab_remote);
		drawableIdList.add(R.drawable.nav_tab_info);
		drawableIdList.add(R.drawable.nav_tab_settings);
		return R.id.navigationBar;
	}
	
	@Override
	protected int getBarColor()
	{
		return Color.parseColor("#111111");
	}
	
	@Override
	protected int getTabSelectedColor()
	{
		return Color.parseColor("#1afa29");
	}
	
	@Override
	protected int getTabUnselectedColor()
	{
		return Color.parseColor("#ffffff");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		context = RemoteMainFragmentActivity.this;
		// The side menu starts hidden; a recreated activity finds the one it had.
		menuFragment = (RemoteMenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		if(menuFragment == null)
		{
			menuFragment = new RemoteMenuFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.menu_frame, menuFragment).hide(menuFragment).commitNow();
		}
		// A stored screenPORTRAIT of -1 requests reverse portrait; any other value leaves the
		// orientation alone.
		if(ContextWrap.getSettings().screenPORTRAIT == -1)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		appManager = ActivityStack.getInstance();
		// Registered in the shared stack so the double-back exit below can finish it along with
		// the others.
		appManager.activities.add(this);
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.GET_MESSAGE);
		registerReceiver(messageReceiver, filter);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(messageReceiver);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The menu key is consumed and does nothing.
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			String currfragmentname = currentFragment.getClass().getSimpleName();
			// A press more than 2000 ms after the last stamped one only shows the toast and
			// restamps; presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms show the
			// toast twice.
			if((System.currentTimeMillis() - lastBackPressTime) > 2000)
			{
				Toast.makeText(getApplicationContext(), R.string.onemoretoexit, Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			}
			else
			{
				// Matched by simple class name; the remote list saves its sort order before the
				// app exits.
				if(currfragmentname.equals("RemoteListFragment"))
				{
					((RemoteListFragment) currentFragment).saveSortOrder(true);
				}
				
				for(int i = 0; i < appManager.activities.size(); i++)
				{
					if(appManager.activities.get(i) != null)
					{
						appManager.activities.get(i).finish();
					}
				}
				// When the stored rotationstatus is 0, rotation status is set to 0 through
				// RotationHelper and the stored value becomes 1; a failed update is only printed.
				if(ContextWrap.getSettings().rotationstatus == 0)
				{
					com.sysatix.hremote.helper.RotationHelper.setRotationStatus(this, 0);
					try
					{
						ContextWrap.updateSetting("rotationstatus", 1);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
				am.setMode(AudioManager.MODE_NORMAL);
				// Runs after every stacked activity was asked to finish and the audio mode was
				// reset to normal.
				Process.killProcess(Process.myPid());
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Umeng session tracking runs only when GlobalVar.useUmeng is set; onPause mirrors this
		// check.
		if(GlobalVar.useUmeng)
		{
			MobclickAgent.onResume(this);
		}
		if(adIcon != null && adIcon.getVisibility() == View.VISIBLE)
		{
			MobclickAgent.onEvent(context, "icon_ad_show");
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		if(GlobalVar.useUmeng)
		{
			MobclickAgent.onPause(this);
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		try
		{
			// If the menu fragment has no view yet, the resulting exception is printed and the
			// menu entries stay without click handling.
			View menu = menuFragment.getView();
			menu.findViewById(R.id.remotelist_menu).setOnClickListener(this);
			menu.findViewById(R.id.setting_menu).setOnClickListener(this);
			menu.findViewById(R.id.about_menu).setOnClickListener(this);
			menu.findViewById(R.id.usehelp).setOnClickListener(this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
