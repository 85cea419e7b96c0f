/*
 * Shows a drawable resource read from the view's styled attributes and starts it when it is a
 * frame animation. Loading waits for the first global layout after inflation. initAnim then stops
 * later layout passes from reloading the image or restarting the animation.
 */
package com.lanbelia.sincere.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.lanbelia.sincere.R;

/**
 * <p>
 * 显示资源图片的ImageView，资源是AnimationDrawable时自动开始播放
 * </p>
 */

public class MultiImageView extends ImageView {

	/** Animation或者Bitmap的释放的src */
	private int multi_src_index;
	/** ImageView所运行的Android应用的上下文 */
	private Context mContext;
	/** 帧动画 */
	private AnimationDrawable mAd;
	/** 是否以已经开始动画 */
	private boolean initAnim;

	public MultiImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MultiImageView);
		// Index 0 is the first attribute of the styleable; the default of 0 means no resource, and
		// the layout listener then does nothing.
		this.multi_src_index = a.getResourceId(0, 0);
		a.recycle();

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.loadImageOnLayout(this);
	}

	private void loadImageOnLayout(final MultiImageView miv) {
		ViewTreeObserver vto = miv.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The listener stays registered, so this check runs on every layout pass but loads
				// only once.
				if (!initAnim && multi_src_index != 0) {
					Drawable img = mContext.getResources().getDrawable(
							multi_src_index);
					miv.setImageDrawable(img);
					if (img instanceof AnimationDrawable) {
						mAd = (AnimationDrawable) img;
						mAd.start();
					}
					miv.initAnim = true;
				}
			}
		});
	}
}
