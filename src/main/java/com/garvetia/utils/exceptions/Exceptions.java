/*
 * Defines shared ParseException instances with app-defined codes from 1000 upward, grouped by
 * feature in nested classes. ExceptionHandler routes these to its internal-code switch by code
 * alone. Each constant is created once when its class loads, and the same object is reused on
 * every throw.
 */
package com.garvetia.utils.exceptions;

import com.parse.ParseException;

public class Exceptions {

    /**
     * Codes 1000, 1004 and 1006 have no case in ExceptionHandler, so they show the generic
     * unexpected-error text.
     */
    public static final ParseException SOMETHING_IS_WRONG = new ParseException(1000, "Something is wrong");
    public static final ParseException USER_NOT_LOGGED = new ParseException(1004, "Not logged user");
    public static final ParseException NO_PLACE_FOUND_FOR_LABEL = new ParseException(1006, "No place found for label");
    public static final ParseException NO_INTERNET_AVAILABLE = new ParseException(1009, "No internet available");

    public static class Shopping {
        public static final ParseException NO_OPEN_CART = new ParseException(1005, "No open cart found");
        public static final ParseException PLACE_NOT_OPEN = new ParseException(1007, "Place not open");
        /**
         * Fields declared as Exception still hold ParseException objects. ExceptionHandler checks
         * the runtime type with instanceof, so these reach the code lookup, but callers need a
         * cast to call getCode.
         */
        public static final Exception NO_PAYMENT_SELECTED = new ParseException(1008, "No Payment Selected");
        public static final Exception NO_ADDRESS_SELECTED = new ParseException(1010, "No address selected");

    }

    public static class Checkout {
        public static final Exception PAYMENT_ERROR = new ParseException(1011, "Payment error");
    }

    public static class Login {
        public static final Exception MISSING_EMAIL = new ParseException(1012, "missing email");
        public static final Exception INVALID_EMAIL = new ParseException(1013, "invalid email");
        public static final Exception MISSING_PASSWORD = new ParseException(1014, "invalid password");
    }

    public static class Register {
        public static final Exception MISSING_FIRST_NAME = new ParseException(1015, "missing first name");
        public static final Exception MISSING_LAST_NAME = new ParseException(1016, "missing last name");
    }

    public static class Address {
        public static final Exception FORM_INCOMPLETE = new ParseException(1017, "missing last name");
        public static final Exception ADDRESS_SEARCH_ERROR = new ParseException(1018, "address search error");
    }

    public static class User {
        public static final Exception EMPTY_PHONE_NUMBER = new ParseException(1019, "missing phone number");
        public static final Exception INVALID_PHONE_NUMBER = new ParseException(1020, "invalid phone number");
    }

}
