/*
 * Collects every match of a regex in order. A null or empty source gives null, not an empty list.
 * A null or empty pattern gives a single-element list holding the source.
 */
package prirovo.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {
    public static ArrayList<String> findAll(String source, String pattern) {
        if (source == null || source.isEmpty()) {
            return null;
        }

        ArrayList<String> list = new ArrayList<>();

        if (pattern != null && !pattern.isEmpty()) {
            Pattern pt = Pattern.compile(pattern);
            Matcher matcher = pt.matcher(source);
            while (matcher.find()) {
                list.add(matcher.group());
            }
        } else {
            list.add(source);
        }

        return list;
    }
}
