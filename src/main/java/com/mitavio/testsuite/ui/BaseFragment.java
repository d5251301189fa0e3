package com.mitavio.testsuite.ui;

import androidx.fragment.app.Fragment;

/**
 * Base of the ad inspector's screens.
 */
public class BaseFragment extends Fragment {
}
