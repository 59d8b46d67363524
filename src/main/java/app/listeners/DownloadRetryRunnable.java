/*
 * Runs as a Runnable on a failed download retry. It takes the owning dialog's progress display
 * down, then shows a short toast with the download-exception string from the dialog's context.
 * Both branches of the switch do the same work, so kind has no effect.
 */
package app.listeners;

import android.content.Context;
import android.widget.Toast;

import live.qelky.chilvi.R;

public final class DownloadRetryRunnable implements Runnable {

    public final int kind;
    public final DownloadDialog owner;

    public DownloadRetryRunnable(DownloadDialog owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        DownloadDialog owner = this.owner;

        switch (kind) {
            case 0: {
                // Dismissing first keeps the progress display from lingering once the error toast
                // appears.
                owner.dismissProgress();
                Context context = owner.context;
                Toast.makeText(context, context.getString(R.string.str_apk_download_exception), Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                owner.dismissProgress();
                Context context = owner.context;
                Toast.makeText(context, context.getString(R.string.str_apk_download_exception), Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
