package app.options;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/**
 * Turns a source of type T into a resource holding Z, sized for the requested width and height.
 */
public interface ResourceDecoder<T, Z> {

  /**
   * Returns {@code true} if this decoder can decode the given source with the given options.
   */
  boolean handles(T source, Options options) throws IOException;

  /** Decodes the given source into a resource of about the given size. */
  Resource<Z> decode(
      T source, int width, int height, Options options)
      throws IOException;
}
