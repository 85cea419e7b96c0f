/*
 * Wraps a styled Dialog built from dialog_logout with OK and No buttons. The one-argument
 * constructor wires only No, which dismisses the dialog. The three-argument constructor wires both
 * buttons to dismiss the dialog and then run optional callbacks. Every button handler, show and
 * close first checks that the activity is not finishing and whether the dialog is already showing.
 */
package com.lanbelia.sincere.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanbelia.sincere.R;

/**
 * 注销对话框
 */
public class LogoutDialog {

	private Dialog pd;
	private Activity mActivity;
	private Button button_ok;
	private Button button_no;

	/**
	 * With this constructor only the No button gets a handler.
	 */
	public LogoutDialog(Activity activity) {
		mActivity = activity;

		pd = new Dialog(activity, R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.dialog_logout, null);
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
	
	
	/**
	 * Either listener may be null; it is then skipped, and its button only dismisses the dialog.
	 */
	public LogoutDialog(Activity activity,final View.OnClickListener l_ok,final View.OnClickListener l_no) {
		mActivity = activity;

		pd = new Dialog(activity, R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.dialog_logout, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		button_ok = (Button) view
				.findViewById(R.id.dialog_out_game_button_ok);
		
        button_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Dismissing first, and acting only while the dialog is showing, means a quick
                // second tap does nothing, so each callback runs at most once per showing.
                if (!mActivity.isFinishing() && pd.isShowing()) {
                	pd.dismiss();
    				if(l_ok!=null){
    					l_ok.onClick(v);
    				}
    			}
			}
		});
        
		button_no = (Button) view
				.findViewById(R.id.dialog_out_game_button_no);
		
        button_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (!mActivity.isFinishing() && pd.isShowing()) {
                	pd.dismiss();
    				if(l_no!=null){
    					l_no.onClick(v);
    				}
    			}
			}
		});
        
		pd.setContentView(view);
	}
	
	public void show() {
		// Skipped while the activity is finishing, so no window is shown for an activity that is
		// going away. Also skipped while already showing, so repeated calls do not stack.
		if (!mActivity.isFinishing() && !pd.isShowing()) {
			pd.show();
		}
	}


	public void close() {
		// Does nothing when the dialog is not showing or the activity is finishing.
		if (!mActivity.isFinishing() && pd.isShowing()) {
			pd.dismiss();
		}
	}

}
