/*
 * Holds the options of a selector request together with the ids already selected or banned, as
 * plain fields with getters and setters. SelectedUsersActivity reads it through the static
 * NewNetAppWebViewActivity.selectorJsModel. There, banUsersList makes rows unclickable, and
 * selectedListAll locks rows when selectedChange is false. Most setters replace the field, but
 * setSelectedListAll appends to a list created at construction, so its contents build up across
 * calls.
 */
package com.garbenor.gocom.activity.address_books;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectorJsModel {

    private String selType;   //选择方式
    private String selObjType; //选择范围
    private Boolean fromContacts; //是否从通讯录选择
    private Boolean fromGroup; //是否从群组选择
    private Boolean fromLink; //是否从链接选择
    private Boolean fromRecent; //是否从最近会话选择
    private Boolean fromApp; //是否从应用选择
    private Boolean fromLabel;  //是否从标签选择
    private String title;  //选择标题
    private String selLimit;  //选择人数上限
    /**
     * The only Boolean here with a default. Left at false, SelectedUsersActivity locks rows whose
     * id is in selectedListAll; set to null, its null check fails and those rows stay editable.
     */
    private Boolean selectedChange = false;  //已选中的人员、群组是否能改
    private String selectedUsers;  //已选中的人员
    private String selectedGrp;  //已选中的组织
    private String selectedApp;  //已选中的应用
    private String banUsers; //禁用（不可点击）用户
    /**
     * Apart from selectedListAll, these lists start null, so readers must null-check;
     * SelectedUsersActivity does this for banUsersList and selectedListAll.
     */
    private ArrayList<String> selectedUsersList;
    private ArrayList<String> selectedGroupsList;
    private ArrayList<String> selectedAppsList;
    /**
     * Created eagerly and never reassigned, so getSelectedListAll never returns null and always
     * returns the same list object.
     */
    private ArrayList<String> selectedListAll =new ArrayList<>();
    private ArrayList<String> banUsersList;
    /**
     * Both maps start empty, but their setters replace the reference as given, which may be null.
     */
    private HashMap<String,String> localSelectedUserMap = new HashMap<>();
    private HashMap<String,String> localSelectedGroupMap = new HashMap<>();

    @Override
    public String toString() {
        return "SelectorJsModel{" +
                "selType='" + selType + '\'' +
                ", selObjType='" + selObjType + '\'' +
                ", fromContacts=" + fromContacts +
                ", fromGroup=" + fromGroup +
                ", fromLink=" + fromLink +
                ", fromRecent=" + fromRecent +
                ", fromApp=" + fromApp +
                ", title='" + title + '\'' +
                ", selLimit='" + selLimit + '\'' +
                ", selectedChange=" + selectedChange +
                ", selectedUsers='" + selectedUsers + '\'' +
                ", selectedGrp='" + selectedGrp + '\'' +
                ", selectedApp='" + selectedApp + '\'' +
                ", banUsers='" + banUsers + '\'' +
                ", selectedUsersList=" + selectedUsersList +
                ", selectedGroupsList=" + selectedGroupsList +
                ", selectedAppsList=" + selectedAppsList +
                ", selectedListAll=" + selectedListAll +
                ", banUsersList=" + banUsersList +
                ", localSelectedUserMap=" + localSelectedUserMap +
                ", localSelectedGroupMap=" + localSelectedGroupMap +
                '}';
    }

    public String getSelType() {
        return selType;
    }

    public void setSelType(String selType) {
        this.selType = selType;
    }

    public String getSelObjType() {
        return selObjType;
    }

    public void setSelObjType(String selObjType) {
        this.selObjType = selObjType;
    }

    public Boolean getFromContacts() {
        return fromContacts;
    }

    public void setFromContacts(Boolean fromContacts) {
        this.fromContacts = fromContacts;
    }

    public Boolean getFromGroup() {
        return fromGroup;
    }

    public void setFromGroup(Boolean fromGroup) {
        this.fromGroup = fromGroup;
    }

    public Boolean getFromLink() {
        return fromLink;
    }

    public void setFromLink(Boolean fromLink) {
        this.fromLink = fromLink;
    }

    public Boolean getFromRecent() {
        return fromRecent;
    }

    public void setFromRecent(Boolean fromRecent) {
        this.fromRecent = fromRecent;
    }

    public Boolean getFromApp() {
        return fromApp;
    }

    public void setFromApp(Boolean fromApp) {
        this.fromApp = fromApp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSelLimit() {
        return selLimit;
    }

    public void setSelLimit(String selLimit) {
        this.selLimit = selLimit;
    }

    /**
     * Returns the boxed value, which can be null after setSelectedChange(null); callers null-check
     * it before unboxing.
     */
    public Boolean getSelectedChange() {
        return selectedChange;
    }

    public void setSelectedChange(Boolean selectedChange) {
        this.selectedChange = selectedChange;
    }

    public String getSelectedUsers() {
        return selectedUsers;
    }

    public void setSelectedUsers(String selectedUsers) {
        this.selectedUsers = selectedUsers;
    }

    public String getSelectedGrp() {
        return selectedGrp;
    }

    public void setSelectedGrp(String selectedGrp) {
        this.selectedGrp = selectedGrp;
    }

    public String getSelectedApp() {
        return selectedApp;
    }

    public void setSelectedApp(String selectedApp) {
        this.selectedApp = selectedApp;
    }

    public String getBanUsers() {
        return banUsers;
    }

    public void setBanUsers(String banUsers) {
        this.banUsers = banUsers;
    }

    public ArrayList<String> getSelectedUsersList() {
        return selectedUsersList;
    }

    public void setSelectedUsersList(ArrayList<String> selectedUsersList) {
        this.selectedUsersList = selectedUsersList;
    }

    public ArrayList<String> getSelectedGroupsList() {
        return selectedGroupsList;
    }

    public void setSelectedGroupsList(ArrayList<String> selectedGroupsList) {
        this.selectedGroupsList = selectedGroupsList;
    }

    public ArrayList<String> getSelectedAppsList() {
        return selectedAppsList;
    }

    public void setSelectedAppsList(ArrayList<String> selectedAppsList) {
        this.selectedAppsList = selectedAppsList;
    }

    /**
     * Returns the live list, so a caller's changes, including clear(), act on the model directly.
     */
    public ArrayList<String> getSelectedListAll() {
        return selectedListAll;
    }

    /**
     * Appends rather than replaces and keeps duplicates: calling it with [a, b] and then [b, c]
     * leaves [a, b, b, c]. A null argument makes addAll throw NullPointerException. To start over,
     * clear the list returned by the getter.
     */
    public void setSelectedListAll(ArrayList<String> listAll) {
        this.selectedListAll.addAll(listAll);
    }

    public ArrayList<String> getBanUsersList() {
        return banUsersList;
    }

    /**
     * Stores the caller's list itself, so later changes to it are seen through getBanUsersList.
     */
    public void setBanUsersList(ArrayList<String> banUsersList) {
        this.banUsersList = banUsersList;
    }

    public HashMap<String, String> getLocalSelectedUserMap() {
        return localSelectedUserMap;
    }

    /**
     * Stores the given map itself, replacing the empty default.
     */
    public void setLocalSelectedUserMap(HashMap<String, String> localSelectedUserMap) {
        this.localSelectedUserMap = localSelectedUserMap;
    }

    public HashMap<String, String> getLocalSelectedGroupMap() {
        return localSelectedGroupMap;
    }

    public void setLocalSelectedGroupMap(HashMap<String, String> localSelectedGroupMap) {
        this.localSelectedGroupMap = localSelectedGroupMap;
    }

    public Boolean getFromLabel() {
        return fromLabel;
    }

    public void setFromLabel(Boolean fromLabel) {
        this.fromLabel = fromLabel;
    }
}
