/*
 * Declares as abstract methods the same calls as IServerAPI, with the same names, argument order
 * and return types but no Retrofit annotations. Callers therefore depend on plain Java types, not
 * on how a request is built. A concrete subclass must implement every method. Only uploadlog
 * differs in signature: it takes a java.io.File where the interface takes a TypedFile, so the
 * subclass has to wrap the file before passing it on.
 */
package com.cydelix.http;

import com.cydelix.http.biz.req.ApplyAccountReq;
import com.cydelix.http.biz.req.ClusterStatusReq;
import com.cydelix.http.biz.req.ConfLinkToUCReq;
import com.cydelix.http.biz.req.ContactDeleteReq;
import com.cydelix.http.biz.req.ContactGetReq;
import com.cydelix.http.biz.req.ContactUploadReqNew;
import com.cydelix.http.biz.req.FeedbackMailVSecReq;
import com.cydelix.http.biz.req.FeedbackReq;
import com.cydelix.http.biz.req.FeedbackRequest;
import com.cydelix.http.biz.req.GetUserInfoReq;
import com.cydelix.http.biz.req.GetWxUserInfoReq;
import com.cydelix.http.biz.req.JoinConferenceReq;
import com.cydelix.http.biz.req.LoginReq;
import com.cydelix.http.biz.req.LoginStatusReq;
import com.cydelix.http.biz.req.MeetingInfoReq;
import com.cydelix.http.biz.req.ModifyUserReq;
import com.cydelix.http.biz.req.ReportAcceptReq;
import com.cydelix.http.biz.req.RollCallReq;
import com.cydelix.http.biz.req.SecondaryDataReq;
import com.cydelix.http.biz.req.SendPhoneCodeReq;
import com.cydelix.http.biz.req.ShortLinkReq;
import com.cydelix.http.biz.req.StopConferenceRequest;
import com.cydelix.http.biz.req.UserIdReq;
import com.cydelix.http.biz.req.WxBindingReq;
import com.cydelix.http.biz.req.WxSendRegistActiveCodeReq;
import com.cydelix.http.biz.req.WxUnbundlingReq;
import com.cydelix.http.biz.req.WxVerificationCodeReq;
import com.cydelix.http.biz.resp.AttendeeSignResp;
import com.cydelix.http.biz.resp.BaseResponse;
import com.cydelix.http.biz.resp.ClusterStatusResp;
import com.cydelix.http.biz.resp.ConfListResp;
import com.cydelix.http.biz.resp.ConferenceBaseInfoResp;
import com.cydelix.http.biz.resp.ContactDeleteResp;
import com.cydelix.http.biz.resp.ContactGetResp;
import com.cydelix.http.biz.resp.ContactListResp;
import com.cydelix.http.biz.resp.ContactUploadResp;
import com.cydelix.http.biz.resp.GetAllContactsResp;
import com.cydelix.http.biz.resp.GetInterfaceDomainResp;
import com.cydelix.http.biz.resp.GetWxUserInfoResp;
import com.cydelix.http.biz.resp.InviteeInfoResp;
import com.cydelix.http.biz.resp.LoginStatusResp;
import com.cydelix.http.biz.resp.SecondaryDataResp;
import com.cydelix.http.biz.resp.ShortLinkResp;
import com.cydelix.http.biz.resp.StatusResp;
import com.cydelix.http.biz.resp.UploadlogResp;
import com.cydelix.http.biz.resp.VersionResp;
import com.cydelix.http.biz.resp.WxBindingResp;
import com.cydelix.http.biz.resp.WxLoginResistResp;
import com.cydelix.http.biz.resp.WxLoginResp;
import com.cydelix.net.http.req.ReqConferenceList;
import com.cydelix.net.http.req.ReqContactsList;
import com.cydelix.net.http.req.ReqReset;
import com.cydelix.net.http.req.ReqResetPwd;
import com.cydelix.net.http.req.ReqResetPwdNoUserId;
import com.cydelix.net.http.req.ReqUploadAddressBook;
import com.cydelix.net.http.req.ReqVerfyResetPhoneCode;
import com.cydelix.net.http.resp.bean.ContactsListData;
import com.cydelix.net.http.resp.bean.EnterpriseContactsData;
import com.cydelix.net.http.resp.bean.LoginResp;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.http.resp.bean.RegisterVerifyResp;
import com.cydelix.net.http.resp.bean.SearchContactsData;

import java.io.File;
import java.util.List;

import rx.Observable;

/**
 * The module's server calls as its code makes them; ServerAPIAdapter routes each to the client of
 * the right host.
 */
public abstract class ServerAPI {

    /**
     * Matches IServerAPI.login exactly, so an implementation can pass req straight through and
     * return the Observable it receives.
     */
    public abstract Observable<BaseResponse<LoginResp>> login(LoginReq req);

    /**
     * A raw BaseResponse, as in the interface, so callers get no typed payload.
     */
    public abstract Observable<BaseResponse> joinConference(JoinConferenceReq req);

    public abstract Observable<BaseResponse<StatusResp>> modifyUserInfo(ModifyUserReq req);

    public abstract Observable<BaseResponse<List<ConfListResp>>> getTimelyconfList(UserIdReq req);

    /**
     * url is a full address, as in IServerAPI.getVersion, not a path relative to a host.
     */
    public abstract Observable<VersionResp> getVersion(String url, String userId, String siteId);

    /**
     * In the interface, caller becomes a query parameter next to the JSON body req.
     */
    public abstract Observable<BaseResponse<String>> getConfLinkToUC(ConfLinkToUCReq req, String caller);

    /**
     * sso travels as a query parameter on a GET.
     */
    public abstract Observable<BaseResponse<String>> logoutAccount(String sso);

    /**
     * Takes the same request type as sendRegistActiveCode; only the method, and so the endpoint
     * path, differs.
     */
    public abstract Observable<BaseResponse<String>> sendPhoneCode(SendPhoneCodeReq req);

    public abstract Observable<BaseResponse<String>> sendRegistActiveCode(SendPhoneCodeReq req);

    public abstract Observable<BaseResponse<RegisterVerifyResp>> registerValidActiveCode(ReqVerfyResetPhoneCode reqVerfyResetReq);

    public abstract Observable<BaseResponse<MeetingInfoResp>> getMeetingInfo(MeetingInfoReq req);

    /**
     * Like getConfLinkToUC and uploadAddressBook, this pairs a body object with a caller string.
     */
    public abstract Observable<BaseResponse<ContactsListData>> getContactsList(ReqContactsList reqContactsListReq,
            String caller);

    public abstract Observable<BaseResponse<String>> validActiveCode(ReqVerfyResetPhoneCode reqVerfyResetReq);

    public abstract Observable<BaseResponse<String>> resetPassword(ReqResetPwd reqResetPwdReq);

    /**
     * resetPassword yields a String, but this returns a LoginResp payload, the same type login
     * returns.
     */
    public abstract Observable<BaseResponse<LoginResp>> resetPasswordNoUserId(ReqResetPwdNoUserId resetPwdReq);

    public abstract Observable<BaseResponse<String>> sendResetRequest(ReqReset reqResetReq);

    public abstract Observable<BaseResponse<String>> getConferenceList(ReqConferenceList reqConferenceListReq);

    /**
     * The four strings follow the interface's query order: nodeId, orderType, sessionId, language.
     * Swapping two would send each value under the other's name with no compile error.
     */
    public abstract Observable<BaseResponse<EnterpriseContactsData>> getNodeInfoById(String nodeId,
            String orderType,
            String sessionId,
            String language);

    /**
     * sessionId, pageSize, offset and content are all strings, so their order must match the
     * interface.
     */
    public abstract Observable<BaseResponse<SearchContactsData>> searchContacts(String sessionId,
            String pageSize,
            String offset,
            String content);

    public abstract Observable<BaseResponse<String>> uploadAddressBook(ReqUploadAddressBook reqUploadAddressBookReq,
            String caller);

    /**
     * callId comes before userId, both strings, as in the interface.
     */
    public abstract Observable<BaseResponse<ConferenceBaseInfoResp>> getConferenceBaseInfoById(String callId,
            String userId);

    public abstract Observable<BaseResponse<LoginResp>> getUserInfo(GetUserInfoReq getUserInfoReq);

    public abstract Observable<BaseResponse<String>> applyAccount(ApplyAccountReq applyAccountReq);

    public abstract Observable<BaseResponse<InviteeInfoResp>> getInviteeInfoMeeting(String sessionId,
            String site);

    /**
     * Returns WxLoginResp itself, not a BaseResponse, so handling that reads the wrapper does not
     * apply here.
     */
    public abstract Observable<WxLoginResp> access_token(String appId,
            String appSecret,
            String code,
            String grant_type);

    public abstract Observable<BaseResponse<GetWxUserInfoResp>> getWxUserInfo(GetWxUserInfoReq req);

    public abstract Observable<BaseResponse<WxLoginResistResp>> wxSendRegistActiveCode(WxSendRegistActiveCodeReq req);

    public abstract Observable<BaseResponse<LoginResp>> wxVerificationCode(WxVerificationCodeReq req);

    public abstract Observable<BaseResponse<WxBindingResp>> wxBinding(WxBindingReq req);

    public abstract Observable<BaseResponse<String>> wxUnbundling(WxUnbundlingReq req);

    public abstract Observable<BaseResponse<String>> checkIn(RollCallReq req);

    public abstract Observable<BaseResponse<AttendeeSignResp>> getAttendeeSign(RollCallReq req);

    /**
     * orgId, from and userId are all strings, so their order must match the interface.
     */
    public abstract Observable<BaseResponse<GetAllContactsResp>> getAllContactsByOrgId(String orgId,
            String from,
            String userId);

    /**
     * Takes a java.io.File where IServerAPI.uploadlog takes a TypedFile, so an implementation must
     * convert the file before calling the interface. The six strings come first, in the same
     * order.
     */
    public abstract Observable<BaseResponse<UploadlogResp>> uploadlog(String appCode,
            String version,
            String type,
            String language,
            String siteId,
            String userId,
            File file);

    /**
     * One of two feedback overloads, chosen by the argument's static type: FeedbackReq here,
     * FeedbackRequest in the other. Both map to the same feedback path.
     */
    public abstract Observable<BaseResponse<String>> feedback(FeedbackReq feedbackReq);

    public abstract Observable<BaseResponse<ContactDeleteResp>> deleteServerContact(ContactDeleteReq contactDeleteReq);

    /**
     * Takes the same ContactGetReq as getContactFromServer but yields a different payload type,
     * ContactGetResp.
     */
    public abstract Observable<BaseResponse<ContactGetResp>> incrementalGet(ContactGetReq contactGetIncReq);

    public abstract Observable<BaseResponse<ContactListResp>> getContactFromServer(ContactGetReq contactGetReq);

    public abstract Observable<BaseResponse<ContactUploadResp>> uploadContacts(ContactUploadReqNew contactUploadReq);

    public abstract Observable<BaseResponse<String>> reportAccept(ReportAcceptReq reportAcceptReq);

    public abstract Observable<BaseResponse<ShortLinkResp>> getShortLinkConfData(ShortLinkReq shortLinkReq);

    public abstract Observable<BaseResponse<String>> feedbackMailVSec(FeedbackMailVSecReq feedbackMailVSecReq);

    /**
     * The payload is typed Object, as in the interface.
     */
    public abstract Observable<BaseResponse<Object>> stopConference(StopConferenceRequest stopConferenceRequest);

    /**
     * The result is a String, not a BaseResponse, so the caller parses it.
     */
    public abstract Observable<String> getUpdateVersionInfo(String versionCode,
            String language,
            String platform,
            String appId);

    /**
     * The result is an Object, left for the caller to cast or inspect.
     */
    public abstract Observable<Object> getSiteConfig(String createProductVersion);

    /**
     * Takes no arguments, matching the interface.
     */
    public abstract Observable<BaseResponse<GetInterfaceDomainResp>> getInterfaceDomain();

    public abstract Observable<BaseResponse<String>> feedback(FeedbackRequest feedbackReq);

    /**
     * These last methods each take one request object and yield a typed BaseResponse, the common
     * shape of this class.
     */
    public abstract Observable<BaseResponse<ClusterStatusResp>> getClusterStatus(ClusterStatusReq clusterStatusReq);

    public abstract Observable<BaseResponse<LoginStatusResp>> getLoginStatus(LoginStatusReq loginStatusReq);

    public abstract Observable<BaseResponse<SecondaryDataResp>> getJoinSecondaryData(SecondaryDataReq req);
}
