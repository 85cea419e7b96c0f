/*
 * Serves as the app's single network facade: getInstance builds one GameLib holding a GameRequest
 * and a GameParse, and each call runs request then parse synchronously on the caller's thread. The
 * returned entity type depends on which GameParse method a call uses, so calls sending similar
 * requests can still return different types. unregister swaps the shared instance for a new one
 * and clears the GameInfo held by the application.
 */
package com.lanbelia.sincere.network;

import android.content.Context;
import android.util.Log;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.entity.AdvInfo;
import com.lanbelia.sincere.entity.BuyToolInfo;
import com.lanbelia.sincere.entity.DelPaperInfo;
import com.lanbelia.sincere.entity.FindPasswordInfo;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.InfoBox;
import com.lanbelia.sincere.entity.LastGameInfo;
import com.lanbelia.sincere.entity.MessageInfo;
import com.lanbelia.sincere.entity.MyRankInfo;
import com.lanbelia.sincere.entity.PaperInfo;
import com.lanbelia.sincere.entity.PersonDetailInfo;
import com.lanbelia.sincere.entity.PhotoInfo;
import com.lanbelia.sincere.entity.RankInfo;
import com.lanbelia.sincere.entity.SettingInfo;
import com.lanbelia.sincere.entity.TicketInfo;
import com.lanbelia.sincere.entity.ToolInfo;
import com.lanbelia.sincere.entity.UnReadInfo;
import com.lanbelia.sincere.entity.UserInfoFull;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * Each method sends one request through GameRequest and, except addPhoto, turns the returned JSON
 * string into an entity with GameParse. HttpException, IOException and JSONException from either
 * step reach the caller unchanged, and no state is kept between calls.
 */
public class GameLib {
	/**
	 * Shared instance; it stays null until the first getInstance call and is replaced by
	 * unregister.
	 */
	private static GameLib gameLib;
	private GameRequest gameRequest;
	private GameParse gameParse;
	/**
	 * Private, so instances come only from getInstance and unregister; only GameParse receives the
	 * context, and GameRequest gets none.
	 */
	private GameLib(Context context) {
		gameRequest = new GameRequest();
		gameParse = new GameParse(context);
	}
	
	/**
	 * Synchronized so two threads cannot both see null and build two instances; the context is
	 * used only on the first call, and later contexts are ignored.
	 */
	public static synchronized GameLib getInstance(Context context) {
		if (gameLib == null) {
			gameLib = new GameLib(context);
		}
		return gameLib;
	}
	
	//提交登录信息
	public GameInfo login(String email,String password) throws HttpException, IOException, JSONException {
		// The parsed GameInfo is returned to the caller and not stored here.
		String json = gameRequest.loginRequest(email,password);
		return gameParse.parseGameInfo(json);
	}
	
	//请求界面切换
		public GameInfo startGame() throws HttpException, IOException, JSONException {
			String json = gameRequest.startGameRequest();
			return gameParse.parseGameInfo(json);
		}
		//获取所有图片信息
		public UserInfoFull getAllPhoto() throws HttpException, IOException, JSONException {
			String json = gameRequest.getAllPhotoRequest();
			return gameParse.parseUserInfoFull(json);
		}
	
	/**
	 * 执行检测是否注册
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws JSONException
	 */
	public GameInfo checkGameInfo() throws HttpException, IOException, JSONException {
		String json = gameRequest.checkGameInfoRequest();
		return gameParse.parseGameInfo(json);
	}
	
	
	//控制游戏灯的方法
		//点亮爱情灯  在开启爱情灯时请请求此方法
		public GameInfo gameCheckLove(String loverUid) throws HttpException, IOException, JSONException {
			// loverUid is passed to the request unchanged.
			String json = gameRequest.gameCheckLoveRequest(loverUid);
			return gameParse.parseGameInfo(json);
		}
		//关灯
		public GameInfo gameOffLight() throws HttpException, IOException, JSONException {
			String json = gameRequest.gameOffLightRequest();
			return gameParse.parseGameInfo(json);
		}
		//获取好友信息
		public GameInfo getFriendRequireInfo(Context context) throws JSONException, HttpException, IOException {
			// Sends the same getFriendInfoRequest as getFriendInfo and parses it the same way, so
			// the two methods differ only in name.
			String json = gameRequest.getFriendInfoRequest(context);
			return gameParse.parseGameInfo(json);
		}		
		public GameInfo getAnswerQuestionInfo(HashMap<String, String> params) throws HttpException, IOException, JSONException {
			// params is handed to GameRequest unchanged, and the keys it needs are decided there.
			String json = gameRequest.getAnswerQuestionRequest(params);
			return gameParse.parseGameInfo(json);
		}
		public GameInfo gameQuestion(String keepLight)throws HttpException, IOException, JSONException {
			// keepLight is passed as a string, not a boolean; GameRequest decides which values it
			// accepts.
			String json=gameRequest.gameQuestionRequest(keepLight);
			return gameParse.parseGameInfo(json);
		}
		public GameInfo getBasicInfo(Context context) throws HttpException, IOException, JSONException {
			String json = gameRequest.getBasicInfoRequest(context);
			return gameParse.parseGameInfo(json);
		}
		public GameInfo getFriendInfo(Context context) throws JSONException, HttpException, IOException {
			String json = gameRequest.getFriendInfoRequest(context);
			return gameParse.parseGameInfo(json);
		}	
//上传图片
		public String addPhoto(String picCompressPath)throws HttpException, IOException{
			// Returns the raw reply without parsing, so no JSONException comes from here;
			// addPictureParse sends the same request and parses the reply.
			return gameRequest.addPictureRequest(picCompressPath);
		}
		
		   
		public GameInfo addGuidePhoto(String picPath)throws HttpException, IOException, JSONException{
			// Takes a path like addPhoto but sends a different request, and the reply is parsed as
			// GameInfo.
			String json=gameRequest.addGuidPictureRequest(picPath);
			return gameParse.parseGameInfo(json);
			
		}
		
		public GameInfo buyTool() throws JSONException, HttpException, IOException{
			// This no-argument overload returns GameInfo; the overload taking tool_id, num and
			// shop_type returns BuyToolInfo.
			String json=gameRequest.buyToolRequest();
			return gameParse.parseGameInfo(json);	
		}
		
		public GameInfo addManAdmi() throws JSONException, HttpException, IOException{
			String json=gameRequest.addManAdmiRequest();
			return gameParse.parseGameInfo(json);
		}
		
		public GameInfo addWomanAdmi() throws HttpException, IOException, JSONException{
			String json=gameRequest.addWomanAdmiRequest();
			return gameParse.parseGameInfo(json);
		}
		
		//使用特殊道具
				public GameInfo useSpecialTool()throws HttpException, IOException, JSONException{
					String json=gameRequest.useSpecialToolRequest();
					return gameParse.parseGameInfo(json);
				}

				
				public GameInfo skipPhotoInfo()throws HttpException, IOException, JSONException{
					String json=gameRequest.skipPictureRequest();
					return gameParse.parseGameInfo(json);
				}	
				public GameInfo getATicket() throws HttpException, IOException, JSONException{
					// Unlike getTicket, which returns TicketInfo, this sends getATicketRequest and
					// parses the reply as GameInfo.
					String json=gameRequest.getATicketRequest();
					return gameParse.parseGameInfo(json);
				} 
				
        //个人详细资料
				//获取个人资料
				public UserInfoFull getUserProfile() throws HttpException, IOException, JSONException{
					String json=gameRequest.getUserProfileRequest();
					return gameParse.parseUserInfoFull(json);
				}
				//修改个人资料
				public UserInfoFull setUserProfile(Context context) throws HttpException, IOException, JSONException{
					String json=gameRequest.setUserProfileRequest(context);
					return gameParse.parseUserInfoFull(json);
				}
				//获取个人感情状态资料
				public UserInfoFull getUserCondition() throws HttpException, IOException, JSONException{
					String json=gameRequest.getUserConditionRequest();
					return gameParse.parseUserInfoFull(json);
				}	
				//修改感情资料
				public UserInfoFull setUserCondition(Context context) throws HttpException, IOException, JSONException{
					String json=gameRequest.setUserConditionRequest(context);
					return gameParse.parseUserInfoFull(json);
				}	
				//获取个人问题
				public UserInfoFull getUserQuestion(String page,String page_size) throws HttpException, IOException, JSONException{
					// page and page_size go to the request as strings, untouched; any paging rules
					// are kept in GameRequest.
					String json=gameRequest.getUserQuestionRequest(page,page_size);
					return gameParse.parseUserInfoFull(json);
				}	
				//添加问题
				public UserInfoFull feedBackQuestion(HashMap<String, String> params) throws HttpException, IOException, JSONException{
					String json=gameRequest.feedBackRequest(params);
					return gameParse.parseUserInfoFull(json);
				}			
				//获取女神
				public UserInfoFull getFemaleStar()throws HttpException, IOException, JSONException{
					String json=gameRequest.getFemaleStarRequest();
					return gameParse.parseUserInfoFull(json);
				}	
				//获取男神
				public UserInfoFull getMaleStar()throws HttpException, IOException, JSONException{
					String json=gameRequest.getMaleStarRequest();
					return gameParse.parseUserInfoFull(json);
				}	
				//添加图片
				public UserInfoFull addPictureParse(String picCompressPath)throws JSONException, HttpException, IOException{
					// Unlike the other profile calls, the reply is parsed with
					// parseUserInfoLittle, though the return type is still UserInfoFull.
					String json=gameRequest.addPictureRequest(picCompressPath);
					return gameParse.parseUserInfoLittle(json);
				}	
				//设置主要图片
				public UserInfoFull setMainPhoto(String picId)throws HttpException, IOException, JSONException{
					String json=gameRequest.setMainPhotoRequest(picId);
					return gameParse.parseUserInfoFull(json);
				}	
				//删除图片
				public UserInfoFull deleteMainPhoto(PhotoInfo photo)throws HttpException, IOException, JSONException{
					// Takes the whole PhotoInfo, so GameRequest picks which fields to send, unlike
					// setMainPhoto, which takes only an id.
					String json=gameRequest.deleteMainPhotoRequest(photo);
					return gameParse.parseUserInfoFull(json);
				}
				//找回密码
				public FindPasswordInfo findPasswordFirst(String email)throws HttpException, IOException, JSONException{
					// The three findPassword steps send the email, then the answer, then the new
					// password twice; this class keeps no state between them, so any order they
					// need is kept by the caller or GameRequest.
					String json=gameRequest.findPassWordFirstRequest(email);
					return gameParse.parsePasswordInfo(json);
				}
				public FindPasswordInfo findPasswordSecond(String answer)throws HttpException, IOException, JSONException{
					String json=gameRequest.findPassWordSecondRequest(answer);
					return gameParse.parsePasswordInfo(json);
				}
				public FindPasswordInfo findPasswordThird(String password,String repassword)throws HttpException, IOException, JSONException{
					String json=gameRequest.findPassWordThirdRequest(password,repassword);
					return gameParse.parsePasswordInfo(json);
				}
				//牵手你只能选一个
		public GameInfo gameHandsOnlyOne(String res, String user, String ft_id)throws HttpException, IOException, JSONException{
			String json=gameRequest.gameHandsOnlyOneRequest(res,user,ft_id);
			// Logs the raw reply at error level before parsing, so a reply that fails to parse
			// still appears in the log.
			Log.e("json", json);
			return gameParse.parseGameInfo(json);
		}
				//开始男神选择
		public GameInfo gameMenChoose(String res, String user, String ft_id)throws JSONException, HttpException, IOException{
			// Same argument order and logging as gameHandsOnlyOne, but a different request.
			String json=gameRequest.gameMenChooseRequest(res, user, ft_id);
			Log.e("json", json);
			return gameParse.parseGameInfo(json);
		}
				
				 //发消息
				 public GameInfo gameSendMessage(String msg) throws JSONException, HttpException, IOException{
					 String json=gameRequest.gameSendMessageRequest(msg);
					 return gameParse.parseGameInfo(json);
				 }
				 
		//1.设置游戏结束标志
		public GameInfo gameOver() throws JSONException, HttpException, IOException {
			String json = gameRequest.gameOverRequest();
			return gameParse.parseGameInfo(json);
		}
		//2.牵手信息盒
		public InfoBox getHandInfoBox(String page,String page_size) throws HttpException, IOException, JSONException {
			String json = gameRequest.getHandInfoBoxRequest(page,page_size);
			// List replies for the hand box are parsed into InfoBox.
			return gameParse.parseInfoBox(json);
		}
		public InfoBox deleteHandFriendInfoBox(String sex,String id)throws HttpException, IOException, JSONException {
			// The delete reply is parsed into the same InfoBox type that getHandInfoBox returns.
			String json = gameRequest.deleteHandFriendRequest(sex,id);
			return gameParse.parseInfoBox(json);
		}
	//3.上一局游戏信息
		public LastGameInfo getPreGameInfo()throws HttpException,IOException,JSONException{
			String json=gameRequest.getPreGameInfoRequest();
			return gameParse.parseLastGameInfo(json);
		}
	//4.喜欢信息盒
		public InfoBox getLikeInfoBox(String page,String page_size) throws HttpException, IOException, JSONException {
			String json = gameRequest.getLikeInfoBoxRequest(page,page_size);
			return gameParse.parseInfoBox(json);
		}
	//5.询问有效用户卡的情况
		public TicketInfo getTicket() throws HttpException, IOException, JSONException {
			String json = gameRequest.getTicketRequest();
			// Parsed as TicketInfo, unlike getATicket above.
			return gameParse.parseTicketInfo(json);
		}
		//6.排行榜
		public RankInfo getRankInfo(String sex, String module, String pages, String page_size) throws HttpException, IOException, JSONException {
			String json = gameRequest.getRankInfoRequest(sex,module,pages, page_size);
			return gameParse.parseRankInfo(json);
		}
		//7.道具列表
		public ToolInfo getToolInfo(String page, String page_size) throws HttpException, IOException, JSONException {
			String json = gameRequest.getToolInfoRequest(page, page_size);
			return gameParse.parseToolInfo(json);
		}
		//8.背包列表
		public ToolInfo getMyToolInfo(String page, String page_size) throws HttpException, IOException, JSONException {
			String json = gameRequest.getMyToolInfoRequest(page, page_size);
			// Parsed as ToolInfo like getToolInfo, but sends a different request.
			return gameParse.parseToolInfo(json);
		}
		//9.信件息列表
		public PaperInfo getPaperInfo(String page, String page_size) throws HttpException, IOException, JSONException {
			String json = gameRequest.getPaperInfoRequest(page, page_size);
			return gameParse.parsePaperInfo(json);
		}
		//10.信件聊天列表
		public MessageInfo getMessageInfo(String u_sex, String member_id) throws HttpException, IOException, JSONException {
			String json = gameRequest.getMessageInfoRequest(u_sex, member_id);
			return gameParse.parseMessageInfo(json);
		}
		
		//注册 
		public GameInfo register(String email,String password,String repassword,String question,String answer) throws HttpException, IOException, JSONException {
			// password and repassword are sent as given; no match check happens here.
			String json = gameRequest.registerRequest(email,password,repassword,question,answer);
			return gameParse.parseGameInfo(json);
		}
		//注销
		public void unregister(Context context) {
			// Replaces the shared instance, but references already taken from getInstance, this
			// one included, keep their old request and parse objects; the application context must
			// be a MyApplication, or the cast on the next line throws ClassCastException.
			gameLib = new GameLib(context);
			((MyApplication) context.getApplicationContext()).setGameInfo(null);
 		}
		//11.更多介绍页面
		public PersonDetailInfo getPersonDetailInfo(String u_sex,String ft_id) throws HttpException, IOException, JSONException {
			String json = gameRequest.getPersonDetailInfoRequest(u_sex, ft_id);
			return gameParse.parsePersonDetailInfo(json);
		}
		//12.从商城买道具
		public BuyToolInfo buyTool(String tool_id,String num,String shop_type) throws HttpException, IOException, JSONException {
			// Overload of buyTool whose reply is parsed as BuyToolInfo instead of GameInfo.
			String json = gameRequest.buyToolRequest(tool_id, num, shop_type);
			return gameParse.parseBuyToolInfo(json);
		}
		//13.使用道具
		public BuyToolInfo useTool(String tool_id) throws HttpException, IOException, JSONException {
			String json = gameRequest.useToolRequest(tool_id);
			return gameParse.parseBuyToolInfo(json);
		}
		//14.送礼物
		public BuyToolInfo sendGift(String tool_id,String u_sex,String ft_id) throws HttpException, IOException, JSONException {
			String json = gameRequest.sendGiftRequest(tool_id, u_sex, ft_id);
			return gameParse.parseBuyToolInfo(json);
		}
		//15.加入信息盒：
		public BuyToolInfo addToInfoBox(String u_sex,String ft_id) throws HttpException, IOException, JSONException {
			String json = gameRequest.addToInfoBoxRequest(u_sex, ft_id);
			return gameParse.parseBuyToolInfo(json);
		}
		//检查版本更新
		public SettingInfo updateVersion(String version,String channel) throws HttpException, IOException, JSONException {
			// Sends the current version and channel, and the caller reads the outcome from the
			// returned SettingInfo.
			String json = gameRequest.updateVersionRequest(version, channel);
			return gameParse.parseSettingInfo(json);
		}
		//修改密码
		public SettingInfo modifyPassword(String old_password,String password,String repassword) throws HttpException, IOException, JSONException {
			// All three password strings are passed unchecked to the request.
			String json = gameRequest.modifyPasswordRequest(old_password, password, repassword);
			return gameParse.parseSettingInfo(json);
		}
		//意见反馈
		public SettingInfo sendAdvice(int bbstype,String contact_email,String question_desc) throws HttpException, IOException, JSONException {
			// bbstype is passed to GameRequest without any range check.
			String json = gameRequest.sendAdviceRequest(bbstype, contact_email, question_desc);
			return gameParse.parseSettingInfo(json);
		}
		
		public  AdvInfo getAdvInfo() throws JSONException, HttpException, IOException{
			String json=gameRequest.getAdvinfoRequest();
			return gameParse.parseAdvInfo(json);
		}		
		//排行榜	
		public MyRankInfo getMyRankInfo() throws HttpException, IOException, JSONException {
			String json = gameRequest.getMyRankInfoRequest();
			return gameParse.parseMyRankInfo(json);
		}
		//发送信件 发信息
		public  MessageInfo sendMessage(String sex,String ft_id,String question_desc) throws HttpException, IOException, JSONException {
			// The reply is parsed as MessageInfo, the same type getMessageInfo returns.
			String json = gameRequest.sendMessageRequest(sex, ft_id, question_desc);
			return gameParse.parseMessageInfo(json);
		}
		//删除信件
		public  DelPaperInfo delPaperRequest(String member_ids) throws HttpException, IOException, JSONException {
			// member_ids is a single string, so several ids must already be joined in the form
			// GameRequest expects.
			String json = gameRequest.delPaperRequest(member_ids);
			return gameParse.parseDelPaperInfo(json);
		}
		//未读信件
		public  UnReadInfo getUnReadInfo(String email,String u_sex,String member_id) throws HttpException, IOException, JSONException {
			// The email, sex and member id go to the request unchanged, and nothing here checks
			// them.
			String json = gameRequest.getUnReadPaperRequest(email, u_sex, member_id);
			return gameParse.parseUnReadInfo(json);
		}
		}
