/*
 * Builds a larger person card with a detail panel and reports taps on it. All setup happens in the
 * two-argument constructor. It inflates final_choose_item, looks up the number, name, photo,
 * heart, frame and eight detail text views, and binds the PersonInfo once through the private
 * setData. It then adds the card to this layout, installs the tap listener and tags the view with
 * the record. After that, only setMode, setInfoVisible and setOnCheckListener change the card, so
 * showing another person needs a new view.
 */
package com.lanbelia.sincere.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.network.AsyncImageLoader;

public class GirlsShowView extends LinearLayout {
	public static final int LIGHT_MODE = 1;
	public static final int OFF_MODE = 2;
	
	private ImageView imageView_photo;
	private ImageView imageView_back;
	private ImageView imageView_heartTag;
	private TextView textView_num;
	private TextView textView_name;
	private TextView textView_height;
	private TextView textView_degree;
	private TextView textView_housing;
	private TextView textView_income;
	private TextView textView_marrige;
	private TextView textView_age;
	private TextView textView_city;
	private TextView textView_haveChildren;
	
	private LinearLayout layout_info;
	private PersonInfo girlInfo;
	
	private OnCheckListener checkListener;
	
	private Context mContext;
	private MyApplication app;
	
	/**
	 * Creates no child views; setInfoVisible and setMode would throw after this constructor.
	 */
	public GirlsShowView(Context context) {
		super(context);
	}
	public GirlsShowView(Context context,PersonInfo girl) {
		super(context);
		mContext=context;
        // The cast requires the application object to be a MyApplication, which supplies user_sex
        // and the image loader.
        app=(MyApplication)context.getApplicationContext();
        girlInfo=girl;
        LayoutInflater inflater = LayoutInflater.from(context);
        View item=inflater.inflate(R.layout.final_choose_item, null);
        textView_num=(TextView) item.findViewById(R.id.final_item_textView_num);
        textView_name=(TextView) item.findViewById(R.id.final_item_textView_name);
        imageView_photo=(ImageView) item.findViewById(R.id.final_item_imageView_photo);
        imageView_heartTag=(ImageView) item.findViewById(R.id.final_item_imageView_heartTag);
        imageView_back=(ImageView) item.findViewById(R.id.final_item_imageView_back);
        textView_age=(TextView) item.findViewById(R.id.final_item_textView_age);
		textView_city=(TextView) item.findViewById(R.id.final_item_textView_city);
		textView_height=(TextView) item.findViewById(R.id.final_item_textView_height);
		textView_marrige=(TextView) item.findViewById(R.id.final_item_textView_marrige);
		textView_degree=(TextView) item.findViewById(R.id.final_item_textView_degree);
		textView_housing=(TextView) item.findViewById(R.id.final_item_textView_housing);
		textView_haveChildren=(TextView) item.findViewById(R.id.final_item_textView_haveChildren);
		textView_income=(TextView) item.findViewById(R.id.final_item_textView_income);
		
		layout_info=(LinearLayout) item.findViewById(R.id.final_item_layout_info);
		
		// setData must come after every findViewById above, because it writes to all those fields.
		// It works before addView because it only touches the inflated children.
		setData(girlInfo);
        this.addView(item);
        
        this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkListener!=null){
					checkListener.onCheck(girlInfo);
				}
			}
		});
        
        // Tagging the view with its PersonInfo lets code that holds the view find the bound
        // record.
        this.setTag(girl);
	}
	
	 /**
	  * Using INVISIBLE rather than GONE keeps the detail panel's space, so hiding it does not
	  * resize the card.
	  */
	 public void setInfoVisible(boolean v){
		 if(v){
			 layout_info.setVisibility(View.VISIBLE);
		 }else{
			 layout_info.setVisibility(View.INVISIBLE);
		 }
	 }
	
    private void setData(PersonInfo girl){
    	
    	// Each detail line is a fixed label followed by the raw field. Height also gets a cm
    	// suffix, so a u_height of 165 ends in 165cm.
    	textView_age.setText("年龄："+girl.u_age);
		textView_city.setText("地区："+girl.u_province);
		textView_height.setText("身高："+ girl.u_height+"cm");
		textView_marrige.setText("婚姻状况："+ girl.u_marrige);
		textView_degree.setText("学历："+ girl.u_degree);
		textView_housing.setText("住房："+ girl.u_housing);
		textView_haveChildren.setText("子女："+girl.u_haveChildren);
		textView_income.setText("收入:"+ girl.u_income);
		
    	textView_name.setText(girl.u_name);
    	
    	// Zero padding for single digits: 5 shows as 05, and 10 shows as 10.
    	if(girl.showNum<10){
    		textView_num.setText("0"+girl.showNum);
    	}else{
    		textView_num.setText(""+girl.showNum);
    	}
    	
    	if(girl.isOffLight){
    		setMode(OFF_MODE);
    	}else{
    		setMode(LIGHT_MODE);
    	}
    	
    	if(girl.isLove){
    		imageView_heartTag.setVisibility(View.VISIBLE);
    	}else{
    		imageView_heartTag.setVisibility(View.INVISIBLE);
    	}

    	// A user_sex of "0" takes the man placeholder set; any other value takes the girl set. The
    	// image is chosen by showNum modulo 8, with remainder 0 giving image 8, so showNum 17
    	// gives image 1 and 24 gives image 8.
    	if(app.user_sex.equals("0")){
        	switch (girl.showNum%8) {
    		case 0:
    			imageView_photo.setImageResource(R.drawable.man8);
    			break;
    		case 1:
    			imageView_photo.setImageResource(R.drawable.man1);
    			break;
    		case 2:
    			imageView_photo.setImageResource(R.drawable.man2);
    			break;
    		case 3:
    			imageView_photo.setImageResource(R.drawable.man3);
    			break;
    		case 4:
    			imageView_photo.setImageResource(R.drawable.man4);
    			break;
    		case 5:
    			imageView_photo.setImageResource(R.drawable.man5);
    			break;
    		case 6:
    			imageView_photo.setImageResource(R.drawable.man6);
    			break;
    		case 7:
    			imageView_photo.setImageResource(R.drawable.man7);
    			break;
    		}
    	}else{
        	switch (girl.showNum%8) {
    		case 0:
    			imageView_photo.setImageResource(R.drawable.girl8);
    			break;
    		case 1:
    			imageView_photo.setImageResource(R.drawable.girl1);
    			break;
    		case 2:
    			imageView_photo.setImageResource(R.drawable.girl2);
    			break;
    		case 3:
    			imageView_photo.setImageResource(R.drawable.girl3);
    			break;
    		case 4:
    			imageView_photo.setImageResource(R.drawable.girl4);
    			break;
    		case 5:
    			imageView_photo.setImageResource(R.drawable.girl5);
    			break;
    		case 6:
    			imageView_photo.setImageResource(R.drawable.girl6);
    			break;
    		case 7:
    			imageView_photo.setImageResource(R.drawable.girl7);
    			break;
    		}
    	}
       	// Only http URLs start a load. The tag records which URL the callback should accept; when
       	// there is no such URL, no load starts and the placeholder stays.
       	if(girl.picUrlMM!=null && URLUtil.isHttpUrl(girl.picUrlMM)){
       		imageView_photo.setTag(girl.picUrlMM);
        	// If this call returns a bitmap, it is shown immediately. Otherwise the callback
        	// supplies it once loaded.
        	Bitmap bitmap=app.getAsyncImageLoader().loadBitmapForView(mContext,girl.picUrlMM , new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					String url=(String) imageView_photo.getTag();
					// The photo's tag is set only on the line above, and setData runs once per
					// view.
					if(url.equals(imageUrl)){
						imageView_photo.setImageBitmap(imageBitmap);
					}
				}
			}, AsyncImageLoader.CACHE_TYPE_SD);
        	
        	if(bitmap!=null){
        		imageView_photo.setImageBitmap(bitmap);
        	}
       	}

    }
    
    /**
     * Neither mode touches an overlay here. LIGHT_MODE sets the first back frame and shadow
     * colour, OFF_MODE the second, and any other value does nothing.
     */
    public void setMode(int mode){
    	if(mode==LIGHT_MODE){

    		imageView_back.setImageResource(R.drawable.photo_back_1);
    		textView_num.setShadowLayer(1f, 1f, 1f, mContext.getResources().getColor(R.color.blacktext_shadow));
    	}else if(mode==OFF_MODE){

    		imageView_back.setImageResource(R.drawable.photo_back_2);
    		textView_num.setShadowLayer(1f, 1f, 1f,
    				mContext.getResources().getColor(R.color.color_shadow));
    	}
    }

    public interface OnCheckListener {
    	public void onCheck(PersonInfo girl);
    }
    /**
     * A single listener is held. The click handler checks for null, so passing null turns tap
     * reports off.
     */
    public void setOnCheckListener(OnCheckListener listener){
    	checkListener=listener;
    }
    

}
