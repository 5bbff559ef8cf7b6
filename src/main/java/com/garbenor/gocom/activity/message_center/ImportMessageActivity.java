/*
 * Shows a group's important (pinned) messages as a paged list and lets managers or senders delete
 * them. onCreate registers for the list, delete, group-info, manager-change and roaming-message
 * events, then requests the first page of 15 and the group info. onEventRunEnd receives every
 * result: pages are appended while startIndex tracks the server offset, and delete results adjust
 * it and may top up the list. The reply and jump buttons first fetch roaming messages tagged
 * "import"; when that returns, clickType chooses between opening the chat with a reply draft or
 * opening it at the original message.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.adapter.ImportMsgAdapter;
import com.garbenor.gocom.config.MessageConfig;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.TopMessage;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageviewprovider.ReplyModel;
import com.garbenor.im.messageviewprovider.TextViewLeftProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ToastManager;
import com.garbenor.view.ImportMsgPopWindow;
import com.garbenor.view.custom_listview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ImportMessageActivity extends GCBaseActivity implements XListView.IXListViewListener,
	AdapterView.OnItemLongClickListener, ImportMsgAdapter.OnButtonClickListener
{
	/**
	 * Key names for the launch extras; launch and onCreate pass the same strings as literals.
	 */
	protected static final String EXTRA_ID = "guid";
	protected static final String EXTRA_SID = "sid";
	/*
	 * 重要消息
	 */
	private static final int PAGE_COUNT = 15;
	/**
	 * Offset of the next page to request; it grows by each page's size and drops by one per
	 * delete.
	 */
	private int startIndex = 0;
	/**
	 * Size of the most recent page; a value equal to PAGE_COUNT means more items may remain.
	 */
	private int returnPageCount = 0;
	private XListView listView;
	private LinearLayout noMsgTips;
	private ImportMsgAdapter msgAdapter;
	private TopMessage curLongClickTopMsg;
	private final static int MENU_DELETE_TOP_MESSAGE = 1;
	private String guid = null;
	private boolean isManager = false;
	private boolean isFirstComeIn = true;
	/**
	 * Set on every long press; this class never reads or resets it.
	 */
	public static boolean tagOfNotClick = false;
	private String sId;
	/**
	 * Reply draft left in a static field before the chat screen opens; cleared on each create so a
	 * stale draft is not reused.
	 */
	public static ReplyModel topMessageReplyModel = null;
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        //initView
        guid = getIntent().getStringExtra("guid");
        sId = getIntent().getStringExtra("sid");
		listView = (XListView) findViewById(R.id.import_msg_listview);
		noMsgTips = (LinearLayout)findViewById(R.id.no_msg_tips);
		// Pull loading stays off until the first page comes back full.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setDivider(null);
		msgAdapter = new ImportMsgAdapter(this,guid, this, sId);
		msgAdapter.setOnButtonClickListener(this);
		listView.setAdapter(msgAdapter);
		listView.setXListViewListener(this);
		listView.setOnItemLongClickListener(this);
		
		//initData
		
		topMessageReplyModel = null;
		addAndManageEventListener(EventCode.GET_TOP_MESSAGE_LIST);
		addAndManageEventListener(EventCode.DELETE_TOP_MESSAGE);
		addAndManageEventListener(EventCode.IM_GetGroupInfo);
		addAndManageEventListener(EventCode.GROUP_MANAGER_CHANGED);
		addAndManageEventListener(EventCode.GetRoamMessage);
		// The first page starts at offset 0; the list and the progress dialog are updated only in
		// onEventRunEnd.
		mEventManager.pushEvent(EventCode.GET_TOP_MESSAGE_LIST,guid, startIndex, PAGE_COUNT);
		showCustomProgressDialog();
		mEventManager.pushEvent(EventCode.IM_GetGroupInfo, guid);
    }
    
	public static void launch(Activity activity,String id,String sId)
	{
        Intent it = new Intent(activity, ImportMessageActivity.class);
        it.putExtra("guid", id);
        it.putExtra("sid", sId);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(it);
	}
	
	@Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute)
	{
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.group_topmsg;
		baseAttribute.mAddBackButton = true;
	}
    
    /**
     * True when there are more items than visible rows, e.g. 20 items with positions 0–9 on screen
     * gives 20 > 10.
     */
    private boolean isFullScreen(){
    	return listView.getCount() > (listView.getLastVisiblePosition()-listView.getFirstVisiblePosition()+1);
    }
    
	@Override
	public void onLoadMore()
	{
		// A short last page means the server has nothing more, so the footer is just stopped.
		if(returnPageCount<PAGE_COUNT)
    	{
    		this.onLoad();
    	}
    	else
    	{
    		if(SystemUtils.isNetworkAvailable(this))
    		{
    			mEventManager.pushEvent(EventCode.GET_TOP_MESSAGE_LIST,guid, startIndex, PAGE_COUNT);
    		}
    		else
    		{
    			this.onLoad();
    			mToastManager.show(R.string.toast_network_disconnect);
    		}
    	}
	}
	
	private void autoLoadMore() 
	{
		// Runs after a delete: it fetches another page only when the last page was full and the
		// shrunken list no longer fills the screen.
		if(returnPageCount == PAGE_COUNT)
		{
			if(!isFullScreen())
			{
				if(SystemUtils.isNetworkAvailable(this))
	    		{
	    			mEventManager.pushEvent(EventCode.GET_TOP_MESSAGE_LIST,guid, startIndex, PAGE_COUNT);
	    		}
	    		else
	    		{
	    			mToastManager.show(R.string.toast_network_disconnect);
	    		} 
			}
		}
	}

	@Override
	public void onRefresh()
	{
	}
	
	private void onLoad()
	{
		listView.stopLoadMore();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		tagOfNotClick = true;
		// The adapter is read at position minus one, so list position 1 maps to adapter item 0.
		curLongClickTopMsg = (TopMessage)msgAdapter.getItem(position-1);
		// The menu is offered only to group managers (isManager, set from group info) or to the
		// message's sender.
		if(isManager || GCApplication.getLocalUser().equals(curLongClickTopMsg.getFrom())){//仅管理员或消息发送者可删除
			createDeletePopupWindow(view);
		}
		// Returning false leaves the long press unconsumed.
		return false;
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_DELETE_TOP_MESSAGE:
			if(null!= curLongClickTopMsg)
			{
				if(SystemUtils.isNetworkAvailable(this))
				{
					// The server deletes by the message's state id; the adapter row is removed
					// only once the result arrives.
					mEventManager.pushEvent(EventCode.DELETE_TOP_MESSAGE, GCApplication.getLocalUser(), GCApplication.getLocalUserName(), guid, curLongClickTopMsg.getStateId());
				}
				else
				{
					mToastManager.show(R.string.toast_network_disconnect);
				}
			}
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	public void createDeletePopupWindow(View view) {
		// Screen coordinates of the pressed row; only the vertical one is used for placement.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		//控件宽度的一半
		int x = view.getWidth()/2;
		//控件垂直中心在屏幕上的坐标
		int y = view.getHeight()/2 + location[1];
		ImportMsgPopWindow impPopWindow = new ImportMsgPopWindow(this);
		impPopWindow.showPopupWindow(this, view, x, y, guid, curLongClickTopMsg, location[1]);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int eventCode = event.getEventCode();
		if(eventCode == EventCode.GET_TOP_MESSAGE_LIST)
		{
			// The footer and dialog are stopped whether the request succeeded or failed.
			onLoad();
			dissmissCustomProgressDialog();
			if(event.isSuccess())
			{
				List<TopMessage> list = (List<TopMessage>)event.getReturnParamAtIndex(0);
				// An empty page sets this to 0, which also stops later automatic loading.
				returnPageCount = list.size();
				if(list.size() > 0){
					msgAdapter.addAll(list);
					startIndex += list.size();
					//更新首页图标
					if(isFirstComeIn){
				    	SharedPreferencesUtils.getInstance().addTopMessageId(guid, list.get(0).getStateId() + "");
				    	isFirstComeIn = false;
				    	mEventManager.pushEvent(EventCode.UPDATE_TOP_MESSAGE, guid, list.get(0).getStateId() + "");
					}
				}
				// Example: a page of 15 turns pull loading on; a page of 7 turns it off and marks
				// loading finished; a page of 0 turns it off without that call.
				if(returnPageCount<PAGE_COUNT)
				{
					listView.setPullLoadEnable(false);
					if(returnPageCount != 0){
						listView.onLoadFinshed();	
					}
					
				}
				else
				{
					listView.setPullLoadEnable(true);
				}
				if(msgAdapter.getCount() > 0){
					noMsgTips.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				else
				{
					noMsgTips.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
			else
			{
				mToastManager.show(R.string.toplist_getfailed);
			}
		}
		else if(eventCode == EventCode.DELETE_TOP_MESSAGE)
		{
			if(event.isSuccess())
			{
				String ret = (String)event.getReturnParamAtIndex(0);
				// "ok" and "no message" are handled the same way; any other string besides
				// "permission denied" changes nothing.
				if("ok".equals(ret))//删除成功，消息列表不为空
				{
					msgAdapter.removeItem(curLongClickTopMsg);
					// Keeps the offset in step with the one removed row: with 30 loaded and one
					// deleted, the next request starts at 29.
					startIndex -- ;
					autoLoadMore();//若此页没有加载满，则加载更多数据
					if(msgAdapter.getCount() == 0){
						noMsgTips.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}else if(ret.equals("no message"))//消息列表没有数据
				{
					msgAdapter.removeItem(curLongClickTopMsg);
					startIndex -- ;
					autoLoadMore();//若此页没有加载满，则加载更多数据
					if(msgAdapter.getCount() == 0)
					{
						noMsgTips.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}else if(ret.equals("permission denied"))//删除消息无权限
				{
					mToastManager.show(R.string.file_delete_reject);
				}
			}else 
			{
				mToastManager.show(R.string.toast_delete_fail);
			}
		}
		else if(eventCode == EventCode.IM_GetGroupInfo)
		{
			// Group-info results for other groups are ignored.
			String updateId = (String)event.getParamAtIndex(0);
			if(guid.equals(updateId))
			{
				Group group = (Group)event.getReturnParamAtIndex(0);
				// A null group or a non-manager result clears the flag.
				if(null!=group && group.isManager()){
					isManager = true;
					return;
				}
				isManager = false;
			}
		}else if(eventCode == EventCode.GROUP_MANAGER_CHANGED)
		{
			// Manager changes re-read the group info so isManager reflects the new role.
			mEventManager.runEvent(EventCode.IM_GetGroupInfo, guid);//群管理员变更后重新获取群信息
		}else if(eventCode == EventCode.GetRoamMessage){
			if(event.isSuccess())
			{
				// Parameter 4 is the "import" tag the two button handlers pass; other roaming
				// fetches only close the dialog.
				if(event.getParamAtIndex(4) !=null && event.getParamAtIndex(4).equals("import")){//导入消息
					// clickType 1 comes from the reply button, 2 from the jump button.
					if(clickType == 1){
						replyClickEvent();
						dissmissCustomProgressDialog();
					}else if(clickType == 2){
						upDownClickEvent();
						dissmissCustomProgressDialog();
					}
				}else {
					dissmissCustomProgressDialog();
				}
			}
			else{
				dissmissCustomProgressDialog();
			}
		}
	}
	
	public void replyClickEvent(){
		// Looks up the original message in the local store by its server id; the fetch just
		// finished puts it there before this runs.
		Object messageObj = AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadMessageByMsgId,guid,mTopMessage.getMsgIdOfServer(),2).getReturnParamAtIndex(0);
		if(null != messageObj){
			XMessage importMsg = (XMessage) messageObj;
			if(importMsg.isMsgDelete()){//原消息已被删除
				ToastManager.getInstance(ImportMessageActivity.this).show(R.string.message_no_exit);
				return;
			}
			// Send time is in seconds, so it is multiplied by 1000 to get milliseconds for Date.
			long lg = Long.parseLong(mTopMessage.getImpMessage().getSendTime())*1000;
			SimpleDateFormat dateformate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(lg);
			String dateStr = dateformate.format(date);
			String spId = mTopMessage.getMsgIdOfServer();
			String rootId = mTopMessage.getMsgIdOfServer();
			String content = "";

			// When the original is itself a JSON reply with text, its text, root id and id are
			// used, so the new reply links to that thread's root.
			if(TextViewLeftProvider.isGoodJson(importMsg.getContent())){
				ReplyModel replyModel = new Gson().fromJson(importMsg.getContent(), ReplyModel.class);
				if(!TextUtils.isEmpty(replyModel.getContent())){
					content = replyModel.getContent();//被回复的信息里的text
					rootId = replyModel.getRootid();
					spId = replyModel.getId();
				}else {
					content = importMsg.getContent();//被回复的信息里的text
				}
				
			}else {
				content = importMsg.getContent();//被回复的信息里的text
			}
			// Text after the marker is cut, e.g. "hi!*~*!extra" becomes "hi".
			if(content.contains("!*~*!")){
				int endIndex = content.indexOf("!*~*!");
				content = content.substring(0, endIndex);
			}
			// The reply draft is stored before launching, so it is in place when the chat screen
			// opens.
			topMessageReplyModel = new ReplyModel(spId,rootId,
					mTopMessage.getImpMessage().getFrom(),mTopMessage.getImpMessage().getFromName(),
					dateStr,
					content,"");
			GroupChatActivity.launch(ImportMessageActivity.this, guid, mTopMessage.getGroupName(), "3", mTopMessage.getSid());
		}else {
			ToastManager.getInstance(ImportMessageActivity.this).show(R.string.message_no_exit);
		}
	}
	
	public void upDownClickEvent(){
		Object messageObj = AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadMessageByMsgId,guid,mTopMessage.getMsgIdOfServer(),2).getReturnParamAtIndex(0);
		if(null != messageObj){
			XMessage importMsg = (XMessage) messageObj;
			if(importMsg.isMsgDelete()){//原消息已被删除
				ToastManager.getInstance(ImportMessageActivity.this).show(R.string.message_no_exit);
				return;
			}
			// Opens the group chat at the original message's local id.
			GroupChatActivity.launch(ImportMessageActivity.this, guid, mTopMessage.getGroupName(), 0,0,true,importMsg.getId(),mTopMessage.getSid());
		}else {
			ToastManager.getInstance(ImportMessageActivity.this).show(R.string.message_no_exit);
		}
	}
	
	/**
	 * Which button started the pending roaming fetch; 0 until one is pressed.
	 */
	int clickType = 0;
	
	TopMessage mTopMessage = null;
	String msgid = null;
	@Override
	public void onReplyButtonClickListener(String from,TopMessage topMessage) {
		mTopMessage = topMessage;
		clickType = 1;
		if(!TextUtils.isEmpty(topMessage.getSeqId())){
			showCustomProgressDialog();
			// The fetch starts one below the message's sequence id, e.g. "120" gives 119; with an
			// empty sequence id nothing is fetched and no dialog shows.
			long importSeqId = Long.parseLong(topMessage.getSeqId()) -1;
			AndroidEventManager.getInstance().pushEvent(EventCode.GetRoamMessage, mTopMessage.getSid(), importSeqId, MessageConfig.messageCount, 1,"import");
		}
	}

	@Override
	public void onUpDownButtonClickListener(String from,
			TopMessage topMessage,String mId) {
		msgid = mId;
		mTopMessage = topMessage;
		clickType = 2;
		if(!TextUtils.isEmpty(topMessage.getSeqId())){
			showCustomProgressDialog();
			// Same fetch as the reply button; only clickType differs, which selects
			// upDownClickEvent when the result arrives.
			long importSeqId = Long.parseLong(topMessage.getSeqId()) -1;
			AndroidEventManager.getInstance().pushEvent(EventCode.GetRoamMessage, mTopMessage.getSid(), importSeqId, MessageConfig.messageCount, 1,"import");
		}
	}
	
	
}
