/*
 * Builds a confirmation dialog with OK and No buttons. No dismisses the dialog. OK does nothing
 * until setOnConfirmListener supplies a listener, and that listener does not dismiss by itself, so
 * it must call close if needed. The activity's finishing state and the dialog's showing state
 * guard show and close.
 */
package com.lanbelia.sincere.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanbelia.sincere.R;

public class OutAppDialog {
	private Activity mActivity;
	private Dialog pd;
	private Button button_no;
	private Button button_ok;

	public OutAppDialog(Activity context) {
		this(context, null);
	}

	public OutAppDialog(Activity context, String text) {
		mActivity = context;
		pd = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_out_app, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		button_ok = (Button) view
				.findViewById(R.id.dialog_out_game_button_ok);
		button_no = (Button) view
				.findViewById(R.id.dialog_out_game_button_no);

		button_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mActivity.isFinishing() && pd.isShowing()) {
					pd.dismiss();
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

	/**
	 * Replaces any earlier listener; the dialog stays open after OK unless the listener closes it.
	 */
	public void setOnConfirmListener(View.OnClickListener l) {
		button_ok.setOnClickListener(l);
	}

	

	public void close() {
		if (!mActivity.isFinishing() && pd.isShowing()) {
			pd.dismiss();
		}
	}

}
