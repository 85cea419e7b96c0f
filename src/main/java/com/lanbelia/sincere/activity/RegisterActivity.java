/*
 * Handles account sign-up. It collects a username, a password, its confirmation, a security
 * question and an answer, and checks that all are filled and that the two passwords match. The
 * question is not typed in: tapping its field opens CommonDialogCenter, which writes the chosen
 * text into the field and reports a code that is kept in question. RegisterTask sends the five
 * values through GameLib.register off the UI thread. On a "suc" reply it stores the GameInfo in
 * the application, saves the trimmed credentials with DBUtil and closes the activity.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.dialog.CommonDialogCenter;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.LoginUser;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.storage.DBUtil;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class RegisterActivity extends Activity {
	/**
	 * Passed with STATUS to CommonDialogCenter.setDisplay, which decides what the question list
	 * shows.
	 */
	private final String questionscope = "findpasswordquestion";
	private final String STATUS = "status";
	private MyApplication app;
	
	private EditText editText_username;
	private EditText editText_password;
	private EditText editText_confirm;
	private EditText editText_question;
	private EditText editText_answer;

	private Button button_ok;
	private Button button_close;
	
	private CommonDialogCenter commonDialogCenter;
	
	/**
	 * Holds the code reported by the dialog, not the displayed text, and is sent as the fourth
	 * register argument; it stays null until a valid choice is made.
	 */
	private String question;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register);
		
		app = (MyApplication) this.getApplication();
		app.getJsonDataForApp();
		
		commonDialogCenter = new CommonDialogCenter(this, R.style.FullScreenDialog);
		
		editText_username = (EditText) this.findViewById(R.id.register_editText_username);
		editText_password = (EditText) this.findViewById(R.id.register_editText_password);
		editText_confirm = (EditText) this.findViewById(R.id.register_editText_confirm);
		editText_question = (EditText) this.findViewById(R.id.register_editText_question);
		editText_answer = (EditText) this.findViewById(R.id.register_editText_answer);
		
		button_ok = (Button) this.findViewById(R.id.register_button_ok);
		button_close = (Button) this.findViewById(R.id.register_button_close);
		
		setListener();
	}
	
	private void setListener() {
		button_ok.setOnClickListener(clickListener);
		button_close.setOnClickListener(clickListener);
		editText_question.setOnClickListener(clickListener);
		commonDialogCenter.setOnConfirmListener(commonDialogCenterOnConfirmListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_button_ok:
				if (isfullfilled()){
					String answer = editText_answer.getText().toString().trim();
					String username = editText_username.getText().toString().trim();
					String password = editText_password.getText().toString().trim();
					String confirm = editText_confirm.getText().toString().trim();
					// Both strings are trimmed before comparison, so a difference only in leading
					// or trailing spaces still counts as a match.
					if(!password.equals(confirm)){
						new MessageDialog(RegisterActivity.this, "请检查您两次密码输入是否一致").show();		
						return;
					} else {
						 // The argument order must match the params[0]..params[4] indexes in
						 // doInBackground.
						 new RegisterTask(RegisterActivity.this).execute(username,password,confirm,question,answer);
					}
				}else{
					new MessageDialog(RegisterActivity.this, "请检查您的资料是否填写完毕").show();	
				}
				break;
			case R.id.register_button_close:
				RegisterActivity.this.finish();
				break;
			case R.id.register_editText_question:
				try {
					commonDialogCenter.setDisplay(editText_question, questionscope,STATUS,RegisterActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private CommonDialogCenter.OnConfirmListener commonDialogCenterOnConfirmListener = new CommonDialogCenter.OnConfirmListener() {
		@Override
		public void confirm(String text, TextView view, String code) {
			// The field text is set before the code is checked, so even the "-1" case fills
			// editText_question.
			view.setText(text);
			if(!code.equals("-1")){
				question = code;
			} else {
				// A "-1" code leaves question unchanged and shows a message whose button closes
				// the whole registration screen.
				new MessageDialog(RegisterActivity.this, RegisterActivity.this.getResources().getString(R.string.toast_text), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RegisterActivity.this.finish();
					}
				}).show();				
			}
		}
	};
	
	private class RegisterTask extends MyAsyncTask<String, String, GameInfo> {
		/**
		 * Written on the background thread and read in onPostExecute; it stays null when the call
		 * succeeds.
		 */
		String exception = null;

		public RegisterTask(Activity context){
			 super(context, null, true,true);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected GameInfo doInBackground(String... params) {
			GameInfo gameInfo = null;
			try {
				// Any of the three caught exceptions leaves gameInfo null and sets a user-facing
				// message instead, so onPostExecute shows only the error dialog.
				gameInfo = GameLib.getInstance(RegisterActivity.this).register(params[0],
						params[1], params[2], params[3], params[4]);
			} catch (HttpException e) {
				exception = RegisterActivity.this.getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = RegisterActivity.this.getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = RegisterActivity.this.getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			return gameInfo;
		}

		@Override
		protected void onPostExecute(GameInfo result) {
			super.onPostExecute(result);
			// The error dialog and the result handling are independent checks, so a reply that is
			// neither "suc" nor "error" closes nothing and shows nothing.
			if(exception != null){
				new MessageDialog(RegisterActivity.this, exception).show();
			}
			if(result != null && result.result != null){
				if(result.result.equals("suc")){
					app.setGameInfo(result);
					// Credentials are read again from the fields at completion rather than taken
					// from the task's parameters.
					String username = editText_username.getText().toString().trim();
					String password = editText_password.getText().toString().trim();
					DBUtil.addLoginUser(RegisterActivity.this, new LoginUser(username, password));
					RegisterActivity.this.finish();
				} else if(result.result.equals("error")){
					new MessageDialog(RegisterActivity.this, result.msg).show();
				}
			}
		}

	}
	
	/**
	 * Each field is trimmed before being compared with "", so a field that holds only spaces
	 * counts as empty.
	 */
	private boolean isfullfilled(){
		return editText_username.getText().toString().trim() != null && 
				!"".equals(editText_username.getText().toString().trim())
				&& editText_password.getText().toString().trim() != null && 
						!"".equals(editText_password.getText().toString().trim())
				&& editText_confirm.getText().toString().trim() != null && 
						!"".equals(editText_confirm.getText().toString().trim())
				&& editText_question.getText().toString().trim() != null && 
						!"".equals(editText_question.getText().toString().trim())
				&& editText_answer.getText().toString().trim() != null && 
						!"".equals(editText_answer.getText().toString().trim());
	}
}
