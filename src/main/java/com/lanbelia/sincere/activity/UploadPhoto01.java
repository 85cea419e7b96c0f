/*
 * Guide page with the same flow as UploadPhoto00, but it passes sex "0" to UploadPhoto02. The
 * first global layout of the dialog text posts message 2 after 800 ms. The handler plays the show
 * animation and only then makes the root layout clickable and starts the hand animation. A tap
 * disables the root and sends message 1, which opens the next page and finishes this one. Both the
 * back button and the back key show a dialog offering to open HomePageActivity.
 */
package com.lanbelia.sincere.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelia.sincere.R;
import com.lanbelia.sincere.dialog.BackHomePageDialog;
import com.lanbelia.sincere.utils.AnimUtils;

/**引导页面 上传照片01
 * 监听TextView的（getViewTreeObserver().addOnGlobalLayoutListener）加载完成后
 * 延时显示对话框动画
 */
public class UploadPhoto01 extends BaseGameActivity {
    private RelativeLayout rootlayout;//所有层次的视图
    private TextView textView;//对话框的视图
    private ImageView image_touch1;//手的触摸动画
    /**
     * The layout listener runs on every layout pass, so this flag keeps the delayed animation
     * message to a single post.
     */
    private boolean init_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_uploadphoto01);
        initMenu();
        initAdv();
        //初始化控件
        image_touch1 = (ImageView) findViewById(R.id.uploadphoto01_touch1);
        rootlayout = (RelativeLayout) findViewById(R.id.uploadphoto01_rootlayout);
        Drawable drawable = getResources().getDrawable(R.drawable.background_infofill);
        rootlayout.setBackgroundDrawable(drawable);
        textView = (TextView) findViewById(R.id.uploadphoto01_dialog);
        //添加监听
        rootlayout.setOnClickListener(l);
        backBtn.setOnClickListener(l);

        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!init_text) {
                    // An 800 ms delay after the first layout before the dialog animation is
                    // started.
                    handler.sendEmptyMessageDelayed(2, 800);
                    init_text = true;
                }
            }
        });
        //默认为不可点击状态
        rootlayout.setClickable(false);
    }

    /**
     * 触摸后 进入下一页
     */
    private View.OnClickListener l = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.uploadphoto01_rootlayout:
                    // Cleared first so that repeated taps cannot queue message 1 more than once.
                    rootlayout.setClickable(false);
                    handler.sendEmptyMessage(1);
                    break;
                case R.id.game_menu_button_back:
                    BackHomePageDialog dialog = new BackHomePageDialog(UploadPhoto01.this, getResources().getString(
                            R.string.backhome_text), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts HomePageActivity without finishing this page.
                            startActivity(new Intent(UploadPhoto01.this, HomePageActivity.class));
                        }
                    });
                    dialog.show();
                default:
                    break;
            }
        }
    };

    /**
     * 当按下返回键的时候，需要弹出提示框
     */
    @Override
    public void onBackPressed() {
        // Never calls super, so the back key shows the dialog instead of closing the page.
        BackHomePageDialog dialog = new BackHomePageDialog(UploadPhoto01.this, getResources().getString(
                R.string.backhome_text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UploadPhoto01.this, HomePageActivity.class));
            }
        });
        dialog.show();
    }
    /**
     * 退出activity时，自动回收内存
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the runtime for a collection, with no guarantee that one happens.
        System.gc();
    }

    /**
     * Bound to the main thread it was created on. Message 1 goes to the next page and message 2
     * runs the dialog animation.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(UploadPhoto01.this, UploadPhoto02.class);
                    // Passes sex as the string "0", where UploadPhoto00 passes "1".
                    intent.putExtra("sex", "0");
                    startActivity(intent);
                    UploadPhoto01.this.finish();
                    break;
                case 2:
                    AnimUtils.applyShowAnim(textView, 3, true, 300, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            rootlayout.setClickable(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The page becomes tappable only once the text is fully shown, and
                            // then the touch hint starts.
                            rootlayout.setClickable(true);
                            AnimUtils.showTouchAnim(image_touch1);
                        }
                    });
                    break;
            }
        }
    };
}
