/*
 * Declares the module's HTTP calls as a Retrofit interface, and Retrofit builds the implementation
 * from the annotations. Each method maps to one request whose path is resolved against the
 * client's base URL, except getVersion, which is handed its URL at call time. Every method returns
 * an RxJava 1 Observable, so nothing is sent until it is subscribed, and the Retrofit instance
 * needs a call adapter for rx.Observable plus converters for each body and result type. Most
 * results arrive wrapped in BaseResponse with the payload as its type argument; getVersion,
 * access_token, getUpdateVersionInfo and getSiteConfig return their body unwrapped.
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

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The module's REST endpoints, one path a method, named after it and relative to the host the
 * client was built for (ServerAPIAdapter picks the host). Request objects go as a JSON body; plain
 * string arguments go as query parameters.
 */
public interface IServerAPI {

    /**
     * Yields a LoginResp payload, the same payload type returned by resetPasswordNoUserId,
     * getUserInfo and wxVerificationCode.
     */
    @POST("login")
    Observable<BaseResponse<LoginResp>> login(@Body LoginReq req);

    /**
     * Uses the raw BaseResponse with no type argument, so no payload type is declared and callers
     * get the wrapper without a typed payload.
     */
    @POST("joinConference")
    Observable<BaseResponse> joinConference(@Body JoinConferenceReq req);

    @POST("modifyUserInfo")
    Observable<BaseResponse<StatusResp>> modifyUserInfo(@Body ModifyUserReq req);

    @POST("getTimelyconfList")
    Observable<BaseResponse<List<ConfListResp>>> getTimelyconfList(@Body UserIdReq req);

    @GET
    Observable<VersionResp> getVersion(@Url String url,
            @Query("userId") String userId,
            @Query("siteId") String siteId);

    /**
     * Combines a JSON body with a caller query parameter; getContactsList and uploadAddressBook
     * follow the same body-plus-caller pattern.
     */
    @POST("getConfLinkToUC")
    Observable<BaseResponse<String>> getConfLinkToUC(@Body ConfLinkToUCReq req, @Query("caller") String caller);

    /**
     * A GET, so the sso value travels in the query string and there is no body.
     */
    @GET("logoutAccount")
    Observable<BaseResponse<String>> logoutAccount(@Query("sso") String sso);

    /**
     * sendPhoneCode and sendRegistActiveCode take the same request type and differ only in path.
     */
    @POST("sendPhoneCode")
    Observable<BaseResponse<String>> sendPhoneCode(@Body SendPhoneCodeReq req);

    @POST("sendRegistActiveCode")
    Observable<BaseResponse<String>> sendRegistActiveCode(@Body SendPhoneCodeReq req);

    /**
     * Checks the same request type as validActiveCode, but this path returns a structured
     * RegisterVerifyResp while validActiveCode returns a plain string payload.
     */
    @POST("registerValidActiveCode")
    Observable<BaseResponse<RegisterVerifyResp>> registerValidActiveCode(@Body ReqVerfyResetPhoneCode reqVerfyResetReq);

    @POST("getMeetingInfo")
    Observable<BaseResponse<MeetingInfoResp>> getMeetingInfo(@Body MeetingInfoReq req);

    @POST("getContactsList")
    Observable<BaseResponse<ContactsListData>> getContactsList(@Body ReqContactsList reqContactsListReq,
            @Query("caller") String caller);

    @POST("validActiveCode")
    Observable<BaseResponse<String>> validActiveCode(@Body ReqVerfyResetPhoneCode reqVerfyResetReq);

    @POST("resetPassword")
    Observable<BaseResponse<String>> resetPassword(@Body ReqResetPwd reqResetPwdReq);

    @POST("resetPasswordNoUserId")
    Observable<BaseResponse<LoginResp>> resetPasswordNoUserId(@Body ReqResetPwdNoUserId resetPwdReq);

    @POST("sendResetRequest")
    Observable<BaseResponse<String>> sendResetRequest(@Body ReqReset reqResetReq);

    @POST("getConferenceList")
    Observable<BaseResponse<String>> getConferenceList(@Body ReqConferenceList reqConferenceListReq);

    /**
     * Every argument is a String query parameter, so callers format numeric values such as
     * orderType themselves.
     */
    @GET("getNodeInfoById")
    Observable<BaseResponse<EnterpriseContactsData>> getNodeInfoById(@Query("nodeId") String nodeId,
            @Query("orderType") String orderType,
            @Query("sessionId") String sessionId,
            @Query("language") String language);

    /**
     * Paging values are passed as strings; the caller computes pageSize and offset for each page.
     */
    @GET("searchContacts")
    Observable<BaseResponse<SearchContactsData>> searchContacts(@Query("sessionId") String sessionId,
            @Query("pageSize") String pageSize,
            @Query("offset") String offset,
            @Query("content") String content);

    @POST("uploadAddressBook")
    Observable<BaseResponse<String>> uploadAddressBook(@Body ReqUploadAddressBook reqUploadAddressBookReq,
            @Query("caller") String caller);

    @GET("getConferenceBaseInfoById")
    Observable<BaseResponse<ConferenceBaseInfoResp>> getConferenceBaseInfoById(@Query("callId") String callId,
            @Query("userId") String userId);

    @POST("getUserInfo")
    Observable<BaseResponse<LoginResp>> getUserInfo(@Body GetUserInfoReq getUserInfoReq);

    @POST("applyAccount")
    Observable<BaseResponse<String>> applyAccount(@Body ApplyAccountReq applyAccountReq);

    @GET("getInviteeInfoMeeting")
    Observable<BaseResponse<InviteeInfoResp>> getInviteeInfoMeeting(@Query("sessionId") String sessionId,
            @Query("site") String site);

    /**
     * Returns WxLoginResp directly rather than inside BaseResponse. The query names are sent
     * exactly as written, including grant_type.
     */
    @GET("access_token")
    Observable<WxLoginResp> access_token(@Query("appId") String appId,
            @Query("appSecret") String appSecret,
            @Query("code") String code,
            @Query("grant_type") String grant_type);

    @POST("getWxUserInfo")
    Observable<BaseResponse<GetWxUserInfoResp>> getWxUserInfo(@Body GetWxUserInfoReq req);

    @POST("wxSendRegistActiveCode")
    Observable<BaseResponse<WxLoginResistResp>> wxSendRegistActiveCode(@Body WxSendRegistActiveCodeReq req);

    @POST("wxVerificationCode")
    Observable<BaseResponse<LoginResp>> wxVerificationCode(@Body WxVerificationCodeReq req);

    @POST("wxBinding")
    Observable<BaseResponse<WxBindingResp>> wxBinding(@Body WxBindingReq req);

    @POST("wxUnbundling")
    Observable<BaseResponse<String>> wxUnbundling(@Body WxUnbundlingReq req);

    /**
     * checkIn and getAttendeeSign post the same RollCallReq; the second call reads back the sign
     * state the first one records.
     */
    @POST("checkIn")
    Observable<BaseResponse<String>> checkIn(@Body RollCallReq req);

    @POST("getAttendeeSign")
    Observable<BaseResponse<AttendeeSignResp>> getAttendeeSign(@Body RollCallReq req);

    @GET("getAllContactsByOrgId")
    Observable<BaseResponse<GetAllContactsResp>> getAllContactsByOrgId(@Query("orgId") String orgId,
            @Query("from") String from,
            @Query("userId") String userId);

    @Multipart
    @POST("uploadlog")
    Observable<BaseResponse<UploadlogResp>> uploadlog(@Part("appCode") String appCode,
            @Part("version") String version,
            @Part("type") String type,
            @Part("language") String language,
            @Part("siteId") String siteId,
            @Part("userId") String userId,
            @Part MultipartBody.Part file);

    /**
     * Overloaded with the feedback method further down on the same path. Java picks between them
     * by the static type of the argument, so which JSON shape is sent depends on the request class
     * the caller built.
     */
    @POST("feedback")
    Observable<BaseResponse<String>> feedback(@Body FeedbackReq feedbackReq);

    @POST("deleteServerContact")
    Observable<BaseResponse<ContactDeleteResp>> deleteServerContact(@Body ContactDeleteReq contactDeleteReq);

    /**
     * incrementalGet and getContactFromServer post the same ContactGetReq type but deserialise
     * different payloads: ContactGetResp and ContactListResp.
     */
    @POST("incrementalGet")
    Observable<BaseResponse<ContactGetResp>> incrementalGet(@Body ContactGetReq contactGetIncReq);

    @POST("getContactFromServer")
    Observable<BaseResponse<ContactListResp>> getContactFromServer(@Body ContactGetReq contactGetReq);

    @POST("uploadContacts")
    Observable<BaseResponse<ContactUploadResp>> uploadContacts(@Body ContactUploadReqNew contactUploadReq);

    @POST("reportAccept")
    Observable<BaseResponse<String>> reportAccept(@Body ReportAcceptReq reportAcceptReq);

    @POST("getShortLinkConfData")
    Observable<BaseResponse<ShortLinkResp>> getShortLinkConfData(@Body ShortLinkReq shortLinkReq);

    @POST("feedbackMailVSec")
    Observable<BaseResponse<String>> feedbackMailVSec(@Body FeedbackMailVSecReq feedbackMailVSecReq);

    /**
     * The payload is typed as Object, so callers get no structured result beyond the wrapper.
     */
    @POST("stopConference")
    Observable<BaseResponse<Object>> stopConference(@Body StopConferenceRequest stopConferenceRequest);

    /**
     * Returns the raw body as a String with no BaseResponse, so the Retrofit instance needs a
     * converter that can produce String.
     */
    @GET("getUpdateVersionInfo")
    Observable<String> getUpdateVersionInfo(@Query("versionCode") String versionCode,
            @Query("language") String language,
            @Query("platform") String platform,
            @Query("appId") String appId);

    /**
     * Typed as Object, so whatever the converter builds from the body is handed back without a
     * declared structure.
     */
    @GET("getSiteConfig")
    Observable<Object> getSiteConfig(@Query("createProductVersion") String createProductVersion);

    /**
     * Takes no parameters: a plain GET to the path on the base URL.
     */
    @GET("getInterfaceDomain")
    Observable<BaseResponse<GetInterfaceDomainResp>> getInterfaceDomain();

    @POST("feedback")
    Observable<BaseResponse<String>> feedback(@Body FeedbackRequest feedbackReq);

    @POST("getClusterStatus")
    Observable<BaseResponse<ClusterStatusResp>> getClusterStatus(@Body ClusterStatusReq clusterStatusReq);

    @POST("getLoginStatus")
    Observable<BaseResponse<LoginStatusResp>> getLoginStatus(@Body LoginStatusReq loginStatusReq);

    @POST("getJoinSecondaryData")
    Observable<BaseResponse<SecondaryDataResp>> getJoinSecondaryData(@Body SecondaryDataReq req);
}
