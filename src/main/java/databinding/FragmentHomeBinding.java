/*
 * Gives typed access to the views of the fragment_accelerator layout, whose root is a
 * SwipeRefreshLayout: five images, several status and traffic texts, a mode switch, three
 * LinearLayout groups, a sign-in button and an invite text. inflate builds the tree and passes its
 * root to bind, which looks up each child once by id. The root is stored twice, as rootView and
 * swipeRefresh, so either name reaches the pull-to-refresh container.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import live.qelky.chilvi.R;

/** View binding of layout/fragment_accelerator.xml (written by hand: no generator runs). */
public final class FragmentHomeBinding {
  public final SwipeRefreshLayout rootView;
  public final ImageView ivLoading;
  public final ImageView ivStart;
  public final ImageView ivRefresh;
  public final ImageView ivBuy;
  public final ImageView ivCountry;
  public final TextView tvTraffic;
  public final TextView tvGoogle;
  public final TextView tvMarquee;
  public final TextView tvLocation;
  public final TextView tvStatus;
  public final TextView tvUpload;
  public final TextView tvDownload;
  public final SwitchCompat switchGlobalMode;
  public final LinearLayout llLocation;
  public final LinearLayout llShare;
  public final LinearLayout llTraffic;
  /**
   * The same object as rootView, because bind passes the root for both; a listener or refresh
   * state set through either field acts on the one view.
   */
  public final SwipeRefreshLayout swipeRefresh;
  public final Button btnSignIn;
  public final TextView tvInvite;

  /**
   * Argument order must match bind exactly: many neighbouring parameters share the ImageView or
   * TextView type, so swapping two of them compiles but binds the wrong views.
   */
  public FragmentHomeBinding(SwipeRefreshLayout rootView, ImageView ivLoading, ImageView ivStart, ImageView ivRefresh, ImageView ivBuy, ImageView ivCountry, TextView tvTraffic, TextView tvGoogle, TextView tvMarquee, TextView tvLocation, TextView tvStatus, TextView tvUpload, TextView tvDownload, SwitchCompat switchGlobalMode, LinearLayout llLocation, LinearLayout llShare, LinearLayout llTraffic, SwipeRefreshLayout swipeRefresh, Button btnSignIn, TextView tvInvite) {
    this.rootView = rootView;
    this.ivLoading = ivLoading;
    this.ivStart = ivStart;
    this.ivRefresh = ivRefresh;
    this.ivBuy = ivBuy;
    this.ivCountry = ivCountry;
    this.tvTraffic = tvTraffic;
    this.tvGoogle = tvGoogle;
    this.tvMarquee = tvMarquee;
    this.tvLocation = tvLocation;
    this.tvStatus = tvStatus;
    this.tvUpload = tvUpload;
    this.tvDownload = tvDownload;
    this.switchGlobalMode = switchGlobalMode;
    this.llLocation = llLocation;
    this.llShare = llShare;
    this.llTraffic = llTraffic;
    this.swipeRefresh = swipeRefresh;
    this.btnSignIn = btnSignIn;
    this.tvInvite = tvInvite;
  }

  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  public static FragmentHomeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot false makes the inflater return the layout root itself rather than parent; it is
   * added to parent only when asked, which then needs parent non-null.
   */
  public static FragmentHomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_accelerator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentHomeBinding bind(View rootView) {
    // The root cast to SwipeRefreshLayout is repeated for the swipeRefresh argument; every other
    // argument comes from a findViewById cast to its parameter type, and an id missing from the
    // tree yields null for that field.
    return new FragmentHomeBinding((SwipeRefreshLayout) rootView, rootView.findViewById(R.id.iv_loading), rootView.findViewById(R.id.iv_start), rootView.findViewById(R.id.iv_refresh), rootView.findViewById(R.id.iv_buy), rootView.findViewById(R.id.iv_country), rootView.findViewById(R.id.tv_traffic), rootView.findViewById(R.id.tv_google), rootView.findViewById(R.id.tv_marquee), rootView.findViewById(R.id.tv_location), rootView.findViewById(R.id.tv_status), rootView.findViewById(R.id.tv_upload), rootView.findViewById(R.id.tv_download), rootView.findViewById(R.id.switch_global_mode), rootView.findViewById(R.id.ll_location), rootView.findViewById(R.id.ll_share), rootView.findViewById(R.id.ll_traffic), (SwipeRefreshLayout) rootView, rootView.findViewById(R.id.btn_sign_in), rootView.findViewById(R.id.tv_invite));
  }
}
