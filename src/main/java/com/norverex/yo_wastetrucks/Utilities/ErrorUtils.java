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
        return parseErrorBody(response.errorBody().string());
    }

    public static String parseJsonAPIError(Response<?> response) throws IOException {
        return parseErrorBody(response.errorBody().string());
    }

    // The first message of the first field when the body has field errors, else its message.
    private static String parseErrorBody(String errorBody) {
        ErrorResponse errorResponse = new Gson().fromJson(errorBody, ErrorResponse.class);
        if (errorResponse.getErrors() != null)
            return errorResponse.toString();
        return errorResponse.getMessage();
    }
}
