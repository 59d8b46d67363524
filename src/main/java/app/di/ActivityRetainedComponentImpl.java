/*
 * Implements the retained-activity component, which sits between the singleton component and each
 * activity component. It hands out activity component builders wired to itself and exposes one
 * cached ActivityRetainedLifecycle.
 */
package app.di;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

public final class ActivityRetainedComponentImpl extends ActivityRetainedComponentBase {
  public final SingletonComponentImpl singletonComponent;

  public final ActivityRetainedComponentImpl activityRetainedComponentImpl = this;

  public final Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

  public ActivityRetainedComponentImpl(SingletonComponentImpl singletonComponent) {
    this.singletonComponent = singletonComponent;
    // DoubleCheck caches the first lifecycle object, so every getActivityRetainedLifecycle() call
    // on this component returns the same instance.
    this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>());
  }

  @Override
  public ActivityComponentBuilder activityComponentBuilder() {
    // Each call gives a new builder, but all activity components built from it share this retained
    // component as their parent.
    return new ActivityComponentBuilderImpl(singletonComponent, activityRetainedComponentImpl);
  }

  @Override
  public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
    return provideActivityRetainedLifecycleProvider.get();
  }

  /**
   * Serves the single binding of this component, so unlike the singleton's SwitchingProvider it
   * needs no id or component reference.
   */
  public static final class SwitchingProvider<T> implements Provider<T> {
    @SuppressWarnings("unchecked")
    @Override
    public T get() {
      return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
    }
  }
}
