/*
 * Drives the checkout review page under Robolectric to test redeeming loyalty stamps. Most tests
 * build a pickup, cash cart of one Hot Roll through reviewWithHotRoll, open the reward screen,
 * pick a prize item or a discount, and check the totals shown. Two tests rewrite the shared
 * loyalty program record over REST and put it back with restoreProgram in a finally block, so
 * later tests see the seed program even when an assertion fails. The last test signs up a new user
 * with its own stamps, places the order, and checks which stamps end up used.
 */
package com.garvetia.checkout;

import android.view.View;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.User;
import com.garvetia.views.checkout.review.CheckoutReviewFragment;
import com.garvetia.views.loyalty.reward.AddPrizeToCartFragment;
import com.garvetia.views.loyalty.reward.LoyaltyRewardFragment;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11: the seed user's 5 stamps redeemed on the review page, for the program's prize item(s) or its discount; an order with the reward uses them up. */
public class LoyaltyRewardTest extends CheckoutTestBase {

    /**
     * REST path of the loyalty program record that the discount and multi-prize tests edit and
     * restoreProgram resets.
     */
    private static final String PROGRAM = "classes/LoyaltyProgram/loyaltyGarveTia";

    @Test
    public void redeemsStampsForThePrizeItem() throws Exception {
        CheckoutReviewFragment review = reviewWithHotRoll();
        click(openReward(review), R.id.addPrizeButton);
        confirmPrize(review, "Refrigerante lata");
        // With the prize confirmed the review still shows R$ 19.90, the Hot Roll alone, so the
        // prize item adds nothing to the total.
        assertTrue(shows(review.getView(), "R$ 19.90"));
    }

    @Test
    public void prizeScreenClosesWhenRecreated() throws Exception {
        click(openReward(reviewWithHotRoll()), R.id.addPrizeButton);
        waitForFragment(AddPrizeToCartFragment.class);
        // Recreating the activity must pop the prize screen and leave the reward screen on top,
        // and activity is reassigned because the old instance is replaced.
        controller.recreate();
        activity = controller.get();
        idle(200);
        assertEquals(null, top(AddPrizeToCartFragment.class));
        waitForFragment(LoyaltyRewardFragment.class);
    }

    @Test
    public void choosesOneOfSeveralPrizeItems() throws Exception {
        try {
            // Two prize items and no discount, where the Parse Delete op removes the percentage
            // field.
            rest("PUT", PROGRAM, "{\"prizeMenuItems\":[" + pointer("MenuItem", "menuRefri") + "," + pointer("MenuItem", "menuCha") + "],"
                    + "\"prizeDiscountPercentage\":{\"__op\":\"Delete\"}}");
            CheckoutReviewFragment review = reviewWithHotRoll();
            View list = openReward(review).getView().findViewById(R.id.menuItemsRecyclerView);
            // The rows load asynchronously, so the test waits for both before tapping one.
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
            // With the prize item list deleted only the 10% discount is left, so the same
            // add-prize button applies it.
            rest("PUT", PROGRAM, "{\"prizeMenuItems\":{\"__op\":\"Delete\"}}");
            CheckoutReviewFragment review = reviewWithHotRoll();
            click(openReward(review), R.id.addPrizeButton);
            // 10% of R$ 19.90 is 1.99, the amount in the use-stamps label, and 19.90 - 1.99 =
            // 17.91 is the total checked next.
            waitFor(() -> shows(review.getView(), text(R.string.text_use_stamps, 1.99f)));
            assertTrue(shows(review.getView(), "R$ 17.91"));

            // Removing the reward sets the cart's prize discount back to 0, restores R$ 19.90 and
            // shows the change-for-prizes prompt again.
            click(review, R.id.deleteLoyaltyImageView);
            assertEquals(0f, Cart.getCurrentCart().getPrizeDiscount(), 0.001f);
            assertTrue(shows(review.getView(), "R$ 19.90"));
            assertTrue(shows(review.getView(), text(R.string.text_change_for_prizes)));
        } finally {
            restoreProgram();
        }
    }

    @Test
    public void orderWithTheRewardUsesUpTheStampsThatExpireFirst() throws Exception {
        // A fresh user, so the six stamps below are the only ones it owns.
        User user = signUpFreshUser("5548988887777");
        // One stamp with a later expiry, kept in last, and five with an earlier one. Redeeming
        // must use up the five that expire first.
        String last = stamp(user.getObjectId(), false, "2099-06-01");
        for (int i = 0; i < 5; i++) stamp(user.getObjectId(), false, "2098-01-01");
        CheckoutReviewFragment review = reviewWithHotRoll();
        click(openReward(review), R.id.addPrizeButton);
        confirmPrize(review, "Refrigerante lata");
        // 19.9 is the total expected at confirmation: the Hot Roll, with the prize at no charge.
        confirmOrder(review, 19.9);
        waitFor(() -> text(R.string.toast_order_sent).equals(ShadowToast.getTextOfLatestToast()));

        // After the order only the later-expiring stamp may still be unused.
        JSONArray unused = query("LoyaltyStamp", "{\"user\":" + pointer("_User", user.getObjectId()) + ",\"used\":false}");
        assertEquals(1, unused.length());
        assertEquals(last, unused.getJSONObject(0).getString("objectId"));
        // A second order with one stamp left must show the not-enough-stamps text instead of the
        // reward offer.
        addToCart("GarveTia Centro", "Hot Roll");
        CheckoutReviewFragment next = toReview(openCheckout(), text(R.string.text_restaurant_pick_up), text(R.string.payment_money));
        waitFor(() -> shows(next.getView(), text(R.string.text_not_enough_stamps)));
    }

    /** The user's (or else the seed user's) pickup, cash cart of one Hot Roll (R$ 19.90) on the review page, where the stamps can be used. */
    private CheckoutReviewFragment reviewWithHotRoll() throws Exception {
        // Keeps a user that the calling test signed up, and logs in the seed user only when no
        // user is current.
        if (ParseUser.getCurrentUser() == null) login();
        start();
        addToCart("GarveTia Centro", "Hot Roll");
        CheckoutReviewFragment review = toReview(openCheckout(), text(R.string.text_restaurant_pick_up), text(R.string.payment_money));
        // Waiting for the change-for-prizes prompt lets the review page finish loading before the
        // caller opens the reward.
        waitFor(() -> shows(review.getView(), text(R.string.text_change_for_prizes)));
        return review;
    }

    /** The seed program again: 10% off or the soft drink. */
    private static void restoreProgram() throws Exception {
        // Sets both fields, since the tests delete one or the other.
        rest("PUT", PROGRAM, "{\"prizeMenuItems\":[" + pointer("MenuItem", "menuRefri") + "],\"prizeDiscountPercentage\":10}");
    }
}
