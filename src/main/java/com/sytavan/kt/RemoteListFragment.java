package com.sytavan.kt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrerel.utils.Logger;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.FilePathHelper;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.SystemMessage;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.sysatix.hremote.dslv.DragSortListView;
import com.sysatix.hremote.dslv.SimpleDragSortCursorAdapter;
import com.sysatix.hremote.util.ActivityLauncher;
import com.sysatix.hremote.views.ActivityStack;
import com.sysatix.hremote.views.BaseActivity;
import com.sysatix.hremote.views.a.MenuButtonFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's saved remotes in the order stored in their sort column. saveSortOrder writes
 * that order back on every pause.
 */
public class RemoteListFragment extends MenuButtonFragment implements View.OnClickListener {
	private static boolean firstLaunch = true;
	DragSortListView mDslv;
	private ImageView tipView;
	private ImageView tipView2;
	private ImageView tipView3;

	private SimpleDragSortCursorAdapter adapter;

	List remotecontrols = null;
	View rootView;

	int pendingSortIndex = 0;

	ImageView addButton;
	private static boolean editMode = false;
	ProgressBar progressBar;

	private class DeviceListAdapter extends SimpleDragSortCursorAdapter {

		private Context context;

		public DeviceListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flag) {
			super(context, layout, c, from, to, flag);
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The DeviceType text has to be bound by super.getView before it is read. The banner
			// is chosen from the did value: "1", "2", "3" and "5" each have one, and any other
			// value leaves the background unchanged.
			View view = super.getView(position, convertView, parent);
			TextView deviceType = (TextView) view.findViewById(R.id.DeviceType);
			String did = deviceType.getText().toString();
			Logger.logInfoIfEnabled("kongtiao", "did = " + did);
			int resId;
			if (did.equals("1")) {
				view.setBackgroundColor(Color.TRANSPARENT);
				resId = R.drawable.banner_tv;
				view.setBackgroundResource(resId);
			}
			else if (did.equals("2")) {
				view.setBackgroundColor(Color.TRANSPARENT);
				resId = R.drawable.banner_ac;
				view.setBackgroundResource(resId);
			}
			else if (did.equals("3")) {
				view.setBackgroundColor(Color.TRANSPARENT);
				resId = R.drawable.banner_box;
				view.setBackgroundResource(resId);
			} else if (did.equals("5")) {
				view.setBackgroundColor(Color.TRANSPARENT);
				resId = R.drawable.banner_dslr;
				view.setBackgroundResource(resId);
			}

			ImageView deleteBtn = (ImageView) view.findViewById(R.id.DelImage);
			// A new listener is attached on every bind, so the click always uses the position this
			// view currently shows.
			deleteBtn.setOnClickListener(new DeleteButtonListener(position));
			return view;
		}

		class DeleteButtonListener implements View.OnClickListener {
			private final int position;

			DeleteButtonListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				confirmDelete((int) getItemId(position), position);
			}
		}

	}

	private void confirmDelete(final int id, final int position)
	{
		new AlertDialog.Builder(rootView.getContext())
				.setTitle(R.string.confirm)
				.setMessage(R.string.confirmdelete)
				.setNegativeButton(getString(R.string.no), null)
				.setPositiveButton(getString(R.string.yes), new DeleteConfirmListener(id, position)).create().show();
	}

	private void initViews(ViewGroup view) {

		String[] fromColumns = { "ItemImage", "name", "did" };
		int[] toViewIds = { R.id.ItemImage, R.id.ItemTitle, R.id.DeviceType };// 对应显示item中的控件id
		// Rows come back in ascending sort order, so the list shows the order last saved by
		// saveSortOrder.
		remotecontrols = SqlHelper.readFromDb(Userremote.class, null, null, null, "sort ASC");

		adapter = new DeviceListAdapter(view.getContext(), R.layout.comm_list, null, fromColumns, toViewIds, 0);

		mDslv = (DragSortListView) view.findViewById(R.id.list);
		tipView = (ImageView) view.findViewById(R.id.txt_info);
		tipView2 = (ImageView) view.findViewById(R.id.info_tip2);
		tipView3 = (ImageView) view.findViewById(R.id.info_tip3);
		tipView.setVisibility(View.INVISIBLE);
		tipView2.setVisibility(View.INVISIBLE);
		tipView3.setVisibility(View.INVISIBLE);
		// With no remotes, the main tip is shown. With exactly one, tip2 is shown only the first
		// time ever.
		if (remotecontrols.size() < 1) {
			tipView.setVisibility(View.VISIBLE);
		} else if (remotecontrols.size() == 1) {
			if (checkFirstTip("tip2")) {
				tipView2.setVisibility(View.VISIBLE);
			}
		} else if (remotecontrols.size() == 2) {
			// only records that the third tip has been seen
			checkFirstTip("tip3");
		}

		// The "_id" column feeds adapter.getItemId, which every open, edit and delete here relies
		// on. The other three columns match fromColumns, in order.
		String[] columns = { "_id", "ItemImage", "name", "did" };
		MatrixCursor cursor = new MatrixCursor(columns);
		for (int i = 0; i < remotecontrols.size(); i++) {
			Userremote remote = (Userremote) remotecontrols.get(i);
			Logger.logInfoIfEnabled("kongtiao", "icon:" + remote.icon);
			// The image column holds a full path. For example, icon "picture_tv.png" becomes the
			// icon directory plus "/picture_tv.png", which is where copyIconFiles writes its
			// files.
			cursor.newRow().add(remote._id).add(FilePathHelper.getAbsDirOf(GlobalVar.DEVICE_ICON_DIR) + "/" + remote.icon).add(remote.name).add(remote.did);
		}

		adapter.changeCursor(cursor);
		mDslv.setAdapter(adapter);
		// Dragging is off, but the handle is still shown.
		mDslv.setDragEnabled(false);
		mDslv.setDragHandleVisible(true);
		mDslv.setDragDownListener(dragDownListener);

		addButton = (ImageView) view.findViewById(R.id.add);
		menuButton = (ImageView) view.findViewById(R.id.menu);
		if (SystemMessage.getNotReadMessage() > 0) {
			setPrompted(true);
		}
		addButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);

		mDslv.setOnCreateContextMenuListener(new ContextMenuListener());

		mDslv.setOnItemClickListener(new ItemClickListener());

		view.findViewById(R.id.anims).setVisibility(View.GONE);
	};

	/**
	 * Returns true only on the first call for a key. The stored counter then stays at 1, so later
	 * calls return false.
	 */
	private boolean checkFirstTip(String key) {
		boolean firstTime = false;
		SharedPreferences settings = getActivity().getSharedPreferences("isFirstStart", Context.MODE_PRIVATE);
		SharedPreferences.Editor editer = settings.edit();
		int shownCount = settings.getInt(key, 0);

		if (shownCount == 0) {
			firstTime = true;
			shownCount++;
			editer.putInt(key, shownCount);
		}
		editer.commit();
		return firstTime;
	}

	private void finishPannelActivities() {
		ActivityStack manager = ActivityStack.getInstance();
		for (int i = 0; i < manager.activities.size(); i++) {
			// Matches by simple class name, so renaming RemotePannelMainActivity stops these
			// screens from being finished.
			if (manager.activities.get(i).getClass().getSimpleName().equals("RemotePannelMainActivity")) {
				manager.activities.get(i).finish();
			}
		}
	}

	private void openRemote(int _id) {
		ActivityLauncher launcher;
		// editMode is static and is cleared here, so it applies to a single open.
		if (editMode == true) {
			launcher = new ActivityLauncher(getActivity(), RemoteNameActivity.class);
			editMode = false;
			launcher.setTransition(ActivityLauncher.TRANSITION_EDIT);
		} else {
			progressBar = (ProgressBar) getActivity().findViewById(R.id.progressbar);
			progressBar.setVisibility(View.VISIBLE);
			launcher = new ActivityLauncher(getActivity(), RemotePannelMainActivity.class);
			launcher.putExtra("whitch", 0);
			launcher.setTransition(ActivityLauncher.TRANSITION_OPEN);
		}
		launcher.putExtra("_id", _id);

		// The id and origin are committed synchronously before the launch, so they are already
		// stored when the launched screen starts.
		SharedPreferences settings = getActivity().getSharedPreferences("remotePannel", Context.MODE_PRIVATE);
		SharedPreferences.Editor editer = settings.edit();
		editer.putInt("_id", _id);
		editer.putString("fromWhere", "list");
		editer.commit();

		launcher.startActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every create and rewrites the icon files each time.
		copyIconFiles();
		// 设置此界面为竖屏
		if (ContextWrap.getSettings().screenPORTRAIT == 0)
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	}

	public void copyIconFiles() {
		// The first IOException skips any icons after it.
		try {
			saveIconFile("picture_aircondition.png", R.drawable.picture_aircondition);
			saveIconFile("picture_tv.png", R.drawable.picture_tv);
			saveIconFile("picture_dslr.png", R.drawable.picture_dslr);
			saveIconFile("picture_stb.png", R.drawable.picture_stb);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveIconFile(String fileName, int drawableId) throws IOException {
		String path = FilePathHelper.getAbsDirOf(GlobalVar.DEVICE_ICON_DIR);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
		File file = new File(path);
		// Returns without writing if the directory or the file cannot be created.
		if (!file.exists()) {
			if (!file.mkdirs()) {
				return;
			}
		}

		file = new File(path + "/" + fileName);
		if (!file.exists()) {
			if (!file.createNewFile()) {
				return;
			}
		}

		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		bitmap.recycle();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu:
			BaseActivity activity = (BaseActivity) getActivity();
			activity.onSetupTabs();
			break;
		case R.id.add:
			editMode = false;
			tipView.setVisibility(View.INVISIBLE);
			List savedRemotes = SqlHelper.readFromDb(Userremote.class);
			// With 10 or more remotes already saved, the full dialog is shown instead of the add
			// screen.
			if (savedRemotes.size() > 9) {
				showFullDialog();
				return;
			}
			// Open panel screens are finished before the device list is pushed.
			finishPannelActivities();
			ActivityLauncher launcher = new ActivityLauncher(rootView.getContext(), RemoteDeviceListActivity.class);
			launcher.setTransition(ActivityLauncher.TRANSITION_PUSH);
			launcher.startActivity();
			break;
		default:
			break;
		}
	}

	private void showFullDialog() {
		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.remotefull)).setMessage(getString(R.string.remotefullinfo)).setNegativeButton(R.string.confirm, null).create().show();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ActivityLauncher launcher;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		// Item ids 0 (edit) and 1 (delete) match the ids added in ContextMenuListener.
		case 0:
			try {
				launcher = new ActivityLauncher(getActivity(), RemoteNameActivity.class);
			} catch (Exception e) {
				Log.e("Exception", e.toString());
				return super.onContextItemSelected(item);
			}
			try {
				launcher.setTransition(ActivityLauncher.TRANSITION_PUSH);
				launcher.putExtra("_id", (int) adapter.getItemId(info.position));
				launcher.startActivity();
			} catch (Exception e) {
				Log.e("Exception", e.toString());
				return super.onContextItemSelected(item);
			}
			break;
		case 1:
			confirmDelete((int) adapter.getItemId(info.position), info.position);
			// Panel screens are finished as soon as the dialog opens, before the user answers.
			finishPannelActivities();
			break;
		}
		return super.onContextItemSelected(item);
	}

	class DeleteConfirmListener implements DialogInterface.OnClickListener {
		private final int itemId;
		private final int position;

		DeleteConfirmListener(int itemId, int position) {
			this.itemId = itemId;
			this.position = position;
		}

		/**
		 * itemId and position are fixed when the dialog is built. They are not looked up again
		 * when the user confirms.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			List<Base> rcs = SqlHelper.readFromDb(Userremote.class, "_id=?", new String[]{String.valueOf(itemId)}, null, null);
			// A remote already deleted, by an earlier dialog for the same row, has left the
			// database and the list: nothing is left to remove.
			if (rcs != null && rcs.size() == 0) {
				return;
			}
			if (rcs != null){
				// Before a did 1 remote is deleted, every remote whose tvid points to it is reset
				// to tvid 0. If that update fails, the failure is only logged and the delete still
				// runs.
				if (((Userremote) rcs.get(0)).did == 1) {
					List<Base> boundRemotes = SqlHelper.readFromDb(Userremote.class, "tvid=?", new String[]{String.valueOf(((Userremote) rcs.get(0))._id)}, null, null);
					if (boundRemotes != null && boundRemotes.size() > 0) {
						List remotesToUpdate = new ArrayList<Userremote>();
						for (int i = 0; i < boundRemotes.size(); i++) {
							Userremote rc = (Userremote) boundRemotes.get(i);
							rc.tvid = 0;
							remotesToUpdate.add(rc);
						}
						try {
							SqlHelper.updateDb(remotesToUpdate);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				try {
					SqlHelper.deleteFromDb(rcs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A row still found is removed from the adapter whatever the database calls did.
			adapter.remove(position);
			adapter.notifyDataSetChanged();
		}

	}

	private DragSortListView.RemoveListener removeListener = new DragRemoveListener();

	private DragSortListView.EditListener editListener = new DragEditListener();
	private DragSortListView.DragDownListener dragDownListener = new DragDownListener();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().getWindow().getDecorView().setBackgroundColor(Color.BLACK);
		// rootView is set before initViews, because confirmDelete and the add button build from
		// its context.
		rootView = inflater.inflate(R.layout.fragment_remote_list, container, false);
		initViews((ViewGroup) rootView);
		return rootView;
	}

	class DragRemoveListener implements DragSortListView.RemoveListener {
		@Override
		public void remove(int which) {
			// Asks for confirmation, then finishes panel screens straight away.
			confirmDelete((int) adapter.getItemId(which), which);
			finishPannelActivities();
		}
	}

	class DragEditListener implements DragSortListView.EditListener {
		@Override
		public void edit(int which) {
			ActivityLauncher launcher;
			try {
				launcher = new ActivityLauncher(getActivity(), RemoteNameActivity.class);
			} catch (Exception e) {
				Log.e("Exception", e.toString());
				return;
			}
			try {
				launcher.setTransition(ActivityLauncher.TRANSITION_EDIT);
				launcher.putExtra("_id", (int) adapter.getItemId(which));
				launcher.startActivity();
			} catch (Exception e) {
			}
		}
	}

	class DragDownListener implements DragSortListView.DragDownListener {
		@Override
		public void onDragDown() {
			finishPannelActivities();
			tipView3.setVisibility(View.INVISIBLE);
		}
	}

	class ContextMenuListener implements View.OnCreateContextMenuListener {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			int id = (int) adapter.getItemId(info.position);
			// The header shows the name read from the database at menu time. If rcs is null, the
			// title is null.
			List rcs = SqlHelper.readFromDb(Userremote.class, "_id=?", new String[]{String.valueOf(id)}, null, null);
			String rcName = null;
			if (rcs != null)
				rcName = ((Userremote) rcs.get(0)).name;
			menu.setHeaderTitle(rcName);
			menu.add(Menu.NONE, 0, 0, R.string.edit);
			menu.add(Menu.NONE, 1, 1, R.string.delete);
			tipView2.setVisibility(View.INVISIBLE);
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Opens by the row's _id, not by its list position.
			openRemote((int) adapter.getItemId(position));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		saveSortOrder(true);
	}

	/**
	 * Each remote's sort is set to its current adapter position, and all of them go into one
	 * updateDb call. Ids no longer in the database are skipped. Passing false does nothing.
	 */
	public void saveSortOrder(boolean persist) {
		if (persist) {
			List remotesToUpdate = new ArrayList<Userremote>();
			for (int i = 0; i < adapter.getCount(); i++) {
				List<Base> matches = SqlHelper.readFromDb(Userremote.class, "_id=?", new String[]{String.valueOf(((int) adapter.getItemId(i)))}, null, null);
				if (matches.size() > 0) {
					((Userremote) matches.get(0)).sort = i;
					remotesToUpdate.add(matches.get(0));
				}
			}
			if (remotesToUpdate.size() > 0) {
				try {
					SqlHelper.updateDb(remotesToUpdate);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
