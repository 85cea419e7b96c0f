/*
 * Collects free-text feedback and sends it to the server. A TextWatcher enables and restyles the
 * send button only while the trimmed input is non-empty, and one click listener serves both back
 * and send. Sending runs SendAdviceTask. It reads the input and the stored login user's username,
 * calls GameLib.sendAdvice in doInBackground, and records a network or JSON failure as a message
 * string. onPostExecute then shows that message, the server's error text, or a success dialog
 * whose button closes the activity.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.LoginUser;
import com.lanbelia.sincere.entity.SettingInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.storage.DBUtil;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class AdviceBack extends Activity {
	private LoginUser loginUser;
	private Button button_back, button_send;
	private EditText et_content;
	private LinearLayout layout_advice;
	private String str_content;

	private TextWatcher textWatcherListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// the send button is only enabled while there is non-blank text
			if (et_content.getText().toString().trim() != null
					&& !et_content.getText().toString().trim().equals("")) {
				button_send.setTextColor(Color.BLACK);
				button_send.setBackgroundResource(R.drawable.button_back);
				button_send.setClickable(true);
				// The send listener is attached only here, not in onCreate, so the send button has
				// no handler until text is first typed. Setting it again on each change just
				// replaces the same listener.
				button_send.setOnClickListener(clickListener);
			} else {
				button_send.setTextColor(getResources().getColor(R.color.button_disable));
				button_send
						.setBackgroundResource(R.drawable.button_backdisable);
				// Only clickability is switched off. The listener attached earlier stays on the
				// button and works again once non-blank text returns.
				button_send.setClickable(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Both the back and send buttons share this listener, and the view id decides which action
	 * runs.
	 */
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.advice_back_back:
				finish();
				break;
			case R.id.advice_back_send:
				// A fresh task is built per click because an AsyncTask instance can be executed
				// only once.
				SendAdviceTask sendAdviceTask = new SendAdviceTask(
						AdviceBack.this);
				sendAdviceTask.execute();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice_back);

		// Read once at creation. Its username is later passed to sendAdvice as the email argument.
		loginUser = DBUtil.getLoginUsers(AdviceBack.this);

		layout_advice = (LinearLayout) findViewById(R.id.advice_rootlayout);
		Drawable drawable = getResources().getDrawable(
				R.drawable.background_infofill);
		layout_advice.setBackgroundDrawable(drawable);

		button_back = (Button) findViewById(R.id.advice_back_back);
		button_send = (Button) findViewById(R.id.advice_back_send);
		et_content = (EditText) findViewById(R.id.advice_back_content);
		et_content.addTextChangedListener(textWatcherListener);

		button_back.setOnClickListener(clickListener);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	public class SendAdviceTask extends
			MyAsyncTask<String, String, SettingInfo> {
		/**
		 * Stays null when the request completes. On a caught failure it holds a user-facing
		 * resource string, and onPostExecute checks it first so a failure never reaches the result
		 * handling.
		 */
		String exception = null;

		public SendAdviceTask(Activity activity) {
			super(activity, null, true, true);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected SettingInfo doInBackground(String... params) {
			SettingInfo settingInfo = null;
			String email = loginUser.username;
			str_content = et_content.getText().toString();
			try {
				// If any caught exception is thrown, settingInfo stays null and exception holds
				// the text to show.
				settingInfo = GameLib.getInstance(AdviceBack.this).sendAdvice(
						1, email, str_content);
			} catch (HttpException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			return settingInfo;
		}

		@Override
		protected void onPostExecute(SettingInfo result) {
			super.onPostExecute(result);
			if (exception != null)
				(new MessageDialog(AdviceBack.this, exception)).show();
			else {
				// With no recorded exception, a null result or null result field is reported as a
				// network error. A result other than suc or error shows no dialog at all.
				if (result != null && result.result != null) {
					if (result.result.equals("suc")) {
						MessageDialog confirm = new MessageDialog(AdviceBack.this,
								"意见反馈发送成功", new OnClickListener() {

									@Override
									public void onClick(View v) {
										finish();
									}
								});
						confirm.show();
					} else if (result.result.equals("error")) {
						(new MessageDialog(AdviceBack.this, result.msg)).show();
					}
				} else {
					(new MessageDialog(AdviceBack.this,
							getResources().getString(R.string.netexception_text))).show();
				}
			}
		}
	}

}
