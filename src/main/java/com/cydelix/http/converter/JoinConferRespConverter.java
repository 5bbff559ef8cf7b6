/*
 * One factory gives Retrofit a response converter and a request converter for any type. A response
 * is read fully into a string, parsed by Gson into the declared type, and only then, for a
 * BaseResponse, gets the raw text attached, since the transient fullDesc is skipped by Gson.
 */
package com.cydelix.http.converter;

import com.cydelix.http.biz.resp.BaseResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converter of the join client: request objects as JSON, answers parsed into the type asked for;
 * a BaseResponse keeps the answer's text as its fullDesc, which the join failure reports.
 */
public class JoinConferRespConverter extends Converter.Factory {

    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");
    /**
     * One Gson serves both converters; a Gson instance can be used from several threads at once.
     */
    private final Gson gson = new Gson();

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                // string() reads the whole body and closes it, which is why the text is kept in a
                // local: it is used twice, for parsing and for fullDesc.
                String body = value.string();
                Object result = gson.fromJson(body, type);
                // The raw instanceof covers every BaseResponse<T>; fromJson returns null for an
                // empty body, which fails the check and is passed on as null.
                if (result instanceof BaseResponse) {
                    ((BaseResponse) result).setFullDesc(body);
                }
                return result;
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) {
                // Serialises the whole object with its field names as keys; a null value becomes
                // the JSON text null.
                return RequestBody.create(JSON, gson.toJson(value));
            }
        };
    }
}
