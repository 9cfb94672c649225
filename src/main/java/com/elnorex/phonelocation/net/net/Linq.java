/*
 * Wraps a list so its elements can be transformed and then joined into one string. map always
 * builds a new list and leaves the source untouched.
 */
package com.elnorex.phonelocation.net.net;

import java.util.ArrayList;
import java.util.List;

/**
 * A small list pipeline: {@code Linq.of(list).map(fn).join(sep)}.
 */
public class Linq<T> {

    public interface Function<I, O> {
        O apply(I input);
    }

    private final List<T> list;

    private Linq(List<T> list) {
        // A null list is treated as empty, so join then returns "".
        this.list = list == null ? new ArrayList<T>() : list;
    }

    public static <T> Linq<T> of(List<T> list) {
        return new Linq<>(list);
    }

    public <R> Linq<R> map(Function<? super T, R> fn) {
        List<R> result = new ArrayList<>();
        for (T t : list) {
            result.add(fn.apply(t));
        }
        return new Linq<>(result);
    }

    public String join(String sep) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(sep);
            }
            // Elements are appended through String.valueOf, so a null shows as "null". ["a","b"]
            // joined with ", " gives "a, b".
            builder.append(list.get(i));
        }
        return builder.toString();
    }
}
