package app.di;

import com.lorrolia.app.LorroLiaApp;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Entry point installed in the singleton component, tied to the application class LorroLiaApp.
 */
@OriginatingElement(
    topLevelClass = LorroLiaApp.class
)
@InstallIn(SingletonComponent.class)
@GeneratedEntryPoint
public interface SingletonEntryPoint {
  void injectApplication(LorroLiaApp app);
}
