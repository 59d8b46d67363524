/*
 * Hilt entry point installed in the activity component, through which the listener injects members
 * into an AppManagerActivity.
 */
package app.injection;

import com.lorrolia.app.ui.settings.AppManagerActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = AppManagerActivity.class)
@GeneratedEntryPoint
public interface AppManagerEntryPoint {
	void inject(AppManagerActivity appManagerActivity);
}
