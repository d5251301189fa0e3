package com.mitavio.testsuite.ui;

import java.util.List;

/**
 * The conditions of a mediation rule.
 */
public class MediationRule {
    public List<String> regions;
    public List<String> osVersions;
    public List<String> appVersions;
    public List<String> tags;
}
