/*
 * Routes every ServerAPI call to one of five IServerAPI clients, each bound to a host URL that
 * TangSdkApp supplies at call time. Each client is built lazily by HttpRequestHelper.Builder,
 * cached in a field, and rebuilt whenever the current host URL differs from the one it was built
 * with, so a host change takes effect on the next request without recreating the adapter. The
 * shared state is one pair per host: the cached client and the URL it was built against. Each
 * overridden method only picks the client for its endpoint and returns that client's Observable
 * unchanged; this class adds no request logic of its own except building the multipart upload in
 * uploadlog.
 */
package com.cydelix.http.util;

import android.text.TextUtils;

import com.sellelor.network.Config;
import com.sellelor.network.HttpRequestHelper;
import com.cydelix.TangSdkApp;
import com.cydelix.http.IServerAPI;
import com.cydelix.http.ServerAPI;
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
import com.cydelix.http.converter.JoinConferRespConverter;
import com.cydelix.http.converter.StringRespConverter;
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

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;

/**
 * Each public getter follows the same check-then-rebuild pattern, and every API method goes
 * through a getter rather than through the fields, so no call reaches a client built for a stale
 * host.
 */
public class ServerAPIAdapter extends ServerAPI {

    /**
     * Built against the uniform host like uniformService, but with a different response converter,
     * so the two are kept as separate clients.
     */
    private IServerAPI joinConferService;
    private IServerAPI meetingService;
    private IServerAPI uniformService;
    private IServerAPI meetnowService;
    private IServerAPI statisService;
    /**
     * The URL each matching client was last built with, compared on each getter call to detect a
     * host change; all are null until the first call to their getter.
     */
    private String joinUniformUrl, meetServiceUrl, uniformUrl, meetnowUrl, statisUrl;

    /**
     * Passed into every builder, so all five clients share the same HttpRequestHelper settings and
     * differ only in base URL and converter.
     */
    private Config config;

    /**
     * No client is created here; construction is deferred until a getter is first called, so host
     * URLs that are only set later in startup are still picked up.
     */
    public ServerAPIAdapter(Config config) {
        this.config = config;
    }

    /**
     * Rebuilds when no client exists yet or the uniform host URL has changed; TextUtils.equals
     * treats two nulls as equal, so a null URL that stays null does not force a rebuild. Example:
     * built with host A, a later call after the host becomes B sees A != B, rebuilds with B and
     * stores B, and further calls reuse it.
     */
    public IServerAPI getJoinConferService() {
        // This check uses joinUniformUrl, not uniformUrl, so this client and uniformService each
        // notice a uniform host change on their own first call after it.
        if (null == joinConferService || !TextUtils.equals(joinUniformUrl, TangSdkApp.getUniformHostUrl())) {
            // The URL is stored before the build, so if the build throws, the field already holds
            // the new URL while the old client, if any, stays cached and matches the URL on the
            // next call.
            joinUniformUrl = TangSdkApp.getUniformHostUrl();
            // JoinConferRespConverter decodes responses for the calls routed through this getter:
            // login, joinConference, getUserInfo and wxVerificationCode.
            joinConferService = new HttpRequestHelper.Builder<IServerAPI>()
                .config(config)
                .baseUrl(joinUniformUrl)
                .setConverterAdapter(new JoinConferRespConverter())
                .sericeClass(IServerAPI.class)
                .build()
                .getService();
        }

        return joinConferService;
    }

    /**
     * Same rebuild rule against the meet-service host; no converter adapter is set, so responses
     * are decoded with whatever default HttpRequestHelper applies.
     */
    public IServerAPI getMeetingService() {
        if (null == meetingService || !TextUtils.equals(meetServiceUrl, TangSdkApp.getMeetserviceHostUrl())) {
            meetServiceUrl = TangSdkApp.getMeetserviceHostUrl();
            meetingService = new HttpRequestHelper.Builder<IServerAPI>()
                .config(config)
                .baseUrl(meetServiceUrl)
                .sericeClass(IServerAPI.class)
                .build()
                .getService();
        }

        return meetingService;
    }

    /**
     * Uses StringRespConverter, which fits getUpdateVersionInfo, the one call routed here,
     * returning Observable<String> rather than a BaseResponse wrapper.
     */
    public IServerAPI getMeetnowService() {
        if (null == meetnowService || !TextUtils.equals(meetnowUrl, TangSdkApp.getMeetnowHostUrl())) {
            meetnowUrl = TangSdkApp.getMeetnowHostUrl();
            meetnowService = new HttpRequestHelper.Builder<IServerAPI>()
                .config(config)
                .baseUrl(meetnowUrl)
                .setConverterAdapter(new StringRespConverter())
                .sericeClass(IServerAPI.class)
                .build()
                .getService();
        }

        return meetnowService;
    }

    /**
     * Client for most endpoints in this class; shares the uniform host with getJoinConferService
     * but uses the builder's default converter.
     */
    public IServerAPI getUniformService() {
        if (null == uniformService || !TextUtils.equals(uniformUrl, TangSdkApp.getUniformHostUrl())) {
            uniformUrl = TangSdkApp.getUniformHostUrl();
            uniformService = new HttpRequestHelper.Builder<IServerAPI>()
                .config(config)
                .baseUrl(uniformUrl)
                .sericeClass(IServerAPI.class)
                .build()
                .getService();
        }

        return uniformService;
    }

    /**
     * Client for the statistic host; the only call routed here is the FeedbackRequest overload of
     * feedback.
     */
    public IServerAPI getStatisService() {
        if (null == statisService || !TextUtils.equals(statisUrl, TangSdkApp.getStatisticHostUrl())) {
            statisUrl = TangSdkApp.getStatisticHostUrl();
            statisService = new HttpRequestHelper.Builder<IServerAPI>()
                .config(config)
                .baseUrl(statisUrl)
                .sericeClass(IServerAPI.class)
                .build()
                .getService();
        }

        return statisService;
    }

    @Override
    public Observable<BaseResponse<LoginResp>> login(LoginReq req) {
        // Login goes through the join client so its response is parsed by JoinConferRespConverter
        // rather than the default converter.
        return getJoinConferService().login(req);
    }

    @Override
    public Observable<BaseResponse> joinConference(JoinConferenceReq req) {
        // Returns a raw BaseResponse with no type argument; its payload shape is whatever
        // JoinConferRespConverter produces.
        return getJoinConferService().joinConference(req);
    }

    @Override
    public Observable<BaseResponse<StatusResp>> modifyUserInfo(ModifyUserReq req) {
        return getUniformService().modifyUserInfo(req);
    }

    @Override
    public Observable<BaseResponse<List<ConfListResp>>> getTimelyconfList(UserIdReq req) {
        return getUniformService().getTimelyconfList(req);
    }

    @Override
    public Observable<VersionResp> getVersion(String url, String userId, String siteId) {
        // The url argument is forwarded as-is next to userId and siteId; how IServerAPI uses it is
        // not decided here.
        return getUniformService().getVersion(url, userId, siteId);
    }

    @Override
    public Observable<BaseResponse<String>> getConfLinkToUC(ConfLinkToUCReq req, String caller) {
        // caller is passed through as a separate argument alongside the request body.
        return getUniformService().getConfLinkToUC(req, caller);
    }

    @Override
    public Observable<BaseResponse<String>> logoutAccount(String sso) {
        return getUniformService().logoutAccount(sso);
    }

    @Override
    public Observable<BaseResponse<String>> sendPhoneCode(SendPhoneCodeReq req) {
        return getUniformService().sendPhoneCode(req);
    }

    @Override
    public Observable<BaseResponse<String>> sendRegistActiveCode(SendPhoneCodeReq req) {
        return getUniformService().sendRegistActiveCode(req);
    }

    @Override
    public Observable<BaseResponse<RegisterVerifyResp>> registerValidActiveCode(ReqVerfyResetPhoneCode
                                                                                        reqVerfyResetReq) {
        // Same request type as validActiveCode, but this call returns a typed RegisterVerifyResp
        // instead of a plain string.
        return getUniformService().registerValidActiveCode(reqVerfyResetReq);
    }

    @Override
    public Observable<BaseResponse<MeetingInfoResp>> getMeetingInfo(MeetingInfoReq req) {
        return getUniformService().getMeetingInfo(req);
    }

    @Override
    public Observable<BaseResponse<ContactsListData>> getContactsList(ReqContactsList reqContactsListReq,
                                                                      String caller) {
        return getUniformService().getContactsList(reqContactsListReq, caller);
    }

    @Override
    public Observable<BaseResponse<String>> validActiveCode(ReqVerfyResetPhoneCode reqVerfyResetReq) {
        return getUniformService().validActiveCode(reqVerfyResetReq);
    }

    @Override
    public Observable<BaseResponse<String>> resetPassword(ReqResetPwd reqResetPwdReq) {
        return getUniformService().resetPassword(reqResetPwdReq);
    }

    @Override
    public Observable<BaseResponse<LoginResp>> resetPasswordNoUserId(ReqResetPwdNoUserId resetPwdReq) {
        // Unlike resetPassword, this variant returns a LoginResp, so the caller gets user data
        // back from a password reset.
        return getUniformService().resetPasswordNoUserId(resetPwdReq);
    }

    @Override
    public Observable<BaseResponse<String>> sendResetRequest(ReqReset reqResetReq) {
        return getUniformService().sendResetRequest(reqResetReq);
    }

    @Override
    public Observable<BaseResponse<String>> getConferenceList(ReqConferenceList reqConferenceListReq) {
        return getUniformService().getConferenceList(reqConferenceListReq);
    }

    @Override
    public Observable<BaseResponse<EnterpriseContactsData>> getNodeInfoById(String nodeId,
                                                                            String orderType,
                                                                            String sessionId,
                                                                            String language) {
        // All four values are forwarded as strings in the given order; no defaults are filled in
        // for null or empty values.
        return getUniformService().getNodeInfoById(nodeId, orderType, sessionId, language);
    }

    @Override
    public Observable<BaseResponse<SearchContactsData>> searchContacts(String sessionId,
                                                                       String pageSize,
                                                                       String offset,
                                                                       String content) {
        // pageSize and offset travel as strings, so any numeric check is left to the caller or the
        // server.
        return getUniformService().searchContacts(sessionId, pageSize, offset, content);
    }

    @Override
    public Observable<BaseResponse<String>> uploadAddressBook(ReqUploadAddressBook reqUploadAddressBookReq,
                                                              String caller) {
        return getUniformService().uploadAddressBook(reqUploadAddressBookReq, caller);
    }

    @Override
    public Observable<BaseResponse<ConferenceBaseInfoResp>> getConferenceBaseInfoById(String callId,
                                                                                      String userId) {
        return getUniformService().getConferenceBaseInfoById(callId, userId);
    }

    @Override
    public Observable<BaseResponse<LoginResp>> getUserInfo(GetUserInfoReq getUserInfoReq) {
        // Routed to the join client like login, so both produce LoginResp through the same
        // converter.
        return getJoinConferService().getUserInfo(getUserInfoReq);
    }

    @Override
    public Observable<BaseResponse<String>> applyAccount(ApplyAccountReq applyAccountReq) {
        return getUniformService().applyAccount(applyAccountReq);
    }

    @Override
    public Observable<BaseResponse<InviteeInfoResp>> getInviteeInfoMeeting(String sessionId,
                                                                           String site) {
        return getUniformService().getInviteeInfoMeeting(sessionId, site);
    }

    @Override
    public Observable<WxLoginResp> access_token(String appId, String appSecret, String code,
                                                String grant_type) {
        // Arguments are forwarded in order to the uniform client; the response is WxLoginResp, not
        // wrapped in BaseResponse like most calls here.
        return getUniformService().access_token(appId, appSecret, code, grant_type);
    }

    @Override
    public Observable<BaseResponse<GetWxUserInfoResp>> getWxUserInfo(GetWxUserInfoReq req) {
        return getUniformService().getWxUserInfo(req);
    }

    @Override
    public Observable<BaseResponse<WxLoginResistResp>> wxSendRegistActiveCode(WxSendRegistActiveCodeReq
                                                                                      req) {
        return getUniformService().wxSendRegistActiveCode(req);
    }

    @Override
    public Observable<BaseResponse<LoginResp>> wxVerificationCode(WxVerificationCodeReq req) {
        // Sent through the join client, as it returns LoginResp like the other login-style calls.
        return getJoinConferService().wxVerificationCode(req);
    }

    @Override
    public Observable<BaseResponse<WxBindingResp>> wxBinding(WxBindingReq req) {
        return getUniformService().wxBinding(req);
    }

    @Override
    public Observable<BaseResponse<String>> wxUnbundling(WxUnbundlingReq req) {
        return getUniformService().wxUnbundling(req);
    }

    @Override
    public Observable<BaseResponse<String>> checkIn(RollCallReq req) {
        return getUniformService().checkIn(req);
    }

    @Override
    public Observable<BaseResponse<AttendeeSignResp>> getAttendeeSign(RollCallReq req) {
        // Uses the same RollCallReq type as checkIn; only the endpoint and response type differ.
        return getUniformService().getAttendeeSign(req);
    }

    @Override
    public Observable<BaseResponse<GetAllContactsResp>> getAllContactsByOrgId(String orgId, String
            from, String userId) {
        return getUniformService().getAllContactsByOrgId(orgId, from, userId);
    }

    @Override
    public Observable<BaseResponse<UploadlogResp>> uploadlog(String appCode, String version, String
            type, String language, String siteId, String userId, File file) {
        // Wraps the file as a multipart form part named file, using the file's own name and a
        // multipart/form-data media type; a null file throws at file.getName() before any client
        // is touched.
        MultipartBody.Part contactUploadFile = MultipartBody.Part.createFormData("file", file.getName(),
            RequestBody.create(MediaType.parse("multipart/form-data"), file));
        // Sent through the meet-service client, unlike the other upload calls in this class, which
        // go through the uniform client.
        return getMeetingService().uploadlog(appCode, version, type, language, siteId, userId,
            contactUploadFile);
    }

    @Override
    public Observable<BaseResponse<String>> feedback(FeedbackReq feedbackReq) {
        // Resolved at compile time by argument type: a FeedbackReq comes here to the meet-service
        // client, while a FeedbackRequest goes to the statistic client.
        return getMeetingService().feedback(feedbackReq);
    }

    @Override
    public Observable<BaseResponse<ContactDeleteResp>> deleteServerContact(ContactDeleteReq
                                                                                   contactDeleteReq) {
        // The contact calls from here through uploadContacts all use the uniform client and pass
        // their request objects through unchanged.
        return getUniformService().deleteServerContact(contactDeleteReq);
    }

    @Override
    public Observable<BaseResponse<ContactGetResp>> incrementalGet(ContactGetReq contactGetIncReq) {
        return getUniformService().incrementalGet(contactGetIncReq);
    }

    @Override
    public Observable<BaseResponse<ContactListResp>> getContactFromServer(ContactGetReq contactGetReq) {
        return getUniformService().getContactFromServer(contactGetReq);
    }

    @Override
    public Observable<BaseResponse<ContactUploadResp>> uploadContacts(ContactUploadReqNew contactUploadReq) {
        return getUniformService().uploadContacts(contactUploadReq);
    }

    @Override
    public Observable<BaseResponse<String>> reportAccept(ReportAcceptReq reportAcceptReq) {
        return getUniformService().reportAccept(reportAcceptReq);
    }

    @Override
    public Observable<BaseResponse<ShortLinkResp>> getShortLinkConfData(ShortLinkReq shortLinkReq) {
        // Short-link conference data comes from the meet-service host, not the uniform host.
        return getMeetingService().getShortLinkConfData(shortLinkReq);
    }

    @Override
    public Observable<BaseResponse<String>> feedbackMailVSec(FeedbackMailVSecReq feedbackMailVSecReq) {
        // Also on the meet-service host, like the FeedbackReq overload of feedback.
        return getMeetingService().feedbackMailVSec(feedbackMailVSecReq);
    }

    @Override
    public Observable<BaseResponse<Object>> stopConference(StopConferenceRequest stopConferenceRequest) {
        // The result is typed BaseResponse<Object>, so the caller has to interpret the payload.
        return getUniformService().stopConference(stopConferenceRequest);
    }

    @Override
    public Observable<String> getUpdateVersionInfo(String versionCode,
                                                                String language,
                                                                String platform,
                                                                String appId) {
        // The only call through the meetnow client; its string converter hands back the body as a
        // String for the caller to parse.
        return getMeetnowService().getUpdateVersionInfo(versionCode, language, platform, appId);
    }

    @Override
    public Observable<Object> getSiteConfig(String createProductVersion) {
        // Returns Observable<Object> with no BaseResponse wrapper, unlike most uniform-host calls.
        return getUniformService().getSiteConfig(createProductVersion);
    }

    @Override
    public Observable<BaseResponse<GetInterfaceDomainResp>> getInterfaceDomain() {
        // Takes no arguments; like every uniform call it reads the uniform host URL each time it
        // runs.
        return getUniformService().getInterfaceDomain();
    }

    @Override
    public Observable<BaseResponse<String>> feedback(FeedbackRequest feedbackReq) {
        // The FeedbackRequest overload; passing a FeedbackReq instead selects the meet-service
        // version above.
        return getStatisService().feedback(feedbackReq);
    }

    @Override
    public Observable<BaseResponse<ClusterStatusResp>> getClusterStatus(ClusterStatusReq clusterStatusReq) {
        // Cluster and login status queries both go to the meet-service host.
        return getMeetingService().getClusterStatus(clusterStatusReq);
    }

    @Override
    public Observable<BaseResponse<LoginStatusResp>> getLoginStatus(LoginStatusReq loginStatusReq) {
        return getMeetingService().getLoginStatus(loginStatusReq);
    }

    @Override
    public Observable<BaseResponse<SecondaryDataResp>> getJoinSecondaryData(SecondaryDataReq req) {
        // The last uniform-host call; the request is forwarded without changes.
        return getUniformService().getJoinSecondaryData(req);
    }
}
