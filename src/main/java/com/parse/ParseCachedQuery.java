package com.parse;

public class ParseCachedQuery<T extends ParseObject> extends ParseQuery<T> {
    public ParseCachedQuery(Class<T> theClass) {
        super(theClass);
    }

    // Tries the local datastore first and falls back to a network fetch if the object isn't cached.
    public void getCachedOrInBackground(final String objectId, final GetCallback<T> callback) {
        try {
            fromLocalDatastore();
            // The local lookup blocks the calling thread.
            T result = get(objectId);
            callback.done(result, null);
        } catch (com.parse.ParseException e) {
            // A cache miss leaves this query switched to network for all later calls.
            fromNetwork();
            getInBackground(objectId, callback);
        }
    }
}
