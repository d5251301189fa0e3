/*
 * Shows the targeting conditions of one MediationRule (regions, custom tags, app versions and OS
 * versions), inflated from a layout into this RelativeLayout. The constructor inflates the layout
 * and caches the child views through initViews, and setData fills them. setData also installs
 * click listeners that toggle region and tag expansion. The expansion flags live in fields, so the
 * handlers and later setData calls share them.
 */
package com.mitavio.testsuite.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitavio.testsuite.R;

import java.util.List;

public class AiConditionView extends RelativeLayout {

    public TextView regionText;
    public ImageView regionArrow;
    public TextView fullRegionText;
    public TextView tagsText;
    public TextView expandableTagText;
    public ImageView tagArrow;
    public TextView appVersionText;
    public TextView osVersionText;
    public View regionLayout;
    public View customTagsLayout;

    /**
     * These flags are read and flipped by the click handlers. setData resets regionExpanded to
     * false but leaves tagsExpanded as it was, so tag expansion carries over from one setData call
     * to the next.
     */
    public boolean regionExpanded;
    public boolean tagsExpanded;
    /**
     * Kept in a field so the region click handler reads the list current at click time, not the
     * one in place when the handler was installed.
     */
    public List<String> regions;

    public AiConditionView(Context context) {
        super(context);
        initViews(context);
    }

    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.adts_ai_waterfall_condition, this);
        regionText = findViewById(R.id.adts_ai_region);
        regionArrow = findViewById(R.id.adts_ai_region_arrow);
        tagArrow = findViewById(R.id.adts_img_tag_arrow);
        fullRegionText = findViewById(R.id.adts_ai_full_region);
        tagsText = findViewById(R.id.adts_ai_tags);
        expandableTagText = findViewById(R.id.adts_expandable_tag_text);
        appVersionText = findViewById(R.id.adts_ai_app_version);
        osVersionText = findViewById(R.id.adts_ai_os_version);
        regionLayout = findViewById(R.id.adts_ai_region_layout);
        customTagsLayout = findViewById(R.id.adts_layout_custom_tags);
    }

    @SuppressLint("SetTextI18n")
    public void setData(MediationRule rule) {
        // A null rule hides the whole view and leaves every child as it was.
        if (rule == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        fullRegionText.setVisibility(GONE);
        // Clears any toggle left by a previous rule, so rules with three or fewer regions are not
        // clickable.
        regionLayout.setOnClickListener(null);
        this.regions = rule.regions;
        if (regions != null) {
            String text = TestSuiteUtils.joinWith(this.regions, ", ");
            int rc = regions.size();
            fullRegionText.setText(text);
            // With more than three regions, the short line shows the first three from joinFirstN
            // followed by "...", and fullRegionText holds the whole list joined with ", ". For
            // example, five regions give three names plus the ellipsis on the short line and all
            // five in the full text.
            if (rc > 3) { // show expand button
                regionLayout.setOnClickListener(v -> {
                    int regionCount = regions != null ? regions.size() : 0;
                    // Collapsing restores the three-item preview; expanding blanks the short line
                    // so only the full text shows.
                    if (regionExpanded) { // to collapse the region text
                        fullRegionText.setVisibility(GONE);
                        regionArrow.setImageResource(R.drawable.adts_ai_expand);
                        if (regionCount > 3) {
                            regionText.setText(TestSuiteUtils.joinFirstN(regions, 3) + "...");
                        }
                    } else { // to expand the region text
                        fullRegionText.setVisibility(VISIBLE);
                        regionArrow.setImageResource(R.drawable.adts_ai_collapse);
                        if (regionCount > 3) {
                            regionText.setText("");
                        }
                    }
                    regionExpanded = !regionExpanded;
                });
                regionArrow.setVisibility(VISIBLE);
                fullRegionText.setVisibility(VISIBLE);
                String preview = TestSuiteUtils.joinFirstN(regions, 3);
                regionText.setText(preview + "...");
            } else {
                regionText.setText(text);
                regionArrow.setVisibility(GONE);
                fullRegionText.setVisibility(GONE);
            }
        } else {
            regionText.setText("");
            regionArrow.setVisibility(GONE);
        }

        // Regions start collapsed
        regionExpanded = false;
        // This runs after the branches above, so whatever they set, fullRegionText ends up hidden
        // and the arrow shows the expand icon, matching regionExpanded being false.
        fullRegionText.setVisibility(GONE);
        regionArrow.setImageResource(R.drawable.adts_ai_expand);
        // Tags
        if (tagsExpanded) {
            expandableTagText.setVisibility(VISIBLE);
            tagArrow.setImageResource(R.drawable.adts_ai_collapse);
        } else {
            expandableTagText.setVisibility(GONE);
            tagArrow.setImageResource(R.drawable.adts_ai_expand);
        }
        // This listener is installed even when the rule has no tags. The tag arrow is hidden then,
        // but tapping the layout still toggles expandableTagText.
        customTagsLayout.setOnClickListener(v -> {
            if (tagsExpanded) { // to collapse
                expandableTagText.setVisibility(GONE);
                tagArrow.setImageResource(R.drawable.adts_ai_expand);
            } else { // to expand
                expandableTagText.setVisibility(VISIBLE);
                tagArrow.setImageResource(R.drawable.adts_ai_collapse);
            }
            tagsExpanded = !tagsExpanded;
        });
        List<String> tags = rule.tags;
        if (tags != null) {
            int tc = tags.size();
            // Only a count of exactly one gives "1 tag"; any other size, including 0, gives a
            // label such as "0 tags" or "4 tags". The full list goes one tag per line into
            // expandableTagText.
            if (tc == 1) {
                tagsText.setText("1 tag");
            } else {
                tagsText.setText(tc + " tags");
            }
            tagArrow.setVisibility(VISIBLE);
            String content = TestSuiteUtils.joinWith(tags, "\n");
            expandableTagText.setText(content);
        } else {
            tagArrow.setVisibility(GONE);
            tagsText.setText("");
        }

        // App version
        List<String> versions = rule.appVersions;
        // App and OS versions are joined with ", ". A null list sets empty text, so a reused view
        // shows nothing left over from the previous rule.
        if (versions != null) {
            appVersionText.setText(TestSuiteUtils.joinWith(versions, ", "));
        } else {
            appVersionText.setText("");
        }

        // OS
        List<String> osVersions = rule.osVersions;
        if (osVersions != null) {
            osVersionText.setText(TestSuiteUtils.joinWith(osVersions, ", "));
        } else {
            osVersionText.setText("");
        }
    }
}
