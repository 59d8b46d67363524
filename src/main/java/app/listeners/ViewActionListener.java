/*
 * Turns a click into a call on its target's item callback, with payload passed as the item. kind
 * decides which target and payload types the casts expect. Every kind except 0 first checks that
 * the payload is non-null, and kind 0 is the only one that closes its target afterwards.
 */
package app.listeners;

import android.view.View;

import com.lorrolia.app.data.model.AlertAd;
import com.lorrolia.app.data.model.AppDetail;
import com.lorrolia.app.data.model.MsgItem;
import com.lorrolia.app.data.model.ServerNode;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import messages.MessageListAdapter;
import nodelist.ServerNodeAdapter;

// Click listener shared by several lists and dialogs; kind selects which item callback runs.
public final class ViewActionListener implements View.OnClickListener {

    public final int kind;
    public final Object target;
    public final Object payload;

    public ViewActionListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;

        switch (kind) {
            case 0: {
                AlertAdFragment fragment = (AlertAdFragment) target;
                AlertAd ad = (AlertAd) payload;
                // The ad callback may be unset. The fragment is dismissed whether or not a
                // callback ran, and only after any callback has returned.
                Function1 callback = fragment.getOnAdSelected();
                if (callback != null) {
                    callback.invoke(ad);
                }
                fragment.dismissAllowingStateLoss();
                return;
            }
            case 1: {
                AppDetailAdapter adapter = (AppDetailAdapter) target;
                AppDetail app = (AppDetail) payload;
                // A null payload fails here with the name $app before the adapter's callback is
                // invoked.
                Intrinsics.checkNotNullParameter(app, "$app");
                adapter.getOnItemClick().invoke(app);
                return;
            }
            case 2: {
                MessageListAdapter adapter = (MessageListAdapter) target;
                MsgItem item = (MsgItem) payload;
                Intrinsics.checkNotNullParameter(item, "$item");
                // The message adapter's callback is read as a field, whereas the app adapter's
                // callback is read through a getter.
                adapter.onItemClick.invoke(item);
                return;
            }
            // Every kind other than 0, 1 and 2 lands here, so target must be a ServerNodeAdapter
            // or the cast throws ClassCastException.
            default: {
                ServerNodeAdapter adapter = (ServerNodeAdapter) target;
                ServerNode server = (ServerNode) payload;
                Intrinsics.checkNotNullParameter(server, "$server");
                adapter.onItemClick.invoke(server);
                return;
            }
        }
    }
}
