/*
 * An answer declared as String skips parsing, so the caller sees the body verbatim even when it is
 * JSON; every other type goes through Gson. Requests are written as JSON by the same Gson.
 */
package com.cydelix.http.converter;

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
 * Converter of the meetnow client: a String answer is handed back as the raw text, other types are
 * parsed as JSON; request objects go as JSON.
 */
public class StringRespConverter extends Converter.Factory {

    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");
    private final Gson gson = new Gson();

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                String body = value.string();
                // The == test matches only the plain String class, so a parameterised type such as
                // BaseResponse<String> is parsed as JSON, with its result field read as a string.
                return type == String.class ? body : gson.fromJson(body, type);
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) {
                return RequestBody.create(JSON, gson.toJson(value));
            }
        };
    }
}
