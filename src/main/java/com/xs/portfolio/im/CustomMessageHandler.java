/*
 * Receives incoming chat messages for the signed-in user and shares them between three places:
 * per-conversation summaries held in static collections, screen handlers added through the static
 * register/unregister pair, and a system notification. onMessage drops messages from conversations
 * whose members don't include the current user's IM id. For text messages it updates the summary
 * before dispatch. Screens must register when created and unregister when destroyed, or the static
 * list keeps them referenced and keeps feeding them messages. IM ids have the form "id#name",
 * which the notification and the summary accessors split on "#".
 */
package com.xs.portfolio.im;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Application-wide receiver. It records each text message's conversation in the static summary
 * lists and forwards the message to the registered screen handlers. When none is registered, it
 * raises a notification.
 */
public class CustomMessageHandler extends AVIMTypedMessageHandler<AVIMTypedMessage> {
  private Context context;
  private String TAG = getClass().getSimpleName(); 
  private static List<AVIMTypedMessageHandler<AVIMTypedMessage>> activityMessageHandlerList = new ArrayList<AVIMTypedMessageHandler<AVIMTypedMessage>>();
  /**
   * Entries appear in the order their conversation first produced a text message; conversationMap
   * indexes the same objects by conversation id, and addMessage keeps the two in step.
   */
  public static List<CoverstionInfo> conversationList = new ArrayList<CoverstionInfo>();
  public static HashMap<String, CoverstionInfo> conversationMap = new HashMap<String, CoverstionInfo>();
  public CustomMessageHandler(Context context) {
    this.context = context;
  }

  @Override
  public void onMessageReceipt(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {

  }

  @Override
  public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
      String imId = CommonUtils.getImId(context);
      // Messages from conversations this user isn't a member of are ignored entirely: no summary,
      // no dispatch, no notification.
      if(conversation.getMembers().contains(imId)) {
	      // Text messages always update the summary. Registered handlers take the message; the
	      // notification shows only when no screen is listening.
	      if (message instanceof AVIMTextMessage) {
	        addMessage((AVIMTextMessage)message);
	      }
	      if (activityMessageHandlerList.size() > 0) {
	        for (AVIMTypedMessageHandler<AVIMTypedMessage> activityMessageHandler : activityMessageHandlerList) {
	          activityMessageHandler.onMessage(message, conversation, client);
	        }
	      } else {
	        if (message instanceof AVIMTextMessage) {
	
	          AVIMTextMessage textMessage = (AVIMTextMessage) message;
	          showMessagNotification(context, message.getFrom(), textMessage.getText());
	        }
	      }
      }

  }
  public void addMessage(AVIMTextMessage message){
	  
		  // A new entry goes into both collections at once. An existing entry is updated in place,
		  // so its list position stays where it was first added. messageCount only grows here and
		  // is never reset.
		  CoverstionInfo cInfo = conversationMap.get(message.getConversationId());
		  if(cInfo == null ){
			  cInfo = new CoverstionInfo();
			  conversationList.add(cInfo);
			  conversationMap.put(message.getConversationId(), cInfo);
		  }
			cInfo.conversationId = message.getConversationId();
			  cInfo.username = message.getFrom();
			  cInfo.lastMessage = message.getText();
			  cInfo.messageCount ++;
			  cInfo.time = message.getTimestamp();
  
  }

  /**
   * Removal uses equals, so unregistering a handler that was never added does nothing.
   */
  public static void unRegisterActivityMessageHandler(AVIMTypedMessageHandler<AVIMTypedMessage> activityMessageHandler) {
    activityMessageHandlerList.remove(activityMessageHandler);
  }

  public static void registerActivityMessageHandler(AVIMTypedMessageHandler<AVIMTypedMessage> activityMessageHandler) {
    // No duplicate check: registering the same handler twice delivers each message to it twice.
    activityMessageHandlerList.add(activityMessageHandler);
  }

  private static void showMessagNotification(Context context, String imId, String content) {
    String userName = "";
    // The title is the name part after "#": "42#Ann" gives "Ann". An id with no "#" is shown
    // whole.
    String[] array = imId.split("#");
    if (array.length > 1) {
      userName = array[1];
    } else {
      userName = array[0];
    }
    Intent resultIntent = new Intent(context, MessageListActivity.class);
    // Tapping opens the message list. Request code 0 with FLAG_UPDATE_CURRENT reuses one pending
    // intent for every notification.
    PendingIntent pendingIntent =
        PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.ic_launcher).setContentTitle(userName).setContentText(content)
            .setTicker(content);
    mBuilder.setContentIntent(pendingIntent);
    mBuilder.setAutoCancel(true);
    // A fixed id makes each new notification replace the previous one instead of stacking.
    int mNotificationId = 10087;
    NotificationManager mNotifyMgr =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    mNotifyMgr.notify(mNotificationId, mBuilder.build());
  }
  public static class CoverstionInfo {
	  public String conversationId, username,imageurl,lastMessage;
	  public int messageCount;
	  public long time;
	 
	  public String getUserId(){
		  // Part before the first "#": "42#Ann" gives "42". With no "#", the whole string is
		  // returned; a null username gives null.
		  return username != null ? username.split("#")[0]:null;
	  }
	  /**
	   * Name part after "#", falling back to the whole string when there is no "#"; null when
	   * username is null.
	   */
	  public String getUserName(){
		  String name = null; 
		  if(username != null){
			  
			  String [] names = username.split("#");
			  if(names.length >1){
				  name = names[1];
			  }else{
				  name = names[0];
			  }
		  }
		  return name;
	  }
  }

}
