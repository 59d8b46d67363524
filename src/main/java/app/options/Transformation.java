package app.options;

import f3.v_2;

/**
 * Extends Key, so implementations must also write themselves into a MessageDigest through
 * update().
 */
public interface Transformation<T> extends Key {

  /**
   * Returns a {@link v_2} holding the input resource transformed for the given size.
   *
   * @param context A context.
   * @param resource The input {@link v_2} to transform.
   * @param outWidth The requested width of the result.
   * @param outHeight The requested height of the result.
   */
  v_2 transform(com.bumptech.glide.d_2 context,
      v_2 resource, int outWidth, int outHeight);
}
