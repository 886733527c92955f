/*
 * Routes a request's exception. An invalid Parse session token logs the user out, warns them and
 * returns to log-in. Anything else, including exceptions that are not from Parse, shows a short
 * toast with the ExceptionHandler message.
 */
package com.garvetia.utils;

import android.content.Context;
import android.widget.Toast;

import com.garvetia.stores.AccessStore;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.parse.ParseException;

public class ParseErrorHandlingController {

    public static void handleParseError(Context context, Exception e) {
        if (e instanceof ParseException && ((ParseException) e).getCode() == ParseException.INVALID_SESSION_TOKEN) {
            AccessStore accessStore = new AccessStore();
            accessStore.logout(context);
            accessStore.alertLogout(context);
            accessStore.dismissAllAndShowLogIn(context);
        } else {
            Toast.makeText(context, new ExceptionHandler().getMessageForException(e), Toast.LENGTH_SHORT).show();
        }
    }
}
