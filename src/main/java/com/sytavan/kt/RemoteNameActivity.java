/*
 * Names a user remote and sets its icon, either editing an existing Userremote row or creating a
 * new one, as chosen by the intent's state extra. onCreate loads the row (state 0) or builds a new
 * one from the rid extra, taking the icon from the matching Device through its Remoteinfo.
 * Touching the icon opens a dialog that picks from the gallery (request 2) or captures with the
 * camera into photoFile (request 1). Both results pass through a crop (request 3) whose 200×200
 * bitmap is saved as a PNG and recorded in remote.icon. The back and confirm buttons store the row
 * and return to RemoteMainFragmentActivity.
 */
package com.sytavan.kt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrerel.utils.Logger;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.FilePathHelper;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.Device;
import com.sysatix.hremote.data.sql.model.Remoteinfo;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.sysatix.hremote.util.ActivityLauncher;
import com.sysatix.hremote.views.ActivityStack;
import com.sysatix.hremote.views.SuperActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RemoteNameActivity extends SuperActivity
{
	/**
	 * Row being edited or created; the save handlers write the typed name, rid and status 1 into
	 * it before storing it.
	 */
	private Userremote remote = null;
	private ImageButton iconButton;
	private ImageView bgView;
	/**
	 * Camera output target, set in onCreate to a.jpg at the external storage root and read back
	 * for request 1.
	 */
	private File photoFile;
	private static int remoteId;
	private static int deviceId;
	private static int remoteInfoId;
	/**
	 * From the state extra: 0 loads an existing row in onCreate; 1 inserts on save, and any other
	 * value updates.
	 */
	private static int state;
	ActivityStack appManager;
	EditText nameEdit;
	
	@SuppressLint("CutPasteId")
	private void showPhotoDialog()
	{
		// The dialog's three text buttons dismiss it, open the gallery and open the camera; their
		// listeners are attached after show().
		ViewGroup contentView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_remote_takephoto, null);
		AlertDialog dialog = new AlertDialog.Builder(this).setView(contentView).setTitle(getString(R.string.sethead)).create();
		dialog.show();
		contentView.findViewById(R.id.text_button1).setOnClickListener(new DismissClickListener(dialog));
		contentView.findViewById(R.id.text_button2).setOnClickListener(new PickPhotoClickListener(dialog));
		contentView.findViewById(R.id.text_button3).setOnClickListener(new CameraClickListener(dialog));
	}
	
	private void saveIcon(Bitmap bitmap)
	{
		try
		{
			// Named by the current time in milliseconds, so each save writes a new file instead of
			// overwriting an older icon.
			String fileName = System.currentTimeMillis() + ".png";
			String dirPath = FilePathHelper.getAbsDirOf(GlobalVar.DEVICE_ICON_DIR);
			File dirFile = new File(dirPath);
			// If the directory or file cannot be created, the method returns and remote.icon keeps
			// its previous value.
			if(!dirFile.exists())
			{
				if(!dirFile.mkdirs())
				{
					return;
				}
			}
			File file = new File(dirPath + "/" + fileName);
			if(!file.exists())
			{
				if(!file.createNewFile())
				{
					return;
				}
			}
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// Only the bare file name is stored; onCreate rebuilds the path by prepending an icon
			// directory, reaching this one through its fallback lookup.
			remote.icon = fileName;
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the system crop activity for a square crop scaled to size×size and returned as a bitmap
	 * in the data extra; with size 200 the result is a 200×200 bitmap arriving as request 3.
	 */
	private void cropImage(Uri uri, int size)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
	
	private boolean isSdCardMounted()
	{
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled camera, gallery or crop step ends the flow and leaves the icon unchanged.
		if(resultCode != RESULT_OK)
		{
			return;
		}
		Uri uri;
		switch(requestCode)
		{
			case 1:
				// The camera wrote its image to photoFile through EXTRA_OUTPUT, so the result
				// intent's data is not used.
				uri = Uri.fromFile(photoFile);
				break;
			case 2:
				if(data == null)
				{
					return;
				}
				uri = data.getData();
				break;
			case 3:
				if(data == null)
				{
					return;
				}
				Bundle extras = data.getExtras();
				if(extras != null)
				{
					Bitmap bitmap = extras.getParcelable("data");
					if(bitmap != null)
					{
						saveIcon(bitmap);
						// Background and padding are cleared so the cropped bitmap fills the
						// button instead of sitting on top of the device icon.
						iconButton.setBackgroundDrawable(null);
						iconButton.setImageBitmap(null);
						iconButton.setAdjustViewBounds(true);
						iconButton.setPadding(0, 0, 0, 0);
						iconButton.setImageBitmap(bitmap);
					}
				}
				return;
			default:
				return;
		}
		// Only requests 1 and 2 reach here; both send their image on to the crop step at 200
		// pixels.
		cropImage(uri, 200);
	}
	
	public void onClicked(View v)
	{
		// Back and confirm run the same save and navigation; any other view id returns before
		// anything is stored.
		ActivityLauncher launcher;
		int id = v.getId();
		if(id == R.id.back)
		{
			remote.name = nameEdit.getText().toString();
			remote.rid = remoteInfoId;
			remote.status = 1;
			List<Base> list = new ArrayList<Base>();
			list.add(remote);
			try
			{
				if(state == 1)
				{
					SqlHelper.insertToDb(list);
					// Reads the rows back by name to learn the _id the insert assigned; the loop
					// keeps the last row returned, so with several remotes of the same name the
					// last one gets the sort value. If the new row gets _id 12, its sort is set to
					// 12.
					List<Base> savedRows = SqlHelper.readFromDb(Userremote.class, "name=?", new String[] { remote.name }, null, null);
					if(savedRows != null && savedRows.size() > 0)
					{
						Userremote savedRemote = null;
						for(int i = 0; i < savedRows.size(); i++)
						{
							savedRemote = (Userremote) savedRows.get(i);
						}
						savedRemote.sort = savedRemote._id;
						ArrayList<Base> rowsToUpdate = new ArrayList<Base>();
						rowsToUpdate.add(savedRemote);
						SqlHelper.updateDb(rowsToUpdate);
					}
					ActivityStack activityStack = ActivityStack.getInstance();
					// After an insert, every RemotePannelMainActivity in the shared stack is
					// finished.
					for(int i = 0; i < activityStack.activities.size(); i++)
					{
						if(activityStack.activities.get(i).getClass().getSimpleName().equals("RemotePannelMainActivity"))
						{
							activityStack.activities.get(i).finish();
						}
					}
				}
				else
				{
					SqlHelper.updateDb(list);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			launcher = new ActivityLauncher(RemoteNameActivity.this, RemoteMainFragmentActivity.class);
		}
		else if(id == R.id.confirm)
		{
			// Same save sequence as the back button, including the insert, sort and stack handling
			// for state 1.
			remote.name = nameEdit.getText().toString();
			remote.rid = remoteInfoId;
			remote.status = 1;
			List<Base> list = new ArrayList<Base>();
			list.add(remote);
			try
			{
				if(state == 1)
				{
					SqlHelper.insertToDb(list);
					List<Base> savedRows = SqlHelper.readFromDb(Userremote.class, "name=?", new String[] { remote.name }, null, null);
					if(savedRows != null && savedRows.size() > 0)
					{
						Userremote savedRemote = null;
						for(int i = 0; i < savedRows.size(); i++)
						{
							savedRemote = (Userremote) savedRows.get(i);
						}
						savedRemote.sort = savedRemote._id;
						ArrayList<Base> rowsToUpdate = new ArrayList<Base>();
						rowsToUpdate.add(savedRemote);
						SqlHelper.updateDb(rowsToUpdate);
					}
					ActivityStack activityStack = ActivityStack.getInstance();
					for(int i = 0; i < activityStack.activities.size(); i++)
					{
						if(activityStack.activities.get(i).getClass().getSimpleName().equals("RemotePannelMainActivity"))
						{
							activityStack.activities.get(i).finish();
						}
					}
				}
				else
				{
					SqlHelper.updateDb(list);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			launcher = new ActivityLauncher(RemoteNameActivity.this, RemoteMainFragmentActivity.class);
		}
		else
		{
			return;
		}
		// Both buttons open the main screen with the slide-right transition.
		launcher.setTransition(ActivityLauncher.SLIDE_RIGHT);
		launcher.startActivity();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_name);
		// Here a stored screenPORTRAIT of 0 requests reverse portrait.
		if(ContextWrap.getSettings().screenPORTRAIT == 0)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		appManager = ActivityStack.getInstance();
		appManager.activities.add(this);
		bgView = (ImageView) findViewById(R.id.Button_bg);
		iconButton = (ImageButton) findViewById(R.id.imageButton1);
		iconButton.setAdjustViewBounds(true);
		iconButton.setOnTouchListener(new IconTouchListener());
		// Defaults are -1 for _id and 0 for did and state, so a missing state extra means editing
		// an existing row.
		remoteId = getIntent().getIntExtra("_id", -1);
		deviceId = getIntent().getIntExtra("did", 0);
		state = getIntent().getIntExtra("state", 0);
		nameEdit = (EditText) findViewById(R.id.editname);
		photoFile = new File(Environment.getExternalStorageDirectory(), "a.jpg");
		if(state == 0)
		{
			// Precondition for state 0: a Userremote row with this _id exists, since get(0) is
			// taken without a size check.
			List<Base> list = SqlHelper.readFromDb(Userremote.class, "_id=?", new String[] { String.valueOf(remoteId) }, null, null);
			remote = (Userremote) list.get(0);
			remoteInfoId = remote.rid;
			String path = FilePathHelper.getAbsDirOf(GlobalVar.REMOTES_ICON_DIR) + "/" + remote.icon;
			Logger.logInfoIfEnabled("kongtiao", "icon-path:" + path);
			File file = new File(path);
			// The icon is looked up first in the remotes icon directory, then in the device icon
			// directory; if neither file exists, the layout's default background stays.
			if(!file.exists() || !file.isFile())
			{
				Logger.logInfoIfEnabled("kongtiao", "icon file not exist");
				path = FilePathHelper.getAbsDirOf(GlobalVar.DEVICE_ICON_DIR) + "/" + remote.icon;
				Logger.logInfoIfEnabled("kongtiao", "icon-path:" + path);
				file = new File(path);
				if(file.exists() && file.isFile())
				{
					iconButton.setBackgroundDrawable(Drawable.createFromPath(path));
				}
			}
			else
			{
				iconButton.setBackgroundDrawable(Drawable.createFromPath(path));
			}
			// Names longer than 7 characters, such as one of 8, are shown at text size 18; shorter
			// ones keep the layout's size.
			if(remote.name.length() > 7)
			{
				nameEdit.setTextSize(18);
			}
			nameEdit.setText(remote.name);
			// Puts the cursor after the last character so typing appends to the name.
			nameEdit.setSelection(remote.name.length());
		}
		else
		{
			// The rid extra defaults to whatever remoteInfoId already holds.
			remoteInfoId = getIntent().getIntExtra("rid", remoteInfoId);
			remote = new Userremote();
			remote.rid = remoteInfoId;
			List<Base> list = SqlHelper.readFromDb(Remoteinfo.class, "rid=?", new String[] { String.valueOf(remoteInfoId) }, null, null);
			if(list != null && list.size() > 0)
			{
				Remoteinfo addRemoteInfo = (Remoteinfo) list.get(0);
				// When a Remoteinfo row exists, its did replaces the did extra.
				deviceId = addRemoteInfo.did;
			}
			if(deviceId != 0)
			{
				List<Base> devices = SqlHelper.readFromDb(Device.class, "did=?", new String[] { String.valueOf(deviceId) }, null, null);
				// Assumes a Device row exists for any nonzero deviceId; its icon name is copied so
				// a new remote starts with the device's icon.
				Device device = (Device) devices.get(0);
				remote.icon = device.icon;
				iconButton.setBackgroundDrawable(Drawable.createFromPath(FilePathHelper.getAbsDirOf(GlobalVar.DEVICE_ICON_DIR) + "/" + device.icon));
			}
			nameEdit.setText("");
		}
		// Opens the soft keyboard on entry so the name can be typed at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes this activity and opens the main screen without saving; every key, back or
		// not, is reported as handled.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			ActivityLauncher launcher = new ActivityLauncher(RemoteNameActivity.this, RemoteMainFragmentActivity.class);
			launcher.setTransition(ActivityLauncher.SLIDE_RIGHT);
			launcher.startActivity();
		}
		return true;
	}
	
	class IconTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// ACTION_DOWN grays the background and opens the photo dialog, and ACTION_UP restores
			// it; returning true consumes the whole gesture, so no click event follows.
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					bgView.setBackgroundResource(R.drawable.remote_name_bg_gray);
					showPhotoDialog();
					break;
				case MotionEvent.ACTION_UP:
				{
					bgView.setBackgroundResource(R.drawable.remote_name_bg);
					break;
				}
			}
			return true;
		}
	}
	
	class DismissClickListener implements View.OnClickListener
	{
		private final AlertDialog dialog;
		
		DismissClickListener(AlertDialog dialog)
		{
			this.dialog = dialog;
		}
		
		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
		}
	}
	
	class CameraClickListener implements View.OnClickListener
	{
		private final AlertDialog dialog;
		
		CameraClickListener(AlertDialog dialog)
		{
			this.dialog = dialog;
		}
		
		@Override
		public void onClick(View v)
		{
			// The camera output goes to external storage, so capture needs it mounted.
			if(isSdCardMounted())
			{
				dialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(intent, 1);
			}
			else
				Toast.makeText(RemoteNameActivity.this, getString(R.string.nosd), Toast.LENGTH_SHORT).show();
		}
	}
	
	class PickPhotoClickListener implements View.OnClickListener
	{
		private final AlertDialog dialog;
		
		PickPhotoClickListener(AlertDialog dialog)
		{
			this.dialog = dialog;
		}
		
		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
			// Opens the gallery on external images; the chosen image's URI comes back in the
			// result data as request 2.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, 2);
		}
	}
}
