/*
 * Extends the Parse user with profile, phone, card and favorites fields. List getters default to
 * an empty list, and some pointer or date setters clear the field when given null.
 * fetchCurrentUser refreshes the logged-in user from the server with its credit cards and favorite
 * cart, pins the result locally and reports the outcome to an optional callback. toggleFavorite
 * updates the user's favorite list and the item's favorites counter together and queues saves for
 * both.
 */
package com.garvetia.data;

import android.content.Context;

import com.garvetia.utils.OnRequestFinish;
import com.garvetia.utils.ParseErrorHandlingController;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.exceptions.Exceptions;
import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

@ParseClassName(User.PARSE_CLASS_NAME)
public class User extends ParseUser {

    public static final String PARSE_CLASS_NAME = "_User";

    public static final String KEY_CREDIT_CARDS = "creditCards";
    public static final String KEY_DEFAULT_CREDIT_CARD = "defaultCreditCard";
    public static final String KEY_USER_PHONE_NUMBER = "phoneNumber";
    public static final String KEY_USER_BIRTHDAY = "birthday";
    public static final String KEY_FIRST_NAME = "firstName";
    public static final String KEY_LAST_NAME = "lastName";
    public static final String KEY_FAVORITE_CART = "favoriteCart";
    public static final String KEY_FAVORITE_PLACES = "favoritePlaces";
    public static final String KEY_FAVORITE_MENU_ITEMS = "favoriteMenuItems";
    public static final String KEY_PHONE_VERIFIED = "phoneVerified";
    public static final String KEY_PROFILE_PICTURE = "profilePicture";
    public static final String KEY_GENDER = "gender";

    public static User getCurrentUser() {
        return (User) ParseUser.getCurrentUser();
    }

    public static void fetchCurrentUser(final Context context, final OnRequestFinish callback) {
        final User currentUser = getCurrentUser();
        if (currentUser != null) {
            // This local-datastore refresh runs alongside the network query below, and the two are
            // not ordered, so either may finish first.
            currentUser.fetchFromLocalDatastoreInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    // result of the local refresh is not used
                }
            });

            ParseQuery<User> query = ParseQuery.getQuery(PARSE_CLASS_NAME);
            // The include calls make the server return the credit cards and favorite cart as full
            // objects instead of bare pointers.
            query.include(User.KEY_CREDIT_CARDS);
            query.include(User.KEY_FAVORITE_CART);

            query.getInBackground(currentUser.getObjectId(), new GetCallback<User>() {
                @Override
                public void done(User object, ParseException e) {
                    if (e == null) {
                        try {
                            // pin blocks while it writes the fetched user to the local datastore.
                            // If it fails, the error goes only to the error handler, and the
                            // callback below still receives the query's null exception.
                            object.pin();
                            Analytics.getInstance().trackUser(User.getCurrentUser());
                        } catch (ParseException e1) {
                            ParseErrorHandlingController.handleParseError(context, e1);
                            e1.printStackTrace();
                        }
                    }
                    if (callback != null) {
                        callback.onFinish(e);
                    }
                }
            });
        } else if (callback != null) {
            // When no user is logged in, no request is made and the callback, if there is one,
            // gets Exceptions.USER_NOT_LOGGED.
            callback.onFinish(Exceptions.USER_NOT_LOGGED);
        }
    }

    public String getFirstName() {
        return getString(KEY_FIRST_NAME);
    }

    public void setFirstName(String firstName) {
        put(KEY_FIRST_NAME, firstName);
    }

    public String getLastName() {
        return getString(KEY_LAST_NAME);
    }

    public void setLastName(String lastName) {
        put(KEY_LAST_NAME, lastName);
    }

    public ParseFile getProfilePicture() {
        return getParseFile(KEY_PROFILE_PICTURE);
    }

    public void setProfilePicture(ParseFile profilePicture) {
        put(KEY_PROFILE_PICTURE, profilePicture);
    }

    public ArrayList<Place> getFavoritePlaces() {
        ArrayList<Place> favorites = (ArrayList<Place>) get(KEY_FAVORITE_PLACES);
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        return favorites;
    }

    public ArrayList<MenuItem> getFavoriteMenuItems() {
        ArrayList<MenuItem> favorites = (ArrayList<MenuItem>) get(KEY_FAVORITE_MENU_ITEMS);
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        return favorites;
    }

    /**
     * The value is also written as the email, so username and email stay equal, and needsReview
     * then sees an email.
     */
    @Override
    public void setUsername(String username) {
        super.setUsername(username);
        super.setEmail(username);
    }

    public void setGender(String gender) {
        put(KEY_GENDER, gender);
    }

    /**
     * addUnique adds the place only if it is not already in the list, and removeAll drops every
     * occurrence of it. The place's counter is saved separately from the user's own queued save.
     */
    public void toggleFavorite(Place place, boolean isFavorite) {
        if (isFavorite) {
            addUnique(KEY_FAVORITE_PLACES, place);
        } else {
            removeAll(KEY_FAVORITE_PLACES, Collections.singletonList(place));
        }
        place.updateNumberOfFavorites(isFavorite);
        saveEventually();
    }

    public void toggleFavorite(MenuItem menuItem, boolean isFavorite) {
        if (isFavorite) {
            addUnique(KEY_FAVORITE_MENU_ITEMS, menuItem);
        } else {
            removeAll(KEY_FAVORITE_MENU_ITEMS, Collections.singletonList(menuItem));
        }
        menuItem.updateNumberOfFavorites(isFavorite);
        saveEventually();
    }

    /**
     * The empty default list is not stored, so a new list only persists once it is passed to
     * setCreditCards.
     */
    public ArrayList<CreditCard> getCreditCards() {
        ArrayList<CreditCard> cards = (ArrayList<CreditCard>) get(KEY_CREDIT_CARDS);
        if (cards == null) {
            cards = new ArrayList<>();
        }
        return cards;
    }

    public void setCreditCards(ArrayList<CreditCard> cards) {
        put(KEY_CREDIT_CARDS, cards);
    }

    public CreditCard getDefaultCreditCard() {
        return (CreditCard) getParseObject(KEY_DEFAULT_CREDIT_CARD);
    }

    /**
     * Passing null removes the field instead of storing null, as setUserBirthday does.
     */
    public void setDefaultCreditCard(CreditCard creditCard) {
        if (creditCard == null) {
            remove(KEY_DEFAULT_CREDIT_CARD);
        } else {
            put(KEY_DEFAULT_CREDIT_CARD, creditCard);
        }
    }

    /**
     * Drops the first two characters of any stored value longer than two. After
     * setUserPhoneNumber("+5511987654321") the field holds "5511987654321" and this returns
     * "11987654321". Null and values of two characters or fewer are returned unchanged.
     */
    public String getUserPhoneNumber() {
        String phone = getString(KEY_USER_PHONE_NUMBER);
        if (phone != null && phone.length() > 2) {
            phone = phone.substring(2);
        }
        return phone;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        // The argument must not be null, since replace is called on it. Every plus sign is removed
        // before storing.
        put(KEY_USER_PHONE_NUMBER, userPhoneNumber.replace("+", ""));
    }

    public Date getUserBirthday() {
        return (Date) get(KEY_USER_BIRTHDAY);
    }

    public void setUserBirthday(Date birthday) {
        if (birthday == null) {
            remove(KEY_USER_BIRTHDAY);
        } else {
            put(KEY_USER_BIRTHDAY, birthday);
        }
    }

    public boolean needsReview() {
        return getEmail() == null || getEmail().isEmpty();
    }

    /**
     * Checks the raw stored value, without the two-character trim that getUserPhoneNumber applies.
     */
    public boolean hasPhoneNumber() {
        String phoneNumber = getString(KEY_USER_PHONE_NUMBER);
        return phoneNumber != null && !phoneNumber.isEmpty();
    }

    public Cart getFavoriteCart() {
        return (Cart) getParseObject(KEY_FAVORITE_CART);
    }

    public void setFavoriteCart(Cart cart) {
        put(KEY_FAVORITE_CART, cart);
    }

    public boolean isPhoneVerified() {
        return getBoolean(KEY_PHONE_VERIFIED);
    }

    public void setPhoneVerified(boolean verified) {
        put(KEY_PHONE_VERIFIED, verified);
    }
}
