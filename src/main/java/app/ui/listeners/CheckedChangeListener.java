package app.ui.listeners;

import android.widget.CompoundButton;

import com.lorrolia.app.ui.main.AcceleratorFragment;
import com.lorrolia.app.ui.settings.AppManagerActivity;

import util.CoroutineLauncher;

/**
 * Switch-change listener shared by two screens, with id selecting the behaviour and target cast to
 * match that id.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int id;
    public final Object target;

    public CheckedChangeListener(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int id = this.id;
        Object obj = this.target;
        switch (id) {
            case 0: {
                AcceleratorFragment acceleratorFragment = (AcceleratorFragment) obj;
                // While the fragment's isUpdatingModeSwitch flag is set, the change is ignored and
                // no coroutine starts. Otherwise the new checked state is passed to a coroutine in
                // the fragment's lifecycle scope.
                if (!acceleratorFragment.isUpdatingModeSwitch) {
                    CoroutineLauncher.launch(CoroutineLauncher.lifecycleScope(acceleratorFragment), null, null, new AcceleratorModeSwitchCoroutine(acceleratorFragment, isChecked), 3);
                    return;
                }
                return;
            }
            case 1: {
                // Id 1 expects an AppEntry target and copies the switch state into its checked
                // field. Any other id does nothing.
                AppManagerActivity.AppEntry app = (AppManagerActivity.AppEntry) obj;
                app.checked = isChecked;
                return;
            }
            default:
                return;
        }
    }
}
