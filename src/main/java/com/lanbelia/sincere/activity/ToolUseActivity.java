/*
 * Shows one tool received as the serialized "tool" extra of the launching intent, and lets the
 * user cancel or use it. onCreate binds the views, fills them from the tool and attaches one
 * shared click listener to both buttons. Cancel returns RESULT_CANCELED and closes the screen. Use
 * starts UseToolTask, which sends the request through GameLib in the background. It reports the
 * outcome in a MessageDialog, and on success updates the cached ticket count for one tool id,
 * flags three other screens to reload, and finishes from the dialog's click callback.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.BuyToolInfo;
import com.lanbelia.sincere.entity.Tool;
import com.lanbelia.sincere.network.AsyncImageLoader;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class ToolUseActivity extends BaseLeftActivity{

	private MyApplication app;
	
	/**
	 * Read once in onCreate and used by setData and UseToolTask. The intent must carry it, because
	 * setData dereferences it directly.
	 */
	private Tool tool;
	
	private Button button_buy,button_cancel;
	private ImageView imageView_pic;
	private TextView textView_name,textView_desc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tool_use);
		
		app = (MyApplication) getApplicationContext();
		tool = (Tool) getIntent().getSerializableExtra("tool");
		
		// Views are looked up first because setData and setListener both use the fields that
		// initView assigns.
		initView();
		setData(tool);
		setListener();
	}
	
	private void initView(){
		
		button_buy = (Button) findViewById(R.id.buy);
		button_cancel = (Button) findViewById(R.id.cancel);
		imageView_pic = (ImageView) findViewById(R.id.tool_detail_imageView_pic);
		textView_name = (TextView) findViewById(R.id.tool_detail_textView_name);
		textView_desc = (TextView) findViewById(R.id.tool_detail_textView_desc2);
		
	}
	
	/**
	 * Builds the image URL by putting a fixed host in front of tool_img, then fills in the name
	 * and description as given.
	 */
	private void setData(Tool tool){
		
		String picurl = "http://app.example" + tool.tool_img;
		if (picurl != null && URLUtil.isHttpUrl(picurl)) {
			AsyncImageLoader loader = app.getAsyncImageLoader();
			// A non-null return is shown at once, and the callback sets any bitmap the loader
			// delivers later, so both paths write the same ImageView.
			Bitmap cachedBitmap = loader.loadBitmapForView(this, picurl, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap bitmap, String uri) {
							imageView_pic.setImageBitmap(bitmap);
						}
					}, AsyncImageLoader.CACHE_TYPE_SD);
			if (cachedBitmap != null) {
				imageView_pic.setImageBitmap(cachedBitmap);
			}
		}
		textView_name.setText(tool.tool_title);
		textView_desc.setText(tool.tool_desc);
	}
	
	private void setListener(){
		button_cancel.setOnClickListener(l);
		button_buy.setOnClickListener(l);
	}
	
	/**
	 * One listener serves both buttons and dispatches on the clicked view's id.
	 */
	private View.OnClickListener l = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.cancel:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.buy:
				new UseToolTask(ToolUseActivity.this).execute();
				break;
			}
		}
	};
	
	/**
	 * Runs the use-tool request off the UI thread. Failures become a message string in exception
	 * rather than being thrown.
	 */
	private class UseToolTask extends MyAsyncTask<String, String, BuyToolInfo>{
        /**
         * Set only when doInBackground catches an error. When it is non-null, onPostExecute shows
         * it and ignores the result.
         */
        String exception = null;
        public UseToolTask(Activity context) {
            super(context, null, true, true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BuyToolInfo doInBackground(String... params) {
            BuyToolInfo info = null;
            try {
            	// id wins when it is non-empty, then tool_id, and otherwise the empty string is
            	// sent. For example, id "" with tool_id "4" gives "4".
            	String tool_id = "";
            	if(tool.id != null && !tool.id.equals("")){
            		tool_id = tool.id;
            	}else if(tool.tool_id != null && !tool.tool_id.equals("")){
            		tool_id = tool.tool_id;
            	}
            	
                // Any exception thrown here leaves info null, so only the exception message
                // reaches the user.
                info = GameLib.getInstance(ToolUseActivity.this).useTool(tool_id);
            } catch (HttpException e) {
                // HTTP and I/O failures share the network message, while a JSON failure gets its
                // own message.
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
        protected void onPostExecute(BuyToolInfo result) {
            super.onPostExecute(result);
            // The error message takes priority. A null result with no exception shows nothing.
            if (exception != null) {
                MessageDialog dialog = new MessageDialog(ToolUseActivity.this, exception);
                dialog.show();
            } else if (result != null) {
                // Only "suc" and "error" are acted on, and any other value leaves the screen
                // unchanged.
                if (result.result != null) {
                	if (result.result.equals("suc")) {
                		
                		// Resolves the id the same way doInBackground did, so the ticket check
                		// matches the id that was sent.
                		String tool_id = "";
                    	if(tool.id != null && !tool.id.equals("")){
                    		tool_id = tool.id;
                    	}else if(tool.tool_id != null && !tool.tool_id.equals("")){
                    		tool_id = tool.tool_id;
                    	}
                    	
                    	// For id "4" the cached ticket_num string goes up by one, for example "7"
                    	// becomes "8". The update is skipped when any link in the chain is null or
                    	// the count is empty.
                    	if(tool_id.equals("4")){
                    		if(app.getGameInfo() != null && app.getGameInfo().myInfo != null 
                            		&& app.getGameInfo().myInfo.ticket_num != null && !app.getGameInfo().myInfo.ticket_num.equals("")){
                            	int ticket = Integer.parseInt(app.getGameInfo().myInfo.ticket_num)+1;
                            	app.getGameInfo().myInfo.ticket_num = ticket+"";
                            }
                    	}
                    	
                    	// The fixed text is followed by the tool title, and clicking the dialog
                    	// finishes this activity.
                    	MessageDialog dialog = new MessageDialog(ToolUseActivity.this, 
                				"\u6210\u529f\u4f7f\u7528\u9053\u5177\uff1a" +tool.tool_title, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								});
                		dialog.show();
                		// Each flag is set only when that screen's static instance is non-null.
                		if (MainToolActivity.instance != null) {
                			MainToolActivity.instance.needReloadMyToolInfo = true;
                		}
                		if (MainInfoActivity.instance != null) {
                			MainInfoActivity.instance.needReloadLikeInfo = true;
                		}
                		if (MainRankActivity.instance != null) {
                			MainRankActivity.instance.needReloadInfo = true;
                		}
                	} else if (result.result.equals("error")) {
                		// Shows the message text the server returned for the failure.
                		MessageDialog dialog = new MessageDialog(ToolUseActivity.this, result.msg);
                		dialog.show();
                	}
                }
            }
        }

    }

}
