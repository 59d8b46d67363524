/*
 * Declares the fragment-level component as an abstract class that combines the fragment injectors
 * with the library's fragment contracts. These include the ViewModel factory entry point and the
 * builder for views inside fragments; FragmentComponentImpl implements them.
 */
package app.di;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.internal.GeneratedComponent;

import app.ui.listeners.FragmentInjector;
import nodelist.NodeListInjector;
import recommend.RecommendInjector;

@FragmentScoped
public abstract class FragmentComponentBase implements FragmentInjector, NodeListInjector, RecommendInjector, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
}
