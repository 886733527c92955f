/*
 * Exercises the orders screens end to end against seeded backend data. openCurrentOrders starts
 * the app for an already logged-in user and opens the current-orders list. The rows helpers scroll
 * each RecyclerView position into view and flatten it into its texts plus a readable step string.
 * indexOf finds a row by its texts, so assertions can compare row positions. Tests that need their
 * own data create a user and a cart over REST, log in through Parse, and delete what they made in
 * finally; the other tests log in as the shared user and read fixed carts.
 */
package com.garvetia.orders;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvetia.GarveTiaTestBase;
import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.views.cart.CartFragment;
import com.garvetia.views.cart.HistoricCartsFragment;
import com.garvetia.views.cart.OngoingCartsFragment;
import com.garvetia.views.place.PlacesFragment;
import com.garvetia.views.profile.ProfileFragment;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Current orders, an order's details, rating a delivered order and the order history. */
public class OrdersTest extends GarveTiaTestBase {

    /** Logged in, the cart FAB opens the current orders. */
    private RecyclerView openCurrentOrders(int rows) {
        // The caller must have logged in before start; the cart button is clicked only after the
        // wait sees it turn visible.
        start();
        View fab = activity.findViewById(R.id.fab_button_cart);
        waitFor(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        // Returns once the ongoing list is visible and holds at least the given number of rows, so
        // callers can index into it.
        return list(waitForFragment(OngoingCartsFragment.class), android.R.id.list, rows);
    }

    private RecyclerView list(Fragment fragment, int id, int rows) {
        RecyclerView list = fragment.getView().findViewById(id);
        // The adapter count is read inside the wait because carts arrive asynchronously. Comparing
        // with "at least rows" tolerates extra carts in the data.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() >= rows);
        return list;
    }

    /** The row (scrolled into view) whose texts contain the given text. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // RecyclerView binds holders only for on-screen positions. Each position is therefore
            // scrolled to and the looper idled, so findViewHolderForAdapterPosition has a bound
            // holder to return.
            list.scrollToPosition(i);
            idle(50);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (shows(row, text)) return row;
        }
        // Reaching here means no bound row's texts contained the given text.
        throw new AssertionError("no row with " + text);
    }

    /** The steps of a row as the user sees them: done, current (highlighted text) or todo (small icon). */
    private String steps(View row) {
        // The current step's label is drawn in this colour, so comparing each label's colour
        // against it tells current from done.
        int current = activity.getResources().getColor(R.color.primaryColor_light);
        ViewGroup stepView = row.findViewById(R.id.horizontal_step_view);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < stepView.getChildCount(); i++) {
            ViewGroup step = (ViewGroup) stepView.getChildAt(i);
            // Each step is a group whose first child is the icon and whose second child is the
            // label.
            TextView text = (TextView) step.getChildAt(1);
            if (i > 0) { // a line is drawn from the previous icon's right edge to this icon's left edge
                ViewGroup previous = (ViewGroup) stepView.getChildAt(i - 1);
                // Example: previous step at left 0 with its icon's right at 40, and this step at
                // left 100 with its icon's left at 10. Then 40 < 110 holds, which leaves room for
                // the connecting line; overlapping icons fail here.
                assertTrue(previous.getLeft() + previous.getChildAt(0).getRight() < step.getLeft() + step.getChildAt(0).getLeft());
            }
            out.append(text.getText()).append(':')
                    .append(step.getChildAt(0).getScaleX() < 1 ? "todo" : text.getCurrentTextColor() == current ? "current" : "done")
                    .append(' ');
        }
        // trim drops the space left after the last step.
        return out.toString().trim();
    }

    /** Each row as the user reads it: its texts, then its steps. */
    private List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(50);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            View steps = row.findViewById(R.id.horizontal_step_view);
            // Steps are appended only when the row has a visible step view, so other rows
            // contribute their texts alone.
            rows.add(texts(row) + (steps != null && steps.getVisibility() == View.VISIBLE ? " " + steps(row) : ""));
        }
        return rows;
    }

    private static int indexOf(List<String> rows, String... texts) {
        for (int i = 0; i < rows.size(); i++) {
            boolean all = true;
            // Every given text must appear in the same row; once one text is missing, &= keeps
            // that row's result false.
            for (String text : texts) all &= rows.get(i).contains(text);
            if (all) return i;
        }
        // The message lists every rendered row, so a failure shows what was actually on screen.
        throw new AssertionError("no row with " + Arrays.toString(texts) + " in " + rows);
    }

    @Test
    public void showsCurrentOrdersWithStatusSteps() throws Exception {
        login();
        List<String> rows = rows(openCurrentOrders(5));
        int received = indexOf(rows, "1 ITEM - R$ 84.92", "Recebido:current Aceito:todo Em preparo:todo Pronto:todo");
        int accepted = indexOf(rows, "1 ITEM - R$ 31.40", "Recebido:done Aceito:current Em preparo:todo Pronto:todo");
        int production = indexOf(rows, "1 ITEM - R$ 29.90", "Recebido:done Aceito:done Em preparo:current Pronto:todo");
        int ready = indexOf(rows, "1 ITEM - R$ 6.00", "Recebido:done Aceito:done Em preparo:done Pronto:current");
        int delivered = indexOf(rows, "Avalie seu pedido");
        // Comparing the found indexes checks that the list sorts carts by status step, with
        // received first and the delivered cart awaiting a rating last.
        assertTrue(rows.toString(), received < accepted && accepted < production && production < ready && ready < delivered);
    }

    @Test
    public void showsOrderDetailsAndDialsThePlace() throws Exception {
        login();
        row(openCurrentOrders(5), "R$ 84.92").findViewById(R.id.more_info_button).performClick();
        View detail = waitForFragment(CartFragment.class).getView();
        waitFor(() -> shows(detail, "Sushi de Salmão"));
        for (String text : new String[]{"GarveTia Centro", "30 a 50 min", "(48) 3333-4444", "2x", "16 peças + R$ 18.00", "Tarê + R$ 1.50",
                "Rua Felipe Schmidt, 100", "Apto 201 - Centro", "Florianópolis - SC", "Dinheiro", "Troco para R$ 100.00",
                "DESCONTO10", "-10%", "-R$ 8.88", "R$ 5.00", "R$ 84.92"}) {
            assertTrue(text + " in " + texts(detail), shows(detail, text));
        }

        // With no prize discount, the loyalty section starts hidden; the lines below add one and
        // check that the section appears.
        assertEquals(View.GONE, detail.findViewById(R.id.loyaltyLayout).getVisibility());
        ParseQuery.getQuery(Cart.class).get("cartReceived").setPrizeDiscount(2f); // the detail's own Cart (one per objectId)
        top(CartFragment.class).getPresenter().loadContent();                   // reloaded, now with a loyalty discount
        waitFor(() -> detail.findViewById(R.id.loyaltyLayout).getVisibility() == View.VISIBLE);

        // Robolectric's package manager resolves no activity for an intent unless one is
        // registered, so a dialer is added for this exact tel intent before the phone row is
        // tapped.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+554833334444"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        detail.findViewById(R.id.phone_layout).performClick();
        // Idling lets the work posted behind the click run before the started activity is read.
        idle(100);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:+554833334444", started.getDataString());
    }

    @Test
    public void ratesDeliveredOrder() throws Exception {
        String email = "rate" + System.nanoTime() + "@garvetia.com";
        String userId = createUser(email);
        // Stays null until the POST succeeds, so finally deletes a cart only if one was created.
        String cartId = null;
        try {
            // The cart points at the new user and at an existing place and item, is already
            // delivered, and carries an ACL granting that user read and write. This lets the
            // logged-in user see the cart and save a rating to it.
            cartId = rest("POST", "classes/Cart", "{\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + userId + "\"},"
                    + "\"place\":{\"__type\":\"Pointer\",\"className\":\"Place\",\"objectId\":\"placeCentro\"},\"status\":\"delivered\","
                    + "\"cartItems\":[{\"__type\":\"Pointer\",\"className\":\"CartItem\",\"objectId\":\"cartDeliveredItem\"}],\"deliveryFee\":5,\"total\":20,"
                    + "\"ACL\":{\"" + userId + "\":{\"read\":true,\"write\":true}}}").getString("objectId");
            ParseUser.logIn(email, "senha123");
            View row = row(openCurrentOrders(1), "Avalie seu pedido");
            View save = row.findViewById(R.id.button_save);
            // Save is disabled before any rating is given.
            assertFalse(save.isEnabled());

            RatingBar stars = row.findViewById(R.id.cart_rating_view);
            KeyEvent right = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
            // Four right-arrow key presses set the rating that the backend is later expected to
            // hold as 4.
            for (int i = 0; i < 4; i++) stars.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, right);
            EditText comment = row.findViewById(R.id.comment_edit_text);
            // These are the label and comment hint the row is expected to show after the four
            // presses.
            assertTrue(shows(row, "Bom"));
            assertEquals("O que poderia ser melhor?", comment.getHint().toString());
            comment.setText("Chegou frio");
            save.performClick();
            idle(300); // the list refreshes 150 ms after a rating

            String path = "classes/Cart/" + cartId;
            // The rating is saved in the background, so the cart is polled over REST until a
            // rating field appears.
            waitFor(() -> rest("GET", path, null).has("rating"));
            JSONObject saved = rest("GET", path, null);
            assertEquals(4, saved.getInt("rating"));
            assertEquals("Chegou frio", saved.getString("rateComment"));
            // Rating the order must leave its status unchanged.
            assertEquals("delivered", saved.getString("status"));
        } finally {
            if (cartId != null) rest("DELETE", "classes/Cart/" + cartId, null);
            rest("DELETE", "users/" + userId, null);
        }
    }

    @Test
    public void showsOrderHistoryWithCancellationReason() throws Exception {
        login();
        start();
        waitForFragment(PlacesFragment.class).getView().findViewById(R.id.button_profile).performClick();
        waitForFragment(ProfileFragment.class).getView().findViewById(R.id.button_carts_history).performClick();
        // Waits for at least the two historic carts that the assertions below look for.
        RecyclerView list = list(waitForFragment(HistoricCartsFragment.class), R.id.historic_recycler_view, 2);

        List<String> rows = rows(list);
        // createdAt comes back as an ISO-8601 UTC string. Parsing it as UTC and reformatting it as
        // day.month.year in the default zone gives the date text the row is expected to show.
        String created = rest("GET", "classes/Cart/cartRated", null).getString("createdAt");
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        indexOf(rows, "1 ITEM - R$ 12.00", "Obrigado pela preferência!", new SimpleDateFormat("dd.MM.yyyy").format(iso.parse(created)));
        indexOf(rows, "1 ITEM - R$ 24.90", "Pedido cancelado", "Dúvidas? Ligue (48) 3333-4444");
        // Current carts, the received one and the delivered one awaiting a rating, must not appear
        // in the history.
        assertFalse(rows.toString(), rows.toString().contains("R$ 84.92") || rows.toString().contains("Avalie seu pedido"));

        // The canceled cart's detail is expected to show the cancellation reason and that no
        // coupon was used.
        row(list, "Pedido cancelado").findViewById(R.id.more_info_button).performClick();
        View detail = waitForFragment(CartFragment.class).getView();
        waitFor(() -> shows(detail, "Hot Roll"));
        for (String text : new String[]{"Cancelado: Endereço fora da área de entrega", "R$ 19.90", "R$ 5.00", "R$ 24.90", "Nenhum cupom usado"}) {
            assertTrue(text + " in " + texts(detail), shows(detail, text));
        }
    }
}
