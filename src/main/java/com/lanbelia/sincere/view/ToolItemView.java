/*
 * One shop entry for a tool: it shows the tool's image, title and price in gold, diamonds or both,
 * and opens ToolDetailActivity for it when the price area is tapped. The two-argument constructor
 * inflates the layout, fills it through setData with money_type parsed to an int, then attaches
 * the click listener; the one-argument constructor does none of this. The image comes from a cache
 * or is loaded asynchronously, with the view's tag guarding against stale callbacks.
 */
package com.lanbelia.sincere.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.activity.ToolDetailActivity;
import com.lanbelia.sincere.entity.Tool;
import com.lanbelia.sincere.entity.UserInfo;
import com.lanbelia.sincere.network.AsyncImageLoader;

public class ToolItemView extends LinearLayout {

	private Context mContext;
	private MyApplication app;
	private Tool tool;
	private ImageView imageView_pic;
	private TextView textView_name;
	private TextView textView_dollar;
	private TextView textView_diamond;

	private LinearLayout layout_price;
	private LinearLayout layout_dollar;
	private LinearLayout layout_diamond;

	public ToolItemView(Context context) {
		super(context);
	}

	public ToolItemView(Context context, Tool tool) {
		super(context);
		mContext = context;
		app = (MyApplication) mContext.getApplicationContext();
		UserInfo user = app.getGameInfo().myInfo;
		this.tool = tool;
		initView();
		// money_type must parse as an int, or the constructor throws NumberFormatException.
		setData(Integer.parseInt(tool.money_type), tool, user);
		setListener();
	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.tool_item, null);
		imageView_pic = (ImageView) view.findViewById(R.id.tool_item_imageView_pic);
		textView_name = (TextView) view.findViewById(R.id.tool_item_textView_name);
		textView_dollar = (TextView) view.findViewById(R.id.tool_item_textView_dollar);
		textView_diamond = (TextView) view.findViewById(R.id.tool_item_textView_diamond);

		layout_price = (LinearLayout) view.findViewById(R.id.tool_item_layout_price);
		layout_dollar = (LinearLayout) view.findViewById(R.id.tool_item_layout_dollar);
		layout_diamond = (LinearLayout) view.findViewById(R.id.tool_item_layout_diamond);
		addView(view);
	}

	private void setData(int moneyType, Tool tool, UserInfo user) {
		String url = "http://tools.example" + tool.tool_img;
		if (url != null && URLUtil.isHttpUrl(url)) {
			// The tag holds the URL this view wants; the callback draws a bitmap only when its URL
			// matches, and a non-null immediate return is shown right away.
			imageView_pic.setTag(url);
			AsyncImageLoader.ImageCallback imageCallback = new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String bitmapUrl) {
					String u = (String) imageView_pic.getTag();
					if (u.equals(bitmapUrl)) {
						imageView_pic.setImageBitmap(bitmap);
					}
				}
			};
			Bitmap bitmap = app.getAsyncImageLoader().loadBitmapForView(mContext, url, imageCallback,
					AsyncImageLoader.CACHE_TYPE_SD);
			if (bitmap != null) {
				imageView_pic.setImageBitmap(bitmap);
			}
		}
		textView_name.setText(tool.tool_title);
		// money_type picks which price rows stay: 0 hides diamonds and shows tool_gold, 1 hides
		// gold and shows tool_demon, 2 shows both; any other value leaves both rows visible with
		// their layout text.
		switch (moneyType) {
		case 0:// 钱购买
			layout_diamond.setVisibility(View.GONE);
			textView_dollar.setText(tool.tool_gold);
			break;
		case 1:// 钻购买
			layout_dollar.setVisibility(View.GONE);
			textView_diamond.setText(tool.tool_demon);
			break;
		case 2:// 全部都有
			textView_dollar.setText(tool.tool_gold);
			textView_diamond.setText(tool.tool_demon);
			break;
		default:
			break;
		}
	}

	private void setListener() {
		// Only the price area is clickable, not the whole row; the tool travels with the extra
		// "flag" set to "shop".
		layout_price.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ToolDetailActivity.class);
				intent.putExtra("tool", tool);
				intent.putExtra("flag", "shop");
				mContext.startActivity(intent);
			}
		});

	}

}
