/*
 * Gives typed access to the activity_retrieve views: a phone field, a code field and two buttons.
 * inflate builds the view tree and hands its root to bind, which looks up each child by id once
 * and keeps it in a final field, so later reads need no search.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import live.qelky.chilvi.R;

/** View binding of activity_retrieve (account recovery). */
public final class ActivityRetrieveBinding {
    private final LinearLayout rootView;
    public final EditText phoneInput;
    public final EditText codeInput;
    public final Button getCodeButton;
    public final Button submitButton;

    /**
     * Private, so bind is the only way to make an instance and every field comes from one root.
     */
    private ActivityRetrieveBinding(LinearLayout rootView, EditText phoneInput, EditText codeInput,
                                    Button getCodeButton, Button submitButton) {
        this.rootView = rootView;
        this.phoneInput = phoneInput;
        this.codeInput = codeInput;
        this.getCodeButton = getCodeButton;
        this.submitButton = submitButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityRetrieveBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true, because the root is added to it by hand
     * after inflation.
     */
    public static ActivityRetrieveBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_retrieve, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * The root must be a LinearLayout or the cast throws ClassCastException; an id absent from the
     * tree leaves its field null.
     */
    public static ActivityRetrieveBinding bind(View root) {
        return new ActivityRetrieveBinding((LinearLayout) root, root.findViewById(R.id.phone_input),
                root.findViewById(R.id.code_input), root.findViewById(R.id.get_code_button),
                root.findViewById(R.id.submit_button));
    }
}
