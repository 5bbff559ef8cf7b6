/*
 * Retrofit service declaring calls that download avatars and other files as raw ResponseBody and
 * upload images as multipart posts; each method returns a Call that runs only when executed or
 * enqueued.
 */
package com.garbenor.gocom.presenter.interfaces;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface AvatarInterface {

    @GET
    Call<ResponseBody> getAvatarResponse(@Url String url);

    /**
     * The leading slash resolves against the host root, dropping any path on the base URL; user is
     * URL-encoded into that segment.
     */
    @GET("/userpic/{user}")
    Call<ResponseBody> getAudioStringResponse(@Path("user") String user);

    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);

    @GET
    Call<ResponseBody> profilePicture(@Url String url);

    @GET("/userpic/sampleuser@demo.head")
    Call<ResponseBody> downloadFileWithFixedUrl();

    @GET("query")
    Call<ResponseBody> query(@Query("id") String id);

    @Multipart
    @POST("/upload")
    Call<ResponseBody> uploadImage(@Part("fileName") String fileName, @Part("file\"; filename=\"image.png\"") RequestBody file);
    @Multipart
    @POST("/upload")
    Call<ResponseBody> uploadImage(@Part("fileName") String fileName,@Part("file\"; filename=\"image.png\"") RequestBody file1,
                                    @Part("file\"; filename=\"image.png\"") RequestBody file2,@Part("file\"; filename=\"image.png\"") RequestBody file3);
}
