/*
 * Shows one tool's picture, name, description and unit price, along with the player's gold and
 * diamond balances. The player picks a quantity and a currency, and the screen sends the purchase
 * to the server. onCreate reads the tool, an optional recipient and a "flag" extra from the
 * Intent, fills the views through setData, calls setListener, and only then sets the quantity to
 * "1" so the text watcher computes the first total and button state. The buy button runs
 * BuyUseToolTask, which buys and then uses the tool or, for tool "5", gifts it; with flag "shop"
 * the cancel button instead runs BuyToolTask, which only buys. Both tasks push new balances into
 * the shared GameInfo and raise reload flags on other screens through reloadInfo.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.BuyToolInfo;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.entity.Tool;
import com.lanbelia.sincere.entity.UserInfo;
import com.lanbelia.sincere.network.AsyncImageLoader;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.utils.StringUtil;
import com.lanbelia.sincere.utils.TextAutoLink;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * View fields are looked up once by initView; tool, user, personInfo and isFromShop are filled in
 * onCreate before any listener can fire.
 */
public class ToolDetailActivity extends BaseLeftActivity {
    private MyApplication app;
    /**
     * Holds the Intent's "flag" extra; the value "shop" turns the cancel button into a buy-only
     * button and makes every balance check disable that button too.
     */
    private String isFromShop;
    /**
     * Refers to the GameInfo.myInfo captured in onCreate; its gold_num and demon_num strings are
     * parsed with Integer.parseInt on every balance check, so they must hold plain integers.
     */
    private UserInfo user;
    private TextView textView_dollar;
    private TextView textView_diamond;
    private TextView textView_mydollar;
    private TextView textView_mydiamond;
    private Button button_substract;
    private Button button_add;
    private EditText editText_num;
    private TextView textView_price;
    private TextView textView_totalPrice;
    private ImageView imageView_pic;
    private TextView textView_name;
    private LinearLayout layout_dollar;
    private LinearLayout layout_diamond;
    /**
     * Currency switch: checked means diamonds, unchecked means gold; its state is sent as the
     * third purchase argument, "1" or "0".
     */
    private ToggleButton button_type;
    private TextView textView_desc;

    /**
     * Copies the server's post-purchase diamond and gold counts into the shared player info. It
     * then sets the reload flag on each main screen whose static instance exists, so those screens
     * refresh themselves later; screens not yet created are skipped by the null checks.
     */
    private void reloadInfo(BuyToolInfo result) {
        app.getGameInfo().myInfo.demon_num = result.current_demon_num;
        app.getGameInfo().myInfo.gold_num = result.current_gold_num;
        if (MainToolActivity.instance != null) {
            MainToolActivity.instance.needReloadMyToolInfo = true;
        }
        if (MainInfoActivity.instance != null) {
            MainInfoActivity.instance.needReloadLikeInfo = true;
        }
        if (MainRankActivity.instance != null) {
            MainRankActivity.instance.needReloadInfo = true;
        }
    }

    /**
     * Buy-only purchase started by the shop-mode button: its arguments are tool id, quantity and
     * currency flag, passed unchanged to GameLib.buyTool.
     */
    private class BuyToolTask extends MyAsyncTask<String, String, BuyToolInfo> {
        /**
         * Set on the background thread to a user-facing message when the call throws;
         * onPostExecute shows it in place of any result.
         */
        String exception = null;

        public BuyToolTask(Activity context) {
            super(context, null, true, true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BuyToolInfo doInBackground(String... params) {
            BuyToolInfo rankInfo = null;
            try {
                rankInfo = GameLib.getInstance(ToolDetailActivity.this).buyTool(params[0], params[1], params[2]);
            } catch (HttpException e) {
                exception = ToolDetailActivity.this.getResources().getString(R.string.netexception_text);
                e.printStackTrace();
            } catch (IOException e) {
                exception = ToolDetailActivity.this.getResources().getString(R.string.netexception_text);
                e.printStackTrace();
            } catch (JSONException e) {
                exception = ToolDetailActivity.this.getResources().getString(R.string.jsonexception_text);
                e.printStackTrace();
            }
            // Null when an exception was caught, so onPostExecute relies on exception in that
            // case.
            return rankInfo;
        }

        @Override
        protected void onPostExecute(BuyToolInfo result) {
            super.onPostExecute(result);
            if (exception != null) {
                new MessageDialog(ToolDetailActivity.this, exception).show();
            } else if (result != null && result.result != null) {
                if (result.result.equals("suc")) {
                    // The quantity in the message is read from the field when the task completes,
                    // not taken from the value that was sent.
                    new MessageDialog(ToolDetailActivity.this, "成功购买：" + tool.tool_title + " \n数量：" + editText_num.getText().toString(), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).show();
                    // Balances and reload flags are updated right after the dialog appears, while
                    // the activity stays open until the dialog is clicked.
                    reloadInfo(result);
                } else if (result.result.equals("error")) {
                    new MessageDialog(ToolDetailActivity.this, result.msg).show();
                }
            }
        }

    }

    /**
     * Buy-then-act purchase started by the buy button: two server calls run in sequence on the
     * background thread, and the second runs only when the first reports "suc".
     */
    private class BuyUseToolTask extends MyAsyncTask<String, String, BuyToolInfo> {
        String exception = null;

        public BuyUseToolTask(Activity context) {
            super(context, null, true, true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BuyToolInfo doInBackground(String... params) {
            BuyToolInfo buyuseInfo = null;
            try {
                // Declared final so the Runnable posted to the UI thread below can read it.
                final BuyToolInfo rankInfo = GameLib.getInstance(ToolDetailActivity.this).buyTool(params[0], params[1], params[2]);
                if (rankInfo != null && rankInfo.result != null) {
                    if (rankInfo.result.equals("suc")) {
                        // Cached balances and the reload flags are updated on the UI thread as soon
                        // as the purchase succeeds, before onPostExecute. They stay updated even if
                        // the use or gift call fails.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reloadInfo(rankInfo);
                            }
                        });
                        // 道具 "5" 作为礼物送给对方，其余道具直接使用
                        if (params[0].equals("5")) {
                            // Without a "person" extra the gift call is skipped, buyuseInfo stays
                            // null and no message is shown.
                            if (personInfo != null) {
                                buyuseInfo = GameLib.getInstance(ToolDetailActivity.this).sendGift("5", personInfo.u_sex, personInfo.member_id);
                            }
                        } else {
                            buyuseInfo = GameLib.getInstance(ToolDetailActivity.this).useTool(params[0]);
                        }
                    } else if (rankInfo.result.equals("error")) {
                        exception = rankInfo.msg;
                    }
                } else {
                    // A null purchase response is reported as a network error here, unlike
                    // BuyToolTask, which shows nothing for it.
                    exception = getResources().getString(R.string.netexception_text);
                }
            } catch (HttpException e) {
                exception = ToolDetailActivity.this.getResources().getString(R.string.netexception_text);
                e.printStackTrace();
            } catch (IOException e) {
                exception = ToolDetailActivity.this.getResources().getString(R.string.netexception_text);
                e.printStackTrace();
            } catch (JSONException e) {
                exception = ToolDetailActivity.this.getResources().getString(R.string.jsonexception_text);
                e.printStackTrace();
            }
            // Only the use or gift response is returned. When the purchase is not "suc",
            // exception carries its message for onPostExecute; tool "5" without personInfo
            // returns null and shows nothing.
            return buyuseInfo;
        }

        @Override
        protected void onPostExecute(BuyToolInfo result) {
            super.onPostExecute(result);
            if (exception != null) {
                new MessageDialog(ToolDetailActivity.this, exception).show();
            } else if (result != null && result.result != null) {
                if (result.result.equals("suc")) {
                    // Picks the id the tool carries: a non-empty tool.id wins, then a non-empty
                    // tool.tool_id, otherwise the empty string, which matches no special case.
                    String tool_id = "";
                    if (tool.id != null && !tool.id.equals("")) {
                        tool_id = tool.id;
                    } else if (tool.tool_id != null && !tool.tool_id.equals("")) {
                        tool_id = tool.tool_id;
                    }
                    // Using tool "4" adds one to the cached ticket count, for example "2" becomes
                    // "3"; a null GameInfo, myInfo or count, or an empty count, leaves it
                    // untouched, and Integer.parseInt throws on a non-numeric count.
                    if (tool_id.equals("4")) {
                        if (ToolDetailActivity.this.app.getGameInfo() != null) {
                            if (ToolDetailActivity.this.app.getGameInfo().myInfo != null) {
                                if (ToolDetailActivity.this.app.getGameInfo().myInfo.ticket_num != null) {
                                    if (!ToolDetailActivity.this.app.getGameInfo().myInfo.ticket_num.equals("")) {
                                        int num = Integer.parseInt(ToolDetailActivity.this.app.getGameInfo().myInfo.ticket_num) + 1;//ticket_num 加1
                                        ToolDetailActivity.this.app.getGameInfo().myInfo.ticket_num = num + "";
                                    }
                                }
                            }
                        }
                    }
                    // Closing this dialog finishes the activity without setting a result code.
                    new MessageDialog(ToolDetailActivity.this, "成功使用道具：" + tool.tool_title, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).show();
                } else if (result.result.equals("error")) {
                    new MessageDialog(ToolDetailActivity.this, result.msg).show();
                }
            }
        }

    }

    private Button button_buy;
    private Button button_cancel;

    private Tool tool;

    /**
     * Shared handler for add, subtract, buy and, outside shop mode, cancel, chosen by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add:
                    add();
                    break;
                case R.id.subtract:
                    subtract();
                    break;
                case R.id.buy:
                    String numStr = editText_num.getText().toString();
                    // Only the exact texts "" and "0" are refused here; a total above the balance
                    // is handled by the watchers, which make the buy button unclickable.
                    if (numStr.equals("") || numStr.equals("0")) {
                        Toast.makeText(ToolDetailActivity.this, "请输入购买数量", Toast.LENGTH_SHORT).show();
                    } else {
                        if (button_type.isChecked()) {
                            // Sends the tool id, the typed quantity and "1" for diamonds when the
                            // switch is checked, otherwise "0" for gold.
                            new BuyUseToolTask(ToolDetailActivity.this).execute(tool.id, numStr, "1");
                        } else {
                            new BuyUseToolTask(ToolDetailActivity.this).execute(tool.id, numStr, "0");
                        }

                    }
                    break;
                case R.id.cancel:
                    // In normal mode cancel returns RESULT_CANCELED to the caller and closes the
                    // screen.
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Recipient of gifted tool "5", read from the "person" extra; it may be null.
     */
    private PersonInfo personInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_detail);

        app = (MyApplication) getApplicationContext();
        GameInfo gameInfo = app.getGameInfo();
        // Without cached player info the screen closes at once, because setData and every balance
        // check read user.
        if (gameInfo == null || gameInfo.myInfo == null) {
            finish();
        } else {
            user = app.getGameInfo().myInfo;
            initView();
            Intent intent = getIntent();
            isFromShop = intent.getStringExtra("flag");
            personInfo = (PersonInfo) intent.getSerializableExtra("person");
            if (isFromShop != null && isFromShop.equals("shop")) {
                // In shop mode this button gets its own handler running BuyToolTask with the same
                // quantity checks as the buy button; clickListener is never attached to it, so it
                // does not cancel.
                button_cancel.setText("购买后保存");
                button_cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String numStr = editText_num.getText().toString();
                        if (numStr.equals("") || numStr.equals("0")) {
                            Toast.makeText(ToolDetailActivity.this, "请输入购买数量", Toast.LENGTH_SHORT).show();
                        } else {
                            if (button_type.isChecked()) {
                                new BuyToolTask(ToolDetailActivity.this).execute(tool.id, numStr, "1");
                            } else {
                                new BuyToolTask(ToolDetailActivity.this).execute(tool.id, numStr, "0");
                            }
                        }

                    }
                });
            } else {
                button_cancel.setText("取消");
                button_cancel.setOnClickListener(clickListener);
            }

            // The shop handler above only reads tool when clicked, which is after this assignment
            // has run.
            tool = (Tool) intent.getSerializableExtra("tool");
            // money_type must parse as an int; values other than 0, 1 or 2 leave both price rows
            // visible and no unit price set.
            setData(Integer.parseInt(tool.money_type), tool, user);
            setListener();
            // Setting "1" after setListener fires afterTextChanged, which fills the total and sets
            // the buttons' enabled look; doing it before setListener would leave the total empty.
            editText_num.setText("1");
        }

    }


    /**
     * Must run before setData and setListener, which use these fields.
     */
    private void initView() {
        button_buy = (Button) findViewById(R.id.buy);
        button_cancel = (Button) findViewById(R.id.cancel);
        button_add = (Button) findViewById(R.id.add);
        button_substract = (Button) findViewById(R.id.subtract);
        editText_num = (EditText) findViewById(R.id.num);
        textView_price = (TextView) findViewById(R.id.price);
        textView_totalPrice = (TextView) findViewById(R.id.total_price);
        imageView_pic = (ImageView) findViewById(R.id.tool_detail_imageView_pic);
        textView_name = (TextView) findViewById(R.id.tool_detail_textView_name);
        textView_dollar = (TextView) findViewById(R.id.tool_detail_textView_dollar);
        textView_diamond = (TextView) findViewById(R.id.tool_detail_textView_diamond);
        layout_dollar = (LinearLayout) findViewById(R.id.tool_detail_layout_dollar);
        layout_diamond = (LinearLayout) findViewById(R.id.tool_detail_layout_diamond);
        button_type = (ToggleButton) findViewById(R.id.tool_detail_toggleButton_type);
        textView_desc = (TextView) findViewById(R.id.tool_detail_textView_desc2);
        textView_mydollar = (TextView) findViewById(R.id.tool_detail_textView_mydollar);
        textView_mydiamond = (TextView) findViewById(R.id.tool_detail_textView_mydiamond);

    }


    /**
     * Fills the picture, texts and balances, then lays out the price area by mode. Mode 0 shows
     * gold only and mode 1 diamonds only, both with the switch locked; mode 2 shows both prices
     * with the switch free and starts on gold.
     */
    private void setData(int mode, Tool tool, UserInfo user) {
        String url = "http://images.example" + tool.tool_img;
        if (url != null && URLUtil.isHttpUrl(url)) {
            Bitmap bitmap = null;
            // A bitmap returned at once is shown immediately; the callback sets the image when one
            // is delivered later, using the SD-card cache type.
            bitmap = app.getAsyncImageLoader().loadBitmapForView(this, url, new AsyncImageLoader.ImageCallback() {

                @Override
                public void imageLoaded(Bitmap bitmap, String imageUrl) {
                    imageView_pic.setImageBitmap(bitmap);
                }

            }, AsyncImageLoader.CACHE_TYPE_SD);
            if (bitmap != null) {
                imageView_pic.setImageBitmap(bitmap);
            }
        }
        textView_name.setText(tool.tool_title);
        textView_desc.setText(tool.tool_desc);

        textView_mydollar.setText(user.gold_num + "金币");
        textView_mydiamond.setText(user.demon_num + "钻石");

        TextAutoLink.highLightNumber(textView_mydollar, this);
        TextAutoLink.highLightNumber(textView_mydiamond, this);
        // The setChecked calls here run before setListener registers the change listener, so they
        // trigger no recomputation; the first total comes from the quantity set in onCreate.
        switch (mode) {
            case 0:
                layout_diamond.setVisibility(View.GONE);
                button_type.setChecked(false);
                button_type.setClickable(false);
                textView_dollar.setText(tool.tool_gold);
                textView_price.setText(tool.tool_gold);
                break;
            case 1:
                layout_dollar.setVisibility(View.GONE);
                button_type.setChecked(true);
                button_type.setClickable(false);
                textView_diamond.setText(tool.tool_demon);
                textView_price.setText(tool.tool_demon);
                break;
            case 2:
                textView_dollar.setText(tool.tool_gold);
                button_type.setChecked(false);
                button_type.setClickable(true);
                textView_diamond.setText(tool.tool_demon);
                textView_price.setText(tool.tool_gold);
                break;
            default:
                break;
        }
    }

    private void setListener() {
        button_add.setOnClickListener(clickListener);
        button_substract.setOnClickListener(clickListener);
        button_buy.setOnClickListener(clickListener);
        // Switching currency swaps the unit price, then repeats the watcher's total and balance
        // checks against the other balance. With an empty quantity only the unit price changes.
        button_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    textView_price.setText(tool.tool_demon);
                    if (!editText_num.getText().toString().equals("")) {
                        int num = StringUtil.parseInt(editText_num.getText().toString());
                        int price = StringUtil.parseInt(textView_price.getText().toString());
                        textView_totalPrice.setText((num * price) + "");
                        // Example: price 30 and quantity 3 give 90; with 80 diamonds the buy
                        // button is disabled, and in shop mode so is the buy-and-save button.
                        if (Integer.parseInt(user.demon_num) < num * price) {
                            if ("shop".equals(isFromShop)) {
                                button_cancel.setTextColor(getResources().getColor(R.color.color_disable));
                                button_cancel.setBackgroundResource(R.drawable.button_buy3);
                                button_cancel.setClickable(false);
                            }
                            button_buy.setTextColor(getResources().getColor(R.color.color_disable));
                            button_buy.setBackgroundResource(R.drawable.button_buy3);
                            button_buy.setClickable(false);
                        } else {
                            // When affordable both buttons are re-enabled, including cancel
                            // outside shop mode, where it is still a plain cancel.
                            button_cancel.setTextColor(getResources().getColor(R.color.color_black));
                            button_cancel.setBackgroundResource(R.drawable.button_buy);
                            button_cancel.setClickable(true);

                            button_buy.setTextColor(getResources().getColor(R.color.color_black));
                            button_buy.setBackgroundResource(R.drawable.button_buy);
                            button_buy.setClickable(true);

                        }
                    }
                } else {
                    textView_price.setText(tool.tool_gold);
                    if (!editText_num.getText().toString().equals("")) {
                        int num = StringUtil.parseInt(editText_num.getText().toString());
                        int price = StringUtil.parseInt(textView_price.getText().toString());
                        textView_totalPrice.setText((num * price) + "");
                        // Same check against gold: for example price 50 and quantity 2 give 100,
                        // and a balance of exactly 100 still allows buying, since only a strictly
                        // smaller balance disables.
                        if (Integer.parseInt(user.gold_num) < num * price) {// 判断金币余额
                            button_buy.setTextColor(getResources().getColor(R.color.color_disable));
                            button_buy.setBackgroundResource(R.drawable.button_buy3);
                            button_buy.setClickable(false);
                            if ("shop".equals(isFromShop)) {
                                button_cancel.setTextColor(getResources().getColor(R.color.color_disable));
                                button_cancel.setBackgroundResource(R.drawable.button_buy3);
                                button_cancel.setClickable(false);
                            }


                        } else {
                            button_buy.setTextColor(getResources().getColor(R.color.color_black));
                            button_buy.setBackgroundResource(R.drawable.button_buy);
                            button_buy.setClickable(true);

                            button_cancel.setTextColor(getResources().getColor(R.color.color_black));
                            button_cancel.setBackgroundResource(R.drawable.button_buy);
                            button_cancel.setClickable(true);
                        }
                    }
                }
            }
        });

        // Recomputes the total and button state after every quantity change, whether typed or set
        // by add, subtract or onCreate.
        editText_num.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int num = StringUtil.parseInt(s.toString());
                // The unit price is read back from textView_price, so it follows whichever
                // currency setData or the switch last selected.
                int price = StringUtil.parseInt(textView_price.getText().toString());
                textView_totalPrice.setText((num * price) + "");
                if (button_type.isChecked()) {
                    // Diamond path: a balance strictly below num times price greys out buy and, in
                    // shop mode, buy-and-save; otherwise both are restored.
                    if (Integer.parseInt(user.demon_num) < num * price) {
                        if ("shop".equals(isFromShop)) {
                            button_cancel.setTextColor(getResources().getColor(R.color.color_disable));
                            button_cancel.setBackgroundResource(R.drawable.button_buy3);
                            button_cancel.setClickable(false);
                        }
                        button_buy.setTextColor(getResources().getColor(R.color.color_disable));
                        button_buy.setBackgroundResource(R.drawable.button_buy3);
                        button_buy.setClickable(false);
                    } else {
                        button_cancel.setTextColor(getResources().getColor(R.color.color_black));
                        button_cancel.setBackgroundResource(R.drawable.button_buy);
                        button_cancel.setClickable(true);

                        button_buy.setTextColor(getResources().getColor(R.color.color_black));
                        button_buy.setBackgroundResource(R.drawable.button_buy);
                        button_buy.setClickable(true);
                    }
                } else {
                    // Gold path, mirroring the diamond checks above against gold_num.
                    if (Integer.parseInt(user.gold_num) < num * price) {
                        if ("shop".equals(isFromShop)) {
                            button_cancel.setTextColor(getResources().getColor(R.color.color_disable));
                            button_cancel.setBackgroundResource(R.drawable.button_buy3);
                            button_cancel.setClickable(false);
                        }
                        button_buy.setTextColor(getResources().getColor(R.color.color_disable));
                        button_buy.setBackgroundResource(R.drawable.button_buy3);
                        button_buy.setClickable(false);
                    } else {
                        button_cancel.setTextColor(getResources().getColor(R.color.color_black));
                        button_cancel.setBackgroundResource(R.drawable.button_buy);
                        button_cancel.setClickable(true);

                        button_buy.setTextColor(getResources().getColor(R.color.color_black));
                        button_buy.setBackgroundResource(R.drawable.button_buy);
                        button_buy.setClickable(true);
                    }
                }
            }
        });

    }


    /**
     * Increments the parsed quantity and writes it back; the setText call triggers
     * afterTextChanged, which updates the total and buttons.
     */
    private void add() {
        int num = StringUtil.parseInt(editText_num.getEditableText().toString());
        num++;
        editText_num.setText(num + "");
    }

    /**
     * Decrements but never below zero, so pressing it at 0 writes 0 again; a purchase at 0 is then
     * refused by the "0" check.
     */
    private void subtract() {
        int num = StringUtil.parseInt(editText_num.getEditableText().toString());
        if (num > 0) {
            num--;
        }
        editText_num.setText(num + "");
    }
}
