/*
 * A dial screen used to invite a phone number into a meeting, which first checks the meeting's
 * PSTN invite limit. If the SDK has registered a phone-list callback, the full number is handed to
 * that callback. Otherwise the typed number goes through the local contact collection and
 * invitation records, and it is then given to GnetInvitationCallImpl's callback when the checkFrom
 * extra is set, or returned as an activity result. joinUserCount is kept current by
 * UserListChangeEvent and is used only on the SDK-callback path.
 */
package com.cydelix.tangmeeting.meeting.call;

import android.content.Intent;

import com.cydelix.db.bean.BeanContact;
import com.cydelix.db.bean.BeanContactInvitation;
import com.cydelix.db.dao.DaoContactInvitation;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.http.biz.resp.GetAllContactsResp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.InvitePhoneBean;
import com.cydelix.sdk.SdkInvitationCallImpl;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.GnetInvitationCallImpl;
import com.cydelix.tangmeeting.invitation.InvitationFragment;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.rxbus.event.UserListChangeEvent;
import com.cydelix.tangmeeting.state.LimitCountContext;
import com.cydelix.tangmeeting.state.LoginContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DailingActivity extends BaseDailActivity {

    /**
     * Participant count from the latest UserListChangeEvent; it stays 0 until one arrives.
     */
    private int  joinUserCount;
    /**
     * From the "checkFrom" extra; chooses between callback delivery and an activity result on the
     * non-SDK path.
     */
    private boolean checkFrom;

    @Override
    protected void initViewsAndEvents() {
        ((AppBar) findViewById(R.id.id_phone_call_appbar)).setTitle(getString(R.string.gnet_meeting_invitation_by_mobile));
        // Read before the shared setup, because onDailBtnClick depends on it.
        checkFrom = getIntent().getBooleanExtra("checkFrom",false);
        super.initViewsAndEvents();
    }

    @Override
    protected void onDailBtnClick() {
        String phone = getCurrentPhoneText();

        if(StringUtils.isBlank(phone)){
            return;
        }

        if(SdkInvitationCallImpl.invitePhoneListCallback != null){
            // Blocks the invite when the latest count has reached the limit, e.g. count 5 with
            // limit 5 shows the limit dialog and sends nothing.
            if(joinUserCount >= LoginContext.getInstance().getConfscalePSTN()) {// 判断 "这次会议剩余可邀请的PSTN人数" < 1
                LimitCountContext.getInstance().showMaxInvitePSTNDialog(this);// 显示最多能邀请多少人
                return;
            }
            // Only this SDK path adds the country code; the other path keeps the number exactly as
            // typed.
            phone = getPhoneNumber(phone);
            BaseResp<List<InvitePhoneBean>> data = new BaseResp<>();
            List<InvitePhoneBean> inviteSets = new ArrayList<>();
            InvitePhoneBean inviteSet = new InvitePhoneBean();
            inviteSet.setPhoneNumber(phone);
            inviteSet.setName(phone);
            inviteSets.add(inviteSet);
            data.setReturn(true, inviteSets);
            SdkInvitationCallImpl.invitePhoneListCallback.onCallback(data);
            finish();
        }else {
            int confscalePSTN = LoginContext.getInstance().getConfscalePSTN(); // 这次会议最多可邀请的PSTN人数
            // A count at or past the limit blocks the invite.
            if ((InvitationFragment.joinUserCount - confscalePSTN) >= 0) {  // 判断 "这次会议剩余可邀请的PSTN人数" < 1
                LimitCountContext.getInstance().showMaxInvitePSTNDialog(this);// 显示最多能邀请多少人
                return;
            }
            // Uses the local contact's name when the number matches one, and falls back to the
            // number itself.
            BeanContact contact = DaoContactLocal.getInstance().getContactByPhoneNumber(phone);
            String name = phone;
            if (contact != null) {
                name = contact.getName();
            }
            BeanCollection bcollection = new BeanCollection("0", name, phone, "", ThemeUtil.getRandomAvator(phone));
            ContactCollection.getInstance().addContact(bcollection);

            LogUtil.i("DailingFragment", phone);
            Set<GetAllContactsResp.Contacts> conSet = ContactCollection.getInstance().getInvitationContractSet();
            // With an empty collection the screen stays open, and no result or callback is sent.
            if (conSet.size() <= 0) {
                return;
            }
            DaoContactInvitation.getInstance().saveContactRecord(BeanContactInvitation.getBeanContactInvitation(conSet));
            if(checkFrom){
                BaseResp<List<InvitePhoneBean>> data = new BaseResp<>();
                List<InvitePhoneBean> inviteSets = new ArrayList<>();
                InvitePhoneBean inviteSet = new InvitePhoneBean();
                inviteSet.setPhoneNumber(phone);
                inviteSet.setName(phone);
                inviteSets.add(inviteSet);
                data.setReturn(true, inviteSets);
                // GnetInvitationCallImpl's callback is used here without a null check, unlike the
                // SDK branch above.
                GnetInvitationCallImpl.invitePhoneListCallback.onCallback(data);
                finish();
            }else{
                // The caller receives action "dialing" and the raw typed number in the result
                // extras.
                Intent intent = new Intent();
                intent.putExtra("action", "dialing");
                intent.putExtra("phone", phone);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected boolean keepScreenOn() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void obtainUserCount(UserListChangeEvent event) {
        if (event != null) {
            joinUserCount = event.getJoinUserCount();
        }
    }
}
