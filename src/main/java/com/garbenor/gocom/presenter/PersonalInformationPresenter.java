/*
 * Runs an avatar upload, a fixed greeting and a vCard load for the local user with RxJava 1,
 * delivering results on the Android main thread and binding each subscription to the given
 * RxActivity's lifecycle. The upload posts the cached temporary avatar file, together with the
 * user's JID, to uppic.php on the connection's HTTP host and port, then shows the result in a
 * Toast. The vCard load returns the Observable produced by
 * SimpleXmppObserable.subscribeOnServiceCallback.
 */
package com.garbenor.gocom.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import com.garbenor.base.RxActivity;
import com.garbenor.base.SimpleXmppObserable;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.util.HashMap;

import org.jivesoftware.smack.XMPPException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PersonalInformationPresenter {

    /**
     * 在新线程上传头像，结果以Toast显示
     */
    public void subscribeOnNet(final RxActivity activity){

        // Emits one success message or one error and never calls onCompleted.
        Observable<String> socketObservable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                /**
                 * 上传头像
                 *
                 * params： {upfile    username}
                 */
                Event event= new Event(EventCode.GC_UploadAvatar,
                        getAvatarTempFilePath());
                // The path read back here is the temporary avatar path that was passed to the
                // Event.
                String path = (String) event.getParamAtIndex(0);
                String strUrl = getUrlPrefix() + "uppic.php";
                HashMap<String,String> hashMap = new HashMap<String, String>();
                // The form field "username" carries the local user with the connection's JID
                // suffix added.
                hashMap.put("username", GCIMSystem.mConnection.addJidSuffix(GCApplication.getLocalUser()));
                HashMap<String,String> fileMap = new HashMap<String, String>();
                fileMap.put("upfile",path);
                // Any non-null response counts as success; its content is not inspected.
                String s = HttpUtils.doPost(strUrl,hashMap,fileMap);
                if(s != null){
                    subscriber.onNext("上传图片成功");
                }else{
                    subscriber.onError(new Exception("上传图片失败"));
                }
            }
        });

        // The upload runs on a new thread, and the Toasts run on the main thread, where a Toast
        // must be shown.
        socketObservable.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())  // 观察线程 ：主线程
                        .compose(activity.<String>bindToLifecycle())  //绑定此Activity的生命周期
                        .subscribe(new Subscriber<Object>() {         //subscriber 订阅者 （消费者）
                            @Override
                            public void onCompleted() {

                            }
                            @Override
                            public void onError(Throwable e) {
                                // e.toString() shows the exception class name followed by its
                                // message.
                                Toast.makeText(activity,e.toString(),Toast.LENGTH_SHORT).show();
                            }
                            @Override
                            public void onNext(Object o) {
                                Toast.makeText(activity,o.toString(),Toast.LENGTH_SHORT).show();
                            }
                        });

    }

    /**
     * Builds a plain http URL from the shared GCIMSystem.mConnection, which must already be set.
     */
    protected String getUrlPrefix() {
        return "http://" + GCIMSystem.mConnection.getHttpIp() + ":"
                + GCIMSystem.mConnection.getHttpPort() + "/";
    }

    /**
     * The same fixed file name "tempavatar" in the external cache directory is the file that
     * subscribeOnNet uploads.
     */
    public static String getAvatarTempFilePath(){
        return SystemUtils.getExternalCachePath(XApplication.getApplication()) + File.separator
                + "tempavatar";
    }

    public void  subscribeOnService(final RxActivity activity){
        // Emits one constant string, which onNext shows as a Toast; errors are ignored.
        Observable<String> stringObservable = Observable.just("hello world!");
        stringObservable.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(activity.<String>bindToLifecycle())
                        .subscribe(new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {

                            }
                            @Override
                            public void onError(Throwable e) {

                            }
                            @Override
                            public void onNext(Object o) {
                                Toast.makeText(activity,o.toString(),Toast.LENGTH_SHORT).show();
                            }
                        });
    }

    public Observable personalInformationVCard(final RxActivity activity){
        return new SimpleXmppObserable(){
            @Override
            public void dealWithXmppBackGroud(Subscriber<? super Object> subscriber) {
                Event event = new Event(EventCode.IM_LoadVCard,
                        GCApplication.getLocalUser());
                String jid = (String) event.getParamAtIndex(0);
                // An empty local user returns without emitting, so the subscriber gets neither a
                // value nor an error.
                if(TextUtils.isEmpty(jid)) {
                    return;
                }
                GoComVCard vCard = null;
                try {
                    // An XMPPException becomes a generic network error, and vCard stays null.
                    vCard = GCIMSystem.mConnection.getVCard(jid);
                    subscriber.onNext(vCard);
                } catch (XMPPException e) {
                    e.printStackTrace();
                    subscriber.onError(new Exception("网络连接异常"));
                }
                // The Event's return parameter receives the loaded vCard, or null when the lookup
                // failed.
                event.addReturnParam(vCard);
            }
        }.subscribeOnServiceCallback(activity);
    }
}
