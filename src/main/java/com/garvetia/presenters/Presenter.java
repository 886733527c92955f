/*
 * Abstract base that holds an Android Context and one ParseObject model item, both replaceable
 * through setters after construction.
 */
package com.garvetia.presenters;

import android.content.Context;

import com.parse.ParseObject;

/**
 * Presenter
 *
 * @param <T> Model
 */
public abstract class Presenter<T extends ParseObject> {
    /**
     * Protected so subclasses can read it directly, and setContext swaps it.
     */
    protected Context mContext;
    private T mItem;

    public Presenter(Context context, T item) {
        mContext = context;
        mItem = item;
    }

    public void setContext(Context context) {
        mContext = context;
    }
    public void setItem(T item) {
        mItem = item;
    }
    public T getItem() {
        return mItem;
    }
}
