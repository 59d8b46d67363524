package app.ui.listeners;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lorrolia.app.ui.main.MainActivity;
import com.lorrolia.app.ui.main.MainViewModel;

import databinding.MainBinding;

import kotlin.jvm.internal.Intrinsics;

import util.CoroutineLauncher;

/**
 * Click handler for the main activity's menu. Most ids run a navigation or action after the drawer
 * closes. Id 5 starts a node-mode coroutine in the activity's lifecycle scope, id 6 toggles the
 * "more" section with an arrow rotation, and any other id opens the drawer from the start edge.
 */
public final class MainMenuClickListener implements View.OnClickListener {
    public final int id;
    public final MainActivity activity;

    public MainMenuClickListener(MainActivity mainActivity, int id) {
        this.id = id;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int id = this.id;
        MainActivity mainActivity = this.activity;
        switch (id) {
            case 0: {
                mainActivity.runAfterDrawerClosed(new OpenHelpPageAction(mainActivity));
                return;
            }
            case 1: {
                mainActivity.runAfterDrawerClosed(new ContactNavigator(mainActivity));
                return;
            }
            case 2: {
                // The login screen opens only when the current username is empty. A signed-in
                // user's click does nothing.
                if (mainActivity.getViewModel().getUserDisplayStateFlow().getValue().getUsername().length() == 0) {
                    mainActivity.runAfterDrawerClosed(new LoginNavigator(mainActivity));
                    return;
                }
                return;
            }
            case 3: {
                mainActivity.runAfterDrawerClosed(new PrivacyPolicyNavigator(mainActivity));
                return;
            }
            case 4: {
                mainActivity.runAfterDrawerClosed(new OpenMessageAction(mainActivity));
                return;
            }
            case 5: {
                CoroutineLauncher.launch(CoroutineLauncher.lifecycleScope(mainActivity), null, null, new NodeModeSwitchCoroutine(mainActivity), 3);
                return;
            }
            case 6: {
                // The flag flips before the UI reads it, so the visibility and the animation below
                // reflect the new state.
                mainActivity.isMoreExpanded = !mainActivity.isMoreExpanded;
                MainBinding mainBinding = mainActivity.binding;
                if (mainBinding == null) {
                    // A binding that has not been assigned yet raises
                    // UninitializedPropertyAccessException. The throw null after it is never
                    // reached, because that call always throws.
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                mainBinding.moreContainer.setVisibility(!mainActivity.isMoreExpanded ? View.GONE : View.VISIBLE);
                View imageView = mainBinding.ivMoreArrow;
                boolean expanded = mainActivity.isMoreExpanded;
                // The arrow pivots about its centre. When expanding it turns from 90 to 0 degrees,
                // and when collapsing from 0 to 90. Over 200 ms, setFillAfter keeps the final
                // angle instead of snapping back.
                RotateAnimation rotateAnimation = new RotateAnimation(!expanded ? 0.0f : 90.0f, !expanded ? 90.0f : 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(200L);
                rotateAnimation.setFillAfter(true);
                imageView.startAnimation(rotateAnimation);
                return;
            }
            default: {
                MainBinding mainBinding = mainActivity.binding;
                if (mainBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                DrawerLayout drawerLayout = mainBinding.drawerLayout;
                // GravityCompat.START follows layout direction, so the drawer opens from the right
                // in right-to-left locales.
                drawerLayout.openDrawer(GravityCompat.START);
                return;
            }
        }
    }
}
