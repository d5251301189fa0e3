/*
 * Renders the status page for one network, whose id arrives in the fragment arguments under
 * "mediation_id". onViewCreated looks the network up through TestSuiteManager. When it is found,
 * the method fills the title, the error tag and the leftover-warning tag. It then builds the
 * adapter, SDK and configuration sections by inflating the same status item layout into three
 * containers, and finally adds either a fix layout or a finish layout. Each section shows its OK
 * text when its severity is OK; otherwise it shows a dotted list that buildDescription builds from
 * that section's messages. If no network is found, only the icon is set and the rest of the layout
 * stays as inflated.
 */
package com.mitavio.testsuite.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mitavio.testsuite.R;
import com.mitavio.testsuite.views.CaptionDetailView;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DetailStatusFragment extends Fragment {

    /**
     * The id is stored in the arguments bundle rather than in a field, so it survives the system
     * recreating the fragment.
     */
    public static DetailStatusFragment newInstance(int adn) {
        Bundle args = new Bundle();
        args.putInt("mediation_id", adn);
        DetailStatusFragment fragment = new DetailStatusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adts_fragment_detail_status, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = view.findViewById(R.id.adts_adn_title);
        // -1 is used when the arguments are missing or lack the key, and both lookups below then
        // receive -1.
        int adn = -1;
        if (getArguments() != null) {
            adn = getArguments().getInt("mediation_id", -1);
        }

        ImageView iconView = view.findViewById(R.id.adts_img_adn);
        // Any exception from the icon lookup is swallowed, and the image view keeps its default
        // from the layout.
        try {
            iconView.setImageResource(NetworkIcons.getIconRes(adn));
        } catch (Exception e) {
        }

        TextView tagText = view.findViewById(R.id.adts_adn_ads_type);
        TextView unTag = view.findViewById(R.id.adts_adn_ads_unuse_type);
        AdNetworkInfo networkInfo = TestSuiteManager.getNetworkConfig(adn);
        if (networkInfo != null) {
            title.setText(networkInfo.name);
            tagText.setText(networkInfo.getErrorCodeText());
            Set<Integer> warnings = networkInfo.warningCodes;
            Set<Integer> errors = networkInfo.getErrorCodes();
            // The second tag lists the warning codes that are not also error codes, in ascending
            // order because of the TreeSet. For warnings {5, 1, 3} and errors {3}, the set is {1,
            // 5}: the status text for 1, three spaces, then the status text for 5, three spaces.
            // With no warnings, the tag is set to an empty string.
            String unStr = "";
            if (warnings != null) {
                // Copying into a new set keeps removeAll from changing the network's own
                // warningCodes.
                Set<Integer> unSet = new TreeSet<>(warnings);
                if (errors != null) {
                    unSet.removeAll(errors);
                }

                StringBuilder sb = new StringBuilder();
                for (Integer integer : unSet) {
                    sb.append(ReasonFormatter.codeToStatus(integer)).append("   ");
                }
                unStr = sb.toString();
            }
            unTag.setText(unStr);

            bindAdapterStatus(view, networkInfo);
            bindSdkStatus(view, networkInfo);

            //Config
            ViewGroup configLayout = view.findViewById(R.id.adts_layout_config_content);
            CaptionSeverity captionSeverity = networkInfo.stats.configureStatus;
            // Inflating with a parent attaches the item and returns that parent, so the lookups
            // below search the whole config container.
            View confView = LayoutInflater.from(getActivity()).inflate(R.layout.adts_detail_item_status_view, configLayout);
            CaptionDetailView captionDetailView = confView.findViewById(R.id.adts_caption_view);
            captionDetailView.setCaption(new CaptionInfo(captionSeverity, CaptionInfo.CaptionType.CONFIGURE));
            TextView confReasonView = confView.findViewById(R.id.adts_config_reason);
            if (captionSeverity == CaptionSeverity.OK) {
                confReasonView.setText(R.string.adts_configure_is_done);
            } else {
                confReasonView.setText(buildDescription(networkInfo.getErrors()));
            }

            ViewGroup fixViewGroup = view.findViewById(R.id.adts_layout_fix_content);
            // The footer is the fix layout while the network reports an error, and the finish
            // layout otherwise.
            if (networkInfo.hasError()) {
                LayoutInflater.from(getActivity()).inflate(R.layout.adts_detail_item_fix_view, fixViewGroup);
            } else {
                LayoutInflater.from(getActivity()).inflate(R.layout.adts_detail_item_finish_view, fixViewGroup);
            }

        }
    }

    /**
     * Adapter section. The caption carries the adapter version, and the reasons come from the
     * network's warnings.
     */
    public final void bindAdapterStatus(View rootView, AdNetworkInfo networkInfo) {
        ViewGroup adaptorLayout = rootView.findViewById(R.id.adts_layout_adapter_content);
        CaptionSeverity captionSeverity = networkInfo.stats.adapterStatus;
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.adts_detail_item_status_view, adaptorLayout);
        CaptionDetailView captionDetailView = itemView.findViewById(R.id.adts_caption_view);
        captionDetailView.setCaption(
                new CaptionInfo(
                        captionSeverity,
                        CaptionInfo.CaptionType.ADAPTER,
                        networkInfo.adapterVersion));

        // Only the adapter and SDK sections show the supported-version link; the config section
        // never touches it.
        View supportLayout = itemView.findViewById(R.id.adts_support_version_layout);
        supportLayout.setVisibility(View.VISIBLE);
        TextView versionText = itemView.findViewById(R.id.adts_support_version_text);
        versionText.setText(R.string.adts_supported_version);
        // ORing the underline flag into the existing flags keeps every paint flag that was already
        // set.
        versionText.getPaint().setFlags(versionText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Tapping the link opens a version dialog for this network, titled with the adapter
        // version string.
        supportLayout.setOnClickListener(v ->
                VersionDialogs.show(getActivity(), R.string.adts_adapter_version_text, networkInfo));

        TextView reasonText = itemView.findViewById(R.id.adts_config_reason);
        if (captionSeverity == CaptionSeverity.OK) {
            reasonText.setText(R.string.adts_adapter_is_done);
        } else {
            reasonText.setText(buildDescription(networkInfo.warnings));
        }
    }

    /**
     * SDK section. The caption carries the SDK version, and the reasons come from the info
     * messages.
     */
    public final void bindSdkStatus(View rootView, AdNetworkInfo networkInfo) {
        ViewGroup sdkLayout = rootView.findViewById(R.id.adts_layout_sdk_content);
        CaptionSeverity captionSeverity = networkInfo.stats.sdkStatus;
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.adts_detail_item_status_view, sdkLayout);
        CaptionDetailView captionDetailView = itemView.findViewById(R.id.adts_caption_view);
        captionDetailView.setCaption(
                new CaptionInfo(
                        captionSeverity,
                        CaptionInfo.CaptionType.SDK,
                        networkInfo.sdkVersion));

        View supportLayout = itemView.findViewById(R.id.adts_support_version_layout);
        supportLayout.setVisibility(View.VISIBLE);
        TextView versionText = itemView.findViewById(R.id.adts_support_version_text);
        versionText.setText(R.string.adts_supported_sdk_version);
        versionText.getPaint().setFlags(versionText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Same link as in the adapter section, but titled with the SDK version string.
        supportLayout.setOnClickListener(v ->
                VersionDialogs.show(getActivity(), R.string.adts_sdk_version_text, networkInfo));

        TextView reasonText = itemView.findViewById(R.id.adts_config_reason);
        if (captionSeverity == CaptionSeverity.OK) {
            reasonText.setText(R.string.adts_network_is_done);
        } else {
            reasonText.setText(buildDescription(networkInfo.infoMessages));
        }
    }

    /**
     * Writes one line per message, each made of the dot string, a space and the message text. A
     * newline goes before every entry after the first, even a null one, so [a, null, b] gives "dot
     * a", an empty line, then "dot b". A null or empty list gives an empty string.
     */
    public final String buildDescription(List<StatusMessage> messages) {
        StringBuilder sb = new StringBuilder();
        if (messages != null && messages.size() > 0) {
            int size = messages.size();
            for (int i = 0; i < size; i++) {
                if (i != 0) {
                    sb.append("\n");
                }
                StatusMessage msg = messages.get(i);
                if (msg != null) {
                    sb.append(getString(R.string.adts_dot))
                            .append(" ")
                            .append(msg.message);
                }
            }
        }
        return sb.toString();
    }

}
