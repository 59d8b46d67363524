/*
 * Maps view model class names to providers that construct the app's four view models. Each
 * provider is a SwitchingProvider holding the singleton component and an id. Its get switches on
 * the id and calls the matching constructor with dependencies fetched from the singleton
 * component's providers.
 */
package app.di;

import androidx.lifecycle.ViewModel;

import com.lorrolia.app.ui.auth.LoginViewModel;
import com.lorrolia.app.ui.main.MainViewModel;
import com.lorrolia.app.ui.node.ProxyListViewModel;
import com.lorrolia.app.ui.splash.SplashViewModel;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import dagger.internal.MapBuilder;

public final class ViewModelComponentImpl extends ViewModelComponentBase {
  public final SwitchingProvider<LoginViewModel> loginViewModelProvider;

  public final SwitchingProvider<MainViewModel> mainViewModelProvider;

  public final SwitchingProvider<ProxyListViewModel> proxyListViewModelProvider;

  public final SwitchingProvider<SplashViewModel> splashViewModelProvider;

  /**
   * Ids 0 to 3 must match the cases in SwitchingProvider.get. The activity-retained component is
   * accepted but not passed on.
   */
  public ViewModelComponentImpl(SingletonComponentImpl applicationComponent,
      ActivityRetainedComponentImpl activityRetainedComponent) {
    this.loginViewModelProvider = new SwitchingProvider<>(applicationComponent, 0);
    this.mainViewModelProvider = new SwitchingProvider<>(applicationComponent, 1);
    this.proxyListViewModelProvider = new SwitchingProvider<>(applicationComponent, 2);
    this.splashViewModelProvider = new SwitchingProvider<>(applicationComponent, 3);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
    // A capacity of 4 equals the number of entries. The keys are fully qualified class-name
    // strings, written out literally rather than taken from the classes.
    MapBuilder map = MapBuilder.newMapBuilder(4);
    map.put("com.lorrolia.app.ui.auth.LoginViewModel", loginViewModelProvider);
    map.put("com.lorrolia.app.ui.main.MainViewModel", mainViewModelProvider);
    map.put("com.lorrolia.app.ui.node.ProxyListViewModel", proxyListViewModelProvider);
    map.put("com.lorrolia.app.ui.splash.SplashViewModel", splashViewModelProvider);
    return map.build();
  }

  @Override
  public Map<String, Object> getHiltViewModelAssistedMap() {
    // Returns an empty map, so no view model here has an assisted factory.
    return Collections.<String, Object>emptyMap();
  }

  /**
   * One class serves all four view models, and the id picks which constructor get calls.
   */
  public static final class SwitchingProvider<T> implements dagger.internal.Provider<T> {
    public final SingletonComponentImpl applicationComponent;

    public final int id;

    public SwitchingProvider(SingletonComponentImpl applicationComponent, int id) {
      this.applicationComponent = applicationComponent;
      this.id = id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
      switch (id) {
        case 0: // com.lorrolia.app.ui.auth.LoginViewModel 
        // Each get call builds a new view model; whether the dependencies are shared depends on
        // the singleton component's providers.
        return (T) new LoginViewModel(applicationComponent.provideApiRepositoryProvider.get(), applicationComponent.provideGsonProvider.get());

        case 1: // com.lorrolia.app.ui.main.MainViewModel 
        return (T) new MainViewModel(applicationComponent.provideApiRepositoryProvider.get(), applicationComponent.provideUserPreferencesProvider.get(), applicationComponent.provideNetworkMonitorProvider.get(), applicationComponent.provideVpnProvider.get());

        case 2: // com.lorrolia.app.ui.node.ProxyListViewModel 
        return (T) new ProxyListViewModel(applicationComponent.provideApiRepositoryProvider.get());

        case 3: // com.lorrolia.app.ui.splash.SplashViewModel 
        return (T) new SplashViewModel(applicationComponent.provideApiRepositoryProvider.get(), applicationComponent.provideDomainManagerProvider.get(), applicationComponent.provideUserPreferencesProvider.get(), applicationComponent.provideGsonProvider.get());

        // An id outside 0 to 3 fails with an AssertionError carrying the id.
        default: throw new AssertionError(id);
      }
    }
  }
}
