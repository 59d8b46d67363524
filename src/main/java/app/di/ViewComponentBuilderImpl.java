/*
 * Builder that requires a view before it produces a ViewComponentImpl.
 */
package app.di;

import android.view.View;


import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.internal.Preconditions;

public final class ViewComponentBuilderImpl implements ViewComponentBuilder {
  public View view;

  @Override
  public ViewComponentBuilder view(View view) {
    // A null view throws here, when it is set.
    this.view = Preconditions.checkNotNull(view);
    return this;
  }

  @Override
  public ViewComponent build() {
    // Throws IllegalStateException if view was never set.
    Preconditions.checkBuilderRequirement(view, View.class);
    return new ViewComponentImpl();
  }
}
