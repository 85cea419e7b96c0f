/*
 * Shows a hint screen whose text is revealed once, after the first layout. The start button then
 * runs a background task that moves the game forward on the server and opens the screen that
 * matches the returned view and step. The task fetches a ticket, then checks the latest GameInfo
 * in ascending step order: 6 buys a tool, 7 adds an admirer, 8 uses a special tool and 9 starts
 * the game. Each stage's result feeds the next check, so one run can pass through several stages.
 * Network and JSON failures end in a message dialog instead of navigation.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.dialog.BackHomePageDialog;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.utils.AnimUtils;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class GameStartHint1 extends BaseGameActivity {
	
	private MyApplication app;
	private RelativeLayout rootlayout;
	private TextView textView;
	private Button startbutton;
	/**
	 * Global layout listeners fire on every layout pass and this one is never removed, so this
	 * flag makes sure the delayed reveal is queued only on the first pass.
	 */
	private boolean init_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_gamestarthint1);
		app = (MyApplication) this.getApplication();
		initMenu();
		rootlayout = (RelativeLayout) findViewById(R.id.gamestarthint_rootlayout);
		Drawable drawable = getResources().getDrawable(
				R.drawable.background_infofill);
		rootlayout.setBackgroundDrawable(drawable);
		textView = (TextView) findViewById(R.id.gamestarthint_dialog);
		startbutton=(Button) findViewById(R.id.gamestarthint_button);
		startbutton.setOnClickListener(clickListener);
		backBtn.setOnClickListener(clickListener);
		// The reveal is posted from the layout callback, so it starts 800 ms after the text view
		// has first been laid out rather than during onCreate.
		ViewTreeObserver vto = textView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!init_text) {
					handler.sendEmptyMessageDelayed(2, 800);
					init_text = true;
				}
			}
		});
		// The root layout stays unclickable until the text animation's end callback in handler
		// message 2 turns it back on.
		rootlayout.setClickable(false);
	}
	@Override
	public void onBackPressed() {
		BackHomePageDialog dialog = new BackHomePageDialog(this,
				getResources().getString(R.string.backhome_text), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(GameStartHint1.this,HomePageActivity.class));
					}
				});
		dialog.show();
	}
	/**
	 * Runs on the main thread: message 1, posted by the start button, launches the server task,
	 * and message 2, posted from the layout callback, plays the text reveal.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				new BeforeGameTask(GameStartHint1.this).execute();
				break;
			case 2:
				AnimUtils.applyShowAnim(textView, 3, true, 300,
						new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								// While the reveal plays the root layout cannot be clicked;
								// onAnimationEnd restores it.
								rootlayout.setClickable(false);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								rootlayout.setClickable(true);

							}
						});
				break;

			default:
				break;
			}
		};
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.game_menu_button_back:
				BackHomePageDialog dialog = new BackHomePageDialog(
						GameStartHint1.this,
						getResources().getString(R.string.backhome_text),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(GameStartHint1.this,
										HomePageActivity.class));
							}
						});
				dialog.show();
				break;
			case R.id.gamestarthint_button:
				handler.sendEmptyMessage(1);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	private class BeforeGameTask extends MyAsyncTask<String, String, GameInfo> {
		/**
		 * Holds a user-facing error string when a network or JSON exception is caught;
		 * onPostExecute shows it and skips all navigation.
		 */
		String exception = null;
		public BeforeGameTask(Activity context) {
			super(context, null, true, true);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected GameInfo doInBackground(String... params) {
			// Both the cached game info and its myInfo must be non-null, because this line runs
			// outside the try block. The sex is captured before info is replaced by the server
			// replies.
			GameInfo info = app.getGameInfo();
			String sex = info.myInfo.u_sex;
			try {
				// The ticket reply is not stored in the app; only the later stages call
				// setGameInfo. Example: a reply with result "suc" and step "6" calls buyTool; if
				// that reply has step "7" and sex "0", addManAdmi runs; a step "8" reply from that
				// leads to useSpecialTool, and so on.
				info = GameLib.getInstance(GameStartHint1.this).getATicket();
				if (null != info && info.result.equals("suc")&& info.step.equals("6")) {
					info = GameLib.getInstance(GameStartHint1.this).buyTool();
					app.setGameInfo(info);
				}
				// Sex "0" and "1" pick the two admirer calls. Any other value skips both, and the
				// step-7 info falls through unchanged.
				if (null != info && info.result.equals("suc")&& info.step.equals("7") && sex.equals("0")) {
					info = GameLib.getInstance(GameStartHint1.this).addManAdmi();
					app.setGameInfo(info);
				}
				if (null != info && info.result.equals("suc")&& info.step.equals("7") && sex.equals("1") ) {
					info = GameLib.getInstance(GameStartHint1.this).addWomanAdmi();
					app.setGameInfo(info);
				}
				if (null != info && info.result.equals("suc")&& info.step.equals("8")) {
					info = GameLib.getInstance(GameStartHint1.this).useSpecialTool();
					app.setGameInfo(info);
				}
				if (null != info && info.result.equals("suc")&& info.step.equals("9")) {
					info = GameLib.getInstance(GameStartHint1.this).startGame();
					app.setGameInfo(info);
				}
				return info;
			} catch (HttpException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			return info;

		}

		@Override
		protected void onPostExecute(GameInfo result) {
			super.onPostExecute(result);
			// A caught exception takes priority over any returned result.
			if (exception != null) {
				new MessageDialog(GameStartHint1.this, exception).show();
			} else if (result != null) {
				if (result.result != null) {
					if (result.result.equals("suc")) {
						// View "game" routes to in-game screens and view "guid" to setup screens.
						// Any other view, or a result other than "suc" or "error", leaves this
						// activity open.
						if (result.view.equals("game")) {
							appService.perpare(
									result.person24,
									app.getAsyncImageLoader());
							// Non-empty loveId and successUser are copied into the heart and hand
							// selections of the shared game info. GameSuccessSplash later reads
							// the hand selection back through getHandgirl.
							if(app.getGameInfo().loveId != null&& !app.getGameInfo().loveId.equals("")){
								app.getGameInfo().setHeartgirl(
										app.getGameInfo().loveId);
							}
							if(app.getGameInfo().successUser != null && !app.getGameInfo().successUser.equals("")){
								app.getGameInfo().setHandgirl(app.getGameInfo().successUser);
							}
							// Steps 4 and 6 both open GameGirlsLightActivity and pass the step as
							// an int extra. A step matching none of these branches still reaches
							// finish below.
							if (result.step.equals("2")) {
								GameBeginSplash1.launch(GameStartHint1.this,
										MyApplication.Mode.Normal);
							} else if(result.step.equals("3")){
								GameGirlsLightSplash.launch(GameStartHint1.this,
										MyApplication.Mode.Normal);
							} else if (result.step.equals("4")) {
								Intent intent =new Intent(GameStartHint1.this,GameGirlsLightActivity.class);
								intent.putExtra("step", 4);
								startActivity(intent);
							} else if (result.step.equals("5")) {
								GameFinalChooseSplash.launch(
										GameStartHint1.this,
										MyApplication.Mode.Normal);
							} else if (result.step.equals("6")) {
								Intent intent =new Intent(GameStartHint1.this,GameGirlsLightActivity.class);
								intent.putExtra("step", 6);
								startActivity(intent);
							} else if (result.step.equals("7")) {
								GameFailureSplash.launch(GameStartHint1.this,
										MyApplication.Mode.Normal);
							} else if (result.step.equals("100")) {
								GameSendMessageActivity.launch(
										GameStartHint1.this,
										MyApplication.Mode.Normal);
							}
							finish();
						} else if (result.view.equals("guid")) {
							// For step 3, user_sex "0" opens UploadPhoto01 and anything else opens
							// UploadPhoto00; for step 4 the test is on "1" instead.
							if(result.step.equals("3")){
								if (app.user_sex.equals("0")) {
									startActivity(new Intent(
											GameStartHint1.this,
											UploadPhoto01.class));
								} else {
									startActivity(new Intent(
											GameStartHint1.this,
											UploadPhoto00.class));
								}
							}else if (result.step.equals("4")) {
					
									if (app.user_sex.equals("1")) {
										startActivity(new Intent(
												GameStartHint1.this,
												Answer0.class));
									} else {
										startActivity(new Intent(
												GameStartHint1.this,
												Answer1.class));
									}
							}else if (result.step.equals("1")) {
								startActivity(new Intent(GameStartHint1.this,
										FillinformationActivity.class));
							} else if (result.step.equals("2")) {
								if (app.user_sex.equals("0")) {
									startActivity(new Intent(
											GameStartHint1.this,
											InfoMale.class));
								} else {
									startActivity(new Intent(
											GameStartHint1.this,
											InfoFemale.class));
								}
							}  else if (result.step.equals("5")) {
								startActivity(new Intent(GameStartHint1.this,
										GameStartHint1.class));
							}
							finish();
						}
					} else if (result.result.equals("error")) {
						new MessageDialog(GameStartHint1.this,
								result.msg).show();
					}
				}
			}
		}
	}
}
