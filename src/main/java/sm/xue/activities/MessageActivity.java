/*
 * Shows the user's chat conversations below a few fixed rows, each joined with user details
 * fetched from the server. getMessageInfo reads all non-empty conversations from the chat SDK,
 * newest first, and splits their names into user and group arrays for one server request. The
 * response handler pairs each returned user with its conversation in chatList, sorts them and
 * refreshes the adapter, which shares chatList and systemInfoBean. Adapter positions from 4 on map
 * to chatList index position minus 4, both for clicks and for deletion. onResume registers a
 * new-message receiver once and reloads, so incoming messages refresh the list while the activity
 * is alive.
 */
package sm.xue.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.teltetro.activities.ChatActivity;
import com.teltetro.activities.DynamicActivity;
import com.teltetro.activities.MessageV2Activity;
import com.teltetro.bean.ChatInfoBean;
import com.teltetro.bean.UserBean;
import com.teltetro.controls.DemoHXSDKHelper;
import com.teltetro.uitls.BLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.adapters.MessageNewAdapter;
import sm.xue.db.InviteMessgeDao;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.GetUserByHXnameResult;
import sm.xue.util.L;

public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView listview;
    private MessageNewAdapter adapter;
    /**
     * Handed to the adapter at setup; getMessageInfo fills in its conversation when the hard-coded
     * user name is found among the loaded conversations.
     */
    private ChatInfoBean systemInfoBean = new ChatInfoBean();
    /**
     * One Intent is reused for every navigation from onItemClick; only its target class is changed
     * before each start.
     */
    private Intent intent  = new Intent();
    NewMessageBroadcastReceiver newMsgReceiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
        getMessageInfo();
    }
    
    private void initView(){
        findViewById();
        setupListView();
    }
    /**
     * Shared between getMessageInfo and the response handler, which matches server users back to
     * these conversations by user name.
     */
    List<EMConversation> conversationList = new ArrayList<EMConversation>();
    /**
     * The same list instance is given to the adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    List<ChatInfoBean> chatList = new ArrayList<ChatInfoBean>();;
    /**
     * Reloads conversations and asks the server for user details; the list itself is rebuilt
     * later, in the asynchronous response handler.
     */
    private void getMessageInfo(){
        conversationList.clear();
        conversationList.addAll(loadConversationsWithRecentChat());
        // If several conversations had this user name, the last one in the newest-first order
        // would be kept.
        for (EMConversation conversation : conversationList) {
            if ("1hzk18590".equals(conversation.getUserName())) {
                systemInfoBean.conversation = conversation;
            }
        }
        int userSize = 0;
        int groupSize = 0;
        int userIndex = 0;
        int groupIndex = 0;
        // A first pass counts each kind so the arrays can be sized exactly; for example 3
        // conversations with 1 group give usernames of length 2 and groups of length 1.
        for (int i = 0; i < conversationList.size(); i++) {
            if(conversationList.get(i).isGroup()){
                groupSize++;
            }else{
                userSize++;
            }
        }
        String[] usernames = new String[userSize];
        String[] groups = new String[groupSize];
        for (int i = 0; i < conversationList.size(); i++) {
            if(conversationList.get(i).isGroup()){
                groups[groupIndex] = conversationList.get(i).getUserName();
                groupIndex++;
            }else{
                usernames[userIndex] = conversationList.get(i).getUserName();
                userIndex++;
            }
        }
        // With no conversations no request is sent, so chatList keeps whatever it held before.
        if(usernames.length>0||groups.length>0){
            IUserCenterServlet.getUserByHXname(usernames,groups,getUserByHXname, errorListener);
        }
    }
    
    private Response.Listener<JSONObject> getUserByHXname = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            L.e("getUserByHXname : "+response);
            // Any code other than success is ignored and the displayed list is left unchanged.
            if("success".equals(response.optString("code"))){
                GetUserByHXnameResult result = new GetUserByHXnameResult();
                result.parse(response);
                List<UserBean> userList = result.userList;
                // An empty user list also leaves chatList untouched instead of clearing it.
                if(!userList.isEmpty()){
                    chatList.clear();
                    // Only conversations whose user name appears in the response get a row; a
                    // conversation with no matching user is not shown.
                    for (int i = 0; i < userList.size(); i++) {
                        for (int j = 0; j < conversationList.size(); j++) {
                            if(conversationList.get(j).getUserName().equals(userList.get(i).username)){
                                ChatInfoBean bean = new ChatInfoBean();
                                bean.conversation = conversationList.get(j);
                                bean.user = userList.get(i);
                                chatList.add(bean);
                            }
                        }
                    }
                    // The order comes from the comparator that ChatInfoBean implements, replacing
                    // the newest-first order of conversationList.
                    Collections.sort(chatList, new ChatInfoBean());
                    if(adapter != null){
                        adapter.onRefresh(chatList);
                    }
                }
            }
        }
    };
    
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };
    
    private void setupListView() {
        adapter = new MessageNewAdapter(this, chatList,systemInfoBean);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        registerForContextMenu(listview);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the conversation rows (position 4 on) get the delete menu. The fixed rows above cannot be deleted.
        if(((AdapterView.AdapterContextMenuInfo)menuInfo).position>=4){
            getMenuInflater().inflate(R.menu.delete_message, menu);
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item id only chooses the flag passed as the third deleteConversation argument.
        boolean toDeleteGroup = false;
        boolean handled = false;
        if(item.getItemId() == R.id.delete_message){
            toDeleteGroup = true;
            handled = true;
        }else if(item.getItemId() == R.id.delete_conversation){
            toDeleteGroup = false;
            handled = true;
        }
        // The adapter returns the conversation at the pressed position; it is removed from the
        // chat SDK and from the invite message store under the same user name.
        EMConversation tobeDeleteCons = adapter.getItem(((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position);
        EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup(), toDeleteGroup);
        InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(this);
        inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
        // Conversation rows start at adapter position 4, the same offset as onItemClick.
        chatList.remove(((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position-4);
        if(adapter != null){
            adapter.onRefresh(chatList);
        }
        // Items with other ids still run the deletion above before falling through to the
        // superclass.
        if(handled){
            return true;
        }
        return super.onContextItemSelected(item);
    }

    public void clean() {
    }

    
    private void findViewById() {
        listview = (ListView) findViewById(R.id.listview);
        
        TextView tv = (TextView) findViewById(R.id.top_title_tv);
        tv.setText("消息");
    }

    
    public void refresh() {
        getMessageInfo();
        // The adapter is refreshed right away with the current chatList; the newly requested user
        // data arrives later through getUserByHXname.
        if(adapter != null && chatList != null){
            adapter.onRefresh(chatList);
        }
    }
    

    @Override
    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
        if(position >= 0){
            // View type 0 rows are told apart by their title resource, type 1 opens the chat with
            // the fixed user name, and type 3 rows are conversations.
            int type = adapter.getItemViewType(position);
            switch (type) {
            case 0:
                if(adapter.getTitleId(position) == R.string.dynamic){
                    intent.setClass(this, DynamicActivity.class);
                    startActivity(intent);
                }else if(adapter.getTitleId(position) == R.string.notice){
                    intent.setClass(this, MessageV2Activity.class);
                    startActivity(intent);
                }
                break;
            case 1:
                ChatActivity.startActivity(this,"1hzk18590","发现周末小秘书",1);
                break;
            case 3:
                // For example, position 5 opens chatList index 1, and the last argument is 2 for a
                // group conversation and 1 otherwise.
                int realPosition = position - 4;
                if(realPosition >= 0){
                    ChatActivity.startActivity(this, chatList.get(realPosition).conversation.getUserName(), chatList.get(realPosition).user.nickname, (chatList.get(realPosition).conversation.isGroup()? 2 : 1));
                }
                break;

            default:
                break;
            }
        }
    }

    
    /**
    * 获取所有会话
    * 
    * @return 按最后一条消息时间排序的会话列表
    */
   private List<EMConversation> loadConversationsWithRecentChat() {
       // 获取所有会话，包括最近聊天和圈子的会话
       Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
       // 过滤掉messages seize为0的conversation
       List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
       /**
        * 将conversation存入lsit
        */
       synchronized (conversations) {
           // Iteration holds the Hashtable's lock so the SDK cannot change the table during the
           // loop.
           for (EMConversation conversation : conversations.values()) {
               // Conversations with no messages are skipped, since they have no last message to
               // take a time from.
               if (conversation.getAllMessages().size() != 0) {
                   BLog.e("", "conversation : "+conversation.getLastMessage().getBody());
                   sortList.add(new Pair(conversation.getLastMessage().getMsgTime(), conversation));
               }
           }
       }
       // If sorting throws, the exception is printed and the list is returned in table iteration
       // order.
       try {
           
           // 根据最后一条消息的时间排序
           sortConversationByLastChatTime(sortList);
       } catch (Exception e) {
           e.printStackTrace();
       }
       List<EMConversation> list = new ArrayList<EMConversation>();
       for (Pair<Long, EMConversation> sortItem : sortList) {
           list.add(sortItem.second);
       }
       return list;
   }
   
   /**
    * 根据最后一条消息的时间排序
    * 
    */
   private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
       Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
           @Override
           public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

               // Descending by last message time: with times 100 and 200, con2 is larger so 1 is
               // returned and the 200 conversation comes first.
               if (con1.first.longValue() == con2.first.longValue()) {
                   return 0;
               } else if (con2.first > con1.first) {
                   return 1;
               } else {
                   return -1;
               }
           }

       });
   }
   
    @Override
    public void onResume() {
        super.onResume();
        reigstNewMsgBroadcastReceiver();
        // Reloading on every resume picks up conversations changed while another screen was in
        // front.
        refresh();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregistNewMsgBroadcastReceiver();
    }
    
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_back_iv:
            finish();
            break;
        default:
            break;
        }
    }
    
    /**
     * 注册Receiver
     */
    private void reigstNewMsgBroadcastReceiver() {
        // The null check keeps repeated resumes from registering a second receiver.
        if (newMsgReceiver == null) {
            newMsgReceiver = new NewMessageBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DemoHXSDKHelper.ACTION_NEW_MESSAGE);
            registerReceiver(newMsgReceiver, intentFilter);
        }
    }
    
    private void unregistNewMsgBroadcastReceiver() {
        // Unregistering is paired with onDestroy, so the receiver stays registered while the
        // activity is paused.
        if (newMsgReceiver != null) {
            unregisterReceiver(newMsgReceiver);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**
     * 接受新消息的广播
     *
     */
    class NewMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收到新消息
            if (intent.getAction().contains(DemoHXSDKHelper.ACTION_NEW_MESSAGE)) {
                refresh();
            }
        }
    }
}
