/*
 * Offers two actions for the tool whose id is the string "3": buying it and using it. The buy
 * button runs GetToolInfoTask, which fetches the shop list off the main thread, stores it in
 * MyApplication and opens ToolDetailActivity for that tool. The use button runs UseToolTask, which
 * asks GameLib to use the tool and then flags other screens for reload. Each task sets its own
 * loading flag when it starts and clears it in onPostExecute, and the click listener checks that
 * flag so repeat taps start nothing while a request runs.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.BuyToolInfo;
import com.lanbelia.sincere.entity.Tool;
import com.lanbelia.sincere.entity.ToolInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONException;

public class BuyUseChoose extends Activity {

	Button button_buy, button_use;

	private MyApplication app;

	/**
	 * True while the matching task is running; the click listener reads it to ignore repeat taps.
	 */
	private boolean istoolLoading;
	private boolean isusetoolLoading;
	private boolean istoolLoaded;
	private boolean isusetoolLoaded;

	/**
	 * Sent as a string as the second argument of getToolInfo; getToolFromShopTools only searches
	 * the tools that request returns.
	 */
	private final int PAGE_SIZE = 60;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplicationContext();
		setContentView(R.layout.buy_use_choose);
		button_buy = (Button) findViewById(R.id.buy_use_button);
		button_use = (Button) findViewById(R.id.buy_use_use_button);
		button_buy.setOnClickListener(l);
		button_use.setOnClickListener(l);
	}

	/**
	 * Scans the fetched shop list for the first tool whose id equals "3", the same id UseToolTask
	 * sends; returns null when the list is null, empty or lacks that id.
	 */
	private Tool getToolFromShopTools(ToolInfo toolInfo){
		ArrayList<Tool> tools = toolInfo.tools;
		if(tools!=null){
			int len = tools.size();
			if(len>0){
				for(int i=0;i<len;i++){
					if(tools.get(i).id.equals("3")){
						return tools.get(i);
					}
				}
			}
		}
		return null;
	}


	private class GetToolInfoTask extends MyAsyncTask<String, String, ToolInfo>{

		String exception = null;
		public GetToolInfoTask(Activity context) {
			// The cancel listener resets istoolLoading so that, after a cancel, the buy button can
			// start a new task.
			super(context,  new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					istoolLoading = false;
				}
			}, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			istoolLoading = true;
		}

		@Override
		protected ToolInfo doInBackground(String... params) {
			// Stays null when any of the three exceptions is caught; exception then holds the
			// localized message that onPostExecute shows instead of a result.
			ToolInfo toolInfo = null;
			try {
				toolInfo = GameLib.getInstance(BuyUseChoose.this).getToolInfo("1", String.valueOf(PAGE_SIZE));
			} catch (HttpException e) {
				exception = BuyUseChoose.this.getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = BuyUseChoose.this.getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = BuyUseChoose.this.getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			return toolInfo;
		}

		@Override
		protected void onPostExecute(ToolInfo result) {
			super.onPostExecute(result);
			// A caught exception wins over the result. A null result, a null result field, or a
			// value other than "suc" or "error" shows nothing, and only the loading flag is
			// cleared.
			if(exception!=null){
				new MessageDialog(BuyUseChoose.this, exception).show();
			}else if(result!=null && result.result!=null){
				if(result.result.equals("suc")){
					// The list is stored on the application only when it holds at least one tool;
					// with an empty list no dialog or screen appears.
					if(result.tools.size()>0){
						app.setToolinfo(result);
						istoolLoaded = true;
						Tool tool_buy = getToolFromShopTools(result);
						if(tool_buy!=null){
							Intent intent = new Intent(BuyUseChoose.this, ToolDetailActivity.class);
							// ToolDetailActivity receives the matched Tool as an extra, together
							// with the flag value "other".
							intent.putExtra("flag", "other");
							intent.putExtra("tool", tool_buy);
							startActivity(intent);
						}
						else{
							new MessageDialog(BuyUseChoose.this, "商店没有您要买的道具").show();
						}

					}
				}else if(result.result.equals("error")){
					new MessageDialog(BuyUseChoose.this, "出错了").show();
				}
			}
			istoolLoading = false;
		}

	}


	private class UseToolTask extends MyAsyncTask<String, String, BuyToolInfo>{

		String exception = null;
		public UseToolTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isusetoolLoading = true;
		}

		@Override
		protected BuyToolInfo doInBackground(String... params) {
			BuyToolInfo useInfo = null;
			try {
				useInfo = GameLib.getInstance(BuyUseChoose.this).useTool("3");
			} catch (HttpException e) {
				exception = BuyUseChoose.this.getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = BuyUseChoose.this.getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = BuyUseChoose.this.getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			return useInfo;
		}

		@Override
		protected void onPostExecute(BuyToolInfo result) {
			super.onPostExecute(result);
			if(exception!=null){
				new MessageDialog(BuyUseChoose.this, exception).show();
			}else if(result!=null && result.result!=null){
				if(result.result.equals("suc")){
					isusetoolLoaded = true;
					// Closing this activity is tied to the success dialog's listener, so the
					// screen stays open until the dialog invokes it.
					View.OnClickListener l = new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							BuyUseChoose.this.finish();
						}

					};
					new MessageDialog(BuyUseChoose.this, "成功使用道具", l).show();
					// Sets the reload flag on each of the three screens that currently has a
					// static instance; null instances are skipped.
					if(MainToolActivity.instance!=null){
						MainToolActivity.instance.needReloadMyToolInfo = true;
					}
					if(MainInfoActivity.instance!=null){
						MainInfoActivity.instance.needReloadLikeInfo = true;
					}
					if(MainRankActivity.instance!=null){
						MainRankActivity.instance.needReloadInfo = true;
					}
				}else if(result.result.equals("error")){
					// On "error" the server's msg text is shown as it came back.
					new MessageDialog(BuyUseChoose.this, result.msg).show();
				}

			}
			isusetoolLoading = false;
		}

	}

	View.OnClickListener l = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Both buttons share this listener. The view id picks the task, and the loading flag
			// blocks a second start until onPostExecute clears it.
			switch (v.getId()) {
			case R.id.buy_use_button:
				if(!istoolLoading){
					new GetToolInfoTask(BuyUseChoose.this).execute();
				}
				break;
			case R.id.buy_use_use_button:
				if(!isusetoolLoading){
					new UseToolTask(BuyUseChoose.this).execute();
				}
				break;

			default:
				break;
			}
		}

	};
}
