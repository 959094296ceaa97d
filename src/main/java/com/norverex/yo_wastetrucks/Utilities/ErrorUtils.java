package com.norverex.yo_wastetrucks.Utilities;

import com.google.gson.Gson;
import com.norverex.yo_wastetrucks.Model.ErrorResponse;

import java.io.IOException;

import retrofit2.Response;

/**
 * Turns the error body of a failed API response into the text shown to the user.
 */
public class ErrorUtils {

    public static String parseAPIError(Response<?> response) throws IOException {
        return parseErrorBody(response);
    }

    public static String parseJsonAPIError(Response<?> response) throws IOException {
        return parseErrorBody(response);
    }

    // The first message of the first field when the body has field errors, else its message. A
    // body that cannot be read or parsed gives a general message.
    private static String parseErrorBody(Response<?> response) {
        try {
            ErrorResponse errorResponse = new Gson().fromJson(response.errorBody().string(), ErrorResponse.class);
            if (errorResponse.getErrors() != null)
                return errorResponse.toString();
            return errorResponse.getMessage();
        } catch (IOException | RuntimeException e) {
            return "Server error\n Please try again later";
        }
    }
}
