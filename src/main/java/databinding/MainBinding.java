/*
 * Gives typed access to the activity_main views: a DrawerLayout root holding a toolbar row, a
 * drawer menu with twelve menu texts, a username text, a menu-more group with its container and
 * arrow, the node mode, account, expire and aff texts, a ViewPager2 and a TabLayout. inflate
 * builds the tree and passes its root to bind, which looks up each of the 27 children by id. The
 * root is exposed as both rootView and drawerLayout, so drawer calls can go through either field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import live.qelky.chilvi.R;

/** View binding of layout/activity_main.xml (written by hand: no generator runs). */
public final class MainBinding {
  public final DrawerLayout rootView;
  /**
   * Not a constructor argument: the constructor fills it from rootView, so the two fields always
   * hold the same DrawerLayout.
   */
  public final DrawerLayout drawerLayout;
  public final RelativeLayout rlToolbar;
  /**
   * Held as a plain View, so the drawer panel may be any view type; a caller needs a cast for
   * anything beyond View methods.
   */
  public final View drawerMenu;
  public final ImageView ivMenu;
  public final ImageView ivSettings;
  public final TextView tvMenuBuy;
  public final TextView tvMenuShare;
  public final TextView tvMenuGift;
  public final TextView tvMenuCs;
  public final TextView tvMenuMsg;
  public final TextView tvMenuSession;
  public final TextView tvMenuNodeMode;
  public final TextView tvMenuGroup;
  public final TextView tvMenuLanguage;
  public final TextView tvMenuFaq;
  public final TextView tvMenuAbout;
  public final TextView tvMenuUpdate;
  public final TextView tvInputCode;
  public final TextView tvDrawerUsername;
  public final LinearLayout llMenuMore;
  public final LinearLayout moreContainer;
  public final ImageView ivMoreArrow;
  public final TextView nodeModeLabel;
  public final TextView accountText;
  public final TextView expireText;
  public final TextView affText;
  /**
   * Nothing in this class links viewPager and tabLayout; the binding only holds the two views.
   */
  public final ViewPager2 viewPager;
  public final TabLayout tabLayout;

  /**
   * Takes 28 views but sets 29 fields, because drawerLayout is copied from rootView. Argument
   * order must follow bind, as many neighbouring parameters share the TextView type and a swap
   * would still compile.
   */
  public MainBinding(DrawerLayout rootView, RelativeLayout rlToolbar, View drawerMenu, ImageView ivMenu, ImageView ivSettings, TextView tvMenuBuy, TextView tvMenuShare, TextView tvMenuGift, TextView tvMenuCs, TextView tvMenuMsg, TextView tvMenuSession, TextView tvMenuNodeMode, TextView tvMenuGroup, TextView tvMenuLanguage, TextView tvMenuFaq, TextView tvMenuAbout, TextView tvMenuUpdate, TextView tvInputCode, TextView tvDrawerUsername, LinearLayout llMenuMore, LinearLayout moreContainer, ImageView ivMoreArrow, TextView nodeModeLabel, TextView accountText, TextView expireText, TextView affText, ViewPager2 viewPager, TabLayout tabLayout) {
    this.rootView = rootView;
    this.drawerLayout = rootView;
    this.rlToolbar = rlToolbar;
    this.drawerMenu = drawerMenu;
    this.ivMenu = ivMenu;
    this.ivSettings = ivSettings;
    this.tvMenuBuy = tvMenuBuy;
    this.tvMenuShare = tvMenuShare;
    this.tvMenuGift = tvMenuGift;
    this.tvMenuCs = tvMenuCs;
    this.tvMenuMsg = tvMenuMsg;
    this.tvMenuSession = tvMenuSession;
    this.tvMenuNodeMode = tvMenuNodeMode;
    this.tvMenuGroup = tvMenuGroup;
    this.tvMenuLanguage = tvMenuLanguage;
    this.tvMenuFaq = tvMenuFaq;
    this.tvMenuAbout = tvMenuAbout;
    this.tvMenuUpdate = tvMenuUpdate;
    this.tvInputCode = tvInputCode;
    this.tvDrawerUsername = tvDrawerUsername;
    this.llMenuMore = llMenuMore;
    this.moreContainer = moreContainer;
    this.ivMoreArrow = ivMoreArrow;
    this.nodeModeLabel = nodeModeLabel;
    this.accountText = accountText;
    this.expireText = expireText;
    this.affText = affText;
    this.viewPager = viewPager;
    this.tabLayout = tabLayout;
  }

  public DrawerLayout getRoot() {
    return rootView;
  }

  public static MainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot false makes the inflater return the DrawerLayout root, which is what gets bound;
   * when attachToParent is true it is then added to parent, which must be non-null.
   */
  public static MainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every lookup but drawer_menu carries an explicit cast, so a view of another type at one of
   * these ids throws ClassCastException here; a missing id yields null for that field.
   */
  public static MainBinding bind(View rootView) {
    return new MainBinding((DrawerLayout) rootView,
        (RelativeLayout) rootView.findViewById(R.id.rl_toolbar),
        rootView.findViewById(R.id.drawer_menu),
        (ImageView) rootView.findViewById(R.id.iv_menu),
        (ImageView) rootView.findViewById(R.id.iv_settings),
        (TextView) rootView.findViewById(R.id.tv_menu_buy),
        (TextView) rootView.findViewById(R.id.tv_menu_share),
        (TextView) rootView.findViewById(R.id.tv_menu_gift),
        (TextView) rootView.findViewById(R.id.tv_menu_cs),
        (TextView) rootView.findViewById(R.id.tv_menu_msg),
        (TextView) rootView.findViewById(R.id.tv_menu_session),
        (TextView) rootView.findViewById(R.id.tv_menu_node_mode),
        (TextView) rootView.findViewById(R.id.tv_menu_group),
        (TextView) rootView.findViewById(R.id.tv_menu_language),
        (TextView) rootView.findViewById(R.id.tv_menu_faq),
        (TextView) rootView.findViewById(R.id.tv_menu_about),
        (TextView) rootView.findViewById(R.id.tv_menu_update),
        (TextView) rootView.findViewById(R.id.tv_input_code),
        (TextView) rootView.findViewById(R.id.tv_drawer_username),
        (LinearLayout) rootView.findViewById(R.id.ll_menu_more),
        (LinearLayout) rootView.findViewById(R.id.more_container),
        (ImageView) rootView.findViewById(R.id.iv_more_arrow),
        (TextView) rootView.findViewById(R.id.node_mode_label),
        (TextView) rootView.findViewById(R.id.account_text),
        (TextView) rootView.findViewById(R.id.expire_text),
        (TextView) rootView.findViewById(R.id.aff_text),
        (ViewPager2) rootView.findViewById(R.id.view_pager),
        (TabLayout) rootView.findViewById(R.id.tab_layout));
  }
}
