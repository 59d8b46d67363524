/*
 * Supplies the Hilt singleton component for the application and injects the application into it.
 * The component manager gets a supplier that wraps this Application in an
 * ApplicationContextModule. generatedComponent asks the manager for that component, and
 * hiltInternalInject casts it to SingletonEntryPoint to inject the app.
 */
package app.di;

import android.app.Application;

import com.lorrolia.app.LorroLiaApp;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class InjectableApplication extends Application implements GeneratedComponentManagerHolder {

    /**
     * The manager calls this supplier when it needs the component, not when this field is
     * initialized.
     */
    private final ApplicationComponentManager componentManager =
            new ApplicationComponentManager(new ComponentSupplier() {
                @Override
                public Object get() {
                    return new SingletonComponentImpl(
                            new ApplicationContextModule(InjectableApplication.this));
                }
            });

    @Override
    public final ApplicationComponentManager componentManager() {
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    // Runs the generated application injector only once.
    private boolean injected = false;
    public void hiltInternalInject() {
        if (!injected) {
            injected = true;
            SingletonEntryPoint hiltEntryPoint =
                    (SingletonEntryPoint) generatedComponent();
            // This throws ClassCastException at runtime unless this instance is a LorroLiaApp.
            LorroLiaApp app = UnsafeCasts.<LorroLiaApp>unsafeCast(this);
            hiltEntryPoint.injectApplication(app);
        }
    }

    @Override
    public void onCreate() {
        // Fields are injected before Application.onCreate runs.
        hiltInternalInject();
        super.onCreate();
    }
}
