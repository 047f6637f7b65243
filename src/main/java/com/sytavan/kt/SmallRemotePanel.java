/*
 * Shows a small dialog for the box remote with id boxRemoteId. The dialog is either a list of
 * devices it can be bound to or, once a TV is bound, a four-key TV panel. refresh queries the
 * database to pick the state and opens the matching dialog. Picking a list item stores the TV id
 * on the box remote and opens the key panel; delete clears it and calls refresh again. Key touches
 * go through TouchListener and handleKeyTouch to a background KeySendTask, which shares keyCode,
 * sending and keyHeld with the UI thread. The UserRemoteList controller is released by close, by
 * delete, or before showBindDialog builds a new one.
 */
package com.sytavan.kt;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rallevia.hremotelib.MultiRemote;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.FilePathHelper;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.sysatix.hremote.util.ActivityLauncher;
import com.sysatix.hremote.util.UserRemoteList;
import com.sysatix.hremote.util.VibrateUtil;
import com.sysatix.hremote.views.view.PanelDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmallRemotePanel {
    private UserRemoteList remoteController;
    private PanelDialog dialog;
    private MultiRemote remote;
    private Button closeButton;
    /**
     * Id of the box remote row whose tvid is read and written; copied from boxRemoteId once
     * queryRemoteState finds that row.
     */
    private int userRemoteId = 0;
    /**
     * Id of the bound TV remote, where 0 means none is bound; it mirrors the box remote's tvid
     * column.
     */
    private int tvId = 0;
    private ListView remoteList = null;
    private TextView emptyText = null;
    private Button addButton;
    private ArrayList<HashMap<String, Object>> remoteItems = null;
    private List userRemotes = null;
    /**
     * Shared with KeySendTask; each new press overwrites it, so a running loop sends the latest
     * key on its next pass.
     */
    private short keyCode = 0;
    /**
     * True while a KeySendTask runs, so a further press only changes keyCode and starts no second
     * thread.
     */
    private boolean sending = false;
    /**
     * volatile because the UI thread clears it while the sending thread loops on it.
     */
    private volatile boolean keyHeld = false;
    private boolean pressed = false;
    final View.OnLongClickListener longClickListener = new LongClickListener();
    private Context context;
    private int boxRemoteId;

    public SmallRemotePanel(Context context, int boxRemoteId) {
        this.context = context;
        this.boxRemoteId = boxRemoteId;
    }

    // 1: no devices to bind, 2: devices available but no TV bound, 3: a TV is bound.
    private int queryRemoteState() {
        // Starts at 1 and is raised to 2 or 3 by the checks below.
        int result = 1;
        List remotes = SqlHelper.readFromDb(Userremote.class, "_id=?",
                new String[]{
                        boxRemoteId + ""
                }, null, "_id ASC");
        // A tvid stored by an earlier bind is picked up here, so the panel reopens on the key
        // panel. When no row is found, tvId keeps whatever it held before.
        if (remotes != null) {
            tvId = ((Userremote) remotes.get(0)).tvid;
            userRemoteId = boxRemoteId;
        }
        if (tvId != 0) {
            result = 3;
        } else {

            // Rows with did=1 are the ones offered in the list; only whether any exist matters
            // here.
            List devices = SqlHelper.readFromDb(Userremote.class, "did=1",
                    null, null, "_id ASC");

            if (devices != null && devices.size() > 0) {
                result = 2;
            }
        }

        return result;
    }

    private void showRemoteList(int state) {

        // A new dialog is built on every call; the list uses kind 2, and showBindDialog uses kind
        // 3.
        dialog = new PanelDialog(context, 2);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        remoteList = (ListView) this.dialog.findViewById(R.id.tv_List);
        emptyText = (TextView) this.dialog.findViewById(R.id.tv_text);
        addButton = (Button) this.dialog.findViewById(R.id.tv_add);
        closeButton = null;
        closeButton = (Button) this.dialog.findViewById(R.id.tv_close);
        closeButton.setOnClickListener(new DismissClickListener());
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(new AddClickListener());
        // State 1 shows only the empty message. The add button stays visible in both states so a
        // device can still be added.
        if (state == 1) {
            remoteList.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            remoteList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.INVISIBLE);
            userRemotes = SqlHelper.readFromDb(Userremote.class, "did=1", null,
                    null, "_id ASC");
            // Items come from the same did=1 query that queryRemoteState counted. For example,
            // icon tv.png becomes the device icon directory plus "/tv.png" under ItemImage, and
            // the name goes under ItemTitle.
            if (userRemotes != null && userRemotes.size() > 0) {
                remoteItems = null;
                remoteItems = new ArrayList();
                for (int i = 0; i < userRemotes.size(); i++) {
                    Userremote ur = (Userremote) userRemotes.get(i);
                    String imgPath;
                    imgPath = FilePathHelper
                            .getAbsDirOf(GlobalVar.DEVICE_ICON_DIR)
                            + "/" + ur.icon;
                    HashMap map = new HashMap();
                    map.put("ItemImage", imgPath);
                    map.put("ItemTitle", ur.name);
                    remoteItems.add(map);
                }
            }
            // Adapter positions match indexes in userRemotes, and ItemClickListener relies on
            // this.
            SimpleAdapter adapter = new SimpleAdapter(this.context, remoteItems,
                    R.layout.comm_list_for_settv, new String[]{"ItemImage",
                    "ItemTitle"}, new int[]{
                    R.id.ItemImage, R.id.ItemTitle
            });
            remoteList.setAdapter(adapter);
            remoteList.setOnItemClickListener(new ItemClickListener());
        }
    }

    private void showBindDialog() {
        dialog = new PanelDialog(this.context, 3);

        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
        String deviceName = null;
        closeButton = null;
        closeButton = (Button) dialog.findViewById(R.id.tv_close);
        closeButton.setOnClickListener(new CloseClickListener());
        // Keys are sent through the first remote of the bound TV's list. A key panel dismissed by
        // a touch outside kept its controller, which is released before it is replaced.
        stopController();
        remoteController = new UserRemoteList(tvId);
        if (remoteController != null) {
            remote = remoteController.getRemote(0);
        }
        Button deleteButton = (Button) dialog.findViewById(R.id.btn_del);
        deleteButton.setOnClickListener(new DeleteClickListener());

        dialog.findViewById(R.id.tv_power).setOnTouchListener(touchListener);
        dialog.findViewById(R.id.tv_soundnone).setOnTouchListener(touchListener);
        dialog.findViewById(R.id.tv_soundup).setOnTouchListener(touchListener);
        dialog.findViewById(R.id.tv_sounddown).setOnTouchListener(touchListener);

        // The title is the bound TV row's own name; when that row is missing, the layout's title
        // stays.
        List remoteDetail = SqlHelper.readFromDb(Userremote.class, "_id=?", new String[]{tvId + ""}, null, "_id ASC");
        if (remoteDetail != null && remoteDetail.size() > 0) {
            deviceName = ((Userremote) remoteDetail.get(0)).name;
        }
        if (deviceName != null) {
            TextView nameView = (TextView) this.dialog.findViewById(R.id.title);
            nameView.setText(deviceName);
        }

    }

    private View.OnTouchListener touchListener = new TouchListener();

    /**
     * Runs on ACTION_DOWN and again from LongClickListener. Keys are sent only while the
     * audioswitch setting is on; otherwise an info dialog is shown.
     */
    private void handleKeyTouch(View view) {
        pressed = true;
        if (ContextWrap.getSettings().audioswitch) {

            VibrateUtil.vibrateShort();
            // Attaching it here lets a hold on this key reach LongClickListener, which sets
            // keyHeld and calls this method again.
            view.setOnLongClickListener(longClickListener);
            int id = view.getId();
            // Any view other than the four keys leaves -1 and returns below without sending.
            int newKeyCode = -1;
            if (id == R.id.tv_power) {
                newKeyCode = 0;
            } else if (id == R.id.tv_soundnone) {
                newKeyCode = 6;
            } else if (id == R.id.tv_soundup) {
                newKeyCode = 2;
            } else if (id == R.id.tv_sounddown) {
                newKeyCode = 3;
            }
            // With no remote, for example after close or delete released it, nothing is sent,
            // although the vibration has already happened.
            if (this.remote == null || newKeyCode == -1) {
                return;
            }
            this.keyCode = ((short) newKeyCode);

            // While a task is running, a new press only updates keyCode, which the loop sends on
            // its next pass.
            if (!this.sending) {
                this.sending = true;
                new Thread(new KeySendTask()).start();
            }

        } else {
            showAudioInfo();
            pressed = false;
        }
    }

    private void showAudioInfo() {
        new AlertDialog.Builder(this.getContext())
                .setTitle(R.string.info)
                .setMessage(R.string.audio_info)
                .setPositiveButton(R.string.confirm, null).create()
                .show();
    }

    /**
     * Releases the controller but keeps the reference; callers that need it cleared set
     * remoteController and remote to null themselves.
     */
    public void stopController() {
        if (remoteController != null)
            remoteController.release();
    }

    public void refresh() {
        int state = queryRemoteState();
        // States 1 and 2 share the list dialog, which changes its content by state; 3 opens the
        // key panel.
        switch (state) {
            case 1:
            case 2:
                showRemoteList(state);
                break;
            case 3:
                showBindDialog();
                break;
            default:
                break;
        }
    }

    private void showRemoteFullDialog() {
        new AlertDialog.Builder(context)
                .setTitle(this.context.getString(R.string.info))
                .setMessage(this.context.getString(R.string.remotefull))
                .setNegativeButton(R.string.confirm, null).create().show();
    }

    public Context getContext() {
        return context;
    }

    // Sends the current key once, then repeats every 200 ms while the key is held.
    class KeySendTask implements Runnable {
        int count = 0;

        @Override
        public void run() {
            // keyHeld is set only by a long click and cleared on ACTION_UP or ACTION_CANCEL. A tap
            // therefore sends once, release ends the loop within one sleep, and each further 200 ms
            // of holding adds one send.
            do {
                remote.processKey(keyCode);
                Log.i("SmallPanel", "sendkey!!!");
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (keyHeld);
            // Clearing the flag lets the next press start a new task.
            sending = false;
            pressed = false;
        }
    }

    class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN starts a send; UP and CANCEL end a held repeat.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handleKeyTouch(v);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    keyHeld = false;
                    break;
                default:
                    break;
            }
            // Returning false lets the view also handle the event, and that is where the long
            // click reaching LongClickListener is detected.
            return false;
        }

    }

    class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Delete clears tvid on the box remote row and the in-memory tvId, so the refresh
            // below sees tvId 0 and shows the list again in state 1 or 2.
            List userremotes = SqlHelper.readFromDb(Userremote.class,
                    "_id=?", new String[]{
                            userRemoteId + ""
                    }, null, null);
            if (userremotes != null && userremotes.size() > 0) {
                Userremote ur = (Userremote) userremotes.get(0);
                ur.tvid = 0;
                tvId = 0;
                List updates = new ArrayList();
                updates.add(ur);
                try {
                    SqlHelper.updateDb(updates);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The controller is released and both references are dropped, so a later
            // showBindDialog starts fresh.
            if (remoteController != null) {
                remoteController.release();
                remoteController = null;
                remote = null;
            }
            dialog.dismiss();
            refresh();
        }
    }

    class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            if (remoteController != null) {
                remoteController.release();
                remoteController = null;
                remote = null;
            }
        }
    }

    class LongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            keyHeld = true;
            handleKeyTouch(v);
            // Returning true consumes the long click, so no plain click follows on release.
            return true;
        }
    }

    class AddClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // With 10 or more stored remotes, the full dialog is shown instead of the device list.
            if (SqlHelper.readFromDb(Userremote.class).size() > 9) {
                showRemoteFullDialog();
            } else {
                dialog.dismiss();

                ActivityLauncher launcher = new ActivityLauncher(
                        SmallRemotePanel.this.context,
                        RemoteDeviceListActivity.class);
                launcher.setTransition(ActivityLauncher.SLIDE_LEFT);
                // The box remote id is passed to the device list as "uid".
                launcher.putExtra("uid", boxRemoteId);
                launcher.startWithTransition();
            }
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // position indexes the userRemotes list built in showRemoteList.
            Userremote ur = (Userremote) userRemotes.get(position);

            List userremotes = SqlHelper.readFromDb(Userremote.class,
                    "_id=?", new String[]{
                            userRemoteId + ""
                    }, null, null);
            if (userremotes != null && userremotes.size() > 0) {
                Userremote boxRemote = (Userremote) userremotes.get(0);
                // For example, picking the item whose _id is 7 stores tvid 7 on the box remote and
                // sets tvId to 7, so the next queryRemoteState returns 3.
                boxRemote.tvid = ur._id;
                tvId = ur._id;
                List updates = new ArrayList();
                updates.add(boxRemote);
                try {
                    SqlHelper.updateDb(updates);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dialog.dismiss();
            // Opens the key panel directly rather than through refresh; tvId was set above even if
            // the database update threw.
            showBindDialog();
        }
    }
}
