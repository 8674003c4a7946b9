/*
 * Wraps ShareSDK for two jobs: third-party login and posting share content. autoLogin gets a
 * platform identity, either from the platform's stored database when it is already valid or
 * through an authorize() round trip, and hands uid, unionid and nickname to login. login posts
 * them to API_USER_THIRD and delivers the parsed UserDTO to the caller's Function. Each share
 * method builds a OnekeyShare with text, image and link and then calls show. The invite-code
 * methods substitute the code into a ShareInfo template and report outcomes as toasts through
 * getListener; getShareInfo fetches that ShareInfo from the server.
 */
package com.xs.portfolio.services;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xs.portfolio.bean.PortFolioDetails;
import com.xs.portfolio.bean.RequriedStockQuestionDetailDTO;
import com.xs.portfolio.bean.ShareInfo;
import com.xs.portfolio.model.StockHeadInfoDTO;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.util.StringUtils;
import com.xs.portfolio.web.Function;

import java.util.HashMap;
import java.util.Map;

import m.framework.utils.UIHandler;

public class ShareService extends BaseService {
	
	private static ShareService instance = null;
	
	/**
	 * Lazily created on the first call and reused afterwards; nothing here resets it.
	 */
	public static ShareService instance() {
		if (instance == null) {
			instance = new ShareService();
		}
		return instance;
	}

	/**
	 * Result contract for fun: a UserDTO after a successful server login, the Throwable when
	 * authorization errors and the platform is still invalid, a message string when authorization
	 * completes without a valid platform, and null when the user cancels.
	 */
	public void autoLogin(final Activity ctx, final String name, final Function<Object> fun) {
		
		
		// The SDK is initialised before getPlatform is called on the following lines.
		ShareSDK.initSDK(ctx);
		
		UIHandler.prepare();			
		Platform wvPlatform = ShareSDK.getPlatform(ctx, name);
		// Fast path: a valid platform with a non-blank stored user id skips authorization and logs
		// in with the cached identity. A blank id falls through to authorize again.
		if (wvPlatform.isValid()) {
			String uid = wvPlatform.getDb().getUserId();
			if (StringUtils.isNotBlank(uid)) {
				login(ctx, name, uid, wvPlatform.getDb().get("unionid"), wvPlatform.getDb().getUserName(), fun);
				return;
			}
		} 
		
		// SSO is configured and the listener is registered before authorize() at the end, so the
		// authorization result reaches this listener.
		wvPlatform.SSOSetting(false);
		
		// 设置授权事件回调  
		wvPlatform.setPlatformActionListener(new PlatformActionListener() {
			
			public void onError(Platform platform, int action, Throwable t) {
				Log.v("ShareService", "onError");
				Looper.prepare();
				// If the platform is valid despite the error, login still proceeds with its stored
				// identity; otherwise the Throwable itself goes to fun.
				if (platform.isValid()) {
					login(ctx, name, platform.getDb().getUserId(), platform.getDb().get("unionid"), platform.getDb().getUserName(), fun);
				} else {
					fun.apply(t);
				}
			}
			
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> data) {
				Log.v("ShareService", "onComplete");
				if (platform.isValid()) {
					login(ctx, name, platform.getDb().getUserId(), platform.getDb().get("unionid"), platform.getDb().getUserName(),  fun);
				} else {
					Log.v("ShareService", "auth failed");
					fun.apply("授权失败。");
				}
			}
			
			public void onCancel(Platform platform, int action) {
				Log.v("ShareService", "user canceled");
				fun.apply(null);
			}
		});
		
		wvPlatform.authorize();  
	}

	
	/**
	 * 第三方账号登录
	 * @param ctx
	 * @param name
	 * @param uid
	 * @param unionid
	 * @param nickName
	 * @param fun
	 */
	private void login(final Activity ctx, final String name, final String uid, final String unionid, final String nickName, final Function<Object> fun) {
		
		Map<String, String> params = buildParams(null);
		// Wechat.NAME, compared ignoring case, is sent as "weixin"; any other name is sent
		// lowercased, so "SinaWeibo" becomes "sinaweibo".
		params.put("plat", Wechat.NAME.equalsIgnoreCase(name) ? "weixin" : name.toLowerCase());
		params.put("uid", uid);
		params.put("unionid", unionid);
		params.put("nickName", nickName);
		

		noShowProgressRunRequest(ctx, API_USER_THIRD, params,  new com.xs.portfolio.web.Callback.StringCallback(ctx) {
			@Override
			protected void success(String response) {
				// Only the success path is overridden here, so fun is called once the response has
				// been parsed into a UserDTO.
				super.success(response);
				UserDTO dto = JSON.parseObject(response, UserDTO.class);
				fun.apply(dto);
			}
		});
	}
	
	public void shareLottery(Activity ctx, String lotteryName) {
		OnekeyShare oks = new OnekeyShare();
		// The lottery name goes into both the text and the award query parameter of the link,
		// concatenated without URL encoding.
		oks.setText("我抽中了"+lotteryName+",大家赶紧下载示例理财APP抽大奖！");   
		oks.setImageUrl("http://www.share-app.example/img/ic_launcher.png");
		oks.setUrl("http://www.share-app.example/lottery.html?award="+lotteryName);  
		oks.setTitleUrl("http://www.share-app.example/lottery.html?award="+lotteryName);  
		oks.show(ctx);
	}
	
	/**
	 * 分享考试题
	 * @param ctx
	 * @param examId
	 */
	public void shareExamQuestion(final Activity ctx, String examId) {
		OnekeyShare oks = new OnekeyShare();
		oks.setText("小伙伴们赶紧下载示例理财APP加入投资培训学校提高投资技巧吧！");   
		oks.setImageUrl("http://www.share-app.example/img/ic_launcher.png");
		oks.setUrl("http://www.share-app.example/exam.html?qid="+examId);  
		oks.setTitleUrl("http://www.share-app.example/exam.html?qid="+examId);  
		oks.setCallback(new PlatformActionListener(){

			@Override
			public void onCancel(Platform platform, int action) {
				
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> data) {
				Log.d("-------------------------------","test"); 
				// Maps the platform that completed the share to the numeric code testShare
				// records: SinaWeibo 1, QZone 3, Wechat 4, WechatMoments 5, WechatFavorite 6, QQ
				// 7. Any other platform leaves 0.
				int shareplat = 0;
				String shareop = "GuessDetail"; //考试为"GuessDetail"
				if (platform.getName().equals(SinaWeibo.NAME)) {
					shareplat = 1;
				}else if (platform.getName().equals(QQ.NAME)) {
					shareplat = 7;
				}else if (platform.getName().equals(QZone.NAME)) {
					shareplat = 3;
				}else if(platform.getName().equals(WechatMoments.NAME)) {
					shareplat = 5;
				}else if(platform.getName().equals(Wechat.NAME)) {
					shareplat = 4;
				}else if(platform.getName().equals(WechatFavorite.NAME)){
					shareplat = 6;
				}

				// The share is recorded through TestService, and a toast appears only when it
				// reports true; a false result shows nothing.
				TestService.instance().testShare(ctx, shareplat,shareop, new Function<Boolean>(){

					@Override
					public void apply(Boolean value) {
						if(value){
							Toast.makeText(ctx, "分享记录成功", Toast.LENGTH_LONG).show();
							}
						
					}
					
				}); 
			}
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				t.printStackTrace();	
			}});
		oks.show(ctx); 
	}
	
	/**
	 * 分享答题奖励
	 * @param ctx
	 */
	public void shareExamAward(final Activity ctx) {
		OnekeyShare oks = new OnekeyShare();
		oks.setText("小伙伴们赶紧下载示例理财APP做题赢奖品吧！");   
		oks.setImageUrl("http://www.share-app.example/img/ic_launcher.png");
		oks.setUrl("http://www.share-app.example/examsuccess.html");  
		oks.setTitleUrl("http://www.share-app.example/examsuccess.html");  
		oks.show(ctx);
	}
	
	public void sharePortfolio(Activity ctx, PortFolioDetails detail) {
		if (detail != null) {
			OnekeyShare oks = new OnekeyShare();
			oks.setTitle(detail.getName());
			oks.setImageUrl(detail.getHeadIcon());
			oks.setText(detail.getDescription());

			// Appends the id in decimal to the detail page link, so id 42 ends the link with
			// ?id=42. Long.valueOf boxes the id so %d accepts it.
			String shareUrl = String.format("%s%d","http://www.share-app.example/portdetail.html?id=", Long.valueOf(detail.getId()));
			oks.setUrl(shareUrl);
			oks.setTitleUrl(shareUrl);  
			oks.show(ctx);
		}
	}
	
	
	public void sharePortfolio(Activity ctx,String portName,String portImgUrl,Long portId) {
		// Nothing is shown when the name is blank. The text is set empty, so only title, image and
		// link carry content.
		if (!StringUtils.isBlank(portName)) {
			OnekeyShare oks = new OnekeyShare();
			oks.setTitle(portName);
			oks.setImageUrl(portImgUrl);
			oks.setText("");
			oks.setUrl("http://www.share-app.example/portdetail.html?id="+portId);
			oks.setTitleUrl("http://www.share-app.example/portdetail.html?id="+portId);  
			oks.show(ctx);
		}
	}
	/**
	 * 分享邀请码给微信好友
	 * @param ctx
	 * @param inviteCode
	 * @param shareInfo
	 */
	public void shareInviteCodeToWebChatFriend(Activity ctx,String inviteCode, ShareInfo shareInfo) {
		// Goes through shareInviteCode with Wechat.NAME, which leaves the title unset for this
		// platform.
		this.shareInviteCode(ctx, Wechat.NAME, inviteCode, shareInfo) ;
	}
	
	public void shareInviteCodeToQZone(Activity ctx,String inviteCode, ShareInfo shareInfo) {
		// Nothing is shown when the code is blank or shareInfo is null. The title template's
		// "xxxxx" marker is replaced by the code to form the text: "code: xxxxx" with code AB12
		// becomes "code: AB12", and the link becomes shareInfo's URL plus ?c=AB12. Unlike the QQ
		// and Weibo variants, the description is used as the title.
		if (!StringUtils.isBlank(inviteCode) && shareInfo != null) {
			OnekeyShare oks = new OnekeyShare();
			oks.setPlatform(QZone.NAME);
			
			oks.setText(shareInfo.getTitle().replace("xxxxx", inviteCode));
			oks.setUrl(shareInfo.getUrl() + "?c=" + inviteCode +"");
			oks.setImageUrl(shareInfo.getImgUrl());
			
			oks.setTitleUrl(shareInfo.getUrl() + "?c=" + inviteCode +"");
			oks.setTitle(shareInfo.getDesc());
			oks.setCallback(getListener(ctx));
			oks.show(ctx);
		}
	}
	public void shareInviteCodeToQQ(Activity ctx,String inviteCode, ShareInfo shareInfo) {
		if (!StringUtils.isBlank(inviteCode) && shareInfo != null) {
			OnekeyShare oks = new OnekeyShare();
			oks.setPlatform(QQ.NAME);
			oks.setText(shareInfo.getTitle().replace("xxxxx",inviteCode)); 
			oks.setTitleUrl(shareInfo.getUrl()+"?c="+inviteCode+"");
			oks.setUrl(shareInfo.getUrl()+"?c="+inviteCode+"");
			oks.setImageUrl(shareInfo.getImgUrl());
			// QQ and Weibo get an empty title, so the substituted text carries the message.
			oks.setTitle("");
			oks.setCallback(getListener(ctx));
			oks.show(ctx);
		}
	}
	public void shareInviteCodeToWeibo(Activity ctx,String inviteCode, ShareInfo shareInfo) {
		if (!StringUtils.isBlank(inviteCode) && shareInfo != null) {
			OnekeyShare oks = new OnekeyShare();
			oks.setPlatform(SinaWeibo.NAME); 
			oks.setText(shareInfo.getTitle().replace("xxxxx", inviteCode)); 
			oks.setTitleUrl(shareInfo.getUrl()+"?c="+inviteCode+"");
			oks.setUrl(shareInfo.getUrl()+"?c="+inviteCode+"");			
			oks.setImageUrl(shareInfo.getImgUrl());
			oks.setTitle("");
			oks.setCallback(getListener(ctx));
			oks.show(ctx);
		}
	}
	
	/**
	 * 分享到微信朋友圈
	 * @param ctx
	 * @param inviteCode
	 * @param shareInfo
	 */
	public void shareInviteCodeToWebChat(Activity ctx,String inviteCode, ShareInfo shareInfo) {
		this.shareInviteCode(ctx, WechatMoments.NAME, inviteCode, shareInfo) ;
	}
	
	/**
	 * 分享邀请码到指定平台
	 * @param ctx
	 * @param platform
	 * @param inviteCode
	 * @param shareInfo
	 */
	public void shareInviteCode(Activity ctx, String platform ,String inviteCode, ShareInfo shareInfo) {
		
		
		// Same guard and substitution as the platform-specific methods. The title is set to the
		// substituted text only for WechatMoments, compared ignoring case.
		if (!StringUtils.isBlank(inviteCode) && shareInfo != null) {
			OnekeyShare oks = new OnekeyShare();
			
			oks.setPlatform(platform);
			
			oks.setText(""+shareInfo.getTitle().replace("xxxxx", inviteCode));
			oks.setTitleUrl(shareInfo.getUrl()+"?c="+inviteCode+"");
			oks.setUrl(shareInfo.getUrl()+"?c="+inviteCode+"");
			oks.setImageUrl(shareInfo.getImgUrl());
			
			if (WechatMoments.NAME.equalsIgnoreCase(platform)) {
				oks.setTitle(""+shareInfo.getTitle().replace("xxxxx", inviteCode));
			}
			
			oks.setCallback(getListener(ctx));
			oks.show(ctx);
		}
	}
	
	public void shareRequried(Activity ctx,RequriedStockQuestionDetailDTO detail) {
		if (detail != null) {
			OnekeyShare oks = new OnekeyShare();
			oks.setTitle(detail.getPortfolioName());
			oks.setImageUrl(detail.getPortfolioImageUrl());
			
			if(StringUtils.isNotBlank(detail.getContent())){
				StringBuffer textBuffer = new StringBuffer();
				textBuffer.append("求");
				// content is a JSON array of objects holding hangye and number, and each element
				// appends one segment. For example, [{"hangye":"A","number":2}] yields "求A股票 2支
				// ;". Blank content gives empty text instead.
				JSONArray arrReqStock = JSON.parseArray(detail.getContent());
				for(int i=0; i<arrReqStock.size(); i++){
					JSONObject obj = arrReqStock.getJSONObject(i);
					String hangye = obj.get("hangye").toString();
					Integer number = (Integer) obj.get("number");
					textBuffer.append(hangye);
					textBuffer.append(String.format("股票 %d支 ",number)+";");
				}
				oks.setText(textBuffer.toString());
			}else{
				oks.setText("");
			}
			oks.setUrl("http://www.dwz.cn/GnU7s");
			oks.setTitleUrl("http://www.dwz.cn/GnU7s");  
			oks.show(ctx);
		}
	}
	
	
	/**
	 * share stock
	 * @param ctx
	 * @param stockHeader
	 */
	public void shareStock(Activity ctx, StockHeadInfoDTO stockHeader) {
		if (stockHeader != null) {
			OnekeyShare oks = new OnekeyShare();
			oks.setTitle(stockHeader.getName());
			oks.setImageUrl("http://img.share-app.example/portfolio/20150412/e8cbf30f-86f9-4c1b-bd89-cd82b7f0d2eb.jpeg");
			
			// The text shows the current price when one is present and is empty otherwise.
			Double price = stockHeader.getCurrent();
			StringBuffer textBufeer = new StringBuffer();
			textBufeer.append("");
			
			if (price!=null) {
				oks.setText("当前价格:"+price);
			}else{
				oks.setText("");
			}

			oks.setUrl("http://www.dwz.cn/GnU7s");
			oks.setTitleUrl("http://www.dwz.cn/GnU7s");  
			oks.show(ctx);
		}
	}
	
public  PlatformActionListener getListener(final Context context) {
		
		// The handler is bound to the context's main looper, so the toasts run on the UI thread
		// whichever thread calls the listener. Only the exact string "yes" shows the success
		// toast. Any other object, including the Throwable sent by onError, shows the failure
		// toast.
		final Handler sharehand = new Handler(context.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				String isShare =  msg.obj.toString();
				if ("yes".equals(isShare)) {
					Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, "授权失败", Toast.LENGTH_LONG).show();
				}
			}
		} ;
		return new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				t.printStackTrace();
				Message msg = new Message();
				msg.obj = t;
				sharehand.sendMessage(msg);
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> data) {
				Message msg = new Message();
				msg.obj = "yes";
				sharehand.sendMessage(msg);
			}

			// Cancelling sends no message, so no toast appears.
			@Override
			public void onCancel(Platform platform, int action) {
			}
		};
	}
	
	/**
	 * 获取分享信息
	 * @param ctx
	 * @param fun
	 */
	public void getShareInfo(final Activity ctx,final Function<ShareInfo> fun) {
		
		Map<String, String> params = buildParams(null);
		
		// On success fun receives the parsed ShareInfo. Its title template, URL, image and
		// description are what the invite-code methods consume.
		runRequest(ctx, API_SHARE_INFO, params,  new com.xs.portfolio.web.Callback.StringCallback(ctx) {
			@Override
			protected void success(String response) {
				super.success(response);
				ShareInfo shareInfo = JSON.parseObject(response, ShareInfo.class);
				fun.apply(shareInfo);
			}
		});
	}
}
