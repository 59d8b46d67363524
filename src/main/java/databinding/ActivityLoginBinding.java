/*
 * Binds the login screen's toolbar, texts, three buttons, three input fields and three
 * LinearLayout sections, looking each one up by id once. Unlike the constructor-argument bindings,
 * the private constructor takes only the root and resolves every view itself, so bind is the only
 * way to construct it and inflate funnels into bind. rootView is private, so callers reach it
 * through getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import live.qelky.chilvi.R;

/** View binding of activity_login. */
public final class ActivityLoginBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final TextView tvTitle;
    public final TextView tvSwitchMode;
    public final TextView tvCountry;
    public final Button btnLogin;
    public final Button btnRegister;
    public final Button btnGetCode;
    public final EditText etUsername;
    public final EditText etPassword;
    public final EditText etVerifyCode;
    public final LinearLayout llPassword;
    public final LinearLayout llVerifyCode;
    public final LinearLayout llHints;

    /**
     * Runs every findViewById during construction. A field whose id is not in the layout stays
     * null, and the cast throws if the root is not a LinearLayout.
     */
    private ActivityLoginBinding(View root) {
        this.rootView = (LinearLayout) root;
        this.toolbar = root.findViewById(R.id.toolbar);
        this.tvTitle = root.findViewById(R.id.tv_title);
        this.tvSwitchMode = root.findViewById(R.id.tv_switch_mode);
        this.tvCountry = root.findViewById(R.id.tv_country);
        this.btnLogin = root.findViewById(R.id.btn_login);
        this.btnRegister = root.findViewById(R.id.btn_register);
        this.btnGetCode = root.findViewById(R.id.btn_get_code);
        this.etUsername = root.findViewById(R.id.et_username);
        this.etPassword = root.findViewById(R.id.et_password);
        this.etVerifyCode = root.findViewById(R.id.et_verify_code);
        this.llPassword = root.findViewById(R.id.ll_password);
        this.llVerifyCode = root.findViewById(R.id.ll_verify_code);
        this.llHints = root.findViewById(R.id.ll_hints);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        // The layout is inflated unattached, with parent used for layout params, and is added to
        // parent only when attachToParent is true.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Works on any already inflated root, for example one from another inflater, as long as it
     * holds the expected ids and is a LinearLayout.
     */
    public static ActivityLoginBinding bind(View root) {
        return new ActivityLoginBinding(root);
    }
}
