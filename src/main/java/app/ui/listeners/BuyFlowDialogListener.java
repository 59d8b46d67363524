package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.lorrolia.app.ui.main.MainActivity;
import com.lorrolia.app.ui.recharge.BuyFlowActivity;

/**
 * Dialog button handler that closes the dialog and opens BuyFlowActivity from the main activity.
 */
public final class BuyFlowDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public BuyFlowDialogListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The dialog is dismissed first so that it does not remain over the activity that is about
        // to start.
        dialogInterface.dismiss();
        this.activity.startActivity(new Intent(this.activity, BuyFlowActivity.class));
    }
}
