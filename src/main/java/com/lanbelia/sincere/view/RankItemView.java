/*
 * One row of a ranking list: it shows a person's rank number, name, padded show count and avatar,
 * and on tap opens SendBuyGift with that person's detail info. setData fills the inflated row and
 * registers the click handler. The click starts GetDetailInfoTask with sex, member id and show
 * count, and the task copies the show count into the detail result before starting the activity.
 * The avatar starts as a default image chosen by the app-wide user_sex and is replaced by a cached
 * or asynchronously loaded bitmap.
 */
package com.lanbelia.sincere.view;

import android.app.Activity;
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
import com.lanbelia.sincere.activity.MainRankActivity;
import com.lanbelia.sincere.activity.SendBuyGift;
import com.lanbelia.sincere.entity.PersonDetailInfo;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.network.AsyncImageLoader;
import com.lanbelia.sincere.network.GameLib;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class RankItemView extends LinearLayout {

	private Context mContext;
	private View view;
	private TextView textView_num;
	private TextView textView_name;
	private TextView textView_showNum;
	private ImageView imageView_photo;
	private PersonInfo girlInfo;
    private MyApplication app;
    
	public RankItemView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor sets mContext and app; the click handler and task cast mContext to
	 * MainRankActivity, so the context passed here must be one.
	 */
	public RankItemView(Context context, PersonInfo girl) {
		super(context);
		mContext = context;
		app = (MyApplication) mContext.getApplicationContext();
		initView();
		setData(girl);
	}

	private void initView() {
		view = LayoutInflater.from(mContext).inflate(R.layout.rank_item, null);
		textView_num = (TextView) view.findViewById(R.id.rank_item_textView_num);
		textView_name = (TextView) view.findViewById(R.id.rank_item_textView_name);
		textView_showNum = (TextView) view.findViewById(R.id.rank_item_textView_shownum);
		imageView_photo = (ImageView) view.findViewById(R.id.rank_item_imageView_photo);
		addView(view);
	}

	public void setData(PersonInfo girl) {
		girlInfo = girl;
		// Pads single-digit counts to two digits, e.g. 7 becomes "07" while 12 stays "12".
		if(girl.showNum<10){
			textView_showNum.setText("0"+girl.showNum);
		}else{
			textView_showNum.setText(""+girl.showNum);
		}
		textView_num.setText(girl.num);
		textView_name.setText(girl.u_name);
		
		//读取用户性别
		//"0"=男。
		if(app.user_sex.equals("0")){
			imageView_photo.setImageResource(R.drawable.man4);
		}else{
			imageView_photo.setImageResource(R.drawable.girl3);
		}
		
		if (girl.picUrlMS != null && URLUtil.isHttpUrl(girl.picUrlMS)) {
			// The tag records the URL this view wants; the callback draws only a bitmap whose URL
			// matches it, so a late download for an older URL is ignored after setData rebinds the
			// row.
			imageView_photo.setTag(girl.picUrlMS);
			AsyncImageLoader.ImageCallback imageCallback = new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String bitmapUrl) {
					String url = (String) imageView_photo.getTag();
					if (url.equals(bitmapUrl)) {
						imageView_photo.setImageBitmap(bitmap);
					}
				}
			};
			// A non-null return means the bitmap was already available and is shown at once;
			// otherwise the callback shows it later.
			Bitmap bitmap = app.getAsyncImageLoader().loadBitmapForView(
					mContext, girl.picUrlMS, imageCallback, AsyncImageLoader.CACHE_TYPE_SD);
			if (bitmap != null) {
				imageView_photo.setImageBitmap(bitmap);
			}
		}

		// The click reads girlInfo, so calling setData again sends later clicks to the new person.
		setTag(girlInfo);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new GetDetailInfoTask((MainRankActivity) mContext).execute(girlInfo.u_sex, girlInfo.member_id,String.valueOf(girlInfo.showNum));
			}
		});
	}
	
	// 获取用户详细信息的网络任务类
	private class GetDetailInfoTask extends MyAsyncTask<String, String, PersonDetailInfo> {
		private String showNum;
		public GetDetailInfoTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(PersonDetailInfo result) {
			super.onPostExecute(result);
			if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					// The detail reply's showNum is set from the row's count, e.g. "7" passed by
					// the click becomes personInfo.showNum 7.
					result.personInfo.showNum=Integer.parseInt(showNum);
					Intent intent = new Intent(mContext, SendBuyGift.class);
					intent.putExtra("person", result.personInfo);
					mContext.startActivity(intent);
				} else if (result.result.equals("error")) {
					new MessageDialog((MainRankActivity) mContext, "出错了").show();
				}
			} else {
				// doInBackground returns null for any caught exception, so network, IO and JSON
				// failures all show this same message.
				new MessageDialog((MainRankActivity) mContext, "网络错误,请检查您的网络！").show();
			}
		}

		@Override
		protected PersonDetailInfo doInBackground(String... params) {
			// params are sex, member id and show count, in the order the click listener passes
			// them; only the first two go to the request.
			showNum=params[2];
			PersonDetailInfo detailInfo = null;
			try {
				detailInfo = GameLib.getInstance(mContext).getPersonDetailInfo(	params[0], params[1]);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return detailInfo;
		}
	}
}
