/*
 * Performs the one-time Hilt member injection into an AboutUsActivity when its base activity's
 * context becomes available.
 */
package app.injection;

import com.lorrolia.app.ui.settings.AboutUsActivity;

import dagger.hilt.internal.UnsafeCasts;

public final class AboutUsContextListener implements androidx.activity.contextaware.OnContextAvailableListener {
	public final AboutUsBaseActivity activity;

	public AboutUsContextListener(AboutUsBaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * 当 Activity Context 可用时执行Hilt注入（仅一次）
	 **/
	@Override
	public final void onContextAvailable(android.content.Context context) {
		// The flag is set before injecting, so a later callback does nothing. Both casts throw
		// unless the types match.
		if (!activity.injected) {
			activity.injected = true;
			((AboutUsEntryPoint) activity.generatedComponent()).inject((AboutUsActivity) UnsafeCasts.unsafeCast(activity));
		}
	}
}
