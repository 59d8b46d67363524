package app.glide;

import android.content.Context;

/** Module base class that can also adjust builder options. */
public abstract class AppGlideModule extends LibraryGlideModule {
  /**
   * Hook for changing builder options.
   *
   * @param context A context.
   * @param builder The builder to adjust.
   */
  public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
    // Default implementation does nothing.
  }
}
