/*
 * Pairing start screen: it shows one device category and, on a tap, slides open a brand drawer
 * whose rows come from the local database. For category 3 the brand drawer lists provinces
 * instead, and the flow continues through a city drawer and an operator drawer. Database reads for
 * devices and brands run on worker threads, which fill the shared item lists and then post message
 * 0 or 1 to uiHandler; uiHandler binds the adapters on the main thread. A brand or operator choice
 * launches the pair screen, or a one-time tip screen, with did, bid and uid extras. Back closes
 * the drawers innermost first, and the four lists share one gesture detector that forwards down
 * events to the topmost open drawer's list.
 */
package com.sytavan.kt;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.selrerel.utils.Logger;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.FilePathHelper;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.MyListAdapter;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.Brand;
import com.sysatix.hremote.data.sql.model.Device;
import com.sysatix.hremote.data.sql.model.Operator;
import com.sysatix.hremote.data.sql.model.Remoteinfo;
import com.sysatix.hremote.util.ActivityLauncher;
import com.sysatix.hremote.util.DialogHelper;
import com.sysatix.hremote.views.ActivityStack;
import com.sysatix.hremote.views.SuperActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配对首页类
 */
public class RemoteDeviceListActivity extends SuperActivity implements
		OnTouchListener {

	/**
	 * This value is used in two ways: as the index of the one device row that LoadDevicesThread
	 * keeps, and, plus one, as the category loaded at start and on a device tap. With 1, both give
	 * row index 1 and category 2.
	 */
	private int defaultCategory = 1;// 默认设备
	ListView deviceList = null;// 设备列表
	ListView brandList = null;// 品牌列表
	ListView cityList = null;
	ListView operatorList = null;
	private ImageView bannerAdView;
	private SlidingDrawer brandDrawer, cityDrawer, operatorDrawer;
	/**
	 * Device rows read from the database by LoadDevicesThread.
	 */
	private List devices = null;
	/**
	 * Rows behind the brand drawer, replaced by each LoadBrandsThread run: Operator rows for
	 * category 3, otherwise Remoteinfo rows. BrandClickListener indexes it by tapped position only
	 * for category 3, where every row is listed.
	 */
	private List remoteInfos = null;
	private int startCategory = 0;
	/**
	 * Row maps keyed ItemTitle and ItemId (device rows also carry ItemImage) that the adapters
	 * bind. deviceItems stays null until the device thread first runs; the thread uses that to
	 * skip a second load.
	 */
	private ArrayList<HashMap<String, Object>> brandItems = null,
			deviceItems = null;

	/**
	 * Category whose brands the drawer shows. 3 sends brand taps to the city drawer, 5 skips the
	 * tip screen, and the value is passed on as the did extra.
	 */
	private int selectedCategory = 0;
	/**
	 * The uid extra, 0 when the intent has none. A non-zero value limits the device query to
	 * did=1, is forwarded to the pair screen, and makes back finish this activity instead of
	 * starting the main screen.
	 */
	private int userRemoteId = 0;
	private MyListAdapter brandAdapter = null;
	private MyListAdapter cityAdapter = null;
	private MyListAdapter operatorAdapter = null;
	/**
	 * onTouch feeds this detector with events from all four lists; its listener decides which list
	 * receives the down event.
	 */
	private GestureDetector gestureDetector;// 手势识别
	private GestureDetector brandGestureDetector;
	private GestureDetector operatorGestureDetector;
	private GestureDetector cityGestureDetector;
	private final OnGestureListener touchGestureListener = new TouchGestureListener();

	/**
	 * Bound to the brand drawer's back view, it folds the whole drawer stack. Operator and city
	 * close only when open, the brand drawer is always animated closed, each list's visible rows
	 * are reset, and the device banners are restored.
	 */
	final class CloseAllListener implements OnClickListener {
		public void onClick(View v) {
			if (operatorDrawer.isOpened()) {
				operatorDrawer.animateClose();
				setItemBackgrounds(operatorList,
						R.drawable.btn_down);
			}

			if (cityDrawer.isOpened()) {
				cityDrawer.animateClose();
				setItemBackgrounds(cityList,
						R.drawable.btn_down);
			}

			brandDrawer.animateClose();
			setItemBackgrounds(brandList,
					R.drawable.btn_down);
			clearDeviceHighlights();
		}
	}

	/**
	 * Back view of the operator drawer: closes only that drawer and leaves the city and brand
	 * drawers as they are.
	 */
	final class OperatorCloseListener implements OnClickListener {
		public void onClick(View v) {
			operatorDrawer.animateClose();
			setItemBackgrounds(operatorList,
					R.drawable.btn_down);
		}
	}

	final class CityCloseListener implements OnClickListener {
		public void onClick(View v) {
			cityDrawer.animateClose();
			setItemBackgrounds(cityList,
					R.drawable.btn_down);
		}
	}

	/**
	 * Operator row tap. It keeps the Operator list the adapter was built from, so the tapped
	 * position maps straight to its row.
	 */
	final class OperatorPairListener implements OnItemClickListener {
		private final List operators;

		OperatorPairListener(List operators) {

			this.operators = operators;
		}

		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Visible rows go back to the given drawable before the adapter stores the new
			// position and is invalidated, so the redraw starts from plain rows.
			setItemBackgrounds(operatorList,
					R.drawable.btn_down);
			operatorAdapter.setSelectedPosition(position);
			operatorAdapter.notifyDataSetInvalidated();

			Operator operator = (Operator) operators.get(position);
			final String bid = operator.bid;
			ActivityLauncher launcher = new ActivityLauncher(
					RemoteDeviceListActivity.this, RemotePannelPairActivity.class);

			// The operator's String bid is parsed to an int for the pair screen. did is fixed at 3
			// because operators are only reached from category 3's province list.
			launcher.putExtra("bid", Integer.parseInt(bid));
			launcher.putExtra("did", 3);
			launcher.setTransition(ActivityLauncher.SLIDE_LEFT);
			DialogHelper.launchActivity(RemoteDeviceListActivity.this, launcher);
		}

	}

	/**
	 * City row tap. It uses the Operator list captured in loadCities, one entry per city row, to
	 * load that city's operators.
	 */
	final class CityClickListener implements OnItemClickListener {
		private final List operators;

		CityClickListener(List operators) {
			this.operators = operators;
		}

		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			setItemBackgrounds(cityList,
					R.drawable.btn_down);
			cityAdapter.setSelectedPosition(position);
			cityAdapter.notifyDataSetInvalidated();
			loadOperators(((Operator) operators.get(position)).city);
		}

	}

	class DeviceClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Every visible device banner is restored first, then the tapped row's background is
			// cleared to mark it.
			clearDeviceHighlights();
			view.setBackgroundColor(Color.TRANSPARENT);
			// Whatever row is tapped, selectedCategory ends as defaultCategory + 1 (2 with the
			// default of 1), and that category's brands are loaded.
			selectedCategory = ((Device) devices.get(position)).did;
			selectedCategory = defaultCategory + 1;
			loadCategory(selectedCategory);
		}
	}

	final class BrandClickListener implements OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			setItemBackgrounds(
					brandList, R.drawable.btn_down);
			brandAdapter.setSelectedPosition(position);
			brandAdapter.notifyDataSetInvalidated();

			// Category 3 rows are provinces whose ItemId equals their index, so the position picks
			// the Operator row directly, and the flow goes on to cities instead of pairing.
			if (selectedCategory == 3) {
				loadCities(((Operator) remoteInfos.get(position)).province);
			} else {
				ActivityLauncher launcher;
				// isVersionChanged() is called first on purpose: it records the current version
				// name and may bump pair_count, so it must run on every brand tap, even for
				// category 5. Only the tip screen and its "whichtip" extra depend on category 5.
				if (isVersionChanged() && selectedCategory != 5) {
					launcher = new ActivityLauncher(
							RemoteDeviceListActivity.this,
							ShowTip.class);
					launcher.putExtra("whichtip", 0);
				} else {
					launcher = new ActivityLauncher(
							RemoteDeviceListActivity.this,
							RemotePannelPairActivity.class);
				}
				// The tapped row's own bid: rows without a Brand record are left out of the list,
				// so its position need not index remoteInfos.
				int bid = (Integer) ((Map) parent.getItemAtPosition(position)).get("ItemId");
				launcher.setTransition(ActivityLauncher.SLIDE_LEFT);
				// did carries the category, uid the user remote id (0 when none), and bid the
				// tapped brand.
				launcher.putExtra("did", selectedCategory);
				launcher.putExtra("uid", userRemoteId);
				launcher.putExtra("bid", bid);
				DialogHelper
						.launchActivity(RemoteDeviceListActivity.this, launcher);

			}
		}
	}

	/**
	 * Binds rows as SimpleAdapter does, then styles each row by the kind text bound into its
	 * ItemId view. Kinds 1, 2, 3 and 5 get their own banner background and bundled picture; any
	 * other kind keeps the image bound from the icon path.
	 */
	private class DeviceIconAdapter extends SimpleAdapter {
		private Context context;

		public DeviceIconAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view = super.getView(position, convertView, parent);
			String deviceKind = ((TextView) view.findViewById(R.id.ItemId)).getText().toString();
			if (deviceKind.trim().equals("1")) {
				// The color is cleared before the resource is set. clearDeviceHighlights repeats
				// the same pair, so restored rows look like freshly bound ones.
				view.setBackgroundColor(Color.TRANSPARENT);
				view.setBackgroundResource(R.drawable.banner_tv);
				((ImageView) view.findViewById(R.id.ItemImage)).setImageResource(R.drawable.picture_tv);
			} else if (deviceKind.trim().equals("2")) {
				view.setBackgroundColor(Color.TRANSPARENT);
				view.setBackgroundResource(R.drawable.banner_ac);
				((ImageView) view.findViewById(R.id.ItemImage)).setImageResource(R.drawable.picture_aircondition);
			} else if (deviceKind.trim().equals("3")) {
				view.setBackgroundColor(Color.TRANSPARENT);
				view.setBackgroundResource(R.drawable.banner_box);
				((ImageView) view.findViewById(R.id.ItemImage)).setImageResource(R.drawable.picture_stb);
			} else if (deviceKind.trim().equals("5")) {
				view.setBackgroundColor(Color.TRANSPARENT);
				view.setBackgroundResource(R.drawable.banner_dslr);
				((ImageView) view.findViewById(R.id.ItemImage)).setImageResource(R.drawable.picture_dslr);
			}
			return view;
		}
	}

	/**
	 * Categories above 5 only show a toast. Otherwise the brand drawer is stretched to the full
	 * screen width and opened, any city or operator drawer left from an earlier province is
	 * closed, and the brands load on a worker thread.
	 */
	private void loadCategory(int category) {
		if (category > 5) {
			Toast.makeText(this, R.string.nosupport, Toast.LENGTH_SHORT).show();
			return;
		}
		(brandDrawer.getContent().findViewById(R.id.back))
				.setOnClickListener(new CloseAllListener());
		LayoutParams params = brandDrawer.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		params.width = dm.widthPixels;
		brandDrawer.setLayoutParams(params);

		if (!brandDrawer.isOpened()) {
			brandDrawer.animateOpen();
		}
		if (cityDrawer.isOpened()) {
			cityDrawer.animateClose();
			setItemBackgrounds(cityList,
					R.drawable.btn_down);
		}

		if (operatorDrawer.isOpened()) {
			operatorDrawer.animateClose();
			setItemBackgrounds(operatorList,
					R.drawable.btn_down);
		}

		// The thread gets a fresh list, so the adapter still bound to the old list is not changed
		// off the main thread; message 1 then binds this new one.
		brandItems = new ArrayList<HashMap<String, Object>>();
		new LoadBrandsThread(category).start();
	}

	/**
	 * Fills brandItems and remoteInfos off the main thread and ends by posting message 1, which
	 * binds them on the main thread; it touches no views itself.
	 */
	class LoadBrandsThread extends Thread {
		private final int category;

		LoadBrandsThread(int category) {

			this.category = category;
		}

		public void run() {
			// Category 3 lists provinces from the Operator table in pro_order, each row's ItemId
			// being its index into remoteInfos.
			if (category == 3) {

				remoteInfos = SqlHelper.readFromDb(Operator.class, null,
						null, "province", "pro_order ASC");
				for (int i = 0; i < remoteInfos.size(); i++) {
					Operator operator = (Operator) remoteInfos.get(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemTitle", operator.province);
					map.put("ItemId", i);
					brandItems.add(map);
				}

			} else {
				// Other categories read the Remoteinfo rows for their did: category 1 is ordered
				// by tv_order, 2 by ac_order, and the rest pass no order.
				switch (category) {
				case 1:
					remoteInfos = SqlHelper.readFromDb(Remoteinfo.class,
							"did=?", new String[] { String.valueOf(category) },
							"bid", "tv_order ASC");
					break;
				case 2:
					remoteInfos = SqlHelper.readFromDb(Remoteinfo.class,
							"did=?", new String[] { String.valueOf(category) },
							"bid", "ac_order ASC");
					break;
				default:
					remoteInfos = SqlHelper.readFromDb(Remoteinfo.class,
							"did=?", new String[] { String.valueOf(category) },
							"bid", null);
					break;
				}

				// Each Remoteinfo row costs one more query, for its Brand, which gives the
				// displayed name. ItemId carries the brand's bid rather than the row index.
				for (int i = 0; i < remoteInfos.size(); i++) {
					List<Base> brandRows = SqlHelper.readFromDb(Brand.class,
							"bid=?",
							new String[] { String
									.valueOf(((Remoteinfo) remoteInfos.get(i)).bid) },
							null, null);
					if (brandRows.size() > 0) {
						Brand remoteBrand = (Brand) brandRows.get(0);

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("ItemTitle", remoteBrand.name);
						map.put("ItemId", remoteBrand.bid);
						brandItems.add(map);
					}
				}

			}
			// Posted even when no rows were found, so the drawer is still rebound, then to an
			// empty list.
			uiHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Shows the cities of one province in the city drawer, reading the database directly on the
	 * main thread. Any open operator drawer is closed first, since it belongs to the previous
	 * city.
	 */
	private void loadCities(String province) {

		// The city drawer's list has the id operatorList. cityList stays null until this first
		// runs; onDown and setItemBackgrounds both cope with that.
		cityList = (ListView) cityDrawer.getContent().findViewById(
				R.id.operatorList);
		(cityDrawer.getContent().findViewById(R.id.back))
				.setOnClickListener(new CityCloseListener());

		LayoutParams params = cityDrawer.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The city drawer is 5/11 of the screen width. Example: 1080 px gives 5400 / 11 = 490
		// px after integer division.
		params.width = dm.widthPixels * 5 / 11;
		cityDrawer.setLayoutParams(params);

		if (operatorDrawer.isOpened()) {
			operatorDrawer.animateClose();
			setItemBackgrounds(
					operatorList, R.drawable.btn_down);
		}
		// Rows are ordered by city_order; each row's city becomes a list entry whose ItemId is its
		// index.
		List<Base> operators = SqlHelper.readFromDb(Operator.class, "province=?",
				new String[] { province }, "city", "city_order ASC");
		ArrayList<HashMap<String, Object>> cityItems = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < operators.size(); i++) {
			Operator operator = (Operator) operators.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", operator.city);
			map.put("ItemId", i);
			cityItems.add(map);
		}
		cityAdapter = new MyListAdapter(this,
				cityItems, R.layout.comm_list_two, new String[] {
						"ItemTitle", "ItemId" }, new int[] { R.id.ItemTitle,
						R.id.ItemId });

		cityList.setAdapter(cityAdapter);
		cityList.setOnItemClickListener(new CityClickListener(operators));
		// With a single city, its operators are loaded straight away and the city drawer stays
		// closed.
		if (operators.size() < 2) {
			loadOperators(((Operator) operators.get(0)).city);
			if (cityDrawer.isOpened()) {
				cityDrawer.animateClose();
				setItemBackgrounds(cityList,
						R.drawable.btn_down);
			}
		} else {
			if (!cityDrawer.isOpened()) {
				cityDrawer.animateOpen();
			}
		}

	}

	/**
	 * Lists the operators of one city in the operator drawer, whose list has the id cityList. With
	 * several operators the drawer opens, and OperatorPairListener pairs on tap.
	 */
	private void loadOperators(String city) {

		operatorList = (ListView) operatorDrawer.getContent().findViewById(
				R.id.cityList);
		(operatorDrawer.getContent().findViewById(R.id.back)).setOnClickListener(new OperatorCloseListener());

		LayoutParams params = operatorDrawer.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The operator drawer is 7/10 of the screen width. Example: 1080 px gives 756 px.
		params.width = dm.widthPixels * 7 / 10;
		operatorDrawer.setLayoutParams(params);

		List<Base> operators = SqlHelper.readFromDb(Operator.class, "city=?",
				new String[] { city }, null, null);
		ArrayList<HashMap<String, Object>> operatorItems = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < operators.size(); i++) {
			Operator operator = (Operator) operators.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", operator.operators);
			map.put("ItemId", i);
			operatorItems.add(map);
		}

		operatorAdapter = new MyListAdapter(this, operatorItems,
				R.layout.comm_list_two, new String[] { "ItemTitle", "ItemId" },
				new int[] { R.id.ItemTitle, R.id.ItemId });
		operatorList.setAdapter(operatorAdapter);
		operatorList.setOnItemClickListener(new OperatorPairListener(operators));

		// With a single operator, pairing starts directly instead of opening the operator drawer.
		if (operators.size() < 2) {
			Operator operator = (Operator) operators.get(0);
			final String bid = operator.bid;

			ActivityLauncher launcher = new ActivityLauncher(
					RemoteDeviceListActivity.this, RemotePannelPairActivity.class);

			// Operator keeps bid as a String; the pair screen reads an int, as BrandClickListener
			// passes it.
			launcher.putExtra("bid", Integer.parseInt(bid));
			launcher.putExtra("did", 3);
			launcher.setTransition(ActivityLauncher.SLIDE_LEFT);
			// Started with the launcher's own transition, whereas the tap path in
			// OperatorPairListener goes through DialogHelper.
			launcher.startWithTransition();

			// The drawer may still be open from an earlier city, so it is closed here.
			if (operatorDrawer.isOpened()) {
				operatorDrawer.animateClose();
				setItemBackgrounds(operatorList,
						R.drawable.btn_down);
			}
		} else {
			if (!operatorDrawer.isOpened()) {
				operatorDrawer.animateOpen();
			}
		}

	}

	/**
	 * Loads the device rows once, skipping the load when deviceItems already exists, and posts
	 * message 0 so showDeviceList binds them on the main thread.
	 */
	class LoadDevicesThread extends Thread {

		public void run() {

			if (deviceItems == null) {
				deviceItems = new ArrayList<HashMap<String, Object>>();
				if (userRemoteId == 0)
					devices = SqlHelper.readFromDb(Device.class);
				else {
					devices = SqlHelper.readFromDb(Device.class, "did=1", null,
							null, "did ASC");
				}
				// An empty or missing Device result triggers a copy of the bundled database. The
				// file is first opened through the platform and closed, which makes sure its
				// directory exists for FileOutputStream; it is then overwritten with the
				// hremote.db asset, and the query is repeated once.
				if (devices == null || devices.size() < 1) {
					Log.e("DeviceList DB", "Device has nothing from hremote.db.");
					SQLiteDatabase db = getApplicationContext()
							.openOrCreateDatabase(GlobalVar.DATABASE_NAME,
									Context.MODE_PRIVATE, null);
					db.close();
					File dbFile = getApplicationContext().getDatabasePath(
							GlobalVar.DATABASE_NAME);
					try {
						InputStream is = getApplicationContext().getAssets()
								.open("hremote.db");
						OutputStream os = new FileOutputStream(dbFile);

						// The copy runs in 4096-byte chunks. read returns -1 at the end of the
						// asset, and the last chunk may be partial, so only bytesRead bytes are
						// written.
						byte[] buffer = new byte[4096];
						int bytesRead = 0;
						while ((bytesRead = is.read(buffer)) != -1) {
							os.write(buffer, 0, bytesRead);
						}
						is.close();
						os.close();
					} catch (IOException e) {
						Log.e("DeviceList DB", "hremote.db copy fail.");
					}
					if (userRemoteId == 0)
						devices = SqlHelper.readFromDb(Device.class);
					else {
						devices = SqlHelper.readFromDb(Device.class, "did=1",
								null, null, "did ASC");
					}
				}

				for (int i = 0; i < devices.size(); i++) {
					Device device = (Device) devices.get(i);
					String iconPath = FilePathHelper
							.getAbsDirOf(GlobalVar.DEVICE_ICON_DIR)
							+ "/" + device.icon;

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemImage", iconPath);
					map.put("ItemTitle", device.name);
					
					map.put("ItemId", device.did);

					// Only the row at index defaultCategory is kept, so deviceItems holds at most
					// one entry, and a result with fewer than two rows leaves it empty. Example:
					// rows with did 1, 2 and 3 keep only the did 2 row.
					if (i == defaultCategory)
						deviceItems.add(map);
				}
			}
			uiHandler.sendEmptyMessage(0);

		}
	}

	/**
	 * Runs on the main thread, where uiHandler was created. The worker threads send only two
	 * codes: 0 after the devices load and 1 after the brands load.
	 */
	class UiHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:// load default category
				showDeviceList();
				break;
			case 1:// bind brand list to adapter
				// brandList is looked up here rather than in initViews, so it stays null, and
				// onDown skips it, until the first brand load finishes.
				brandList = (ListView) (brandDrawer.getContent()
						.findViewById(R.id.brandList));
				brandAdapter = new MyListAdapter(RemoteDeviceListActivity.this, brandItems,
						R.layout.comm_list_two, new String[] { "ItemTitle",
								"ItemId" }, new int[] { R.id.ItemTitle,
								R.id.ItemId });
				brandList.setAdapter(brandAdapter);
				brandList.setOnItemClickListener(new BrandClickListener());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there.
	 */
	private final Handler uiHandler = new UiHandler();

	/**
	 * Returns true on the first brand tap ever (pair_count 0) and on the first tap after the
	 * version name changes; each true result bumps pair_count, and the current version is stored
	 * every time. Example: the first tap finds 0, stores 1 and returns true; the next tap finds 1
	 * and the same version and returns false; after an update the stored name differs, so
	 * pair_count becomes 2 and the call returns true once.
	 */
	private boolean isVersionChanged() {
		boolean versionChanged = false;

		SharedPreferences settings = getSharedPreferences("isFirstStart", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		int pairCount = settings.getInt("pair_count", 0);

		String lastVersion = settings.getString("version", "");
		String currentVersion = getVersionName();
		if (pairCount == 0 || !lastVersion.equals(currentVersion)) {
			editor.putInt("pair_count", pairCount + 1);
			versionChanged = true;
		}
		editor.putString("version", currentVersion);
		// commit writes synchronously, so the stored version is in place before the next tap reads
		// it.
		editor.commit();

		return versionChanged;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.remote_start, menu);
		return true;
	}

	/*
	 * 手势识别监听者
	 */
	final class TouchGestureListener implements OnGestureListener {
		/**
		 * Only onDown acts. The other callbacks return false, so the move and up events of a
		 * gesture fall through to the touched list itself.
		 */
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		public void onShowPress(MotionEvent e) {

		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		public void onLongPress(MotionEvent e) {

		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		/**
		 * The touch goes to the list of the topmost open drawer, checked operator, then city, then
		 * brand. Returning true otherwise keeps the detector tracking the gesture.
		 */
		public boolean onDown(MotionEvent e) {
			if (operatorDrawer.isOpened() && operatorList != null) {
				return operatorList.onTouchEvent(e);
			} else if (cityDrawer.isOpened() && cityList != null) {
				return cityList.onTouchEvent(e);
			} else if (brandDrawer.isOpened() && brandList != null) {
				return brandList.onTouchEvent(e);
			}

			return true;
		}

	}

	/**
	 * Handles message 0: binds deviceItems to the main list through DeviceIconAdapter. The ItemId
	 * column feeds the kind check there and in clearDeviceHighlights.
	 */
	public void showDeviceList() {
		deviceList = (ListView) findViewById(R.id.ListView01);
		Log.e("deviceArrayyList", "" + deviceItems.size());

		DeviceIconAdapter adapter = new DeviceIconAdapter(
				RemoteDeviceListActivity.this, deviceItems, R.layout.comm_list,
				new String[] { "ItemImage", "ItemTitle", "ItemId" }, new int[] {
						R.id.ItemImage, R.id.ItemTitle, R.id.ItemId });
		deviceList.setAdapter(adapter);
		deviceList.setOnItemClickListener(new DeviceClickListener());

	}

	/**
	 * Resets every visible row to one drawable, counting children from the visible span; for
	 * example, first 4 and last 9 give children 0 to 5. Any exception, such as a list that is
	 * still null, is ignored.
	 */
	public void setItemBackgrounds(ListView lv, int res) {
		try {
			int lastChildIndex = lv.getLastVisiblePosition() - lv.getFirstVisiblePosition();
			for (int i = 0; i <= lastChildIndex; i++) {
				lv.getChildAt(i).setBackgroundResource(res);
			}
			
		} catch (Exception e) {

		}
	}

	/**
	 * Gives each visible device row its banner back by kind, as DeviceIconAdapter does, which
	 * undoes the transparent mark a tap sets. Any exception is ignored.
	 */
	private void clearDeviceHighlights() {
		try {
			for (int i = deviceList.getFirstVisiblePosition();  i <= deviceList.getLastVisiblePosition(); i++) {
				String deviceKind = ((TextView) deviceList.getChildAt(i).
						findViewById(R.id.ItemId)).getText().toString();
				if(deviceKind.trim().equals("1")){
					deviceList.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
					deviceList.getChildAt(i).setBackgroundResource( R.drawable.banner_tv);
				} else if(deviceKind.trim().equals("2")) {
					deviceList.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
					deviceList.getChildAt(i).setBackgroundResource( R.drawable.banner_ac);
				} else if(deviceKind.trim().equals("3")) {
					deviceList.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
					deviceList.getChildAt(i).setBackgroundResource( R.drawable.banner_box);
				}else if(deviceKind.trim().equals("5")) {
					deviceList.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
					deviceList.getChildAt(i).setBackgroundResource( R.drawable.banner_dslr);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * A failed package lookup is printed and gives an empty string instead of throwing.
	 */
	public String getVersionName() {
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			return packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK)// 点击返回键
		{
			// Back closes one drawer level at a time, innermost first. The key is always consumed;
			// other keys keep their default handling.
			if (operatorDrawer.isOpened()) {
				operatorDrawer.animateClose();
				setItemBackgrounds(operatorList,
						R.drawable.btn_down);
			} else if (cityDrawer.isOpened()) {
				cityDrawer.animateClose();
				setItemBackgrounds(cityList,
						R.drawable.btn_down);
			} else if (brandDrawer.isOpened()) {
				brandDrawer.animateClose();
				setItemBackgrounds(brandList,
						R.drawable.btn_down);
				clearDeviceHighlights();
				return true;
			} else {

				// With no drawer open: without a user remote id the main screen is started with a
				// right slide; with one, this activity finishes.
				if (userRemoteId == 0) {
					ActivityLauncher launcher = new ActivityLauncher(this,
							RemoteMainFragmentActivity.class);
					launcher.setTransition(ActivityLauncher.SLIDE_RIGHT);
					launcher.startActivity();
				} else {
					ActivityLauncher launcher = new ActivityLauncher(this,
							RemotePannelMainActivity.class);
					launcher.putExtra("uid", userRemoteId);
					if (userRemoteId != 0) {
						launcher.putExtra("issave", 1);
					}
					finish();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * For a view with the id back, this acts as the back key does with no drawer open, but it does
	 * not close any drawers first.
	 */
	public void onClicked(View view) {
		switch (view.getId()) {
		case R.id.back:
			if (userRemoteId == 0) {
				ActivityLauncher launcher = new ActivityLauncher(this,
						RemoteMainFragmentActivity.class);
				launcher.setTransition(ActivityLauncher.SLIDE_RIGHT);
				launcher.startActivity();
			} else {
				ActivityLauncher launcher = new ActivityLauncher(this,
						RemotePannelMainActivity.class);
				launcher.putExtra("uid", userRemoteId);
				if (userRemoteId != 0) {				
					launcher.putExtra("issave", 1);
				}
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化界面视图
	 */
	private void initViews() {
		// The device thread may start before the drawers are looked up, because its message 0
		// cannot be handled until onCreate returns and frees the main thread.
		new LoadDevicesThread().start();

		brandDrawer = (SlidingDrawer) findViewById(R.id.div_1);
		cityDrawer = (SlidingDrawer) findViewById(R.id.div_2);
		operatorDrawer = (SlidingDrawer) findViewById(R.id.div_3);

		gestureDetector = new GestureDetector(this, touchGestureListener);
		cityGestureDetector = new GestureDetector(this, touchGestureListener);
		operatorGestureDetector =new GestureDetector(this, touchGestureListener);
		brandGestureDetector=new GestureDetector(this, touchGestureListener);

		// All four lists route touches to onTouch. The city and operator drawers' lists carry the
		// ids operatorList and cityList, matching the lookups in loadCities and loadOperators.
		this.findViewById(R.id.ListView01).setOnTouchListener(this);
		brandDrawer.findViewById(R.id.brandList).setOnTouchListener(this);
		cityDrawer.findViewById(R.id.operatorList).setOnTouchListener(this);
		operatorDrawer.findViewById(R.id.cityList).setOnTouchListener(this);
	}

	/**
	 * 加载初始码库
	 */
	private void loadInitialCategory() {
		clearDeviceHighlights();
		// At start this opens the brand drawer for defaultCategory + 1, the same category a device
		// tap loads.
		selectedCategory = defaultCategory + 1;
		loadCategory(selectedCategory);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_devicelist);

		// A screenPORTRAIT setting of 0 turns the screen to reverse portrait; any other value
		// leaves the orientation as it is.
		if (ContextWrap.getSettings().screenPORTRAIT == 0) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}

		startCategory = 3;
		ActivityStack.getInstance().activities.add(this);
		// uid must be read before initViews, because the device thread's query depends on it.
		userRemoteId = getIntent().getIntExtra("uid", 0);
		// initViews must run before loadInitialCategory, which uses the drawers that initViews
		// looks up.
		initViews();
		loadInitialCategory();

		Logger.logInfoIfEnabled("ad_b", "onCreate RemoteDeviceListActivity");
		bannerAdView = (ImageView) this.findViewById(R.id.bannerAd);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on views other than the four lists are left unhandled. The rest go to the shared
		// detector, whose result decides whether the list itself still sees the event.
		int viewId = v.getId();
		if (viewId != R.id.brandList && viewId != R.id.cityList
				&& viewId != R.id.ListView01 && viewId != R.id.operatorList) {
			return false;
		}
		return gestureDetector.onTouchEvent(event);
	}
	/** Called when leaving the activity*/
	@Override
	public void onPause() {
        super.onPause();
        // Session reporting runs only when the global useUmeng flag is set, and onResume checks
        // the same flag, so pause and resume calls stay paired.
        if (GlobalVar.useUmeng)
        	MobclickAgent.onPause(this);
    }
	/** Called when re-entering the activity*/
	@Override
	public void onResume() {
        super.onResume();
        if (GlobalVar.useUmeng)
        	MobclickAgent.onResume(this);
    }

}
