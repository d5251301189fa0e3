package com.mitavio.testsuite.ui;

import com.mitavio.testsuite.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Each ad network's icon, by the network id of adts_networks.json. An unknown id has none, and
 * the lookup throws.
 */
public class NetworkIcons {
    public static final Map<Integer, Integer> icons = new HashMap<>();

    static {
        icons.put(1, R.drawable.adts_adn_test);
        icons.put(2, R.drawable.adts_adn_admob);
        icons.put(3, R.drawable.adts_adn_facebook);
        icons.put(8, R.drawable.adts_adn_pangle);
    }

    public static int getIconRes(int networkId) {
        return icons.get(networkId);
    }
}
