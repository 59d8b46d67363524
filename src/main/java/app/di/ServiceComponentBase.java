/*
 * Declares the service-level component type under the service scope; ServiceComponentImpl extends
 * it.
 */
package app.di;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.internal.GeneratedComponent;

@ServiceScoped
public abstract class ServiceComponentBase implements ServiceComponent, GeneratedComponent {
}
