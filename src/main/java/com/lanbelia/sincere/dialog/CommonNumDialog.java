/*
 * Shows a wheel of plain strings read from date.txt under a given key and starts on the one equal
 * to a TextView's trimmed text. On OK it passes the chosen string and that TextView to the
 * listener. There is no code lookup here; the string array itself backs both the wheel and the OK
 * handler.
 */
package com.lanbelia.sincere.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.utils.JSONtoArray;
import com.lanbelia.sincere.wheelviewfolder.ArrayWheelAdapter;
import com.lanbelia.sincere.wheelviewfolder.OnWheelChangedListener;
import com.lanbelia.sincere.wheelviewfolder.WheelView;

import org.json.JSONException;

public class CommonNumDialog extends Dialog {

	private WheelView status;
	private Button button_ok;
	private Button button_cancel;
	private Window window = null;
	private OnConfirmListener l;
	private int currentItemIndex;
	private String editstring;

	public CommonNumDialog(Context context, int theme) {
		super(context, theme);

	}

	/**
	 * A null array from date.txt shows a toast and no dialog. Otherwise the dialog is built, sized
	 * and shown in one call.
	 */
	public void setDisplay(final TextView view, String keyname, Context context)
			throws JSONException {
		// The layout must be inflated before findViewById can return the wheel and the buttons.
		setContentView(R.layout.common_dialog);
		MyApplication myApplication = ((MyApplication) context
				.getApplicationContext());
		JSONtoArray json = myApplication.getJsonDataForApp();
		// The array is final so the OK listener can capture it. Each call to setDisplay therefore
		// binds a new handler to its own array.
		final String[] statuses = json.jsonArrayToStringArray("date.txt", keyname);
		if (statuses != null) {
			editstring = view.getText().toString().trim();
			// This field is assigned only in the non-null branch, so the wheel is set up only when
			// data was loaded.
			status = (WheelView) this.findViewById(R.id.common_dialog_status);

			status.setAdapter(new ArrayWheelAdapter<String>(statuses));
			int p = statuses.length;
			// Each equal entry moves the wheel, so the last duplicate wins. Without a match, the
			// wheel's default item stays selected.
			for (int i = 0; i < p; i++) {
				if (editstring.equals(statuses[i])) {
					status.setCurrentItem(i);
					Log.d("iiiii", i + "");
				}
			}

			// 按照屏幕的dimenssion动态设置对话框大小，前面乘的是比例
			setProperty();

			show();
			// The buttons are looked up after show(). This works because the content view was set
			// at the start of the method.
			button_ok = (Button) this.findViewById(R.id.common_dialog_confirm);
			button_cancel = (Button) this
					.findViewById(R.id.common_dialog_cancel);
			button_cancel
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
			button_ok
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// OK stays inert without a listener. Example: with {"1","2","3"} and
							// the wheel at index 2, the listener receives "3" and the TextView.
							if (l != null) {
								currentItemIndex = status.getCurrentItem();
								String s = statuses[currentItemIndex];
								l.confirm(s, view);
								dismiss();
							}
						}
					});

			status.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					// Changes are only logged; the OK handler reads the wheel's current item
					// itself.
					Log.d("bbbbbb", newValue + "");
				}
			});
		} else {
			Toast.makeText(
					context,
					context.getResources().getString(R.string.toast_text), 400)
					.show();
		}

	}

	/**
	 * 获取window的参数，按照屏幕的dimenssion动态设置对话框大小
	 */
	public void setProperty() {
		window = getWindow(); // 得到对话框
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		// Example: 1280 wide by 720 high gives a height of 540 and a width of 640. Fractions are
		// cut by the int cast.
		p.height = (int) (d.getHeight() * 0.75); // 高度设置为屏幕的0.75
		p.width = (int) (d.getWidth() * 0.5); // 宽度设置为屏幕的0.5
		// These are constant position offsets of 300 on both axes.
		p.x = 300;
		p.y = 300;
		window.setAttributes(p); // 设置生效
	}

	public interface OnConfirmListener {
		/**
		 * Receives the chosen string and the TextView given to setDisplay.
		 */
		public void confirm(String status, TextView title);
	}

	public void setOnConfirmListener(OnConfirmListener l) {
		this.l = l;
	}

}
