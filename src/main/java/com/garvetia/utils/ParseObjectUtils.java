package com.garvetia.utils;

import com.garvetia.data.CartItem;
import com.garvetia.data.CartItemOption;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class ParseObjectUtils {

    // A new, unsaved object with the same values; lists and the CartItemOptions in them are copied too,
    // so editing the copy leaves the original untouched
    @SuppressWarnings("unchecked")
    public static <T extends ParseObject> T copyParseObject(T object) {
        // The cast holds when T is the subclass registered for this class name.
        T copy = (T) ParseObject.create(object.getClassName());
        for (String key : object.keySet()) {
            Object value = object.get(key);
            if (value instanceof List) {
                List<Object> list = new ArrayList<>();
                for (Object item : (List<Object>) value) {
                    // Only CartItemOptions inside lists are copied. Other list items, ParseObjects
                    // included, are shared with the original.
                    list.add(item instanceof CartItemOption ? copyParseObject((CartItemOption) item) : item);
                }
                value = list;
            }
            // Values other than lists, nested ParseObjects included, are put as they are and
            // shared.
            copy.put(key, value);
        }
        if (copy instanceof CartItem) {
            // Keeps the copy's total in step with its copied options
            ((CartItem) copy).setOptions(((CartItem) copy).getOptions());
        }
        return copy;
    }
}
