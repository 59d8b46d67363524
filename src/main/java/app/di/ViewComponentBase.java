/*
 * Declares the view-level component type under the view scope; it adds no bindings of its own.
 */
package app.di;

import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.internal.GeneratedComponent;

@ViewScoped
public abstract class ViewComponentBase implements ViewComponent, GeneratedComponent {
}
