/*
 * Builds the JSON text for one event: fixed header fields, then a nested data object that starts
 * with the device name and continues with caller-given key/value pairs. escapeJSON prepares every
 * quoted value taken from those pairs.
 */
package com.veldafen.wid.android;

import android.text.TextUtils;

import java.lang.reflect.Array;

public class WidUtils {

    // newlines become '|', backslashes and double quotes get a backslash
    public static String escapeJSON(Object value) {
        if (value == null) {
            value = "";
        }
        // Backslashes are doubled first so the ones added before quotes are not doubled again;
        // a"b\c becomes a\"b\\c.
        return value.toString().replaceAll("\\\\","\\\\\\\\").replaceAll("\n","|").replaceAll("\"","\\\\\"");
    }

    public static String toJSON(
            long beginDateTime, long endDateTime, String type, Object... data) {

        String result = String.format("{\"beginDateTime\": %s, \"endDateTime\": %s, \"type\": \"%s\", \"source\": \"%s\"," +
                "\"data\": {\"device\": \"%s\"",
                beginDateTime, endDateTime, type, "widand", WidAnd.DEVICE_NAME);
        // Arguments are read as key, value pairs; an odd count makes the last read run past the
        // array and throw ArrayIndexOutOfBoundsException.
        for (int i=0, len=data.length ; i < len ; ) {
            Object key = data[i++];
            Object val = data[i++];
            // Numbers are written unquoted, e.g. key "n" with 5 gives , "n": 5.
            if (val instanceof Number) {
                result += String.format(", \"%s\": %s", key, val);
            } else if (val != null && val.getClass().isArray()) {
                String[] items = new String[Array.getLength(val)];
                for (int j = 0; j < items.length; j++) {
                    Object item = Array.get(val, j);
                    // Numeric array elements stay bare and all others are escaped and quoted.
                    items[j] = item instanceof Number ? item.toString() : "\"" + escapeJSON(item) + "\"";
                }
                result += String.format(", \"%s\": %s", key, "[" + TextUtils.join(", ", items) + "]");
            } else {
                result += String.format(", \"%s\": \"%s\"", key, escapeJSON(val));
            }
        }
        // Closes the data object and then the outer object.
        result += "}}";
        return result;
    }

}
