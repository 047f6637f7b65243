/*
 * Shows the about page: onCreateView inflates the layout, puts the installed version name in a
 * text view, labels the update button from GlobalVar.HAVE_NEW_VERSION and marks the menu button
 * when there are unread system messages. onCreate must run first, because it stores the activity
 * as the context that getVersionName reads. onActivityCreated labels the button again once the
 * view exists, and onClick handles the menu and update buttons.
 */
package com.sytavan.kt;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.sql.model.SystemMessage;
import com.sysatix.hremote.views.BaseActivity;
import com.sysatix.hremote.views.a.MenuButtonFragment;

/**
 * 关于fragment
 */
public class AboutFragment extends MenuButtonFragment implements OnClickListener {
  private ViewGroup rootView;
  /**
   * Set in onCreate. If it is still null, getVersionName returns "" because the
   * NullPointerException lands in its catch.
   */
  private Context context;
  private String versionText = "";
  private boolean updating = false;
  private ProgressBar progressBar;
  
  /**
   * Assigned in onCreateView. The fragment lifecycle runs that before onActivityCreated, so the
   * label update there finds the button set.
   */
  private Button updateButton = null;
  private boolean pendingCheck = false;
  /**
   * 返回版本号
   *
   * @return  版本号
   */
  public String getVersionName() {
    // Any failure, such as an unknown package name, is printed and becomes an empty version text
    // rather than a crash.
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  public AboutFragment() {

  }

  /**
   * 根据是否有新版本设置更新按钮文字.
   * @param savedInstanceState
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The flag is read again here, so the label reflects any change made after onCreateView.
    if (GlobalVar.HAVE_NEW_VERSION) {
      updateButton.setText(R.string.version_update);
    } else {
      updateButton.setText(R.string.updata);
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // In a BaseActivity the menu button opens the side menu; another host (AboutActivity) has
    // none, and the button closes the page.
    if (id == R.id.menu) {
      if (getActivity() instanceof BaseActivity) {
        ((BaseActivity) getActivity()).onSetupTabs();
      } else {
        getActivity().finish();
      }
    } 
    else if (id == R.id.update_btn) {

      // The click shows this fixed toast whatever label the button carries.
      Toast.makeText(getActivity(), "当前已是最新版本", Toast.LENGTH_SHORT).show();
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getActivity();
    // A setting of 0 turns the screen upside down in portrait; any other value leaves the
    // orientation as it is.
    if (ContextWrap.getSettings().screenPORTRAIT == 0) {
      getActivity().setRequestedOrientation(
          ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    rootView = (ViewGroup) inflater.inflate(R.layout.fragment_remote_about,
        container, false);
    TextView versionInfo = (TextView) rootView
        .findViewById(R.id.versino_info);
    versionText = this.getVersionName();
    versionInfo.setText(versionText);
    updateButton = (Button) rootView.findViewById(R.id.update_btn);
    if (GlobalVar.HAVE_NEW_VERSION) {
      updateButton.setText(R.string.version_update);
    } else {
      updateButton.setText(R.string.updata);
    }

    menuButton = (ImageView) rootView.findViewById(R.id.menu);
    // Only a positive unread count marks the button; with none, setPrompted is not called here.
    if (SystemMessage.getNotReadMessage() > 0) {
      setPrompted(true);
    }

    rootView.findViewById(R.id.menu).setOnClickListener(this);
    updateButton.setOnClickListener(this);
    progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
    return rootView;
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
