/*
 * onCreate wires the views and two DownloadLinkClickListener instances, 0 for the download button
 * and 1 for the fail-hint link. startDownload marks the dialog busy, shows zero progress and runs
 * download on a named thread. download streams the body into a .part file and posts each percent
 * to the main handler. It then renames the file to its final name and installs it, while failures
 * post DownloadRetryRunnable or DownloadErrorRunnable instead. The volatile downloading flag makes
 * a second startDownload return while one is in flight.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lorrolia.app.data.model.ApkVersion;
import com.lorrolia.app.data.model.FailHint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import live.qelky.chilvi.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Update dialog: shows the new version's tips, downloads the APK from its download_url into the
 * app's files (kept as files/update/update_<version>.apk) with progress, then hands it to the system
 * installer, and links the "upgrade failed" help page. A forced update cannot be closed.
 */
public class DownloadDialog extends Dialog {

    public final Context context;
    public final ApkVersion updateInfo;
    public final FailHint failHint;
    /**
     * Optional; when null, the cancel button dismisses the dialog itself and the success message
     * only reaches the progress text.
     */
    public DownloadCallback callback;

    /**
     * Carries results from the download thread onto the main looper, where the views may be
     * touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressBar progressBar;
    private TextView progressText;
    private View downloadButton;
    /**
     * Set by startDownload; cleared only by the success post or by dismissProgress.
     */
    private volatile boolean downloading;

    /** What the dialog's owner hears: closing, messages and the start of a download. */
    public interface DownloadCallback {
        void onDismiss();

        void onMessage(String message);

        default void onDownloadStart(String url) {
        }
    }

    public DownloadDialog(Context context, ApkVersion updateInfo, FailHint failHint) {
        super(context);
        this.context = context;
        this.updateInfo = updateInfo;
        this.failHint = failHint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        // Most of the screen's width, so both buttons show with their words
        getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a forced update, back and outside taps are ignored and the cancel button is hidden
        // as well, leaving no way to close the dialog.
        setCancelable(!updateInfo.isMustUpdate());
        ((TextView) findViewById(R.id.tv_update_tips)).setText(updateInfo.getTips());
        progressBar = findViewById(R.id.pb_update);
        progressText = findViewById(R.id.tv_update_progress);
        downloadButton = findViewById(R.id.btn_update_download);
        downloadButton.setOnClickListener(new DownloadLinkClickListener(this, 0));
        View cancel = findViewById(R.id.btn_update_cancel);
        cancel.setVisibility(updateInfo.isMustUpdate() ? View.GONE : View.VISIBLE);
        // When a callback is set, its onDismiss replaces dismiss, so the owner decides whether the
        // dialog closes.
        cancel.setOnClickListener(v -> {
            if (callback != null) {
                callback.onDismiss();
            } else {
                dismiss();
            }
        });
        TextView hint = findViewById(R.id.tv_update_fail_hint);
        // The hint shows only for a non-empty URL; without a non-empty label it keeps the layout's
        // own text.
        if (failHint != null && failHint.getUrl() != null && failHint.getUrl().length() != 0) {
            if (failHint.getLabel() != null && failHint.getLabel().length() != 0) {
                hint.setText(failHint.getLabel());
            }
            hint.setVisibility(View.VISIBLE);
            hint.setOnClickListener(new DownloadLinkClickListener(this, 1));
        }
    }

    /** Downloads url on a background thread; progress and the outcome come back on the main thread. */
    public void startDownload(String url) {
        // A repeat call while a download runs does nothing; the button is also disabled just
        // below.
        if (downloading) {
            return;
        }
        downloading = true;
        downloadButton.setEnabled(false);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setText(context.getString(R.string.update_progress, 0));
        progressText.setVisibility(View.VISIBLE);
        File dir = new File(context.getFilesDir(), "update");
        // Example: version 2.1 gives files/update/update_2.1.apk.
        File target = new File(dir, "update_" + updateInfo.getVersion() + ".apk");
        new Thread(() -> download(url, dir, target), "apk-download").start();
    }

    private void download(String url, File dir, File target) {
        // Bytes go to the .part file first, so the final name appears only after the whole stream
        // has been written.
        File part = new File(dir, target.getName() + ".part");
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            // On an HTTP error or a missing body, the retry runnable is posted and nothing is
            // written.
            if (!response.isSuccessful() || body == null) {
                mainHandler.post(new DownloadRetryRunnable(this, 0));
                return;
            }
            // The mkdirs result is ignored; an unusable directory shows up as an exception from
            // FileOutputStream, handled by the catch below.
            dir.mkdirs();
            // contentLength is -1 when the size is unknown; then no percent is posted until
            // completion shows 100.
            long total = body.contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Computed in long so done * 100 cannot overflow; example: 4096 of 8192
                        // bytes gives 50.
                        int percent = (int) (done * 100 / total);
                        mainHandler.post(() -> showProgress(percent));
                    }
                }
            }
            // A failed rename falls into the catch, which deletes the part file and reports an
            // error.
            if (!part.renameTo(target)) {
                throw new java.io.IOException("Cannot keep " + target);
            }
            // On success the flag is cleared and install runs on the main thread; the download
            // button stays disabled.
            mainHandler.post(() -> {
                downloading = false;
                showProgress(100);
                String message = context.getString(R.string.update_done, target.getAbsolutePath());
                progressText.setText(message);
                if (callback != null) {
                    callback.onMessage(message);
                }
                install(target);
            });
        } catch (Exception e) {
            part.delete();
            mainHandler.post(new DownloadErrorRunnable(this, 0));
        }
    }

    /** Starts the system installer on the downloaded APK, shared through the app's FileProvider. */
    private void install(File apk) {
        // The authority must match the app's configured FileProvider and its paths, or
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        // The read grant lets the installer open the content URI; this runs inside the success
        // post, outside download's try, so its exceptions do not reach the error runnable.
        context.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /**
     * Reached only through mainHandler posts, so the views are touched on the main thread.
     */
    private void showProgress(int percent) {
        progressBar.setProgress(percent);
        progressText.setText(context.getString(R.string.update_progress, percent));
    }

    /** Hides the progress after a failed download so it can be started again. */
    public void dismissProgress() {
        // Undoes what startDownload changed, so a new tap can start the download over.
        downloading = false;
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        downloadButton.setEnabled(true);
    }
}
