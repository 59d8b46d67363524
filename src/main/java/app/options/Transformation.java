package app.options;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;

/**
 * Extends Key, so implementations must also write themselves into a MessageDigest through
 * update().
 */
public interface Transformation<T> extends Key {

  /**
   * Returns a {@link Resource} holding the input resource transformed for the given size.
   *
   * @param context A context.
   * @param resource The input {@link Resource} to transform.
   * @param outWidth The requested width of the result.
   * @param outHeight The requested height of the result.
   */
  Resource transform(com.bumptech.glide.GlideContext context,
      Resource resource, int outWidth, int outHeight);
}
