/*
 * Shows a conversation with one other user, who is described by the Paper passed in the "paper"
 * extra. Opening the screen loads the message list with a progress dialog. A
 * "com.lanbelia.sincere.papaer" broadcast goes through the handler and starts a silent refresh,
 * and sending posts the text and then fetches the list again within the same background task. Each
 * successful load clears the adapter before adding the messages, so the list reflects only the
 * latest response. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbelia.sincere.R;
import com.lanbelia.sincere.adapter.MessageItemAdapter;
import com.lanbelia.sincere.entity.MessageInfo;
import com.lanbelia.sincere.entity.Paper;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class MessageActivity extends Activity {

	private Paper paper;
	private MessageItemAdapter adapter;
	private EditText editText_content;
	private Button button_back, button_send;
	private ListView listView_content;
	private boolean isLoading;
	private TextView textView_do, textView_name;
	/**
	 * Forwards a matching broadcast to the handler, carrying the "msgNum" extra as the message
	 * object; the handler does not read that value.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.lanbelia.sincere.papaer")) {
				String msgNum = intent.getStringExtra("msgNum");
				Message msg = new Message();
				msg.what = HANDLER_NEW_PAPER;
				msg.obj = msgNum;
				handler.sendMessage(msg);
			}
		}
	};
	private final int HANDLER_NEW_PAPER = 1;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_NEW_PAPER:
				// A refresh is skipped while GetMessageListTask has isLoading set, so the first
				// load and a broadcast-triggered refresh do not overlap.
				if (!isLoading) {
					new RefreshMessageListTask().execute();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);

		// Every later step reads fields from this Paper: setData reads u_name, and the tasks read
		// u_sex and member_id.
		paper = (Paper) getIntent().getSerializableExtra("paper");

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lanbelia.sincere.papaer");
		// Registered before the first load starts, so a broadcast arriving during that load
		// reaches the handler and is skipped through isLoading.
		MessageActivity.this.registerReceiver(receiver, intentFilter);

		initView();
		setListener();
		setData();

		new GetMessageListTask(this).execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
	}

	private void initView() {
		editText_content = (EditText) findViewById(R.id.message_editText_content);
		button_back = (Button) findViewById(R.id.message_button_back);
		button_send = (Button) findViewById(R.id.message_button_send);
		listView_content = (ListView) findViewById(R.id.message_listView_content);
		textView_do = (TextView) findViewById(R.id.message_textView_do);
		textView_name = (TextView) findViewById(R.id.message_textView_name);
	}

	private void setData() {
		adapter = new MessageItemAdapter(this);
		listView_content.setAdapter(adapter);

		textView_name.setText(paper.u_name);
	}

	private void setListener() {
		button_back.setOnClickListener(clickListener);
		button_send.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.message_button_send:
				String sendStr = editText_content.getText().toString();
				// Blank input is ignored, so nothing is sent and the hint text stays visible.
				if (sendStr != null && !sendStr.equals("")) {
					textView_do.setVisibility(View.GONE);
					new SendMessageTask(MessageActivity.this).execute(
							sendStr);
				}
				break;
			case R.id.message_button_back:
				MessageActivity.this.finish();
				break;
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MessageActivity.this.finish();
	}

	private class GetMessageListTask extends
			MyAsyncTask<String, String, MessageInfo> {
		String exception = null;

		public GetMessageListTask(Activity context) {
			super(context, null, true, true);
			// Set in the constructor, which runs on the UI thread just before execute, so the flag
			// is already true when the first broadcast could be handled.
			isLoading = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected MessageInfo doInBackground(String... params) {
			MessageInfo messageInfo = null;
			try {
				// The conversation is identified by the other user's u_sex and member_id.
				messageInfo = GameLib.getInstance(MessageActivity.this)
						.getMessageInfo(paper.u_sex, paper.member_id);
			} catch (HttpException e) {
				exception = getResources()
						.getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = getResources()
						.getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			return messageInfo;
		}

		@Override
		protected void onPostExecute(MessageInfo result) {
			super.onPostExecute(result);
			if (exception != null) {
				new MessageDialog(MessageActivity.this, exception).show();
			} else if (result != null && result.result != null) {
				// A "suc" result replaces the list and hides the hint text; any other result
				// leaves the screen unchanged.
				if (result.result.equals("suc")) {
					textView_do.setVisibility(View.GONE);
					adapter.clear();
					adapter.addItem(result.msg);
				}
			}

			isLoading = false;
		}
	}

	/**
	 * Silent refresh used for broadcasts: it shows no progress dialog, and on failure it only logs
	 * the error, leaving the current list in place.
	 */
	private class RefreshMessageListTask extends
			AsyncTask<String, String, MessageInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected MessageInfo doInBackground(String... params) {
			MessageInfo messageInfo = null;
			try {
				messageInfo = GameLib.getInstance(MessageActivity.this)
						.getMessageInfo(paper.u_sex, paper.member_id);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return messageInfo;
		}

		@Override
		protected void onPostExecute(MessageInfo result) {
			super.onPostExecute(result);

			if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					textView_do.setVisibility(View.GONE);
					adapter.clear();
					adapter.addItem(result.msg);
				}
			}

		}
	}

	/**
	 * Sends the text given as params[0] and then shows the updated conversation.
	 */
	private class SendMessageTask extends
			MyAsyncTask<String, String, MessageInfo> {
		String exception = null;

		public SendMessageTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected MessageInfo doInBackground(String... params) {
			MessageInfo messageInfo = null;
			try {
				messageInfo = GameLib.getInstance(MessageActivity.this)
						.sendMessage(paper.u_sex, paper.member_id, params[0]);

				// After a successful send, the list is fetched within the same background run, so
				// onPostExecute receives the full conversation. If the send fails, the send
				// response itself is passed on.
				if ("suc".equals(messageInfo.result)) {
					messageInfo = GameLib.getInstance(MessageActivity.this)
							.getMessageInfo(paper.u_sex, paper.member_id);
				}
			} catch (HttpException e) {
				exception = getResources()
						.getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = getResources()
						.getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			return messageInfo;
		}

		@Override
		protected void onPostExecute(MessageInfo result) {
			super.onPostExecute(result);

			if (exception != null) {
				new MessageDialog(MessageActivity.this, exception).show();
			} else if (result != null && result.result != null) {
				// Success also empties the input box; an "error" result shows a fixed send-failure
				// dialog and keeps the typed text.
				if (result.result.equals("suc")) {
					textView_do.setVisibility(View.GONE);
					adapter.clear();
					adapter.addItem(result.msg);
					editText_content.setText("");
				} else if (result.result.equals("error")) {
					new MessageDialog(MessageActivity.this, "发送失败").show();
				}
			}
		}
	}
}
