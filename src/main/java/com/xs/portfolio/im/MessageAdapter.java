/*
 * Backs the chat ListView with a list of typed messages and draws each row in one of two blocks:
 * the own-message block for messages sent from the signed-in user's IM id, the sender block for
 * everyone else. DirectChatActivity replaces the whole list through setMessageList after each page
 * load, and adds live or sent messages through addMessage. setMessageList keeps a reference to the
 * given list, not a copy. A row can show a coarse relative-age label, computed against the next
 * message, and messages older than two days also get a full date prefix.
 */
package com.xs.portfolio.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.CircleNetworkImageView;
import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.util.ImageLoaderUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private Context context;

    /**
     * Kept oldest first, so index 0 is the oldest loaded message, which loadOldMessages relies on.
     */
    List<AVIMTypedMessage> datas = new LinkedList<AVIMTypedMessage>();
    private String selfName;
    private String selfImId;
    private String selfFace;
    private String otherFace;

    public MessageAdapter(Context context, String selfName, String selfFace, String otherFace) {
	this.context = context;
	this.selfName = selfName;
	// Read once at construction. Each row compares the sender against it to choose its side.
	selfImId = CommonUtils.getImId(context);
	this.selfFace = selfFace;
	this.otherFace = otherFace;
    }

    public void setMessageList(List<AVIMTypedMessage> datas) {
	this.datas = datas;
    }

    public List<AVIMTypedMessage> getMessageList() {
	return datas;
    }

    @Override
    public int getCount() {
	return datas.size();
    }

    @Override
    public Object getItem(int position) {
	return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    private class ViewHolder {
	View my_container, sender_container;
	TextView my_Name;
	CircleNetworkImageView my_face;
	CircleNetworkImageView sender_Face;
	TextView mymessage, message, sender, time_left, time_right;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder holder;
	// Rows are recycled, which is why both containers and the time labels get their visibility set
	// on every call below.
	if (convertView == null) {
	    convertView = LayoutInflater.from(context).inflate(R.layout.message, null);
	    holder = new ViewHolder();
	    holder.my_container = convertView.findViewById(R.id.my_container);
	    holder.sender_container = convertView.findViewById(R.id.sender_container);
	    holder.my_Name = (TextView) convertView.findViewById(R.id.myname);
	    holder.my_face = (CircleNetworkImageView) convertView.findViewById(R.id.face_self);
	    holder.sender_Face = (CircleNetworkImageView) convertView.findViewById(R.id.face_sender);
	    holder.mymessage = (TextView) convertView.findViewById(R.id.mymessage);
	    holder.message = (TextView) convertView.findViewById(R.id.message);
	    holder.sender = (TextView) convertView.findViewById(R.id.sender);
	    holder.time_left = (TextView) convertView.findViewById(R.id.time_left);
	    holder.time_right = (TextView) convertView.findViewById(R.id.time_right);
	    convertView.setTag(holder);
	} else {
	    holder = (ViewHolder) convertView.getTag();
	}

	AVIMTypedMessage msg = datas.get(position);
	String content;
	
	
	// Text messages show their text; any other type shows its raw content.
	if (AVIMReservedMessageType.getAVIMReservedMessageType(msg.getMessageType()) == AVIMReservedMessageType.TextMessageType) {
		AVIMTextMessage textMsg = (AVIMTextMessage) msg;
		content = textMsg.getText();
	    } else {
		content = msg.getContent();
	    }
	// The following, newer message, or none for the last row. Its timestamp, or 0 when there is
	// none, decides whether this row gets an age label.
	AVIMTypedMessage	msgNext =null;
	if(datas.size()-1 >position){
		 msgNext = datas.get(position+1);
	}
	
	String tim =getTimeString((msg.getTimestamp()),msgNext==null ? 0: msgNext.getTimestamp());
	// Messages older than two days get the full date on a line above the text.
	if(showTime(msg.getTimestamp())){
	    content= formatString(msg.getTimestamp())+"\n"+content;
	}

	if (msg.getFrom().equals(selfImId)) {
	    holder.my_Name.setText(selfName);
	    holder.my_face.setImageUrl(selfFace, ImageLoaderUtil.getImageLoader());
	    holder.mymessage.setText(content);
	    holder.sender_container.setVisibility(View.GONE);
	    holder.my_container.setVisibility(View.VISIBLE);
	    
	    if(tim!=null){
		holder.time_right.setText(tim);
		holder.time_right.setVisibility(View.VISIBLE);
	}else{
	    holder.time_right.setVisibility(View.GONE);
	}
	} else {
	    holder.message.setText(content);
	    holder.sender.setText(getUserName(msg.getFrom()));
	    // The avatar is looked up from the id part of the sender's IM id.
	    holder.sender_Face.setImageUrl(CommonUtils.getAvatar(getUserId(msg.getFrom())),ImageLoaderUtil.getImageLoader());
	    holder.sender_container.setVisibility(View.VISIBLE);
	    holder.my_container.setVisibility(View.GONE);
	    
	    if(tim!=null){
		holder.time_left.setText(tim);
		holder.time_left.setVisibility(View.VISIBLE);
	}else{
	    holder.time_left.setVisibility(View.GONE);
	}
	}
	return convertView;
    }
    private boolean showTime(long time){
		// 60 * 60 * 24 * 2 * 1000 = 172,800,000 ms, 48 hours measured from now.
		if (System.currentTimeMillis() - time > 60 * 60 * 24 * 2 * 1000) 
		    return true;
		
	return false;
    }
    /**
     * Picks one of eight age thresholds, from two days down to one minute. With no next message
     * (0), it uses the largest threshold the message's age exceeds: 45 minutes old gives the
     * 30-minute label, and under one minute gives null, meaning no label. With a next message, a
     * label appears only when a threshold lies between the two ages. For example, ages 40 and 20
     * minutes give the 30-minute label, while ages 40 and 35 minutes give null. Each threshold is
     * therefore labelled once, on the last message past it.
     */
    private String getTimeString(long msgTime,long msgPreTime){
	String str= null;
	long time = System.currentTimeMillis();
	if(msgPreTime ==0){
	if (time - msgTime > 60 * 60 * 24 * 2 * 1000) {
	    
	    
		str= "2\u5929\u524d";
	    
	} else if (time - msgTime > 60 * 60 * 24 * 1000) {
	   str= "1\u5929\u524d";
		
	} else if (time - msgTime > 60 * 60 * 2 * 1000) {
		  
		str="2\u5c0f\u65f6\u524d";
	} else if (time - msgTime > 60 * 60 * 1000) {
		  str="1\u5c0f\u65f6\u524d";
		
	} else if (time - msgTime > 60 * 30 * 1000) {
		  str="30\u5206\u949f\u524d";
		
	} else if (time - msgTime > 60 * 10 * 1000) {
		  str="10\u5206\u949f\u524d";
		
	} else if (time - msgTime > 60 * 3 * 1000) {
		  str="3\u5206\u949f\u524d";
		
	} else if (time - msgTime > 60 * 1000) {
		  str="1\u5206\u949f\u524d";
		
	}}else{
	// Strict comparisons on both sides: a next message exactly at a threshold's age gives no label
	// for that threshold.
	if (time - msgTime > 60 * 60 * 24 * 2 * 1000&&time - msgPreTime < 60 * 60 * 24 * 2 * 1000) {
	    
	    
		str= "2\u5929\u524d";
	    
	} else if (time - msgTime > 60 * 60 * 24 * 1000&&time - msgPreTime < 60 * 60 * 24 * 1000) {
	   str= "1\u5929\u524d";
		
	} else if (time - msgTime > 60 * 60 * 2 * 1000&&time - msgPreTime < 60 * 60 * 2 * 1000) {
		  
		str="2\u5c0f\u65f6\u524d";
	} else if (time - msgTime > 60 * 60 * 1000&&time - msgPreTime < 60 * 60 * 1000) {
		  str="1\u5c0f\u65f6\u524d";
		
	} else if (time - msgTime > 60 * 30 * 1000&&time - msgPreTime < 60 * 30 * 1000) {
		  str="30\u5206\u949f\u524d";
		
	} else if (time - msgTime > 60 * 10 * 1000&&time - msgPreTime < 60 * 10 * 1000) {
		  str="10\u5206\u949f\u524d";
		
	} else if (time - msgTime > 60 * 3 * 1000&&time - msgPreTime < 60 * 3 * 1000) {
		  str="3\u5206\u949f\u524d";
		
	} else if (time - msgTime > 60 * 1000&&time - msgPreTime < 60 * 1000) {
		  str="1\u5206\u949f\u524d";
		
	}
	
	
    }
	return str;
    }

    /**
     * Same split as CoverstionInfo: "42#Ann" gives "42". A null id gives null.
     */
    private String getUserId(String imId) {
	String userId = null;
	if (imId != null) {
	    userId = imId.split("#")[0];
	}
	return userId;
    }

    /**
     * "42#Ann" gives "Ann". An id with no "#" is returned whole, and null stays null.
     */
    private String getUserName(String imId) {
	String name = null;
	if (imId != null) {
  		  
  		  String [] names = imId.split("#");
  		  if(names.length >1){
  			  name = names[1];
  		  }else{
  			  name = names[0];
  		  }
  	  }
	return name;
    }
    private String formatString(long msgTime){
	// A new formatter on each call, using the device's default time zone.
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Date curDate = new Date(msgTime);

	return formatter.format(curDate);
    }

    /**
     * Appends at the newest end and refreshes the list immediately. Both live messages from
     * ChatHandler and successful sends arrive here.
     */
    public void addMessage(AVIMTextMessage message) {
		datas.add(message);
		this.notifyDataSetChanged();
    }

}
