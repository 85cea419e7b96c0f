/*
 * Wraps a plain Dialog using the R.style.dialog theme, which shows a message and two buttons.
 * Either button dismisses it, and only the OK button then forwards the click to the given
 * listener. show and close check isShowing, so calling either one twice has no further effect.
 */
package com.lanbelia.sincere.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanbelia.sincere.R;

public class BackHomePageDialog {

	private Dialog pd;
	private TextView text;

	private Button button_ok;
	private Button button_no;
	
	public BackHomePageDialog(Context context) {
		// Passes a null message and a null listener, so OK only dismisses.
		this(context, null, null);
	}

	public BackHomePageDialog(Context context, String message,
			final View.OnClickListener l_ok) {
		pd = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_back, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		text = (TextView) view.findViewById(R.id.dialog_back_text);
		text.setText(message);
		button_ok = (Button)view.findViewById(R.id.dialog_back_button_ok);
		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before l_ok runs, so the listener acts on a closed
				// dialog.
				if (pd.isShowing())
					pd.dismiss();
				if (l_ok != null)
					l_ok.onClick(v);
			}
		});
		button_no = (Button)view.findViewById(R.id.dialog_back_button_no);
		button_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pd.isShowing())
					pd.dismiss();
			}
		});
		pd.setContentView(view);

	}

	public void show() {
		if (!pd.isShowing())
			pd.show();
	}

	public void close() {
		if (pd.isShowing())
			pd.dismiss();
	}

}
