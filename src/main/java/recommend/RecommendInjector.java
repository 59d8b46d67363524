/*
 * Fragment-component Hilt entry point whose method hands a RecommendAppFragment to the graph for
 * field injection.
 */
package recommend;

import app.ui.recommend.RecommendAppFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@GeneratedEntryPoint
public interface RecommendInjector {
  void injectFragment(RecommendAppFragment fragment);
}
