/*
 * Implements the fragment component. It injects fragments with singleton objects, builds
 * components for views hosted in fragments, and forwards ViewModel factory requests to its
 * activity component.
 */
package app.di;

import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import app.ui.recommend.RecommendAppFragment;
import com.lorrolia.app.ui.main.AcceleratorFragment;

public final class FragmentComponentImpl extends FragmentComponentBase {
  public final SingletonComponentImpl singletonComponent;

  /**
   * Kept so that fragments obtain their ViewModel factory through the activity component.
   */
  public final ActivityComponentImpl activityComponentImpl;

  public FragmentComponentImpl(SingletonComponentImpl singletonComponent,
      ActivityRetainedComponentImpl activityRetainedComponent,
      ActivityComponentImpl activityComponentImpl) {
    this.singletonComponent = singletonComponent;
    this.activityComponentImpl = activityComponentImpl;
  }

  @Override
  public void injectFragment(RecommendAppFragment recommendAppFragment) {
    // Both values come from cached singleton providers, so the fragment shares them with every
    // activity.
    recommendAppFragment.apiRepository = singletonComponent.provideApiRepositoryProvider.get();
    recommendAppFragment.gson = singletonComponent.provideGsonProvider.get();
  }

  @Override
  public void inject(AcceleratorFragment fragment) {
  }

  @Override
  public void onFragmentStart() {
  }

  @Override
  public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder(
      ) {
    return new ViewWithFragmentComponentBuilderImpl();
  }

  @Override
  public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory(
      ) {
    // Delegating means fragment ViewModels use the same key set as the activity, though each call
    // still receives a newly built factory.
    return activityComponentImpl.getHiltInternalFactoryFactory();
  }
}
