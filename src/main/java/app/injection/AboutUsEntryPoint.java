/*
 * Hilt entry point in the activity component that gives AboutUsContextListener the method to
 * inject an AboutUsActivity.
 */
package app.injection;

import com.lorrolia.app.ui.settings.AboutUsActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = AboutUsActivity.class)
@GeneratedEntryPoint
public interface AboutUsEntryPoint {
	void inject(AboutUsActivity activity);
}
