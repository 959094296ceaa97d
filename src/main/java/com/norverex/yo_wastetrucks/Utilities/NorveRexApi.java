/*
 * Describes the app's REST endpoints as Retrofit calls. Each method only builds a Call, and
 * nothing goes over the network until the caller executes or enqueues it. Methods marked
 * form-encoded send their @Field values as form pairs. @Path values fill the braces in the URL and
 * @Query values are appended to it. updateJobStatus alone sends an object body, which the client's
 * converter serializes, and it reads the reply as an untyped JsonObject instead of the shared
 * response model.
 */
package com.norverex.yo_wastetrucks.Utilities;

import com.google.gson.JsonObject;
import com.norverex.yo_wastetrucks.Model.Job;
import com.norverex.yo_wastetrucks.Model.NorveRexApiResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's REST API. Every call but updateJobStatus answers {status, message, data}.
 */
public interface NorveRexApi {

    @POST("auth/refresh")
    Call<NorveRexApiResponse> refreshToken();

    @FormUrlEncoded
    @POST("auth/otp/request")
    Call<NorveRexApiResponse> requestOTP(@Field("phone") String phone);

    /**
     * The device token goes up with the code, so the server can pair this device with the verified
     * phone in a single request.
     */
    @FormUrlEncoded
    @POST("auth/otp/verify")
    Call<NorveRexApiResponse> verifyOTP(@Field("phone") String phone, @Field("otp") String otp,
                                       @Field("device_token") String deviceToken);

    /**
     * The email and password travel as plain form fields in the request body.
     */
    @FormUrlEncoded
    @POST("auth/login")
    Call<NorveRexApiResponse> login(@Field("email") String email, @Field("password") String password);

    /**
     * Sends only the email address.
     */
    @FormUrlEncoded
    @POST("auth/password/reset")
    Call<NorveRexApiResponse> resetPassword(@Field("email") String email);

    /**
     * The Job is written as the request body by the converter. Callers read the reply as
     * JsonObject and must pick out its fields themselves.
     */
    @POST("jobs/status")
    Call<JsonObject> updateJobStatus(@Body Job job);

    /**
     * A null quantity is boxed as Double and so is left out of the form. The int and float fields
     * are always sent, for example 0 bags as "0" and a rating of 4.5f as "4.5".
     */
    @FormUrlEncoded
    @POST("jobs/waste-data")
    Call<NorveRexApiResponse> additional_waste_data(@Field("quantity") Double quantity,
                                                    @Field("job_id") String jobId,
                                                    @Field("storage_facility") String storageFacility,
                                                    @Field("destination_facility") String destinationFacility,
                                                    @Field("waste_contents") String wasteContents,
                                                    @Field("number_of_bags") int numberOfBags,
                                                    @Field("rating") float rating);

    /**
     * Takes last name before first name, which is the reverse of updateUser. Callers must pass
     * arguments in this exact order, because both are plain Strings and a swap still compiles.
     */
    @FormUrlEncoded
    @POST("users")
    Call<NorveRexApiResponse> createUser(@Field("up_last_name") String lastName,
                                         @Field("up_first_name") String firstName,
                                         @Field("password") String password,
                                         @Field("up_user_type") String userType,
                                         @Field("phone") String phone,
                                         @Field("email") String email,
                                         @Field("source_system") String sourceSystem);

    /**
     * The user number fills {up_number} in the path. Any field passed as null is left out of the
     * form.
     */
    @FormUrlEncoded
    @POST("users/{up_number}")
    Call<NorveRexApiResponse> updateUser(@Path("up_number") String userId,
                                         @Field("up_first_name") String firstName,
                                         @Field("up_last_name") String lastName,
                                         @Field("profileImageUrl") String profileImageUrl,
                                         @Field("password") String password,
                                         @Field("phone") String phone,
                                         @Field("email") String email);

    /**
     * Coordinates are sent as strings. The list field repeats once per element, so ["1","3"]
     * becomes day_numbers[]=1&day_numbers[]=3, and an empty list sends no day at all.
     */
    @FormUrlEncoded
    @POST("subscriptions")
    Call<NorveRexApiResponse> saveSubscription(@Field("location") String location,
                                               @Field("start_date") String startDate,
                                               @Field("lat") String latitude,
                                               @Field("lng") String longitude,
                                               @Field("number_of_bags") int numberOfBags,
                                               @Field("payment_method") String paymentMethod,
                                               @Field("service_type") String serviceType,
                                               @Field("user_up_number") String userNumber,
                                               @Field("cp_number") String cpNumber,
                                               @Field("user_notes") String userNotes,
                                               @Field("business_nature") String businessNature,
                                               @Field("business_name") String businessName,
                                               @Field("source_system") String sourceSystem,
                                               @Field("customer_type") String customerType,
                                               @Field("day_numbers[]") List<String> dayNumbers);

    /**
     * Looks up companies for a point and a service type. A null parameter drops that query key.
     */
    @GET("companies/available")
    Call<NorveRexApiResponse> getAvailableCompanies(@Query("lat") String latitude,
                                                    @Query("lng") String longitude,
                                                    @Query("service_type") String serviceType);

    /**
     * The company number is placed into the URL path.
     */
    @GET("companies/{company_number}/vehicles")
    Call<NorveRexApiResponse> getVehicles(@Path("company_number") String companyNumber);

    /**
     * Both transaction calls send the same search parameter. They differ only in the path,
     * transactions versus transactions/search.
     */
    @GET("companies/{company_number}/transactions")
    Call<NorveRexApiResponse> getCompanyTransactions(@Path("company_number") String companyNumber,
                                                     @Query("search") String search);

    @GET("companies/{company_number}/transactions/search")
    Call<NorveRexApiResponse> getCompanyTransactionSearch(@Path("company_number") String companyNumber,
                                                          @Query("search") String search);

    /**
     * The amount is sent as text, so callers must format it before calling.
     */
    @FormUrlEncoded
    @POST("companies/{company_number}/payments")
    Call<NorveRexApiResponse> submitCashPayment(@Path("company_number") String companyNumber,
                                                @Field("user_up_number") String userUpNumber,
                                                @Field("amount") String amount);

    /**
     * The search text goes in the query key "query", not "search".
     */
    @GET("companies/{company_number}/customers")
    Call<NorveRexApiResponse> getCustomers(@Path("company_number") String companyNumber,
                                           @Query("query") String query);

    /**
     * Uses the same endpoint as filterRequests but with only two filters. Passing null for status
     * sends only chu_number.
     */
    @GET("requests")
    Call<NorveRexApiResponse> currentRequests(@Query("chu_number") String chuNumber,
                                              @Query("status") String status);

    /**
     * Any filter passed as null is dropped from the URL. A call with every filter null except
     * chu_number therefore matches currentRequests with a null status.
     */
    @GET("requests")
    Call<NorveRexApiResponse> filterRequests(@Query("chu_number") String chuNumber,
                                             @Query("status") String status,
                                             @Query("waste_type") String wasteType,
                                             @Query("job_type") String jobType,
                                             @Query("exact_date") String exactDate,
                                             @Query("date_between") String dateBetween);
}
