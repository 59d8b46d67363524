/*
 * Hilt entry point in the activity component that supplies the method for injecting a
 * SettingsActivity.
 */
package app.injection;

import com.lorrolia.app.ui.settings.SettingsActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = SettingsActivity.class)
@GeneratedEntryPoint
public interface SettingsEntryPoint {
  void inject(SettingsActivity activity);
}
