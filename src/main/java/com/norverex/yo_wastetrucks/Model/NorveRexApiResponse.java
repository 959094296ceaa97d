/*
 * Carries a status flag, a message and an untyped payload that is handed out as text.
 */
package com.norverex.yo_wastetrucks.Model;

import com.google.gson.Gson;

public class NorveRexApiResponse {
    private boolean status;
    private String message;
    private Object data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A String payload comes back unchanged, without the quotes Gson would add. Any other value
     * becomes JSON text, so a map prints as {"k":"v"} and null data gives the text null.
     */
    public String getData() {
        if(data instanceof String){return data.toString();}
        return new Gson().toJson( data);
    }
}
