/*
 * Both buttons run their network call on a new Thread and post the result back with runOnUiThread,
 * because Android lets only the main thread touch views. Feedback is sent with the uuid that
 * SplashActivity stored in Declare, and the box is cleared only when AddFeedback returns true. The
 * version button toasts either the version the server reports or an up-to-date message.
 */
package com.quatera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quatera.app.Declare;
import com.quatera.domain.VersionBean;
import com.quatera.service.SystemService;
import com.quatera.service.UpdateVersionService;

import net.xinhuamm.widget.Tip;

/**
 * The settings tab: sends feedback and checks for a newer version, each off the main thread.
 */
public class MySetupActivity extends Activity {
	private EditText et_feedback;
	private SystemService systemService = new SystemService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		findViewById(R.id.iv_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read here on the main thread when the button is clicked, so the
				// worker sends what was typed at that moment.
				final String cont = et_feedback.getText().toString();
				new Thread() {
					public void run() {
						// Declare is the Application object; the uuid was set during
						// SplashActivity's load before this screen could open.
						String uuid = ((Declare) getApplicationContext()).getuuid();
						final boolean success = systemService.AddFeedback(uuid, cont);
						runOnUiThread(new Runnable() {
							public void run() {
								new Tip(MySetupActivity.this, success).show(success ? "提交成功" : "提交失败");
								// A failed submit keeps the typed text so it can be sent again
								// without retyping.
								if (success)
									et_feedback.setText("");
							}
						});
					}
				}.start();
			}
		});
		findViewById(R.id.iv_check_version).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread() {
					public void run() {
						final VersionBean info = UpdateVersionService.getUpdateInfo(MySetupActivity.this);
						runOnUiThread(new Runnable() {
							public void run() {
								// The version number is shown only when isHasNewVersion is true;
								// otherwise the fixed up-to-date text is used.
								String text = info.isHasNewVersion() ? "发现新版本 " + info.getVersion() : "已是最新版本";
								Toast.makeText(MySetupActivity.this, text, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}.start();
			}
		});
	}
}
