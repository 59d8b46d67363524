package app.options;

import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * A keyed option stored in an {@link Options} object.
 *
 * <p>Equality and hash code depend only on the option's key.
 *
 * @param <T> The type of the option's value.
 */
public final class Option<T> {

  public final T value;
  public final String key;
  public final Updater<T> encoder;
  /**
   * Holds the encoded key, which Options.update() fills lazily. It is volatile so other threads
   * see the cached array.
   */
  public volatile byte[] keyBytes;

  public Option(String key, T t, Updater<T> encoder) {
    // A null or empty key is rejected because equality and hashing depend only on the key.
    if (TextUtils.isEmpty(key)) {
      throw new IllegalArgumentException("Must not be null or empty");
    }
    this.key = key;
    this.value = t;
    this.encoder = encoder;
  }

  /** Updater that writes nothing to the digest. */
  public static final Updater NO_OP_ENCODER =
          new Updater<Object>() {
            @Override
            public void update(
                byte[] keyBytes,
                Object value,
                MessageDigest messageDigest) {
              // Do nothing.
            }
          };

  /**
   * Two options with the same key are equal even if their defaults or encoders differ, so keys
   * must be unique.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof Option) {
      Option<?> other = (Option<?>) o;
      return key.equals(other.key);
    }

    return false;
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  @Override
  public String toString() {
    return "Option{" + "key='" + key + '\'' + '}';
  }

  /** An interface for writing Option values into a message digest. */
  public interface Updater<T> {

    /**
     * Writes the given key bytes and value to the given message digest.
     *
     * @param keyBytes The bytes of the option's key.
     * @param value The value stored for the option.
     * @param messageDigest The MessageDigest to write the bytes to.
     */
    void update(
        byte[] keyBytes,
        T value,
        MessageDigest messageDigest);
  }

  /**
   * Returns a new {@code Option} with the given default value whose updater writes nothing.
   *
   * @param defaultValue The value used when no other value is set.
   * @param key Used to uniquely identify this option.
   * @param <T> The type of the value.
   */
  @SuppressWarnings("unchecked")
  public static <T> Option<T> create(T defaultValue, String key) {
    // The unchecked cast is needed because NO_OP_ENCODER is a raw Updater shared by all value
    // types.
    return new Option<T>(key, defaultValue, NO_OP_ENCODER);
  }
}
