/*
 * Builds a ServiceComponentImpl. service(...) rejects null, and build() throws
 * IllegalStateException unless a service was set, then creates the component, which takes no
 * arguments.
 */
package app.di;

import android.app.Service;


import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.internal.Preconditions;

public final class ServiceComponentBuilderImpl implements ServiceComponentBuilder {
  public Service service;

  @Override
  public ServiceComponentBuilder service(Service service) {
    this.service = Preconditions.checkNotNull(service);
    return this;
  }

  @Override
  public ServiceComponent build() {
    Preconditions.checkBuilderRequirement(service, Service.class);
    return new ServiceComponentImpl();
  }
}
