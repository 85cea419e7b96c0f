/*
 * Shows a paged list of messages in a ListView backed by PaperAdapter and keeps it current when a
 * broadcast announces new ones. onCreate registers the receiver and starts GetPaperListTask, which
 * fetches the page held in page and appends it; each successful fetch moves page forward while the
 * server reports later pages. A broadcast becomes a HANDLER_NEW_PAPER message, and the handler
 * starts RefreshPaperListTask, which refetches the whole loaded range in one request and replaces
 * the adapter contents. isLoading, set by GetPaperListTask, stops a refresh from starting while a
 * page load is running.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.lanbelia.sincere.R;
import com.lanbelia.sincere.adapter.PaperAdapter;
import com.lanbelia.sincere.entity.PaperInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class MainPaperActivity extends BaseLeftActivity {
	private PaperAdapter adapter;// 数据适配器
	private ListView paperListView;// 消息列表
	private ToggleButton button_edit;// 编辑按钮
	/**
	 * Number of the next page to request, starting at 1; after a successful load it grows by one
	 * only while lastedPage from the server is larger.
	 */
	private int page = 1;
	private final int PAGESIZE = 50;
	/**
	 * Set once a load returns the last page, that is when lastedPage is not above page.
	 */
	private boolean isLoadAll;// 是否全部加载过
	/**
	 * True from GetPaperListTask construction until its onPostExecute; the handler skips refreshes
	 * while it is set.
	 */
	private boolean isLoading;// 当前是否处于加载中状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paper);
		// 初始化界面
		initView();
		// 设置监听器
		setListener();
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanbelia.sincere.papaer");
		// Paired with unregisterReceiver in onDestroy; without that the receiver would stay
		// registered after the activity is gone.
		registerReceiver(receiver, filter);
		new GetPaperListTask(this).execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播
		unregisterReceiver(receiver);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		this.initMenu();
		paperListView = (ListView) findViewById(R.id.paper_list);
		button_edit = (ToggleButton) findViewById(R.id.paper_button_edit);
		adapter = new PaperAdapter(this);
		paperListView.setAdapter(adapter);
		msgBtn.setBackgroundResource(R.drawable.main_page_2);
		msgBtn.setClickable(false);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {

		button_edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked switches the adapter to mode 2 and unchecked back to mode 1; what the
				// modes do is decided inside PaperAdapter.
				if (isChecked == true) {
					adapter.setMode(2);
				} else {
					adapter.setMode(1);
				}
			}
		});
	}

	/**
	 * 获得列表
	 */
	private class GetPaperListTask extends
			MyAsyncTask<String, String, PaperInfo> {
		String exception = null;

		public GetPaperListTask(Activity activity) {
			super(activity, null, true, true);
			// Set in the constructor, so it is already true on the main thread before execute()
			// starts the fetch.
			isLoading = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected PaperInfo doInBackground(String... params) {
			PaperInfo paperInfo = null;
			try {
				// Page number and size go to the server as strings, for example "1" and "50" on
				// the first load. Network and parse failures put a user-facing message in
				// exception instead of propagating, and paperInfo stays null.
				paperInfo = GameLib.getInstance(MainPaperActivity.this)
						.getPaperInfo(page + "", PAGESIZE + "");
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
			return paperInfo;
		}

		@Override
		protected void onPostExecute(PaperInfo result) {
			super.onPostExecute(result);
			if (exception != null) {
				new MessageDialog(MainPaperActivity.this, exception).show();
			} else {
				if (result != null && result.result != null) {
					if (result.result.equals("suc")) {
						// Example: page 1 with lastedPage "3" gives page 2 for the next load; page
						// 3 with lastedPage "3" sets isLoadAll and leaves page at 3.
						if (Integer.parseInt(result.lastedPage) > page) {
							page += 1;
						} else {
							isLoadAll = true;
						}
						// Items are appended, so successive loads build the list up in page order.
						adapter.addItem(result.msg);
					} else if (result.result.equals("error")) {
						new MessageDialog(MainPaperActivity.this, "出错啦！")
								.show();
					}
				}
			}
			// Cleared on every outcome, including errors and a null result, so later refreshes are
			// not blocked.
			isLoading = false;
		}
	}

	/**
	 * 收到推送消息后刷新列表
	 */
	private class RefreshPaperListTask extends
			AsyncTask<String, String, PaperInfo> {
		String exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected PaperInfo doInBackground(String... params) {
			PaperInfo paperInfo = null;
			try {
				// Asks for page 1 with a size of page*PAGESIZE so one call covers the loaded
				// range; with page 2 that is "1" and "100".
				paperInfo = GameLib.getInstance(MainPaperActivity.this)
						.getPaperInfo("1", (page * PAGESIZE) + "");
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
			return paperInfo;
		}

		@Override
		protected void onPostExecute(PaperInfo result) {
			super.onPostExecute(result);
			// Unlike GetPaperListTask, this method does not look at exception, so a failed refresh
			// shows nothing and leaves the list as it was.
			if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					if (Integer.parseInt(result.lastedPage) > page) {
						page += 1;
					} else {
						isLoadAll = true;
					}
					// Clearing before adding replaces the list instead of duplicating entries
					// already shown.
					adapter.clear();
					adapter.addItem(result.msg);
				}
			}
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action registered in onCreate is handled; the msgNum extra travels as
			// message.obj, though the handler does not read it.
			if (intent.getAction().equals("com.lanbelia.sincere.papaer")) {
				String msgNum = intent.getStringExtra("msgNum");
				Message message = new Message();
				message.what = HANDLER_NEW_PAPER;
				message.obj = msgNum;
				handler.sendMessage(message);
			}
		}
	};

	private final int HANDLER_NEW_PAPER = 1;// 收到新消息

	/**
	 * Created while the activity object is constructed on the main thread, so its messages run
	 * there, where starting an AsyncTask and touching the adapter belong.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_NEW_PAPER: {
				if (!isLoading) {
					new RefreshPaperListTask().execute();
				}
				break;
			}
			default:
				break;
			}
		}
	};
}
