/*
 * Checks how ErrorUtils.parseAPIError turns the JSON body of a failed response into one message.
 */
package com.norverex.yo_wastetrucks;

import static org.junit.Assert.assertEquals;

import com.norverex.yo_wastetrucks.Utilities.ErrorUtils;

import org.junit.Test;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

public class UtilitiesTest {

    private static String errorText(String body) throws IOException {
        // Builds a failed Retrofit response with status 422 and the given JSON body.
        return ErrorUtils.parseAPIError(Response.error(422, ResponseBody.create(MediaType.get("application/json"), body)));
    }

    // The first text of the first field error, else the message; empty errors have a text of their own.
    @Test
    public void errorTextIsTheFirstFieldErrorElseTheMessage() throws IOException {
        assertEquals("The phone has already been taken.", errorText("{\"message\":\"The given data was invalid.\","
                + "\"errors\":{\"phone\":[\"The phone has already been taken.\",\"x\"],\"email\":[\"y\"]}}"));
        assertEquals("Unauthenticated.", errorText("{\"message\":\"Unauthenticated.\"}"));
        // An empty errors object gives this fixed text instead of the server's message.
        assertEquals("Unknown server error", errorText("{\"message\":\"Server Error\",\"errors\":{}}"));
    }
}
