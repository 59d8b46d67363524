package app.glide;

import android.content.Context;

import com.bumptech.glide.Registry;

/** Module base class that can register components with Glide. */
public abstract class LibraryGlideModule {

  /** Allows adding new components or replacing existing components; does nothing by default. */
  public void registerComponents(
      Context context, com.bumptech.glide.Glide glide, Registry registry) {}
}
