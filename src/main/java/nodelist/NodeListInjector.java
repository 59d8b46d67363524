/*
 * Fragment-component Hilt entry point declaring a single no-argument method, onFragmentStart.
 */
package nodelist;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@GeneratedEntryPoint
public interface NodeListInjector {
  void onFragmentStart();
}
