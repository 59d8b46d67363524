/*
 * Hilt entry point installed in the activity component, declaring one injection method that takes
 * no argument.
 */
package hub;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@GeneratedEntryPoint
public interface HubInjector {
  void injectFragmentGetContextFix();
}
