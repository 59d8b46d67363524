package app.glide;

import android.content.Context;

import com.bumptech.glide.g_2;

/** Module base class that can register components with Glide. */
public abstract class LibraryGlideModule {

  /** Allows adding new components or replacing existing components; does nothing by default. */
  public void registerComponents(
      Context context, com.bumptech.glide.b_2 glide, g_2 registry) {}
}
