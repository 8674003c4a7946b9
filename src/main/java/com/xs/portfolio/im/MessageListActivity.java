/*
 * Shows one row per conversation and keeps the list current as text messages arrive. Its
 * ConversationAdapter works on the conversation list and map held in static fields of
 * CustomMessageHandler, so both share the same objects. A ChatHandler registered in onCreate and
 * removed in onDestroy turns each incoming text message into a row update, a list refresh and a
 * scroll to the end. Tapping a row opens DirectChatActivity for that row's conversation id.
 */
package com.xs.portfolio.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.im.CustomMessageHandler.CoverstionInfo;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.util.ImageLoaderUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class MessageListActivity extends BaseActivity {
  private static final String TAG = MessageListActivity.class.getSimpleName();

  private ListView listView;


  private ChatHandler handler;

  public static void start(Context context) {
    Intent intent = new Intent(context, MessageListActivity.class);
    context.startActivity(intent);
  }

  public void onClickBack(View v) {
    finish();
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_conversation_list);

    listView = (ListView) findViewById(R.id.listview);
    adapter = new ConversationAdapter(this);
    listView.setAdapter(adapter);

    // ChatHandler keeps this adapter reference, so the adapter must exist first; registration
    // comes last, once the list is wired.
    handler = new ChatHandler(adapter);
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions index conversationList directly, so the tapped item is that row's
        // CoverstionInfo.
        CoverstionInfo item = (CoverstionInfo) adapter.getItem(position);
        DirectChatActivity.startActivity(MessageListActivity.this, item.conversationId);
      }
    };
    listView.setOnItemClickListener(listener);

    CustomMessageHandler.registerActivityMessageHandler(handler);
  }

  ConversationAdapter adapter;

  /**
   * Called only right after addMessage, so at least one row exists; with 5 rows the target index
   * is 4.
   */
  private void scrollToLast() {
    listView.smoothScrollToPosition(listView.getCount() - 1);
  }

  /**
   * Both update methods keep one entry per conversation id, present in both the list and the map,
   * and append entries for new conversations at the end.
   */
  public class ConversationAdapter extends BaseAdapter {

    List<CoverstionInfo> conversationList;

    HashMap<String, CoverstionInfo> conversationMap;

    private Context context;

    public ConversationAdapter(Context context) {
      this.context = context;
      // References, not copies: entries added here appear in CustomMessageHandler's collections
      // too.
      this.conversationList = CustomMessageHandler.conversationList;
      this.conversationMap=CustomMessageHandler.conversationMap;

    }

    /**
     * Each message finds or creates its conversation's entry, overwrites sender, content and time,
     * and adds one to messageCount; two messages in one conversation give one entry with
     * messageCount up by 2 and the later message's fields. Unlike addMessage it does not notify
     * the list.
     */
    public void setMessageList(List<AVIMTypedMessage> messageList) {
      for (AVIMTypedMessage message : messageList) {
        CoverstionInfo cInfo = conversationMap.get(message.getConversationId());

        if (cInfo == null) {
          cInfo = new CoverstionInfo();
          conversationList.add(cInfo);
          conversationMap.put(message.getConversationId(), cInfo);

        }

        cInfo.conversationId = message.getConversationId();
        cInfo.username = message.getFrom();
        cInfo.lastMessage = message.getContent();
        cInfo.messageCount++;
        cInfo.time = message.getTimestamp();
      }

    }

    @Override
    public int getCount() {
      return conversationList.size();
    }

    @Override
    public Object getItem(int position) {
      return conversationList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.list_item_coversation, null);

        holder = new ViewHolder();
        holder.face = (NetworkImageView) convertView.findViewById(R.id.face);
        holder.message = (TextView) convertView.findViewById(R.id.message);
        holder.from = (TextView) convertView.findViewById(R.id.from);
        holder.time = (TextView) convertView.findViewById(R.id.time);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      CoverstionInfo coInfo = conversationList.get(position);
      // A null username leaves name and avatar untouched in the possibly recycled row; message and
      // time are always set.
      if (coInfo.username != null) {
        holder.from.setText(coInfo.getUserName());
        holder.face.setImageUrl(CommonUtils.getAvatar(coInfo.getUserId()),
            ImageLoaderUtil.getImageLoader());
      }
      holder.message.setText(coInfo.lastMessage);
      holder.time.setText(formatString(coInfo.time));
      return convertView;
    }

    /**
     * Reads time as epoch milliseconds in the default time zone; 9:05 on the 3rd of a month gives
     * 03日 09:05.
     */
    private String formatString(long time) {
      SimpleDateFormat format = new SimpleDateFormat("dd日 HH:mm");
      return format.format(new Date(time));
    }

    /**
     * Same update as setMessageList for one message, with the body taken from getText, then
     * notifies the list to redraw.
     */
    public void addMessage(AVIMTextMessage message) {
      CoverstionInfo cInfo = conversationMap.get(message.getConversationId());

      if (cInfo == null) {
        cInfo = new CoverstionInfo();
        conversationList.add(cInfo);
        conversationMap.put(message.getConversationId(), cInfo);

      }

      cInfo.conversationId = message.getConversationId();
      cInfo.username = message.getFrom();
      cInfo.lastMessage = message.getText();
      cInfo.messageCount++;
      cInfo.time = message.getTimestamp();
      this.notifyDataSetChanged();
    }

    private class ViewHolder {
      NetworkImageView face;
      TextView message;
      TextView from;
      TextView time;
    }

  }

  public class ChatHandler extends AVIMTypedMessageHandler<AVIMTypedMessage> {

    private ConversationAdapter adapter;

    public ChatHandler(ConversationAdapter adapter) {
      this.adapter = adapter;
    }

    @Override
    public void onMessage(AVIMTypedMessage message, final AVIMConversation conversation,
        AVIMClient client) {
      // Other typed messages are ignored.
      if (message instanceof AVIMTextMessage) {
        adapter.addMessage((AVIMTextMessage) message);
        scrollToLast();
      }
    }

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    CustomMessageHandler.unRegisterActivityMessageHandler(handler);
  }
}
