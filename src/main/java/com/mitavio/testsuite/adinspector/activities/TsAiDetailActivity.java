/*
 * Opens one placement's log screen. start passes the placement id as "p_id", and onCreate fills
 * the window's content area with an AiLogFragment for that id, or -1 without the extra.
 */
package com.mitavio.testsuite.adinspector.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.mitavio.testsuite.ui.AiLogFragment;

/**
 * One placement's inspector logs.
 */
public class TsAiDetailActivity extends AppCompatActivity {

    public static void start(FragmentActivity activity, int placementId) {
        activity.startActivity(new Intent(activity, TsAiDetailActivity.class).putExtra("p_id", placementId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, and replacing it
        // again would reset its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, AiLogFragment.newInstance(getIntent().getIntExtra("p_id", -1)))
                    .commit();
        }
    }
}
