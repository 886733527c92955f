/*
 * Checks form rules directly, without opening screens: MaskUtils masks on plain EditTexts,
 * CreditCard brand detection and Luhn check, and the e-mail checks of the login presenter, the
 * register presenter and the profile regex resource. Each presenter is attached to a dynamic proxy
 * of its view interface that records the name of every view method called. With an empty password,
 * the first call is showPasswordError when the e-mail passed and showEmailError when it failed.
 * The same good and bad addresses go through all three checks, so the three must agree.
 */
package com.garvetia.forms;

import android.widget.EditText;

import com.garvetia.GarveTiaTestBase;
import com.garvetia.R;
import com.garvetia.data.CreditCard;
import com.garvetia.presenters.EmailLoginPresenter;
import com.garvetia.presenters.RegisterPresenter;
import com.garvetia.utils.MaskUtils;
import com.garvetia.views.login.email.EmailLoginView;
import com.garvetia.views.login.register.RegisterView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The masks and validations the login, register, profile, address and card forms rest on. */
public class FormRulesTest extends GarveTiaTestBase {

    @Test
    public void masksPhoneZipAndCardAsTyped() {
        // Two masks, one for ten digits and a longer one for eleven, so both landline and mobile
        // numbers are formatted.
        EditText phone = masked("(##) ####-####", "(##) #####-####");
        phone.setText("4833330000");
        assertEquals("(48) 3333-0000", phone.getText().toString());
        phone.setText("48999990000");
        assertEquals("(48) 99999-0000", phone.getText().toString());
        // Removing a digit from a mobile number falls back to the ten-digit mask and regroups:
        // 4899999000 becomes (48) 9999-9000.
        phone.setText("(48) 99999-000");
        assertEquals("(48) 9999-9000", phone.getText().toString());
        // unmask strips the mask characters, leaving the eleven digits.
        assertEquals("48999990000", MaskUtils.unmask("(48) 99999-0000"));

        EditText zip = masked("#####-###", "#####-###");
        // A ninth digit is dropped, because the zip mask holds eight.
        zip.setText("880100001");
        assertEquals("88010-000", zip.getText().toString());

        EditText card = masked("#### #### #### ####", "#### #### #### ####");
        card.setText("4111111111111111");
        assertEquals("4111 1111 1111 1111", card.getText().toString());
    }

    @Test
    public void tellsCardBrandsAndChecksTheLuhnDigit() {
        assertEquals(CreditCard.Brand.VISA, CreditCard.getBrandFromNumber("4111111111111111"));
        assertEquals(CreditCard.Brand.MASTER_CARD, CreditCard.getBrandFromNumber("5555555555554444"));
        // A 15-digit number starting with 3 is neither VISA nor MASTER_CARD.
        assertEquals(CreditCard.Brand.INVALID, CreditCard.getBrandFromNumber("378282246310005"));
        // The 17-digit VISA-like number and the 56 prefix are both rejected as INVALID.
        assertEquals(CreditCard.Brand.INVALID, CreditCard.getBrandFromNumber("41111111111111111"));
        assertEquals(CreditCard.Brand.INVALID, CreditCard.getBrandFromNumber("5655555555554444"));
        assertTrue(CreditCard.validateNumber("4111111111111111"));
        assertTrue(CreditCard.validateNumber("5555555555554444"));
        assertTrue(CreditCard.validateNumber("4012888888881881"));
        // Changing one digit breaks the Luhn sum, so ...1111 passes and ...1121 fails.
        assertFalse(CreditCard.validateNumber("4111111111111121"));
        assertFalse(CreditCard.validateNumber("5555555555554440"));
    }

    @Test
    public void loginRegisterAndProfileAcceptOnlyWellFormedEmails() {
        // The profile form checks e-mails with this regex resource rather than a presenter.
        String profileRegex = RuntimeEnvironment.getApplication().getString(R.string.regex_email);
        for (String good : new String[]{"maria@garvetia.com", "maria.silva+pedidos@garvetia.com.br"}) {
            assertEquals(good, "showPasswordError", loginVerdict(good));
            assertEquals(good, "showPasswordError", registerVerdict(good));
            assertTrue(good, good.matches(profileRegex));
        }
        // Refused cases: no dot after the @, no @, a one-letter top-level domain, and a space.
        for (String bad : new String[]{"maria@garvetia", "maria.garvetia.com", "maria@garvetia.c", "maria silva@garvetia.com"}) {
            assertEquals(bad, "showEmailError", loginVerdict(bad));
            assertEquals(bad, "showEmailError", registerVerdict(bad));
            assertFalse(bad, bad.matches(profileRegex));
        }
    }

    private static EditText masked(String mask, String longerMask) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        // The watcher from insert reformats the field on every text change.
        field.addTextChangedListener(MaskUtils.insert(mask, longerMask, field));
        return field;
    }

    /** Which error the login form gets for the e-mail and an empty password (password error = e-mail accepted). */
    private static String loginVerdict(String email) {
        List<String> calls = new ArrayList<>();
        EmailLoginPresenter presenter = new EmailLoginPresenter();
        presenter.attachView(recorder(EmailLoginView.class, calls));
        presenter.login(email, "");
        // Throws IndexOutOfBoundsException if the presenter called no view method.
        return calls.get(0);
    }

    private static String registerVerdict(String email) {
        List<String> calls = new ArrayList<>();
        RegisterPresenter presenter = new RegisterPresenter();
        presenter.attachView(recorder(RegisterView.class, calls));
        presenter.register("Ana", "Souza", email, "", null);
        // Same rule as loginVerdict: the first view call is the verdict.
        return calls.get(0);
    }

    private static <V> V recorder(Class<V> view, List<String> calls) {
        // Each call on the proxy is recorded by method name and returns null.
        return view.cast(Proxy.newProxyInstance(view.getClassLoader(), new Class<?>[]{view}, (proxy, method, args) -> {
            calls.add(method.getName());
            return null;
        }));
    }
}
