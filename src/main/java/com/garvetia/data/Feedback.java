/*
 * Maps the Parse class Feedback to a ParseObject subclass; Parse needs the public no-argument
 * constructor.
 */
package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Feedback")
public class Feedback extends ParseObject {

    public Feedback() {

    }
}
