/*
 * Wraps a styled Dialog with an OK and a No button; each dismisses the dialog and then calls the
 * listener supplied for it. show, close and both buttons do nothing while the activity is
 * finishing, and act only when the dialog's showing state calls for it, so calling show twice does
 * not show it again.
 */
package com.lanbelia.sincere.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanbelia.sincere.R;

public class UpdateDialog {
	private Activity mActivity;
	private Dialog pd;
	private Button button_ok;
	private Button button_no;
	
	public UpdateDialog(Activity activity, final View.OnClickListener l_ok, final View.OnClickListener l_no) {
		mActivity = activity;
		pd = new Dialog(activity, R.style.dialog);
		View view = LayoutInflater.from(activity).inflate( R.layout.dialog_update, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		button_ok = (Button) view.findViewById(R.id.dialog_update_button_ok);
		button_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mActivity.isFinishing())
					return;
				// The showing check stops a second tap after dismissal from calling l_ok again; a
				// null listener just dismisses.
				if (pd.isShowing()) {
					pd.dismiss();
					if (l_ok != null)
						l_ok.onClick(v);
				}
			}
		});
		button_no = (Button) view.findViewById(R.id.dialog_update_button_no);
		button_no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mActivity.isFinishing())
					return;
				if (pd.isShowing()) {
					pd.dismiss();
					if (l_no != null)
						l_no.onClick(v);
				}
			}
		});
		
		pd.setContentView(view);
	}

	public void show() {
		if (mActivity.isFinishing())
			return;
		if (!pd.isShowing()) {
			pd.show();
		}
	}

	public void close() {
		if (mActivity.isFinishing())
			return;
		if (pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * Set on the Dialog itself; the buttons dismiss rather than cancel, so this listener covers
	 * cancellation such as the back key, not button taps.
	 */
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		pd.setOnCancelListener(listener);
	}
}
