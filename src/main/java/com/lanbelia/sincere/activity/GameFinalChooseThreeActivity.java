/*
 * Runs the final three-way choice: the two ids in the game's keepLightList and the heart girl fill
 * three slots, with a GirlsShowView in the middle and GirlsItemViews on the left and right.
 * Tapping a side slot animates it toward the middle, and when the animation ends it swaps the
 * person in that side slot with the one in the middle, tracking who sits where in leftView,
 * middleView and rightView. OK and cancel send the middle person's id, or an empty id, with the
 * heart girl's id through MenChooseTask, and the server's step picks the next screen. Checking a
 * show view loads that person's details through GetDetailInfoTask.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.MyApplication.Mode;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.PersonDetailInfo;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.utils.AnimUtils;
import com.lanbelia.sincere.view.GirlsItemView;
import com.lanbelia.sincere.view.GirlsShowView;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * 游戏最后发信之前三选一
 */
public class GameFinalChooseThreeActivity extends BaseGameActivity {
	/**
	 * Both buttons send a MenChooseTask request, with different flag and chosen-id arguments.
	 */
	private Button button_ok, button_cancel;
	private LinearLayout layout_left, layout_middle, layout_right;
	/**
	 * Side-slot views. Suffix 1 is the first keepLightList person, 2 the heart girl, 3 the second
	 * keepLightList person. The same numbering is used in the slot fields below.
	 */
	private GirlsItemView girlsItemView1, girlsItemView2, girlsItemView3;
	/**
	 * Middle-slot views for the same three people. Only the middle slot ever holds a show view,
	 * and only these carry the detail check listener.
	 */
	private GirlsShowView girlsShowView1, girlsShowView2, girlsShowView3;
	/**
	 * viewForDialog is made visible while paused and hidden on resume. viewGuide is the hand guide
	 * overlay, hidden after its first showing or when tapped.
	 */
	private View viewForDialog, viewGuide;
	private MyApplication app;

	/**
	 * Person number (1 to 3) now shown in each slot. The three values always stay a permutation of
	 * 1, 2, 3: each swap only exchanges the middle value with one side value. The defaults of 0
	 * are replaced in onCreate.
	 */
	private int middleView = 0, leftView = 0, rightView = 0;

	/**
	 * Starts this screen and passes the mode under the "mode" extra. onCreate in this class does
	 * not read it.
	 */
	public static void launch(final Context c, Mode mode) {
		final Intent intent = new Intent(c, GameFinalChooseThreeActivity.class);
		intent.putExtra("mode", mode);
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.final_choose_three);

		app = (MyApplication) getApplication();

		initMenu();

		layout_right = (LinearLayout) findViewById(R.id.final_three_layout_right);
		layout_left = (LinearLayout) findViewById(R.id.final_three_layout_left);
		layout_middle = (LinearLayout) findViewById(R.id.final_three_layout_middle);
		button_ok = (Button) findViewById(R.id.final_three_button_ok);
		button_cancel = (Button) findViewById(R.id.final_three_button_cancel);
		viewForDialog = findViewById(R.id.view_forShowDialog);
		viewGuide = findViewById(R.id.view_guidehand1);

		// The screen needs exactly two keep-light ids. With any other count it finishes and
		// returns before slots are filled or listeners set, so those fields stay null.
		ArrayList<String> list = app.getGameInfo().keepLightList;
		if (list.size() == 2) {
			PersonInfo girl1 = app.getGameInfo().getPersonInfoById(list.get(0));
			girlsItemView1 = new GirlsItemView(this, girl1);
			girlsItemView1.setClickable(false);
			girlsShowView1 = new GirlsShowView(this, girl1);
			// All three check listeners pass u_sex then member_id, in the order
			// getPersonDetailInfo takes as params[0] and params[1].
			girlsShowView1.setOnCheckListener(new GirlsShowView.OnCheckListener() {

				@Override
				public void onCheck(PersonInfo girlInfo) {
					new GetDetailInfoTask(GameFinalChooseThreeActivity.this)
							.execute(girlInfo.u_sex, girlInfo.member_id);
				}

			});

			PersonInfo girl2 = app.getGameInfo().getHeartgirl();
			girlsItemView2 = new GirlsItemView(this, girl2);
			girlsItemView2.setClickable(false);
			girlsShowView2 = new GirlsShowView(this, girl2);
			girlsShowView2.setOnCheckListener(new GirlsShowView.OnCheckListener() {

				@Override
				public void onCheck(PersonInfo girlInfo) {
					new GetDetailInfoTask(GameFinalChooseThreeActivity.this)
							.execute(girlInfo.u_sex, girlInfo.member_id);
				}

			});

			PersonInfo girl3 = app.getGameInfo().getPersonInfoById(list.get(1));
			girlsItemView3 = new GirlsItemView(this, girl3);
			girlsItemView3.setClickable(false);
			girlsShowView3 = new GirlsShowView(this, girl3);
			girlsShowView3.setOnCheckListener(new GirlsShowView.OnCheckListener() {

				@Override
				public void onCheck(PersonInfo girlInfo) {
					new GetDetailInfoTask(GameFinalChooseThreeActivity.this)
							.execute(girlInfo.u_sex, girlInfo.member_id);
				}

			});
		} else {
			finish();
			return;
		}

		// Start layout: person 1 on the left, the heart girl (2) in the middle, person 3 on the
		// right. Each slot is cleared first so it holds exactly one child, which later code reads
		// with getChildAt(0).
		layout_left.removeAllViews();
		layout_left.addView(girlsItemView1);
		leftView = 1;
		layout_middle.removeAllViews();
		layout_middle.addView(girlsShowView2);
		middleView = 2;
		layout_right.removeAllViews();
		layout_right.addView(girlsItemView3);
		rightView = 3;

		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// viewForDialog is shown in onPause and hidden here, so it stays visible only while
		// another window or screen covers this one.
		viewForDialog.setVisibility(View.INVISIBLE);
		initGuide("hand");
	}

	/**
	 * When getFirstGuide returns -1 for the key, the guide stays visible and the key is recorded
	 * with setFirstGuide. Any other value hides the guide, so it appears only on the first resume.
	 */
	private void initGuide(String str) {
		if (app.getFirstGuide(str) == -1) {
			app.setFirstGuide(str);
		} else
			viewGuide.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		viewForDialog.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends the final choice. params[0] is the flag "1" or "0", params[1] the chosen member id
	 * (empty on cancel), and params[2] the heart girl's id.
	 */
	private class MenChooseTask extends MyAsyncTask<String, String, GameInfo> {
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
			// A network or JSON failure leaves gameInfo null and stores a user-facing message in
			// exception, which onPostExecute checks before the result.
			GameInfo gameInfo = null;
			try {
				gameInfo = GameLib.getInstance(GameFinalChooseThreeActivity.this)
						.gameMenChoose(params[0], params[1], params[2]);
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
			return gameInfo;
		}

		@Override
		protected void onPostExecute(GameInfo result) {
			super.onPostExecute(result);
			if (exception != null) {
				new MessageDialog(GameFinalChooseThreeActivity.this, exception)
						.show();
			} else {
				// A null result or null result field, a "suc" with a step other than "7" or "100",
				// or a result other than "suc" or "error" leaves the screen unchanged with no
				// message.
				if (result != null && result.result != null) {
					if (result.result.equals("suc")) {
						if ("7".equals(result.step)) {// 案子失败
							GameFailureSplash.launch(GameFinalChooseThreeActivity.this, Mode.Normal);
							GameFinalChooseThreeActivity.this.finish();
						} else if ("100".equals(result.step)) {// 案子成功
							// Any encourage entries in the reply are added to the application
							// before moving on.
							if (result.encourage != null && result.encourage.size() > 0) {
								app.addAllEncourage(result.encourage);
							}
							// Reads the person in the middle slot when the reply arrives, from the
							// tag of its show view, and records that person's id as the hand girl
							// for the send-message screen.
							GirlsShowView view = (GirlsShowView) layout_middle.getChildAt(0);
							PersonInfo girl = (PersonInfo) view.getTag();
							app.getGameInfo().setHandgirl(girl.member_id);
							GameSendMessageActivity.launch(GameFinalChooseThreeActivity.this, Mode.Normal);
							GameFinalChooseThreeActivity.this.finish();
						}
					} else if (result.result.equals("error")) {
						// A "boxFull" error shows the server message. Its click handler opens
						// ExpandSeatActivity with the current middle person as "handperson" and
						// "from" set to 3, then closes this screen. Other errors only show the
						// message.
						if (result.errCode.equals("boxFull")) {// 位置已满，去扩充
							new MessageDialog(GameFinalChooseThreeActivity.this, result.msg, new OnClickListener() {
								@Override
								public void onClick(View v) {
									GirlsShowView view = (GirlsShowView) layout_middle.getChildAt(0);
									PersonInfo girl = (PersonInfo) view.getTag();
									Intent intent = new Intent(GameFinalChooseThreeActivity.this, ExpandSeatActivity.class);
									intent.putExtra("handperson", girl);
									intent.putExtra("from", 3);
									startActivity(intent);
									GameFinalChooseThreeActivity.this.finish();
								}
							}).show();
						} else {
							new MessageDialog(GameFinalChooseThreeActivity.this, result.msg).show();
						}
					}
				}
			}
		}
	}

	public void setListener() {

		// Left tap: the left slot animates toward the middle. At the start the middle person's
		// info is hidden and the left slot stops taking clicks until the animation ends.
		layout_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimUtils.applyTSFromOneToOther(layout_left, layout_middle,
						new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								GirlsShowView view = (GirlsShowView) layout_middle
										.getChildAt(0);
								view.setInfoVisible(false);
								layout_left.setClickable(false);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								layout_left.setClickable(true);
								// Swaps the left and middle people using the two slot numbers.
								// Example: left 1, middle 2 puts item view 2 on the left and show
								// view 1 in the middle, so left becomes 2 and middle 1. Equal
								// numbers cannot occur under the permutation rule, so each
								// reachable pair has a branch.
								if (leftView == 1) {
									if (middleView == 2) {
										layout_left.removeAllViews();
										layout_middle.removeAllViews();
										layout_left
												.addView(GameFinalChooseThreeActivity.this.girlsItemView2);
										layout_middle
												.addView(GameFinalChooseThreeActivity.this.girlsShowView1);
										leftView = 2;
										middleView = 1;

									} else if (middleView == 3) {
										layout_left.removeAllViews();
										layout_middle.removeAllViews();
										layout_left
												.addView(GameFinalChooseThreeActivity.this.girlsItemView3);
										layout_middle
												.addView(GameFinalChooseThreeActivity.this.girlsShowView1);
										leftView = 3;
										middleView = 1;

									}
								} else if (leftView == 2) {
									if (middleView == 1) {
										layout_left.removeAllViews();
										layout_middle.removeAllViews();
										layout_left
												.addView(GameFinalChooseThreeActivity.this.girlsItemView1);
										layout_middle
												.addView(GameFinalChooseThreeActivity.this.girlsShowView2);
										leftView = 1;
										middleView = 2;

									} else if (middleView == 3) {
										layout_left.removeAllViews();
										layout_middle.removeAllViews();
										layout_left
												.addView(GameFinalChooseThreeActivity.this.girlsItemView3);
										layout_middle
												.addView(GameFinalChooseThreeActivity.this.girlsShowView2);
										leftView = 3;
										middleView = 2;

									}
								} else if (leftView == 3) {
									if (middleView == 1) {
										layout_left.removeAllViews();
										layout_middle.removeAllViews();
										layout_left
												.addView(GameFinalChooseThreeActivity.this.girlsItemView1);
										layout_middle
												.addView(GameFinalChooseThreeActivity.this.girlsShowView3);
										leftView = 1;
										middleView = 3;

									} else if (middleView == 2) {
										layout_left.removeAllViews();
										layout_middle.removeAllViews();
										layout_left
												.addView(GameFinalChooseThreeActivity.this.girlsItemView2);
										layout_middle
												.addView(GameFinalChooseThreeActivity.this.girlsShowView3);
										leftView = 2;
										middleView = 3;

									}
								}

								// Shows the info on whichever show view is now in the middle. This
								// undoes the hide from onAnimationStart, even on a view that was
								// hidden when it left the middle earlier.
								GirlsShowView view = (GirlsShowView) layout_middle
										.getChildAt(0);
								view.setInfoVisible(true);
							}
						});
			}
		});

		// Right tap mirrors the left tap with rightView. The left slot is untouched, so the three
		// slot numbers stay a permutation.
		layout_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimUtils.applyTSFromOneToOther(layout_right, layout_middle,
						new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								layout_right.setClickable(false);
								GirlsShowView view = (GirlsShowView) layout_middle
										.getChildAt(0);
								view.setInfoVisible(false);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								layout_right.setClickable(true);
								// Same six-case swap as the left handler. Example: right 3, middle
								// 1 puts item view 1 on the right and show view 3 in the middle,
								// so right becomes 1 and middle 3.
								if (rightView == 1) {
									if (middleView == 2) {
										layout_right.removeAllViews();
										layout_middle.removeAllViews();
										layout_right
												.addView(GameFinalChooseThreeActivity.this.girlsItemView2);
										layout_middle
												.addView(GameFinalChooseThreeActivity.this.girlsShowView1);
										rightView = 2;
										middleView = 1;

									} else if (middleView == 3) {
										layout_right.removeAllViews();
										layout_middle.removeAllViews();
										layout_right
												.addView(GameFinalChooseThreeActivity.this.girlsItemView3);
										layout_middle
												.addView(GameFinalChooseThreeActivity.this.girlsShowView1);
										rightView = 3;
										middleView = 1;

									}
								} else if (rightView == 2) {
									if (middleView == 1) {
										layout_right.removeAllViews();
										layout_middle.removeAllViews();
										layout_right
												.addView(GameFinalChooseThreeActivity.this.girlsItemView1);
										layout_middle
												.addView(GameFinalChooseThreeActivity.this.girlsShowView2);
										rightView = 1;
										middleView = 2;

									} else if (middleView == 3) {
										layout_right.removeAllViews();
										layout_middle.removeAllViews();
										layout_right
												.addView(GameFinalChooseThreeActivity.this.girlsItemView3);
										layout_middle
												.addView(GameFinalChooseThreeActivity.this.girlsShowView2);
										rightView = 3;
										middleView = 2;

									}
								} else if (rightView == 3) {
									if (middleView == 1) {
										layout_right.removeAllViews();
										layout_middle.removeAllViews();
										layout_right
												.addView(GameFinalChooseThreeActivity.this.girlsItemView1);
										layout_middle
												.addView(GameFinalChooseThreeActivity.this.girlsShowView3);
										rightView = 1;
										middleView = 3;

									} else if (middleView == 2) {
										layout_right.removeAllViews();
										layout_middle.removeAllViews();
										layout_right
												.addView(GameFinalChooseThreeActivity.this.girlsItemView2);
										layout_middle
												.addView(GameFinalChooseThreeActivity.this.girlsShowView3);
										rightView = 2;
										middleView = 3;

									}
								}

								GirlsShowView view = (GirlsShowView) layout_middle
										.getChildAt(0);
								view.setInfoVisible(true);
							}
						});
			}
		});

		button_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is "1" when the middle person is not the heart girl. When the heart
				// girl herself is chosen, the flag is "1" only if her conceptMyClose is "1",
				// otherwise "0". Example: choosing the heart girl with conceptMyClose "0" sends
				// ("0", her id, her id).
				PersonInfo heartGirl = app.getGameInfo().getHeartgirl();
				String loveUid = heartGirl.member_id;
				GirlsShowView view = (GirlsShowView) layout_middle.getChildAt(0);
				PersonInfo girl = (PersonInfo) view.getTag();
				// Compares member ids, not objects, to tell whether the middle person is the heart
				// girl.
				if (!girl.member_id.equals(loveUid)) {
					new GameFinalChooseThreeActivity.MenChooseTask(GameFinalChooseThreeActivity.this).execute("1",
							girl.member_id, loveUid);
				} else {
					if (heartGirl.conceptMyClose.equals("1")) {
						new GameFinalChooseThreeActivity.MenChooseTask(GameFinalChooseThreeActivity.this).execute("1",
								girl.member_id, loveUid);
					} else {
						new GameFinalChooseThreeActivity.MenChooseTask(GameFinalChooseThreeActivity.this).execute("0",
								girl.member_id, loveUid);
					}
				}
			}
		});

		button_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel always sends flag "0" with an empty chosen id, and still passes the heart
				// girl's id.
				PersonInfo heartGirl = app.getGameInfo().getHeartgirl();
				String loveUid = heartGirl.member_id;
				new GameFinalChooseThreeActivity.MenChooseTask(GameFinalChooseThreeActivity.this).execute("0", "",
						loveUid);
			}
		});

		viewGuide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the guide hides it through AnimUtils.hideAnim. The guide is also hidden
				// on resume after its first showing.
				AnimUtils.hideAnim(viewGuide);
			}
		});
	}

	/**
	 * Fetches one person's detail for the show-view check listeners and opens
	 * PersonInfoDetailActivity with the returned personInfo under "person".
	 */
	private class GetDetailInfoTask extends MyAsyncTask<String, String, PersonDetailInfo> {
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
			// As in MenChooseTask, a caught failure leaves the result null and sets exception, so
			// a dialog with that message is shown instead.
			PersonDetailInfo detailInfo = null;
			try {
				detailInfo = GameLib.getInstance(GameFinalChooseThreeActivity.this)
						.getPersonDetailInfo(params[0], params[1]);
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
			return detailInfo;
		}

		@Override
		protected void onPostExecute(final PersonDetailInfo result) {
			super.onPostExecute(result);
			if (exception != null) {
				new MessageDialog(GameFinalChooseThreeActivity.this, exception).show();
			} else {
				// Null replies are ignored. An "error" reply shows a fixed message instead of any
				// server text.
				if (result != null && result.result != null) {
					if (result.result.equals("suc")) {
						Intent intent = new Intent(GameFinalChooseThreeActivity.this, PersonInfoDetailActivity.class);
						intent.putExtra("person", result.personInfo);
						GameFinalChooseThreeActivity.this.startActivity(intent);
					} else if (result.result.equals("error")) {
						new MessageDialog(GameFinalChooseThreeActivity.this, "出错了").show();
					}
				}
			}
		}
	}
}
