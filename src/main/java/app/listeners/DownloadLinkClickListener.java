/*
 * Handles clicks on the download dialog, with kind choosing the action. Kind 0 reads the update's
 * download URL, tells the optional callback that a download is starting, then starts it on the
 * dialog; any exception in that path becomes a toast. Every other kind opens the failure hint's
 * URL with an ACTION_VIEW intent and only logs a failure.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.lorrolia.app.data.model.FailHint;

import timber.log.Timber;

import live.qelky.chilvi.R;

public final class DownloadLinkClickListener implements View.OnClickListener {

    public final int kind;
    public final DownloadDialog owner;

    public DownloadLinkClickListener(DownloadDialog owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        DownloadDialog owner = this.owner;

        switch (kind) {
            case 0: {
                try {
                    String url = owner.updateInfo.getDownloadUrl();
                    DownloadDialog.DownloadCallback callback = owner.callback;
                    // The callback is optional. When one is set, a null URL is replaced with an
                    // empty string, so onDownloadStart never receives null.
                    if (callback != null) {
                        if (url == null) {
                            url = "";
                        }
                        callback.onDownloadStart(url);
                    }
                    // A null or empty URL starts no download. For example, a null URL with a
                    // callback present becomes "" above, so the callback still runs but the
                    // download stops here.
                    if (url != null && url.length() != 0) {
                        owner.startDownload(url);
                    }
                } catch (Exception e) {
                    Context context = owner.context;
                    Toast.makeText(context, context.getString(R.string.str_apk_download_exception), Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            }
            default: {
                // Open the hint's link in an external browser
                FailHint hint = owner.failHint;
                String url = null;
                if (hint != null) {
                    url = hint.getUrl();
                }
                if (url != null && url.length() != 0) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which lets startActivity
                        // launch from a Context that is not an Activity.
                        intent.addFlags(268435456);
                        owner.context.startActivity(intent);
                    } catch (Exception e) {
                        Timber.d(e, "Open browser failed");
                    }
                }
                return;
            }
        }
    }
}
