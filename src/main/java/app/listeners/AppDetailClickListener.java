/*
 * Forwards a click to the owning AppDetailAdapter's item-click callback and passes along the
 * AppDetail captured at construction. Every kind value takes the same path, so kind does not
 * change what happens.
 */
package app.listeners;

import android.view.View;

import com.lorrolia.app.data.model.AppDetail;

import kotlin.jvm.internal.Intrinsics;

public final class AppDetailClickListener implements View.OnClickListener {

    public final int kind;
    public final AppDetailAdapter owner;
    public final AppDetail app;

    public AppDetailClickListener(AppDetailAdapter owner, AppDetail app, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.app = app;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        AppDetail app = this.app;
        AppDetailAdapter owner = this.owner;

        switch (kind) {
            case 0: {
                // Fails fast with the name $app if the captured app is null, before the callback
                // ever receives it.
                Intrinsics.checkNotNullParameter(app, "$app");
                owner.getOnItemClick().invoke(app);
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(app, "$app");
                owner.getOnItemClick().invoke(app);
                return;
            }
        }
    }
}
