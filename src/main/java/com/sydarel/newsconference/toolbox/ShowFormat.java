/*
 * Static display helpers: format keeps the text before the first space, and show puts "--" in
 * place of an empty value.
 */
package com.sydarel.newsconference.toolbox;

import android.text.TextUtils;

public class ShowFormat {
    public static String format(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        // Example: "a b" splits into ["a","b"] and "a" is returned. A string with no space comes
        // back unchanged.
        String[] strings = time.split(" ");
        // A string of only spaces splits into an empty array, so the original string is returned.
        if (strings.length >= 1) {
            return strings[0];
        }
        return time;
    }

    public static String show(String value) {
        if (TextUtils.isEmpty(value)) {
            return "--";
        }
        return value;
    }
}
