/*
 * Holds the application-wide objects and builds them lazily. Each provider field wraps a
 * SwitchingProvider in DoubleCheck, and the provider's id selects a case in one switch, so an
 * object is created on its first get() and that instance is returned afterwards. Cases obtain
 * their dependencies by calling other provider fields on the same component, so the network stack
 * and the preference, monitor and VPN objects resolve in dependency order on demand. Child
 * components receive this instance and read the provider fields directly.
 */
package app.di;

import android.content.Context;

import app.network.ApiService;
import net.alsanix.GsonConverterFactory;
import app.network.interceptor.DomainRetryInterceptor;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;
import app.network.ApiRepository;
import app.network.DomainManager;
import app.network.RequestParamsBuilder;
import app.network.ResultCallAdapterFactory;
import retrofit2.Retrofit;
import preferences.PreferenceStore;

import com.lorrolia.app.LorroLiaApp;
import com.lorrolia.app.vpn.NetworkMonitor;
import com.lorrolia.app.vpn.VpnManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public final class SingletonComponentImpl extends SingletonComponentBase {
  public final ApplicationContextModule applicationContextModule;

  /**
   * Field initializers run before the constructor body, so this reference is already set when the
   * constructor passes it to each SwitchingProvider.
   */
  public final SingletonComponentImpl singletonComponentImpl = this;

  public final Provider<DomainManager> provideDomainManagerProvider;

  public final Provider<DomainRetryInterceptor> provideEncryptInterceptorProvider;

  public final Provider<OkHttpClient> provideOkHttpClientProvider;

  public final Provider<Gson> provideGsonProvider;

  public final Provider<Retrofit> provideRetrofitProvider;

  public final Provider<ApiService> provideApiServiceProvider;

  public final Provider<RequestParamsBuilder> provideRequestParamsBuilderProvider;

  public final Provider<ApiRepository> provideApiRepositoryProvider;

  public final Provider<PreferenceStore> provideUserPreferencesProvider;

  public final Provider<NetworkMonitor> provideNetworkMonitorProvider;

  public final Provider<VpnManager> provideVpnProvider;

  /**
   * Nothing is created here; each provider only records its id. Assignment order does not decide
   * creation order, because a case reads the other provider fields only when get() runs, after
   * construction has finished.
   */
  public SingletonComponentImpl(ApplicationContextModule applicationContextModuleParam) {
    this.applicationContextModule = applicationContextModuleParam;
    this.provideDomainManagerProvider = DoubleCheck.provider(new SwitchingProvider<DomainManager>(singletonComponentImpl, 5));
    this.provideEncryptInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<DomainRetryInterceptor>(singletonComponentImpl, 4));
    this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonComponentImpl, 3));
    this.provideGsonProvider = DoubleCheck.provider(new SwitchingProvider<Gson>(singletonComponentImpl, 6));
    this.provideRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonComponentImpl, 2));
    this.provideApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<ApiService>(singletonComponentImpl, 1));
    this.provideRequestParamsBuilderProvider = DoubleCheck.provider(new SwitchingProvider<RequestParamsBuilder>(singletonComponentImpl, 7));
    this.provideApiRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ApiRepository>(singletonComponentImpl, 0));
    this.provideUserPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<PreferenceStore>(singletonComponentImpl, 8));
    this.provideNetworkMonitorProvider = DoubleCheck.provider(new SwitchingProvider<NetworkMonitor>(singletonComponentImpl, 9));
    this.provideVpnProvider = DoubleCheck.provider(new SwitchingProvider<VpnManager>(singletonComponentImpl, 10));
  }

  @Override
  public Set<Boolean> getDisableFragmentGetContextFix() {
    // An empty set means no binding supplies this flag, so the library's default fragment context
    // behaviour applies.
    return Collections.emptySet();
  }

  @Override
  public void injectApplication(LorroLiaApp app) {
  }

  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    // Each call returns a new retained builder that points back at this component.
    return new ActivityRetainedComponentBuilderImpl(singletonComponentImpl);
  }

  @Override
  public ServiceComponentBuilder serviceComponentBuilder() {
    return new ServiceComponentBuilderImpl();
  }

  /**
   * Maps an integer id to one binding. The DoubleCheck wrapper makes each case run once per id;
   * calling get() on a bare SwitchingProvider would build a new object every time.
   */
  public static final class SwitchingProvider<T> implements Provider<T> {
    public final SingletonComponentImpl singletonComponentImpl;

    public final int id;

    public SwitchingProvider(SingletonComponentImpl singletonComponentImpl, int id) {
      this.singletonComponentImpl = singletonComponentImpl;
      this.id = id;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public T get() {
      SingletonComponentImpl component = singletonComponentImpl;
      int providerId = id;
      // An id outside 0 to 10 reaches the default branch and throws AssertionError, so a new
      // binding needs both a provider field with a fresh id and a matching case.
      switch (providerId) {
        // The first ApiRepository request resolves this chain: ApiService (1), Retrofit (2),
        // OkHttpClient (3), DomainRetryInterceptor (4) and DomainManager (5), plus
        // RequestParamsBuilder (7) and Gson (6).
        case 0:
          {
            ApiService apiService = component.provideApiServiceProvider.get();
            RequestParamsBuilder requestBuilder = component.provideRequestParamsBuilderProvider.get();
            // DomainManager and Gson were already built while ApiService was being resolved, so
            // these calls return the cached instances, and the repository and the interceptor
            // share one DomainManager.
            DomainManager domainManager = component.provideDomainManagerProvider.get();
            Gson gson = component.provideGsonProvider.get();
            return (T) new ApiRepository(apiService, requestBuilder, domainManager, gson);
          }
        case 1:
          // The Retrofit instance is cached, so the first ApiService request also builds Retrofit
          // and everything beneath it.
          return (T) component.provideRetrofitProvider.get().create(ApiService.class);
        case 2:
          // The client and Gson come from cached providers, so this case triggers creation of the
          // OkHttpClient, its interceptor, DomainManager and Gson if none exist yet.
          return (T) new Retrofit.Builder().client(component.provideOkHttpClientProvider.get()).baseUrl("https://placeholder.local/")
              .addConverterFactory(new ResultCallAdapterFactory()).addConverterFactory(new GsonConverterFactory(component.provideGsonProvider.get())).build();
        case 3:
          {
            DomainRetryInterceptor encryptInterceptor = component.provideEncryptInterceptorProvider.get();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            TimeUnit unit = TimeUnit.SECONDS;
            // Connect, read and write timeouts are each 30 seconds. DomainRetryInterceptor is added as
            // an application interceptor, so it sees every call before OkHttp's network layer.
            OkHttpClient client = builder.connectTimeout(30L, unit).readTimeout(30L, unit)
                .writeTimeout(30L, unit).addInterceptor(encryptInterceptor).build();
            // Throws NullPointerException if the built client were null, the same check applied to
            // provided values.
            dagger.internal.Preconditions.checkNotNullFromProvides(client);
            return (T) client;
          }
        case 4:
          {
            DomainManager domainManager = component.provideDomainManagerProvider.get();
            // Shares the cached DomainManager with ApiRepository instead of creating its own.
            return (T) new DomainRetryInterceptor(domainManager);
          }
        case 5:
          {
            // ApplicationContextModule supplies the application context rather than an activity,
            // so this long-lived object does not hold on to any activity.
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule);
            return (T) new DomainManager(context);
          }
        case 6:
          {
            // Lenient mode lets Gson accept non-strict JSON such as unquoted names or
            // single-quoted strings. This one instance is shared by Retrofit, the repository, the
            // preferences and the VPN manager.
            Gson gson = new GsonBuilder().setLenient().create();
            return (T) gson;
          }
        case 7:
          {
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule);
            return (T) new RequestParamsBuilder(context);
          }
        case 8:
          // Uses the cached Gson, so stored preferences and network responses are handled with the
          // same lenient settings.
          return (T) new PreferenceStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
              component.provideGsonProvider.get());
        case 9:
          return (T) new NetworkMonitor(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));
        case 10:
          // The first VpnManager request reuses PreferenceStore, Gson and NetworkMonitor if
          // earlier calls built them, and otherwise creates them now through cases 8, 6 and 9.
          return (T) new VpnManager(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
              component.provideUserPreferencesProvider.get(), component.provideGsonProvider.get(),
              component.provideNetworkMonitorProvider.get());
        default:
          throw new AssertionError(providerId);
      }
    }
  }
}
