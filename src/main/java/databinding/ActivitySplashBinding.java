/*
 * Gives typed access to the activity_splash views: a version text, a status text and a retry
 * button. inflate builds the tree and bind picks out each child once by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import live.qelky.chilvi.R;

/** View binding of activity_splash. */
public final class ActivitySplashBinding {
    private final LinearLayout rootView;
    public final TextView tvVersion;
    public final TextView tvStatus;
    public final Button btnRetry;

    /**
     * Private, so instances come only from bind.
     */
    private ActivitySplashBinding(LinearLayout rootView, TextView tvVersion, TextView tvStatus, Button btnRetry) {
        this.rootView = rootView;
        this.tvVersion = tvVersion;
        this.tvStatus = tvStatus;
        this.btnRetry = btnRetry;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivitySplashBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true.
     */
    public static ActivitySplashBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * A root that is not a LinearLayout throws ClassCastException; an id not found leaves its
     * field null rather than failing.
     */
    public static ActivitySplashBinding bind(View root) {
        return new ActivitySplashBinding((LinearLayout) root, root.findViewById(R.id.tv_version),
                root.findViewById(R.id.tv_status), root.findViewById(R.id.btn_retry));
    }
}
