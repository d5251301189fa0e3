/*
 * Shows a read-only summary of the inspector settings: region, test mode and A/B group come from
 * the shared ConfigHolder.config, and the custom tags and user id come from OmAds. onViewCreated
 * binds the view fields, and onResume fills them each time the fragment returns to the foreground,
 * so the screen shows the values current at that moment. When tags exist, tapping the tags row
 * toggles an expandable text that lists them, rotates an arrow icon and shows a divider line. With
 * no tags, the row is hidden and cannot be clicked.
 */
package com.mitavio.testsuite.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mitavio.sdk.OmAds;
import com.mitavio.testsuite.R;
import com.mitavio.testsuite.adinspector.view.AiNormalExpandTextView;

import java.util.Map;

public class AiSettingsFragment extends BaseFragment implements View.OnClickListener {

    public TextView abGroupText;
    public TextView tagsText;
    public TextView testModeText;
    public TextView regionText;
    public TextView userIdText;
    public AiNormalExpandTextView expandableText;
    public ImageView tagArrow;
    public View tagsLine;
    public View userIdLayout;
    public View customTagsLayout;
    public LinearLayout tagsLayout;

    /**
     * Attaches an empty arguments Bundle; the fragment reads nothing from it and takes all its
     * data from shared state in onResume.
     */
    public static AiSettingsFragment newInstance() {
        Bundle args = new Bundle();
        AiSettingsFragment fragment = new AiSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates with attachToRoot false because the fragment manager adds the returned view to the
     * container itself.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adts_ai_fragment_user, container, false);
    }

    /**
     * Runs after onCreateView and before onResume, so every field is set by the time onResume
     * reads it; each lookup assumes the inflated layout contains that id.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        regionText = view.findViewById(R.id.adts_ai_region);
        customTagsLayout = view.findViewById(R.id.adts_layout_custom_tags);
        tagsLayout = view.findViewById(R.id.adts_layout_tags);
        tagsText = view.findViewById(R.id.adts_ai_tags);
        userIdText = view.findViewById(R.id.adts_ai_user_id);
        testModeText = view.findViewById(R.id.adts_ai_test_mode);
        tagArrow = view.findViewById(R.id.adts_img_tag_arrow);
        abGroupText = view.findViewById(R.id.adts_ai_ab_group);
        tagsLine = view.findViewById(R.id.adts_ai_line_tags);
        userIdLayout = view.findViewById(R.id.adts_layout_user_id);
        expandableText = view.findViewById(R.id.adts_expandable_text);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity();
    }

    /**
     * When the config is null, region, test mode and A/B group keep their previous text, while
     * tags and user id are still refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();
        AdInspectorConfig abTest = ConfigHolder.config;
        if (abTest != null) {
            regionText.setText(abTest.region);
            String testMode = "OFF";
            // Test mode reads "ON, <label> only" only when testAdn is non-zero and equals a
            // network's id. The first matching network wins, and the label is its description, or
            // its name when the description is empty.
            if (abTest.testAdn != 0) {
                if (abTest.networks != null && !abTest.networks.isEmpty()) {
                    for (AdInspectorConfig.Network network : abTest.networks) {
                        if (network != null && abTest.testAdn == network.id) {
                            testMode = "ON, ";
                            String attribute = TextUtils.isEmpty(network.description) ? network.name : network.description;
                            testMode += attribute + " only";
                            break;
                        }
                    }
                }
            }
            testModeText.setText(testMode);

            String abGroup;
            // Any abTest value other than 1 or 2 falls through default into case 0, so for example
            // 5 or -1 shows "OFF".
            switch (abTest.abTest) {
                default:
                case 0:
                    abGroup = "OFF";
                    break;
                case 1:
                    abGroup = "ON, Group A";
                    break;
                case 2:
                    abGroup = "ON, Group B";
                    break;
            }
            abGroupText.setText(abGroup);
        }
        // Everything from reading the tags to setting the user id is in one try block: if any call
        // throws, the trace is printed and the rest of the block, including the user id, is
        // skipped for this resume.
        try {
            Map<String, Object> tags = OmAds.getCustomTags();
            if (tags != null && !tags.isEmpty()) {
                tagArrow.setVisibility(View.VISIBLE);
                tagsLayout.setVisibility(View.VISIBLE);
                String value = TestSuiteUtils.formatMap(tags);
                expandableText.setText(value);
                // The singular form is used only for exactly one entry; three tags show "3 tags".
                if (tags.size() == 1) {
                    tagsText.setText("1 tag");
                } else {
                    tagsText.setText(tags.size() + " tags");
                }
                customTagsLayout.setOnClickListener(this);

            } else {
                // A null map and an empty map are treated alike: the arrow, row and divider are
                // hidden, the text is cleared and the click listener is removed, so onClick cannot
                // fire for an empty tag list.
                tagsText.setText("0 tag(s)");
                tagArrow.setVisibility(View.GONE);
                tagsLayout.setVisibility(View.GONE);
                tagsLine.setVisibility(View.GONE);
                expandableText.setText("");
                customTagsLayout.setOnClickListener(null);
            }
            String userId = OmAds.getUserId();
            userIdText.setText(userId);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The id check keeps the handler limited to the tags row, the only view it is registered
        // on.
        if (view.getId() == R.id.adts_layout_custom_tags) {
            // Collapsing: the fill flags keep the arrow at the end rotation of the rotate-out
            // animation, and a TagsAnimationListener receives this fragment; the divider is hidden
            // before the text collapses.
            if (expandableText.isExpanded()) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.adts_ai_rotate_out);
                animation.setFillAfter(true);
                animation.setFillEnabled(true);
                animation.setAnimationListener(new TagsAnimationListener(this));
                tagArrow.startAnimation(animation);
                tagsLine.setVisibility(View.GONE);
                expandableText.collapse();
            } else {
                // Expanding: the arrow rotates in and holds its end state, the divider and text
                // become visible before expand() runs, and the user id row's top margin is cleared
                // only when its layout params carry margins.
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.adts_ai_rotate_in);
                animation.setFillAfter(true);
                animation.setFillEnabled(true);
                tagArrow.startAnimation(animation);
                tagsLine.setVisibility(View.VISIBLE);
                expandableText.setVisibility(View.VISIBLE);
                expandableText.expand();
                ViewGroup.LayoutParams layoutParams = userIdLayout.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = 0;
                }
            }
        }
    }

}
