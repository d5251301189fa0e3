package com.mitavio.testsuite.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request headers in the order they were added; a name may repeat.
 */
public class Headers {
    public final Map<String, List<String>> values = new LinkedHashMap<>();

    public Headers add(String name, String value) {
        values.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        return this;
    }
}
