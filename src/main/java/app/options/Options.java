/*
 * Holds option values keyed by Option and serves as a Glide cache Key. updateDiskCacheKey feeds
 * each stored option through its updater, while getOption falls back to the option's default when
 * it is unset.
 */
package app.options;

import com.bumptech.glide.load.Key;
import java.security.MessageDigest;

public final class Options implements Key {
  public final com.bumptech.glide.util.CachedHashCodeArrayMap<Option<?>, Object> values = new com.bumptech.glide.util.CachedHashCodeArrayMap<>();

  @SuppressWarnings("unchecked")
  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    for (int i = 0; i < values.size(); i++) {
      Option<?> key = values.keyAt(i);
      Object value = values.valueAt(i);

      Option.Updater<Object> encoder = ((Option<Object>) key).encoder;
      // Key bytes are computed lazily and cached on the option.
      if (key.keyBytes == null) {
        // The field is volatile so other threads see the cached bytes; a race only recomputes
        // equal bytes.
        key.keyBytes = key.key.getBytes(Key.CHARSET);
      }
      encoder.update(key.keyBytes, value, messageDigest);
    }
  }

  @SuppressWarnings("unchecked")
  public <T> T getOption(Option<T> option) {
    // containsKey keeps a stored null apart from an absent option: a stored null returns null, and
    // an absent option returns its default.
    return values.containsKey(option) ? (T) values.getOrDefault(option, null) : option.value;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Options) {
      Options other = (Options) o;
      return values.equals(other.values);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    return "Options{" + "values=" + values + '}';
  }
}
