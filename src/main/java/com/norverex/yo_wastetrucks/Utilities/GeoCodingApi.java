/*
 * Declares one Retrofit GET that sends coordinates as latlng together with an API key, and returns
 * the reverse-geocoding reply as raw JSON.
 */
package com.norverex.yo_wastetrucks.Utilities;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Reverse geocoding, built on https://maps.googleapis.com/maps/api/geocode/.
 */
public interface GeoCodingApi {

    @GET("json")
    Call<JsonObject> getAddressFromCoordinates(@Query("latlng") String latlng, @Query("key") String key);
}
