/*
 * Declares the Hilt entry point that the activity component exposes so that MainActivity can
 * receive its field injections through one inject call.
 */
package app.ui.listeners;

import com.lorrolia.app.ui.main.MainActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = MainActivity.class)
@InstallIn({ActivityComponent.class})
@GeneratedEntryPoint
public interface ActivityInjector {

   void inject(MainActivity mainActivity);
}
