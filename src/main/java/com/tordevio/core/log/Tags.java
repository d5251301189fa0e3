/*
 * Holds any number of tags and renders each in order inside brackets, e.g. ("net", 3) gives
 * [net][3]; a null or empty array gives EmptyTags.
 */
package com.tordevio.core.log;

/**
 * 可变长度的标签
 */
public class Tags {

    public final Object[] mTags;

    public Tags(Object... tags) {
        mTags = tags;
    }

    @Override
    public String toString() {
        if (mTags == null || mTags.length == 0) {
            return "EmptyTags";
        }

        StringBuilder builder = new StringBuilder();
        for (Object o : mTags) {
            builder.append('[').append(o).append(']');
        }
        return builder.toString();
    }
}
