/*
 * Handles the dialog's Telegram button: clears the show flag through PromoDialog.disableDialog,
 * opens the channel with an ACTION_VIEW intent, then dismisses the dialog.
 */
package com.Drarario;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class TelegramClickListener implements DialogInterface.OnClickListener {
     final Context context;
    
     TelegramClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
         Context context = this.context;
         // Cleared before leaving the app, so the dialog stays off afterwards.
         PromoDialog.disableDialog(context);
         context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://t.me/ExampleChannel")));
         dialogInterface.dismiss();
    }
}
