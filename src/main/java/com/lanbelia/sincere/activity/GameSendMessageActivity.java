/*
 * Lets the player write a note to the currently chosen partner and send it to the game server.
 * setData reads the partner from the shared game info held by MyApplication, so that partner must
 * already be set before launch (GameStartHint0 sets it before opening this screen on step "100").
 * A click on send validates the text and runs SendMessageTask in the background. On a "suc" reply,
 * any encouragements are merged into the application state, the success splash opens and this
 * screen closes.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.MyApplication.Mode;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.view.GirlsItemView;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class GameSendMessageActivity extends BaseGameActivity{
	private MyApplication app;
	private TextView textView_title;
	private LinearLayout layout_left;
	private EditText editText_content;
	private Button button_send;
	
	/**
	 * Starts this screen with the given mode stored under the "mode" extra.
	 */
	public static void launch(Context context, Mode mode){
		Intent intent = new Intent(context, GameSendMessageActivity.class);
		intent.putExtra("mode", mode);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: views must be found in initView before setListener and setData use
		// them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_send_message);
		app = (MyApplication) getApplication();
		initMenu();
		initView();
		setListener();
		setData();
	}
	private void initView() {
		textView_title = (TextView) findViewById(R.id.game_message_textView_title);
		layout_left = (LinearLayout) findViewById(R.id.game_message_layout_left);
		editText_content = (EditText) findViewById(R.id.game_message_editText_content);
		button_send = (Button) findViewById(R.id.game_message_button_send);
	}
	private void setData() {
		// Uses the partner stored as the hand girl in the application's shared GameInfo; a null
		// there would fail on the name lookup.
		PersonInfo info = app.getGameInfo().getHandgirl();
		textView_title.setText("给"+info.u_name+"发纸条");
		GirlsItemView view = new GirlsItemView(this, info);
		// The partner's item view is built here and added to the left panel, so each onCreate adds
		// exactly one.
		layout_left.addView(view);
	}
	private void setListener() {
		button_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming means input of only spaces counts as empty and shows the prompt dialog
				// instead of sending.
				String content = editText_content.getText().toString().trim();
				if(content != null && !content.equals("")){
					new SendMessageTask(GameSendMessageActivity.this).execute(content);
				}else{
					new MessageDialog(GameSendMessageActivity.this, "请输入你要说的话！").show();
				}
			}
		});
		
	}
	
	/**
	 * Sends the note text passed as the first parameter and reports the server's reply on the UI
	 * thread.
	 */
	private class SendMessageTask extends MyAsyncTask<String, String, GameInfo> {
		/**
		 * Holds a user-facing error message set in doInBackground; when non-null it takes priority
		 * over any result in onPostExecute.
		 */
		String exception = null;

		public SendMessageTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected GameInfo doInBackground(String... params) {
			GameInfo result = null;
			try {
				result = GameLib.getInstance(GameSendMessageActivity.this).gameSendMessage(params[0]);
			} catch (HttpException e) {
				// Network and HTTP failures share one message, while a JSON parse failure gets its
				// own, so the user can tell them apart.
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

		@Override
		protected void onPostExecute(GameInfo result) {
			super.onPostExecute(result);
			if (this.exception != null) {
				new MessageDialog(GameSendMessageActivity.this, exception).show();
			} else if (result == null || result.result == null) {
			} else if (result.result.equals("suc")) {
				if(result.encourage != null && result.encourage.size() > 0){
					// Only non-empty encouragement lists are forwarded, which keeps empty replies
					// from touching the application state.
					app.addAllEncourage(result.encourage);
				}
				GameSuccessSplash.launch(GameSendMessageActivity.this, Mode.Normal);
				// Finishing after the launch removes the send screen from the back stack, so back
				// does not return to the sent note.
				GameSendMessageActivity.this.finish();
			} else if (result.result.equals("error")) {
				new MessageDialog(GameSendMessageActivity.this,
						result.msg).show();
			}
		}
	}
}
