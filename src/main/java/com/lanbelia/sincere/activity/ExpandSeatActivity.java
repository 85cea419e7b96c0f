/*
 * Shows a candidate partner's profile, passed as the "handperson" intent extra, under a header of
 * the player's own stats, and lets the player take that partner's hand or give up. onCreate binds
 * the views, fills the profile and starts GetHandInfoBoxTask, which loads a page of current hand
 * partners into the bottom gallery and reads the chair and free-box counts. The buy button rebinds
 * from chairNum: it either uses an owned tool (UseToolTask) or fetches the shop list
 * (GetToolInfoTask) and opens the tool detail screen. After a tool is used, a partner is deleted,
 * or the player returns from the detail screen, MenChooseTask sends the choice together with the
 * hand and heart member ids. Its reply either opens the failure splash or the send-message screen
 * and closes this one. The fields prepareHandGirl, from, needRetryHand and chairNum carry state
 * between these steps.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.adapter.HandGirlBottomAdapter;
import com.lanbelia.sincere.entity.BuyToolInfo;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.InfoBox;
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

public class ExpandSeatActivity extends BaseGameActivity { 
	/**
	 * Set in onCreate to the newest instance, so other code can reach this screen statically, and
	 * cleared in onDestroy.
	 */
	public static ExpandSeatActivity instance;
	private MyApplication app;
	private final int PAGE_SIZE_TOOLS = 60;// 道具每页的条目
	/**
	 * Made visible in onPause and hidden again in onResume, so it shows only while another screen
	 * covers this one.
	 */
	private View viewForDialog;
	private ImageView imageview_photo;
	private TextView textview_name;
	private TextView textview_age;
	private TextView textview_address;
	private TextView textview_height;
	private TextView textview_income;
	private TextView textview_housing;
	private TextView textview_children;
	private TextView textview_degree;
	private TextView textview_marriage;
	private TextView textview_num;
	private Button button_buy;
	private Button button_abandon;
	private Button button_edit;
	private Button button_ok;
	private Button button_topdiamond;
	private LinearLayout layout_transparent;
	/**
	 * Page number sent by GetHandInfoBoxTask, starting at 1; after a successful load it moves up
	 * by one if the server reports a higher last page, so a later request would ask for the next
	 * page.
	 */
	private int infobox_page = 1;
	/**
	 * Page size for the hand info box request, sent as a string.
	 */
	private final int PAGESIZE_PERSON = 10;

	/**
	 * Read from the "handperson" extra; setData dereferences it without a check, so the extra must
	 * be present. Its member_id is the hand id in every choose request made here.
	 */
	private PersonInfo prepareHandGirl;
	private HandGirlBottomAdapter handGirlBottomAdapter;
	public boolean needRetryHand;
	/**
	 * Shop tool with id "3", passed to ToolDetailActivity; stays null when the shop list has no
	 * tool with that id.
	 */
	private Tool tool_buy;
	
	private Gallery gallery;
	/**
	 * Overwritten in onCreate by the "from" extra, which defaults to 0; only the value 3 selects
	 * the branch that compares the hand and heart ids before choosing.
	 */
	private int from = -1;
	private ImageView imageView_topphoto;// 头像
	private TextView textView_topname, textView_toptop, textView_topticket,
			textView_topdollar,textView_topdiamond;// 名字、排行、钻石
	private int chairNum;//凳子数量
	private int freeBox;//空闲箱子数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expandseat);
		instance = this;
		app = (MyApplication) getApplicationContext();
		// Read before the views are filled, but only checked further down; the header and the
		// abandon label both depend on it.
		GameInfo gameInfo = app.getGameInfo();
		Intent intent = getIntent();
		prepareHandGirl = (PersonInfo) intent.getSerializableExtra("handperson");
		from = intent.getIntExtra("from", 0);
		// Views must be bound before setData and setListener, because both use the fields set
		// here.
		initView();
		setData();
		setListener();
		// Without game state the header cannot be filled, so the screen closes instead.
		if (gameInfo != null) {
			setTopData(gameInfo);
			// setTopData has just copied myInfo.u_sex into app.user_sex when it was non-null, so
			// this label follows the same sex code as the header, where "0" picks the girl avatar.
			if(app.user_sex.equals("0")){
				button_abandon.setText("放弃牵手男生");
			}else{
				button_abandon.setText("放弃牵手女生");
			}
		} else {
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The covering view is hidden again because this screen is now in front.
		viewForDialog.setVisibility(View.INVISIBLE);
		// needRetryHand is set by GetToolInfoTask just before ToolDetailActivity opens, so the
		// first return to this screen re-sends the choose request with the same hand and heart ids.
		if (this.needRetryHand) {
			this.needRetryHand = false;
			// Assumes the game state and its heart partner are still set when the player comes
			// back from the detail screen.
			PersonInfo loveGirl = app.getGameInfo().getHeartgirl();
			String loveUid = loveGirl.member_id;
			PersonInfo handGirl = prepareHandGirl;
			// Example: from is 3, the hand id equals the heart id and conceptMyClose is "0", so
			// the request sends "0" and cancels; any other from value always sends "1".
			if(from == 3){//其他人前来   
				//handGirl.member_id是否等于loveUid  	
				if(!handGirl.member_id.equals(loveUid)){//不相等, 牵手
					new MenChooseTask(this).execute("1", handGirl.member_id, loveUid);
				}else{
					if(loveGirl.conceptMyClose.equals("1")){//本人要牵手
						new MenChooseTask(this).execute("1", handGirl.member_id, loveUid);
					}else{//本人取消牵手
						new MenChooseTask(this).execute("0", handGirl.member_id, loveUid);
					}
				}
			}else{
				new MenChooseTask(this).execute("1", handGirl.member_id, loveUid);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Covers the screen while it is in the background; onResume hides the view again.
		viewForDialog.setVisibility(View.VISIBLE);
	}

	private void initView() {
		initMenu();
		gallery = (Gallery)findViewById(R.id.expandseat_handphotolist);
		imageview_photo = (ImageView) findViewById(R.id.expandseat_imageView_photo);
		textview_name = (TextView) findViewById(R.id.expandseat_textView_name);
		textview_age = (TextView) findViewById(R.id.expandseat_textView_age);
		textview_address = (TextView) findViewById(R.id.expandseat_textView_city);
		textview_height = (TextView) findViewById(R.id.expandseat_textView_height);
		textview_income = (TextView) findViewById(R.id.expandseat_textView_income);
		textview_housing = (TextView) findViewById(R.id.expandseat_textView_housing);
		textview_children = (TextView) findViewById(R.id.expandseat_textView_haveChildren);
		textview_degree = (TextView) findViewById(R.id.expandseat_textView_degree);
		textview_marriage = (TextView) findViewById(R.id.expandseat_textView_marrige);
		textview_num = (TextView) findViewById(R.id.expandseat_textView_num);
		
		imageView_topphoto = (ImageView) findViewById(R.id.homepage_imageView_photo);
		textView_topname = (TextView) findViewById(R.id.homepage_textView_name);
		textView_toptop = (TextView) findViewById(R.id.homepage_textView_top);
		textView_topticket = (TextView) findViewById(R.id.homepage_textView_ticket);
		textView_topdollar = (TextView) findViewById(R.id.homepage_textView_dollar);
		textView_topdiamond = (TextView) findViewById(R.id.homepage_textView_diamond);

		layout_transparent = (LinearLayout)findViewById(R.id.expand_layout_transparent);
		button_buy = (Button) findViewById(R.id.expandseat_button_buy);
		button_abandon = (Button) findViewById(R.id.expandseat_button_abandon);
		button_edit = (Button) findViewById(R.id.expandseat_button_edit);
		button_ok = (Button) findViewById(R.id.expandseat_button_ok);
		button_topdiamond = (Button) findViewById(R.id.tool_button_diamond);
		viewForDialog = findViewById(R.id.view_forShowDialog);
	}

	private void setData() {
		if (prepareHandGirl.picUrlMM != null
				&& URLUtil.isHttpUrl(prepareHandGirl.picUrlMM)) {
			// Tagging the view with the URL lets the callback drop a bitmap whose URL no longer
			// matches what the view should show.
			imageview_photo.setTag(prepareHandGirl.picUrlMM);
			// A non-null return is a bitmap the loader already has, and it is shown at once below;
			// otherwise the callback sets it once loading finishes.
			Bitmap cachedImage = app.getAsyncImageLoader().loadBitmapForView(
					this, prepareHandGirl.picUrlMM,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {
							String mUrl = (String) imageview_photo.getTag();
							if (mUrl.equals(imageUrl)) {
								imageview_photo.setImageBitmap(imageBitmap);
							}
						}
					}, 2);
			if (cachedImage != null) {
				imageview_photo.setImageBitmap(cachedImage);
			}
		}
		textview_name.setText(prepareHandGirl.u_name);
		textview_age.setText("年龄:" + prepareHandGirl.u_age);
		textview_address.setText("地区:" + prepareHandGirl.u_province);
		textview_height.setText("身高:" + prepareHandGirl.u_height);
		
		textview_marriage.setText("婚姻状况:" + prepareHandGirl.u_marrige);
		textview_degree.setText("学历:" + prepareHandGirl.u_degree);
		textview_housing.setText("住房:" + prepareHandGirl.u_housing);
		textview_children.setText("子女:" + prepareHandGirl.u_haveChildren);
		textview_income.setText("收入:" + prepareHandGirl.u_income);
		
		// Pads single digits to two places: showNum 7 shows "07", 12 shows "12".
		if(prepareHandGirl.showNum<10){
			textview_num.setText("0"+prepareHandGirl.showNum);
		}else{
			textview_num.setText(prepareHandGirl.showNum+"");
		}
		
		
		//加载数据
		handGirlBottomAdapter = new HandGirlBottomAdapter(ExpandSeatActivity.this);
		// The adapter must be attached before GetHandInfoBoxTask runs, because that task's
		// onPostExecute adds the loaded members to it.
		gallery.setAdapter(handGirlBottomAdapter);
		// View type 0 is the normal mode; the gallery click listener deletes only in type 1, which
		// the edit button switches on.
		handGirlBottomAdapter.refViewType(0);
		new GetHandInfoBoxTask(this).execute();
		// This first call runs while chairNum is still 0, so the button starts as the buy option;
		// GetHandInfoBoxTask calls initBuyButton again after reading the real count.
		initBuyButton();
	}
	
	// chairNum 在 GetHandInfoBoxTask 返回后再绑定一次
	private void initBuyButton() {
		// Each call replaces the previous listener, so the method can run again safely. With at
		// least one chair the tool is used directly; with none, the shared clickListener's buy
		// case fetches the shop list instead.
		if(chairNum>0){
			button_buy.setText("使用道具扩充");
			button_buy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new UseToolTask(ExpandSeatActivity.this).execute();
				}
			});
		}else{
			button_buy.setText("购买道具扩充");
			button_buy.setOnClickListener(clickListener);
		}
	}
	
	// 设置 Listener
	private void setListener() {
		button_abandon.setOnClickListener(clickListener);
		button_edit.setOnClickListener(clickListener);
		button_ok.setOnClickListener(clickListener);
		button_topdiamond.setOnClickListener(clickListener);
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int type = handGirlBottomAdapter.getViewType();
				// Deletes only in edit mode, and only for positions inside the loaded list; taps
				// at positions from getListSize onward do nothing.
				if(type == 1 && position<handGirlBottomAdapter.getListSize()){
					new DeleteFriendInfoBoxTask(ExpandSeatActivity.this).execute(position);
				}
			}
		});
	}
	
	/**
	 * One listener serves the diamond, buy, abandon, edit and ok buttons, telling them apart by
	 * view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tool_button_diamond:
				//购买钻石
				Intent intent = new Intent(ExpandSeatActivity.this, BuyDiamondActivity.class);
				ExpandSeatActivity.this.startActivity(intent);
				break;
			case R.id.expandseat_button_buy:
				// 购买道具
				new GetToolInfoTask(ExpandSeatActivity.this).execute();
				break;
			case R.id.expandseat_button_abandon:
				// 放弃牵手
				new MenChooseTask(ExpandSeatActivity.this).execute("0", "", app.getGameInfo().getHeartgirl().member_id);
				break;
			case R.id.expandseat_button_edit:
				//编辑
				button_ok.setVisibility(View.VISIBLE);
				handGirlBottomAdapter.refViewType(1);
				button_edit.setVisibility(View.GONE);
				layout_transparent.setVisibility(View.VISIBLE);
				break;
			case R.id.expandseat_button_ok:
				//确定
				layout_transparent.setVisibility(View.GONE);
				handGirlBottomAdapter.refViewType(0);
				button_ok.setVisibility(View.GONE);
				button_edit.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * Loads one page of the player's current hand partners and the chair and free-box counts, then
	 * refreshes the gallery and the buy button.
	 */
	private class GetHandInfoBoxTask extends MyAsyncTask<String, String, InfoBox> {

		/**
		 * Written on the background thread and read in onPostExecute; a non-null message wins over
		 * any result.
		 */
		String exception = null;

		public GetHandInfoBoxTask(final Activity context) {
			super(context, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			}, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected InfoBox doInBackground(String... params) {
			InfoBox infoBox = null;
			try {
				// Page number and page size are both sent as strings.
				infoBox = GameLib.getInstance(ExpandSeatActivity.this).getHandInfoBox(infobox_page+"", String.valueOf(PAGESIZE_PERSON));
			} catch (HttpException e) {
				exception = ExpandSeatActivity.this.getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = ExpandSeatActivity.this.getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = ExpandSeatActivity.this.getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			return infoBox;
		}

		@Override
		protected void onPostExecute(InfoBox result) {
			super.onPostExecute(result);
			if (exception!= null) {
				new MessageDialog(ExpandSeatActivity.this, exception).show();
			} else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					//赋值
					int number = Integer.parseInt(result.lastedPage);
					// Example: lastedPage "3" with infobox_page 1 moves the page to 2; when
					// lastedPage is "1", the page stays at 1.
					if(number>infobox_page){
						infobox_page++;
					}
					handGirlBottomAdapter.addAllItem(result.memberInfo);
					
					chairNum = Integer.parseInt(result.chairNum);
					freeBox = Integer.parseInt(result.freeBox);
					
					// The adapter gets the new counts before initBuyButton picks the button mode
					// from chairNum.
					handGirlBottomAdapter.refChairNum(chairNum);
					handGirlBottomAdapter.refFreeBox(freeBox);
					initBuyButton();
				} else if (result.result.equals("error")) {
					new MessageDialog(ExpandSeatActivity.this, "出错了").show();
				}
			}
		}
	}
	
	/**
	 * Deletes the hand partner at the given gallery position, then takes the hand of the
	 * candidate.
	 */
	private class DeleteFriendInfoBoxTask extends MyAsyncTask<Integer, String, InfoBox> {

		String exception = null;

		public DeleteFriendInfoBoxTask(final Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected InfoBox doInBackground(Integer... params) {
			InfoBox deleInfoBox = null;
			try {
				// Reads the adapter item on the background thread, using the position captured
				// when the item was tapped.
				PersonInfo personInfo = handGirlBottomAdapter.getItem(params[0]);
				// The server call gets the deleted person's sex code and member id.
				deleInfoBox = GameLib.getInstance(ExpandSeatActivity.this).deleteHandFriendInfoBox(personInfo.u_sex, personInfo.member_id);
			} catch (HttpException e) {
				exception = ExpandSeatActivity.this.getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = ExpandSeatActivity.this.getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = ExpandSeatActivity.this.getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			return deleInfoBox;
		}

		@Override
		protected void onPostExecute(InfoBox result) {
			super.onPostExecute(result);
			if (exception != null) {
				new MessageDialog(ExpandSeatActivity.this, exception).show();
			} else if(result!=null){
				if (result.result.equals("suc")) {
					// Nothing is chosen until the success dialog is dismissed; its handler repeats
					// the same from == 3 decision as onResume.
					new MessageDialog(ExpandSeatActivity.this, "删除已成功！", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PersonInfo loveGirl = app.getGameInfo().getHeartgirl();
							String loveUid = loveGirl.member_id;
							PersonInfo handGirl = prepareHandGirl;
							if(from == 3){
								//其他人前来   
								//handGirl.member_id是否等于loveUid  
								if(!handGirl.member_id.equals(loveUid)){//不相等, 牵手
									new MenChooseTask(ExpandSeatActivity.this).execute("1", handGirl.member_id, loveUid);
								}else{
									if(loveGirl.conceptMyClose.equals("1")){//本人要牵手
										new MenChooseTask(ExpandSeatActivity.this).execute("1", handGirl.member_id, loveUid);
									}else{//本人取消牵手
										new MenChooseTask(ExpandSeatActivity.this).execute("0", handGirl.member_id, loveUid);
									}
								}
							}else{
								new MenChooseTask(ExpandSeatActivity.this).execute("1", handGirl.member_id, loveUid);
							}
						}
					}).show();
				} else {
					// Any result other than "suc" shows the generic error, but a null result field
					// would be dereferenced here, unlike the other tasks, which check it first.
					new MessageDialog(ExpandSeatActivity.this, "出错了").show();
				}
			}
		}
	}
	
	/**
	 * Sends a choice: params are the flag ("1" to take a hand, "0" to give up), the hand member id
	 * and the heart member id.
	 */
	private class MenChooseTask extends MyAsyncTask<String, String, GameInfo> {

		String exception = null;

		public MenChooseTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected GameInfo doInBackground(String... params) {
			GameInfo gameInfo = null;
			try {
				gameInfo = GameLib.getInstance(ExpandSeatActivity.this).gameMenChoose(params[0], params[1], params[2]);
			} catch (HttpException e) {
				exception = ExpandSeatActivity.this.getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = ExpandSeatActivity.this.getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = ExpandSeatActivity.this.getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			return gameInfo;
		}

		@Override
		protected void onPostExecute(GameInfo result) {
			super.onPostExecute(result);
			if (exception != null) {
				new MessageDialog(ExpandSeatActivity.this, exception).show();
			} else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					// Step "7" opens the failure splash and step "100" goes on to messaging; both
					// close this screen. Any other step leaves it open with no message.
					if ("7".equals(result.step)) {
						// 游戏失败
						GameFailureSplash.launch(ExpandSeatActivity.this, MyApplication.Mode.Normal);
						ExpandSeatActivity.this.finish();
					} else if ("100".equals(result.step)) {
						// 还活着的话
						if (result.encourage != null&& result.encourage.size() > 0) {
							app.addAllEncourage(result.encourage);// 加油数据存起来
						}
						// Records the candidate as the hand partner in the local game state before
						// leaving.
						app.getGameInfo().setHandgirl(prepareHandGirl.member_id);
						GameSendMessageActivity.launch(ExpandSeatActivity.this,
							MyApplication.Mode.Normal);
						ExpandSeatActivity.this.finish();
					}
				} else if (result.result.equals("error")) {
					// A boxFull error shows the server message in a dialog with a do-nothing click
					// handler; every other error shows the plain dialog.
					if(result.errCode.equals("boxFull")){
						new MessageDialog(ExpandSeatActivity.this, result.msg, new View.OnClickListener() {
							@Override
							public void onClick(View v) {}
						}).show();
					}else{
						new MessageDialog(ExpandSeatActivity.this, result.msg).show();
					}
				}
			}

		}
	}
	
	
	/**
	 * Fetches the first page of up to 60 shop tools and opens the detail page for tool "3".
	 */
	private class GetToolInfoTask extends MyAsyncTask<String, String, ToolInfo> {
		String exception = null;

		public GetToolInfoTask(final Activity context) {
			super(context, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			}, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ToolInfo doInBackground(String... params) {
			ToolInfo toolInfo = null;
			try {
				// 加载第一页的六十条数据
				toolInfo = GameLib.getInstance(ExpandSeatActivity.this).getToolInfo("1", String.valueOf(PAGE_SIZE_TOOLS));
			} catch (HttpException e) {
				exception = ExpandSeatActivity.this.getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = ExpandSeatActivity.this.getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = ExpandSeatActivity.this.getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			return toolInfo;
		}

		@Override
		protected void onPostExecute(ToolInfo result) {
			super.onPostExecute(result);
			if (exception != null) {
				new MessageDialog(ExpandSeatActivity.this, exception).show();
			} else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					// An empty tool list does nothing at all, so no detail screen opens and no
					// retry is set up.
					if(result.tools.size()>0){
						// The full shop list is stored on the application object before the detail
						// screen opens.
						app.setToolinfo(result);
						tool_buy = getToolFromShopTools(result);
						// 跳转到道具的详情页面
						Intent intent = new Intent(ExpandSeatActivity.this,ToolDetailActivity.class);
						intent.putExtra("flag", "other");
						intent.putExtra("tool", tool_buy);
						startActivity(intent);
						// The flag is set right after the detail screen is started, so the next
						// onResume (when the player comes back) re-sends the choose request.
						needRetryHand = true;
					}
				} else if (result.result.equals("error")) {
					new MessageDialog(ExpandSeatActivity.this, "出错了").show();
				}
			}
		}

	}
	
	
	/**
	 * Uses the owned tool with id "3", the same id getToolFromShopTools looks for in the shop.
	 */
	private class UseToolTask extends MyAsyncTask<String, String, BuyToolInfo> {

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
			BuyToolInfo useInfo = null;
			try {
				useInfo = GameLib.getInstance(ExpandSeatActivity.this).useTool("3");
			} catch (HttpException e) {
				exception = ExpandSeatActivity.this.getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = ExpandSeatActivity.this.getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = ExpandSeatActivity.this.getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			return useInfo;
		}

		@Override
		protected void onPostExecute(BuyToolInfo result) {
			super.onPostExecute(result);
			if (exception != null) {
				new MessageDialog(ExpandSeatActivity.this, exception).show();
			} else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					//更新本地道具
					new MessageDialog(ExpandSeatActivity.this, "成功使用道具！", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Unlike onResume and the delete path, there is no from check here:
							// the ids are always compared and conceptMyClose decides the flag when
							// they match.
							PersonInfo loveGirl = app.getGameInfo().getHeartgirl();
                            String loveUid = loveGirl.member_id;
							PersonInfo handGirl = prepareHandGirl;
							if(!handGirl.member_id.equals(loveUid)){//不相等, 牵手
								new MenChooseTask(ExpandSeatActivity.this).execute("1", handGirl.member_id, loveUid);
							}else{
								if(loveGirl.conceptMyClose.equals("1")){//本人要牵手
									new MenChooseTask(ExpandSeatActivity.this).execute("1", handGirl.member_id, loveUid);
								}else{//本人取消牵手
									new MenChooseTask(ExpandSeatActivity.this).execute("0", handGirl.member_id, loveUid);
								}
							}
						}
					}).show();
					// Other screens found through their static instances are flagged to reload
					// their data; each one is skipped when that screen does not exist.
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
					new MessageDialog(ExpandSeatActivity.this, result.msg).show();
				}
			}

		}
	}
	
	/**
	 * 从商店道具中找出 id 为 "3" 的道具，没有则返回 null
	 */
	private Tool getToolFromShopTools(ToolInfo toolinfo_shop) {
		ArrayList<Tool> toollist = toolinfo_shop.tools;
		if (toollist != null) {
			int length = toollist.size();
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					// The first tool whose id equals "3" wins; later duplicates are never reached.
					if (toollist.get(i).id.equals("3")) {
						return toollist.get(i);
					}
				}
			}
		}
		return null;

	}
	
	/**
	 * Fills the header from myInfo; each text field is set only when its value is non-null, so
	 * missing values leave the layout's text unchanged.
	 */
	private void setTopData(GameInfo gameInfo) {
		if (gameInfo.myInfo != null) {
			if (gameInfo.myInfo.u_name != null)
				textView_topname.setText(gameInfo.myInfo.u_name);

			if (gameInfo.myInfo.rank != null) {
				String rank = gameInfo.myInfo.rank;
				// Example: a 10-character rank is replaced by the "无排名" label, while "123" is
				// shown as is.
				if (rank.length() > 9) {
					rank = "无排名";
				}
				textView_toptop.setText(rank);
			}

			if (gameInfo.myInfo.ticket_num != null) {
				textView_topticket.setText(gameInfo.myInfo.ticket_num);
			}

			if (gameInfo.myInfo.gold_num != null) {
				textView_topdollar.setText(gameInfo.myInfo.gold_num);
			}

			if (gameInfo.myInfo.demon_num != null) {
				textView_topdiamond.setText(gameInfo.myInfo.demon_num);
			}

			// 头像
			String sex = gameInfo.myInfo.u_sex;
			// "0" shows the girl image, and any other value, null included, shows the man image; a
			// valid http photo URL then replaces it.
			if ("0".equals(sex)) {
				imageView_topphoto.setImageResource(R.drawable.girl1);
			} else {
				imageView_topphoto.setImageResource(R.drawable.man1);
			}
			if (gameInfo.myInfo.u_pic != null&& URLUtil.isHttpUrl(gameInfo.myInfo.u_pic)) {
				Bitmap cachedImage = app.getAsyncImageLoader().loadBitmapForView(
						ExpandSeatActivity.this, gameInfo.myInfo.u_pic,
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageBitmap,
									String imageUrl) {
								imageView_topphoto.setImageBitmap(imageBitmap);
							}
						}, 2);
				if (cachedImage != null) {
					imageView_topphoto.setImageBitmap(cachedImage);
				}
			}

			if (gameInfo.myInfo.u_sex != null) {
				// Copied to app.user_sex, which onCreate reads right after this method to label
				// the abandon button.
				app.user_sex = gameInfo.myInfo.u_sex;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only when it still points to this screen, so a newer instance that replaced it
		// stays reachable.
		if (instance == this) {
			instance = null;
		}
	}
	
}
