package com.lanbelia.sincere;

import android.app.Application;
import android.content.SharedPreferences;

import com.lanbelia.sincere.entity.AdvMsgInfo;
import com.lanbelia.sincere.entity.Encourage;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.LoginUser;
import com.lanbelia.sincere.entity.ToolInfo;
import com.lanbelia.sincere.network.AsyncImageLoader;
import com.lanbelia.sincere.network.TencentOAuthProvider;
import com.lanbelia.sincere.storage.DBUtil;
import com.lanbelia.sincere.utils.JSONtoArray;

import java.util.ArrayList;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

/**
 * 全局数据: 当前游戏信息、奖励列表、图片加载器、授权对象
 */
public class MyApplication extends Application {

	public enum Mode {
		Normal
	}

	private static final String SINA_KEY = "YOUR_SINA_KEY";
	private static final String SINA_SECRET = "YOUR_SINA_SECRET";
	private static final String TENCENT_KEY = "YOUR_TENCENT_KEY";
	private static final String TENCENT_SECRET = "YOUR_TENCENT_SECRET";

	private static final String[] TEXTS = { "点亮爱情灯，遇见对的人", "每天记得领取免费门票",
			"完善资料可以获得金币奖励", "牵手成功后可以给对方写信" };

	public String user_sex = "";
	public int freeBox;
	public int chairNum;
	public ArrayList<AdvMsgInfo> advmsgs;

	private volatile GameInfo gameInfo;
	private ArrayList<Encourage> encourage = new ArrayList<Encourage>();
	private AsyncImageLoader asyncImageLoader;
	private ToolInfo toolinfo;
	private ToolInfo my_toolinfo;
	private int advType = 1;
	private int advIndex;
	private int textIndex;
	private OAuthConsumer sinaConsumer;
	private OAuthProvider sinaProvider;
	private OAuthConsumer tencentConsumer;
	private TencentOAuthProvider tencentProvider;

	@Override
	public void onCreate() {
		super.onCreate();
		asyncImageLoader = new AsyncImageLoader();
		JSONtoArray.getInstance(this);
		resetAuth();
		LoginUser user = DBUtil.getLoginUsers(this);
		if (user != null && user.u_sex != null) {
			user_sex = user.u_sex;
		}
	}

	public GameInfo getGameInfo() {
		return gameInfo;
	}

	public void setGameInfo(GameInfo gameInfo) {
		this.gameInfo = gameInfo;
	}

	public AsyncImageLoader getAsyncImageLoader() {
		return asyncImageLoader;
	}

	public JSONtoArray getJsonDataForApp() {
		return JSONtoArray.getInstance(this);
	}

	public synchronized void addEncourage(Encourage e) {
		encourage.add(e);
	}

	public synchronized void addAllEncourage(ArrayList<Encourage> list) {
		encourage.addAll(list);
	}

	public synchronized ArrayList<Encourage> getEncourageList() {
		return encourage;
	}

	public synchronized void clearEncourage() {
		encourage = new ArrayList<Encourage>();
	}

	// 图片广告和文字提示轮流显示, 0 为图片
	public int getAdvType() {
		advType = advType == 0 ? 1 : 0;
		return advType;
	}

	public AdvMsgInfo getAdvSingle() {
		if (advmsgs == null || advmsgs.size() == 0) {
			return null;
		}
		return advmsgs.get(advIndex++ % advmsgs.size());
	}

	public String getTextSingle() {
		return TEXTS[textIndex++ % TEXTS.length];
	}

	// 引导页是否显示过, -1 为从未显示
	public int getFirstGuide(String key) {
		return getSharedPreferences("guide", MODE_PRIVATE).getInt(key, -1);
	}

	public void setFirstGuide(String key) {
		SharedPreferences.Editor editor = getSharedPreferences("guide",
				MODE_PRIVATE).edit();
		editor.putInt(key, 1);
		editor.commit();
	}

	public void setToolinfo(ToolInfo toolinfo) {
		this.toolinfo = toolinfo;
	}

	public void setMy_toolinfo(ToolInfo my_toolinfo) {
		this.my_toolinfo = my_toolinfo;
	}

	public OAuthConsumer getSinaOAuthConsumer() {
		return sinaConsumer;
	}

	public OAuthProvider getSinaOAuthProvider() {
		return sinaProvider;
	}

	public OAuthConsumer getTencentOAuthConsumer() {
		return tencentConsumer;
	}

	public TencentOAuthProvider getTencentOAuthProvider() {
		return tencentProvider;
	}

	// 重新创建授权对象, 丢掉已有的令牌
	public synchronized void resetAuth() {
		sinaConsumer = new DefaultOAuthConsumer(SINA_KEY, SINA_SECRET);
		sinaProvider = new DefaultOAuthProvider(
				"http://api.t.sina.com.cn/oauth/request_token",
				"http://api.t.sina.com.cn/oauth/access_token",
				"http://api.t.sina.com.cn/oauth/authorize");
		tencentConsumer = new DefaultOAuthConsumer(TENCENT_KEY, TENCENT_SECRET);
		tencentProvider = new TencentOAuthProvider(
				"http://open.t.qq.com/cgi-bin/request_token",
				"http://open.t.qq.com/cgi-bin/access_token",
				"http://open.t.qq.com/cgi-bin/authorize");
	}
}
