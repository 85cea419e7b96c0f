/*
 * First step of password recovery. The user enters an email, and PasswordNextTask sends it through
 * GameLib.findPasswordFirst off the main thread. On "suc" this screen opens FindPasswordSecond
 * with the email and the returned question code, then finishes itself. Network and JSON failures
 * become a localized message in a MessageDialog, and an "error" result shows the server's msg.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.FindPasswordInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class FindPasswordFirst extends Activity {
	private EditText email;
	private Button button,close;
	
	View.OnClickListener l = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.findpasswordfirst_next:
				// An email that is empty after trimming is rejected locally, and no request is
				// sent.
				if (email.getText().toString().trim()==null || email.getText().toString().trim().equals("")) {
					new MessageDialog(FindPasswordFirst.this, "请填写您的email账号！").show();
				} else{
					new PasswordNextTask(FindPasswordFirst.this).execute();
				}
				break;
			case R.id.findpasswordfirst_close:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.findpassword_first);
		button = (Button) findViewById(R.id.findpasswordfirst_next);
		close = (Button)findViewById(R.id.findpasswordfirst_close);
		email = (EditText) findViewById(R.id.findpasswordfirst_email);
		close.setOnClickListener(l);
		button.setOnClickListener(l);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	/**
	 * Any configuration change delivered to this activity closes it instead of rebuilding the
	 * form.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.finish();
	}

	private class PasswordNextTask extends MyAsyncTask<String, String, FindPasswordInfo>{
		
		String exception = null;
		public PasswordNextTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected FindPasswordInfo doInBackground(String... params) {
			FindPasswordInfo passwordInfo = null;
			// The email is read from the field here rather than passed in, because execute() is
			// called with no arguments.
			String emailStr = email.getText().toString().trim();
			try {
				passwordInfo = GameLib.getInstance(FindPasswordFirst.this).findPasswordFirst(emailStr);
			} catch (HttpException e) {
				exception = FindPasswordFirst.this.getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = FindPasswordFirst.this.getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = FindPasswordFirst.this.getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			return passwordInfo;
		}

		@Override
		protected void onPostExecute(FindPasswordInfo result) {
			// An exception message takes precedence. A null result, a null result field, or any
			// value other than "suc" or "error" shows nothing.
			if(exception!=null){
				new MessageDialog(FindPasswordFirst.this, exception).show();
			}else if(result!=null && result.result!=null){
				if(result.result.equals("suc")){
					Intent intent = new Intent(FindPasswordFirst.this, FindPasswordSecond.class);
					// The question extra is a code, not text; FindPasswordSecond turns it into the
					// question text through getQuestionStatusByCode.
					intent.putExtra("email", email.getText().toString().trim());
					intent.putExtra("question", result.question);
					startActivity(intent);
					// Finishing here keeps this step off the back stack, so going back from the
					// next step skips it.
					FindPasswordFirst.this.finish();
				}else if(result.result.equals("error")){
					new MessageDialog(FindPasswordFirst.this, result.msg).show();
				}
			}
			super.onPostExecute(result);
		}
		
	}


}
