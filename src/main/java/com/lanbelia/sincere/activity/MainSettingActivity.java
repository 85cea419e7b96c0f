/*
 * Settings screen that routes taps to other screens, checks the server for a newer app version,
 * stores a sound on/off flag and drives a slide-up share panel. All taps go through the single
 * listener l, which switches on the view id; the share toggle has its own checked-change listener
 * that animates layout_bottom in or out together with the gray overlay layout_fulllayout. The sina
 * and tencent share entries look up a saved token in preferences and either open the share screen
 * directly or first run an OAuth task that gets an authorization URL for the callback URI and
 * opens a login screen with it. UpdateTask sends the current version name and channel id and picks
 * a dialog from the reply.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.SettingInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.utils.AnimUtils;
import com.lanbelia.sincere.utils.NowVersion;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class MainSettingActivity extends BaseRightActivity {
	private Button button_out;
	private Button button_about;
	private ToggleButton button_share;
	private Button button_password;
	private Button button_suggest;
	private Button button_update;
	private ToggleButton button_sound;
	private Button button_teach;
	private RelativeLayout layout_fulllayout;// 全屏灰幕
	private LinearLayout layout_bottom;// 底部布局
	private LinearLayout layout_tenxin;
	private LinearLayout layout_sinashare;
	private LinearLayout layout_message;
	private LinearLayout layout_email;
	private MyApplication app;
	private String url;
	/**
	 * Used by UpdateTask to read the installed version name that is sent to the server.
	 */
	private NowVersion nowVersion = new NowVersion();
	/**
	 * Callback URIs handed to the OAuth request-token calls as params[0].
	 */
	private String oauth_sina_callback = "lanbelia://sina";
	private String oauth_tencent_callback = "lanbelia://tencent";

	/**
	 * Static handle to the live settings screen for use outside this class; onCreate sets it and
	 * onDestroy clears it.
	 */
	public static MainSettingActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		app = (MyApplication) getApplication();
		// This static field holds the most recently created settings screen; onDestroy clears it.
		instance = this;
		initMenu();

		layout_fulllayout = (RelativeLayout) findViewById(R.id.setting_fulllayout);
		layout_tenxin = (LinearLayout) findViewById(R.id.setting_tenxinshare);
		layout_sinashare = (LinearLayout) findViewById(R.id.setting_sinashare);
		layout_message = (LinearLayout) findViewById(R.id.setting_messageshare);
		layout_email = (LinearLayout) findViewById(R.id.setting_emailshare);
		layout_bottom = (LinearLayout) findViewById(R.id.setting_bottom_back);
		button_out = (Button) findViewById(R.id.setting_button_out);
		button_about = (Button) findViewById(R.id.setting_button_about);
		button_share = (ToggleButton) findViewById(R.id.setting_button_share);
		button_password = (Button) findViewById(R.id.setting_button_password);
		button_suggest = (Button) findViewById(R.id.setting_button_suggest);
		button_update = (Button) findViewById(R.id.setting_button_update);
		button_sound = (ToggleButton) findViewById(R.id.setting_toggleButton_sound);
		button_teach = (Button) findViewById(R.id.setting_button_teach);
		infoBtn.setBackgroundResource(R.drawable.main_setting_2);
		infoBtn.setClickable(false);
		layout_fulllayout.setOnClickListener(l);
		button_update.setOnClickListener(l);
		button_out.setOnClickListener(l);
		button_about.setOnClickListener(l);
		// button_share also gets l, but l has no case for its id, so its taps take effect only
		// through the checked-change listener below.
		button_share.setOnClickListener(l);
		button_password.setOnClickListener(l);
		button_suggest.setOnClickListener(l);
		button_teach.setOnClickListener(l);
		layout_sinashare.setOnClickListener(l);
		layout_message.setOnClickListener(l);
		layout_email.setOnClickListener(l);
		layout_tenxin.setOnClickListener(l);
		// Unchecked before the listener is attached, so no hide animation runs on start and the
		// panel starts closed.
		button_share.setChecked(false);
		button_share.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking slides the panel in and makes the overlay visible so a tap outside can
				// close it; unchecking passes the overlay to setlayoutGoneAnim along with the
				// panel.
				if (isChecked) {
					Log.i("111", isChecked + "");
					AnimUtils.setlayoutVisibleAnim(layout_bottom,
							MainSettingActivity.this);
					layout_fulllayout.setVisibility(View.VISIBLE);
				} else {
					AnimUtils.setlayoutGoneAnim(layout_bottom,
							MainSettingActivity.this, layout_fulllayout);
				}
			}
		});
		// 读取声音状态
		SharedPreferences sound_sp = this
				.getSharedPreferences("sound", MODE_PRIVATE);
		// Stored as an int in the sound preference file: 1 on, 0 off, and 1 when nothing was saved
		// yet. Any other value matches neither case and leaves the toggle as the layout set it.
		int sound_index = sound_sp.getInt("sound", 1);
		switch (sound_index) {
		case 0:
			button_sound.setChecked(false);
			break;
		case 1:
			button_sound.setChecked(true);
			break;
		}
		// Attached after the stored state is applied, so restoring the toggle does not write the
		// preference back.
		button_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences sp = getSharedPreferences("sound",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				if (isChecked) {
					editor.putInt("sound", 1);
				} else {
					editor.putInt("sound", 0);
				}
				// commit writes synchronously, so the value is stored before the listener returns.
				editor.commit();

			}
		});
	}

	/**
	 * One listener for every clickable view; it dispatches on the view id, and an id with no case
	 * is ignored.
	 */
	private View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.setting_button_out: {
				// The sign-out button only closes this screen here.
				finish();
				break;
			}
			case R.id.setting_button_teach: {
				Intent intent = new Intent(MainSettingActivity.this,
						GuideActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.setting_button_about: {
				Intent intent = new Intent(MainSettingActivity.this,
						About.class);
				startActivity(intent);
				break;
			}
			case R.id.setting_button_suggest: {
				Intent intent = new Intent(MainSettingActivity.this,
						AdviceBack.class);
				startActivity(intent);
				break;
			}
			case R.id.setting_button_update: {
				// Each tap starts a new UpdateTask; the reply is handled in its onPostExecute.
				new UpdateTask(MainSettingActivity.this).execute();
				break;
			}
			case R.id.setting_button_password: {
				Intent intent = new Intent(MainSettingActivity.this,
						ModifyPassword.class);
				startActivity(intent);
				break;
			}
			case R.id.setting_fulllayout: {
				// Acts only while the overlay is shown; unchecking button_share keeps the toggle
				// in step with the panel that was just hidden.
				if (layout_fulllayout.getVisibility() == View.VISIBLE) {
					AnimUtils.setlayoutGoneAnim(layout_bottom,
							MainSettingActivity.this, layout_fulllayout);
					button_share.setChecked(false);
				}
				break;
			}
			case R.id.setting_emailshare: {
				Intent intentemail = new Intent(Intent.ACTION_SEND);
				intentemail.setType("text/plain");
				// The chooser also covers a device with no matching app instead of throwing.
				startActivity(Intent.createChooser(intentemail, null));
				break;
			}
			case R.id.setting_messageshare: {
				Intent intentmessage = new Intent(Intent.ACTION_VIEW);
				// Opens the messaging app by its SMS/MMS directory type, with no recipient or text
				// set.
				intentmessage.setType("vnd.android-dir/mms-sms");
				startActivity(intentmessage);
				break;
			}
			case R.id.setting_sinashare: {

				SharedPreferences sp = getSharedPreferences("sina",
						MODE_PRIVATE);
				// "0" is the default, so a missing token and a stored "0" both count as not yet
				// authorized and start the OAuth flow.
				String token = sp.getString("token", "0");
				if (!token.equals("0")) {
					Intent intent = new Intent(MainSettingActivity.this,
							ShareToSina.class);
					startActivity(intent);
				} else {
					new OAuthSinaTask(MainSettingActivity.this)
							.execute(oauth_sina_callback);
				}
				break;
			}
			case R.id.setting_tenxinshare: {

				SharedPreferences sp = getSharedPreferences("tencent",
						MODE_PRIVATE);
				String token = sp.getString("token", "0");
				if (!token.equals("0")) {
					Intent intent = new Intent(MainSettingActivity.this,
							ShareToTencent.class);
					startActivity(intent);
				} else {
					new OAuthTencentTask(MainSettingActivity.this)
							.execute(oauth_tencent_callback);
				}

				break;
			}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static only if it still points at this screen, so a newer instance created in
		// the meantime is kept.
		if (instance == this) {
			instance = null;
		}
	}

	private class OAuthSinaTask extends MyAsyncTask<String, String, String> {
		private String sina_exception = null;

		public OAuthSinaTask(Activity activity) {
			super(activity, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String authUrl = null;
			try {
				// retrieveRequestToken signs the request with the consumer and returns the URL the
				// user must open to authorize, with params[0] as the callback URI. Each of the
				// four OAuth failures leaves authUrl null and keeps its message for onPostExecute.
				authUrl = app.getSinaOAuthProvider().retrieveRequestToken(
						app.getSinaOAuthConsumer(), params[0]);
			} catch (OAuthMessageSignerException e) {
				sina_exception = e.getMessage();
				e.printStackTrace();
			} catch (OAuthNotAuthorizedException e) {
				sina_exception = e.getMessage();
				e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
				sina_exception = e.getMessage();
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
				sina_exception = e.getMessage();
				e.printStackTrace();
			}

			return authUrl;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A failure shows its message; otherwise the authorization URL goes to
			// ShareToSinaLogin as the intent data.
			if (sina_exception != null) {
				new MessageDialog(MainSettingActivity.this, sina_exception)
						.show();
			} else {
				Intent intent = new Intent(MainSettingActivity.this,
						ShareToSinaLogin.class);
				intent.setData(Uri.parse(result));
				startActivity(intent);
			}
		}
	}

	private class OAuthTencentTask extends MyAsyncTask<String, String, String> {
		private String tencent_exception = null;

		public OAuthTencentTask(Activity activity) {
			super(activity, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String authUrl = null;
			try {
				// Unlike the sina task, any exception is caught here and its message kept for
				// onPostExecute.
				authUrl = app.getTencentOAuthProvider()
						.retrieveRequestTokenForTencent(
								app.getTencentOAuthConsumer(), params[0]);
			} catch (Exception e) {
				tencent_exception = e.getMessage();
				e.printStackTrace();
			}
			return authUrl;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (tencent_exception != null) {
				new MessageDialog(MainSettingActivity.this, tencent_exception)
						.show();
			} else {
				// Here a null URL with no exception starts nothing.
				if (result != null) {
					Intent intent = new Intent(MainSettingActivity.this,
							ShareToTencentLogin.class);
					intent.setData(Uri.parse(result));
					startActivity(intent);
				}
			}
		}
	}

	public class UpdateTask extends MyAsyncTask<String, String, SettingInfo> {
		String exception = null;

		public UpdateTask(Activity activity) {
			super(activity, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected SettingInfo doInBackground(String... params) {
			SettingInfo settingInfo = null;
			// The installed version name and the channel_id string resource are read first and
			// sent as the request's two arguments.
			String version = nowVersion.getAppVersionName(MainSettingActivity.this);
			String channel_id = getResources().getString(R.string.channel_id);
			try {
				// Network and parse errors set exception instead of propagating and leave
				// settingInfo null.
				settingInfo = GameLib.getInstance(MainSettingActivity.this)
						.updateVersion(version, channel_id );
			} catch (HttpException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = getResources().getString(
						R.string.jsonexception_text);
				e.printStackTrace();
			}
			return settingInfo;
		}

		@Override
		protected void onPostExecute(SettingInfo result) {
			super.onPostExecute(result);
			// url is reset on each reply so an earlier update link is not reused; it is set again
			// only when an update is offered.
			url = null;
			if (exception != null) {
				new MessageDialog(MainSettingActivity.this, exception).show();
			} else {
				if (result != null && result.result != null) {
					if (result.result.equals("suc")) {
						// update "1" means a newer version exists: the dialog's button opens
						// update_link in a viewer and closes this screen. "0" reports the app is
						// current, and any other value shows nothing.
						if (result.update.equals("1")) {
							url = result.update_link;
							new MessageDialog(MainSettingActivity.this,
									"发现新版本您需要更新版本",
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													Intent.ACTION_VIEW);
											// Reads the field url at click time, which then holds
											// the link from this reply.
											intent.setData(Uri.parse(url));
											startActivity(intent);
											finish();
										}
									}).show();
						} else if (result.update.equals("0")) {
							new MessageDialog(MainSettingActivity.this,
									"已经是最新版本，不需要更新").show();

						}
					} else if (result.result.equals("error")) {
						// A server "error" result gets a retry-later message; any other result
						// value, a null result or a null result.result shows nothing.
						new MessageDialog(MainSettingActivity.this,
								"未获取到版本信息，请稍后重试").show();
					}
				}
			}

		}

	}

}
