package com.sytavan.kt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sysatix.hremote.util.ActivityLauncher;

/**
 * Welcome page that inflates whichever layout was given to newInstance.
 */
public class StartFragment extends Fragment {
  public Button startButton;
  public int layoutId;

  /**
   * 欢迎页面.
   *
   * @param layoutId  布局id
   * @return         欢迎页面fragment
   */
  public static StartFragment newInstance(int layoutId) {
    StartFragment fragment = new StartFragment();
    // Kept in the arguments, so a page the system recreates inflates the same layout.
    Bundle args = new Bundle();
    args.putInt("layoutId", layoutId);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * 创建视图
   *
   * @param inflater  inflater
   * @param container 容器
   * @param savedInstanceState  保存
   * @return  接口布局
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    layoutId = getArguments().getInt("layoutId");
    View view = inflater.inflate(layoutId, container, false);
    startButton = (Button) view.findViewById(R.id.btn_start);
    // Layouts without btn_start are allowed and simply get no click handler.
    if (startButton != null) {
      startButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ActivityLauncher launcher = new ActivityLauncher(getActivity(),
              RemoteMainFragmentActivity.class);
          launcher.setTransition(ActivityLauncher.SLIDE_LEFT);
          // Tells RemoteMainFragmentActivity to run its update check, passed as the int 1.
          launcher.putExtra("updatecheck", 1);
          launcher.startActivity();
        }
      });
    }


    return view;
  }

}
