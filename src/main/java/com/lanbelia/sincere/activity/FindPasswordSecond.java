/*
 * Second step of password recovery. It shows the email and security question passed from
 * FindPasswordFirst, collects the answer and checks it with GameLib.findPasswordSecond. The
 * question arrives as a code and is turned into display text through the JSON data held by
 * MyApplication. On "suc" it opens FindPasswordThird with the email and finishes. Exceptions and
 * "error" results are shown in a MessageDialog, and the user stays on this screen.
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

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.FindPasswordInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.utils.JSONtoArray;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class FindPasswordSecond extends Activity {

	private TextView emailTV;
	private TextView questionTV;
	private EditText answerEdit;

	private Button button, close;

	private String question;
	/**
	 * Overwritten from the edit text each time PasswordCheckTask runs.
	 */
	private String answer;
	private JSONtoArray jsonArray;
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.findpassword_second);
		app = (MyApplication) getApplication();
		// JSON lookup data shared through the application object; getQuestionStatusByCode maps a
		// question code to its text.
		jsonArray = app.getJsonDataForApp();
		Intent i = getIntent();
		String email = i.getStringExtra("email");
		String questionCode = i.getStringExtra("question");
		
		// The lookup is tried twice with the same code, and finish() is requested only if both
		// attempts throw. finish() only schedules the close, so the setup below still runs.
		try {
			question = jsonArray.getQuestionStatusByCode(questionCode);
		} catch (JSONException e2) {
			try {
				question = jsonArray.getQuestionStatusByCode(questionCode);
			} catch (JSONException e) {
				finish();
			}
		}
		
		answerEdit = (EditText) findViewById(R.id.findpasswordsecond_answer);
		emailTV = (TextView) findViewById(R.id.findpasswordsecond_email);
		questionTV = (TextView) findViewById(R.id.findpasswordsecond_question);

		emailTV.setText(email);
		questionTV.setText(question);

		button = (Button) findViewById(R.id.findpasswordsecond_check);
		button.setOnClickListener(l);
		close = (Button) findViewById(R.id.findpasswordsecond_close);
		close.setOnClickListener(l);
	}

	View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.findpasswordsecond_check:
				// As in the email step, an answer that is empty after trimming shows a prompt
				// instead of sending a request.
				if (answerEdit.getText().toString().trim()==null || answerEdit.getText().toString().trim().equals("")) {
					new MessageDialog(FindPasswordSecond.this, "请输入您的问题答案！").show();
				}else{
					new PasswordCheckTask(FindPasswordSecond.this).execute();
				}
				break;
			case R.id.findpasswordsecond_close:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * Any configuration change delivered here closes the screen. FindPasswordFirst has already
	 * finished, so the flow is not rebuilt.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.finish();
	}

	private class PasswordCheckTask extends MyAsyncTask<String, String, FindPasswordInfo> {

		String exception = null;

		public PasswordCheckTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected FindPasswordInfo doInBackground(String... params) {
			// The trimmed answer is stored in the field, and it is the only value passed to
			// findPasswordSecond; the email is not sent with it.
			answer = answerEdit.getText().toString().trim();
			FindPasswordInfo passwordInfo = null;
			try {
				passwordInfo = GameLib.getInstance(FindPasswordSecond.this).findPasswordSecond(answer);
			} catch (HttpException e) {
				exception = FindPasswordSecond.this.getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = FindPasswordSecond.this.getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = FindPasswordSecond.this.getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			return passwordInfo;
		}

		@Override
		protected void onPostExecute(FindPasswordInfo result) {
			super.onPostExecute(result);
			// Same order as the first step: an exception message first, then "suc" or "error". Any
			// other outcome shows nothing and leaves the screen open.
			if(exception!=null){
				new MessageDialog(FindPasswordSecond.this, exception).show();
			}else if(result!=null && result.result!=null){
				if(result.result.equals("suc")){
					Intent intent = new Intent(FindPasswordSecond.this, FindPasswordThird.class);
					// The email forwarded to FindPasswordThird is read back from the text view,
					// which holds the extra received from the first step.
					intent.putExtra("email",emailTV.getText().toString()
							.trim());
					startActivity(intent);
					FindPasswordSecond.this.finish();
				}else if(result.result.equals("error")){
					new MessageDialog(FindPasswordSecond.this, result.msg).show();
				}
			}
		}

	}

}
