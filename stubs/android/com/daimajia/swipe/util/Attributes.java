// Stand-in for com.daimajia.swipe Attributes: the swipe adapter modes.
package com.daimajia.swipe.util;

public class Attributes {

    public enum Mode {
        Multiple
    }
}
