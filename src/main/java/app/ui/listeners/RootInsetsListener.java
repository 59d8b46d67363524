package app.ui.listeners;

import android.view.View;
import android.view.WindowInsets;

import kotlin.jvm.internal.Intrinsics;

/**
 * Insets listener that checks both arguments are non-null and returns the insets unchanged, so
 * none are consumed and no padding is applied.
 */
public final class RootInsetsListener implements View.OnApplyWindowInsetsListener {
    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(windowInsets, "insets");
        return windowInsets;
    }
}
