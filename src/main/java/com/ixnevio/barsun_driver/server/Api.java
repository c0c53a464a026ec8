/*
 * Declares the driver app's HTTP endpoints for Retrofit, which generates the implementation. Each
 * method builds a Call, and the request is sent only when the caller executes or enqueues it. The
 * reply body is converted into the declared response class by the configured converter. Relative
 * paths resolve against the Retrofit base URL, while the two methods taking @Url use the address
 * the caller passes. Apart from login and forgotPassword, every method takes the caller's token
 * and sends it unchanged as the Authorization header, so any prefix the server expects must
 * already be in it.
 */
package com.ixnevio.barsun_driver.server;

import com.ixnevio.barsun_driver.Socket.Response.ReadNotificationResponse;
import com.ixnevio.barsun_driver.Socket.Response.ReviewPriceResponse;
import com.ixnevio.barsun_driver.server.Responses.ApproveReserveResponse;
import com.ixnevio.barsun_driver.server.Responses.ApproveResponse;
import com.ixnevio.barsun_driver.server.Responses.AvalibalResponse;
import com.ixnevio.barsun_driver.server.Responses.ChangeDestinationResponse;
import com.ixnevio.barsun_driver.server.Responses.ClearBillResponse;
import com.ixnevio.barsun_driver.server.Responses.CloseServiceResponse;
import com.ixnevio.barsun_driver.server.Responses.ClosedServiceResponse;
import com.ixnevio.barsun_driver.server.Responses.ClosingItemResponse;
import com.ixnevio.barsun_driver.server.Responses.DelayResponse;
import com.ixnevio.barsun_driver.server.Responses.EventResponse;
import com.ixnevio.barsun_driver.server.Responses.ForgetResponse;
import com.ixnevio.barsun_driver.server.Responses.GetDataResponse;
import com.ixnevio.barsun_driver.server.Responses.InsuranceResponse;
import com.ixnevio.barsun_driver.server.Responses.InvoiceResponse;
import com.ixnevio.barsun_driver.server.Responses.LeagueResponse;
import com.ixnevio.barsun_driver.server.Responses.LocationResponse;
import com.ixnevio.barsun_driver.server.Responses.LoginResponse;
import com.ixnevio.barsun_driver.server.Responses.NotificationResponse;
import com.ixnevio.barsun_driver.server.Responses.OpenServiceResponse;
import com.ixnevio.barsun_driver.server.Responses.PerformanceResponse;
import com.ixnevio.barsun_driver.server.Responses.ReservedServiceResponse;
import com.ixnevio.barsun_driver.server.Responses.RootResponse;
import com.ixnevio.barsun_driver.server.Responses.ServerDialogResponse;
import com.ixnevio.barsun_driver.server.Responses.UploadImageResponse;
import com.ixnevio.barsun_driver.server.Responses.VersionResponse;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface Api {

    /**
     * Sends no Authorization header, and neither does forgotPassword; the request fields go in a
     * JsonObject built by the caller, so their names are not fixed here.
     */
    @Headers({"Content-Type: application/json",
            "Accept: application/json"})
    @POST("api/driver/auth/login")
    Call<LoginResponse> login(@Body JsonObject jsonObject);

    @Headers({"Content-Type: application/json",
            "Accept: application/json"})
    @POST("api/driver/auth/forgot")
    Call<ForgetResponse> forgotPassword(@Body JsonObject jsonObject);

    /**
     * Availability is written by POST here and read by GET on the same path through
     * getClosingItems, which parses the reply into a different response class.
     */
    @Headers({"Content-Type: application/json",
            "Accept: application/json"})
    @POST("api/driver/availabilities")
    Call<AvalibalResponse>setAvailabilities(@Header("Authorization") String token, @Body JsonObject jsonObject);

    /**
     * Coordinates are posted as a JSON body built by the caller; nothing here fixes their field
     * names or format.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/driver/coordinates")
    Call<LocationResponse>sendCoordinates(@Header("Authorization") String token, @Body JsonObject jsonObject);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/driver/driver_insurances/{id}/pay")
    Call<ClearBillResponse> clearBill(@Header("Authorization") String token, @Path("id") Integer id);

    @GET("api/driver/version")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<VersionResponse> checkVersion(@Header("Authorization") String token);

    /**
     * PUT to the same path that getNotifications reads with GET; the body is built by the caller.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT("api/driver/user/notifications")
    Call<ReadNotificationResponse> readNotifications(@Header("Authorization") String token, @Body JsonObject object);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("api/driver/user")
    Call<GetDataResponse> getData(@Header("Authorization") String token);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/driver/events")
    Call<EventResponse> sendEvents(@Header("Authorization") String token, @Body JsonObject object);

    /**
     * Only the service id, in the path, identifies the request. ReviewPriceResponse comes from the
     * socket response package, like ReadNotificationResponse, unlike the other response types
     * here.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/driver/services/{serviceId}/review")
    Call<ReviewPriceResponse> reviewPrice(@Header("Authorization") String token, @Path("serviceId") Integer serviceId);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("api/driver/driver_insurances/current")
    Call<InsuranceResponse> getInsuranceData(@Header("Authorization") String token);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("api/driver/user/notifications")
    Call<NotificationResponse> getNotifications(@Header("Authorization") String token);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET
    Call<LeagueResponse> getLeagueData(@Url String url, @Header("Authorization") String token);

    /**
     * Same {id} substitution as clearBill, plus a JSON body built by the caller.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/driver/driver_insurances/{id}/deposit")
    Call<ClearBillResponse> deposit(@Header("Authorization") String token, @Path("id") Integer id, @Body JsonObject jsonObject);


    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("api/driver/services/reserves")
    Call<ReservedServiceResponse> getReserves(@Header("Authorization") String token);

    /**
     * Reads the availabilities path that setAvailabilities posts to.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("api/driver/availabilities")
    Call<ClosingItemResponse> getClosingItems(@Header("Authorization") String token);

    /**
     * getClosedService and getOpenService hit the same path with the same query parameters and
     * differ only in the class the reply is parsed into. The type string chooses what the server
     * returns, while the method chooses how the reply is parsed. Query values are URL-encoded and
     * appended, as in ?type=x&page=2.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("api/driver/services")
    Call<ClosedServiceResponse>getClosedService(@Header("Authorization") String token, @Query("type") String type, @Query("page") int page);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("api/driver/services")
    Call<OpenServiceResponse>getOpenService(@Header("Authorization") String token, @Query("type") String type, @Query("page") int page);

    /**
     * The single type query parameter selects the report; it is passed through as given.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("api/driver/reports/performance")
    Call<PerformanceResponse>getPerformance(@Header("Authorization") String token, @Query("type") String type);

    /**
     * Posts to the stops path with a JSON body built by the caller.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/driver/stops")
    Call<DelayResponse> sendDelay(@Header("Authorization") String token, @Body JsonObject object);


    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/driver/invoices")
    Call<InvoiceResponse> invoice(@Header("Authorization") String token, @Body JsonObject object);

    /**
     * PUT with the id in the path and a body built by the caller. The Java parameter name
     * jsonElements has no effect on the request.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT("api/driver/services/{serviceId}")
    Call<CloseServiceResponse> closeService(@Header("Authorization") String token, @Path("serviceId") Integer serviceId, @Body JsonObject jsonElements);

    /**
     * origin and destination are appended as plain query strings with no formatting applied here,
     * and the reply is parsed as RootResponse.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("api/map/route")
    Call<RootResponse> getRoot(@Header("Authorization") String token, @Query("origin") String origin, @Query("destination") String destination);


    /**
     * Takes a caller-supplied address like getLeagueData and shares ServerDialogResponse with
     * setFcmToken.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET
    Call<ServerDialogResponse> serverDialog(@Url String url, @Header("Authorization") String token);

    /**
     * Reserve approval and activation use separate paths under services/reserves. Activation and
     * approveService both yield ApproveResponse, while approving a reserve yields
     * ApproveReserveResponse.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/driver/services/reserves/{serviceId}/approve")
    Call<ApproveReserveResponse> approveReserveService(@Header("Authorization") String token, @Path("serviceId") Integer serviceId);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/driver/services/reserves/{serviceId}/active")
    Call<ApproveResponse> activeReserveService(@Header("Authorization") String token, @Path("serviceId") Integer serviceId);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/driver/services/{serviceId}/approve")
    Call<ApproveResponse> approveService(@Header("Authorization") String token, @Path("serviceId") Integer serviceId);

    /**
     * Retrofit fills the two path placeholders by name, not by position, so serviceId and
     * destination_id must keep names matching the path.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/driver/services/{serviceId}/destinations/{destination_id}")
    Call<ChangeDestinationResponse> changeDestination(@Header("Authorization") String token, @Path("serviceId") Integer serviceId, @Path("destination_id") Integer destination_id, @Body JsonObject jsonObject);

    /**
     * A status change posts a JSON body to services/{serviceId}/status and reuses ApproveResponse.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/driver/services/{serviceId}/status")
    Call<ApproveResponse> updateState(@Header("Authorization") String token, @Path("serviceId") Integer serviceId, @Body JsonObject jsonObject);

    /**
     * Multipart with no fixed Content-Type header, because Retrofit sets the multipart type and
     * boundary itself. The part's name and file name come from the MultipartBody.Part the caller
     * builds.
     */
    @Multipart
    @POST("api/driver/user/upload")
    Call<UploadImageResponse> uploadImage(@Header("Authorization") String token, @Part MultipartBody.Part image);

    /**
     * Form-encoded, not JSON. token is the auth header and fcmToken is the value sent as fcm_token.
     */
    @FormUrlEncoded
    @POST("api/driver/user/update_fcm")
    Call<ServerDialogResponse> setFcmToken(@Header("Authorization") String token, @Field("fcm_token") String fcmToken);

}
