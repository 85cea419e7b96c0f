/*
 * Lets a user change their password. The three text fields share one watcher, which enables and
 * wires the save button only once every field holds non-blank text. Pressing save checks that the
 * new and confirmation entries match before running ModifyPasswordTask. The task sends all three
 * values through GameLib in the background and turns network or JSON failures into a message that
 * onPostExecute shows in a dialog. On a "suc" result, confirming the dialog opens the login screen
 * and closes both the settings screen and this one.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.SettingInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class ModifyPassword extends Activity {
	
	private EditText et_oldpassword;
	private EditText et_newpassword;
	private EditText et_repassword;
	private Button button_save;
	private Button button_back;
	private LinearLayout rootlayout;//整个界面背景
	
	/**
	 * Filled from the fields in ModifyPasswordTask.doInBackground just before the request, not
	 * while typing.
	 */
	private String stroldpassword;//记录旧密码
	private String strnewpassword;//记录新密码
	private String strrepassword;//记录确认密码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		
		rootlayout = (LinearLayout) findViewById(R.id.modifypassword_rootlayout);
		Drawable drawable = getResources().getDrawable(R.drawable.background_infofill);
		rootlayout.setBackgroundDrawable(drawable);
		
		button_save = (Button) findViewById(R.id.modify_password_save);
		button_back = (Button) findViewById(R.id.modify_password_back);
		et_oldpassword = (EditText) findViewById(R.id.modify_password_oldpassword);
		et_newpassword = (EditText) findViewById(R.id.modify_password_newpassword);
		et_repassword = (EditText) findViewById(R.id.modify_password_confirmpassword);
		
		// Editing any of the three fields re-evaluates whether saving is allowed.
		et_oldpassword.addTextChangedListener(textWatcherListener);
		et_newpassword.addTextChangedListener(textWatcherListener);
		et_repassword.addTextChangedListener(textWatcherListener);
		// The save button is not wired here; it gets listener l only once the watcher sees all
		// three fields filled.
		button_back.setOnClickListener(l);
	}

	/**
	 * True only when each field has at least one non-whitespace character; a field holding "  "
	 * trims to "" and counts as empty.
	 */
	private boolean isFinished() {
		return et_oldpassword.getText().toString().trim() != null && !et_oldpassword.getText().toString().trim().equals("") &&
				et_newpassword.getText().toString().trim() != null && !et_newpassword.getText().toString().trim().equals("") &&
				et_repassword.getText().toString().trim() != null && !et_repassword.getText().toString().trim().equals("");
	}
	
	private TextWatcher textWatcherListener = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every keystroke. Once attached, the listener stays on the button, and
			// disabling relies on setClickable(false) plus the greyed style.
			if(isFinished()) {
				button_save.setTextColor(Color.BLACK);
				button_save.setBackgroundResource(R.drawable.button_back);
				button_save.setClickable(true);
				button_save.setOnClickListener(l);
			} else {
				button_save.setTextColor(getResources().getColor(R.color.button_disable));
				button_save.setBackgroundResource(R.drawable.button_backdisable);
				button_save.setClickable(false);
			}
		}
		
	};
	
	View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.modify_password_back:
				finish();
				break;
			case R.id.modify_password_save:
				String strnewpassword = et_newpassword.getText().toString().trim();
				String strrepassword = et_repassword.getText().toString().trim();
				// Compared after trimming, so "abc " and "abc" match. These locals only serve this
				// check; the task rereads the fields itself.
				if(!strnewpassword.equals(strrepassword)) {
	    			new MessageDialog(ModifyPassword.this, "请核实您两次输入的密码是否一致！").show();
	    		} else new ModifyPasswordTask(ModifyPassword.this).execute();
				break;
			}
		}
		
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		System.gc();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // A configuration change delivered here closes the screen, so the typed passwords are
	    // dropped.
	    finish();
	}
	
	public class ModifyPasswordTask extends MyAsyncTask<String, String, SettingInfo> {

		String exception = null;
		public ModifyPasswordTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected SettingInfo doInBackground(String... params) {
			SettingInfo info = null;
			
			stroldpassword = et_oldpassword.getText().toString().trim();
			strnewpassword = et_newpassword.getText().toString().trim();
			strrepassword = et_repassword.getText().toString().trim();
			
			try {
				// Any of the three caught failures leaves info null and a user-facing message in
				// exception, which onPostExecute shows in place of a result.
				info = GameLib.getInstance(ModifyPassword.this).modifyPassword(stroldpassword, strnewpassword, strrepassword);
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
			
			return info;
		}

		@Override
		protected void onPostExecute(SettingInfo result) {
			super.onPostExecute(result);
			
			if(exception != null) {
				new MessageDialog(ModifyPassword.this, exception).show();
			} else {
				// A missing result or result field ends silently with no dialog.
				if(null == result || result.result == null) return;
				if(result.result.equals("suc")) {
					new MessageDialog(ModifyPassword.this, "密码修改成功", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Opens login first, then closes the settings screen if its static
							// instance is set, then this screen.
							startActivity(new Intent(ModifyPassword.this, LoginActivity.class));
							if(MainSettingActivity.instance != null) MainSettingActivity.instance.finish();
							ModifyPassword.this.finish();
							
						}
					}).show();
				} else {
					new MessageDialog(ModifyPassword.this, result.msg).show();
				}
			}
		}
		
	}
}
