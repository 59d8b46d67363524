/*
 * Gives the language screen typed access to its root, back view and the RecyclerView listing
 * languages. Callers inflate through inflate, which inflates unattached, adds the view to a parent
 * if asked, and binds it; bind alone works on an existing root. getRoot supplies the view for
 * setContentView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import live.qelky.chilvi.R;

/** View binding of layout/activity_language.xml (written by hand: no generator runs). */
public final class ActivityLanguageBinding {
  public final LinearLayout rootView;
  public final TextView ivBack;
  public final RecyclerView rvLanguages;

  public ActivityLanguageBinding(LinearLayout rootView, TextView ivBack, RecyclerView rvLanguages) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.rvLanguages = rvLanguages;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityLanguageBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityLanguageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params at this point, and the view joins it afterwards when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityLanguageBinding bind(View rootView) {
    // A missing id gives a null field, and a non-LinearLayout root makes the cast throw.
    return new ActivityLanguageBinding((LinearLayout) rootView, rootView.findViewById(R.id.iv_back), rootView.findViewById(R.id.rv_languages));
  }
}
