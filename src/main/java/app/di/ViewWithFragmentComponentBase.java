/*
 * Declares the component type for views hosted in fragments, using the view scope; it adds no
 * bindings of its own.
 */
package app.di;

import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.internal.GeneratedComponent;

@ViewScoped
public abstract class ViewWithFragmentComponentBase implements ViewWithFragmentComponent, GeneratedComponent {
}
