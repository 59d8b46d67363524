/*
 * Collects a SavedStateHandle and a ViewModelLifecycle for a view model, then builds a
 * ViewModelComponentImpl from the application and activity-retained components given at
 * construction. build needs both setters to have been called first.
 */
package app.di;

import androidx.lifecycle.SavedStateHandle;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.internal.Preconditions;

public final class ViewModelComponentBuilderImpl implements ViewModelComponentBuilder {
  public final SingletonComponentImpl applicationComponent;

  public final ActivityRetainedComponentImpl activityRetainedComponent;

  public SavedStateHandle savedStateHandle;

  public ViewModelLifecycle viewModelLifecycle;

  /**
   * The parent components are stored as given, without null checks.
   */
  public ViewModelComponentBuilderImpl(SingletonComponentImpl applicationComponent,
      ActivityRetainedComponentImpl activityRetainedComponent) {
    this.applicationComponent = applicationComponent;
    this.activityRetainedComponent = activityRetainedComponent;
  }

  @Override
  public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
    // Both setters reject null at once and return this for chaining.
    this.savedStateHandle = Preconditions.checkNotNull(handle);
    return this;
  }

  @Override
  public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
    this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
    return this;
  }

  @Override
  public ViewModelComponent build() {
    // A missing value throws IllegalStateException, and the handle is checked first.
    Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
    Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
    // Only the two parent components reach the new component.
    return new ViewModelComponentImpl(applicationComponent, activityRetainedComponent);
  }
}
