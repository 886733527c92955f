package com.garvetia;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvetia.data.Cart;
import com.garvetia.data.User;
import com.garvetia.stores.Store;
import com.garvetia.views.MainLabelActivity;
import com.parse.ParseTestReset;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the real app (GarveTia + MainLabelActivity) against the backend stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class GarveTiaTestBase {

    protected static final String EMAIL = "cliente@garvetia.com";
    protected static final String PASSWORD = "senha123";
    protected static final String SERVER = "http://localhost:1337/parse/";

    protected ActivityController<MainLabelActivity> controller;
    protected MainLabelActivity activity;

    /** Starts the app as its launcher does and waits until the label has loaded. */
    protected MainLabelActivity start() {
        // setup() runs create, start and resume, so the activity is showing on return.
        controller = Robolectric.buildActivity(MainLabelActivity.class).setup();
        activity = controller.get();
        // The label and places arrive asynchronously; callers get the activity only once both are
        // in Store.
        waitFor(() -> Store.getLabel() != null && !Store.getLabelPlaces().isEmpty());
        return activity;
    }

    protected void login() throws Exception {
        ParseUser.logIn(EMAIL, PASSWORD);
    }

    /** Idles the main looper (where Parse calls come back) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) {
        // 20 s limit. Each round first drains the main looper, so pending callbacks run before the
        // condition is checked.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A null result counts as false. An exception from the condition fails the test at
                // once, without retrying.
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /**
     * Unlike waitFor there is no condition: it runs looper tasks about every 20 ms until the wall
     * time is spent.
     */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
    }

    /** The fragment on top of the activity's stack, of the given class, or null. */
    @SuppressWarnings("unchecked")
    protected <F extends Fragment> F top(Class<F> type) {
        FragmentManager manager = activity.getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        if (fragments == null) return null;
        // Scans from the end of the manager's list, so the last matching entry is returned.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (type.isInstance(fragment)) return (F) fragment;
        }
        return null;
    }

    protected <F extends Fragment> F waitForFragment(Class<F> type) {
        // A fragment can be listed before its view exists, so the view is waited for too.
        waitFor(() -> top(type) != null && top(type).getView() != null);
        return top(type);
    }

    /** Every text shown under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Hidden and gone subtrees are skipped whole; empty texts are left out. Order is
        // depth-first, parent before children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    protected static boolean shows(View view, String text) {
        // Substring match, so a prefix such as "Adicionar R$" matches the full label.
        for (String shown : texts(view)) if (shown.contains(text)) return true;
        return false;
    }

    /** Signs a new user up through the SDK (logged in afterwards), with the given phone number or none. */
    protected static User signUpFreshUser(String phone) throws Exception {
        // nanoTime keeps each username new across runs on the same backend, where a taken username
        // would make signUp fail.
        String email = "t3_" + System.nanoTime() + "@garvetia.com";
        User user = new User();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword(PASSWORD);
        if (phone != null) user.put(User.KEY_USER_PHONE_NUMBER, phone);
        user.signUp();
        return user;
    }

    /** A new user on the backend (the e-mail as username, the seed password); returns its objectId. */
    protected static String createUser(String email) throws Exception {
        // The JSON is built by concatenation, so the e-mail must hold no quotes or backslashes.
        return rest("POST", "users", "{\"username\":\"" + email + "\",\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"}").getString("objectId");
    }

    /** A master-key REST call to the backend stand-in (for the tests' own setup and checks). */
    protected static JSONObject rest(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "garvetia");
        connection.setRequestProperty("X-Parse-Master-Key", "garvetiaMaster");
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Statuses of 400 and up are read from the error stream, so the backend's error JSON comes
        // back instead of an IOException. getString("objectId") on that then throws.
        java.io.InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The "\\A" delimiter reads the whole body as one token; an empty body makes next() throw.
        String text = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        return new JSONObject(text);
    }

    /** An app on the device that opens the action for the scheme (Robolectric knows none by itself). */
    protected void installApp(String packageName, String action, String scheme) {
        // Implicit startActivity intents carry CATEGORY_DEFAULT, so the filter needs it for the
        // intent to resolve here.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(component, filter);
    }

    protected static String pointer(String className, String id) {
        return "{\"__type\":\"Pointer\",\"className\":\"" + className + "\",\"objectId\":\"" + id + "\"}";
    }

    /** A loyalty stamp of the label for the user, expiring on the day (yyyy-MM-dd); returns its objectId. */
    protected static String stamp(String userId, boolean used, String expiration) throws Exception {
        // The expiration is stored as midnight UTC of the given day, on the fixed label
        // labelGarveTia.
        return rest("POST", "classes/LoyaltyStamp", "{\"label\":" + pointer("Label", "labelGarveTia") + ",\"user\":" + pointer("_User", userId)
                + ",\"used\":" + used + ",\"expiration\":{\"__type\":\"Date\",\"iso\":\"" + expiration + "T00:00:00.000Z\"}}").getString("objectId");
    }

    /**
     * ButterKnife's click debouncing re-enables clicks from a runnable posted to the main looper; a test that ends before
     * the looper runs it (the looper is reset between tests) would leave every later @OnClick in this JVM disabled.
     */
    @Before
    @After
    public void enableButterKnifeClicks() throws Exception {
        // A static field, hence the null target in setBoolean.
        Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    @After
    public void resetApp() throws Exception {
        // The activity goes first, then the user, then the shared state.
        if (controller != null) controller.pause().stop().destroy();
        if (ParseUser.getCurrentUser() != null) ParseUser.logOut();
        Cart.resetCurrentCart();
        Store.setLabel(null);
        // Reset to empty lists, not null, because start() calls isEmpty() on the places.
        Store.setLabelPlaces(new ArrayList<>());
        Store.setOngoingCarts(new ArrayList<>());
        Store.setHistoricCarts(new ArrayList<>());
        Store.setUserAddresses(new ArrayList<>());
        Store.setUserStamps(new ArrayList<>());
        Store.setLoyaltyProgram(null);
        // The Rules singleton is cleared so the next test builds a fresh one.
        Field rules = com.garvetia.utils.rules.Rules.class.getDeclaredField("ourInstance");
        rules.setAccessible(true);
        rules.set(null, null);
        ParseTestReset.destroy();
    }
}
