/*
 * Renders one numbered person tile and reports taps on it. The two-argument constructor inflates
 * girls_on_item into this layout, then binds a PersonInfo through setData. setData fills the
 * number and name, picks lit or dimmed styling through setMode, shows or hides the heart, sets a
 * local placeholder picture and starts loading the remote photo. The photo view's tag holds the
 * URL the loader callback will accept, and the view itself is tagged with the bound PersonInfo.
 * setData may be called again to rebind the same view.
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

public class GirlsItemView extends LinearLayout {
	public static final int LIGHT_MODE = 1;
	public static final int OFF_MODE = 2;
	
	private ImageView imageView_photo;
	private ImageView imageView_back;
	private ImageView imageView_heartTag;
	private TextView textView_num;
	private TextView textView_name;
	private View view_tras;
	
	private PersonInfo girlInfo;
	
	private OnCheckListener checkListener;
	
	private Context mContext;
	private MyApplication app;
	/**
	 * Every child field and mContext stay null with this constructor, so setData and setMode throw
	 * on a view built this way.
	 */
	public GirlsItemView(Context context) {
		super(context);
	}
	public GirlsItemView(Context context,PersonInfo girl) {
		super(context);
		mContext=context;
		// The cast requires the application object to be a MyApplication. It supplies user_sex and
		// the image loader used below.
		app=(MyApplication) mContext.getApplicationContext();
		initView();
		setData(girl);
	}
	
	public void initView(){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View item=inflater.inflate(R.layout.girls_on_item, null);
        
        textView_num=(TextView) item.findViewById(R.id.girls_item_textView_num);
        textView_name=(TextView) item.findViewById(R.id.girls_item_textView_name);
        imageView_back=(ImageView) item.findViewById(R.id.girls_item_imageView_back);
        imageView_photo=(ImageView) item.findViewById(R.id.girls_item_imageView_photo);
        imageView_heartTag=(ImageView) item.findViewById(R.id.girls_item_imageView_heartTag);
        view_tras=item.findViewById(R.id.girls_item_view_tras);
        // Inflating with a null parent drops the root's layout_ attributes, so the item is added
        // with this layout's default params.
        this.addView(item);
	}
	
    public void setData(PersonInfo girl){
    	girlInfo=girl;
    	
    	// Numbers below 10 get a leading zero: showNum 7 shows as 07, and 12 shows as 12.
    	if(girl.showNum<10){
    		textView_num.setText("0"+girl.showNum);
    	}else{
    		textView_num.setText(""+girl.showNum);
    	}
    	
    	textView_name.setText(girl.u_name);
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

    	// A user_sex of "0" selects the man pictures; any other value selects the girl pictures.
    	// The image follows showNum modulo 8, with remainder 0 giving image 8: showNum 9 gives
    	// image 1, and 16 gives image 8. A negative showNum leaves a negative remainder that
    	// matches no case, so the earlier image stays.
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
    	
       	// The placeholder is already set, so it shows until the remote bitmap arrives. Only http
       	// URLs are loaded. The tag is cleared first so a late load for a previous URL never matches.
       	imageView_photo.setTag(null);
       	if(girl.picUrlMM!=null && URLUtil.isHttpUrl(girl.picUrlMM)){
       		imageView_photo.setTag(girl.picUrlMM);
        	// If this call returns a bitmap, it is drawn at once below. Otherwise the callback
        	// sets the image when the load completes. CACHE_TYPE_SD is passed as the cache type.
        	Bitmap bitmap=app.getAsyncImageLoader().loadBitmapForView(mContext,girl.picUrlMM , new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					String url=(String) imageView_photo.getTag();
					// Calling equals on imageUrl rather than on the tag keeps a null tag from
					// throwing.
					if(imageUrl.equals(url)){
						imageView_photo.setImageBitmap(imageBitmap);
					}
				}
			}, AsyncImageLoader.CACHE_TYPE_SD);
        	
        	if(bitmap!=null){
        		imageView_photo.setImageBitmap(bitmap);
        	}
       	}

    	// The listener reads the girlInfo field at click time, so after a rebind it reports the
    	// latest PersonInfo.
    	this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkListener!=null){
					checkListener.onCheck(girlInfo);
				}
			}
		});
    	
    	// Tagging the view with its PersonInfo lets code that holds only the view recover the
    	// bound record.
    	this.setTag(girl);
    }
    
    /**
     * LIGHT_MODE hides the view_tras overlay and uses the first back frame and shadow colour.
     * OFF_MODE shows the overlay and uses the second frame and shadow colour. Any other value
     * changes nothing.
     */
    public void setMode(int mode){
    	if(mode==LIGHT_MODE){
    		view_tras.setVisibility(View.INVISIBLE);
    		imageView_back.setImageResource(R.drawable.photo_back_1);
    		textView_num.setShadowLayer(1f, 1f, 1f, mContext.getResources().getColor(R.color.blacktext_shadow));
    	}else if(mode==OFF_MODE){
    		view_tras.setVisibility(View.VISIBLE);
    		imageView_back.setImageResource(R.drawable.photo_back_2);
    		textView_num.setShadowLayer(1f, 1f, 1f,  mContext.getResources().getColor(R.color.color_shadow));
    	}
    }

    public interface OnCheckListener {
    	public void onCheck(PersonInfo girl);
    }
    public void setOnCheckListener(OnCheckListener listener){
    	// Only one listener is held: a later call replaces it, and null stops tap reports.
    	checkListener=listener;
    }
    
    

}
