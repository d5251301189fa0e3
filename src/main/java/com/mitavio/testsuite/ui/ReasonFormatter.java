package com.mitavio.testsuite.ui;

import java.util.Set;

/**
 * Placement types the init data keeps, and the text of the check codes.
 */
public class ReasonFormatter {
    public static Set<Integer> allowedTypes;

    public static String codeToStatus(Integer code) {
        if (code == null) {
            return "";
        }
        switch (code) {
            case 1000:
                return "SDK missing";
            case 1002:
                return "Adapter missing";
            case 1006:
                return "Activity undeclared";
            case 1007:
                return "Manifest entry missing";
            default:
                return "Error " + code;
        }
    }
}
