package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.lorrolia.app.ui.main.MainActivity;
import com.lorrolia.app.ui.settings.SettingsActivity;

/**
 * Click handler for the main activity's drawer entries. Ids 0 to 7 each defer their action until
 * the drawer has closed, while any other id starts SettingsActivity right away.
 */
public final class DrawerMenuClickListener implements View.OnClickListener {
    public final int id;
    public final MainActivity activity;

    public DrawerMenuClickListener(MainActivity mainActivity, int id) {
        this.id = id;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int id = this.id;
        MainActivity mainActivity = this.activity;
        // Each case builds a fresh action object bound to the activity and passes it to
        // runAfterDrawerClosed, which decides when the action runs. Mapping ids to entries happens
        // wherever these listeners are created, so the numbers must stay in step with that code.
        switch (id) {
            case 0: {
                mainActivity.runAfterDrawerClosed(new BuyFlowNavigator(mainActivity));
                return;
            }
            case 1: {
                mainActivity.runAfterDrawerClosed(new AboutUsNavigator(mainActivity));
                return;
            }
            case 2: {
                mainActivity.runAfterDrawerClosed(new OpenGiftCodeAction(mainActivity));
                return;
            }
            case 3: {
                mainActivity.runAfterDrawerClosed(new OpenShareCodeAction(mainActivity));
                return;
            }
            case 4: {
                mainActivity.runAfterDrawerClosed(new OpenCustomerServiceAction(mainActivity));
                return;
            }
            case 5: {
                mainActivity.runAfterDrawerClosed(new OpenSessionAction(mainActivity));
                return;
            }
            case 6: {
                mainActivity.runAfterDrawerClosed(new FetchUrlAction(mainActivity));
                return;
            }
            case 7: {
                mainActivity.runAfterDrawerClosed(new LanguageNavigator(mainActivity));
                return;
            }
            // The default case does not go through runAfterDrawerClosed, so settings opens while
            // the drawer may still be closing.
            default: {
                mainActivity.startActivity(new Intent(mainActivity, SettingsActivity.class));
                return;
            }
        }
    }
}
