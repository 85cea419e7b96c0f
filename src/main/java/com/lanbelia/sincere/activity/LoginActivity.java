/*
 * Shows the login screen: it fills the fields from the saved local account, checks the input, and
 * runs a background login through GameLib. On success it stores the returned GameInfo on the
 * application object and saves the credentials locally. It also updates the stored sex and member
 * id, and can start the ticket countdown on a live HomePageActivity. The login screen then closes.
 * The find-password and register buttons open their own screens and close this one. The back key
 * asks for confirmation and then ends the whole process.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.LoginUser;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.storage.DBUtil;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;
import com.lanbelia.sincere.view.OutAppDialog;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class LoginActivity extends Activity{
	
	/**
	 * Only checked in onActivityResult; a RESULT_OK reply carrying this code makes this screen
	 * pass RESULT_OK on and close.
	 */
	private final int REQUEST_CODE_REGISTER = 1;
	
	private Button button_login,button_register,button_find;
	private EditText editText_username,editText_password;

	private MyApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		app = (MyApplication) getApplication();
		button_login = (Button) findViewById(R.id.login_button_login);
		button_register = (Button) findViewById(R.id.login_button_register);
		button_find = (Button) findViewById(R.id.login_button_find_password);
		
		editText_username = (EditText) findViewById(R.id.login_editText_username);
		editText_password = (EditText) findViewById(R.id.login_editText_password);
		
		// If a local account is stored, both fields are pre-filled, so a returning user can press
		// login at once.
		LoginUser user = DBUtil.getLoginUsers(this);
		if(user != null){
			editText_username.setText(user.username);
			editText_password.setText(user.password);
		}

		setListener();
	}
	
	private void setListener() {
		button_login.setOnClickListener(clickListener);
		button_register.setOnClickListener(clickListener);
		button_find.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both navigation branches call finish(), which removes the login screen from the back
			// stack.
			case R.id.login_button_find_password:
				startActivity(new Intent(LoginActivity.this, FindPasswordFirst.class));
				finish();
				break;
			case R.id.login_button_register:
				startActivity(new Intent(LoginActivity.this,
						RegisterActivity.class));
				finish();
				break;
			case R.id.login_button_login:
				
				String username = editText_username.getText().toString().trim();
				String password = editText_password.getText().toString().trim();
				
				// The check runs on trimmed text, so fields holding only spaces are rejected with
				// a toast and no request is sent.
				if (username.equals("") || password.equals("")) {
					Toast.makeText(LoginActivity.this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
				}else {
					new LoginTask(LoginActivity.this).execute(username,password);
				}
				
				break;
			default:
				break;
			}
		}
	};
	
	private class LoginTask extends MyAsyncTask<String, String, GameInfo> {

		/**
		 * Set on the background thread when a call fails; onPostExecute reads it and shows it in
		 * place of any result.
		 */
		String exception = null;
		
		public LoginTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected GameInfo doInBackground(String... params) {
			GameInfo gameInfo = null;

			try {
				// params[0] is the username and params[1] the password, in the order passed to
				// execute().
				gameInfo = GameLib.getInstance(LoginActivity.this).login(params[0], params[1]);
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

			return gameInfo;
		}

		@Override
		protected void onPostExecute(GameInfo result) {
			super.onPostExecute(result);

			// A network or JSON error takes priority. A null result, a null result code, or a code
			// other than "suc" or "error" is ignored without feedback.
			if (exception != null) {
				
				new MessageDialog(LoginActivity.this, exception).show();
				
			}else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					app.setGameInfo(result);
					
					// Credentials are read again from the fields, not taken from the task
					// parameters, so what gets saved is the current field text.
					String username = editText_username.getText().toString().trim();
					String password = editText_password.getText().toString().trim();
					
					//账号写入本地
					DBUtil.addLoginUser(LoginActivity.this,new LoginUser(username,password));
					
					// The stored account is updated only when the server returns a non-blank sex.
					// The member id is copied only when it is non-empty, so an empty one leaves
					// member_id unset.
					if(result.myInfo != null && result.myInfo.u_sex!= null && !result.myInfo.u_sex.trim().equals("")){
						app.user_sex = result.myInfo.u_sex;
						LoginUser user = new LoginUser();
						user.username = username;
						user.password = password;
						user.u_sex = result.myInfo.u_sex;
						if (!TextUtils.isEmpty(result.myInfo.memberId)) {
							user.member_id = result.myInfo.memberId;
						}
						
						DBUtil.updateLoginUser(LoginActivity.this, user);
					}
					// The countdown runs only if HomePageActivity is alive: HANDLER_TIME is posted
					// with a 1000 ms delay, and ticketTime is set from the parsed server string.
					if(result.myInfo != null && result.myInfo.to_be_receive_ticket_time != null && HomePageActivity.instance != null){
						HomePageActivity.instance.handler.sendEmptyMessageDelayed(HomePageActivity.HANDLER_TIME, 1000);
						HomePageActivity.instance.ticketTime = Integer.parseInt(result.myInfo.to_be_receive_ticket_time);
					}

					finish();
					
				}else if (result.result.equals("error")) {
					new MessageDialog(LoginActivity.this, result.msg).show();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the result code and the request code must match; any other result is only passed to
		// the superclass.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_REGISTER) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		
		OutAppDialog dialog = new OutAppDialog(this);
		dialog.setOnConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				dialog.close();
				
				// Build.VERSION.SDK is a string and is parsed into an int. Below FROYO the package
				// is restarted; otherwise the home screen is launched first. Both paths end in
				// System.exit(0).
				int currentapiVersion = Integer.valueOf(Build.VERSION.SDK);
				ActivityManager am = (ActivityManager) LoginActivity.this.getSystemService(ACTIVITY_SERVICE);
				if (currentapiVersion < Build.VERSION_CODES.FROYO) {
					am.restartPackage(LoginActivity.this.getPackageName());
					System.exit(0);
				} else {
					// go to the home screen before exiting
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					LoginActivity.this.startActivity(intent);
					System.exit(0);
				}
			}
		});

		dialog.show();
	}
}
