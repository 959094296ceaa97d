package com.norverex.yo_wastetrucks.Model;

import com.google.gson.JsonObject;

import java.util.Iterator;

public class ErrorResponse {


    /**
     * message : The given data was invalid.
     * errors : {"driver_phone":["The driver_phone field is required."]}
     */

    private String message;
    /**
     * Maps each field name to an array of messages, as in the example above.
     */
    private JsonObject errors;

    public String getMessage() {
        return message;
    }

    public JsonObject getErrors() {
        return errors;
    }

    /**
     * errors must be non-null, and the first field's array must hold at least one string. An empty
     * errors object yields "Unknown server error". "First" follows the JsonObject's key order.
     */
    @Override
    public String toString() {
        // Only the first message of the first field is reported
        Iterator<String> iterator = errors.keySet().iterator();
        if (iterator.hasNext()) {
            String field = iterator.next();
            return errors.get(field).getAsJsonArray().get(0).getAsString();
        }
        return "Unknown server error";
    }
}
