/*
 * Builds the outgoing <grp> group-protocol element and carries the lists a group message can hold,
 * such as members, managers, files, app bindings, whitelist entries and top messages. Callers fill
 * the lists through the add and set methods. toXML then writes the attributes, body and file list,
 * followed by the lists as child elements in a fixed order, with sub-elements last. Some lists are
 * written by toXML and others are only held for readers. Some getters return read-only views of
 * the live lists and others return the lists themselves, so changes made through the latter show
 * up here.
 */
package com.garbenor.gocom.improtocol;

import com.garbenor.gocom.GCApplication;
import com.garbenor.utils.StringUitls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Grp extends Msg {	
	private List<Group> mGroups = new ArrayList<Group>();//自己拥有管理权限的群列表
	private List<GroupMember> mGroupMembers = new ArrayList<GroupMember>();//当前群内的成员列表
	private List<GroupMaster> GroupMasters = new ArrayList<GroupMaster>();
	private MsgRevoke msgRevoke;
	
	private List<GrpFile> grpFileList = new ArrayList<GrpFile>();
	private List<Grp> grpList = new ArrayList<Grp>();
	private List<TopMessage> topMessagesList;
	final List<User> mUsers = new ArrayList<User>();//用于存放加群时的用户列表
	/**
	 * Managers written by toXML as <manager id="..."/>. The single-user addGrpManagers keeps ids
	 * unique, but the list overload replaces the contents without that check.
	 */
	final List<User> mGrpManagers = new ArrayList<User>();
	/**
	 * mAddIds and mDelIds are final and package-private, so code in this package fills them. toXML
	 * writes each id as a <u type="add"/> or <u type="del"/> child that carries only a uid
	 * attribute.
	 */
	final List<String> mAddIds = new ArrayList<String>();
	final List<String> mDelIds = new ArrayList<String>();	
	/**
	 * Each entry becomes an <s appid="..." stateid="..."/> child in toXML.
	 */
	final List<GrpAppTipState> appStateList = new ArrayList<GrpAppTipState>();
	public List<GroupMember> requestUsers = new ArrayList<GroupMember>();//用于存放请求加群时发出的用户列表	
	public ArrayList<WhiteListMember> whiteListMembers = new ArrayList<WhiteListMember>();
	
	public List<GroupApp> mGroupAllAppList = new ArrayList<GroupApp>();//储存群应用绑定信息列表
	public List<AppExt> mGroupAppExt = new ArrayList<AppExt>();//存放应答内容
	
	public List<AppExt> mTextAppExt = new ArrayList<AppExt>();
	public List<AppExt> mFileAppExt = new ArrayList<AppExt>();
	public List<String> mAppExtResult = new ArrayList<String>();
	
	public List<User> mSearchGroupMembers = new ArrayList<User>();
	
	public List<Btns> mBtnAttibute = new ArrayList<Btns>();
	public List<String> mBtnBackData = new ArrayList<String>();	
	public List<ConfirmUser> mConfirmList = new ArrayList<ConfirmUser>();//已确认通讯录的工号列表

	/**
	 * toXML compares subscribe with these values. Any other value, including the default 0, writes
	 * no install or uninstall event element.
	 */
	public final static int INSTALL = 1;
	public final static int UNINSTALL = 2;

	/**
	 * subscribe is expected to be INSTALL or UNINSTALL for toXML to emit an event. type is stored
	 * together with it.
	 */
	public void setSubscribe(int subscribe, String type) {
		this.subscribe = subscribe;
		this.type=type;
	}

	private String type="";
	private int subscribe = 0;//0：未发送订阅或取消订阅，1：订阅  2：取消订阅
	public Map buttonMap = new HashMap();
	private String amendId="";

	@Override
	public String toXML() {
		StringBuffer building = new StringBuffer();
		building.append("<grp");
		
		building.append(mAttris.toAttributeXml());
		
		building.append(">");
		building.append(getBodyXML());
		building.append(getFileListXML());
		for (User user : mUsers) {
			building.append("<u");
			building.append(" id=\"").append(user.getId()).append("\"");
			// The role depends on the user. The local user is tagged "manager" and every other
			// user in mUsers is tagged "user".
			String role = GCApplication.isLocalUser(user.getId())?
								"manager":"user";
			building.append(" role=\"").append(role).append("\"");
			building.append(" name=\"").append(user.getName()).append("\"");
			building.append("/>");
		}
		
		//这里的requestUsers是用来发加群申请消息用的
		for (GroupMember user : requestUsers) {
			// Unlike mUsers, these entries carry no role attribute.
			building.append("<u");
			building.append(" id=\"").append(user.getId()).append("\"");
			building.append(" name=\"").append(user.getName()).append("\"");
			building.append("/>");
		}
		
		for (String id : mAddIds) {
			building.append("<u type=\"add\"");
			building.append(" uid=\"").append(id).append("\"/>");
		}
		
		for (String id : mDelIds) {
			building.append("<u type=\"del\"");
			building.append(" uid=\"").append(id).append("\"/>");
		}
		
		/*
		 <manager id=\"5453\"/>
		 */
		for (User user : mGrpManagers) {
			building.append("<manager id=\"").append(user.getId()).append("\"/>");
		}
		
		/*
		 <s appid=\"zm2106\" stateid=\"0\"/>
		 */
		for (GrpAppTipState appState : appStateList) {
			building.append("<s");
			building.append(" appid=\"").append(appState.getAppid()).append("\"");
			building.append(" stateid=\"").append(appState.getStateid()).append("\"");
			building.append("/>");
		}
		
		// Because of else-if, at most one install or uninstall event is written.
		if (subscribe == UNINSTALL) {
			building.append("<event type=\"uninstall\"/>");
		} else if (subscribe == INSTALL) {
			building.append("<event type=\"install\"/>");
		}
		
		for (AppExt data : mTextAppExt) {//此处为群订阅应答内容
			building.append("<text>");
			building.append(data.getContent());
	 		building.append("</text>");
		}
		
		for (AppExt data : mFileAppExt) {
			// The message type picks the url attributes. A voice entry with length 12 gives <url
			// filetype="amr" length="12">content</url>. A type that is not voice, video or file
			// gives a bare <url>.
			if("voice".equals(data.getMsgType())){
				building.append("<url filetype=\"amr\"");
				building.append(" length=\"").append(data.getLength()).append('\"');
				building.append(">");
			}else if("video".equals(data.getMsgType())){
				building.append("<url filetype=\"mp4\"");
				building.append(" length=\"").append(data.getLength()).append('\"');
				building.append(" thumburl=\"").append(data.getVideoThumb()).append('\"');
				building.append(">");
			}else if("file".equals(data.getMsgType())){
				// The filetype comes from the file name's suffix. For example, "report.pdf" gives
				// filetype="pdf".
				building.append("<url filetype=\"" + getFileSuffix(data.getFileName()) + "\" length=\"" + data.getLength() 
						+"\" filename=\"" + data.getFileName()+"\">");
			}else{
				building.append("<url>");
			}
			building.append(data.getContent());
	 		building.append("</url>");
		}
		
		// Each button gets its own wrapping event element, so two buttons produce two <event
		// type="statusbtn"> elements.
		for (Btns btns : mBtnAttibute) {
			building.append("<event type=\"statusbtn\">");
			building.append("<btn id=\"");
			building.append(btns.getId()).append('\"');
			building.append(" name=\"");
			building.append(btns.getName()).append('\"');
			building.append(">");
			building.append("<ext>");
			building.append(btns.getExt());
			building.append("</ext>");
			building.append("</btn>");
			building.append("</event>");
		}

		// Sub-elements are appended last, just before the closing tag.
		building.append(getSubElementXMLString());
		building.append("</grp>");
		return StringUitls.replaceStr(StringUitls.reverseEscapeStr(building.toString()));
	}
	/**
	 * The list is created only on the first add. Until then getTopMessage returns an empty list.
	 */
	void addTopMessage(TopMessage msg){
		if (topMessagesList==null) {
			topMessagesList = new ArrayList<TopMessage>();
		}
		topMessagesList.add(msg);
	}
	/**
	 * With nothing added, this returns an immutable empty list. Otherwise it returns the live
	 * backing list.
	 */
	public List<TopMessage> getTopMessage() {
		if (topMessagesList==null) {
			return  Collections.emptyList();
		}
		return topMessagesList;
	}
	
	/**
	 * Returns the text after the last dot, so "a.b.txt" gives "txt" and "readme" gives null.
	 * fileName must not be null, since lastIndexOf is called on it directly.
	 */
	public String getFileSuffix(String fileName) {
		String result = null;
		int index = fileName.lastIndexOf(".");
		if (index >= 0) {
			result = fileName.substring(index + 1);
		}
		return result;
	}
	
	@Override
	public MsgRevoke getMsgRevoke() {
		return msgRevoke;
	}
	@Override
	public void setMsgRevoke(MsgRevoke msgRevoke) {
		this.msgRevoke = msgRevoke;
	}
	public void addGrpFile(GrpFile grpFile){
		grpFileList.add(grpFile);
	}
	
	/**
	 * Returns the backing list itself, so callers can change its contents.
	 */
	public List<GrpFile> getGrpFilelist() {
		return grpFileList;
	}
	
	public void addGrpList(Grp grp) {
		grpList.add(grp);
	}
	public List<Grp> getGrpList() {
		return grpList;
	}
	
	/**
	 * Despite the set name, this appends to whiteListMembers and never replaces existing entries.
	 */
	public void setWhiteListMembers(WhiteListMember whiteListMember){
		whiteListMembers.add(whiteListMember);
	}
	
	public List<WhiteListMember> getWhiteListMembers(){
		return whiteListMembers;
	}
	
	public void addGroup(Group group) {
		mGroups.add(group);
	}
	
	public void addSearchGroupMember(User user) {
		mSearchGroupMembers.add(user);
	}
	
	public void addGroupMember(GroupMember member) {
		mGroupMembers.add(member);
	}
	
	public void addGroupMaster(GroupMaster master) {
		GroupMasters.add(master);
	}
	
	public void addGroupUser(User user) {
		mUsers.add(user);
	}
	
	public void addConfirmUser(ConfirmUser confirmUser) {
		mConfirmList.add(confirmUser);
	}
	public List<ConfirmUser> getConfirmlist(){
		return mConfirmList;
	}
	
	/**
	 * Clears the current managers first, so the given list becomes the whole set. Duplicate ids in
	 * it are kept.
	 */
	public void addGrpManagers(List<User> users) {
		mGrpManagers.clear();
		mGrpManagers.addAll(users);
	}
	
	/**
	 * Adds the user only if no existing manager has the same id. The scan stops at the first
	 * match, and ids are compared with equals, so existing managers need non-null ids.
	 */
	public void addGrpManagers(User user) {
		boolean find = false;
		for (int i = 0; !find && i < mGrpManagers.size(); ++i) {
			if (mGrpManagers.get(i).getId().equals(user.getId())) {
				find = true;
			}
		}
		if (!find) {
			mGrpManagers.add(user);
		}
	}
	
	public List<Group> getGroups() {
		return mGroups;
	}
	
	public List<User> getSearchGroupMembers() {
		return mSearchGroupMembers;
	}
	
	/**
	 * Read-only view over the live list. Later adds through addGroupMember are visible in it, but
	 * callers cannot modify it.
	 */
	public List<GroupMember> getGroupMembers() {
		return Collections.unmodifiableList(mGroupMembers);
	}
	
	public List<User> getGrpManagers() {
		return Collections.unmodifiableList(mGrpManagers);
	}	
	
	public List<GroupMaster> getGroupMasters() {
		return Collections.unmodifiableList(GroupMasters);
	}		
	
	public List<User> getUsers() {
		return Collections.unmodifiableList(mUsers);
	}	
	
	public List<String> getAddIds() {
		return Collections.unmodifiableList(mAddIds);
	}
	
	public List<String> getDelIds() {
		return Collections.unmodifiableList(mDelIds);
	}
	public void setAmendId(String amendId) {
		this.amendId = amendId;
	}
	public String getAmendId() {
		return amendId;
	}
}
