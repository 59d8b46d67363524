/*
 * Retrofit converter factory that turns request and response bodies into and out of JSON with one
 * shared Gson instance. For each declared type it looks up a Gson TypeAdapter and wraps it in the
 * matching converter.
 */
package net.alsanix;

import retrofit2.Converter;
import retrofit2.Retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * 用Gson转json，请求及响应
 */
public final class GsonConverterFactory extends Converter.Factory {

  public final Gson gson;

  public GsonConverterFactory(Gson gson) {

    this.gson = gson;
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type,
      Annotation[] annotations, Retrofit retrofit) {

    // The adapter is resolved when Retrofit asks for a converter, so that converter reuses it for
    // every body.
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonResponseBodyConverter<>(gson, adapter);
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {

    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }
}
