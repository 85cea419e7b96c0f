/*
 * Builds one list row for a tool, showing its image, title and number. The row's use button opens
 * ToolUseActivity with the tool attached. The constructor must call initView before setData and
 * setListener, because both use the views initView finds. The image comes from the application's
 * async loader with SD caching, and the image view's tag matches late callbacks to the URL last
 * requested.
 */
package com.lanbelia.sincere.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.activity.ToolUseActivity;
import com.lanbelia.sincere.entity.Tool;
import com.lanbelia.sincere.entity.UserInfo;
import com.lanbelia.sincere.network.AsyncImageLoader;

public class MyToolItemView extends LinearLayout {
	private Context mContext;
	private ImageView imageView_pic;
	private TextView textView_name;
	private Button button_use;
	private MyApplication app;
	private Tool mTool;

	/**
	 * This constructor sets up nothing, so the row stays empty and its fields stay null.
	 */
	public MyToolItemView(Context context) {
		super(context);
	}

	public MyToolItemView(Context context, Tool tool) {
		super(context);
		mContext = context;
		app = (MyApplication) context.getApplicationContext();
		UserInfo user = app.getGameInfo().myInfo;
		mTool = tool;
		initView();
		setData(tool, user);
		setListener();
	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.my_tool_item, null);
		imageView_pic = (ImageView) view
				.findViewById(R.id.tool_item_imageView_pic);
		textView_name = (TextView) view
				.findViewById(R.id.tool_item_textView_name);
		button_use = (Button) view.findViewById(R.id.tool_item_button_use);
		addView(view);
	}

	private void setData(Tool tool, UserInfo user) {
		// The image path from the tool is appended to a fixed host, and isHttpUrl decides whether
		// any image is loaded.
		String url = "http://app.example" + tool.tool_img;
		if (url != null && URLUtil.isHttpUrl(url)) {
			// The tag holds the requested URL so the callback below sets the bitmap only if this
			// view still wants that URL.
			imageView_pic.setTag(url);
			Bitmap bitmap = app.getAsyncImageLoader().loadBitmapForView(
					mContext, url, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							String u = (String) imageView_pic.getTag();
							if (u.equals(imageUrl))
								imageView_pic.setImageBitmap(bitmap);
						}
					}, AsyncImageLoader.CACHE_TYPE_SD);
			// When the loader returns a bitmap at once it is shown here; otherwise the callback
			// sets it once loading finishes.
			if (bitmap != null)
				imageView_pic.setImageBitmap(bitmap);
		}
		textView_name.setText(tool.tool_title);
		button_use.setText(tool.number);
	}

	private void setListener() {
		button_use.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ToolUseActivity.class);
				// The same Tool given to the constructor is handed to the next screen.
				intent.putExtra("tool", mTool);
				mContext.startActivity(intent);
			}
		});
	}

}
