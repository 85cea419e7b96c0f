/*
 * Shows ranking lists of the opposite sex: three ranking lists and a personal-rank page, switched
 * by a radio group over a ViewFlipper. onCreate fills the header from the application's GameInfo,
 * picks the opposite sex code and fetches the heart list. Each other tab fetches its data when it
 * is selected, through a MyAsyncTask subclass that raises a loading flag in onPreExecute and
 * lowers it when it finishes or is cancelled. Per-list loaded flags and the public needReloadInfo
 * flag decide when a tab fetches again. The two brush buttons either open the tool detail screen
 * after fetching the shop's tools or send a use-tool request, and myToolNum decides whether the
 * use button works.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.adapter.RankAdapter;
import com.lanbelia.sincere.entity.BuyToolInfo;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.MyRankInfo;
import com.lanbelia.sincere.entity.RankInfo;
import com.lanbelia.sincere.entity.Tool;
import com.lanbelia.sincere.entity.ToolInfo;
import com.lanbelia.sincere.network.AsyncImageLoader;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.utils.AnimUtils;
import com.lanbelia.sincere.view.CircleFlowIndicator;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;
import com.lanbelia.sincere.view.ViewFlow;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONException;

public class MainRankActivity extends BaseLeftActivity {
	private MyApplication app;
	/** 菜单组件 */
	private RadioGroup radioGroup_menu;
	/** 菜单组件 */
	private RadioButton radioButton_heart;
	private ImageView imageView_photo;
	private TextView textView_ticket, textView_dollar, textView_diamond,
			textView_name, textView_top, textView_heart, textView_local,
			textView_rate, textView_heart_local, textView_heart_world;
	private Button button_diamond, button_usebrush, button_buybrush;

	private CircleFlowIndicator indic_heart, indic_hand, indic_public;

	private RankAdapter adapter_heart, adapter_hand, adapter_public;

	/**
	 * Each list request asks for page "1" with this size, sent as the string "100"; no later page
	 * is ever requested.
	 */
	private final int PAGE_SIZE = 100;
	/**
	 * A loading flag is raised in a task's onPreExecute and lowered at the end of onPostExecute or
	 * by the dialog's cancel listener; while it is up, the tab listener will not start a second
	 * task for that list.
	 */
	private boolean isHeartLoading = false, isHandLoading = false,
			isPublicLoading = false, isMyRankLoading = false;
	/**
	 * A list's loaded flag is set only by a successful reply with at least one row, so an empty
	 * list stays unloaded and is fetched again on every selection; isLastInfoLoad is never reset,
	 * so the personal page loads once per activity.
	 */
	private boolean isHeartLoadAll = false, isHandLoadAll = false,
			isPublicLoadAll = false, isLastInfoLoad = false;

	/**
	 * Starts at 0, so the useBrush call in initView disables the use button until
	 * GetMyRankInfoTask sets the count; each successful use lowers it by one.
	 */
	private int myToolNum;
	/**
	 * Made visible in onPause and hidden again in onResume, so it covers the screen only while the
	 * activity is not in front.
	 */
	private View viewForDialog;
	/**
	 * Set by GetToolInfoTask or by MyRankUseToolTask; its tool_title goes into the message after a
	 * successful use.
	 */
	private Tool tool_buy;

	private View viewGuide;

	/** ViewFlipper组件,用于左右切换 */
	private ViewFlipper viewFlipper;
	/** 排行列表视图 */
	private ViewFlow viewFlow_heart, viewFlow_hand, viewFlow_public;

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at the activity being
	 * destroyed.
	 */
	public static MainRankActivity instance;

	/** 性别设置 ,0女1男*/
	private String sex = "0";

	/**
	 * 重新加载信息的标志,在第一次加载信息之后,如果从别的页面跳转过来时,判断标志,重新加载
	 */
	public boolean needReloadInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank);
		instance = this;
		app = (MyApplication) getApplicationContext();
		GameInfo gameInfo = app.getGameInfo();
		initView();
		setData();
		setListener();
		if (gameInfo != null) {
			// The personal info may be missing, so the sex code is read null-safely and the
			// default "0" is kept for anything but "0" or "1"; a user with code "1" gets sex "0",
			// and the reverse.
			String userSex = gameInfo.myInfo != null ? gameInfo.myInfo.u_sex : null;
			/* 取异性的排行数据。云端取的时候，男是1，女是0 */
			if ("0".equals(userSex)) {
				sex = "1";
			} else if ("1".equals(userSex)) {
				sex = "0";
			}
			setTopData(gameInfo);
			// Only the heart list is fetched at startup; the other lists wait until their tab is
			// chosen.
			new GetHeartRankTask(this).execute(sex);
		} else {
			// Without GameInfo there is no header data and no sex code, so the screen closes at
			// once.
			finish();
		}
		app.getAsyncImageLoader().recycleBitmaps();
	}

	@Override
	protected void onResume() {
		super.onResume();
		viewForDialog.setVisibility(View.INVISIBLE);
		if (needReloadInfo) {
			// The loaded rank lists are marked stale, so tabs not shown now refetch when selected
			// even after the shown tab's reload clears needReloadInfo.
			isHeartLoadAll = isHandLoadAll = isPublicLoadAll = false;
			// Child 0 is the heart list, 1 the public list and 2 the hand list; child 3, the
			// personal page, falls to default and is not reloaded here.
			switch (viewFlipper.getDisplayedChild()) {
			case 0:
				new GetHeartRankTask(this).execute(sex);
				break;
			case 1:
				new GetPublicRankTask(this).execute(sex);
				break;
			case 2:
				new GetHandRankTask(this).execute(sex);
				break;
			default:
				break;
			}
		}
		initGuide("rank");
	}

	private void initGuide(String key) {
		// A value of -1 means the guide for this key has not been seen: it is recorded and the
		// guide stays shown; on any later visit the guide is hidden.
		if (app.getFirstGuide(key) == -1) {
			app.setFirstGuide(key);
		} else {
			viewGuide.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		viewForDialog.setVisibility(View.VISIBLE);

	}

	/** 控件初始化 */
	private void initView() {
		initMenu();
		viewFlipper = (ViewFlipper) findViewById(R.id.rank_viewFlipper);
		radioGroup_menu = (RadioGroup) findViewById(R.id.rank_radioGroup_menu);
		radioButton_heart = (RadioButton) findViewById(R.id.rank_radioButton_heart);
		viewFlow_heart = (ViewFlow) findViewById(R.id.rank_viewFlow_heart);
		viewFlow_hand = (ViewFlow) findViewById(R.id.rank_viewFlow_hand);
		viewFlow_public = (ViewFlow) findViewById(R.id.rank_viewFlow_public);
		indic_heart = (CircleFlowIndicator) findViewById(R.id.rank_circleFlowIndicator_heart);
		// The page indicators stay hidden until their list gets its first non-empty reply.
		indic_heart.setVisibility(View.INVISIBLE);
		indic_hand = (CircleFlowIndicator) findViewById(R.id.rank_circleFlowIndicator_hand);
		indic_hand.setVisibility(View.INVISIBLE);
		indic_public = (CircleFlowIndicator) findViewById(R.id.rank_circleFlowIndicator_public);
		indic_public.setVisibility(View.INVISIBLE);
		viewFlow_heart.setFlowIndicator(indic_heart);
		viewFlow_hand.setFlowIndicator(indic_hand);
		viewFlow_public.setFlowIndicator(indic_public);

		textView_heart = (TextView) findViewById(R.id.rank_myRank_textView_heart);
		textView_rate= (TextView) findViewById(R.id.rank_myRank_textView_heart_rate);
		textView_heart_local = (TextView) findViewById(R.id.rank_myRank_textView_heart_rank_local);
		textView_heart_world = (TextView) findViewById(R.id.rank_myRank_textView_heart_rank_world);
		textView_local = (TextView) findViewById(R.id.rank_myRank_textView_local);

		imageView_photo = (ImageView) findViewById(R.id.homepage_imageView_photo);
		textView_name = (TextView) findViewById(R.id.homepage_textView_name);
		textView_top = (TextView) findViewById(R.id.homepage_textView_top);
		textView_ticket = (TextView) findViewById(R.id.homepage_textView_ticket);
		textView_dollar = (TextView) findViewById(R.id.homepage_textView_dollar);
		textView_diamond = (TextView) findViewById(R.id.homepage_textView_diamond);
		button_diamond = (Button) findViewById(R.id.rank_button_diamond);
		button_buybrush = (Button) findViewById(R.id.rank_myRank_buybrush);
		button_usebrush = (Button) findViewById(R.id.rank_myRank_usebrush);
		// myToolNum is still 0 here, so this call always leaves the use button disabled.
		useBrush();
		viewForDialog = findViewById(R.id.view_forShowDialog);
		viewGuide = findViewById(R.id.view_rank);
		// The inherited rankBtn is shown as selected and made unclickable, so tapping it on this
		// screen does nothing.
		rankBtn.setBackgroundResource(R.drawable.main_top_2);

		rankBtn.setClickable(false);
		button_buybrush.setOnClickListener(clickListener);
		viewGuide.setOnClickListener(clickListener);
	}

	/**
	 * The button state comes from myToolNum at the moment of this call. With a count of zero no
	 * click listener is attached, so the button only looks disabled and does nothing. It runs
	 * again when the my-rank reply brings the count.
	 */
	private void useBrush() {
		if (myToolNum > 0) {
			button_usebrush.setClickable(true);
			button_usebrush.setOnClickListener(clickListener);
		} else {
			button_usebrush.setClickable(false);
			button_usebrush.setBackgroundResource(R.drawable.button_clear3);
			button_usebrush.setTextColor(getResources().getColor(
					R.color.color_disable));
		}
	}

	/** 设置切换动画和列表适配器 */
	private void setData() {
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.infromright));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.outtoleft));
		// setData runs before setListener, so checking the heart button here does not fire the tab
		// listener; onCreate starts the heart task itself.
		radioButton_heart.setChecked(true);

		adapter_heart = new RankAdapter(this);
		viewFlow_heart.setAdapter(adapter_heart);

		adapter_hand = new RankAdapter(this);
		viewFlow_hand.setAdapter(adapter_hand);

		adapter_public = new RankAdapter(this);
		viewFlow_public.setAdapter(adapter_public);
	}

	/** 设置监听 */
	private void setListener() {
		button_diamond.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainRankActivity.this,
						BuyDiamondActivity.class);
				startActivity(intent);
			}
		});
		radioGroup_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rank_radioButton_heart:
					// A list is fetched when it has never loaded or a reload was requested, and no
					// fetch for it is running; for example, with isHeartLoadAll true,
					// needReloadInfo false and no task running, it only switches the view.
					if ((!isHeartLoadAll || needReloadInfo) && !isHeartLoading) {
						new GetHeartRankTask(MainRankActivity.this)
								.execute(sex);
					}
					viewFlipper.setDisplayedChild(0);
					break;
				case R.id.rank_radioButton_public:
					if ((!isPublicLoadAll || needReloadInfo) && !isPublicLoading) {
						new GetPublicRankTask(MainRankActivity.this)
								.execute(sex);
					}
					viewFlipper.setDisplayedChild(1);
					break;
				case R.id.rank_radioButton_hand:
					if ((!isHandLoadAll || needReloadInfo) && !isHandLoading) {
						new GetHandRankTask(MainRankActivity.this).execute(sex);
					}
					viewFlipper.setDisplayedChild(2);
					break;
				case R.id.rank_radioButton_last:
					// The personal page ignores needReloadInfo; after one successful load it is
					// only shown.
					if (!isLastInfoLoad && !isMyRankLoading) {
						new GetMyRankInfoTask(MainRankActivity.this)
								.execute();
					}
					viewFlipper.setDisplayedChild(3);
					break;
				default:
					break;
				}
			}
		});
	}

	private void setTopData(GameInfo gameInfo) {
		if (gameInfo.myInfo != null) {
			// 用户名
			if (gameInfo.myInfo.u_name != null) {
				textView_name.setText(gameInfo.myInfo.u_name);
			}
			// 排名
			if (gameInfo.myInfo.rank != null) {
				String str = gameInfo.myInfo.rank;
				// Any rank text longer than nine characters is shown as "无排名" instead; a
				// ten-character value, for example, is replaced.
				if (str.length() > 9) {
					str = "无排名";
				}
				textView_top.setText(str);
			}
			// 花票
			if (gameInfo.myInfo.ticket_num != null) {
				textView_ticket.setText(gameInfo.myInfo.ticket_num);
			}
			// 金币
			if (gameInfo.myInfo.gold_num != null) {
				textView_dollar.setText(gameInfo.myInfo.gold_num);
			}
			// 钻石
			if (gameInfo.myInfo.demon_num != null) {
				textView_diamond.setText(gameInfo.myInfo.demon_num);
			}

			// Code "0" gets the girl picture and any other value the man picture; a downloaded
			// photo below replaces it.
			if ("0".equals(gameInfo.myInfo.u_sex)) {
				imageView_photo.setImageResource(R.drawable.girl1);
			} else {
				imageView_photo.setImageResource(R.drawable.man1);
			}

			// 用户头像，网络加载
			if (gameInfo.myInfo.u_pic != null
					&& URLUtil.isHttpUrl(gameInfo.myInfo.u_pic)) {
				// Only http URLs are loaded; a non-null return is shown at once, and the callback
				// sets the image when a load completes.
				Bitmap bitmap = app.getAsyncImageLoader().loadBitmapForView(
						this, gameInfo.myInfo.u_pic,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap bitmap, String url) {
								imageView_photo.setImageBitmap(bitmap);

							}
						}, AsyncImageLoader.CACHE_TYPE_SD);
				if (bitmap != null) {
					imageView_photo.setImageBitmap(bitmap);
				}

			}
			if (gameInfo.myInfo.u_sex != null) {
				// The user's sex code is also stored on the application object when present.
				app.user_sex = gameInfo.myInfo.u_sex;
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing only a matching reference keeps a newer instance from being cleared by an older
		// one's destroy.
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Returns the first shop tool whose id is "2", the same id the use-tool request sends, or null
	 * when the list is null, empty or has no match.
	 */
	private Tool getToolFromShopTools(ToolInfo toolInfo) {
		ArrayList<Tool> tools = toolInfo.tools;
		if (tools != null) {
			int len = tools.size();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					if (tools.get(i).id.equals("2")) {
						return tools.get(i);
					}
				}
			}
		}
		return null;
	}

	/** 通过AsyncTask经网络获取信息 */
	private class GetHeartRankTask extends MyAsyncTask<String, String, RankInfo> {

		String exception = null;

		public GetHeartRankTask(Activity context) {
			// Cancelling the progress dialog lowers the loading flag, so choosing the tab again
			// can start a new fetch.
			super(context, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isHeartLoading = false;
				}
			}, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isHeartLoading = true;
		}

		@Override
		protected RankInfo doInBackground(String... params) {
			// The heart list sends type "0"; the public list sends "1" and the hand list "2", each
			// with page "1" and PAGE_SIZE.
			try {
				return GameLib.getInstance(MainRankActivity.this)
						.getRankInfo(params[0], "0", "1", PAGE_SIZE + "");
			} catch (HttpException e) {
				// Each caught failure turns into a message string and a null result; onPostExecute
				// shows the message instead of touching the list.
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(RankInfo result) {
			super.onPostExecute(result);
			if (exception != null) {
				MessageDialog dialog = new MessageDialog(MainRankActivity.this,
						exception);
				dialog.show();
			} else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					// Only a non-empty reply replaces the rows; an empty one keeps any rows shown
					// and leaves the list unloaded.
					if (result.rankMemberInfo.size() > 0) {
						isHeartLoadAll = true;
						// needReloadInfo is cleared by whichever list first loads, which is why
						// onResume resets the other lists' loaded flags.
						needReloadInfo = false;
						adapter_heart.clear();
						adapter_heart.addItem(result.rankMemberInfo);
						indic_heart.setVisibility(View.VISIBLE);
						// Every successful non-empty rank reply also stores freeBox and chairNum
						// on the application, parsed from the reply's strings.
						app.freeBox = Integer.parseInt(result.freeBox);
						app.chairNum = Integer.parseInt(result.chairNum);
					}
				} else if (result.result.equals("error")) {
					MessageDialog dialog = new MessageDialog(
							MainRankActivity.this, "出错了");
					dialog.show();
				}
			}
			// The flag is lowered whatever the outcome, so an error or empty reply still allows a
			// retry.
			isHeartLoading = false;
		}
	}

	/** 通过AsyncTask经网络获取信息 */
	private class GetHandRankTask extends MyAsyncTask<String, String, RankInfo> {

		String exception = null;

		public GetHandRankTask(Activity context) {
			super(context, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isHandLoading = false;
				}
			}, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isHandLoading = true;
		}

		@Override
		protected RankInfo doInBackground(String... params) {
			try {
				// Same request as the heart list, with type "2"; its reply updates the hand list,
				// indicator and flag.
				return GameLib.getInstance(MainRankActivity.this)
						.getRankInfo(params[0], "2", "1", PAGE_SIZE + "");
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
			return null;
		}

		@Override
		protected void onPostExecute(RankInfo result) {
			super.onPostExecute(result);
			if (exception != null) {
				MessageDialog dialog = new MessageDialog(MainRankActivity.this,
						exception);
				dialog.show();
			} else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					// As for the heart list, only a non-empty reply marks the hand list loaded and
					// clears needReloadInfo.
					if (result.rankMemberInfo.size() > 0) {
						isHandLoadAll = true;
						needReloadInfo = false;
						adapter_hand.clear();
						adapter_hand.addItem(result.rankMemberInfo);
						indic_hand.setVisibility(View.VISIBLE);
						app.freeBox = Integer.parseInt(result.freeBox);
						app.chairNum = Integer.parseInt(result.chairNum);
					}
				} else if (result.result.equals("error")) {
					MessageDialog dialog = new MessageDialog(
							MainRankActivity.this, "出错了");
					dialog.show();
				}
			}
			isHandLoading = false;
		}
	}

	/** 通过AsyncTask经网络获取信息 */
	private class GetPublicRankTask extends
			MyAsyncTask<String, String, RankInfo> {

		String exception = null;

		public GetPublicRankTask(Activity context) {
			super(context, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isPublicLoading = false;
				}
			}, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isPublicLoading = true;
		}

		@Override
		protected RankInfo doInBackground(String... params) {

			try {
				// Same request as the heart list, with type "1"; its reply updates the public
				// list, indicator and flag.
				return GameLib.getInstance(MainRankActivity.this)
						.getRankInfo(params[0], "1", "1", PAGE_SIZE + "");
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
			return null;
		}

		@Override
		protected void onPostExecute(RankInfo result) {
			super.onPostExecute(result);
			if (exception != null) {
				MessageDialog dialog = new MessageDialog(MainRankActivity.this,
						exception);
				dialog.show();
			} else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					// As for the heart list, only a non-empty reply marks the public list loaded
					// and clears needReloadInfo.
					if (result.rankMemberInfo.size() > 0) {
						isPublicLoadAll = true;
						needReloadInfo = false;
						adapter_public.clear();
						adapter_public.addItem(result.rankMemberInfo);
						indic_public.setVisibility(View.VISIBLE);
						app.freeBox = Integer.parseInt(result.freeBox);
						app.chairNum = Integer.parseInt(result.chairNum);
					}
				} else if (result.result.equals("error")) {
					MessageDialog dialog = new MessageDialog(
							MainRankActivity.this, "出错了");
					dialog.show();
				}
			}
			isPublicLoading = false;
		}
	}

	/** 通过AsyncTask经网络获取信息 */
	private class GetMyRankInfoTask extends
			MyAsyncTask<String, String, MyRankInfo> {

		String exception = null;

		public GetMyRankInfoTask(Activity context) {
			super(context, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isMyRankLoading = false;
				}
			}, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isMyRankLoading = true;
		}

		@Override
		protected MyRankInfo doInBackground(String... params) {

			try {
				// Takes no parameters; the personal figures come back as one MyRankInfo.
				return GameLib.getInstance(MainRankActivity.this)
						.getMyRankInfo();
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
			return null;
		}

		@Override
		protected void onPostExecute(MyRankInfo result) {
			super.onPostExecute(result);
			if (exception != null) {
				MessageDialog dialog = new MessageDialog(MainRankActivity.this,
						exception);
				dialog.show();
			} else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					textView_heart.setText(result.loveRank);
					textView_rate.setText(result.successLoveRate);
					textView_heart_local.setText(result.successLoveRateLocalRank);
					// The tool count from the reply is applied through useBrush, so the use button
					// works once the count is above zero.
					myToolNum = result.moshua_num;
					useBrush();
					textView_heart_world
							.setText(result.successLoveRateRank);
					// The province from the reply is put inside the local-rank heading.
					textView_local.setText("成功牵手心动率排行("
							+ result.u_province + ")");
					isLastInfoLoad = true;
				} else if (result.result.equals("error")) {
					MessageDialog dialog = new MessageDialog(
							MainRankActivity.this, "出错了");
					dialog.show();
				}
			}
			isMyRankLoading = false;
		}
	}

	/** 通过AsyncTask经网络获取信息 */
	private class GetToolInfoTask extends
			MyAsyncTask<String, String, ToolInfo> {

		String exception = null;

		public GetToolInfoTask(Activity context) {
			super(context, new DialogInterface.OnCancelListener() {
				@Override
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

			try {
				// Fetches page "1" of the shop with a size of "100" each time the buy button is
				// tapped.
				return GameLib.getInstance(MainRankActivity.this)
						.getToolInfo("1", "100");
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
			return null;
		}

		@Override
		protected void onPostExecute(ToolInfo result) {
			super.onPostExecute(result);
			if (exception != null) {
				MessageDialog dialog = new MessageDialog(MainRankActivity.this,
						exception);
				dialog.show();
			} else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					// Only a non-empty tool list is stored on the application and searched; an
					// empty one shows nothing.
					if (result.tools.size() > 0) {
						app.setToolinfo(result);
						tool_buy = getToolFromShopTools(result);
						if (tool_buy != null) {
							Intent intent = new Intent(MainRankActivity.this,
									ToolDetailActivity.class);
							// The tool detail screen gets the flag "other" and the Tool object
							// itself as extras, which compiles only because Tool is Serializable
							// or Parcelable.
							intent.putExtra("flag", "other");
							intent.putExtra("tool", tool_buy);
							startActivity(intent);
						} else {
							MessageDialog dialog = new MessageDialog(
									MainRankActivity.this, "商店没有您要买的道具");
							dialog.show();
						}

					}
				} else if (result.result.equals("error")) {
					MessageDialog dialog = new MessageDialog(
							MainRankActivity.this, "出错了");
					dialog.show();
				}
			}
		}
	}

	/** 通过AsyncTask经网络使用道具 */
	private class MyRankUseToolTask extends
			MyAsyncTask<String, String, BuyToolInfo> {

		String exception = null;

		public MyRankUseToolTask(Activity context) {
			// No cancel listener is passed, since this task keeps no loading flag.
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected BuyToolInfo doInBackground(String... params) {

			try {
				// The shop's comb gives the title for the message, when no buy has fetched it yet.
				if (tool_buy == null) {
					// This runs on the background thread, so the shop list is fetched by a
					// blocking call before the use request.
					tool_buy = getToolFromShopTools(GameLib.getInstance(MainRankActivity.this).getToolInfo("1", "100"));
				}
				// Uses the tool with id "2", the same id getToolFromShopTools looks for.
				return GameLib.getInstance(MainRankActivity.this)
						.useTool("2");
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
			return null;
		}

		@Override
		protected void onPostExecute(BuyToolInfo result) {
			super.onPostExecute(result);
			if (exception != null) {
				MessageDialog dialog = new MessageDialog(MainRankActivity.this,
						exception);
				dialog.show();
			} else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					new MessageDialog(MainRankActivity.this, "成功使用道具："
							+ (tool_buy != null ? tool_buy.tool_title : "")).show();
					// The count is lowered locally without asking the server again; going from 1
					// to 0, useBrush then disables the button.
					myToolNum--;
					useBrush();
				} else if (result.result.equals("error")) {
					// On "error" the server's own msg is shown, unlike the other tasks' fixed
					// text.
					new MessageDialog(MainRankActivity.this, result.msg).show();
				}
			}
		}
	}

	/**
	 * One listener serves both brush buttons and the guide; the buy button always fetches the shop
	 * list anew rather than using stored tool info.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rank_myRank_buybrush:
				new GetToolInfoTask(MainRankActivity.this).execute();
				break;
			case R.id.rank_myRank_usebrush:
				new MyRankUseToolTask(MainRankActivity.this).execute();
				break;
			case R.id.view_rank:
				// Tapping the guide hides it with an animation; initGuide hides it at once on
				// later visits.
				AnimUtils.hideAnim(viewGuide);
				break;
			default:
				break;
			}

		}
	};
}
