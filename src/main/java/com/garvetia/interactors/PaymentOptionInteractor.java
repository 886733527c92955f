/*
 * Maps payment-form keys, given as strings, to Android string and drawable resource IDs. A form
 * counts as supported by the app only when it has a label entry. Forms without an icon fall back
 * to a generic card drawable.
 */
package com.garvetia.interactors;

import com.garvetia.R;

import java.util.HashMap;
import java.util.Map;

public class PaymentOptionInteractor {

    /**
     * Double-brace initialisation fills an anonymous HashMap subclass with 22 entries when the
     * instance is constructed.
     */
    private Map<String, Integer> stringResources = new HashMap<String, Integer>(){{
        put("money", R.string.payment_money);
        put("alelo-refeicao-ticket", R.string.payment_alelo_refeicao_ticket);
        put("amex-credit", R.string.payment_amex_credit);
        put("banricompras-credit", R.string.payment_banricompras_credit);
        put("banricompras-debit", R.string.payment_banricompras_debit);
        put("check", R.string.payment_check);
        put("diners-credit", R.string.payment_diners_credit);
        put("elo-credit", R.string.payment_elo_credit);
        put("elo-debit", R.string.payment_elo_debit);
        put("goodcard-credit", R.string.payment_goodcard_credit);
        put("hipercard-credit", R.string.payment_hipercard_credit);
        put("mastercard-credit", R.string.payment_master_card_credit);
        put("mastercard-debit", R.string.payment_master_card_debit);
        put("sodexo-ticket", R.string.payment_sodexo_ticket);
        put("ticket-restaurante-ticket", R.string.payment_ticket_restaurante_ticket);
        put("vale-card-ticket", R.string.payment_vale_card_ticket);
        put("verdecard-credit", R.string.payment_verdecard_credit);
        put("verocard-ticket", R.string.payment_verocard_ticket);
        put("visa-credit", R.string.payment_visa_credit);
        put("visa-debit", R.string.payment_visa_debit);
        put("visa-vale-ticket", R.string.payment_visa_vale_ticket);
        put("vr-smart-ticket", R.string.payment_vr_smart_ticket);
    }};

    /**
     * Only five keys have icons, and the credit and debit forms of one brand share a single
     * drawable.
     */
    private Map<String, Integer> imagesResources = new HashMap<String, Integer>(){{
        put("money", R.drawable.ic_local_pay);
        put("mastercard-credit", R.drawable.ic_credit_card_master);
        put("mastercard-debit", R.drawable.ic_credit_card_master);
        put("visa-credit", R.drawable.ic_credit_card_visa);
        put("visa-debit", R.drawable.ic_credit_card_visa);
    }};

    public int getStringResource(String paymentForm) {
        // -1 marks "no label". The containsKey check comes first so that a null Integer from get
        // is never unboxed.
        return !stringResources.containsKey(paymentForm) ? -1 : stringResources.get(paymentForm);
    }

    public int getImageResource(String paymentForm) {
        // For example, "elo-credit" has a label but no icon, so it gets ic_credit_card_black_24dp.
        return !imagesResources.containsKey(paymentForm) ? R.drawable.ic_credit_card_black_24dp : imagesResources.get(paymentForm);
    }

    public boolean appSupportPaymentForm(String payform) {
        // For example, "visa-credit" maps to a real string resource and returns true, while any
        // key missing from stringResources yields -1 and returns false.
        return getStringResource(payform) != -1;
    }
}
