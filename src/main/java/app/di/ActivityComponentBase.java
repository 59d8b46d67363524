/*
 * Declares the activity-level component type as an abstract class that combines the per-screen
 * injector and entry-point interfaces with the library's activity component contracts.
 * ActivityComponentImpl extends it and supplies the methods. Code holding the component through
 * any one of these interfaces therefore reaches the same object.
 */
package app.di;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.internal.GeneratedComponent;

import async.SplashEntryPoint;
import async.SplashInjector;
import feedback.FeedbackInjector;
import hub.HubInjector;
import app.ui.inject.BuyFlowActivityEntryPoint;
import app.ui.inject.RechargeFeedbackActivityEntryPoint;
import app.injection.AboutUsEntryPoint;
import app.injection.AppManagerEntryPoint;
import app.injection.LanguageEntryPoint;
import app.injection.SettingsEntryPoint;
import invite.GiftCodeInjector;
import invite.InviteRecordInjector;
import invite.ShareCodeInjector;
import app.ui.listeners.ActivityInjector;
import message.MessageDetailInjector;
import message.MessageInjector;
import nodelist.NodeListEntryPoint;
import retrieve.RetrieveEntryPoint;
import retrieve.RetrieveInjector;
import session.SessionInjector;

/**
 * The activity scope ties scoped bindings to one component instance per activity. The library
 * interfaces also require this component to return fragment and view component builders and the
 * ViewModel factory pieces used by the default ViewModel factories.
 */
@ActivityScoped
public abstract class ActivityComponentBase implements RetrieveInjector, RetrieveEntryPoint, FeedbackInjector, InviteRecordInjector, ShareCodeInjector, GiftCodeInjector, ActivityInjector, MessageInjector, MessageDetailInjector, NodeListEntryPoint, BuyFlowActivityEntryPoint, RechargeFeedbackActivityEntryPoint, SessionInjector, AboutUsEntryPoint, AppManagerEntryPoint, LanguageEntryPoint, SettingsEntryPoint, SplashInjector, SplashEntryPoint, HubInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
}
