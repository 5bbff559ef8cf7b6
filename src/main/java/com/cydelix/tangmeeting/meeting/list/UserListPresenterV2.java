/*
 * Arranges conference users into groups for the user-list view and pushes each new arrangement
 * through addAllGroupList. An empty or "0" meeting model gives the small layout: one group with an
 * empty type, ordered by role, device and sharing. Other models give the big layout, which groups
 * users by the first letter of their pinyin, with the local user and hosts or speakers in the
 * empty-type group. groupUserList holds the presenter's groups and confUserList holds the flat
 * user list. confUserList is only assigned in initUserList, so that call has to come before
 * addUser or removeUser. Host prompts to switch layout are shown through ConventionDialog with
 * timer values 15, 50 and 200.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.text.TextUtils;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.bean.ConventionBean;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.state.ConferenceContext;
import com.tang.addressbook.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class UserListPresenterV2 implements UserListContractV2.Presenter {

  private UserListFragmentV2 mView;
  private List<ConventionBean> groupUserList;
  private List<CbTangUser> confUserList;
  /**
   * These flags are cleared by showBigMeetingDialog for timers 15, 50 and 200. addUser checks
   * firstBigMeeting, so the timer-15 dialog opens at most once per presenter.
   */
  private boolean firstBigMeeting = true;
  private boolean sencodBigMeeting = true;
  private boolean autoBigMeeting = true;

  /**
   * groupUserList starts empty, while confUserList stays null until initUserList runs.
   */
  public UserListPresenterV2(UserListFragmentV2 view) {
    mView = view;
    mView.setPresenter(this);
    groupUserList = new ArrayList<>();
  }

  /**
   * The cast to ArrayList holds because every assignment to groupUserList in this class is an
   * ArrayList.
   */
  private void notifySmallMeeting(List<CbTangUser> mUserList) {
    groupUserList.clear();
    ConventionBean conventionBean = new ConventionBean();
    conventionBean.setGroupType("");
    conventionBean.getUserList().addAll(sortSmallUserList(mUserList));
    groupUserList.add(conventionBean);
    mView.addAllGroupList((ArrayList) groupUserList);
  }

  /**
   * Only timer 200 writes customize data before the dialog opens: key 70 gets the group state and
   * key 66 gets "2". Every timer value opens the dialog. Confirming a group change dismisses it
   * and writes key 66 as "1".
   */
  private void showBigMeetingDialog(int timer) {
    switch (timer) {
      case 15:
        firstBigMeeting = false;
        break;
      case 50:
        sencodBigMeeting = false;
        break;
      case 200:
        MainBusiness.getInstance().setCustomizeData(70, ConferenceContext.getInstance().getGroupState());
        MainBusiness.getInstance().setCustomizeData(66, "2");
        autoBigMeeting = false;
        break;
      default:
        break;
    }
    ConventionDialog dialog = new ConventionDialog(mView.getActivity(), timer);
    dialog.setOnGroupChangeListener(new ConventionDialog.GroupChangeListener() {
      @Override
      public void onGroupChange() {
        dialog.dismiss();
        MainBusiness.getInstance().setCustomizeData(70, ConferenceContext.getInstance().getGroupState());
        MainBusiness.getInstance().setCustomizeData(66, "1");
      }
    });
    dialog.show();
  }


  /**
   * 大会场切换
   */
  private void notifyBigMeetingChanged(List<CbTangUser> tmpUserList, CbTangUser currentUser) {
    // Each user gets uppercase pinyin letters, and their first character becomes the sort type. A
    // type that is not a single ASCII letter becomes "#". The local user and any non-common role
    // are then forced to "". One placeholder group is made per user and duplicates are removed, so
    // letters "WANG", "WU" and "123" give groups "W" and "#".
    LogUtil.i("initGroupUserList", "start-->" + System.currentTimeMillis());
    groupUserList.clear();
    Pattern pattern = Pattern.compile("[a-zA-Z]");
    List<ConventionBean> conventionBeanList = new ArrayList<>();
    for (CbTangUser user : tmpUserList) {
      ConventionBean conventionBean = new ConventionBean();
      user.setLetters(PinyinUtil.hanziToPinyin(user.getUserName().trim()).toUpperCase());
      user.setSortType(TextUtils.isEmpty(user.getLetters()) ? "" : user.getLetters().substring(0, 1));
      // matches() needs the whole string to be one letter. Empty letters give the type "", which
      // fails the match, so a common user with an empty name lands in "#".
      if (!pattern.matcher(user.getSortType()).matches()) {
        user.setSortType("#");
      }
      // This runs after the letter check, so the local user and hosts or speakers end up in ""
      // whatever their name.
      if (user.getUmsUserId() == currentUser.getUmsUserId() || !user.isRoleCommon()) {
        user.setSortType("");
      }
      conventionBean.setGroupType(user.getSortType());
      conventionBeanList.add(conventionBean);
    }
    // The result keeps the first group of each type in user order. The comparator below then
    // decides the final group order.
    groupUserList = removeDuplicate(conventionBeanList);
    for (ConventionBean bean : groupUserList) {
      for (CbTangUser user : tmpUserList) {
        if (TextUtils.equals(user.getSortType(), bean.getGroupType())) {
          bean.getUserList().add(user);
        }
      }
      List<CbTangUser> temp;
      // The empty-type group is ordered by sortTopUser: the current user first, then the hosts and
      // speakers.
      if (TextUtils.isEmpty(bean.getGroupType())) {//置顶头像
        temp = sortTopUser(bean.getUserList());
      } else {
        temp = sortUserList(bean.getUserList());
      }
      // temp is a new list built from the same users, so clearing and refilling swaps in the
      // sorted order without replacing the bean's list object.
      bean.getUserList().clear();
      bean.getUserList().addAll(temp);
    }
    Collections.sort(groupUserList, new PinyinGroupComparator());
    mView.addAllGroupList((ArrayList) groupUserList);
    LogUtil.i("initGroupUserList", "end-->" + System.currentTimeMillis());
  }


  /**
   * Works in place and returns the same list. For each i, j walks from the end down to i+1, so a
   * removal never shifts an index still to be checked. For example, types [A, "", A, B, ""] become
   * [A, "", B].
   */
  private List<ConventionBean> removeDuplicate(List<ConventionBean> groupList) {
    for (int i = 0; i < groupList.size() - 1; i++) {
      for (int j = groupList.size() - 1; j > i; j--) {
        if (TextUtils.equals(groupList.get(j).getGroupType(), groupList.get(i).getGroupType())) {
          groupList.remove(j);
        }
      }
    }
    return groupList;
  }


  /**
   * Final order: the local user's entries, then hosts and speakers (only when the local user is
   * common), then box sharers, other sharers, boxes not sharing, and the rest. Within each bucket,
   * input order is kept.
   */
  private List<CbTangUser> sortSmallUserList(List<CbTangUser> tempUserList) {
    LogUtil.i("UserListTime", "" + System.currentTimeMillis());
    List<CbTangUser> mUserList = new ArrayList<>();
    List<CbTangUser> currentUserList = new ArrayList<>();
    List<CbTangUser> allUserList = new ArrayList<>();
    List<CbTangUser> shareBoxList = new ArrayList<>();
    List<CbTangUser> sharePCOrMobileList = new ArrayList<>();
    List<CbTangUser> BoxOrPCList = new ArrayList<>();
    List<CbTangUser> commonUserList = new ArrayList<>();
    CbTangUser currentUser = getMyTangUser();
    //排序会服展示：当前用户（PC优先）+ 主持人 + 主讲人 + 共享端（盒子主路设备优先）+ 盒子端&PC端用户 + 普通用户
    for (CbTangUser user : tempUserList) {
      // A host viewer skips the role split, so hosts and speakers other than itself are sorted
      // only by device and sharing.
      if (currentUser.isRoleCommon()) {//普通用户
        if (!user.isRoleCommon()) {//主持人主讲人
          allUserList.add(user);
        } else {
          if (currentUser.getUmsUserId() == user.getUmsUserId()) {//当前登录用户
            currentUserList.add(user);
          } else {
            if (user.isBox() && user.isVideoShare()) {//盒子分享会场
              shareBoxList.add(user);
            } else if (!user.isBox() && user.isVideoShare()) {//手机或PC分享
              sharePCOrMobileList.add(user);
            } else if (user.isBox() && !user.isVideoShare()) {//盒子入会会场
              BoxOrPCList.add(user);
            } else {//普通用户
              commonUserList.add(user);
            }
          }
        }
      } else {//主持人权限
        if (currentUser.getUmsUserId() == user.getUmsUserId()) {//主会场
          currentUserList.add(user);
        } else {
          if (user.isBox() && user.isVideoShare()) {//盒子分享会场
            shareBoxList.add(user);
          } else if (!user.isBox() && user.isVideoShare()) {//手机或PC分享
            sharePCOrMobileList.add(user);
          } else if (user.isBox() && !user.isVideoShare()) {//盒子入会会场
            BoxOrPCList.add(user);
          } else {//普通用户
            commonUserList.add(user);
          }
        }
      }
    }
    //当前登录用户：优先显示PC用户
    Collections.sort(currentUserList, new Comparator<CbTangUser>() {
      @Override
      public int compare(CbTangUser user0, CbTangUser user1) {
        int result = 0;
        if (user0.isBox() && user1.isPC()) {
          result = (int) (user1.getClientType() - user0.getClientType());
        }
        return result;
      }
    });
    mUserList.addAll(currentUserList);
    if (currentUser.isRoleCommon()) {
      mUserList.addAll(allUserList);
    }
    mUserList.addAll(shareBoxList);
    mUserList.addAll(sharePCOrMobileList);
    mUserList.addAll(BoxOrPCList);
    mUserList.addAll(commonUserList);
    LogUtil.i("UserListTime", "" + System.currentTimeMillis());
    return mUserList;
  }


  /**
   * The same four device and sharing buckets as the small layout, with no role handling. This
   * version is used for the letter groups.
   */
  private List<CbTangUser> sortUserList(List<CbTangUser> tempUserList) {
    List<CbTangUser> mUserList = new ArrayList<>();
    List<CbTangUser> shareBoxList = new ArrayList<>();
    List<CbTangUser> sharePCOrMobileList = new ArrayList<>();
    List<CbTangUser> BoxOrPCList = new ArrayList<>();
    List<CbTangUser> commonUserList = new ArrayList<>();
    for (CbTangUser user : tempUserList) {
      if (user.isBox() && user.isVideoShare()) {//盒子分享会场
        shareBoxList.add(user);
      } else if (!user.isBox() && user.isVideoShare()) {//手机或PC分享
        sharePCOrMobileList.add(user);
      } else if (user.isBox() && !user.isVideoShare()) {//盒子入会会场
        BoxOrPCList.add(user);
      } else {//普通用户
        commonUserList.add(user);
      }
    }

    mUserList.addAll(shareBoxList);
    mUserList.addAll(sharePCOrMobileList);
    mUserList.addAll(BoxOrPCList);
    mUserList.addAll(commonUserList);

    return mUserList;
  }

  /**
   * Used for the empty-type group. A common viewer keeps only its own entries and the hosts or
   * speakers. In that group they are the only members notifyBigMeetingChanged puts there, so
   * nothing is dropped on that path. A host viewer keeps everyone, with its own entries first.
   */
  private List<CbTangUser> sortTopUser(List<CbTangUser> tempUserList) {
    List<CbTangUser> mUserList = new ArrayList<>();
    List<CbTangUser> currentUserList = new ArrayList<>();
    List<CbTangUser> commonUserList = new ArrayList<>();
    CbTangUser currentUser = getMyTangUser();
    for (CbTangUser user : tempUserList) {
      if (currentUser.isRoleCommon()) {//普通用户
        if (!user.isRoleCommon()) {//主持人主讲人
          commonUserList.add(user);
        } else {
          if (currentUser.getUmsUserId() == user.getUmsUserId()) {//当前登录用户
            currentUserList.add(user);
          }
        }
      } else {//主持人权限
        if (currentUser.getUmsUserId() == user.getUmsUserId()) {//主会场
          currentUserList.add(user);
        } else {
          commonUserList.add(user);
        }
      }
    }
    //当前登录用户：优先显示PC用户
    Collections.sort(currentUserList, new Comparator<CbTangUser>() {
      @Override
      public int compare(CbTangUser user0, CbTangUser user1) {
        int result = 0;
        if (user0.isBox() && user1.isPC()) {
          result = (int) (user1.getClientType() - user0.getClientType());
        }
        return result;
      }
    });
    mUserList.addAll(currentUserList);
    mUserList.addAll(commonUserList);
    return mUserList;
  }

  private CbTangUser getMyTangUser() {
    return MainBusiness.getInstance().getconfMyUser();
  }


  public CbTangUser getMySelf() {

    return MainBusiness.getInstance().getconfMyUser();
  }

  @Override
  public void updateMenu() {

  }

  @Override
  public void transferMasterRole() {

  }

  @Override
  public void voiceBtnClicked(int case_value) {

  }

  @Override
  public void vedioBtnClicked(int case_value) {

  }

  /**
   * Meeting groups "1" and "2" both switch to the big layout. The regrouping only happens when the
   * adapter shows exactly one group, which is the small layout. Common users then see a toast
   * whether or not regrouping happened.
   */
  @Override
  public void meetingStatusChange(String meetingGroup) {
    if (TextUtils.equals("1", meetingGroup) || TextUtils.equals("2", meetingGroup)) {//大会场
      CbTangUser currentUser = getMyTangUser();
      List<ConventionBean> groupList = mView.getmAdapter().getDatas();
      if (groupList != null && groupList.size() == 1) {
        ConventionBean bean = groupList.get(0);
        notifyBigMeetingChanged(bean.getUserList(), currentUser);
      }

      if (currentUser.isRoleCommon()) {
        QsToast.show(mView.getActivity(), "主持人已开启会场模式，你不能主动开关视频");
      }
    }
  }

  public void onConfLockChanged(boolean isLockConf) {
    mView.onConfLockChanged(isLockConf);
  }

  public void onGetConfMuteStatus(boolean isAllMute) {
    mView.onConferMuteStatusChanged(isAllMute);
  }

  @Override
  public void onMeetingInfoAccessed(MeetingInfoResp meetingInfoResp) {
    mView.showMeetingInfoPage(meetingInfoResp);
  }

  public void notifyDataChanged(long id) {

  }

  @Override
  public void onSessionErrorHandle(String errorInfo, String err_detaile) {

  }

  @Override
  public void onUserPorpertyChanged(CbTangUser data) {

  }

  /**
   * In the small model the user is appended to confUserList and the single group is rebuilt.
   */
  @Override
  public void addUser(CbTangUser user) {
    String GroupMeeting = MainBusiness.getInstance().getMeetingModel();
    if (TextUtils.isEmpty(GroupMeeting) || TextUtils.equals("0", GroupMeeting)) {//小会场
      List<ConventionBean> groupList = mView.getmAdapter().getDatas();
      confUserList.add(user);
      notifySmallMeeting(confUserList);
      // The prompt needs a host viewer, a single group in the adapter, and firstBigMeeting still
      // set. Timer 15 clears that flag, so it shows once.
      if (groupList != null && groupList.size() == 1) {
        if (getMyTangUser().isRoleMaster()) {
          if (firstBigMeeting) {//首次
            showBigMeetingDialog(15);
          }
        }
      }
    } else {
      CbTangUser currentUser = getMyTangUser();
      // The big model gives the new user a sort type the same way the full regroup does for the
      // local user and non-common roles. Everyone else gets their first letter.
      user.setLetters(PinyinUtil.hanziToPinyin(user.getUserName().trim()).toUpperCase());
      if (user.getUmsUserId() == currentUser.getUmsUserId() || !user.isRoleCommon()) {
        user.setSortType("");
      } else {
        user.setSortType(TextUtils.isEmpty(user.getLetters()) ? "" : user.getLetters().substring(0, 1));
      }
      ConventionBean conventionBean = new ConventionBean();
      conventionBean.setGroupType(user.getSortType());
      // The placeholder is appended, and removeDuplicate drops it when a group of that type
      // already exists, because it keeps earlier entries. The loop below then adds the user to the
      // first group whose type matches.
      groupUserList.add(conventionBean);

      List<ConventionBean> temper = removeDuplicate(groupUserList);
      List<CbTangUser> temUserList;
      for (ConventionBean bean : temper) {
        if (TextUtils.equals(user.getSortType(), bean.getGroupType())) {
          bean.getUserList().add(user);
          break;
        }
      }
      if (TextUtils.isEmpty(conventionBean.getGroupType())) {//置顶头像
        temUserList = sortTopUser(conventionBean.getUserList());
      } else {
        temUserList = sortUserList(conventionBean.getUserList());
      }
      conventionBean.getUserList().clear();
      conventionBean.getUserList().addAll(temUserList);

      // Groups are re-sorted after the insert so a new letter group takes its place among the
      // others.
      Collections.sort(temper, new PinyinGroupComparator());
      mView.addAllGroupList((ArrayList) temper);
    }
  }


  @Override
  public void removeUser(CbTangUser user) {
    List<ConventionBean> groupList = mView.getmAdapter().getDatas();
    // Removing from a list during its for-each and then continuing would throw
    // ConcurrentModificationException. The labelled break leaves both loops right after the first
    // match.
    groupLoop:
    for (ConventionBean bean : groupList) {
      List<CbTangUser> temperUserList = bean.getUserList();
      for (CbTangUser tempUser : temperUserList) {
        if (tempUser.getUserId() == user.getUserId()) {
          temperUserList.remove(tempUser);
          // A group left empty by the removal is dropped from the adapter's list, so no empty
          // header remains.
          if (temperUserList.size() == 0) {//当前分组为空
            groupList.remove(bean);
          }
          // the group list may have changed, so stop iterating it
          break groupLoop;
        }
      }
    }

    // temp is the same list object as confUserList, so this removal changes the presenter's flat
    // list. The break right after remove avoids continuing the iteration.
    List<CbTangUser> temp = confUserList;
    for (CbTangUser tmpUser : temp) {
      if (tmpUser.getUserId() == user.getUserId()) {
        temp.remove(tmpUser);
        break;
      }
    }

    // The adapter's own list, now changed, is pushed back to the view. groupUserList is not
    // updated here.
    mView.addAllGroupList((ArrayList<ConventionBean>) groupList);
  }

  public void addShowingVideoUserId(long userId) {

  }

  public void addMultiCall(List<BeanCollection> callList) {

  }

  public CbTangUser getBoxUserByUmsId(long umsUserId) {
    return null;
  }

  public CbTangUser getPCUserByUmsId(long umsUserId) {
    return null;
  }

  public boolean hasBoxOrPC() {
    return false;
  }

  public int getUserSize() {
    return 0;
  }

  /**
   * -1 stands for no main speaker. With getMainSpeaker returning null, every call returns -1.
   */
  public long getMainSpeakerUserId() {
    CbTangUser mainSpeaker = getMainSpeaker();
    if (mainSpeaker != null) {
      return mainSpeaker.getUserId();
    }
    return -1;
  }

  /**
   * Looks for the box entry that shares the main speaker's UMS id. It returns -1 when either the
   * speaker or the box entry is missing.
   */
  public long getMainSpeakerBoxUserId() {
    CbTangUser mainSpeaker = getMainSpeaker();
    if (mainSpeaker != null) {
      CbTangUser boxUser = getBoxUserByUmsId(mainSpeaker.getUmsUserId());
      if (boxUser != null) {
        return boxUser.getUserId();
      }
    }
    return -1;
  }

  public CbTangUser getMainSpeaker() {
    return null;
  }

  @Override
  public void initUserList() {
    // The meeting model picks the layout. Only here is confUserList loaded, from MainBusiness.
    String groupMeeting = MainBusiness.getInstance().getMeetingModel();
    CbTangUser currentUser = getMyTangUser();
    confUserList = MainBusiness.getInstance().getConfUserList();
    if (TextUtils.isEmpty(groupMeeting) || TextUtils.equals("0", groupMeeting)) {//初始化小会场
      // A host gets the timer-50 dialog on every call in the small model, and it opens before the
      // list is built.
      if (currentUser.isRoleMaster()) {
        showBigMeetingDialog(50);
      }
      notifySmallMeeting(confUserList);
    } else {
      // When the meeting group is "1", nothing is pushed to the view here.
      if (!TextUtils.equals(MainBusiness.getInstance().getMeetingGroup(), "1")) {//大会场
        notifyBigMeetingChanged(confUserList, currentUser);
      }
    }
  }

  @Override
  public CbTangUser getUserById(long id) {
    CbTangUser tempUser = null;
    for (ConventionBean bean : groupUserList) {
      List<CbTangUser> tempUserList = bean.getUserList();
      for (CbTangUser user : tempUserList) {
        if (id == user.getUserId()) {
          tempUser = user;
          break;
        }
      }
    }
    return tempUser;
  }

  @Override
  public void hasNewMessage(long id, boolean show) {

  }

  @Override
  public void start() {

  }

  @Override
  public void stop() {

  }
}
