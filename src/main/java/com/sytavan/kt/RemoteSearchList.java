/*
 * Lists the remote models for the brand and device ids passed as the "bid" and "did" extras in an
 * auto-complete field. Picking a name opens RemotePannelPairActivity with that model's rid, the
 * brand and device ids, and input_switch 2. The title is built from the brand and device names
 * read from the database.
 */
package com.sytavan.kt;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.Brand;
import com.sysatix.hremote.data.sql.model.Device;
import com.sysatix.hremote.data.sql.model.Model;
import com.sysatix.hremote.util.ActivityLauncher;
import com.sysatix.hremote.views.ActivityStack;
import com.sysatix.hremote.views.SuperActivity;
import com.sysatix.hremote.views.view.MyAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class RemoteSearchList extends SuperActivity {

    /**
     * models and modelNames share indexes because names are added in model order; "no list" is the
     * only entry when models is empty.
     */
    private List models;
    private ArrayList<String> modelNames;
    private TextView titleView;
    private int deviceId = 0;
    private int brandId = 0;

    class ItemClickListener implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            // With no models, the lone "no list" entry opens nothing.
            if(models.size() > 0)
            {
                // position is the row in the filtered drop-down: the model is found by the picked name.
                Model item = (Model)models.get(modelNames.indexOf(parent.getItemAtPosition(position)));

                ActivityLauncher launcher = new ActivityLauncher(RemoteSearchList.this, RemotePannelPairActivity.class);
                launcher.setTransition(ActivityLauncher.SLIDE_LEFT);
                launcher.putExtra("rid", item.rid);
                launcher.putExtra("bid", brandId);
                launcher.putExtra("did", deviceId);
                launcher.putExtra("input_switch", 2);

                launcher.startWithTransition();
            }
        }
    }

    private void initModelList()
    {
        // get models
        models = new Model().findModelfromRemoteinfo(deviceId, brandId);
        modelNames = new ArrayList<String>();
        if(models.size() > 0)
        {
            for( int i = 0; i < models.size(); i++ )
            {
                Model model = (Model)models.get(i);

                modelNames.add(model.model);
            }
        }
        else
        {
            // This placeholder keeps the drop-down from being empty.
            modelNames.add("no list");
        }


        MyAutoCompleteTextView tv = (MyAutoCompleteTextView)findViewById(R.id.autoCompleteTextView1);
        // The adapter filters modelNames as the user types, so drop-down rows no longer line up
        // with model indexes.
        tv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, modelNames));

        tv.setOnItemClickListener(new ItemClickListener());

    }

    private void updateTitle(int brandId, int deviceId)
    {
        // Stays null when no Device row matches deviceId.
        String deviceName = null;
        List<Base> devices = SqlHelper.readFromDb(Device.class, "did=?", new String[]{String.valueOf(deviceId)},  null, "did asc");
        if(devices != null && devices.size() > 0 )
        {
            deviceName = ((Device)devices.get(0)).name;

        }

        String title = null;
        List<Base> brands = SqlHelper.readFromDb(Brand.class, "bid=?", new String[]{String.valueOf(brandId)}, null, "bid asc");
        if(brands != null && brands.size() > 0)
        {
            title = ((Brand)brands.get(0)).name + deviceName + getString(R.string.model_list);
        }
        else
        {
            // Without a matching brand, the title is just the device name, with no model-list
            // suffix.
            title = deviceName;
        }

        titleView.setText(title);

    }

    public void onClicked(View v)
    {
        if(v.getId() == R.id.back)
        {
            // Back returns to the pairing screen with only the brand and device ids, and no rid.
            ActivityLauncher launcher = new ActivityLauncher(RemoteSearchList.this, RemotePannelPairActivity.class);
            launcher.setTransition(ActivityLauncher.SLIDE_RIGHT);
            launcher.putExtra("bid", brandId);
            launcher.putExtra("did", deviceId);
            launcher.startActivity();
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);
		if(ContextWrap.getSettings().screenPORTRAIT==0){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
        ActivityStack.getInstance().activities.add(this);

        this.titleView = (TextView)findViewById(R.id.title);

		Intent intent = getIntent();
        // Missing extras default to 0, which then feed the title query and the model query.
        brandId = intent.getIntExtra("bid", 0);
        deviceId = intent.getIntExtra("did", 0);

        // The title is set before the list is built; both read the same brand and device ids.
        updateTitle(brandId, deviceId);

        initModelList();

	}

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

}
