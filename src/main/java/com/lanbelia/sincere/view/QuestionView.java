/*
 * Shows the user's answered questions as radio groups, loaded from the server page by page, and
 * sends the chosen answers back. refData starts GetQuestionTask, which fetches page current_page
 * of PAGESIZE items through GameLib. On a "suc" reply it builds one block per question and moves
 * to the next page until the last page is reached, then sets isQuestionLoadAll. Choices live in
 * answerMap, which is filled from stored answers while the blocks are built and updated by each
 * group's listener. The submit button runs SetQuestionTask, which posts the whole map and reports
 * the outcome in a MessageDialog.
 */
package com.lanbelia.sincere.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.Question;
import com.lanbelia.sincere.entity.UserInfoFull;
import com.lanbelia.sincere.network.GameLib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpException;
import org.json.JSONException;

public class QuestionView extends LinearLayout {
	
	private Activity mContext;
	/**
	 * Page number, starting at 1, for the next fetch; only GetQuestionTask advances it, and only
	 * after a successful load that is not the last page.
	 */
	private int current_page=1;
	private final int PAGESIZE=10;
	private Button submitButton;
	
	private LinearLayout answerLayout;
	private LinearLayout answerRootLayout;
	private LinearLayout textLayout;
	private Question question;
	private RadioGroup radioGroup;
	/**
	 * Set true once the loaded page is at or past the server's last page; this class only sets it
	 * and does not itself stop refData from fetching again.
	 */
	public boolean isQuestionLoadAll;
	private TextView numberText;
	private TextView titleText;
	
	/**
	 * Maps question id to chosen option id, both as decimal strings, e.g. "12" -> "3"; a later put
	 * for the same question replaces the earlier choice, so each question carries at most one
	 * answer.
	 */
	private HashMap<String,String> answerMap=new HashMap<String,String>();

	/**
	 * Inflates the layout and wires the submit button; no questions are loaded here, only when
	 * refData is called.
	 */
	public QuestionView(Activity context) {
		super(context);
		mContext = context;
		initView();
		setData();
		
	}

	public QuestionView(Context context) {
		super(context);
	}

	private void initView() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.friendinfo_questionxml, null);
		submitButton = (Button) v
				.findViewById(R.id.friendinfo_question_infocontinue);
		answerRootLayout = (LinearLayout) v.findViewById(R.id.friendinfo_answerlayout);

		addView(v);
		
		// Each click starts a new SetQuestionTask with whatever answerMap holds at that moment,
		// including answers preselected from the server.
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击提交按钮
				new SetQuestionTask(mContext).execute(); 
				
			}
		});
	}

	private void setData() {	
	}
	
	/**
	 * current_page is incremented only in onPostExecute, so two calls made before the first task
	 * finishes request the same page.
	 */
	public void refData(){
		new GetQuestionTask(mContext).execute();
	}
	
	/**
	 * Appends blocks to answerRootLayout without clearing it, so each call adds the page just loaded.
	 * Numbering starts at 1 on each call, e.g. the third question in the list shows "3.".
	 */
	private void addAnsweredQuestions(ArrayList<Question> questionList){
		for(int i=0;i<questionList.size();i++){
		question=	questionList.get(i);
		answerLayout = new LinearLayout(mContext);
		answerLayout.setOrientation(LinearLayout.VERTICAL);
		answerLayout.setBackgroundResource(R.drawable.shape_edittext1);
		
		LayoutParams answerParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		answerParams.setMargins(12, 8, 0, 8);
		answerLayout.setLayoutParams(answerParams);
		
		
		textLayout = new LinearLayout(mContext);
		textLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textLayout.setLayoutParams(titleParams);
		textLayout.setPadding(15, 10, 0, 0);
		
		
		numberText = new TextView(mContext);
		numberText.setText(String.valueOf(i+1)+".");
		numberText.setTextColor(getResources().getColor(R.color.color_black));
		numberText.setTextSize(16);
		numberText.setPadding(2, 2, 2, 2);
		numberText.setTypeface(null, Typeface.BOLD);
		titleText = new TextView(mContext);
		titleText.setText(question.question_title);
		titleText.setTextColor(getResources().getColor(R.color.color_black));
		titleText.setTextSize(16);
		titleText.setPadding(5, 0, 10, 0);
		titleText.setTypeface(null, Typeface.BOLD);
		
		textLayout.addView(numberText);
		textLayout.addView(titleText);
		
		RadioGroup.LayoutParams groupParams = new RadioGroup.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		groupParams.setMargins(0, 5, 0, 15);
		radioGroup = new RadioGroup(mContext);
		radioGroup.setLayoutParams(groupParams);
		radioGroup.setPadding(15, 0, 0, 0);
		// The group id is the question id, so the listener can recover the question from
		// group.getId(); question.id must parse as an int or NumberFormatException is thrown.
		radioGroup.setId(Integer.parseInt(question.id));
		
	
		// Options appear in optionMap's key order, and each key becomes its RadioButton id, so
		// checkedId in the listener is the option id.
		Iterator<String> iterator=question.optionMap.keySet().iterator();
		while(iterator.hasNext()){
			String key=iterator.next();
			RadioGroup.LayoutParams radiobuttonPara = new RadioGroup.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			RadioButton radio = new RadioButton(mContext);
			radio.setId(Integer.parseInt(key));
			radio.setText(question.optionMap.get(key));
			radio.setTextSize(15);
			radio.setTextColor(getResources().getColor(R.color.color_black));
			radio.setButtonDrawable(R.drawable.answer_button);
			radioGroup.addView(radio, radiobuttonPara);
			// The stored answer is preselected and recorded, e.g. answer "2" checks the button
			// with id 2 and puts id -> "2" in answerMap.
			if (Integer.parseInt(question.answer) == radio.getId()) {
				radio.setChecked(true);
				answerMap.put(question.id, question.answer);
			}
		}
		
		answerLayout.addView(textLayout);
		answerLayout.addView(radioGroup);
		answerRootLayout.addView(answerLayout);
		
		// Attached only after preselection, so the setChecked above does not fire it; the direct
		// answerMap.put does that work instead.
		radioGroup.setOnCheckedChangeListener(getListener());
		
		}
	}

	private RadioGroup.OnCheckedChangeListener getListener() {	
		return new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Overwrites this question's entry; the key comes from the group id set from
				// question.id, the value from the checked option's id.
				answerMap.put(String.valueOf(group.getId()), String.valueOf(checkedId));	
			}
			
		};
	}
	
	// 获取用户回答的问题
	private class GetQuestionTask extends
			MyAsyncTask<String, String, UserInfoFull> {
		/**
		 * Holds a user-facing message from resources when the request throws; onPostExecute shows
		 * it instead of reading the result.
		 */
		String exception = null;

		public GetQuestionTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected UserInfoFull doInBackground(String... params) {
			UserInfoFull userInfo = null;
			try {
				// Page and size go out as strings, e.g. "2" and "10" for the second page.
				userInfo = GameLib.getInstance(mContext).getUserQuestion(String.valueOf(current_page),String.valueOf(PAGESIZE));
			} catch (HttpException e) {
				this.exception = getResources()
						.getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				this.exception = getResources()
						.getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				this.exception = getResources().getString(
						R.string.jsonexception_text);
				e.printStackTrace();
			}
			return userInfo;
		}

		@Override
		protected void onPostExecute(UserInfoFull result) {
			super.onPostExecute(result);
			if (exception != null) {
				new MessageDialog(mContext, exception).show();
			} else {
				// Rows are added only for "suc" with firstPage present; an "error" reply shows its
				// msg and leaves current_page unchanged.
				if(result.result!=null){
					if (result.result.equals("suc")&& result.firstPage!=null) {
						//获取问题成功，填充到questionlayout
						addAnsweredQuestions(result.questionList);
						//判断是否正是获取最后一页  如果是则将isQuestionLoadAll=true，不再加载。
						if(current_page>=Integer.parseInt(result.lastedPage)){
							// With lastedPage "3", loads of pages 1 and 2 advance current_page,
							// and the load of page 3 sets the flag while current_page stays 3.
							isQuestionLoadAll=true;
						}else{
							current_page++;
						}
						
					} else if (result.result.equals("error")) {
						new MessageDialog(mContext, result.msg).show();
					}
				}
			}
		}
	}
	
	//保存问题并提交
	private class SetQuestionTask extends
			MyAsyncTask<Context, String, UserInfoFull> {
		String exception = null;

		public SetQuestionTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected UserInfoFull doInBackground(Context... params) {
			UserInfoFull userInfoFull = null;
			try {
				// Sends the entire map, not just the changes since the last submit.
				userInfoFull = GameLib.getInstance(mContext).feedBackQuestion(answerMap);
			} catch (JSONException e) {
				this.exception = getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}catch (HttpException e) {
				this.exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			}catch (IOException e) {
				this.exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			}

			return userInfoFull;
		}

		@Override
		protected void onPostExecute(UserInfoFull result) {
			super.onPostExecute(result);
			if (exception != null) {
				new MessageDialog(mContext, exception).show();
			} else {
				// A null result without an exception, or a result other than "suc" or "error",
				// shows nothing.
				if(result!=null&& result.result != null){
					if (result.result.equals("suc")) {
					     new MessageDialog(mContext, "答案修改成功！").show();
					} else if (result.result.equals("error")) {
						new MessageDialog(mContext,result.msg).show();
					}
				}
			}
		}
	}

}
