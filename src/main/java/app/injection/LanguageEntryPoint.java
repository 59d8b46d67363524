/*
 * Hilt activity-component entry point that exposes the injection method for LanguageActivity.
 */
package app.injection;

import com.lorrolia.app.ui.settings.LanguageActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = LanguageActivity.class)
@GeneratedEntryPoint
public interface LanguageEntryPoint {
	void inject(LanguageActivity activity);
}
