/*
 * Lazily created singleton that reads remote Parse configuration to decide app-wide rules. The
 * constructor starts a background config fetch whose result is cached in mConfig; shouldUpdate
 * reuses that cache or fetches again. verifyAndDeletePaylevenOnlyCreditCard reads a config flag
 * and, when it is set, loads the current user's cards, deletes the Payleven-only ones and reports
 * the outcome through a listener callback.
 */
package com.garvetia.utils.rules;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.garvetia.data.CreditCard;
import com.garvetia.data.User;
import com.garvetia.utils.Settings;
import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class Rules {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static Rules ourInstance;

    public static final String KEY_RULE_SHOULD_UPDATE = "ruleShouldUpdate";

    /**
     * Stays null until the constructor's background fetch succeeds; a failed fetch leaves it null,
     * so shouldUpdate fetches again.
     */
    private ParseConfig mConfig;

    private Rules() {
        ParseConfig.getInBackground((config, e) -> {
            if(e == null){
                Rules.this.mConfig = config;
            }
        });
    }

    public static Rules getInstance() {
        if(ourInstance == null){
            ourInstance = new Rules();
        }
        return ourInstance;
    }

    /**
     * Resolves true only when the config's ruleShouldUpdate list contains the current app version
     * string; a missing list gives false.
     */
    public Task<Boolean> shouldUpdate(){
        TaskCompletionSource<Boolean> task = new TaskCompletionSource<>();
        (mConfig == null ? ParseConfig.getInBackground() : Task.forResult(mConfig))
                .onSuccess(configTask -> {
                    List<String> shouldUpdateArray = (List<String>) configTask.getResult().get(KEY_RULE_SHOULD_UPDATE);
                    task.setResult(shouldUpdateArray != null && shouldUpdateArray.contains(Settings.getInstance().getAppVersionAsString()));

                    return null;
                }, Task.UI_THREAD_EXECUTOR).continueWith(checkTask -> {
                    // After a successful result this trySetResult has no effect; if fetching or
                    // reading the config fails, the task resolves false instead of staying
                    // pending.
                    task.trySetResult(false);

                    return null;
                }, Task.UI_THREAD_EXECUTOR);
        return task.getTask();
    }

    public interface HasPaylevenCardListener{
        void onVerify(boolean hasCards);
    }

    /**
     * Reports false with no network work when nobody is logged in, and false when the
     * shouldRemoveCreditCards config flag is off.
     */
    public void verifyAndDeletePaylevenOnlyCreditCard(HasPaylevenCardListener listener){

        if(User.getCurrentUser() == null){
            listener.onVerify(false);
        } else {
            ParseConfig.getInBackground(new ConfigCallback() {
                // Lives on this callback instance, so each call starts at false; a config fetch
                // error therefore reports false.
                boolean hasPaylevenCardOnly = false;
                @Override
                public void done(ParseConfig config, ParseException e) {
                    if(e == null){
                        if(config.getBoolean("shouldRemoveCreditCards")){

                            User currentUser = User.getCurrentUser();
                            // Re-queries the user with creditCards included so each card's token
                            // fields are loaded before they are tested.
                            ParseQuery<User> userParseQuery = new ParseQuery<>("_User");
                            userParseQuery.include("creditCards");

                            userParseQuery.getInBackground(currentUser.getObjectId(), (user, e1) -> {
                                if(e1 == null){
                                    List<CreditCard> creditCards = user.getCreditCards();
                                    ArrayList<CreditCard> validCreditCards = new ArrayList<>();
                                    // Splits the cards: Payleven-only ones are deleted eventually,
                                    // and all others are kept as the user's new card list.
                                    for(CreditCard creditCard : creditCards){
                                        if(Rules.this.isPaylevenOnlyCreditCard(creditCard)){
                                            hasPaylevenCardOnly = true;
                                            creditCard.deleteEventually();
                                        } else {
                                            validCreditCards.add(creditCard);
                                        }
                                    }

                                    if(hasPaylevenCardOnly){
                                        currentUser.setCreditCards(validCreditCards);
                                        // Clears the default card whenever a card is removed,
                                        // since it may have been one of the deleted ones.
                                        currentUser.setDefaultCreditCard(null);
                                        currentUser.saveEventually();
                                    }
                                }

                                // Runs on query failure too, in which case the flag is still
                                // false.
                                listener.onVerify(hasPaylevenCardOnly);
                            });
                        } else {
                            listener.onVerify(false);
                        }
                    } else {
                        listener.onVerify(hasPaylevenCardOnly);
                    }
                }
            });
        }
    }

    /**
     * True when a Payleven token exists and the Stripe token is null or empty; a card holding both
     * tokens is kept.
     */
    private boolean isPaylevenOnlyCreditCard(CreditCard creditCard) {
        return creditCard.get("paylevenToken") != null && (creditCard.get("stripeToken") == null || creditCard.get("stripeToken").equals(""));
    }
}
