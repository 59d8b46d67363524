/*
 * Builds a FragmentComponentImpl for one fragment. ActivityComponentImpl creates this builder with
 * all three ancestor components, the caller sets the fragment, and build() passes the ancestors
 * on.
 */
package app.di;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.internal.Preconditions;

public final class FragmentComponentBuilderImpl implements FragmentComponentBuilder {
  public final SingletonComponentImpl singletonComponent;

  public final ActivityRetainedComponentImpl activityRetainedComponent;

  public final ActivityComponentImpl activityComponentImpl;

  public Fragment fragment;

  public FragmentComponentBuilderImpl(SingletonComponentImpl singletonComponent,
      ActivityRetainedComponentImpl activityRetainedComponent,
      ActivityComponentImpl activityComponentImpl) {
    this.singletonComponent = singletonComponent;
    this.activityRetainedComponent = activityRetainedComponent;
    this.activityComponentImpl = activityComponentImpl;
  }

  @Override
  public FragmentComponentBuilder fragment(Fragment fragment) {
    // Null is rejected immediately with a NullPointerException.
    this.fragment = Preconditions.checkNotNull(fragment);
    return this;
  }

  @Override
  public FragmentComponent build() {
    // Throws IllegalStateException if fragment(...) was not called; the fragment is only checked
    // here and is not handed to the new component.
    Preconditions.checkBuilderRequirement(fragment, Fragment.class);
    return new FragmentComponentImpl(singletonComponent, activityRetainedComponent, activityComponentImpl);
  }
}
