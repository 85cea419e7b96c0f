/*
 * Shows one question about a person received in the "question" and "girl" extras and returns
 * whether the chosen option was correct. setData fills the name, a two-digit number, a placeholder
 * photo picked by showNum % 8, an optional remote photo and the heart tag. It also builds one
 * radio button per optionMap entry, using the option key as the button id. On OK the checked id is
 * compared with question.answer. The result carries "answer", "showNum" and, when wrong, "right"
 * with the correct option text, before the activity finishes.
 */
package com.lanbelia.sincere.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.entity.Question;
import com.lanbelia.sincere.network.AsyncImageLoader;
import com.lanbelia.sincere.view.MessageDialog;

import java.util.Iterator;

public class GameGirlsQuestionActivity extends BaseGameActivity {
	private Question question;
	private PersonInfo girl;
	
	private MyApplication app;
	
	private ImageView imageView_photo;
	private ImageView imageView_heartTag;
	private TextView textView_name;
	private TextView textView_num;
	private TextView textView_title;
	private TextView textView_personName;
	private RadioGroup radioGroup;
	private Button button_ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.girls_question);
		canback = true;
		app = (MyApplication) getApplication();
		question = (Question) getIntent().getSerializableExtra("question");
		girl = (PersonInfo) getIntent().getSerializableExtra("girl");
		
		// Views must be looked up before setListener and setData use them.
		initView();
		setListener();
		setData(question, girl);
	}
	
	private void initView(){
		imageView_photo = (ImageView) findViewById(R.id.girls_question_imageView_photo);
		imageView_heartTag = (ImageView) findViewById(R.id.girls_question_imageView_heartTag);
		textView_name = (TextView) findViewById(R.id.girls_question_textView_name);
		textView_num = (TextView) findViewById(R.id.girls_question_textView_num);
		textView_title = (TextView) findViewById(R.id.girls_question_textView_title);
		textView_personName = (TextView) findViewById(R.id.girls_question_textView_personName);
		radioGroup = (RadioGroup) findViewById(R.id.girls_question_radioGroup);
		button_ok = (Button) findViewById(R.id.girls_question_button_ok);
	}
	
	private void setListener(){
		button_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// -1 means no option is checked; a dialog asks for a choice and the activity stays
				// open.
				if(radioGroup.getCheckedRadioButtonId() == -1){
					new MessageDialog(GameGirlsQuestionActivity.this, "请选择您的答案！").show();
				}else{
					// The checked id is compared as a string, so checked id 2 gives "2", which
					// matches an answer of "2".
					if(question.answer.equals(radioGroup.getCheckedRadioButtonId()+"")){
						Intent intent = new Intent();
						intent.putExtra("answer", true);
						// showNum is returned as a String in both branches.
						intent.putExtra("showNum", ""+girl.showNum);
						setResult(RESULT_OK, intent);
					}else{
						// Looks up the correct option's text; if the answer key is not in
						// optionMap, a fixed fallback text is returned instead.
						String guestanswer = question.optionMap.get(question.answer);
						if(guestanswer == null){
							guestanswer = "你猜";
						}
						Intent intent = new Intent();
						intent.putExtra("answer", false);
						intent.putExtra("right", guestanswer);
						intent.putExtra("showNum", ""+girl.showNum);
						setResult(RESULT_OK, intent);
					}
					finish();
				}
			}
		});
	}
	
	private void setData(Question question,PersonInfo girl){
		textView_name.setText(girl.u_name);
		// Pads single digits, so 7 shows as "07" and 12 as "12".
		if(girl.showNum < 10){
			textView_num.setText("0"+girl.showNum);
		}
		else{
			textView_num.setText(""+girl.showNum);
		}
		
		textView_personName.setText(girl.u_name+":");
		if(app.user_sex.equals("0")){
			// Picks one of eight placeholder drawables: 9 gives 1 and 16 gives 0, which maps to
			// the eighth. A negative showNum gives a negative remainder that matches no case and
			// leaves the image unchanged.
			switch(girl.showNum%8){
			case 0:
				imageView_photo.setImageResource(R.drawable.man8);
				break;
			case 1:
				imageView_photo.setImageResource(R.drawable.man1);
				break;
			case 2:
				imageView_photo.setImageResource(R.drawable.man2);
				break;
			case 3:
				imageView_photo.setImageResource(R.drawable.man3);
				break;
			case 4:
				imageView_photo.setImageResource(R.drawable.man4);
				break;
			case 5:
				imageView_photo.setImageResource(R.drawable.man5);
				break;
			case 6:
				imageView_photo.setImageResource(R.drawable.man6);
				break;
			case 7:
				imageView_photo.setImageResource(R.drawable.man7);
				break;
			}
		}else{
			switch(girl.showNum%8){
			case 0:
				imageView_photo.setImageResource(R.drawable.girl8);
				break;
			case 1:
				imageView_photo.setImageResource(R.drawable.girl1);
				break;
			case 2:
				imageView_photo.setImageResource(R.drawable.girl2);
				break;
			case 3:
				imageView_photo.setImageResource(R.drawable.girl3);
				break;
			case 4:
				imageView_photo.setImageResource(R.drawable.girl4);
				break;
			case 5:
				imageView_photo.setImageResource(R.drawable.girl5);
				break;
			case 6:
				imageView_photo.setImageResource(R.drawable.girl6);
				break;
			case 7:
				imageView_photo.setImageResource(R.drawable.girl7);
				break;
			}
		}
		if (girl.picUrlMM != null&& URLUtil.isHttpUrl(girl.picUrlMM)) {
			Bitmap bitmap = app.getAsyncImageLoader().loadBitmapForView(
					this, girl.picUrlMM,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap,
								String imageUrl) {
							imageView_photo.setImageBitmap(bitmap);
						}
					}, 2);

			// A non-null return is shown straight away; otherwise the callback sets the image when
			// it arrives.
			if (bitmap != null) {
				imageView_photo.setImageBitmap(bitmap);
			}
		} 
		
		if(girl.isLove){
			imageView_heartTag.setVisibility(View.VISIBLE);
		}else{
			imageView_heartTag.setVisibility(View.INVISIBLE);
		}
		
		textView_title.setText(question.question_title);
		
		Iterator<String> iterator = question.optionMap.keySet().iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			RadioButton radio = new RadioButton(this);
			// the option key doubles as the radio button id, matched against question.answer
			radio.setId(Integer.parseInt(key));
			radio.setText(question.optionMap.get(key));
			radio.setTextSize(13);
			radio.setTextColor(getResources().getColor(R.color.color_black));
			radio.setButtonDrawable(R.drawable.genderradiobutton);
			
			// Each option fills the group's width, one per row.
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			radio.setLayoutParams(params);
			radioGroup.addView(radio);
		}
	}
}
