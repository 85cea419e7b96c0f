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

/**
 * Wheel picker for an end value from date.txt. Its choices begin at the value now in the start
 * view when the list holds it, so the end cannot sit before the start in that list.
 */
public class CommonDialogTo extends Dialog {

	private WheelView status;
	private Button button_ok;
	private Button button_cancel;
	private Window window = null;
	private OnConfirmListener l;
	private String[] statuses = null;
	private int currentItemIndex;
	private String editstringto;
	private String editstringstart;
	
	public CommonDialogTo(Context context, int theme) {
		super(context, theme);

	}

	/**
	 * An empty start text, or one that is no entry of the list, offers the whole list. The wheel
	 * starts on the entry equal to the trimmed end text, or on its default item. A null list shows
	 * a toast and no dialog.
	 */
	public void setDisplay(TextView viewstart, final TextView viewto,String keyname,Context context) throws JSONException {
		
		 setContentView(R.layout.common_dialog);
	    MyApplication myApplication = ((MyApplication)context.getApplicationContext());
		JSONtoArray json = myApplication.getJsonDataForApp();
		button_ok = (Button) this.findViewById(R.id.common_dialog_confirm);
		button_cancel = (Button) this.findViewById(R.id.common_dialog_cancel);

		String[] statusesscope=json.jsonArrayToStringArray("date.txt", keyname);
		status = (WheelView) this.findViewById(R.id.common_dialog_status);
		if(statusesscope!=null){
			editstringstart=viewstart.getText().toString().trim();
			editstringto = viewto.getText().toString().trim();
			if("".equals(editstringstart)){
				statuses=statusesscope;
			}else{
				// Example: for the list {a,b,c,d} with start "b" this gives {b,c,d}.
				statuses=getStartAdapterValue(editstringstart,statusesscope);
			}
			
			status.setAdapter(new ArrayWheelAdapter<String>(statuses));

			int p = statuses.length;

			for (int i = 0; i < p; i++) {
				// No break, so if the end text occurs twice the later index is selected.
				if (editstringto.equals(statuses[i])) {
					status.setCurrentItem(i);
				}
			}
			
			// 按照屏幕的dimenssion动态设置对话框大小，前面乘的是比例
			setProperty();
			show();

			button_cancel.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
			button_ok.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (l != null) {
								currentItemIndex = status.getCurrentItem();
								// statuses is the same array given to the adapter, so the wheel
								// index is valid here.
								String s = statuses[currentItemIndex];
								l.confirm(s,viewto);
								dismiss();
							}
						}
					});

			status.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					Log.d("bbbbbb", newValue+"");
				}
			});
			
		}else{
			Toast.makeText(context, context.getResources().getString(R.string.toast_text), 400).show();
		}

	}

	/**
	 * 根据开始时间选项卡获取到结束时间选项卡
	 */
	private String[] getStartAdapterValue(String startvalue, String[] statusessum) {
		String[] statussub=statusessum;
		int n = 0;int statussublen=0;
		int statuslen = statusessum.length;
		for(int i=0;i<statuslen;i++){
			// The loop runs to the end, so if the start value occurs more than once the copy
			// begins at its last occurrence.
			if(startvalue.equals(statusessum[i])){
				n = i;
				// Length is total minus start index, for example 4 - 1 = 3.
				statussub = new String[statusessum.length - n];
				statussublen = statussub.length;
				System.arraycopy(statusessum, n, statussub, 0, statussublen);
			}
		}
		
		Log.e("0000", statussub.length+"");
		for(int i=0;i<statussublen;i++){

			Log.e("iiiii", statussub[i]+"");
		}
		return statussub;
	}

	/**
	 * 获取window的参数，按照屏幕的dimenssion动态设置对话框大小
	 */
	public void setProperty(){
		window = getWindow(); //得到对话框
		WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
		Display d =getWindow().getWindowManager().getDefaultDisplay();
		p.height = (int) (d.getHeight() * 0.75); //高度设置为屏幕的0.75
		// Example: on an 800 by 1280 display the height becomes 600 and the width 640.
		p.width  =  (int) (d.getWidth() * 0.5); //宽度设置为屏幕的0.5
		p.x=300;
		p.y=300;
		window.setAttributes(p); //设置生效
	}
	
	
	public interface OnConfirmListener {
		public void confirm(String status, TextView title);
	}
	
	public void setOnConfirmListener(OnConfirmListener l) {
		this.l = l;
	}
	
}
