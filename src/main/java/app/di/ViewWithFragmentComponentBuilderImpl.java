/*
 * Builder that requires a view before it produces a ViewWithFragmentComponentImpl.
 */
package app.di;

import android.view.View;


import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.internal.Preconditions;

public final class ViewWithFragmentComponentBuilderImpl implements ViewWithFragmentComponentBuilder {
  public View view;

  @Override
  public ViewWithFragmentComponentBuilder view(View view) {
    // Null is rejected when it is set, with a NullPointerException.
    this.view = Preconditions.checkNotNull(view);
    return this;
  }

  @Override
  public ViewWithFragmentComponent build() {
    // Throws IllegalStateException when view() was never called, so callers must set it first.
    Preconditions.checkBuilderRequirement(view, View.class);
    return new ViewWithFragmentComponentImpl();
  }
}
