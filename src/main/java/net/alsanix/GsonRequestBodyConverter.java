/*
 * Serializes a value into a JSON request body by writing it through Gson into an in-memory buffer.
 */
package net.alsanix;

import retrofit2.Converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

/**
 * 用Gson转json，请求
 *
 * @param <T> Type
 */
public final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

  public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
  public static final Charset UTF_8 = Charset.forName("UTF-8");

  public final Gson gson;
  public final TypeAdapter<T> adapter;

  public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {

    this.gson = gson;
    this.adapter = adapter;
  }

  @Override
  public RequestBody convert(T value) throws IOException {

    Buffer buffer = new Buffer();
    // Characters are encoded as UTF-8, matching the charset declared in JSON_MEDIA_TYPE.
    Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
    JsonWriter jsonWriter = gson.newJsonWriter(writer);
    adapter.write(jsonWriter, value);
    // Closing flushes the writer chain into the buffer; reading before this could lose buffered
    // characters.
    jsonWriter.close();
    // readByteString takes the whole buffer content as the request body.
    return RequestBody.create(JSON_MEDIA_TYPE, buffer.readByteString());
  }
}
