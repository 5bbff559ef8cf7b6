/*
 * Glide module that sets Glide's disk cache and decode format and routes Glide's URL loads through
 * an OkHttp client. The client adds the current httptoken to every request through an interceptor.
 * It also uses the app's SSL socket factory and hostname verifier. Glide calls applyOptions while
 * it builds itself and registerComponents afterwards.
 */
package com.garbenor.gocom.glidemodule;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.utils.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class OkHttpGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        glideConfig(context,builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        OkHttpClient okhttpclient = new OkHttpClient();
        okhttpclient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // A new request carrying the header is built rather than the original being
                // changed, and the token is read for each request.
                return chain.proceed(chain.request().newBuilder().addHeader("httptoken", GoComConnection.getHttpToken()).build());
            }
        });
        // If the SSL context can't be built, the error is printed and the client keeps its default
        // socket factory.
        try {
            okhttpclient.setSslSocketFactory(HttpUtils.getSSlContext().getSocketFactory());
        }catch (Exception e){
            e.printStackTrace();
        }

        okhttpclient.setHostnameVerifier(new HttpUtils.MyHostnameVerifier());
        // Replaces Glide's default loader for GlideUrl, so URL loads go through this client.
        glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okhttpclient));
    }

    public void glideConfig(Context context, GlideBuilder builder) {

        try {
            // getExternalCacheDir can return null when external storage is unavailable; the
            // exception is then caught below and none of the cache or format settings are applied.
            File file = new File(context.getExternalCacheDir().getAbsolutePath() + "/gocom_images/");
            if (!file.exists()) {
                // mkdir creates only the last path part; the external cache directory itself
                // already exists when it is returned.
                file.mkdir();
            }

            // 250 * 1024 * 1024 = 262,144,000 bytes.
            builder.setDiskCache(DiskLruCacheWrapper.get(file, 250 * 1024 * 1024));//设置磁盘缓存位置,250M

            // RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory but dropping
            // alpha.
            builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);


            Glide.setup(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
