package app.glide;

import android.content.Context;

import com.bumptech.glide.Registry;

/** Defines hooks for replacing or adding Glide components and modifying Glide options. */
@Deprecated
public interface LegacyGlideModule {
  /**
   * Hook for changing builder options.
   *
   * @param context A context.
   * @param builder The builder to adjust.
   */
  void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder);

  /**
   * Allows adding new components or replacing existing components.
   *
   * @param context A context.
   * @param glide The Glide object.
   * @param registry The registry to add components to.
   */
  void registerComponents(Context context, com.bumptech.glide.Glide glide,
      Registry registry);
}
