package app.options;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.engine.Resource;

/**
 * An {@link Encoder} for resources holding data of type {@code T}.
 *
 * @param <T> The type of the resource's data.
 */
public interface ResourceDecoderProvider<T> extends Encoder<Resource<T>> {

  /**
   * Returns the encode strategy to use for the given options.
   *
   * @param options Options to apply when encoding the resource.
   */
  EncodeStrategy getEncoder(Options options);
}
