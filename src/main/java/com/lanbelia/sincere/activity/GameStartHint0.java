/*
 * Shows a start hint screen, then runs a server sequence that moves the player forward and routes
 * them to the screen that fits the returned view and step. A Handler gets message 2 once after the
 * first layout to animate the hint text in. It gets message 1 from the start button to run
 * BeforeGameTask. The task chains server calls, and each call's reply decides the next one,
 * storing most replies into the shared game info. onPostExecute then reads that shared info and
 * the final reply to choose the next activity. Back presses and the menu back button both ask for
 * confirmation before going home.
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
import com.lanbelia.sincere.MyApplication.Mode;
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

public class GameStartHint0 extends BaseGameActivity {
	private TextView textView;
	private MyApplication app;
	/**
	 * Set on the first global layout so the hint animation is scheduled only once, although layout
	 * callbacks can fire many times.
	 */
	private boolean init_text;
	private Button startbutton;
	private RelativeLayout rootlayout;

	/**
	 * Message 1 starts the server sequence; message 2 fades in the hint text. Posting both through
	 * one handler keeps them on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				new BeforeGameTask(GameStartHint0.this).execute();
				break;
			case 2:
				AnimUtils.applyShowAnim(textView, 3, true, 300, new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						// The root stays non-clickable while the text animates and becomes
						// clickable only when the animation ends.
						rootlayout.setClickable(false);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						rootlayout.setClickable(true);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_gamestarthint0);
		app = (MyApplication) getApplication();
		initMenu();
		rootlayout = (RelativeLayout) findViewById(R.id.gamestarthint_rootlayout);
		Drawable backgroundDrawable = getResources().getDrawable(R.drawable.background_infofill);
		rootlayout.setBackgroundDrawable(backgroundDrawable);
		textView = (TextView) findViewById(R.id.gamestarthint_dialog);
		startbutton = (Button) findViewById(R.id.gamestarthint_button);
		startbutton.setOnClickListener(clickListener);
		backBtn.setOnClickListener(clickListener);
		ViewTreeObserver vto = textView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (!init_text) {
					// Waits 800 ms after the first layout before animating, so the text appears
					// after the screen is drawn.
					handler.sendEmptyMessageDelayed(2, 800);
					init_text = true;
				}
			}
		});
		// Disabled here until the first hint animation finishes, as set up in the handler's
		// listener.
		rootlayout.setClickable(false);
	}

	@Override
	public void onBackPressed() {
		// Pressing back never leaves directly; the dialog's confirm action opens the home page.
		BackHomePageDialog dlg = new BackHomePageDialog(GameStartHint0.this, this.getResources().getString(R.string.backhome_text), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(GameStartHint0.this, HomePageActivity.class));
			}
		});
		dlg.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gamestarthint_button:
				handler.sendEmptyMessage(1);
				break;
			case R.id.game_menu_button_back:
				// Same confirmation as onBackPressed, so the menu back button and the hardware key
				// behave alike.
				BackHomePageDialog dlg = new BackHomePageDialog(GameStartHint0.this, GameStartHint0.this.getResources().getString(R.string.backhome_text), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(GameStartHint0.this, HomePageActivity.class));
					}
				});
				dlg.show();
				break;
			}
		}
	};

	/**
	 * Runs the chained server calls off the UI thread and routes the user by the final reply.
	 */
	private class BeforeGameTask extends MyAsyncTask<String, String, GameInfo> {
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
			// Starts from the stored game info, so the app must already hold it with myInfo filled
			// in; the sex is read before any call replaces it.
			GameInfo result = app.getGameInfo();
			String sex = result.myInfo.u_sex;
			try {
				// The ticket reply is not saved to the application, but it is used as the input to
				// the checks below.
				result = GameLib.getInstance(GameStartHint0.this).getATicket();
				// Each check looks at the latest reply, so steps can cascade in one run: for
				// example, step "6" leads to buyTool, and if that returns step "7" the
				// sex-specific call follows, then "8" leads to useSpecialTool and "9" leads to
				// startGame.
				if (result != null && result.result.equals("suc") && result.step.equals("6")) {
					result = GameLib.getInstance(GameStartHint0.this).buyTool();
					app.setGameInfo(result);
				}
				// The sex value "0" or "1" selects which of the two calls runs; any other value
				// skips both.
				if (result != null && result.result.equals("suc") && result.step.equals("7") && sex.equals("0")) {
					result = GameLib.getInstance(GameStartHint0.this).addManAdmi();
					app.setGameInfo(result);
				}
				if (result != null && result.result.equals("suc") && result.step.equals("7") && sex.equals("1")) {
					result = GameLib.getInstance(GameStartHint0.this).addWomanAdmi();
					app.setGameInfo(result);
				}
				if (result != null && result.result.equals("suc") && result.step.equals("8")) {
					result = GameLib.getInstance(GameStartHint0.this).useSpecialTool();
					app.setGameInfo(result);
				}
				if (result != null && result.result.equals("suc") && result.step.equals("9")) {
					result = GameLib.getInstance(GameStartHint0.this).startGame();
					app.setGameInfo(result);
				}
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
			// After an exception this may be the stored info or a partial reply, but onPostExecute
			// shows the error instead of using it.
			return result;
		}

		@Override
		protected void onPostExecute(GameInfo result) {
			super.onPostExecute(result);
			if (this.exception != null) {
				new MessageDialog(GameStartHint0.this, exception).show();
			} else if (result == null || result.result == null) {
			} else if (result.result.equals("suc")) {
				if (result.view.equals("game")) {
					// Prepares the 24 people from the reply with the shared image loader before
					// any game screen opens.
					appService.perpare(result.person24, app.getAsyncImageLoader());
					// Restores the chosen heart and hand partners from the stored ids, which
					// screens such as the note sender read later.
					if (app.getGameInfo().loveId != null && !app.getGameInfo().loveId.equals("")) {
						app.getGameInfo().setHeartgirl(app.getGameInfo().loveId);
					}
					if (app.getGameInfo().successUser != null && !app.getGameInfo().successUser.equals("")) {
						app.getGameInfo().setHandgirl(app.getGameInfo().successUser);
					}
					// Only the reply's step picks the game screen; steps "4" and "6" open the same
					// activity and pass the step number as an extra.
					if (result.step.equals("2")) {
						GameBeginSplash1.launch(GameStartHint0.this, Mode.Normal);
					} else if (result.step.equals("3")) {
						GameGirlsLightSplash.launch(GameStartHint0.this, Mode.Normal);
					} else if (result.step.equals("4")) {
						Intent intent = new Intent(GameStartHint0.this, GameGirlsLightActivity.class);
						intent.putExtra("step", 4);
						startActivity(intent);
					} else if (result.step.equals("5")) {
						GameFinalChooseSplash.launch(GameStartHint0.this, Mode.Normal);
					} else if (result.step.equals("6")) {
						Intent intent = new Intent(GameStartHint0.this, GameGirlsLightActivity.class);
						intent.putExtra("step", 6);
						startActivity(intent);
					} else if (result.step.equals("7")) {
						GameFailureSplash.launch(GameStartHint0.this, Mode.Normal);
					} else if (result.step.equals("100")) {
						GameSendMessageActivity.launch(GameStartHint0.this, Mode.Normal);
					}
					// Finishes even when no step matched, so an unknown step simply closes this
					// screen.
					GameStartHint0.this.finish();
				} else if (result.view.equals("guid")) {
					// For the "guid" view, the step picks the setup screen, and several steps pick
					// a screen by the stored user sex.
					if (result.step.equals("3")) {// 照片
						if (app.user_sex.equals("0")) {
							startActivity(new Intent(GameStartHint0.this, UploadPhoto01.class));
						} else {
							startActivity(new Intent(GameStartHint0.this, UploadPhoto00.class));
						}
					} else if (result.step.equals("4")) {// 答题
						if (app.user_sex.equals("1")) {
							startActivity(new Intent(GameStartHint0.this, Answer0.class));
						} else {
							startActivity(new Intent(GameStartHint0.this, Answer1.class));
						}
					} else if (result.step.equals("1")) {// 完善资料
						startActivity(new Intent(GameStartHint0.this, FillinformationActivity.class));
					} else if (result.step.equals("2")) {// 择偶标准
						if (app.user_sex.equals("0")) {
							startActivity(new Intent(GameStartHint0.this, InfoMale.class));
						} else {
							startActivity(new Intent(GameStartHint0.this, InfoFemale.class));
						}
					} else if (result.step.equals("5")) {// 进入妹子墙
						// Step "5" reopens this same hint screen as a fresh instance, because this
						// one finishes right after.
						startActivity(new Intent(GameStartHint0.this, GameStartHint0.class));
					}
					GameStartHint0.this.finish();
				}
			} else if (result.result.equals("error")) {
				// Server-reported errors show the server's own message; a reply with any other
				// result code is ignored.
				new MessageDialog(GameStartHint0.this, result.msg).show();
			}
		}
	}
}
