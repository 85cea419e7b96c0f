/*
 * Shows year, month and day wheels filled with string arrays read from date.txt through the
 * application's JSONtoArray. It preselects them from three text views and, on OK, hands the chosen
 * strings and the views to a listener. setDisplay does all setup and calls show itself; when any
 * array is null it shows a toast instead and the dialog is not shown. The day list is fixed and
 * does not change with the chosen year or month.
 */
package com.lanbelia.sincere.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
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
import com.lanbelia.sincere.wheelviewfolder.WheelView;

import org.json.JSONException;

public class BirthdayDialog extends Dialog {

	private OnConfirmListener l;
	
	private Button button_ok;
	
	private Button button_cancel;
	
	/**
	 * Passed with each key to jsonArrayToStringArray to read one scope array.
	 */
	private String fileName = "date.txt";
	
	private Window window = null;
	
	public BirthdayDialog(Context context,int theme) {
		super(context, theme);
	}
	
	/**
	 * Call once per dialog; the listener may be set before or after, since OK reads l at click
	 * time.
	 */
	public void setDisplay(final TextView yearView,final TextView monthView,final TextView dayView,Context context) throws JSONException{
		setContentView(R.layout.birthday_dialog);
		
		final WheelView year = (WheelView)findViewById(R.id.birthday_dialog_year);
		final WheelView month = (WheelView)findViewById(R.id.birthday_dialog_month);
		final WheelView day = (WheelView)findViewById(R.id.birthday_dialog_day);
		button_ok = (Button)findViewById(R.id.birthday_dialog_confirm);
		button_cancel = (Button)findViewById(R.id.birthday_dialog_cancel);
		
		MyApplication app = (MyApplication) context.getApplicationContext();
		JSONtoArray jsonToArray = app.getJsonDataForApp();
		final String[] birthdayyearscope = jsonToArray.jsonArrayToStringArray(fileName,"birthdayyearscope");
		final String[] birthdaymonthscope = jsonToArray.jsonArrayToStringArray(fileName,"birthdaymonthscope");
		final String[] birthdaydayscope = jsonToArray.jsonArrayToStringArray(fileName,"birthdaydayscope");
		
		
		String yearstring = yearView.getText().toString().trim();
		String monthstring = monthView.getText().toString().trim();
		String daystring = dayView.getText().toString().trim();
		
		if(birthdayyearscope != null && birthdaymonthscope != null && birthdaydayscope != null){
			
		
		
		//设置wheelview的adapter
		year.setAdapter(new ArrayWheelAdapter<String>(birthdayyearscope));
		month.setAdapter(new ArrayWheelAdapter<String>(birthdaymonthscope));
		day.setAdapter(new ArrayWheelAdapter<String>(birthdaydayscope));
		
		// Only the year field decides the mode. An empty year selects year index 40 and the first
		// month and day. Otherwise each wheel is matched on its own, so an empty or unknown month
		// or day text lands on index 0.
		if(yearstring== null || yearstring.equals("")){
			year.setCurrentItem(40);
			month.setCurrentItem(0);
			day.setCurrentItem(0);
		}else {
			year.setCurrentItem(getItem(birthdayyearscope,yearstring));
			month.setCurrentItem(getItem(birthdaymonthscope,monthstring));
			day.setCurrentItem(getItem(birthdaydayscope,daystring));
		}
		
		setProperty();
		show();
		
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, OK does nothing and the dialog stays open.
				if(l != null){
					// Wheel indexes point into the same arrays that fed the adapters.
					String currentyear = birthdayyearscope[year.getCurrentItem()];
					String currentmonth = birthdaymonthscope[month.getCurrentItem()];
					String currentday = birthdaydayscope[day.getCurrentItem()];
					l.confirm(currentyear,yearView,currentmonth,monthView,currentday,dayView);
					dismiss();
				}
			}
		});
		}else
			Toast.makeText(context, context.getResources().getString(R.string.toast_text), 400).show();
	}
	
	/**
	 * Same layout as the address picker but 60% wide; a 1080x1920 display gives 648 wide by 1440
	 * tall.
	 */
	public void setProperty(){
		window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		p.height = (int)(d.getHeight()*0.75);
		p.width = (int)(d.getWidth()*0.6);
		p.gravity = Gravity.RIGHT;
		p.y = 80;
		window.setAttributes(p);
	}
	
	/**
	 * Returns the index of the last exact match, or 0 when nothing matches or the array is empty;
	 * for {"1","2","3"}, "2" gives 1 and "9" gives 0.
	 */
	private int getItem(String[] scope,String statusstring){
		int n = 0; 
		int len = scope.length;
		for(int i = 0; i < len; i++){
			if(statusstring.equals(scope[i])){
				n = i;
			}
		}
		return n;
	}
	
	public void setOnConfirmListener(OnConfirmListener l){
		this.l = l;
	}
	public interface OnConfirmListener{
		void confirm(String
				year,TextView yearView,
				String month,TextView monthView,
				String day,TextView dayView);
	}
}
