package com.mitavio.testsuite.ui;

import java.util.List;

/**
 * Plain data holder. No field has an initializer, so lists start null and counts start at 0 until
 * filled.
 */
public class ReportModel {
    public String name;
    public String version;
    public int count;
    public List<Section> sections;
    public List<Group> groups;
    public List<Tag> tags;

    public static class Section {

        public static class Entry {
            public String key;
            public List<String> values;
        }

        public int id;
        public String title;
        public int count;
        public List<Entry> entries;
    }

    public static class Group {
        public int id;
        public String name;
        public int size;

        /**
         * Returns the live list, not a copy.
         */
        public List<GroupItem> getItems() {
            return items;
        }

        public List<GroupItem> items;

        public static class GroupItem {
            public int id;
            public String label;
            public int level;
            public int status;
            public String value;
        }
    }

    public static class Tag {
        public int getId() {
            return id;
        }

        public int id;
        public String text;
    }
}
