/*
 * Third step of password recovery: it shows the address passed in the "email" extra, checks that
 * the two new-password fields are filled in and match, and then runs ConfirmPasswordTask. The task
 * sends both trimmed passwords through GameLib off the UI thread and reports the outcome on the UI
 * thread. A "suc" reply opens LoginActivity and closes this screen, while an "error" reply shows
 * the server's msg in a MessageDialog. Any configuration change closes the screen.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.FindPasswordInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * 找回密码--第三个页面
 */
public class FindPasswordThird extends Activity {

	/** 新密码. */
	private EditText password;
	
	/** 确认密码. */
	private EditText repassword;
	
	/** 确定. */
	private Button button_ok;
	
	/** 邮箱地址. */
	private TextView emailTV;
	
	/** 关闭. */
	private Button close;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.findpassword_third);
		
		// 获取intent中的值
		Intent intent = getIntent();
		// The email is only displayed; the request in ConfirmPasswordTask sends the two password
		// fields and not this value.
		String emailStr = intent.getStringExtra("email");
		
		// 初始化控件
		// 确定
		button_ok = (Button)this.findViewById(R.id.findpasswordthird_ok);
		// 邮箱地址
		emailTV = (TextView)this.findViewById(R.id.findpasswordthird_email);
		emailTV.setText(emailStr);
		// 新密码
		password = (EditText)this.findViewById(R.id.findpasswordthird_password);
		// 重复新密码
		repassword = (EditText)this.findViewById(R.id.findpasswordthird_repassword);
		// 设置事件监听
		button_ok.setOnClickListener(onClickListener);
		// 关闭
		close = (Button)findViewById(R.id.findpasswordthird_close);
		close.setOnClickListener(onClickListener);
	}

	/**
	 * 事件监听
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.findpasswordthird_ok:
				// Each field is trimmed before the emptiness test, so input made only of spaces
				// counts as empty and shows the "incomplete" dialog instead of starting the task.
				if (!password.getText().toString().trim().equals("") && password.getText().toString().trim()!=null && !repassword.getText().toString().trim().equals("") && repassword.getText().toString().trim()!=null) {
					// The match is tested on trimmed text, so "abc " and "abc" count as equal; the
					// task also sends the trimmed values.
					if(password.getText().toString().trim().equals(repassword.getText().toString().trim())){
						// execute() passes no params because doInBackground reads both EditTexts
						// directly.
						new ConfirmPasswordTask(FindPasswordThird.this).execute();
					}else{
						new MessageDialog(FindPasswordThird.this, "请核实您两次输入的密码是否一致！").show();
					}
				} else {
					new MessageDialog(FindPasswordThird.this, "请检查您的密码是否填写完整！").show();
				}
			    break;
			case R.id.findpasswordthird_close:
				finish();
			    break;
			default:
				break;
			}
		}
	};
	
    // 回收
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	// 屏幕翻转
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The screen closes instead of rebuilding for any configuration change delivered here, so
		// typed passwords are lost.
		this.finish();
	}
	
	/**
	 * 找回密码--第三个页面内部类
	 */
	private class ConfirmPasswordTask extends MyAsyncTask<String, String, FindPasswordInfo>{
		
		/**
		 * Holds a user-facing error message set in doInBackground; onPostExecute checks it first,
		 * so a failure message always wins over a result.
		 */
		String exception = null;
		
        // 构造函数
		public ConfirmPasswordTask(Activity context) {
			super(context, null, true, true);
		}

		// 准备
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// 执行
		@Override
		protected FindPasswordInfo doInBackground(String... params) {
			FindPasswordInfo result = null;
			try {
				// HTTP and IO failures map to the same network message and JSON failures to a
				// separate one; in all three cases result stays null.
				result = GameLib.getInstance(FindPasswordThird.this).findPasswordThird(password.getText().toString().trim(), repassword.getText().toString().trim());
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
			return result;
		}

		// 之后
		@Override
		protected void onPostExecute(FindPasswordInfo result) {
			// The error message comes first, then result.result: "suc" goes to login, "error"
			// shows msg, and a null result or any other value shows nothing. super.onPostExecute
			// runs in every case.
			if(exception != null){
				new MessageDialog(FindPasswordThird.this, exception).show();
			}else if(result!=null){
				if(result.result!=null){
					if(result.result.equals("suc")){
						startActivity(new Intent(FindPasswordThird.this, LoginActivity.class));
						finish();
					}else if(result.result.equals("error")){
						new MessageDialog(FindPasswordThird.this, result.msg).show();
					}
				}
			}
			super.onPostExecute(result);
		}
	}
}
