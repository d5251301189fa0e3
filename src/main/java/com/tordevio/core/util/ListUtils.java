package com.tordevio.core.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:List相关工具类
 */
public class ListUtils {

    /**
     * 判断一个集合是否为空
     */
    public static boolean isEmpty(List list) {
        if (null == list || list.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 判断一个集合是否不为空
     *
     * @param cons 集合名
     */
    public static boolean isNotEmpty(List cons) {
        return !isEmpty(cons);
    }

    /**
     * 将集合按指定个数分组
     *
     * @param limit 单个组合中的元素个数
     * @param list  源集合
     * @return 分组后的组合
     */
    public static <T> List<List<T>> cutListBySize(int limit, List<T> list) {
        // Null or empty input gives an empty list. limit must be positive. For example, 5 items
        // with limit 2 give [0,2), [2,4) and [4,5).
        List<List<T>> result = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return result;
        }
        int end = list.size();
        int fromIndex = 0;
        int toIndex = limit;
        for (; fromIndex < end; fromIndex += limit, toIndex += limit) {
            if (toIndex > end) {
                toIndex = end;
            }
            // Each group is a subList view backed by the source list, so changing the source's
            // size invalidates the groups.
            result.add(list.subList(fromIndex, toIndex));
        }

        return result;
    }

    /**
     * 判断集合的长度是否为1
     */
    public static boolean justOne(List list){
        return null != list && list.size()==1;
    }

    /**
     * Join the elements of the given iterable into a single String
     * delimited by the given delimiter.
     *
     * @param delimiter the delimiter between each element
     * @param list      the elements to join
     * @return the joined String, or an empty String if {@code list} is null
     */
    public static String join(CharSequence delimiter, Iterable list) {
        if (null == list) {
            return "";
        }

        // Each element is rendered with toString.
        return TextUtils.join(delimiter, list);
    }
}
