/*
 * Inflates one waterfall log row and keeps direct references to its time, number, name, revenue,
 * status and decoration views so that callers can fill them. showSuccess and showFailure apply a
 * matched set of colours and backgrounds to the status label, the number badge and the guide
 * strip. Neither one sets the status text, which callers write themselves.
 */
package com.mitavio.testsuite.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitavio.testsuite.R;

public class InstanceLogItemView extends RelativeLayout
{
    public TextView timeView;
    public TextView numberView;
    public TextView nameView;
    public TextView revenueView;
    public View iconBgView;
    public TextView statusView;
    public View guideView;

    public InstanceLogItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.adts_ai_item_log_instance_load, this);
        this.timeView = this.findViewById(R.id.adts_log_time);
        this.numberView = this.findViewById(R.id.adts_instance_num);
        this.nameView = this.findViewById(R.id.adts_instance_name);
        this.revenueView = this.findViewById(R.id.adts_instance_revenue);
        this.iconBgView = this.findViewById(R.id.adts_icon_bj);
        this.statusView = this.findViewById(R.id.adts_log_status);
        this.guideView = this.findViewById(R.id.adts_instance_guide);
    }

    /**
     * Applies the failure colour set and writes the given text into the revenue view unchanged;
     * callers may pass other text, such as a detail message.
     */
    public final void showFailure(String revenue) {
        this.statusView.setTextColor(this.getResources().getColor(R.color.adts_DF2E30));
        this.statusView.setBackgroundResource(R.drawable.adts_ai_log_error_bg_16dp);
        this.revenueView.setText(revenue);
        this.iconBgView.setBackgroundResource(R.drawable.adts_ai_num_failed_bg);
        this.numberView.setTextColor(this.getResources().getColor(R.color.adts_DF2E30));
        this.guideView.setBackgroundResource(R.color.adts_FDF3F3);
    }

    /**
     * Styles the same views as showFailure, using the success colours and drawables.
     */
    public final void showSuccess(String revenue) {
        this.statusView.setTextColor(this.getResources().getColor(R.color.adts_0CA050));
        this.statusView.setBackgroundResource(R.drawable.adts_ai_log_success_bg_16dp);
        this.revenueView.setText(revenue);
        this.iconBgView.setBackgroundResource(R.drawable.adts_ai_num_success_bg);
        this.numberView.setTextColor(this.getResources().getColor(R.color.adts_0CA050));
        this.guideView.setBackgroundResource(R.color.adts_ECF8F1);
    }
}
