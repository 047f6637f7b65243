/*
 * Shows a help page bundled in the app's assets in a WebView, with a back button and a refresh
 * button. onCreate may lock the activity to reverse portrait based on the stored setting.
 * onCreateView inflates the layout, marks the menu button when unread system messages exist,
 * enables JavaScript and loads the page. loadHelpPage handles both the first load and each
 * refresh, and it installs the chrome client that drives the progress bar.
 */
package com.sytavan.kt;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.sql.model.SystemMessage;
import com.sysatix.hremote.views.BaseActivity;
import com.sysatix.hremote.views.a.MenuButtonFragment;

public class HelpFragment extends MenuButtonFragment implements
        View.OnClickListener {

    private ProgressBar progressBar;
    private ViewGroup rootView;
    private WebView webView;
    private ImageButton refreshButton;
    private String pageUrl = null;

    @Override
    public void onClick(View v) {
        // Only the back button is handled here; refresh has its own listener, and any other id is
        // ignored.
        int id = v.getId();
        if (id == R.id.back) {
            ((BaseActivity) getActivity()).onSetupTabs();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored value of 0 means reverse portrait, as in the settings screen's cycle; any other
        // value leaves the requested orientation unchanged.
        if (ContextWrap.getSettings().screenPORTRAIT == 0) {
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_remote_usehelp, container, false);
        this.rootView.findViewById(R.id.back).setOnClickListener(this);
        // The back view is also the base fragment's menu button, so setPrompted can mark it.
        menuButton = (ImageView) rootView.findViewById(R.id.back);
        if (SystemMessage.getNotReadMessage() > 0) {
            setPrompted(true);
        }
        this.progressBar = (ProgressBar) this.rootView
                .findViewById(R.id.progressBar1);


        webView = (WebView) this.rootView.findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);

        refreshButton = (ImageButton) this.rootView
                .findViewById(R.id.refurbish);
        refreshButton.setOnClickListener(new RefreshClickListener());
        loadHelpPage();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadHelpPage() {
        webView.loadUrl("file:///android_asset/view/help.jsp");
        // The chrome client is set after loadUrl and is replaced with a new instance on every
        // refresh.
        webView.setWebChromeClient(new ProgressChromeClient());
    }

    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Progress reaches 100 when the page finishes, which hides the bar; any lower value,
            // including a load started by refresh, shows it again.
            if (progress == 100) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    class RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            loadHelpPage();
        }
    }
}
