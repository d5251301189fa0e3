/*
 * Binds one ad-network row in a RecyclerView: the constructor looks up the row's views once, and
 * bind fills them from an AdNetworkInfo each time the holder is used or reused. bind sets the
 * corner radius and divider from the position and whether the row is last, then the title,
 * error-code text and icon. It then adds four caption chips built from the network's stats and
 * sets a click handler that opens the detail screen for that network id.
 */
package com.mitavio.testsuite.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mitavio.testsuite.R;
import com.mitavio.testsuite.ui.CaptionInfo.CaptionType;
import com.mitavio.testsuite.activities.TsDetailActivity;
import com.google.android.flexbox.FlexboxLayout;
import com.mitavio.testsuite.views.RoundRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class AdnItemHolder extends RecyclerView.ViewHolder {

    public final RoundRelativeLayout roundContainer;
    public final TextView titleText;
    public final TextView adsTypeText;
    public final FlexboxLayout captionsContainer;
    public final Context context;
    public final ImageView adnIcon;
    public final View dividerLine;

    public AdnItemHolder(View itemView) {
        super(itemView);
        roundContainer = itemView.findViewById(R.id.adts_adn_item_view);
        titleText = itemView.findViewById(R.id.adts_adn_title);
        adsTypeText = itemView.findViewById(R.id.adts_adn_ads_type);
        captionsContainer = itemView.findViewById(R.id.adts_captions_container);
        context = itemView.getContext();
        dividerLine = itemView.findViewById(R.id.adts_item_line);
        adnIcon = itemView.findViewById(R.id.adts_img_adn);
    }

    /**
     * Items that are not AdNetworkInfo return before any view is touched, so such a holder keeps
     * whatever the previous bind showed. isLastOne hides the divider under the final row.
     */
    public void bind(int position, DisplayItem item, ClickListener clickListener, boolean isLastOne) {
        if (!(item instanceof AdNetworkInfo)) {
            return;
        }
        AdNetworkInfo info = (AdNetworkInfo) item;

        // Only the row at adapter position 1 gets rounded top corners. Every other position sets
        // the radius back to 0, because a recycled holder may still carry the radius from an
        // earlier bind.
        if (position == 1) {
            roundContainer.setRadiusTop(
                    context.getResources().getDimensionPixelSize(R.dimen.adts_16dp));
        } else {
            roundContainer.setRadiusTop(0);
        }
        dividerLine.setVisibility(isLastOne ? View.GONE : View.VISIBLE);

        titleText.setText(info.name);

        String errorCodeText = info.getErrorCodeText();
        adsTypeText.setText(errorCodeText);

        // Any exception from the icon lookup by networkId or from setImageResource is swallowed,
        // so the rest of the row still binds.
        try {
            adnIcon.setImageResource(NetworkIcons.icons.get(info.networkId));
        } catch (Exception e) {
            // no op.
        }

        // Captions from an earlier bind must be removed first; otherwise a recycled holder would
        // keep adding chips and show eight, then twelve, and so on.
        captionsContainer.removeAllViewsInLayout();
        // The four captions come in a fixed order: adapter status with the adapter version, SDK
        // status with the SDK version, then the configure and instance results without a version.
        List<CaptionInfo> captions = new ArrayList<>();
        captions.add(new CaptionInfo(info.stats.adapterStatus, CaptionType.ADAPTER, info.adapterVersion));
        captions.add(new CaptionInfo(info.stats.sdkStatus, CaptionType.SDK, info.sdkVersion));
        captions.add(new CaptionInfo(info.stats.configureStatus, CaptionType.CONFIGURE));
        captions.add(new CaptionInfo(info.stats.resultStatus, CaptionType.INSTANCE));
        if (captions.isEmpty()) {
            captionsContainer.setVisibility(View.GONE);
        } else {
            for (CaptionInfo ci : captions) {
                captionsContainer.addView(new CaptionView(context, ci));
            }
            captionsContainer.setVisibility(View.VISIBLE);
        }

        // The listener is cast to NetworkListFragment and used as a Fragment. A listener of another
        // type throws ClassCastException on click.
        roundContainer.setOnClickListener((v) -> {
            if (clickListener != null) {
                Fragment fragment = (NetworkListFragment) clickListener;
                if (info instanceof AdNetworkInfo) {
                    TsDetailActivity.start(fragment.getActivity(),
                            info.networkId);
                }
            }
        });
    }
}
