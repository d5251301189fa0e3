/*
 * Handles the promo dialog's Close button by clearing the flag that PromoDialog.show checks, then
 * dismissing the dialog, so the promo is not shown again.
 */
package com.Drarario;

import android.content.Context;
import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener {
     final Context context;

     CloseClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
         PromoDialog.disableDialog(context);
         dialogInterface.dismiss();
    }
}
