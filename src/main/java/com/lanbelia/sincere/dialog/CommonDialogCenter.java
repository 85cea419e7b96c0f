/*
 * A wheel picker for the labels stored in status.txt under a given key. It starts on the entry
 * matching a TextView's current text and reports the chosen label with its code to a listener.
 * setDisplay builds a code-to-label map and a label array in the same order, the wheel shows the
 * array, and OK turns the wheel index into a label and then into a code through getCodeByStatus.
 * Unlike the other pickers here, it is 60% of the screen wide with a horizontal offset of 0, and
 * it also shows a toast when the map is empty.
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

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;

public class CommonDialogCenter extends Dialog {

	private WheelView status;
	private Button button_ok;
	private Button button_cancel;
	private Window window = null;
	private OnConfirmListener l;
	private String[] statuses;
	private Collection<String> values;
	private int currentItemIndex;
	private String editstring;
	private final String filename="status.txt";
	/**
	 * Holds code-to-label pairs from the latest setDisplay call in file order. The OK handler
	 * reads it through getCodeByStatus.
	 */
	private LinkedHashMap<String, String> linkmap =new LinkedHashMap<String, String>();
	public CommonDialogCenter(Context context, int theme) {
		super(context, theme);

	}

	/**
	 * keyname selects the list in status.txt. The TextView is both the source of the preselected
	 * label and the view handed back on confirm.
	 */
	public void setDisplay(final TextView view,String keyname,String key,
			Context context) throws JSONException {
		
		 // The inflate step must precede the view lookups, or findViewById finds nothing.
		 setContentView(R.layout.common_dialog);
		MyApplication myApplication = ((MyApplication) context
				.getApplicationContext());
		editstring = view.getText().toString().trim();
		status = (WheelView) this.findViewById(R.id.common_dialog_status);
		button_ok = (Button) this.findViewById(R.id.common_dialog_confirm);
		button_cancel = (Button) this.findViewById(R.id.common_dialog_cancel);
		JSONtoArray jta=myApplication.getJsonDataForApp();
		// An empty result goes to the toast branch at the end instead of opening the dialog.
		linkmap=jta.getStatusMap(filename, keyname);
		if(linkmap.size()>0){
			 statuses = getStatuses(linkmap);
			if(statuses.length>0){
				status.setAdapter(new ArrayWheelAdapter<String>(statuses));
				int p = statuses.length;
				// The loop does not stop at the first match, so the last equal label decides the
				// start item. If nothing matches, the wheel keeps its default.
				for (int i = 0; i < p; i++) {
					if (editstring.equals(statuses[i])) {
						status.setCurrentItem(i);
						Log.d("iiiii", i + "");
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
						// OK is ignored until a listener is registered. Example: with the wheel at
						// index 0 of {"10":"Public","20":"Private"}, the listener gets "Public"
						// and "10".
						if (l != null) {
							currentItemIndex = status.getCurrentItem();
							String s = statuses[currentItemIndex];
							String statusno=getCodeByStatus(s);
							l.confirm(s,view,statusno);
							dismiss();
						}
					}
				});
				
				status.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						// Logging only. The OK handler reads the wheel position directly.
						Log.d("bbbbbb", newValue + "");
					}
				});
			}else{
				Toast.makeText(context, context.getResources().getString(R.string.toast_text), 500).show();
			}
			
		}else{
			Toast.makeText(context, context.getResources().getString(R.string.toast_text), 500).show();	
		}

	}

	/**
	 * Insertion order of the map's values keeps array positions aligned with wheel items.
	 */
	private String[] getStatuses(LinkedHashMap<String, String> linkmap2) {
		values =linkmap2.values(); 
		return  values.toArray(new String[values.size()]);
	}

	/**
	 * 根据status获取code
	 */
	private String getCodeByStatus(String status2) {
		// Walks all keys and keeps the last code whose label equals the argument. "-1" is returned
		// when no code has that label.
		String statusno = "-1";
		if (linkmap.containsValue(status2)) {
			Set<String> strings = linkmap.keySet();
			Iterator<String> it1 = strings.iterator();
			while (it1.hasNext()) {
				String objkey = it1.next();
				String objvalue = linkmap.get(objkey);
				if(objvalue.equals(status2)){
					statusno =objkey;
				}
			}
		}
		return statusno;
	}
	/**
	 * 获取window的参数，按照屏幕的dimenssion动态设置对话框大小
	 */
	public void setProperty(){
		window = getWindow(); //得到对话框
		WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
		Display d =getWindow().getWindowManager().getDefaultDisplay();
		// Example: on an 800x1280 display this gives a height of 960 and a width of 480 after
		// truncation.
		p.height = (int) (d.getHeight() * 0.75); //高度设置为屏幕的0.75
		p.width  =  (int) (d.getWidth() * 0.6); //宽度设置为屏幕的0.6
		// An x of 0 combined with a y of 300.
		p.x=0;
		p.y=300;
		window.setAttributes(p); //设置生效
	}
	
	public interface OnConfirmListener {
		/**
		 * The third argument is the code matched to the chosen label.
		 */
		public void confirm(String status, TextView title,String scopeno);
	}
	
	public void setOnConfirmListener(OnConfirmListener l) {
		this.l = l;
	}
	
}
