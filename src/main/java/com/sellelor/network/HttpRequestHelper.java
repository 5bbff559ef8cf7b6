/*
 * All the wiring happens once, in the private constructor that only Builder.build calls. It builds
 * an OkHttpClient with the Config's time-outs, then a Retrofit with the normalised base URL, the
 * RxJava call adapter and the chosen converter, and finally creates the service proxy that
 * getService returns. A missing Config falls back to the default and a missing converter to Gson,
 * but baseUrl and the service class have no defaults and must be set before build.
 */
package com.sellelor.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds a Retrofit service of the given interface for one base URL: calls return RxJava
 * Observables, bodies are converted by the given converter, or as JSON with Gson.
 */
public class HttpRequestHelper<T> {

    private final T mService;

    private HttpRequestHelper(Builder<T> builder) {
        Config config = builder.config != null ? builder.config : new Config();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(config.getConnectTimeoutSeconds(), TimeUnit.SECONDS)
                .readTimeout(config.getReadTimeoutSeconds(), TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(withSlash(builder.baseUrl))
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(builder.converterFactory != null ? builder.converterFactory
                        : GsonConverterFactory.create())
                .build();
        // Each helper owns its own OkHttpClient and Retrofit, so services built separately do not
        // share a connection pool.
        mService = retrofit.create(builder.serviceClass);
    }

    /**
     * Retrofit resolves the relative paths of the service against a base URL ending in "/".
     */
    private static String withSlash(String url) {
        // For example "api/v1" becomes "api/v1/", while a URL that already ends in a slash is kept
        // as it is.
        return url.endsWith("/") ? url : url + "/";
    }

    public T getService() {
        return mService;
    }

    public static class Builder<T> {

        private Config config;
        private String baseUrl;
        private Converter.Factory converterFactory;
        private Class<T> serviceClass;

        public Builder<T> config(Config config) {
            this.config = config;
            return this;
        }

        public Builder<T> baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * Replaces Gson as the body converter; null keeps the Gson default.
         */
        public Builder<T> setConverterAdapter(Converter.Factory factory) {
            this.converterFactory = factory;
            return this;
        }

        /**
         * Required: the constructor passes it straight to retrofit.create.
         */
        public Builder<T> sericeClass(Class<T> serviceClass) {
            this.serviceClass = serviceClass;
            return this;
        }

        public HttpRequestHelper<T> build() {
            return new HttpRequestHelper<T>(this);
        }
    }
}
