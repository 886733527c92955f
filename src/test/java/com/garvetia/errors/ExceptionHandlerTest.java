/*
 * Checks the Portuguese texts the user sees for errors, by resolving the string resource
 * ExceptionHandler returns through the Robolectric application. Code-141 cloud errors are mapped
 * by the app code inside their JSON message, other Parse errors by their own code, and the app's
 * Exceptions constants by theirs. An unknown JSON code, a 141 message that is not JSON,
 * NO_PLACE_FOUND_FOR_LABEL and a non-Parse exception all fall back to the generic unexpected-error
 * text.
 */
package com.garvetia.errors;

import com.garvetia.GarveTiaTestBase;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.utils.exceptions.Exceptions;
import com.parse.ParseException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The messages the user is shown for backend and app errors. */
public class ExceptionHandlerTest extends GarveTiaTestBase {

    private static String message(Throwable error) {
        // getMessageForException gives a string resource id, so getString turns it into the text
        // the assertions compare.
        return RuntimeEnvironment.getApplication().getString(new ExceptionHandler().getMessageForException(error));
    }

    @Test
    public void turnsErrorCodesIntoMessages() {
        // cloud-code errors carry the app's own code as JSON in the message
        assertEquals("Cupom indisponível.", message(new ParseException(141, "{\"code\":301}")));
        assertEquals("Este cupom esgotou.", message(new ParseException(141, "{\"code\":302}")));
        assertEquals("Cupom não vale para este restaurante.", message(new ParseException(141, "{\"code\":303}")));
        assertEquals("Ocorreu um erro inesperado", message(new ParseException(141, "{\"code\":999}")));
        // plain Parse codes
        assertEquals("E-mail já cadastrado", message(new ParseException(202, "Account already exists for this username.")));
        assertEquals("E-mail ou senha incorretos", message(new ParseException(101, "Invalid username/password.")));
        assertEquals("Falha na conexão", message(new ParseException(100, "i/o failure")));
        assertEquals("E-mail não encontrado", message(new ParseException(205, "No user found with email x.")));
        // A 141 error whose message is not JSON gets the generic text.
        assertEquals("Ocorreu um erro inesperado", message(new ParseException(141, "boom")));
        // the app's own codes (>= 1000)
        assertEquals("Sem conexão com a internet", message(Exceptions.NO_INTERNET_AVAILABLE));
        assertEquals("Selecione o pagamento", message(Exceptions.Shopping.NO_PAYMENT_SELECTED));
        assertEquals("Telefone inválido", message(Exceptions.User.INVALID_PHONE_NUMBER));
        assertEquals("Ocorreu um erro inesperado", message(Exceptions.NO_PLACE_FOUND_FOR_LABEL));
        // An exception that is not a ParseException also falls back to the generic text.
        assertEquals("Ocorreu um erro inesperado", message(new IllegalStateException()));
    }
}
