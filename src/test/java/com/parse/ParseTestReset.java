package com.parse;

/** Lets the tests take Parse down between two Robolectric applications (Parse.destroy is package-private). */
public class ParseTestReset {
    public static void destroy() {
        Parse.destroy();
    }
}
