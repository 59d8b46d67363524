package app.options;

import f3.v_2;

/**
 * An {@link Encoder} for resources holding data of type {@code T}.
 *
 * @param <T> The type of the resource's data.
 */
public interface ResourceDecoderProvider<T> extends Encoder<v_2<T>> {

  /**
   * Returns the encode strategy to use for the given options.
   *
   * @param options Options to apply when encoding the resource.
   */
  EncodeStrategy getEncoder(Options options);
}
