/*
 * Wraps an Android Dialog that shows a message layout with a single OK button. The OK button
 * dismisses the dialog; with the three-argument constructor it then calls the caller's listener.
 * The activity's finishing state and the dialog's showing state guard show, close and the button,
 * so repeated calls do nothing. Callers build it, optionally set a cancel listener, then call
 * show.
 */
package com.lanbelia.sincere.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanbelia.sincere.R;

public class MessageDialog {
	private Activity mActivity;
	private Dialog pd;

	public MessageDialog(Activity context) {
		this(context, null);
	}

	public MessageDialog(Activity context, String text) {
		mActivity = context;
		pd = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_message, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		TextView textView_message = (TextView) view
				.findViewById(R.id.dialog_message_textView_message);
		// A null text leaves whatever text the layout itself defines.
		if (text != null)
			textView_message.setText(text);
		Button button_ok = (Button) view
				.findViewById(R.id.dialog_message_button_ok);
		button_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissal is skipped when the activity is finishing or the dialog is already
				// hidden.
				if (!mActivity.isFinishing() && pd.isShowing()) {
					pd.dismiss();
				}
			}
		});

		pd.setContentView(view);
	}

	public MessageDialog(Activity context, String text, final View.OnClickListener l) {
		this.mActivity = context;
		pd = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_message, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		final TextView textView_message = (TextView) view
				.findViewById(R.id.dialog_message_textView_message);
		if (text != null)
			textView_message.setText(text);
		Button button_ok = (Button) view
				.findViewById(R.id.dialog_message_button_ok);
		button_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mActivity.isFinishing() && pd.isShowing()) {
					pd.dismiss();
					// The caller's listener runs after dismissal and only when the guard passed,
					// so a click while the activity is finishing skips it.
					l.onClick(v);
				}
			}
		});

		pd.setContentView(view);

	}

	public void show() {
		if (!mActivity.isFinishing() && !pd.isShowing()) {
			pd.show();
		}
	}

	public void close() {
		if (!mActivity.isFinishing() && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * This fires when the dialog is cancelled, for example by the back key, not when the OK button
	 * dismisses it.
	 */
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		pd.setOnCancelListener(listener);
	}
}
