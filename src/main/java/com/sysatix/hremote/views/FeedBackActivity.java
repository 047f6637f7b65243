/*
 * Lets the user send free-text feedback. The submit button reads the input, rejects empty text
 * with a toast, and posts it together with device parameters from InfraredUtil as a Volley JSON
 * request. The response callback first checks isFinishingOrDestroyed so no dialog is opened on a
 * closing activity, then shows a success or busy message whose OK button clears the input. Network
 * errors are only logged.
 */
package com.sysatix.hremote.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.selrerel.net.JsonPostRequest;
import com.sysatix.R;
import com.sysatix.hremote.util.InfraredUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Activity {

	private EditText contentInput;
	private TextView submitButton;

	private boolean destroyed = false;

	//{{ DESTROY CHECK
	public boolean isFinishingOrDestroyed() {
		return isFinishing() || isDestroyed();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public boolean isDestroyed() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? super.isDestroyed() : destroyed;
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}
	//}}

	private void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提醒");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				contentInput.setText("");
			}
		});
		builder.show();
	}

	private void submitFeedback(String content, String contact) {
		// content and contact are added on top of the device parameter map; submit always passes
		// an empty contact.
		Map<String, String> map = InfraredUtil.getDeviceParams(this);
		map.put("content", content);
		map.put("contact", contact);
		// A new request queue is created on every submission.
		RequestQueue mQueue = Volley.newRequestQueue(getApplicationContext());
		JsonPostRequest jsonRequest = new JsonPostRequest(
				"http://www.feedback-host.example:5880/feedback/wnbsq/add"
				, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if (isFinishingOrDestroyed()) return;
				try {
					// Success needs a non-null body whose ret is 0; a missing ret throws
					// JSONException and, like any nonzero ret, falls through to the busy message.
					if (jsonObject != null && jsonObject.getInt("ret") == 0) {
						showMessage("反馈成功");
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showMessage("网络繁忙，请稍后再试");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Network failures show nothing to the user, only a log entry.
				Log.e("FeedBackActivity", volleyError.getMessage(), volleyError);
			}
		}, map);
		mQueue.add(jsonRequest);
	}

	private void initViews() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		contentInput = findViewById(R.id.feedback_content);

		submitButton = findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	//提交输入的反馈内容
	public void submit() {
		final String content = contentInput.getText().toString();
		// TextUtils.isEmpty rejects only zero-length text; whitespace-only content still gets
		// submitted.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "建议内容不能为空哦", Toast.LENGTH_SHORT).show();
			return;
		}
		submitFeedback(content, "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feedback);

		initViews();
	}


}
