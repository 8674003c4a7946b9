/*
 * Sets up the LeanCloud SDK and its instant-messaging client, and offers static entry points into
 * the chat screens. init runs its body once per process, guarded by a static flag, and registers a
 * CustomMessageHandler for all typed messages; relaease removes that handler. login and logout
 * open and close the IM client obtained from CommonUtils, and the remaining methods hand off to
 * MessageListActivity and DirectChatActivity.
 */
package com.xs.portfolio.initialize;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.im.CustomMessageHandler;
import com.xs.portfolio.im.DirectChatActivity;
import com.xs.portfolio.im.MessageListActivity;

public class LeanCloud {
	
	
	public static String leanCloudAppId = "YOUR_LEANCLOUD_APP_ID";
	public static String leanCloudAppKey="YOUR_LEANCLOUD_APP_KEY";
	
	private static boolean init=false;
	private static CustomMessageHandler messageHandler;
	public static void init(Context ctx){
		// The flag is set before the SDK calls, so any later call returns at once.
		if(!init){
			init=true;
			AVOSCloud.setDebugLogEnabled(false);
			AVOSCloud.initialize(ctx, leanCloudAppId, leanCloudAppKey);
			messageHandler = new CustomMessageHandler(ctx);
			AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class,
		        messageHandler);
			
		}
	}
	
	/**
	 * Clears messageHandler so a second call does nothing; init stays true, so a later init will
	 * not register a handler again.
	 */
	public static void relaease(Context ctx){
		if (messageHandler != null) {
			AVIMMessageManager.unregisterMessageHandler(AVIMTypedMessage.class,
			        messageHandler);
			messageHandler = null;
		}
	}
	
	public static void login(Context ctx){
		AVIMClient imClient = CommonUtils.getIMClient(ctx);
        if (imClient != null) {
          // Result and error passed to the callback are not examined.
          imClient.open(new AVIMClientCallback() {

            @Override
            public void done(AVIMClient avimClient, AVException e) {
            }
          });
        }
	}
	
	public static void logout(Context ctx){
		AVIMClient client=CommonUtils.getIMClient(ctx);
		if(client!=null){
			client.close(new AVIMClientCallback() {
				
				@Override
				public void done(AVIMClient avimClient, AVException e) {
					
				}
			});
		}
	}
	
	public static void openConversationList(Context context){
		MessageListActivity.start(context);
	}
	
	
	public static void startConversation(Context context,String otherName,long otherid,String otherface){	
		DirectChatActivity.openCoversation(context,otherName,otherid,otherface);
	}
	
	public static void startChat(Context context,String conversationId){
		DirectChatActivity.openChat(context,conversationId);
	}
}
