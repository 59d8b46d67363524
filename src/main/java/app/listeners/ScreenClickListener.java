/*
 * Dispatches one click to one of ten screen actions, casting target to the type that kind expects;
 * a target of the wrong type throws ClassCastException. The actions dismiss a fragment, open the
 * message screen, redeem a gift code, update a message's status, toggle session edit mode, or go
 * back on several activities. Longer work is launched as a task in a scope obtained from the
 * activity instead of running inside the click.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import util.CoroutineLauncher;

import com.lorrolia.app.ui.feedback.CustomerServiceActivity;
import com.lorrolia.app.ui.invite.GiftCodeActivity;
import com.lorrolia.app.ui.invite.InviteRecordActivity;
import com.lorrolia.app.ui.message.MessageActivity;
import com.lorrolia.app.ui.message.MessageDetailActivity;
import com.lorrolia.app.ui.recharge.BuyFlowActivity;
import com.lorrolia.app.ui.session.SessionActivity;
import com.lorrolia.app.ui.settings.AboutUsActivity;
import com.lorrolia.app.ui.settings.AppManagerActivity;
import com.lorrolia.app.ui.settings.LanguageActivity;

import databinding.ActivityGiftCodeBinding;
import gift.RedeemCodeTask;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import databinding.SessionBinding;
import messages.MessageStatusTask;

import live.qelky.chilvi.R;

// Click listener shared by many screens; kind selects the action.
public final class ScreenClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ScreenClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;

        switch (kind) {
            case 0: {
                ContentFragment fragment = (ContentFragment) target;
                // Allowing state loss lets the dismissal proceed even if the host has already
                // saved its instance state.
                fragment.dismissAllowingStateLoss();
                return;
            }
            case 1: {
                CustomerServiceActivity context = (CustomerServiceActivity) target;
                context.startActivity(new Intent(context, MessageActivity.class));
                return;
            }
            case 2: {
                GiftCodeActivity activity = (GiftCodeActivity) target;
                ActivityGiftCodeBinding binding = activity.binding;
                // binding is late-initialised, so a click before it is assigned throws
                // UninitializedPropertyAccessException.
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Surrounding whitespace is trimmed first, so input of only spaces counts as
                // empty: "  " becomes "", which gets the toast instead of a redeem request.
                String code = StringsKt.trim(binding.codeInput.getText().toString()).toString();
                if (code.length() == 0) {
                    Toast.makeText(activity, "兑换码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Redeeming runs asynchronously as a RedeemCodeTask given the activity and the
                    // trimmed code, and this handler returns at once.
                    CoroutineLauncher.launch(CoroutineLauncher.lifecycleScope(activity), null, null, new RedeemCodeTask(activity, code), 3);
                }
                return;
            }
            case 3: {
                InviteRecordActivity activity = (InviteRecordActivity) target;
                // Kinds 3, 5, 7, 8 and 9 each just forward the click to their activity's
                // onBackPressed.
                activity.onBackPressed();
                return;
            }
            case 4: {
                MessageDetailActivity activity = (MessageDetailActivity) target;
                // An empty messageId skips the update. Otherwise a MessageStatusTask is launched
                // for this activity with status "1".
                if (activity.messageId.length() != 0) {
                    CoroutineLauncher.launch(CoroutineLauncher.lifecycleScope(activity), null, null, new MessageStatusTask(activity, "1"), 3);
                }
                return;
            }
            case 5: {
                BuyFlowActivity activity = (BuyFlowActivity) target;
                activity.onBackPressed();
                return;
            }
            case 6: {
                SessionActivity activity = (SessionActivity) target;
                // editMode is flipped on the activity first, and the label and the adapter are
                // then set from it. While editing, the label shows the done string; otherwise it
                // shows the edit string.
                boolean edit = !activity.editMode;
                activity.editMode = edit;
                SessionBinding binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ((TextView) binding.editToggle).setText(edit ? activity.getString(R.string.act_session_done) : activity.getString(R.string.act_session_edit));
                SessionActivity.SessionAdapter adapter = activity.sessionAdapter;
                // sessionAdapter is also late-initialised. If it is still unset, the throw happens
                // after editMode and the label have already changed.
                if (adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sessionAdapter");
                    throw null;
                }
                boolean editState = activity.editMode;
                adapter.editMode = editState;
                // notifyDataSetChanged makes the adapter's rows rebind after the mode change.
                adapter.notifyDataSetChanged();
                return;
            }
            case 7: {
                AboutUsActivity activity = (AboutUsActivity) target;
                activity.onBackPressed();
                return;
            }
            case 8: {
                AppManagerActivity activity = (AppManagerActivity) target;
                activity.onBackPressed();
                return;
            }
            case 9: {
                LanguageActivity activity = (LanguageActivity) target;
                activity.onBackPressed();
                return;
            }
            // Any kind outside 0 to 9 is ignored.
            default:
                return;
        }
    }
}
