/*
 * Builds one list row for a message (a Paper), filling photo, name, time, content and status icons
 * from it. The row has two modes: check mode shows an arrow, and a row click reports the paper;
 * delete mode shows a toggle that rotates and reveals a delete button, which reports the paper for
 * deletion. The constructor prepares two rotations, then calls init, setData and setListener in
 * that order, since the later steps use the views init finds. One shared click listener sorts
 * clicks by view id, and the mode field decides which callback may fire.
 */
package com.lanbelia.sincere.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.Paper;
import com.lanbelia.sincere.network.AsyncImageLoader;

public class PaperItemView extends LinearLayout {
	/**
	 * Values accepted by setMode; any other value is stored but changes no views.
	 */
	public static final int DELMODE = 2;
	public static final int CHECKMODE = 1;
	private final int DEFAULT_MODE = PaperItemView.CHECKMODE;

	public interface OnPaperDelListener {
		public abstract void onPaperDel(Paper p);
	}

	public interface OnPaperCheckListener {
		public abstract void onPaperCheck(Paper p);
	}

	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	private ImageButton imageButton_del;
	private Button button_del;
	private ImageView imageView_arrow;
	private TextView textView_content;
	private TextView textView_time;
	private TextView textView_name;
	private View view;
	private RelativeLayout layout_item;
	private int mode = DEFAULT_MODE;
	private Paper paper;
	private MyApplication app;
	private Context mContext;
	private ImageView imageView_photo;
	private boolean isDel;
	private ImageView imageView_new;
	private ImageView imageView_icon;

	public PaperItemView(Context context, Paper p) {
		super(context);
		this.mContext = context;
		app = (MyApplication) context.getApplicationContext();
		// Rotates a quarter turn, 0 to -90 degrees, about the view's centre over 250 ms; fillAfter
		// keeps the turned angle once it ends.
		mFlipAnimation = new RotateAnimation(0, -90, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
		// Turns back from -90 to 0 degrees, undoing the flip.
		mReverseFlipAnimation = new RotateAnimation(-90, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);
		init();
		setData(p);
		setListener();
	}

	private void init() {
		// Inflated without a parent, so layout params are set before the view is added.
		view = LayoutInflater.from(mContext).inflate(R.layout.paper_item, null);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		textView_content = (TextView) view
				.findViewById(R.id.paper_item_textView_content);
		textView_time = (TextView) view
				.findViewById(R.id.paper_item_textView_time);
		textView_name = (TextView) view
				.findViewById(R.id.paper_item_textView_name);
		imageButton_del = (ImageButton) view
				.findViewById(R.id.paper_item_imageView_del);
		button_del = (Button) view.findViewById(R.id.paper_item_button_del);
		layout_item = (RelativeLayout) view
				.findViewById(R.id.paper_item_layout);
		imageView_photo = (ImageView) view
				.findViewById(R.id.paper_item_imageView_photo);
		imageView_icon = (ImageView) view
				.findViewById(R.id.paper_item_imageView_icon);
		imageView_new = (ImageView) view
				.findViewById(R.id.paper_item_imageView_new);
		imageView_arrow = (ImageView) view
				.findViewById(R.id.paper_item_imageView_arrow);
		addView(view);
		// Rows start in check mode, with both delete controls hidden.
		setMode(PaperItemView.CHECKMODE);

	}

	public void setData(Paper p) {
		paper = p;
		// A default photo picked by the app's user_sex value ("0" gives man4, anything else girl3)
		// shows until a remote picture arrives.
		if (app.user_sex.equals("0")) {
			imageView_photo.setImageResource(R.drawable.man4);
		} else {
			imageView_photo.setImageResource(R.drawable.girl3);
		}
		if (paper.picUrlMM != null && URLUtil.isHttpUrl(paper.picUrlMM)) {
			// The tag lets the callback ignore a late bitmap for a URL this view no longer shows.
			imageView_photo.setTag(paper.picUrlMM);
			Bitmap bitmap = app.getAsyncImageLoader().loadBitmapForView(
					mContext, paper.picUrlMM, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							String url = (String) imageView_photo.getTag();
							if (url.equals(imageUrl)) {
								imageView_photo.setImageBitmap(bitmap);
							}
						}
					}, AsyncImageLoader.CACHE_TYPE_SD);
			if (bitmap != null)
				imageView_photo.setImageBitmap(bitmap);
		}

		// An empty field leaves the current text as is, so calling setData again keeps the earlier
		// value for that field.
		if (!TextUtils.isEmpty(paper.message))
			textView_content.setText(paper.message);
		if (!TextUtils.isEmpty(paper.u_name))
			textView_name.setText(paper.u_name);
		if (!TextUtils.isEmpty(paper.time))
			textView_time.setText(paper.time);
		// Only driving "1" gives the send icon; empty or any other value gives the receive icon.
		if (!TextUtils.isEmpty(paper.driving) && paper.driving.equals("1"))
			imageView_icon.setImageResource(R.drawable.icon_send);
		else
			imageView_icon.setImageResource(R.drawable.icon_receive);
		if (!TextUtils.isEmpty(paper.system) && paper.system.equals("1"))
			imageView_new.setImageResource(R.drawable.message_gift);
		else
			imageView_new.setImageResource(R.drawable.message_unread);
		// Only isNew "1" counts as new: the marker is enabled and the text is black; otherwise the
		// marker is disabled and the text uses color_disable.
		if (!TextUtils.isEmpty(paper.isNew) && paper.isNew.equals("1")) {
			imageView_new.setEnabled(true);
			textView_content.setTextColor(getResources().getColor(
					R.color.color_black));
			textView_name.setTextColor(getResources().getColor(
					R.color.color_black));
		} else {
			imageView_new.setEnabled(false);
			textView_content
					.setTextColor(getResources().getColor(R.color.color_disable));
			textView_name.setTextColor(getResources().getColor(
					R.color.color_disable));
		}
	}

	/**
	 * The arrow is INVISIBLE, so it keeps its space; button_del stays hidden until the toggle is
	 * clicked.
	 */
	public void delMode() {
		imageView_arrow.setVisibility(View.INVISIBLE);
		imageButton_del.setVisibility(View.VISIBLE);
		invalidate();
	}

	/**
	 * isDel is not reset here, so the next toggle click in delete mode flips from its earlier
	 * value.
	 */
	public void checkMode() {
		imageView_arrow.setVisibility(View.VISIBLE);
		imageButton_del.setVisibility(View.GONE);
		button_del.setVisibility(View.GONE);
		invalidate();
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.paper_item_button_del:
				// Deletion is reported only in delete mode and only when a listener is set.
				if (onPaperDelListener != null && mode == PaperItemView.DELMODE)
					onPaperDelListener.onPaperDel(paper);
				break;
			case R.id.paper_item_imageView_del:
				// Each click flips isDel; clearAnimation drops any running rotation before the
				// next one starts.
				isDel = isDel ? false : true;
				if (isDel) {
					imageButton_del.clearAnimation();
					imageButton_del.startAnimation(mFlipAnimation);
					button_del.setVisibility(View.VISIBLE);
				} else {
					imageButton_del.clearAnimation();
					imageButton_del.startAnimation(mReverseFlipAnimation);
					button_del.setVisibility(View.GONE);
				}
				break;
			case R.id.paper_item_layout:
				// Row clicks report the paper only in check mode, so they are ignored in delete
				// mode.
				if (onPaperCheckListener != null && mode == PaperItemView.CHECKMODE)
					onPaperCheckListener.onPaperCheck(paper);
				break;
			}

		}
	};

	private void setListener() {
		button_del.setOnClickListener(clickListener);
		imageButton_del.setOnClickListener(clickListener);
		layout_item.setOnClickListener(clickListener);
	}

	/**
	 * Clicks check the stored mode, so an unknown value stops both callbacks from firing.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		switch (mode) {
		case CHECKMODE:
			checkMode();
			break;
		case DELMODE:
			delMode();
			break;
		}
	}

	/**
	 * Both listeners stay null until set, and clicks then skip the callbacks.
	 */
	private OnPaperCheckListener onPaperCheckListener;
	private OnPaperDelListener onPaperDelListener;

	public void setOnPaperCheckListener(OnPaperCheckListener l) {
		onPaperCheckListener = l;
	}

	public void setOnPaperDelListener(OnPaperDelListener l) {
		onPaperDelListener = l;
	}
}
