package com.garvetia.interactors;

import android.content.Context;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.garvetia.data.Address;
import com.garvetia.data.Place;
import com.garvetia.data.User;
import com.garvetia.stores.Store;
import com.garvetia.utils.exceptions.Exceptions;
import com.parse.FindCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressInteractor {
    public Task<Object> getDeliveryFee(Address address, Place place){
        final Map<String, String> params = new HashMap<>();
        params.put("addressId", address.getObjectId());
        params.put("placeId", place.getObjectId());
        return ParseCloud.callFunctionInBackground("getDeliveryFee", params);
    }

    public Task<Void> fetchAddresses() {
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        if(User.getCurrentUser() == null){
            task.setError(Exceptions.USER_NOT_LOGGED);
        }else {
            ParseQuery.getQuery(Address.class)
                    .whereEqualTo("user", User.getCurrentUser())
                    .include("user")
                    .orderByDescending("createdAt")
                    .setLimit(1000)
                    .findInBackground(new FindCallback<Address>() {
                        @Override
                        public void done(List<Address> objects, ParseException e) {
                            Store.setUserAddresses(objects == null ? new ArrayList<>() : objects);
                            if (e == null) {
                                task.setResult(null);
                            } else {
                                task.setError(e);
                            }
                        }
                    });
        }

        return task.getTask();
    }

    public Task<JsonElement> searchAddressFromZip(Context context, String zip){
        final TaskCompletionSource<JsonElement> task = new TaskCompletionSource<>();
        final RequestQueue queue = Volley.newRequestQueue(context);

        final String url = context.getString(com.garvetia.R.string.cep_service_url) + zip;
        final StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    final JsonElement result = new JsonParser().parse(response);
                    task.setResult(result);
                }, error -> {
            task.setError(error);
        });
        queue.add(request);

        return task.getTask();
    }
}
