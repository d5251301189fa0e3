/*
 * Renders a WaterfallLog as a vertical stack of InstanceLogItemView rows. setData splits the
 * logged instances into runs of consecutive successes or failures. Success runs are shown open
 * with no header, and each failure run goes into a collapsed layout followed by a clickable
 * InstanceGroupHeader. Instances that were never requested go into one more collapsed group at the
 * end. Each group's open state lives in its LogGroup, which the header's click listener captures,
 * and toggleGroup flips that state together with the layout visibility and the arrow icon.
 */
package com.mitavio.testsuite.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitavio.sdk.core.InsManager;
import com.mitavio.sdk.inspector.logs.InstanceLog;
import com.mitavio.sdk.inspector.logs.WaterfallLog;
import com.mitavio.sdk.utils.model.BaseInstance;
import com.mitavio.testsuite.R;

import java.util.ArrayList;
import java.util.List;

public class WaterfallLogView extends LinearLayout {
    public WaterfallLogView(Context context) {
        super(context);
        init();
    }

    public void init() {
        setOrientation(VERTICAL);
    }

    /**
     * A null log, or one with no instance logs, only hides this view; existing children are left
     * in place.
     */
    public void setData(WaterfallLog log) {
        if (log == null) {
            setVisibility(GONE);
        } else {
            List<InstanceLog> instances = log.getInstanceLogs();
            int instanceCount = instances != null ? instances.size() : 0;
            if (instanceCount == 0) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
                // Rebuilding starts from an empty view, so repeated calls replace the rows instead
                // of adding to them.
                removeAllViews();
                List<LogGroup> groups = new ArrayList();
                // The first log opens the first group before the loop, so that later logs can be
                // compared with group.success.
                InstanceLog instanceLog = instances.get(0);
                instanceLog.setPosition(0);
                int eventTag = instanceLog.getEventTag();
                // Only tags 5001 and 5003 count as success; these are the tags later labelled Fill
                // and Payload success.
                boolean isSuccess = 5001 == eventTag || 5003 == eventTag;
                LogGroup group = new LogGroup(isSuccess ? 1 : 2);
                group.success = isSuccess;
                List<InstanceLog> logs = new ArrayList();
                logs.add(instanceLog);
                group.logs = logs;
                groups.add(group);
                // Consecutive logs with the same outcome share a group: tags 5001, 5002, 5002,
                // 5003 give a success group of one, then a failure group of two, then a success
                // group of one.
                for(int i = 1; i < instanceCount; ++i) {
                    InstanceLog item = instances.get(i);
                    // Position is the index in the full list, so the number shown is that index
                    // plus one, counted across all groups.
                    item.setPosition(i);
                    eventTag = item.getEventTag();
                    isSuccess = 5001 == eventTag || 5003 == eventTag;
                    if (isSuccess != group.success) {
                        group = new LogGroup(2);
                        groups.add(group);
                    }

                    // A group just created above has no list yet, so a new list is made for it.
                    logs = (List)(group.logs != null ? group.logs : new ArrayList());
                    logs.add(item);
                    group.success = isSuccess;
                    group.logs = logs;
                }

                int groupCount = groups.size();

                for(int i = 0; i < groupCount; ++i) {
                    // Final so that the click listener below can capture the group and its layout.
                    final LogGroup currentGroup = groups.get(i);
                    final LinearLayout layout = new LinearLayout(this.getContext());
                    layout.setOrientation(VERTICAL);
                    List<InstanceLog> groupLogs = currentGroup.logs;

                    for(final InstanceLog item : groupLogs) {
                        InstanceLogItemView itemView = new InstanceLogItemView(this.getContext());
                        // Rows with no log or no instance are still added, but hidden.
                        if (item != null && item.getIns() != null) {
                            BaseInstance ins = item.getIns();
                            SpannableString ss;
                            if (ins.isBid()) {
                                // the trailing space is replaced by the bidding icon span
                                String bidName = ins.getName() + "  ";
                                ss = new SpannableString(bidName);
                                // The span covers only the last of the two added spaces. For name
                                // "A", "A  " has length 3, so the span is [2, 3) and the first
                                // space stays as a gap before the icon.
                                ss.setSpan(TestSuiteUtils.createBiddingIconSpan(itemView.getContext()), bidName.length() - 1, bidName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                itemView.nameView.setText(ss);
                            } else {
                                itemView.nameView.setText(ins.getName());
                            }

                            itemView.numberView.setText(item.getPosition() + 1 + "");
                            itemView.setVisibility(VISIBLE);
                            // The time column shows the formatted duration from the log's start to
                            // its record time, followed by the instance's network name.
                            itemView.timeView.setText(TestSuiteUtils.formatDurationMs(item.getStart(), item.getRecordTime()) + " " + InsManager.getNetworkName(ins));
                            eventTag = item.getEventTag();
                            String revenue = TestSuiteUtils.formatRevenue(item.getRevenue());
                            // Any tag other than these four leaves the status text and colours as
                            // inflated. Failures show the log detail in the revenue column in
                            // place of a revenue.
                            if (5003 == eventTag) {
                                itemView.statusView.setText("Payload success");
                                itemView.showSuccess(revenue);
                            } else if (5001 == eventTag) {
                                itemView.statusView.setText("Fill");
                                itemView.showSuccess(revenue);
                            } else if (5004 == eventTag) {
                                itemView.statusView.setText("Payload failed");
                                itemView.showFailure(item.getDetail());
                            } else if (5002 == eventTag) {
                                itemView.statusView.setText("No Fill");
                                itemView.showFailure(item.getDetail());
                            }
                        } else {
                            itemView.setVisibility(GONE);
                        }

                        layout.addView(itemView);
                    }

                    // The group layout is added before its header, so a failure header sits below
                    // its rows.
                    this.addView(layout);
                    if (currentGroup.success) {
                        currentGroup.expanded = true;
                        layout.setVisibility(VISIBLE);
                    } else {
                        final InstanceGroupHeader head = new InstanceGroupHeader(this.getContext());
                        // Header text and colours come from the run size; the arrow reflects the
                        // group's expanded flag at this moment.
                        head.applyFailedStyle(currentGroup.expanded, groupLogs.size());
                        head.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WaterfallLogView.this.toggleGroup(currentGroup, head.getArrowView(), layout);
                            }
                        });
                        this.addView(head);
                        // Failure groups always start collapsed.
                        currentGroup.expanded = false;
                        layout.setVisibility(GONE);
                    }
                }

                // Never-requested instances are numbered after all logged ones: with 4 logs, the
                // first of them is numbered 5.
                List<BaseInstance> unloadInstance = log.getUnloadInstance();
                if (unloadInstance != null && !unloadInstance.isEmpty()) {
                    final LogGroup unloadGroup = new LogGroup(3);
                    unloadGroup.expanded = false;
                    final LinearLayout groupView = new LinearLayout(this.getContext());
                    groupView.setOrientation(VERTICAL);
                    int size = unloadInstance.size();

                    for(int i = 0; i < size; ++i) {
                        BaseInstance instance = unloadInstance.get(i);
                        final InstanceLogItemView unloadItem = new InstanceLogItemView(this.getContext());
                        int position = instanceCount + i;
                        if (instance == null) {
                            // A null entry still takes a numbered slot, so the numbers of later
                            // entries are unaffected.
                            unloadItem.setVisibility(GONE);
                        } else {
                            SpannableString name;
                            if (instance.isBid()) {
                                String bidName = instance.getName() + "  ";
                                name = new SpannableString(bidName);
                                name.setSpan(TestSuiteUtils.createBiddingIconSpan(unloadItem.getContext()), bidName.length() - 1, bidName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                unloadItem.nameView.setText(name);
                            } else {
                                unloadItem.nameView.setText(instance.getName());
                            }

                            // These instances have no timing, so the time column shows a dash
                            // placeholder before the network name, and the revenue column shows a
                            // plain dash.
                            unloadItem.timeView.setText("-- " + TestSuiteUtils.getNetworkName(instance));
                            unloadItem.numberView.setText(position + 1 + "");
                            unloadItem.setVisibility(VISIBLE);
                            unloadItem.statusView.setText("No request");
                            // Unload rows style their views directly with the neutral colour set
                            // instead of calling showSuccess or showFailure.
                            unloadItem.statusView.setTextColor(unloadItem.getResources().getColor(R.color.adts_666666));
                            unloadItem.statusView.setBackgroundResource(R.drawable.adts_ai_log_unload_bg_16dp);
                            unloadItem.revenueView.setText("--");
                            unloadItem.iconBgView.setBackgroundResource(R.drawable.adts_ai_num_unload_bg);
                            unloadItem.numberView.setTextColor(unloadItem.getResources().getColor(R.color.adts_666666));
                            unloadItem.guideView.setBackgroundResource(R.color.adts_EFF0F1);
                        }

                        groupView.addView(unloadItem);
                    }

                    this.addView(groupView);
                    final InstanceGroupHeader header = new InstanceGroupHeader(this.getContext());
                    header.applyNoRequestStyle(unloadGroup.expanded, unloadInstance.size());
                    header.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WaterfallLogView.this.toggleGroup(unloadGroup, header.getArrowView(), groupView);
                        }
                    });
                    this.addView(header);
                    // The no-request group also starts collapsed, which matches the expanded flag
                    // set above.
                    groupView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Flips group.expanded and keeps the layout visibility and the arrow icon in step with it:
     * expanded shows the rows with the collapse icon, and collapsed hides them with the expand
     * icon.
     */
    public final void toggleGroup(LogGroup group, ImageView arrowView, View groupView) {
        if (group.expanded) {
            group.expanded = false;
            groupView.setVisibility(GONE);
            arrowView.setImageResource(R.drawable.adts_ai_expand);
        } else {
            group.expanded = true;
            arrowView.setImageResource(R.drawable.adts_ai_collapse);
            groupView.setVisibility(VISIBLE);
        }

    }

    /**
     * Header row for a collapsible group, showing a count, a status line, three dots and an arrow;
     * each apply method sets the text, the decoration colours and the arrow for the group's state.
     */
    public class InstanceGroupHeader extends RelativeLayout {
        public View statusLineTop;
        public View statusLineBottom;
        public View dotTop;
        public View dotMiddle;
        public View dotBottom;
        public ImageView arrowView;
        public TextView adsText;

        public InstanceGroupHeader(Context context) {
            super(context);
            this.inflateViews(context);
        }

        /**
         * Views are looked up once here, and the apply methods rely on the layout containing all
         * seven ids.
         */
        public void inflateViews(Context context) {
            LayoutInflater.from(context).inflate(R.layout.adts_ai_log_instance_load_group, this);
            this.statusLineTop = this.findViewById(R.id.adts_ai_status_line_top);
            this.statusLineBottom = this.findViewById(R.id.adts_ai_status_line_bottom);
            this.dotTop = this.findViewById(R.id.adts_ai_dot_top);
            this.dotMiddle = this.findViewById(R.id.adts_ai_dot_middle);
            this.dotBottom = this.findViewById(R.id.adts_ai_dot_bottom);
            this.arrowView = (ImageView)this.findViewById(R.id.adts_img_arrow);
            this.adsText = (TextView)this.findViewById(R.id.adts_ai_ads);
        }

        public ImageView getArrowView() {
            return this.arrowView;
        }

        /**
         * For groupSize 1 the text is "1 instance fail", and for 3 it is "3 instances fails"; all
         * five decoration views take the same colour.
         */
        public void applyFailedStyle(boolean expanded, int groupSize) {
            String info = groupSize == 1 ? "1 instance fail" : groupSize + " instances fails";
            this.adsText.setText(info);
            this.statusLineTop.setBackgroundResource(R.color.adts_FDF3F3);
            this.dotTop.setBackgroundResource(R.color.adts_FDF3F3);
            this.dotMiddle.setBackgroundResource(R.color.adts_FDF3F3);
            this.dotBottom.setBackgroundResource(R.color.adts_FDF3F3);
            this.statusLineBottom.setBackgroundResource(R.color.adts_FDF3F3);
            if (expanded) {
                this.arrowView.setImageResource(R.drawable.adts_ai_collapse);
            } else {
                this.arrowView.setImageResource(R.drawable.adts_ai_expand);
            }

        }

        /**
         * Same layout as applyFailedStyle, with no-request wording and its own decoration colour.
         */
        public void applyNoRequestStyle(boolean expanded, int groupSize) {
            String info = groupSize == 1 ? "1 instance no request" : groupSize + " instances no request";
            this.adsText.setText(info);
            this.statusLineTop.setBackgroundResource(R.color.adts_EFF0F1);
            this.dotTop.setBackgroundResource(R.color.adts_EFF0F1);
            this.dotMiddle.setBackgroundResource(R.color.adts_EFF0F1);
            this.dotBottom.setBackgroundResource(R.color.adts_EFF0F1);
            this.statusLineBottom.setBackgroundResource(R.color.adts_EFF0F1);
            if (expanded) {
                this.arrowView.setImageResource(R.drawable.adts_ai_collapse);
            } else {
                this.arrowView.setImageResource(R.drawable.adts_ai_expand);
            }

        }
    }
}
