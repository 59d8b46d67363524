package net.alsanix;

import app.retrofit.c0_2;
import app.retrofit.f_2;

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
public final class GsonConverterFactory extends f_2.a_2 {

  public final Gson gson;

  public GsonConverterFactory(Gson gson) {

    this.gson = gson;
  }

  /**
   * Annotations and the retrofit argument are ignored. Only the type selects the adapter.
   */
  @Override
  public f_2<ResponseBody, ?> b(Type type,
      Annotation[] annotations, c0_2 retrofit) {

    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonResponseBodyConverter<>(gson, adapter);
  }

  @Override
  public f_2<?, RequestBody> a(Type type) {

    // Request bodies are written with the same Gson instance and an adapter for the type.
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }
}
