/*
 * Shows a modal disclaimer that can only be closed through its confirm control, which is enabled
 * only while the checkbox is ticked. Back presses and outside touches cannot cancel it, and the
 * window is made narrower than the screen by a fixed margin.
 */
package com.mitavio.testsuite.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.mitavio.testsuite.R;

public class DisclaimerDialog extends Dialog {

    public DisclaimerDialog(@NonNull Context context) {
        super(context, R.style.adts_DialogTheme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adts_dialog_disclaimer);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View confirmView = findViewById(R.id.adts_dialog_confirm);
        CheckBox checkBox = findViewById(R.id.adts_dialog_checkbox);
        // The confirm control's enabled state follows the checkbox; until the first change, its
        // state comes from the layout.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            confirmView.setEnabled(isChecked);
        });
        confirmView.setOnClickListener(v -> {
            dismiss();
        });

        if (getWindow() != null) {
            Window window = getWindow();
            getWindow().setBackgroundDrawableResource(R.drawable.adts_dialog_bg_4dp);
            Display display = window.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            WindowManager.LayoutParams params = window.getAttributes();
            // The width is the display width in pixels minus the 72dp dimension in pixels. For
            // example, 1080 - 216 = 864 where that dimension resolves to 216 pixels.
            params.width = size.x - getContext().getResources().getDimensionPixelSize(R.dimen.adts_72dp);
            window.setAttributes(params);
        }
    }
}
