package net.alsanix;

import app.retrofit.f_2;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import z6.e_2;

/**
 * 用Gson转json，请求
 *
 * @param <T> Type
 */
public final class GsonRequestBodyConverter<T> implements f_2<T, RequestBody> {

  public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
  public static final Charset UTF_8 = Charset.forName("UTF-8");

  public final Gson gson;
  public final TypeAdapter<T> adapter;

  public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {

    this.gson = gson;
    this.adapter = adapter;
  }

  @Override
  public RequestBody a(T value) throws IOException {

    // Serializes into the buffer as UTF-8, matching the charset declared in JSON_MEDIA_TYPE.
    e_2 buffer = new e_2();
    Writer writer = new OutputStreamWriter(new z6.f_2(buffer), UTF_8);
    JsonWriter jsonWriter = gson.newJsonWriter(writer);
    adapter.write(jsonWriter, value);
    // Closing flushes the characters still pending in the writers into the buffer before its bytes
    // are read below.
    jsonWriter.close();
    return RequestBody.create(JSON_MEDIA_TYPE, buffer.h(buffer.b));
  }
}
