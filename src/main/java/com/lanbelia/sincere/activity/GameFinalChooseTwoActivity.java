/*
 * Shows the two candidates kept in the game's keepLightList side by side, lets the user open
 * either one's detail profile, and sends the final choice to the server: left, right, or neither.
 * onCreate builds one GirlsShowView per candidate, and each view's check callback starts
 * GetDetailInfoTask. All buttons and the guide hand share one click listener, which stores the
 * picked person in checkGirl and then starts MenChooseTask. When that task finishes, its result
 * picks the next screen: the failure splash, the message-sending screen after the pick is saved as
 * the hand girl, or the seat expansion screen when the server reports boxFull.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.PersonDetailInfo;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.utils.AnimUtils;
import com.lanbelia.sincere.view.GirlsShowView;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONException;

public class GameFinalChooseTwoActivity extends BaseGameActivity{
	
	private RelativeLayout layout_left;
	private RelativeLayout layout_right;
	private Button button_ok_left;
	private Button button_ok_right;
	private Button button_cancel;
	private MyApplication app;
	private PersonInfo girlLeft,girlRight;
	private PersonInfo checkGirl;
	private View viewForDialog;
	private View viewGuide;
	
	/**
	 * Starts this screen and passes the mode as an Intent extra under the key "mode".
	 */
	public static void launch(Context c,MyApplication.Mode m){
		Intent i=new Intent(c, GameFinalChooseTwoActivity.class);
		i.putExtra("mode",m);
		c.startActivity(i);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.final_choose_two);
		app=(MyApplication)getApplication();
		initMenu();
		layout_left = (RelativeLayout) this.findViewById(R.id.final_two_layout_left);
		layout_right = (RelativeLayout) this.findViewById(R.id.final_two_layout_right);
		button_ok_left = (Button) this.findViewById(R.id.final_two_button_ok_left);
		button_ok_right = (Button) this.findViewById(R.id.final_two_button_ok_right);
		button_cancel = (Button) this.findViewById(R.id.final_two_button_cancel);
		viewForDialog =  findViewById(R.id.view_forShowDialog);
		viewGuide=findViewById(R.id.view_guidehand2);
		
		// The screen needs exactly two kept ids, with the first shown on the left and the second
		// on the right; any other count makes the activity finish.
		ArrayList<String> list=app.getGameInfo().keepLightList;
		if(list.size()==2){
			girlLeft=app.getGameInfo().getPersonInfoById(list.get(0));
			GirlsShowView girlsViewLeft=new GirlsShowView(this, girlLeft);
			girlsViewLeft.setOnCheckListener(new GirlsShowView.OnCheckListener() {
				@Override
				public void onCheck(PersonInfo girlInfo) {
					// The arguments go in the order u_sex then member_id, which doInBackground
					// passes on as params[0] and params[1] to getPersonDetailInfo.
					new GetDetailInfoTask(GameFinalChooseTwoActivity.this).execute(girlInfo.u_sex,girlInfo.member_id);
				}
			});
			layout_left.addView(girlsViewLeft);
			
			girlRight=app.getGameInfo().getPersonInfoById(list.get(1));
			GirlsShowView girlsViewRight=new GirlsShowView(this, girlRight);
			girlsViewRight.setOnCheckListener(new GirlsShowView.OnCheckListener() {
				@Override
				public void onCheck(PersonInfo girlInfo) {
					new GetDetailInfoTask(GameFinalChooseTwoActivity.this).execute(girlInfo.u_sex,girlInfo.member_id);
				}
			});
			layout_right.addView(girlsViewRight);
		}else{
			this.finish();
		}
		
		button_ok_left.setOnClickListener(onClickListener);
		button_ok_right.setOnClickListener(onClickListener);
		button_cancel.setOnClickListener(onClickListener);
		viewGuide.setOnClickListener(onClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// viewForDialog is hidden while the screen is in the foreground and shown again in
		// onPause.
		viewForDialog.setVisibility(View.INVISIBLE);
		initGuide("hand");
	}
	/**
	 * getFirstGuide returning -1 marks the first visit for this key, so the guide hand stays
	 * visible and the visit is recorded; on every later resume the guide is removed with GONE.
	 */
	private void initGuide(String k){
		if(app.getFirstGuide(k)==-1){
			app.setFirstGuide(k);
		}else{
			viewGuide.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		viewForDialog.setVisibility(View.VISIBLE);
	}
	
	/**
	 * loveUid is the current heart girl's member id and is read on every click, including a tap on
	 * the guide hand.
	 */
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String loveUid=app.getGameInfo().getHeartgirl().member_id;
			switch (v.getId()) {
			case R.id.final_two_button_ok_left:
				// checkGirl is set before the task starts because MenChooseTask.onPostExecute
				// reads it when saving the hand girl and when opening seat expansion.
				checkGirl=girlLeft;
				new MenChooseTask(GameFinalChooseTwoActivity.this).execute("1",checkGirl.member_id,loveUid);
				break;
			case R.id.final_two_button_ok_right:
				checkGirl=girlRight;
				new MenChooseTask(GameFinalChooseTwoActivity.this).execute("1",checkGirl.member_id,loveUid);
				break;
			case R.id.final_two_button_cancel:
				// Sending "0" with an empty member id declines both candidates.
				new MenChooseTask(GameFinalChooseTwoActivity.this).execute("0","",loveUid);
				break;
			case R.id.view_guidehand2:
				AnimUtils.hideAnim(viewGuide);
				break;
			}
		}
	};
	
	private class GetDetailInfoTask extends MyAsyncTask<String,String,PersonDetailInfo>{
		/**
		 * Holds a user-facing message when a network or JSON error occurs; if it is non-null,
		 * onPostExecute shows it and ignores the result.
		 */
		String exception = null;
		public GetDetailInfoTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected PersonDetailInfo doInBackground(String... params) {
			PersonDetailInfo detailInfo=null;
			try {
				detailInfo=GameLib.getInstance(GameFinalChooseTwoActivity.this)
							.getPersonDetailInfo(params[0], params[1]);
			} catch (HttpException e) {
				// HttpException and IOException both map to the network message, while
				// JSONException gets its own text.
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			}catch (JSONException e) {
				exception = getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			return detailInfo;
		}

		@Override
		protected void onPostExecute(PersonDetailInfo result) {
			super.onPostExecute(result);
			if(exception != null){
				new MessageDialog(GameFinalChooseTwoActivity.this, exception).show();
			}else{
				// On "suc" the detail screen opens with personInfo under "person"; "error" shows a
				// generic dialog; any other result value does nothing.
				if(result != null && result.result != null){
					if(result.result.equals("suc")){
						Intent i=new Intent(GameFinalChooseTwoActivity.this, PersonInfoDetailActivity.class);
						i.putExtra("person", result.personInfo);
						GameFinalChooseTwoActivity.this.startActivity(i);
					}else if(result.result.equals("error")){
						new MessageDialog(GameFinalChooseTwoActivity.this, "出错了").show();
					}
				}
			}
		}
	}

	private class MenChooseTask extends MyAsyncTask<String,String,GameInfo>{
		String exception = null;
		public MenChooseTask(Activity context) {
			super(context, null, true, true);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected GameInfo doInBackground(String... params) {
			GameInfo gameInfo=null;
			try {
				// The parameters are the choose flag ("1" or "0"), the chosen member id, and the
				// heart girl's id, in that order.
				gameInfo=GameLib.getInstance(GameFinalChooseTwoActivity.this).
							gameMenChoose(params[0], params[1], params[2]);
			} catch (HttpException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			}catch (JSONException e) {
				exception = getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			return gameInfo;
		}

		@Override
		protected void onPostExecute(GameInfo result) {
			super.onPostExecute(result);
			if(exception != null){
				new MessageDialog(GameFinalChooseTwoActivity.this, exception).show();
			}else{
				if(result != null && result.result != null){
					if(result.result.equals("suc")){
						// Step "7" goes to the failure splash and step "100" counts as success;
						// any other step leaves this screen open with no feedback.
						if("7".equals(result.step)){
							GameFailureSplash.launch(GameFinalChooseTwoActivity.this,MyApplication.Mode.Normal);
							finish();
						}else if("100".equals(result.step)){
							if(result.encourage!=null&&result.encourage.size()>0){
								// Encouragements are merged into the app only when the server
								// sends at least one.
								app.addAllEncourage(result.encourage);
							}
							// The chosen person is saved as the hand girl before
							// GameSendMessageActivity launches, so that screen sees the final
							// pick.
							app.getGameInfo().setHandgirl(checkGirl.member_id);
							GameSendMessageActivity.launch(GameFinalChooseTwoActivity.this,MyApplication.Mode.Normal);
							finish();
						}
					}else if(result.result.equals("error")){
						if(result.errCode.equals("boxFull")){//座位箱满
							// The dialog's button opens seat expansion with the chosen person
							// under "handperson" and from=2, then closes this screen.
							new MessageDialog(GameFinalChooseTwoActivity.this, result.msg,new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(GameFinalChooseTwoActivity.this, ExpandSeatActivity.class);
									intent.putExtra("handperson", checkGirl);
									intent.putExtra("from",2);
									GameFinalChooseTwoActivity.this.startActivity(intent);
									finish();
								}
							}).show();
						}else{
							// Any other error code shows the server's message and keeps the screen
							// open, so the user can choose again.
							new MessageDialog(GameFinalChooseTwoActivity.this,result.msg).show();
						}
					}
				}
			}
		}
	}
}
