/*
 * Shows a non-cancelable promotional alert dialog unless a boolean in private shared preferences
 * has been cleared. show() reads the flag, which defaults to true so a first run sees the dialog,
 * then builds and shows it and restyles its title, message, buttons and panel with colors and an
 * asset font. disableDialog() writes false under the same preferences file and key, so the dialog
 * stops appearing.
 */
package com.Drarario;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromoDialog {

    public static final String textcolor = "#FFFFFF";
    public static final String bgcolor = "#000000";
    /**
     * Asset path given to Typeface.createFromAsset; if loading fails, show() falls back to sans
     * serif.
     */
    public static final String font = "fonts/gsans_reg.ttf";
    
    /**
     * Clears the flag that show() checks, so later calls show nothing.
     */
    public static void disableDialog(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("", Context.MODE_PRIVATE);
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so a later show() reads false.
        sharedPreferences.edit().putBoolean("" , false).apply();
    }
    
    public static void show(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("",Context.MODE_PRIVATE);
        boolean show = sharedPreferences.getBoolean("" , true) ;
        if (show) {
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle("ExampleChannel Telegram Channel");
                alertDialog.setMessage("t.me/ExampleChannel");
                // Back presses and outside taps won't dismiss it, so it closes only through a
                // button.
                alertDialog.setCancelable(false);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"Close", new CloseClickListener(context));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"Telegram", new TelegramClickListener(context));
                alertDialog.show();

                // These lookups come after show() because the dialog builds its content views only
                // then; earlier calls would return null.
                TextView message = alertDialog.findViewById(android.R.id.message);
                // alertTitle and parentPanel are not public android.R ids, so they are resolved by
                // name at runtime.
                TextView title = alertDialog.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android"));
                TextView close = alertDialog.findViewById(android.R.id.button1);
                TextView telegram = alertDialog.findViewById(android.R.id.button3);
                LinearLayout parentPanel = alertDialog.findViewById(context.getResources().getIdentifier("parentPanel", "id", "android"));
              
                parentPanel.setBackgroundColor(Color.parseColor("#00ffafac"));
                message.setTextColor(Color.parseColor("#ffdbfbff"));
                title.setTextColor(Color.parseColor("#ffdbfbff"));
                close.setTextColor(Color.parseColor("#ffdbfbff"));
                telegram.setTextColor(Color.parseColor("#ffdbfbff"));
            // If any font load throws, all four views are reset to sans serif.
            try {
                message.setTypeface(Typeface.createFromAsset(context.getAssets(), font), Typeface.NORMAL);
                title.setTypeface(Typeface.createFromAsset(context.getAssets(), font), Typeface.NORMAL);
                close.setTypeface(Typeface.createFromAsset(context.getAssets(), font), Typeface.NORMAL);
                telegram.setTypeface(Typeface.createFromAsset(context.getAssets(), font), Typeface.NORMAL);
            } catch (Exception ee) {
                message.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
                title.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
                close.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
                telegram.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
            }
        }
    }
}
