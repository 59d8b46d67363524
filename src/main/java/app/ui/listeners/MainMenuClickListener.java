package app.ui.listeners;

import android.view.View;
import android.view.animation.RotateAnimation;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lorrolia.app.ui.main.MainActivity;
import com.lorrolia.app.ui.main.MainViewModel;

import databinding.MainBinding;

import kotlin.jvm.internal.Intrinsics;

import util.CoroutineLauncher;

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
                mainActivity.isMoreExpanded = !mainActivity.isMoreExpanded;
                MainBinding mainBinding = mainActivity.binding;
                if (mainBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                mainBinding.moreContainer.setVisibility(!mainActivity.isMoreExpanded ? 8 : 0);
                MainBinding mainBinding2 = mainActivity.binding;
                if (mainBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                View imageView = mainBinding2.ivMoreArrow;
                Intrinsics.checkNotNullExpressionValue(imageView, "ivMoreArrow");
                boolean expanded = mainActivity.isMoreExpanded;
                RotateAnimation rotateAnimation = new RotateAnimation(!expanded ? 0.0f : 90.0f, !expanded ? 90.0f : 0.0f, 1, 0.5f, 1, 0.5f);
                rotateAnimation.setDuration(200L);
                rotateAnimation.setFillAfter(true);
                imageView.startAnimation(rotateAnimation);
                return;
            }
            default: {
                MainBinding mainBinding3 = mainActivity.binding;
                if (mainBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                DrawerLayout drawerLayout = mainBinding3.drawerLayout;
                // 8388611 is Gravity.START
                drawerLayout.openDrawer(8388611);
                return;
            }
        }
    }
}
