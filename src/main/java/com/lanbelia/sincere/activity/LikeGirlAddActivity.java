/*
 * Shows the profile of a person passed in the "person" extra and offers exactly one action, chosen
 * from the application's freeBox and chairNum counters: add the person to the info box, use a
 * chair tool, or buy one. Each action runs a MyAsyncTask that calls GameLib on a background
 * thread. It then reports in onPostExecute, either with a MessageDialog or by opening
 * ToolUseActivity or ToolDetailActivity with the tool picked by getChairTool. A successful add
 * sets reload flags on the MainInfoActivity and MainRankActivity instances. Closing the screen or
 * tapping the root sets RESULT_CANCELED and finishes.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import java.util.Iterator;

import org.apache.http.HttpException;
import org.json.JSONException;

public class LikeGirlAddActivity extends BaseLeftActivity {
	private Button button_close;// 关闭按钮
	private LinearLayout layout_buy;// 购买按钮
	private LinearLayout layout_add;// 添加按钮
	private LinearLayout layout_use;// 使用按钮
	private TextView textView_age;// 年龄
	private TextView textView_city;// 所在城市
	private TextView textView_height;// 身高
	private TextView textView_marrige;// 婚姻状况
	private TextView textView_degree;// 学历
	private TextView textView_housing;// 住房
	private TextView textView_haveChildren;// 子女
	private TextView textView_name;// 名字
	private TextView textView_num;// 编号
	private TextView textView_income;// 收入
	private ImageView imageView_photo;// 头像
	private RelativeLayout layout_root;// 根layout
	private TextView textView_msg; // 提示信息
	/**
	 * Set once in onCreate. setData, the click listener and all three tasks read its fields.
	 */
	private PersonInfo girl;// 异性信息
	private MyApplication app;// Application类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.like_girl_add);
		app = (MyApplication) getApplication();
		girl = (PersonInfo) getIntent().getSerializableExtra("person");// 获取异性信息
		initView();
		// Listeners are attached only when the extra is present, so no task can start with a null
		// girl; without it the activity finishes at once.
		if (girl != null) {
			setData(girl);
			setListener();
		} else {
			finish();
		}
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		button_close = (Button) findViewById(R.id.like_girl_add_button_close);
		layout_buy = (LinearLayout) findViewById(R.id.like_girl_add_layout_buy);
		layout_add = (LinearLayout) findViewById(R.id.like_girl_add_layout_add);
		layout_use = (LinearLayout) findViewById(R.id.like_girl_add_layout_use);
		textView_age = (TextView) findViewById(R.id.like_girl_add_textView_age);
		textView_city = (TextView) findViewById(R.id.like_girl_add_textView_city);
		textView_height = (TextView) findViewById(R.id.like_girl_add_textView_height);
		textView_marrige = (TextView) findViewById(R.id.like_girl_add_textView_marrige);
		textView_degree = (TextView) findViewById(R.id.like_girl_add_textView_degree);
		textView_housing = (TextView) findViewById(R.id.like_girl_add_textView_housing);
		textView_haveChildren = (TextView) findViewById(R.id.like_girl_add_textView_haveChildren);
		textView_name = (TextView) findViewById(R.id.like_girl_add_textView_name);
		textView_num = (TextView) findViewById(R.id.like_girl_add_textView_num);
		textView_msg = (TextView) findViewById(R.id.like_girl_add_textView_msg);
		textView_income = (TextView) findViewById(R.id.like_girl_add_textView_income);
		imageView_photo = (ImageView) findViewById(R.id.like_girl_add_imageView_photo);
		layout_root = (RelativeLayout) findViewById(R.id.like_girl_add_layout_root);
	}

	/**
	 * 初始化界面数据
	 * 
	 * @param girl
	 */
	private void setData(PersonInfo girl) {
		// Each label is set only when its field is non-null, because string concatenation would
		// otherwise show the label followed by the text "null"; skipped fields keep the layout's
		// default text.
		if (girl.u_age != null) {
			textView_age.setText("年龄：" + girl.u_age);
		}
		if (girl.u_province != null) {
			textView_city.setText("地区：" + girl.u_province);
		}
		if (girl.u_height != null) {
			textView_height.setText("身高：" + girl.u_height);
		}
		if (girl.u_marrige != null) {
			textView_marrige.setText("婚姻状况：" + girl.u_marrige);
		}
		if (girl.u_degree != null) {
			textView_degree.setText("学历：" + girl.u_degree);
		}
		if (girl.u_housing != null) {
			textView_housing.setText("住房：" + girl.u_housing);
		}
		if (girl.u_haveChildren != null) {
			textView_haveChildren.setText("子女：" + girl.u_haveChildren);
		}
		if (girl.u_income != null) {
			textView_income.setText("收入：" + girl.u_income);
		}
		if (girl.u_name != null) {
			textView_name.setText(girl.u_name);
		}
		// Pads the number to two digits: showNum 7 gives "07", and showNum 12 gives "12".
		if (girl.showNum < 10) {
			textView_num.setText("0" + girl.showNum);
		} else {
			textView_num.setText("" + girl.showNum);
		}
		// Placeholder chosen from the current user's own user_sex: "0" gives man4, anything else
		// gives girl3. It stays visible until a remote picture is set.
		if (app.user_sex.equals("0")) {
			imageView_photo.setImageResource(R.drawable.man4);
		} else {
			imageView_photo.setImageResource(R.drawable.girl3);
		}
		if (girl.picUrlMM != null && URLUtil.isHttpUrl(girl.picUrlMM)) {
			Bitmap bitmap = app.getAsyncImageLoader().loadBitmapForView(this,
					girl.picUrlMM, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							imageView_photo.setImageBitmap(bitmap);
						}
					}, AsyncImageLoader.CACHE_TYPE_SD);
			// A non-null return is applied right away; the callback passed above sets the image
			// again when imageLoaded is invoked.
			if (bitmap != null) {
				imageView_photo.setImageBitmap(bitmap);
			}
		}

		// Checked in priority order: a free slot wins, then an owned chair, then buying. For
		// example, freeBox 0 and chairNum 2 shows only the use button and the "no free slot, use a
		// chair" message.
		if (app.freeBox > 0) {// 显示添加按钮
			layout_add.setVisibility(View.VISIBLE);
			layout_use.setVisibility(View.GONE);
			layout_buy.setVisibility(View.GONE);
			textView_msg.setText("资料箱数量有限，可购买好友宝座扩展");
		} else if (app.chairNum > 0) {// 显示使用按钮
			layout_add.setVisibility(View.GONE);
			layout_use.setVisibility(View.VISIBLE);
			layout_buy.setVisibility(View.GONE);
			textView_msg.setText("资料箱已没有空位，可使用好友宝座扩展");
		} else {// 显示购买按钮
			layout_add.setVisibility(View.GONE);
			layout_use.setVisibility(View.GONE);
			layout_buy.setVisibility(View.VISIBLE);
			textView_msg.setText("资料箱已没有空位，可购买好友宝座扩展");
		}
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		// All five views share one listener, which dispatches on the view id.
		button_close.setOnClickListener(l);
		layout_buy.setOnClickListener(l);
		layout_add.setOnClickListener(l);
		layout_use.setOnClickListener(l);
		layout_root.setOnClickListener(l);
	}

	/**
	 * Button click listener
	 */
	private View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// A tap on the root and the close button both cancel with the same result.
			case R.id.like_girl_add_layout_root:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.like_girl_add_button_close:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.like_girl_add_layout_add:// 添加好友
				// A new task is created per click because an AsyncTask instance can be executed
				// only once.
				new AddToInfoBoxTask(LikeGirlAddActivity.this).execute();
				break;
			case R.id.like_girl_add_layout_use:// 使用好友宝座
				new GetUseToolInfoTask(LikeGirlAddActivity.this).execute();
				break;
			case R.id.like_girl_add_layout_buy:// 购买好友宝座
				new GetBuyToolInfoTask(LikeGirlAddActivity.this).execute();
				break;
			}
		}
	};

	/**
	 * 请求添加好友到资料箱
	 * 
	 */
	private class AddToInfoBoxTask extends MyAsyncTask<String, String, BuyToolInfo> {
		/**
		 * Non-null means the background call threw; onPostExecute checks it before looking at the
		 * result.
		 */
		String exception = null;

		public AddToInfoBoxTask(Activity context) {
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
				// The person is identified to GameLib by the sex and member id from the extra.
				info = GameLib.getInstance(LikeGirlAddActivity.this).addToInfoBox(girl.u_sex, girl.member_id);
			} catch (HttpException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = "解析络异常";
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(BuyToolInfo result) {
			super.onPostExecute(result);
			if (exception != null) {
				// Every failure kind shows the same fixed network message, whatever text was
				// stored in exception.
				new MessageDialog(LikeGirlAddActivity.this, "网络错误,请检查您的网络！").show();
			} else {
				// A null response or null result field shows nothing. Result values other than
				// "suc" and "error" are also ignored, and the screen stays open.
				if (result != null && result.result != null) {
					if (result.result.equals("suc")) {// 添加成功
						// Each static instance is null-checked before its reload flag is set, so
						// an activity that does not exist is skipped.
						if (MainInfoActivity.instance != null) {
							MainInfoActivity.instance.needReloadLikeInfo = true;
						}
						if (MainRankActivity.instance != null) {
							MainRankActivity.instance.needReloadInfo = true;
						}
						new MessageDialog(LikeGirlAddActivity.this, "添加成功！",new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The activity finishes only after the user dismisses the success
								// dialog by clicking it.
								finish();
								}
						}).show();
					} else if (result.result.equals("error")) {// 出错时,显示提示信息
						// For "error", the dialog shows the msg text returned with the response.
						new MessageDialog(LikeGirlAddActivity.this, result.msg).show();
					}
				}
			}
		}

	}

	/**
	 * 请求购买好友宝座
	 * 
	 */
	private class GetBuyToolInfoTask extends MyAsyncTask<String, String, ToolInfo> {
		/**
		 * Sends the same request as GetUseToolInfoTask; the two differ only in the activity opened
		 * on success.
		 */
		String exception = null;

		public GetBuyToolInfoTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ToolInfo doInBackground(String... params) {
			ToolInfo toolInfo = null;
			try {
				toolInfo = GameLib.getInstance(LikeGirlAddActivity.this).getToolInfo("1", "100");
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
			return toolInfo;
		}

		@Override
		protected void onPostExecute(ToolInfo result) {
			super.onPostExecute(result);
			if (exception != null) {
				new MessageDialog(LikeGirlAddActivity.this, exception).show();
			} else {
				if (result != null && result.result != null) {
					if (result.result.equals("suc")) {// 返回成功
						// An empty list, or one with no tool whose id is "3", leaves this screen
						// open with no message.
						if (result.tools.size() > 0) {
							Tool tool = getChairTool(result.tools);
							if (tool != null) {
								Intent intent = new Intent(LikeGirlAddActivity.this, ToolDetailActivity.class);
								// The Tool is passed as an extra, so it must be Serializable or
								// Parcelable.
								intent.putExtra("tool", tool);
								startActivity(intent);
								// Finishing here means back from ToolDetailActivity does not
								// return to this dialog screen.
								finish();
							}
						}
					} else if (result.result.equals("error")) {// 出错时,显示提示信息
						new MessageDialog(LikeGirlAddActivity.this, "出错了").show();
					}
				}
			}
		}

	}

	/**
	 * 请求使用好友宝座
	 * 
	 */
	private class GetUseToolInfoTask extends MyAsyncTask<String, String, ToolInfo> {
		/**
		 * Identical to GetBuyToolInfoTask except that success opens ToolUseActivity.
		 */
		String exception = null;

		public GetUseToolInfoTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ToolInfo doInBackground(String... params) {
			ToolInfo toolInfo = null;
			try {
				toolInfo = GameLib.getInstance(LikeGirlAddActivity.this).getToolInfo("1", "100");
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
			return toolInfo;
		}

		@Override
		protected void onPostExecute(ToolInfo result) {
			super.onPostExecute(result);
			if (exception != null) {
				new MessageDialog(LikeGirlAddActivity.this, exception).show();
			} else {
				if (result != null && result.result != null) {
					if (result.result.equals("suc")) {// 返回成功
						if (result.tools.size() > 0) {
							Tool tool = getChairTool(result.tools);
							if (tool != null) {
								// The chosen tool is handed to ToolUseActivity, and this screen
								// finishes, as in the buy path.
								Intent intent = new Intent(LikeGirlAddActivity.this, ToolUseActivity.class);
								intent.putExtra("tool", tool);
								startActivity(intent);
								finish();
							}
						}
					} else if (result.result.equals("error")) {// 出错时,显示提示信息
						new MessageDialog(LikeGirlAddActivity.this, "出错了").show();
					}
				}
			}
		}

	}

	/**
	 * 从工具列表中选出宝座工具
	 * 
	 * @param tools
	 *            要遍历的工具列表
	 * @return 宝座工具，没有时为null
	 */
	public Tool getChairTool(ArrayList<Tool> tools) {
		Tool tool_chair = null;
		Tool tool = null;
		Iterator<Tool> iterator = tools.iterator();

		while (iterator.hasNext()) {
			tool = iterator.next();
			if (tool.id != null && tool.id.equals("3")) {
				tool_chair = tool;
				break;
			}
		}

		return tool_chair;
	}
}
