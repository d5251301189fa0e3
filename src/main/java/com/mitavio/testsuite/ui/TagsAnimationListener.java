package com.mitavio.testsuite.ui;

/**
 * Hides the settings' custom tags once their arrow has turned back.
 */
public class TagsAnimationListener extends HideOnEndListener {
    public TagsAnimationListener(AiSettingsFragment fragment) {
        super(new CollapsibleSection(fragment.expandableText));
    }
}
