/*
 * Shows one of three tips, chosen by the whichtip extra, and when the button is pressed forwards
 * the values it received to the screen that tip leads to. onCreate reads the extras of the chosen
 * case into fields and makes that case's image visible. KnowClickListener then switches on the
 * same tipType to pick the target activity, and reuses those fields as its extras. The two
 * switches must agree case by case: a new tip needs matching branches in both.
 */
package com.sytavan.kt;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.rallevia.hremotelib.MultiRemote;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.util.ActivityLauncher;
import com.sysatix.hremote.views.SuperActivity;

public class ShowTip extends SuperActivity {

    private Button knowButton;
    private ImageView tipImage;
    /**
     * Read from whichtip with a default of -1. Only 0, 1 and 2 read extras and show an image; any
     * other value leaves every image in its layout state.
     */
    private int tipType;
    private int deviceId = 0;
    private int userId = 0;
    private int brandId = 0;
    private int remoteKind = 0;
    private int rowId = 0;
    private int saveFlag = 0;
    private int remoteUserId = 0;
    private MultiRemote remote;
    private String remoteName;

    private void setupKnowButton() {
        knowButton = (Button) findViewById(R.id.btn_know);
        knowButton.setOnClickListener(new KnowClickListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_tip);

        if (ContextWrap.getSettings().screenPORTRAIT == 0)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

        tipType = getIntent().getIntExtra("whichtip", -1);
        switch (tipType) {
            case 0: {
                // Case 0 uses -1 as the default for missing ids, while case 1 uses 0.
                deviceId = getIntent().getIntExtra("did", -1);
                userId = getIntent().getIntExtra("uid", -1);
                brandId = getIntent().getIntExtra("bid", -1);

                tipImage = (ImageView) findViewById(R.id.txt_tip6);
                tipImage.setVisibility(View.VISIBLE);
                break;
            }
            case 1: {
                remoteKind = getIntent().getIntExtra("whitch", 0);
                // userId and rowId are both read from _id; only rowId is forwarded when the button
                // is pressed.
                userId = getIntent().getIntExtra("_id", 0);
                rowId = getIntent().getIntExtra("_id", 0);
                saveFlag = getIntent().getIntExtra("issave", 0);
                remoteUserId = getIntent().getIntExtra("uid", 0);

                tipImage = (ImageView) findViewById(R.id.txt_tip4);
                tipImage.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                Intent intent = getIntent();
                // The remote object arrives as a serializable extra and is handed on unchanged to
                // GestureActivity along with its name.
                remote = (MultiRemote) intent.getSerializableExtra("remote");
                remoteName = intent.getStringExtra("remoteName");

                tipImage = (ImageView) findViewById(R.id.txt_tip5);
                tipImage.setVisibility(View.VISIBLE);
                break;
            }
        }
        setupKnowButton();
    }

    class KnowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ActivityLauncher launcher = null;
            switch (tipType) {
                case 0:
                    // Opens pairing with the device, user and brand ids that onCreate read.
                    launcher = new ActivityLauncher(ShowTip.this, RemotePannelPairActivity.class);
                    launcher.putExtra("did", deviceId);
                    launcher.putExtra("uid", userId);
                    launcher.putExtra("bid", brandId);
                    break;
                case 1: {
                    launcher = new ActivityLauncher(ShowTip.this, RemotePannelMainActivity.class);
                    launcher.setTransition(ActivityLauncher.SLIDE_LEFT);
                    // The panel reads the remote it opens under the keys onCreate read them from.
                    launcher.putExtra("whitch", remoteKind);
                    launcher.putExtra("_id", rowId);
                    launcher.putExtra("issave", saveFlag);
                    launcher.putExtra("uid", remoteUserId);
                    break;
                }
                case 2: {
                    // This branch is the only one that uses the SCALE_UP transition.
                    launcher = new ActivityLauncher(ShowTip.this, GestureActivity.class);
                    launcher.setTransition(ActivityLauncher.SCALE_UP);
                    launcher.putExtra("remote", remote);
                    launcher.putExtra("remoteName", remoteName);
                    break;
                }
            }
            launcher.startActivity();
        }
    }
}
