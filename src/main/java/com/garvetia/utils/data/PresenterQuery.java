package com.garvetia.utils.data;

import android.content.Context;

import com.garvetia.presenters.Presenter;
import com.parse.ParseCachedQuery;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * A cached query that hands back Presenter wrappers instead of raw ParseObjects. E must declare a
 * public constructor taking (Context, T).
 */
public class PresenterQuery<T extends ParseObject, E extends Presenter<T>> extends ParseCachedQuery<T> {

    protected Context mContext;
    private Class<T> mModelClass;
    private Constructor<E> mPresenterConstructor;

    public PresenterQuery(Context context, Class<T> modelClass, Class<E> presenterClass) {
        super(modelClass);
        mContext = context;
        mModelClass = modelClass;
        try {
            // If that constructor is missing, mPresenterConstructor stays null. Every later wrap
            // then fails, and the callbacks report that failure as an error.
            mPresenterConstructor = presenterClass.getConstructor(Context.class, mModelClass);
        } catch (NoSuchMethodException ignored) { }
    }

    /**
     * Gets the object with the given objectId through the cached query and wraps it in a Presenter.
     *
     * @param objectId The object id for the ParseObject to fetch.
     * @param callback The callback method to be called when the get completes.
     */
    public void getCachedOrInBackground(String objectId, final GetCallback<E> callback) {
        // The cast selects Parse's own GetCallback overload rather than this method's.
        getCachedOrInBackground(objectId, (com.parse.GetCallback<T>) (object, e) -> {
            if (e == null) {
                E presenter;
                try {
                    presenter = getPresenterForItem(object);
                } catch (Exception e1) {
                    callback.done(null, e1);
                    return;
                }
                callback.done(presenter, null);
            } else {
                callback.done(null, e);
            }
        });
    }

    /**
     * Finds objects matching this query and wraps each of them in a Presenter.
     *
     * @param callback The callback to be called when the find completes.
     */
    public void findInBackground(final FindCallback<E> callback) {
        findInBackground(new com.parse.FindCallback<T>() {
            @Override
            public void done(List<T> objects, ParseException e) {
                if (e == null) {
                    ArrayList<E> presentersItems;
                    // A single failed wrap fails the whole find. The callback gets null, never a
                    // partial list.
                    try {
                        presentersItems = new ArrayList<>(objects.size());
                        for (T item : objects) {
                            presentersItems.add(getPresenterForItem(item));
                        }
                    } catch (Exception e1) {
                        callback.done(null, e1);
                        return;
                    }
                    callback.done(presentersItems, null);

                } else {
                    callback.done(null, e);
                }
            }
        });
    }

    /**
     * Reflective call. An exception thrown inside the presenter constructor arrives wrapped in an
     * InvocationTargetException.
     */
    public E getPresenterForItem(T item) throws Exception {
        return mPresenterConstructor.newInstance(mContext, item);
    }

    /**
     * Reports a plain Exception rather than ParseException, so reflection failures can also be
     * delivered.
     */
    public interface GetCallback<O extends Presenter> {

        void done(O object, Exception e);

    }

    public interface FindCallback<O extends Presenter> {

        void done(List<O> objects, Exception e);
    }
}
