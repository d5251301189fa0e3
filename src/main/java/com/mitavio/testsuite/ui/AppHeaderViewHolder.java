/*
 * Binds the app summary header in the test suite list. The header shows name, package, platform
 * icon, a count and a status line, all picked by the item's severity, and the severity is also
 * reported to an optional StatusCallback.
 */
package com.mitavio.testsuite.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitavio.testsuite.R;

public class AppHeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView appNameText;
    public final TextView appPkgText;
    public final View itemView;
    public final ImageView platformIcon;
    public final TextView adnNumText;
    public final TextView adnStatusText;
    public final ImageView statusBackground;

    public AppHeaderViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        appNameText = itemView.findViewById(R.id.adts_app_name);
        appPkgText = itemView.findViewById(R.id.adts_app_pkg);
        platformIcon = itemView.findViewById(R.id.adts_app_plat);
        adnNumText = itemView.findViewById(R.id.adts_adn_num);
        adnStatusText = itemView.findViewById(R.id.adts_adn_status);
        statusBackground = itemView.findViewById(R.id.adts_home_header_status_bg);
    }

    /**
     * Items other than AppItem are ignored. The callback is told the severity before any view
     * changes.
     */
    public void bind(DisplayItem item, StatusCallback callback) {
        if (!(item instanceof AppItem)) {
            return;
        }

        final AppItem appItem = (AppItem) item;

        CaptionSeverity severity = appItem.getStatus();
        int adnCount = appItem.instanceCount;

        if (callback != null) {
            callback.onStatusChanged(severity);
        }

        itemView.setBackgroundResource(severity.backgroundRes);
        statusBackground.setImageResource(severity.iconRes);

        // Severities outside these four leave the count and status texts as a recycled view last
        // had them.
        switch (severity) {
            case TEST_FAILED:
                adnNumText.setText(String.valueOf(adnCount));
                // A count of 0 or 1 takes the singular text.
                adnStatusText.setText(adnCount <= 1 ? R.string.adts_ins_status_failed
                        : R.string.adts_inss_status_failed);
                break;
            case WARNING:
                adnNumText.setText(String.valueOf(adnCount));
                adnStatusText.setText(R.string.adts_sdk_ver_unknown);
                break;
            case ERROR:
                adnNumText.setText(String.valueOf(adnCount));
                adnStatusText.setText(adnCount <= 1 ? R.string.adts_adn_status_failed
                        : R.string.adts_adns_status_failed);
                break;
            case OK:
                adnNumText.setText(R.string.adts_adn_success);
                // This branch tests adnCount while the other branches show instanceCount, so OK
                // shows a fixed label with a plural chosen by adnCount > 1.
                adnStatusText.setText(appItem.adnCount > 1 ? R.string.adts_adns_status_success
                        : R.string.adts_adn_status_success);
                break;
            default:
                break;
        }
        appNameText.setText(appItem.appName);
        appPkgText.setText(appItem.appPackage);
        // Only platform 1 shows the Android icon; every other value shows the iOS icon.
        platformIcon.setImageResource(appItem.platform == 1 ?
                R.drawable.adts_icon_android : R.drawable.adts_icon_ios);
    }
}
