package com.garvetia.checkout;

import android.view.View;
import android.widget.TextView;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.views.checkout.review.CheckoutReviewFragment;
import com.garvetia.views.loyalty.reward.AddPrizeToCartFragment;
import com.garvetia.views.loyalty.reward.LoyaltyRewardFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11: the seed user's 5 stamps redeemed on the review page, for the program's prize item(s) or its discount. */
public class LoyaltyRewardTest extends CheckoutTestBase {

    private static final String PROGRAM = "classes/LoyaltyProgram/loyaltyGarveTia";

    @Test
    public void redeemsStampsForThePrizeItem() throws Exception {
        CheckoutReviewFragment review = reviewWithHotRoll();
        click(openReward(review), R.id.addPrizeButton);
        confirmPrize(review, "Refrigerante lata");
        assertTrue(shows(review.getView(), "R$ 19.90"));
    }

    @Test
    public void choosesOneOfSeveralPrizeItems() throws Exception {
        try {
            rest("PUT", PROGRAM, "{\"prizeMenuItems\":[" + menuItem("menuRefri") + "," + menuItem("menuCha") + "],"
                    + "\"prizeDiscountPercentage\":{\"__op\":\"Delete\"}}");
            CheckoutReviewFragment review = reviewWithHotRoll();
            View list = openReward(review).getView().findViewById(R.id.menuItemsRecyclerView);
            waitFor(() -> rowWith(list, "Refrigerante lata") != null && rowWith(list, "Chá verde gelado") != null);
            rowWith(list, "Chá verde gelado").performClick();
            confirmPrize(review, "Chá verde gelado");
        } finally {
            restoreProgram();
        }
    }

    @Test
    public void redeemsStampsForADiscount() throws Exception {
        try {
            rest("PUT", PROGRAM, "{\"prizeMenuItems\":{\"__op\":\"Delete\"}}");
            CheckoutReviewFragment review = reviewWithHotRoll();
            click(openReward(review), R.id.addPrizeButton);
            waitFor(() -> shows(review.getView(), text(R.string.text_use_stamps, 1.99f)));
            assertTrue(shows(review.getView(), "R$ 17.91"));

            click(review, R.id.deleteLoyaltyImageView);
            assertEquals(0f, Cart.getCurrentCart().getPrizeDiscount(), 0.001f);
            assertTrue(shows(review.getView(), "R$ 19.90"));
            assertTrue(shows(review.getView(), text(R.string.text_change_for_prizes)));
        } finally {
            restoreProgram();
        }
    }

    /** The seed user's pickup, cash cart of one Hot Roll (R$ 19.90) on the review page, where the stamps can be used. */
    private CheckoutReviewFragment reviewWithHotRoll() throws Exception {
        login();
        start();
        addToCart("GarveTia Centro", "Hot Roll");
        CheckoutReviewFragment review = toReview(openCheckout(), text(R.string.text_restaurant_pick_up), text(R.string.payment_money));
        waitFor(() -> shows(review.getView(), text(R.string.text_change_for_prizes)));
        return review;
    }

    private LoyaltyRewardFragment openReward(CheckoutReviewFragment review) {
        click(review, R.id.loyaltyTextView);
        LoyaltyRewardFragment reward = waitForFragment(LoyaltyRewardFragment.class);
        waitFor(() -> shows(reward.getView(), "Cartão Fidelidade"));
        return reward;
    }

    /** AddPrizeToCartFragment shows the prize; "add" puts it into the cart and the review page names it. */
    private void confirmPrize(CheckoutReviewFragment review, String name) {
        AddPrizeToCartFragment addPrize = waitForFragment(AddPrizeToCartFragment.class);
        assertTrue(shows(addPrize.getView(), name));
        click(addPrize, R.id.addPrizeButton);
        TextView loyalty = (TextView) review.getView().findViewById(R.id.loyaltyTextView);
        waitFor(() -> name.equals(loyalty.getText().toString()));
        assertEquals(name, Cart.getCurrentCart().getPrizes().get(0).getMenuItem().getName());
    }

    private static void click(android.support.v4.app.Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
    }

    private static String menuItem(String id) {
        return "{\"__type\":\"Pointer\",\"className\":\"MenuItem\",\"objectId\":\"" + id + "\"}";
    }

    /** The seed program again: 10% off or the soft drink. */
    private static void restoreProgram() throws Exception {
        rest("PUT", PROGRAM, "{\"prizeMenuItems\":[" + menuItem("menuRefri") + "],\"prizeDiscountPercentage\":10}");
    }
}
