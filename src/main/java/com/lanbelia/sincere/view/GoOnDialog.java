package com.lanbelia.sincere.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanbelia.sincere.R;

/**
 * 继续游戏对话框
 */
public class GoOnDialog {

	private Dialog pd;
	private Activity mActivity;
	private Button button_ok;
	private Button button_no;

	
	/**
	 * l_ok runs on OK and l_no on No. Both are called without a null check, so neither may be null.
	 */
	public GoOnDialog(final Activity activity,final  View.OnClickListener l_ok,final View.OnClickListener l_no) {
		mActivity = activity;

		pd = new Dialog(activity, R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.dialog_game_goon, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		button_ok = (Button) view
				.findViewById(R.id.dialog_out_game_button_ok);
		button_no = (Button) view
				.findViewById(R.id.dialog_out_game_button_no);
		
        button_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Dismissal happens before the callback, and the guard makes taps after dismissal
                // or while finishing do nothing, so l_ok fires once per showing.
                if (!mActivity.isFinishing() && pd.isShowing()) {
                	pd.dismiss();
    				l_ok.onClick(v);
    			}
			}
		});
        
        button_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (!mActivity.isFinishing() && pd.isShowing()) {
                	pd.dismiss();
    				l_no.onClick(v);
    			}
			}
		});
        
		pd.setContentView(view);
	}
	
	public void show() {
		// Skips showing twice or over an activity that is finishing.
		if (!mActivity.isFinishing() && !pd.isShowing()) {
			pd.show();
		}
	}

	/**
	 * Replaces the handler set in the constructor, so OK no longer dismisses the dialog or calls
	 * l_ok; the caller must call close.
	 */
	public void setOnConfirmListener(final View.OnClickListener l) {
		button_ok.setOnClickListener(l);
	}

	public void close() {
		if (!mActivity.isFinishing() && pd.isShowing()) {
			pd.dismiss();
		}
	}

}
