/*
 * Implements the activity component. Its inject methods fill each activity's fields with objects
 * taken from the singleton component, and it hands out builders for fragment, view and ViewModel
 * components. Each dependency comes from the singleton's caching providers, so all activities
 * share one ApiRepository, Gson and PreferenceStore; only ShareCodeManager is built anew per
 * injection. Child builders receive this component and its parents, which is how fragment
 * components later reach the ViewModel factory defined here.
 */
package app.di;

import com.lorrolia.app.ui.auth.RetrieveActivity;
import com.lorrolia.app.ui.feedback.CustomerServiceActivity;
import com.lorrolia.app.ui.invite.GiftCodeActivity;
import com.lorrolia.app.ui.invite.InviteRecordActivity;
import com.lorrolia.app.ui.invite.ShareCodeActivity;
import com.lorrolia.app.ui.main.MainActivity;
import com.lorrolia.app.ui.message.MessageActivity;
import com.lorrolia.app.ui.message.MessageDetailActivity;
import com.lorrolia.app.ui.recharge.BuyFlowActivity;
import com.lorrolia.app.ui.recharge.RechargeFeedbackActivity;
import com.lorrolia.app.ui.session.SessionActivity;
import com.lorrolia.app.ui.settings.AboutUsActivity;
import com.lorrolia.app.ui.settings.AppManagerActivity;
import com.lorrolia.app.ui.settings.LanguageActivity;
import com.lorrolia.app.ui.settings.SettingsActivity;

import dagger.internal.SetBuilder;
import data.ShareCodeManager;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActivityComponentImpl extends ActivityComponentBase {
  public final SingletonComponentImpl singletonComponent;

  public final ActivityRetainedComponentImpl activityRetainedComponent;

  /**
   * Self reference passed to the fragment builder so fragment components can call back into this
   * activity component.
   */
  public final ActivityComponentImpl activityComponentImpl = this;

  /**
   * Both parents are kept; the retained parent is used only when forwarding it to the fragment and
   * ViewModel builders created below.
   */
  public ActivityComponentImpl(SingletonComponentImpl singletonComponent,
      ActivityRetainedComponentImpl activityRetainedComponent) {
    this.singletonComponent = singletonComponent;
    this.activityRetainedComponent = activityRetainedComponent;
  }

  @Override
  public void inject(AboutUsActivity aboutUsActivity) {
    // The singleton provider caches its first instance, so every activity receives the same
    // PreferenceStore object.
    aboutUsActivity.userPreferences = singletonComponent.provideUserPreferencesProvider.get();
  }

  @Override
  public void inject(LanguageActivity languageActivity) {
    languageActivity.userPreferences = singletonComponent.provideUserPreferencesProvider.get();
  }

  @Override
  public void inject(SettingsActivity settingsActivity) {
    settingsActivity.userPreferences = singletonComponent.provideUserPreferencesProvider.get();
    settingsActivity.apiRepository = singletonComponent.provideApiRepositoryProvider.get();
  }

  @Override
  public void injectBuyFlowActivity(BuyFlowActivity buyFlowActivity) {
    buyFlowActivity.apiRepository = singletonComponent.provideApiRepositoryProvider.get();
    // Gson comes from the same cached provider that Retrofit and PreferenceStore use, so this
    // activity parses JSON with identical lenient settings.
    buyFlowActivity.gson = singletonComponent.provideGsonProvider.get();
  }

  @Override
  public void injectRechargeFeedbackActivity(RechargeFeedbackActivity rechargeFeedbackActivity) {
    rechargeFeedbackActivity.apiRepository = singletonComponent.provideApiRepositoryProvider.get();
    rechargeFeedbackActivity.gson = singletonComponent.provideGsonProvider.get();
  }

  @Override
  public void injectShareCodeActivity(ShareCodeActivity shareCodeActivity) {
    // A new ShareCodeManager is created on each injection, unlike the cached objects it is built
    // from; two ShareCodeActivity instances get separate managers that still share one
    // ApiRepository and PreferenceStore.
    shareCodeActivity.shareCodeManager = new ShareCodeManager(singletonComponent.provideApiRepositoryProvider.get(), singletonComponent.provideUserPreferencesProvider.get());
  }

  @Override
  public void injectInviteRecordActivity(InviteRecordActivity inviteRecordActivity) {
    inviteRecordActivity.apiRepository = singletonComponent.provideApiRepositoryProvider.get();
    inviteRecordActivity.gson = singletonComponent.provideGsonProvider.get();
  }

  @Override
  public void injectGiftCodeActivity(GiftCodeActivity giftCodeActivity) {
    giftCodeActivity.apiRepository = singletonComponent.provideApiRepositoryProvider.get();
    giftCodeActivity.gson = singletonComponent.provideGsonProvider.get();
  }

  @Override
  public void injectMainEntry() {
  }

  @Override
  public void injectViewEntry() {
  }

  @Override
  public void injectServiceEntry() {
  }

  @Override
  public void injectWorkerEntry() {
  }

  @Override
  public void inject(MainActivity mainActivity) {
    mainActivity.userPreferences = singletonComponent.provideUserPreferencesProvider.get();
    mainActivity.apiRepository = singletonComponent.provideApiRepositoryProvider.get();
  }

  @Override
  public void injectFragmentGetContextFix() {
  }

  @Override
  public FragmentComponentBuilder fragmentComponentBuilder() {
    // Each call returns a fresh builder, and the caller must set the fragment before build() or
    // build() throws.
    return new FragmentComponentBuilderImpl(singletonComponent, activityRetainedComponent, activityComponentImpl);
  }

  @Override
  public ViewComponentBuilder viewComponentBuilder() {
    // Constructed with no parent references, unlike the fragment builder above.
    return new ViewComponentBuilderImpl();
  }

  @Override
  public void injectRetrieveActivity(RetrieveActivity retrieveActivity) {
    retrieveActivity.apiRepository = singletonComponent.provideApiRepositoryProvider.get();
  }

  @Override
  public void injectMessageActivity(MessageActivity messageActivity) {
    messageActivity.apiRepository = singletonComponent.provideApiRepositoryProvider.get();
    messageActivity.gson = singletonComponent.provideGsonProvider.get();
  }

  @Override
  public void injectMessageDetailActivity(MessageDetailActivity messageDetailActivity) {
    messageDetailActivity.apiRepository = singletonComponent.provideApiRepositoryProvider.get();
  }

  @Override
  public void injectCustomerServiceActivity(CustomerServiceActivity customerServiceActivity) {
    customerServiceActivity.apiRepository = singletonComponent.provideApiRepositoryProvider.get();
  }

  @Override
  public void inject(AppManagerActivity appManagerActivity) {
    appManagerActivity.userPreferences = singletonComponent.provideUserPreferencesProvider.get();
  }

  @Override
  public void injectSessionActivity(SessionActivity sessionActivity) {
    sessionActivity.apiRepository = singletonComponent.provideApiRepositoryProvider.get();
    sessionActivity.gson = singletonComponent.provideGsonProvider.get();
  }

  @Override
  public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    // Each call builds a new key set and a new ViewModel component builder, so callers receive a
    // fresh factory rather than a shared one.
    Set<String> viewModelKeys = getViewModelKeys();
    return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(viewModelKeys,
        new ViewModelComponentBuilderImpl(singletonComponent, activityRetainedComponent));
  }

  @Override
  public ViewModelComponentBuilder getViewModelComponentBuilder() {
    // Returns a new builder on each call, wired to the same singleton and retained parents as the
    // factory above.
    return new ViewModelComponentBuilderImpl(singletonComponent, activityRetainedComponent);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Set<String> getViewModelKeys() {
    // Sized for the four entries below. The strings are fully qualified class names, so renaming
    // or moving one of those ViewModel classes without updating its string here drops it from this
    // set.
    SetBuilder<String> setBuilder = SetBuilder.newSetBuilder(4);
    setBuilder.add("com.lorrolia.app.ui.auth.LoginViewModel");
    setBuilder.add("com.lorrolia.app.ui.main.MainViewModel");
    setBuilder.add("com.lorrolia.app.ui.node.ProxyListViewModel");
    setBuilder.add("com.lorrolia.app.ui.splash.SplashViewModel");
    // Each call builds and returns a new set holding these four names.
    return setBuilder.build();
  }
}
