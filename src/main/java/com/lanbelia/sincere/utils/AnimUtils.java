/*
 * Builds view animations in code and pairs each with a change of visibility. Show and hide
 * stretches share getStretch with from and to swapped, so a type number gives the same pivot in
 * both directions. Every hide path goes through hide, which starts the animation only on a view
 * that is VISIBLE and then sets the final visibility at once. Durations are fixed in milliseconds
 * except where the caller passes one.
 */
package com.lanbelia.sincere.utils;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * View animations built in code.
 * Show methods make the view VISIBLE and animate it in. Hide methods start the animation and
 * hide the view at once; a view with an animation is still drawn until the animation ends.
 */
public class AnimUtils {

	/**
	 * Makes v VISIBLE with a stretch-in: type 1 from the left edge, 2 down from the top edge,
	 * 3 horizontally from the centre, anything else (4) zooming from the centre.
	 */
	public static void applyShowAnim(View v, int type, boolean fillAfter, long duration,
			Animation.AnimationListener l) {
		// Scale runs from 0 to 1 on the stretched axis, so the view grows out of the pivot chosen
		// by type.
		Animation a = getStretch(type, 0.0f, 1.0f);
		a.setDuration(duration);
		a.setFillAfter(fillAfter);
		a.setAnimationListener(l);
		// Visibility is set before starting because an INVISIBLE or GONE view would not draw the
		// animation.
		v.setVisibility(View.VISIBLE);
		v.startAnimation(a);
	}

	/** Reverse of applyShowAnim; v ends INVISIBLE. A view that is not visible is only hidden. */
	public static void applyHiddenAnim(View v, int type, boolean fillAfter, long duration,
			Animation.AnimationListener l) {
		// Same pivots as applyShowAnim with the range reversed, 1 to 0.
		Animation a = getStretch(type, 1.0f, 0.0f);
		a.setDuration(duration);
		a.setFillAfter(fillAfter);
		a.setAnimationListener(l);
		hide(v, a, View.INVISIBLE);
	}

	/**
	 * Pivot fractions are relative to the view's own size. Type 1 pivots at x 0 (left edge), type
	 * 2 at y 0 (top edge), and type 3 and the default at the centre (0.5, 0.5). The axis that is
	 * not stretched stays at 1. Any type outside 1 to 3, including 0 or negative values, falls
	 * into the default and scales both axes.
	 */
	private static Animation getStretch(int type, float from, float to) {
		switch (type) {
		case 1:
			return new ScaleAnimation(from, to, 1.0f, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
		case 2:
			return new ScaleAnimation(1.0f, 1.0f, from, to,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
		case 3:
			return new ScaleAnimation(from, to, 1.0f, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		default:
			return new ScaleAnimation(from, to, from, to,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		}
	}

	/** Spins v once around its centre. */
	public static void applyRotation(View v, int fromDegrees, int toDegrees) {
		// Pivots at 0.5, 0.5 of the view. There is no fillAfter, so after 500 ms the view is drawn
		// unrotated again.
		Animation a = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(500);
		v.startAnimation(a);
	}

	/**
	 * Moves v by the given pixel deltas while shrinking it, then leaves it INVISIBLE. The
	 * animation is started on v, so v.getAnimation() returns it.
	 */
	public static void applyPutAnim(View v, int fromX, int toX, int fromY, int toY) {
		// Passing true makes the child animations share one interpolator, so the scale and the
		// move stay in step.
		AnimationSet set = new AnimationSet(true);
		// Shrinks to 20% around the top-left corner, so the move below carries that corner.
		set.addAnimation(new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f));
		// Deltas are absolute pixels, measured from the view's current position.
		set.addAnimation(new TranslateAnimation(fromX, toX, fromY, toY));
		set.setDuration(600);
		// fillAfter keeps the last shrunk and moved frame on screen until the animation ends, even
		// though INVISIBLE is set right after starting.
		set.setFillAfter(true);
		v.startAnimation(set);
		v.setVisibility(View.INVISIBLE);
	}

	/** Shakes v sideways a few times. */
	public static void applyShakeAnim(View v) {
		Animation a = new TranslateAnimation(0, 10, 0, 0);
		// Over 1000 ms, CycleInterpolator(5) drives the 10-pixel translation through five sine
		// cycles, swinging between -10 and +10 pixels and ending at 0.
		a.setInterpolator(new CycleInterpolator(5));
		a.setDuration(1000);
		v.startAnimation(a);
	}

	/**
	 * Makes v VISIBLE and slides it in from (fromX, fromY) to (toX, toY), in fractions of the
	 * parent's size.
	 */
	public static void applyShowAnimRelParent(View v, boolean fillAfter, int duration,
			Animation.AnimationListener l, float fromX, float toX, float fromY, float toY) {
		// RELATIVE_TO_PARENT multiplies each value by the parent's width or height. For example,
		// fromX -1 with a 400-pixel-wide parent starts 400 pixels left of the view's place.
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, fromY,
				Animation.RELATIVE_TO_PARENT, toY);
		a.setDuration(duration);
		a.setFillAfter(fillAfter);
		a.setAnimationListener(l);
		v.setVisibility(View.VISIBLE);
		v.startAnimation(a);
	}

	/**
	 * Moves and scales from onto the place and size of to. from returns to its own place when
	 * the animation ends; the listener gets one start and one end.
	 */
	public static void applyTSFromOneToOther(View from, View to, Animation.AnimationListener l) {
		// Window coordinates put both views in one frame, so the difference is the move from one
		// to the other even when they have different parents.
		int[] fromLoc = new int[2];
		int[] toLoc = new int[2];
		from.getLocationInWindow(fromLoc);
		to.getLocationInWindow(toLoc);
		// A width of 0, as in an unmeasured view, would divide by zero, so the scale stays 1. For
		// example, from 100 wide and to 50 wide gives 0.5.
		float scaleX = from.getWidth() > 0 ? (float) to.getWidth() / from.getWidth() : 1.0f;
		float scaleY = from.getHeight() > 0 ? (float) to.getHeight() / from.getHeight() : 1.0f;
		AnimationSet set = new AnimationSet(true);
		// This constructor pivots at (0,0), the top-left corner, so the corner stays put while
		// scaling and the translation lands it on to's top-left.
		set.addAnimation(new ScaleAnimation(1.0f, scaleX, 1.0f, scaleY));
		set.addAnimation(new TranslateAnimation(0, toLoc[0] - fromLoc[0], 0, toLoc[1] - fromLoc[1]));
		set.setDuration(500);
		set.setAnimationListener(l);
		from.startAnimation(set);
	}

	/** Fades v out and sets it GONE. */
	public static void hideAnim(View v) {
		// A 300 ms fade. hide skips it when v is not already VISIBLE.
		Animation a = new AlphaAnimation(1.0f, 0.0f);
		a.setDuration(300);
		hide(v, a, View.GONE);
	}

	/** Makes v VISIBLE with a fade-in. */
	public static void showAnim(View v) {
		Animation a = new AlphaAnimation(0.0f, 1.0f);
		a.setDuration(500);
		v.setVisibility(View.VISIBLE);
		v.startAnimation(a);
	}

	/** Makes the touch hint VISIBLE and keeps it pulsing. */
	public static void showTouchAnim(View v) {
		// Pulses between full size and 80% around the centre.
		Animation a = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(500);
		// INFINITE with REVERSE alternates shrink and grow every 500 ms until another animation
		// replaces it on the view.
		a.setRepeatCount(Animation.INFINITE);
		a.setRepeatMode(Animation.REVERSE);
		v.setVisibility(View.VISIBLE);
		v.startAnimation(a);
	}

	/** Sets visibility on every view; views made VISIBLE fade in. */
	public static void showViews(int visibility, View... views) {
		// Every view gets the same visibility. Only VISIBLE fades in; INVISIBLE and GONE take
		// effect at once.
		for (View v : views) {
			v.setVisibility(visibility);
			if (visibility == View.VISIBLE) {
				Animation a = new AlphaAnimation(0.0f, 1.0f);
				a.setDuration(500);
				v.startAnimation(a);
			}
		}
	}

	/** Makes the bottom panel VISIBLE, sliding up from below its own place. */
	public static void setlayoutVisibleAnim(View panel, Activity activity) {
		// Y runs from 1.0 of the panel's own height to 0, so the panel starts one panel height
		// lower and slides into its place.
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		a.setDuration(300);
		panel.setVisibility(View.VISIBLE);
		panel.startAnimation(a);
	}

	/** Slides the bottom panel down out of sight and sets both panel and overlay GONE. */
	public static void setlayoutGoneAnim(View panel, Activity activity, View overlay) {
		// Y runs from 0 to 1.0 of its own height, moving the panel down by exactly its height.
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		a.setDuration(300);
		hide(panel, a, View.GONE);
		// The overlay goes GONE at once, while the panel is still sliding.
		overlay.setVisibility(View.GONE);
	}

	// Animates only a view that is showing; a hidden view would otherwise be drawn for the
	// length of the animation.
	private static void hide(View v, Animation a, int visibility) {
		if (v.getVisibility() == View.VISIBLE) {
			v.startAnimation(a);
		}
		// Visibility is set right after starting, not in an animation listener, so isShown and
		// getVisibility report the new state immediately.
		v.setVisibility(visibility);
	}
}
