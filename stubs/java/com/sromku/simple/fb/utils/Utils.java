// Stand-in for Simple-Facebook's Utils: joins items into one string.
package com.sromku.simple.fb.utils;

import java.util.Iterator;

public class Utils {
    public static <T> String join(Iterator<T> iterator, String separator, Process<T> process) {
        StringBuilder builder = new StringBuilder();
        while (iterator.hasNext()) {
            builder.append(process.process(iterator.next()));
            if (iterator.hasNext()) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    public interface Process<T> {
        String process(T item);
    }
}
