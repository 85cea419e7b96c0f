/*
 * Shows one member's profile, passed as the "person" extra, and offers a single action on it. When
 * personInfo.giftNum is above zero, the button runs SendGiftTask, which calls GameLib.sendGift
 * with "5". Otherwise it runs GetToolInfoTask, which fetches the shop list, picks the tool whose
 * id is "5" and opens ToolDetailActivity with that tool and the person. In each task,
 * doInBackground saves a failure message in its own exception field, and onPostExecute shows that
 * message in a MessageDialog before it looks at any result.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.entity.Tool;
import com.lanbelia.sincere.entity.ToolInfo;
import com.lanbelia.sincere.network.AsyncImageLoader;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONException;

public class SendBuyGift extends Activity {

	/**
	 * Read by initView, setData and both tasks; the "person" extra must be present, because
	 * initView dereferences it immediately.
	 */
	private PersonInfo personInfo;
	private ImageView imageView_photo;
	private TextView textview_Name;
	private TextView textview_Age;
	private TextView textview_Address;
	private TextView textview_High;
	private TextView textview_Degree;
	private TextView textview_Marriage;
	private TextView textview_HaveChildren;
	private TextView textview_Housing;
	private TextView textView_Income;
	private TextView textView_title;
	private Button button_close;
	private Button button_send_gift;
	/**
	 * Shown in place of button_send_gift when the member is already a contact; onCreate makes
	 * exactly one of the two visible.
	 */
	private Button button_send_gift_disable;
	
	private MyApplication app;
	/**
	 * Set by GetToolInfoTask to the shop entry found by getToolFromShopTools, or to null when that
	 * search fails.
	 */
	private Tool tool_buy;
	/**
	 * Passed to getToolInfo as the string "60"; getToolFromShopTools searches only the tools
	 * returned by that one request.
	 */
	private final int PAGE_SIZE = 60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_buy_gift);
		app = (MyApplication) getApplicationContext();
		Intent intent = getIntent();
		personInfo = (PersonInfo) intent.getSerializableExtra("person");
		// Defaults to false, so a caller that omits the extra leaves the send button enabled
		// unless inMyMsgBox says otherwise.
		boolean disable = intent.getBooleanExtra("disable", false);
		// initView reads personInfo.giftNum, so personInfo has to be assigned before this call.
		initView();
		// setData writes into the views that initView looked up, so it has to run after initView.
		setData(personInfo);
		// inMyMsgBox may be null and is checked, but u_sex is used without a check here and in
		// setData, so it must be non-null.
		if (disable || (personInfo.inMyMsgBox != null && personInfo.inMyMsgBox.equals("1"))) {			
			button_send_gift.setVisibility(View.INVISIBLE);
			button_send_gift_disable.setVisibility(View.VISIBLE);
			// A u_sex of "0" picks the female wording, and any other value picks the male wording;
			// setData makes the same split for the placeholder picture.
			if (personInfo.u_sex.equals("0")) {
				textView_title.setText("她已经是您的联系人了！");
			} else {
				textView_title.setText("他已经是您的联系人了！");
			}
		} else {
			button_send_gift.setVisibility(View.VISIBLE);
			button_send_gift_disable.setVisibility(View.INVISIBLE);
		}
		
	}
	
	private void initView(){
		
		imageView_photo = (ImageView) findViewById(R.id.send_buy_imageView_photo);
		textview_Name = (TextView) findViewById(R.id.send_buy_textView_name);
		textview_Age = (TextView) findViewById(R.id.send_buy_textView_age);
		textview_Address = (TextView) findViewById(R.id.send_buy_textView_city);
		textview_High = (TextView) findViewById(R.id.send_buy_textView_height);
		textview_Marriage = (TextView) findViewById(R.id.send_buy_textView_marrige);
		textview_Degree = (TextView) findViewById(R.id.send_buy_textView_degree);
		textview_Housing = (TextView) findViewById(R.id.send_buy_textView_housing);
		textview_HaveChildren = (TextView) findViewById(R.id.send_buy_textView_haveChildren);
		textView_Income = (TextView) findViewById(R.id.send_buy_textView_income);
		
		button_send_gift = (Button) findViewById(R.id.send_buy_button);
		button_send_gift_disable = (Button) findViewById(R.id.send_buy_button_disable);
		textView_title = (TextView) findViewById(R.id.send_buy_textView_title);
		
		button_close = (Button) findViewById(R.id.send_buy_button_close);
		button_close.setOnClickListener(clickListener);
		
		// A giftNum of 0 or below makes the button a buy button bound to buyClickListener; only a
		// positive count binds it to clickListener, which sends directly.
		if (personInfo.giftNum > 0) {
			button_send_gift.setText("赠送礼物");
			button_send_gift.setOnClickListener(clickListener);
		} else {
			button_send_gift.setText("购买礼物");
			button_send_gift.setOnClickListener(buyClickListener);
		}
	}
	
	/**
	 * 设置控件数据
	 */
	private void setData(PersonInfo personInfo) {
		if (personInfo.u_sex.equals("0")) {
			// Placeholder picture, which stays in place unless the remote photo below loads.
			imageView_photo.setImageResource(R.drawable.girl1);
		} else {
			imageView_photo.setImageResource(R.drawable.man1);
		}
		if (personInfo.picUrlMM != null && URLUtil.isHttpUrl(personInfo.picUrlMM)) {
			// The loader may return a cached bitmap right away and also call imageLoaded later;
			// both paths put the bitmap into the same ImageView.
			Bitmap cache = this.app.getAsyncImageLoader().loadBitmapForView(SendBuyGift.this, personInfo.picUrlMM, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					imageView_photo.setImageBitmap(bitmap);
				}
			}, AsyncImageLoader.CACHE_TYPE_SD);
			// A null return means nothing is cached yet, and the callback will supply the image if
			// the download succeeds.
			if (cache != null) {
				imageView_photo.setImageBitmap(cache);
			}
		} 
		if (personInfo.u_name != null) {
			textview_Name.setText(personInfo.u_name);
		}
		if (personInfo.u_age != null) {
			textview_Age.setText("年龄：" + personInfo.u_age);
		}
		// The region line is written only when both parts are present; otherwise the layout's own
		// text is kept.
		if (personInfo.u_country != null && personInfo.u_province != null) {
			textview_Address.setText("地区：" + personInfo.u_country+ "，" + personInfo.u_province);
		}
		if (personInfo.u_height != null) {
			textview_High.setText("身高：" + personInfo.u_height);
		}
		if (personInfo.u_degree != null) {
			textview_Degree.setText("学历：" + personInfo.u_degree);
		}
		if (personInfo.u_marrige != null) {
			textview_Marriage.setText("婚姻状况：" + personInfo.u_marrige);
		}
		if (personInfo.u_income != null) {
			textView_Income.setText("收入：" + personInfo.u_income);
		}
		if (personInfo.u_housing != null) {
			textview_Housing.setText("住房：" + personInfo.u_housing);
		}
		if (personInfo.u_haveChildren != null) {
			textview_HaveChildren.setText("子女：" + personInfo.u_haveChildren);
		}
	}
	
	/** 赠送礼物异步类	 */
	private class SendGiftTask extends MyAsyncTask<String, String, BuyToolInfo> {
		/**
		 * Written in doInBackground and read in onPostExecute; a non-null value means the result
		 * is ignored and only this message is shown.
		 */
		String exception = null;
		public SendGiftTask(Activity context) {
			super(context, null, true, true);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected BuyToolInfo doInBackground(String... params) {
			BuyToolInfo info = null;
			try {
				// Any of the three caught exceptions leaves info null, so onPostExecute sees a
				// null result together with a message.
				info = GameLib.getInstance(SendBuyGift.this)
						.sendGift("5", personInfo.u_sex,
								personInfo.member_id);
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

		protected void onPostExecute(BuyToolInfo result) {
			super.onPostExecute(result);
			// Failure is checked first, so a network or JSON error always wins over a partial
			// result.
			if (exception != null) {
				new MessageDialog(SendBuyGift.this, exception).show();
			} else if (result != null) {
				if (result.result != null) {
					// "suc" shows a dialog whose click closes this screen, and "error" shows the
					// server's msg. Any other result value, or a null one, shows nothing.
					if (result.result.equals("suc")) {
						new MessageDialog(SendBuyGift.this, "礼物成功送出",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										SendBuyGift.this.finish();
									}
								}).show();
					} else if (result.result.equals("error")) {
						new MessageDialog(SendBuyGift.this, result.msg).show();
					}
				}
			}
		}
	}

	/** 获取所有道具异步类	 */
	private class GetToolInfoTask extends
			MyAsyncTask<String, String, ToolInfo> {
		String exception = null;
		public GetToolInfoTask(Activity context) {
			// The cancel listener does nothing, so cancelling the progress dialog only dismisses
			// it.
			super(context, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			}, true, true);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected ToolInfo doInBackground(String... params) {
			ToolInfo info = null;
			try {
				// Passes "1" and PAGE_SIZE as strings, for example "1" and "60".
				info = GameLib.getInstance(SendBuyGift.this).getToolInfo("1",
						PAGE_SIZE + "");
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

		protected void onPostExecute(ToolInfo result) {
			super.onPostExecute(result);
			if (exception != null) {
				new MessageDialog(SendBuyGift.this, exception).show();
			} else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					// A successful reply with an empty tools list shows no dialog at all.
					if (result.tools.size() > 0) {
						// The fetched list is stored on the application object before the search,
						// even if tool "5" turns out to be absent.
						app.setToolinfo(result);
						tool_buy = getToolFromShopTools(result);
						if (tool_buy != null) {
							Intent intent = new Intent(SendBuyGift.this,
									ToolDetailActivity.class);
							intent.putExtra("flag", "other");
							intent.putExtra("tool", tool_buy);
							intent.putExtra("person", personInfo);
							startActivity(intent);
							// This screen closes after the detail screen is started, so going back
							// does not return here.
							finish();
						} else {
							new MessageDialog(SendBuyGift.this, "商店没有您要买的道具").show();
						}
					}
				} else if (result.result.equals("error")) {
					new MessageDialog(SendBuyGift.this, "出错了").show();
				}
			}
		}
	}

	/**
	 * Linear scan that returns the first tool whose id equals "5". It returns null when the list
	 * is null, empty or has no match, and each tool's id must be non-null.
	 */
	private Tool getToolFromShopTools(ToolInfo toolInfo) {
		ArrayList<Tool> tools = toolInfo.tools;
		if (tools != null) {
			int len = tools.size();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					if (tools.get(i).id.equals("5")) {
						return tools.get(i);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Shared by the close button and, when giftNum is positive, the send button; it dispatches on
	 * the view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.send_buy_button_close:
				SendBuyGift.this.finish();
				break;
			case R.id.send_buy_button:
				new SendGiftTask(SendBuyGift.this).execute();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Attached only when giftNum is 0 or below; each click starts a new shop request.
	 */
	View.OnClickListener buyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 获取商店信息
			new GetToolInfoTask(SendBuyGift.this).execute();
		}
	};
	
}
