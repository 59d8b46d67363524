/*
 * Reads a JSON response body into a value with a Gson adapter and always closes the body.
 */
package net.alsanix;

import retrofit2.Converter;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;

import okhttp3.ResponseBody;

/**
 * 用Gson转json，响应
 *
 * @param <T> Type
 */
public final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

  public final Gson gson;
  public final TypeAdapter<T> adapter;

  public GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {

    this.gson = gson;
    this.adapter = adapter;
  }

  @Override
  public T convert(ResponseBody value) throws IOException {

    Reader reader = value.charStream();
    JsonReader jsonReader = gson.newJsonReader(reader);
    try {
      T result = adapter.read(jsonReader);
      // Trailing content is rejected: for a body like {}{} the second object is left over and
      // JsonIOException is thrown.
      if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
        throw new JsonIOException("JSON document was not fully consumed.");
      }
      return result;
    } finally {
      // This runs on success and on any exception, so the response body is always released.
      value.close();
    }
  }
}
