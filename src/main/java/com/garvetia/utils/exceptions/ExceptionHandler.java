/*
 * Turns a thrown error into a string resource id for a user-facing message, after logging it to
 * Crashlytics. ParseExceptions with a code below 1000 are treated as server errors: their message
 * is first read as JSON carrying an app-specific code, and the Parse SDK code is used only when
 * that reading fails. Codes of 1000 and above are the app's own, defined in Exceptions. Any other
 * throwable gets the generic unexpected-error text.
 */
package com.garvetia.utils.exceptions;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.garvetia.R;
import com.parse.ParseException;

public class ExceptionHandler {

    public int getMessageForException(Throwable ex) {
        // Every exception is reported, including ones that end up with a specific message.
        Crashlytics.logException(ex);
        int messageId;
        if (ex instanceof ParseException) {
            ParseException exception = (ParseException) ex;
            // The 1000 boundary separates SDK and server codes from the app-defined codes built in
            // Exceptions.
            if (exception.getCode() < 1000) {
                messageId = getServerErrorMessage(exception);
            } else {
                messageId = getInternalErrorMessage(exception);
            }
        } else {
            messageId = R.string.toast_unexpected_error;
        }
        return messageId;

    }

    private int getServerErrorMessage(ParseException ex) {
        int messageId;
        try {
            // A message such as {"code":302} yields 302, which garvetiaErrors maps to the
            // exhausted-coupon text. Plain-text messages, non-object JSON, or a missing "code" key
            // all throw here and drop into the catch.
            JsonElement root = new JsonParser().parse(ex.getMessage());
            int code = root.getAsJsonObject().get("code").getAsInt();
            // A JSON code that garvetiaErrors does not list gets the generic text; it does not
            // fall back to the SDK code switch.
            messageId = garvetiaErrors(code);
        } catch (Exception e) {
            // This fallback uses the SDK code. Username and email conflicts share one message, and
            // an object-not-found code is shown as a failed email login.
            switch (ex.getCode()) {
                case ParseException.USERNAME_TAKEN:
                case ParseException.EMAIL_TAKEN: {
                    messageId = R.string.toast_email_taken;
                    break;
                }
                case ParseException.CONNECTION_FAILED: {
                    messageId = R.string.toast_connection_failed;
                    break;
                }
                case ParseException.OBJECT_NOT_FOUND: {
                    messageId = R.string.toast_email_login_failed;
                    break;
                }
                case ParseException.EMAIL_NOT_FOUND: {
                    messageId = R.string.toast_email_not_found;
                    break;
                }
                default: {
                    messageId = R.string.toast_unexpected_error;
                    break;
                }
            }
        }
        return messageId;
    }

    /**
     * Maps app-specific server codes to messages; any code without a case gets the generic
     * unexpected-error text.
     */
    private int garvetiaErrors(int code) {
        int messageId;
        switch (code) {
            case 303: {
                messageId = R.string.error_coupon_place_not_included;
                break;
            }
            case 304: {
                messageId = R.string.error_coupon_user_not_included;
                break;
            }
            case 301: {
                messageId = R.string.error_coupon_not_available;
                break;
            }
            case 302: {
                messageId = R.string.error_coupon_exhausted;
                break;
            }
            case 704: {
                messageId = R.string.error_menu_item_not_available;
                break;
            }
            case 803: {
                messageId = R.string.error_min_order_value;
                break;
            }
            case 501: {
                messageId = R.string.toast_error_address_not_found;
                break;
            }
            case 502: {
                messageId = R.string.toast_error_address_not_deliverable;
                break;
            }
            default: messageId = R.string.toast_unexpected_error;
        }
        return messageId;
    }

    // Codes match the internal exceptions declared in Exceptions
    private int getInternalErrorMessage(ParseException ex) {
        // Only seven internal codes have their own text. Others, such as 1004 (USER_NOT_LOGGED) or
        // 1011 (PAYMENT_ERROR), show the generic message.
        int messageId;
        switch (ex.getCode()) {
            case 1008: {
                messageId = R.string.text_none_payment;
                break;
            }
            case 1010: {
                messageId = R.string.text_no_address_selected;
                break;
            }
            case 1009: {
                messageId = R.string.text_not_internet_available;
                break;
            }
            case 1017: {
                messageId = R.string.text_incomplete_form;
                break;
            }
            case 1018: {
                messageId = R.string.text_error_searching_address;
                break;
            }
            case 1019: {
                messageId = R.string.error_empty_phone_number;
                break;
            }
            case 1020: {
                messageId = R.string.error_invalid_phone_number;
                break;
            }
            default: {
                messageId = R.string.toast_unexpected_error;
                break;
            }
        }
        return messageId;
    }


}
