/*
 * Pins the exact text toJSON builds: begin, end, type and source fields, then a data object with
 * the device and the pairs in order.
 */
package com.veldafen.wid.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidUtilsTest {

    @Test
    public void toJSONQuotesAndEscapesValuesInOrder() {
        // Quotes get a backslash, a newline becomes |, arrays become lists and null an empty
        // string.
        assertEquals("{\"beginDateTime\": 1, \"endDateTime\": 2, \"type\": \"app\", \"source\": \"widand\","
                + "\"data\": {\"device\": \"robolectric\", \"n\": 3, \"s\": \"a\\\"b|c\", \"list\": [\"x\", 4],"
                + " \"ids\": [1, 2], \"none\": \"\"}}",
                WidUtils.toJSON(1, 2, "app", "n", 3, "s", "a\"b\nc", "list", new Object[] {"x", 4},
                        "ids", new int[] {1, 2}, "none", null));
    }

}
