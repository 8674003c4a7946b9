/*
 * Chat screen for one conversation, opened either with a conversation id (openChat or
 * startActivity) or with the other user's id, name and avatar (openCoversation). With an id it
 * attaches to that conversation directly. Otherwise it searches for a one-to-one conversation
 * containing both users' IM ids, creating one if none exists, and passes the found id back through
 * localhandler into the same openChat path. openChat sets the title, shows the send button and
 * loads the newest page; scrolling to the very top pages in older messages. While the screen
 * exists, its ChatHandler is registered with CustomMessageHandler, so live messages for this
 * conversation are appended.
 */
package com.xs.portfolio.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.persistence.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("NewApi")
public class DirectChatActivity extends BaseActivity implements View.OnClickListener,
	AbsListView.OnScrollListener {
    private static final String TAG = DirectChatActivity.class.getSimpleName();
    private static final String EXTRA_CONVERSATION_ID = "conversation_id";
    private ListView listView;
    private EditText messageEditText;
    MessageAdapter adapter;
    private AVIMConversation conversation;
    private ChatHandler handler;
    private String conversationId;
    private long otherID;
    private String otherName;
    private String otherFace;
    TextView title;

    /**
     * The conversation lookup finishes in a library callback. The id is posted here as message
     * 101, so openChat, which touches views, runs on the thread that created this handler with the
     * activity.
     */
    private Handler localhandler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    switch (msg.what) {
	    case 101:
		
		    String conversationId = (String) msg.obj;
		    openChat(conversationId);
		    break;
	   
	    default:
		break;
	    }
	}

    };

    /**
     * The three extras feed openConversation and the adapter's avatar. otherID falls back to 0
     * when the extra is absent.
     */
    public static void openCoversation(Context context, String otherName,long otherID, String otherFace){
	Intent intent = new Intent(context, DirectChatActivity.class);
	intent.putExtra("otherName", otherName);
	intent.putExtra("otherID", otherID);
	intent.putExtra("otherFace", otherFace);
	context.startActivity(intent);
}
    public static void openChat(Context context, String conversationId) {
	Intent intent = new Intent(context, DirectChatActivity.class);
	intent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
	context.startActivity(intent);
    }
    private void openConversation(){
    	// Rebuilds the other user's IM id in the "id#name" form: id 42 and name "Ann" give
    	// "42#Ann". The conversation search matches members by this exact string.
    	String otherImId = otherID+"#"+otherName;
    	 if (!TextUtils.isEmpty(otherImId)) {
    	      fetchConversationWithClientIds(Arrays.asList(otherImId, CommonUtils.getImId(this)), ConversationType.OneToOne, new AVIMConversationCreatedCallback() {
    	        @Override
    	        public void done(AVIMConversation conversation, AVException e) {
    	          // On failure the error is only printed and openChat is never reached for this
    	          // screen.
    	          if (filterException(e)) {
    	            DirectChatActivity.this.conversation = conversation;
    	            Message msg = new Message();
    				msg.what = 101;
    			    msg.obj = conversation.getConversationId();
    			    localhandler.sendMessage(msg);
    	          }
    	          
    	        }});
    	 } 
    }
    /**
     * Searches for a conversation of the given type whose members include every given id plus this
     * client's own id, which is added when missing. The first match is returned. With no match, a
     * conversation is created with exactly those members and the type attribute. With no IM
     * client, the callback is never called.
     */
    private void fetchConversationWithClientIds(final List<String> clientIds, final ConversationType type, final AVIMConversationCreatedCallback callback) {
	    	final AVIMClient imClient = CommonUtils.getIMClient(this);
	        if (imClient != null) {
	          final List<String> queryClientIds = new ArrayList<String>();
	          queryClientIds.addAll(clientIds);
	          if (!clientIds.contains(imClient.getClientId())) {
	            queryClientIds.add(imClient.getClientId());
	          }
	          AVIMConversationQuery query = imClient.getQuery();
	          query.whereEqualTo("attr.type", type.getValue());
	          // whereContainsAll matches conversations that have at least these members. Extra
	          // members still match, which is why the type filter above narrows the result to
	          // one-to-one.
	          query.whereContainsAll("m", queryClientIds);
	          query.findInBackground(new AVIMConversationQueryCallback() {
	            @Override
	            public void done(List<AVIMConversation> objects, AVException e) {
	              if (e != null) {
	                callback.done(null, e);
	              } else {
	                if (objects == null || objects.size() == 0) {
	                  // Create new one.
	                  Map<String, Object> attributes = new HashMap<String, Object>();
	                  attributes.put(ConversationType.KEY_ATTRIBUTE_TYPE, type.getValue());
	                  imClient.createConversation(queryClientIds, attributes, callback);
	                } else {
	                  // Return first element in array.
	                  callback.done(objects.get(0), null);
	                }
	              }
	            }
	          });
	        }
	      }
 
    public void onClickBack(View view){
    	finish();
    }
    /**
     * The handler is registered before any conversation is opened, but ChatHandler ignores
     * messages until the conversation field is set. A non-empty conversation id extra takes
     * priority over the other-user extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.activity_chat);
	title=(TextView)findViewById(R.id.title);
	 otherName=getIntent().getStringExtra("otherName");
	 if(otherName !=null){
		 title.setText(otherName);
	 }
	otherID=getIntent().getLongExtra("otherID", 0);
	otherFace=getIntent().getStringExtra("otherFace");
	conversationId = getIntent().getStringExtra(EXTRA_CONVERSATION_ID);
	listView = (ListView) this.findViewById(R.id.listview);
	messageEditText = (EditText) this.findViewById(R.id.message);
	// The other user's avatar is null when the screen is opened by conversation id alone.
	adapter = new MessageAdapter(this,CommonUtils.getUserNickName(this),CommonUtils.getUserFace(this),otherFace);
	listView.setOnScrollListener(this);
	listView.setAdapter(adapter);
	handler = new ChatHandler(adapter);
	CustomMessageHandler.registerActivityMessageHandler(handler);
	if (!TextUtils.isEmpty(conversationId)) {
		openChat(conversationId);
	}else{
		openConversation();
	}
	
    }
    /**
     * Without a client the screen stays empty after the toast. Otherwise the title becomes the
     * name part of each member id other than our own. In a conversation with several other members
     * the last such member wins, and members whose id has no "#" leave the title unchanged.
     */
    private void openChat(String conversationId){
			AVIMClient client = CommonUtils.getIMClient(this);
	
			if (client == null) {
			    Toast.makeText(this, "\u8bf7\u5148\u767b\u5f55", 0).show();
			    return;
			} else {
			    conversation = client.getConversation(conversationId);

			}
			String myName=CommonUtils.getImId(this);
			for(int i=0;i<conversation.getMembers().size();i++){
	        	  if(!conversation.getMembers().get(i).equals(myName)){
	        		  String[] arry = (conversation.getMembers().get(i)).split("#");
	        		  if(arry.length >1){
	        		  title.setText(arry[1]);}
	        	  }
	        	
	          }
		    findViewById(R.id.send).setVisibility(View.VISIBLE);
		    findViewById(R.id.send).setOnClickListener(this);
		    loadMessagesWhenInit();
			    
    }
    // This is how you get the messages with the type, and avoid the other
    // general messages.
    private List<AVIMTypedMessage> filterMessages(List<AVIMMessage> messageList) {
	// Keeps the server order and drops any message that isn't a typed message.
	List<AVIMTypedMessage> resultList = new ArrayList<AVIMTypedMessage>();
	for (AVIMMessage message : messageList) {
	    if (message instanceof AVIMTypedMessage) {
		resultList.add((AVIMTypedMessage) message);
	    }
	}
	return resultList;
    }

    /**
     * Used both as the query limit and as the "full page" test in loadOldMessages.
     */
    static final int PAGE_SIZE = 10;
    /**
     * Allows at most one message query in flight. It is set before each query and cleared in the
     * callback on both success and failure, so a callback that never arrives blocks all further
     * loads.
     */
    private AtomicBoolean isLoadingMessages = new AtomicBoolean(false);

    /**
     * Replaces the adapter's whole list with the newest page, then scrolls to the bottom.
     */
    private void loadMessagesWhenInit() {
	if (isLoadingMessages.get()) {
	    return;
	}
	isLoadingMessages.set(true);
	conversation.queryMessages(PAGE_SIZE, new AVIMMessagesQueryCallback() {
	    @Override
	    public void done(List<AVIMMessage> messages, AVException e) {
		if (filterException(e)) {
		    List<AVIMTypedMessage> msgList = filterMessages(messages);
		    adapter.setMessageList(msgList);
		    adapter.notifyDataSetChanged();
		    scrollToLast();
		}
		isLoadingMessages.set(false);
	    }
	});
    }

    private void loadOldMessages() {
	if (isLoadingMessages.get()) {
	    return;
	}
	// Fewer than a full page means there is nothing older to load.
	if (adapter.getMessageList().size() < PAGE_SIZE) {
	    return;
	}
	isLoadingMessages.set(true);
	AVIMTypedMessage firstMsg = adapter.getMessageList().get(0);
	long time = firstMsg.getTimestamp(); // Query messages older than the first one shown.
	conversation.queryMessages(null, time, PAGE_SIZE, new AVIMMessagesQueryCallback() {
	    @Override
	    public void done(List<AVIMMessage> messageList, AVException e) {
		if (filterException(e)) {
		    List<AVIMTypedMessage> msgList = filterMessages(messageList);
		    if (msgList.size() == 0) {
			toast("\u65e0\u66f4\u65e9\u7684\u6d88\u606f\u4e86");
		    } else {
			// The older page is placed in front of the current list, so the list stays
			// oldest-first and index 0 stays the oldest loaded message.
			List<AVIMTypedMessage> newList = new ArrayList<AVIMTypedMessage>();
			newList.addAll(msgList);
			newList.addAll(adapter.getMessageList());

			adapter.setMessageList(newList);
			adapter.notifyDataSetChanged();
			// Keeps the reader near where they were: with 10 older messages prepended, row 9 is
			// the newest of them, just above the message that was previously at the top.
			listView.setSelection(msgList.size() - 1);
		    }
		}
		isLoadingMessages.set(false);
	    }
	});
    }

    private void scrollToLast() {
	listView.smoothScrollToPosition(listView.getCount() - 1);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Pairs with the registration in onCreate so CustomMessageHandler stops referencing this
	// screen.
	CustomMessageHandler.unRegisterActivityMessageHandler(handler);
    }

    /**
     * Same intent as openChat(Context, String).
     */
    public static void startActivity(Context context, String conversationId) {
	Intent intent = new Intent(context, DirectChatActivity.class);
	intent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
	context.startActivity(intent);
    }

    /**
     * Appends only text messages whose conversation id equals this screen's. Other messages are
     * dropped here, although CustomMessageHandler still records text messages in its summary.
     */
    public class ChatHandler extends AVIMTypedMessageHandler<AVIMTypedMessage> {
	private MessageAdapter adapter;

	public ChatHandler(MessageAdapter adapter) {
	    this.adapter = adapter;
	}

	// Add your codes when receive the message.
	@Override
	public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
	    if (message instanceof AVIMTextMessage && DirectChatActivity.this.conversation != null
		    && conversation != null
		    && DirectChatActivity.this.conversation.getConversationId().equals(conversation.getConversationId())) {
		this.adapter.addMessage((AVIMTextMessage) message);
		scrollToLast();
	    }
	}
    }
//Send button onClick	
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.send:
	    sendText();
	    break;
	default:
	    break;
	}
    }
    /**
     * Sends whatever is in the input box. The message joins the list only after the server accepts
     * it, and the input is cleared only then. A failed send leaves the text in place and shows
     * nothing but a printed stack trace.
     */
    public void sendText() {
	final AVIMTextMessage message = new AVIMTextMessage();
	message.setText(messageEditText.getText().toString());
	// Send the message
	conversation.sendMessage(message, new AVIMConversationCallback() {
	    @Override
	    public void done(AVException e) {
		if (e != null) {
		    e.printStackTrace();
		} else {
		    adapter.addMessage(message);
		    finishSend();
		}
	    }
	});
    }
    public void finishSend() {
	messageEditText.setText(null);
	scrollToLast();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
	// 0 is the idle state. Older messages load only once scrolling stops with the first row fully
	// at the top edge.
	if (scrollState == 0) {
	    if (view.getChildCount() > 0) {
		View firstChild = view.getChildAt(0);
		if (null != firstChild && view.getFirstVisiblePosition() == 0 && firstChild.getTop() == 0) {
		    loadOldMessages();
		}
	    }
	}
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
    /** Utils. **/

    protected void toast(String message) {
	Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

    /**
     * Check the exception, when exception not null, return false; if no
     * exception, return true.
     */
    protected boolean filterException(Exception e) {
	if (e != null) {
	    e.printStackTrace();
	    return false;
	} else {
	    return true;
	}
    }

}
