/*
 * Backs a ListView of person cards followed by extra seat rows and one final add row, and turns
 * clicks on them into server requests or screen changes. Callers fill it with addItem, removeItem
 * and clear, and set the free-box and chair counts; each of these refreshes the list. For each
 * position, getView either binds a person card through ViewHolder and setData or inflates one of
 * the seat layouts. Clicking a card runs GetDetailInfoTask, which fetches that person's details
 * and opens the detail screen tagged with this adapter's list id. Clicking the add row runs
 * GetToolInfoTask when the chair count is zero, which fetches the shop tools, caches them in the
 * application and opens the tool screen; otherwise it opens BuyUseChoose. Both tasks report
 * failures in a MessageDialog on the hosting activity.
 */
package com.lanbelia.sincere.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.activity.BuyUseChoose;
import com.lanbelia.sincere.activity.MainInfoActivity;
import com.lanbelia.sincere.activity.PersonHandInfoDetailActivity;
import com.lanbelia.sincere.activity.ToolDetailActivity;
import com.lanbelia.sincere.entity.PersonDetailInfo;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.entity.Tool;
import com.lanbelia.sincere.entity.ToolInfo;
import com.lanbelia.sincere.network.AsyncImageLoader;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;

public class HandGirlAdapter extends BaseAdapter {

	/**
	 * Only people occupy item positions; every position at or past its size is a seat or add row.
	 */
	private ArrayList<PersonInfo> personList = new ArrayList<PersonInfo>();
	private Context mContext;
	private MyApplication app;
	private Tool tool_buy;
	/**
	 * Every two free boxes add one seat row, and the parity of this count picks the layout of the
	 * last row.
	 */
	private int freeBoxNum=0;
	/**
	 * While this is zero the add row fetches shop tools; any other value makes it open
	 * BuyUseChoose instead.
	 */
	private int chairNum=0;
	/**
	 * Expected to be HANDADAPTER or PERSUEADAPTER. It sets the adaptertype extra sent to the
	 * detail screen and decides whether an even-count add row is shown.
	 */
	private int listViewId;
	/**
	 * Passed as text to getToolInfo as its second argument.
	 */
	private final int PAGE_SIZE = 60;
	
	private final int HANDADAPTER=0;
	private final int PERSUEADAPTER=1;
	public HandGirlAdapter(Context context,int listviewId) {
		mContext = context;
		this.listViewId=listviewId;
		app=(MyApplication)context.getApplicationContext();
	}

	public void addItem(List<PersonInfo> persons) {
		personList.addAll(persons);
		notifyDataSetChanged();
	}
	/**
	 * Only the first person whose member_id matches is removed; an unknown id leaves the list
	 * unchanged and sends no refresh.
	 */
	public void removeItem(String member_id){
		int len=personList.size();
		for(int i=0;i<len;i++){
			if(personList.get(i).member_id.equals(member_id)){
				personList.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
	}
	public void setFreeBox(int free){
		freeBoxNum=free;
		notifyDataSetChanged();
	}
	private int getFreeBox(){
		return freeBoxNum;
	}
	public void setChairNum(int chair){
		chairNum=chair;
		notifyDataSetChanged();
	}
	private int getChairNum(){
		return chairNum;
	}
	public void clear() {
		personList.clear();
		notifyDataSetChanged();
	}
	private final int TYPE_ITEM = 0;
	private final int TYPE_ADD= 1;
	private final int TYPE_COUNT = 2;
	
	@Override
	public int getItemViewType(int position) {
		// Every position past the people is TYPE_ADD, so the ListView hands back a recycled card
		// view only when binding a card.
		return position < personList.size()?TYPE_ITEM:TYPE_ADD;
	}
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	@Override
	public int getCount() {
		// Worked example: 5 people and freeBoxNum 3 give 5 + 1 + 1 = 7 rows, and the trailing 1 is
		// the add row.
		return personList.size()+freeBoxNum/2+1;
	}

	@Override
	public Object getItem(int position) {
		return personList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		int type=getItemViewType(position);
		switch(type){
		case TYPE_ITEM:
			ViewHolder myHolder;
			// Because of getItemViewType, a non-null convertView here always comes from a card
			// row, so its tag is always a ViewHolder.
			if(convertView==null){
				convertView=LayoutInflater.from(mContext).inflate(R.layout.hand_girl_item, null);
				myHolder=new ViewHolder(convertView);
				convertView.setTag(myHolder);
			}
			else{
				myHolder=(ViewHolder)convertView.getTag();
			}
			// The placeholder labels are written on every bind, so a recycled row keeps nothing
			// of the previous person.
			myHolder.resetHolder();
			
			final PersonInfo personInfo = personList.get(position);
			setData(myHolder, personInfo);
			// The listener is replaced on every bind, so a recycled row opens the person it shows
			// now rather than the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The sex and member id arrive as params[0] and params[1] of doInBackground;
					// the cast requires the context to be a MainInfoActivity.
					new GetDetailInfoTask((MainInfoActivity) mContext).execute(personInfo.u_sex,personInfo.member_id);
				}
				
			});
			
			view=convertView;
			break;
		case TYPE_ADD:
			// Rows right after the people, one per pair of free boxes, use the plain seat layout;
			// TYPE_ADD views are inflated fresh on each call, never taken from convertView.
			if(position<personList.size()+freeBoxNum/2){
				view=LayoutInflater.from(mContext).inflate(R.layout.hand_girl_seat_seat,null);
			}
			else{
				// With 5 people and 4 free boxes, positions 5 and 6 are seat rows and position 7
				// is the plain add row; with 3 free boxes, position 6 uses the seat-and-add
				// layout.
				if(freeBoxNum%2==0){
					view = LayoutInflater.from(mContext).inflate(R.layout.hand_girl_item_add,null);
					if(listViewId==HANDADAPTER){
						if(getChairNum()==0){
							view.setOnClickListener(new View.OnClickListener(){
	
								@Override
								public void onClick(View v) {
									new GetToolInfoTask((MainInfoActivity) mContext).execute();
								}
								
							});
						}
						else{
							view.setOnClickListener(new View.OnClickListener(){
								
								@Override
								public void onClick(View v) {
									mContext.startActivity(new Intent(mContext,BuyUseChoose.class));
								}
								  
							});
						}
					}
					else {
						// For PERSUEADAPTER or any other id, the even-parity add row is still
						// inflated but takes no space.
						view.setVisibility(View.GONE);
					}
				}
				else{
					view=LayoutInflater.from(mContext).inflate(R.layout.hand_girl_item_seat_add,null);
					// Unlike the even case, this row's button is wired for every listViewId, and
					// only the add button inside it reacts to clicks, not the whole row.
					if(getChairNum()==0){
						view.findViewById(R.id.hand_seat_add_add).setOnClickListener(new View.OnClickListener(){
							
							@Override
							public void onClick(View v) {
								new GetToolInfoTask((MainInfoActivity)mContext).execute();
							}
							
						});
					}else{
						view.findViewById(R.id.hand_seat_add_add).setOnClickListener(new View.OnClickListener(){
							
							@Override
							public void onClick(View v) {
								mContext.startActivity(new Intent(mContext,BuyUseChoose.class));
							}
							
						});
					}
				}
			}
		}
		return view;
	}

	private void setData(ViewHolder holder, PersonInfo personInfo) {
		final ImageView imageView_photo = holder.getPhoto();
		// Any u_sex other than "0" gets the second placeholder until a photo arrives.
		if(personInfo.u_sex.equals("0")){
			imageView_photo.setImageResource(R.drawable.girl3);
		}else{
			imageView_photo.setImageResource(R.drawable.man4);
		}
		// The tag records which URL this view now wants, on every bind. The callback below only
		// applies a bitmap whose URL still matches, so a late load cannot land on a row that has
		// since been rebound to someone else.
		imageView_photo.setTag(personInfo.picUrlMM);
		// Only http URLs are loaded; a null URL or any other scheme keeps the placeholder.
		if (personInfo.picUrlMM != null && URLUtil.isHttpUrl(personInfo.picUrlMM)) {
			Bitmap bitmap = app.getAsyncImageLoader().loadBitmapForView(mContext, personInfo.picUrlMM,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap bitmap,
								String bitmapUrl) {
							String url = (String) imageView_photo.getTag();
							if (bitmapUrl.equals(url)) {
								imageView_photo.setImageBitmap(bitmap);
							}

						}
					}, AsyncImageLoader.CACHE_TYPE_SD);
			// A bitmap the loader returns directly is shown at once; the callback covers one that
			// is delivered later.
			if (bitmap != null) {
				imageView_photo.setImageBitmap(bitmap);
			} 
		} 
		// A null field keeps the bare label resetHolder wrote.
		if (personInfo.u_name != null) {
			holder.getName().setText(personInfo.u_name);
		}
		if (personInfo.u_age!= null) {
			holder.getAge().setText("年龄：" + personInfo.u_age);
		}
		if (personInfo.u_province != null) {
			holder.getLocation().setText("地区：" + personInfo.u_province);
		}
		if (personInfo.u_height != null) {
			holder.getHeight().setText("身高：" + personInfo.u_height + "cm");
		}
		if (personInfo.u_marrige != null) {
			holder.getMarrige().setText("婚姻状况：" + personInfo.u_marrige);
		}
		if (personInfo.u_degree != null) {
			holder.getDegree().setText("学历：" + personInfo.u_degree);
		}
		if (personInfo.u_income != null) {
			holder.getIncome().setText("收入：" + personInfo.u_income);
		}
		if (personInfo.u_housing != null) {
			holder.getHousing().setText("购房：" + personInfo.u_housing);
		}
		if (personInfo.u_haveChildren != null) {
			holder.getHaveChildren().setText("子女：" + personInfo.u_haveChildren);
		}
	}

	/**
	 * Caches the card's child views: each is looked up by id on first use and then reused for
	 * every later bind of the same row view.
	 */
	private class ViewHolder {
		private View view;
		private ImageView photo;
		private TextView name;
		private TextView age;
		private TextView location;
		private TextView height;
		private TextView marrige;
		private TextView degree;
		private TextView income;
		private TextView housing;
		private TextView haveChildren;

		public ViewHolder(View view) {
			this.view = view;
		}
		
		/**
		 * The name is cleared to empty, while every other label keeps only its prefix.
		 */
		public void resetHolder(){
			getPhoto().setImageResource(R.drawable.girl1);
			getName().setText("");
			getAge().setText("年龄："); 
			getLocation().setText("地区："); 
			getHeight().setText("身高：");
			getMarrige().setText("婚姻状况：");
			getDegree().setText("学历："); 
			getIncome().setText("收入："); 
			getHousing().setText("购房："); 
			getHaveChildren().setText("子女：");
		}

		public ImageView getPhoto() {
			if (photo == null) {
				photo = (ImageView) view
						.findViewById(R.id.hand_item_imageView_photo);
			}
			return photo;
		}

		public TextView getName() {
			if (name == null) {
				name = (TextView) view.findViewById(R.id.hand_item_textView_name);
			}
			return name;
		}
		public TextView getAge() {
			if (age == null) {
				age = (TextView) view.findViewById(R.id.hand_item_textView_age);
			}
			return age;
		}

		public TextView getLocation() {
			if (location == null) {
				location = (TextView) view
						.findViewById(R.id.hand_item_textView_location);
			}
			return location;
		}
		public TextView getHeight() {
			if (height == null) {
				height = (TextView) view.findViewById(R.id.hand_item_textView_height);
			}
			return height;
		}

		public TextView getMarrige() {
			if (marrige == null) {
				marrige = (TextView) view.findViewById(R.id.hand_item_textView_marrige);
			}
			return marrige;
		}

		public TextView getDegree() {
			if (degree == null) {
				degree = (TextView) view
						.findViewById(R.id.hand_item_textView_degree);
			}
			return degree;
		}

		public TextView getIncome() {
			if (income == null) {
				income = (TextView) view
						.findViewById(R.id.hand_item_textView_income);
			}
			return income;
		}

		public TextView getHousing() {
			if (housing == null) {
				housing = (TextView) view
						.findViewById(R.id.hand_item_textView_housing);
			}
			return housing;
		}

		public TextView getHaveChildren() {
			if (haveChildren == null) {
				haveChildren = (TextView) view
						.findViewById(R.id.hand_item_textView_haveChildren);
			}
			return haveChildren;
		}

	}

	/**
	 * 从商店道具列表中找出id为"3"的道具，没有则返回null
	 */
	private Tool getToolFromShopTools(ToolInfo toolInfo) {
		ArrayList<Tool> tools = toolInfo.tools;
		if (tools != null) {
			int len = tools.size();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					if (tools.get(i).id.equals("3")) {
						return tools.get(i);
					}
				}
			}

		}
		return null;
	}

	/**
	 * Fetches one person's detail in the background and, on success, opens the detail screen.
	 */
	private class GetDetailInfoTask extends MyAsyncTask<String, String, PersonDetailInfo>{
		public GetDetailInfoTask(Activity context) {
			super(context, null, true, true);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected PersonDetailInfo doInBackground(String...params) {
			PersonDetailInfo infoBox=null;
			try{
				// An HTTP, IO or JSON failure leaves infoBox null, which onPostExecute reports as
				// a network error.
				infoBox=GameLib.getInstance(mContext).getPersonDetailInfo(params[0], params[1]);
			}catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return infoBox;
		}
		@Override
		protected void onPostExecute(PersonDetailInfo result) {
			super.onPostExecute(result);
			
			if(result!=null&&result.result!=null){
				// A result other than "suc" or "error" shows nothing, and so does a listViewId
				// other than the two constants.
				if(result.result.equals("suc")){
					Intent intent;
					switch(listViewId){
					case HANDADAPTER:
						intent=new Intent(mContext,PersonHandInfoDetailActivity.class);
						intent.putExtra("person", result.personInfo);
						intent.putExtra("adaptertype", HANDADAPTER);
						mContext.startActivity(intent);
						break;
					case PERSUEADAPTER:
						intent=new Intent(mContext,PersonHandInfoDetailActivity.class);
						intent.putExtra("person", result.personInfo);
						intent.putExtra("adaptertype", PERSUEADAPTER);
						mContext.startActivity(intent);
						break;
					}
				}else if(result.result.equals("error")){
					new MessageDialog((Activity)mContext,"出错了").show();
				}
			}else{
				new MessageDialog((Activity)mContext,"网络错误,请检查您的网络！").show();
			}
		}
	}
	/**
	 * Fetches the shop's tool list, then opens the detail screen of the matching tool or explains
	 * why it cannot.
	 */
	private class GetToolInfoTask extends MyAsyncTask<String, String, ToolInfo> {
		/**
		 * Set on the background thread to the message for the failure, and read in onPostExecute,
		 * which AsyncTask runs after doInBackground has finished.
		 */
		String exception=null;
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
			ToolInfo toolInfo = null;
			try {
				toolInfo = GameLib.getInstance(mContext).getToolInfo("1",PAGE_SIZE+"");
			} catch (HttpException e) {
				exception=mContext.getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception=mContext.getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception=mContext.getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			return toolInfo;
		}

		@Override
		protected void onPostExecute(ToolInfo result) {
			super.onPostExecute(result);
			// A caught failure takes priority, so the result is not inspected at all in that case.
			if(exception!=null){
				new MessageDialog((Activity)mContext, exception).show();
			}else{
				if (result != null && result.result != null) {
					if (result.result.equals("suc")) {

						// An empty tool list caches nothing and shows no message.
						if (result.tools.size() > 0) {
							// The whole result is cached in the application before the lookup, so
							// it is kept even when no matching tool is found.
							app.setToolinfo(result);
							tool_buy = getToolFromShopTools(result);
							if (tool_buy != null) {
								Intent intent=new Intent(mContext,ToolDetailActivity.class);
								intent.putExtra("flag", "other");
								intent.putExtra("tool", tool_buy);
								mContext.startActivity(intent);
							} else {
								new MessageDialog((Activity)mContext, "商店没有您要买的道具").show();
							} 
						}

					} else if (result.result.equals("error")) {
						new MessageDialog((Activity)mContext, "出错了").show();
					}
				}
			} 
		}
	}
}
