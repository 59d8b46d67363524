/*
 * Declares the Hilt entry point that the fragment component exposes so that AcceleratorFragment
 * can receive its field injections.
 */
package app.ui.listeners;

import com.lorrolia.app.ui.main.AcceleratorFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = AcceleratorFragment.class)
@InstallIn({FragmentComponent.class})
@GeneratedEntryPoint
public interface FragmentInjector {

   void inject(AcceleratorFragment fragment);
}
