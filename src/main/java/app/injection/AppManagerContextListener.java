/*
 * Injects Hilt dependencies into an AppManagerActivity the first time its base activity reports
 * that a context is available.
 */
package app.injection;

import com.lorrolia.app.ui.settings.AppManagerActivity;

import dagger.hilt.internal.UnsafeCasts;

public final class AppManagerContextListener implements androidx.activity.contextaware.OnContextAvailableListener {
	public final AppManagerBaseActivity activity;

	public AppManagerContextListener(AppManagerBaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * 当 Activity Context 可用时执行Hilt注入（仅一次）
	 **/
	@Override
	public final void onContextAvailable(android.content.Context context) {
		// Setting injected first makes repeated callbacks no-ops.
		if (!activity.injected) {
			activity.injected = true;
			// Throws ClassCastException if the generated component does not implement
			// AppManagerEntryPoint.
			AppManagerEntryPoint entryPoint = (AppManagerEntryPoint) activity.generatedComponent();
			// Works only when this base activity instance is actually an AppManagerActivity.
			AppManagerActivity appManagerActivity = (AppManagerActivity) UnsafeCasts.unsafeCast(activity);
			entryPoint.inject(appManagerActivity);
		}
	}
}
