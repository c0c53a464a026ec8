/*
 * Sends the app's server calls through one shared Retrofit API object and hands each result to a
 * caller-supplied IHttpCallBack. The Service, Report, Invoice and Auth inner groups each build one
 * call, usually by turning a request model into a Gson JsonObject and adding a token read through
 * the application context from UserData or SharedPreference. They then pass it to execute, which
 * queues it asynchronously. A successful body is checked by its own validate method before it is
 * processed and given to the caller. The inner groups reach the API through the static instance
 * rather than their enclosing object, so getInstance must have run before any group method is
 * called.
 */
package com.ixnevio.barsun_driver.server;

import android.content.Context;
import android.util.Log;

import com.ixnevio.barsun_driver.Socket.Response.ReadNotificationResponse;
import com.ixnevio.barsun_driver.Socket.Response.ReviewPriceResponse;
import com.ixnevio.barsun_driver.Utils.Const;
import com.ixnevio.barsun_driver.Utils.SharedPreference;
import com.ixnevio.barsun_driver.models.CoordinateModel;
import com.ixnevio.barsun_driver.models.EventModel;
import com.ixnevio.barsun_driver.server.RequestModels.AvailabilityRequest;
import com.ixnevio.barsun_driver.server.RequestModels.ChangeDestinationRequest;
import com.ixnevio.barsun_driver.server.RequestModels.CloseServiceRequest;
import com.ixnevio.barsun_driver.server.RequestModels.DelayRequest;
import com.ixnevio.barsun_driver.server.RequestModels.InvoiceRequest;
import com.ixnevio.barsun_driver.server.RequestModels.LoginRequest;
import com.ixnevio.barsun_driver.server.RequestModels.ReadNotifications;
import com.ixnevio.barsun_driver.server.RequestModels.UpdateStateRequest;
import com.ixnevio.barsun_driver.server.Responses.ApproveReserveResponse;
import com.ixnevio.barsun_driver.server.Responses.ApproveResponse;
import com.ixnevio.barsun_driver.server.Responses.AvalibalResponse;
import com.ixnevio.barsun_driver.server.Responses.ChangeDestinationResponse;
import com.ixnevio.barsun_driver.server.Responses.ClearBillResponse;
import com.ixnevio.barsun_driver.server.Responses.CloseServiceResponse;
import com.ixnevio.barsun_driver.server.Responses.ClosedServiceResponse;
import com.ixnevio.barsun_driver.server.Responses.ClosingItemResponse;
import com.ixnevio.barsun_driver.server.Responses.DelayResponse;
import com.ixnevio.barsun_driver.server.Responses.DepositRequest;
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
import com.ixnevio.barsun_driver.user_data.UserData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HttpRequest {
    /**
     * Message passed to error when a non-2xx response has no error body, or its body has no
     * readable "message" field.
     */
    public static final String EMPTY_ERROR = "EMPTY";

    /**
     * Made on the first getInstance call and reused after that; every inner group method sends its
     * calls through this object.
     */
    private static HttpRequest instance = null;
    private static String TAG = "HTTP REQUEST";
    /**
     * Built on first use by getApi and then reused for every call.
     */
    private Api api;
    /**
     * Application context, replaced on every getInstance call; it is used for token lookups and is
     * handed to each response body before validation.
     */
    private Context mContext;
    /**
     * Each HttpRequest object gets its own group objects, but all of them use the static instance
     * for the API and execute.
     */
    public Auth auth = new Auth();
    public Invoice invoice = new Invoice();
    public Report report = new Report();
    public Service service = new Service();

    /**
     * Calls about the service lifecycle: listing open, closed and reserved services, changing
     * state, closing, insurance, routes, availability and destination changes.
     */
    public class Service {
        /**
         * Asks for closed services with the fixed "paid" filter and the given page;
         * getOpenServices below asks for "unpaid" with the same paging.
         */
        public void getClosedServices(int page, final IHttpCallBack serverResponseCallback) {
            Call<ClosedServiceResponse> call = instance.getApi().getClosedService(UserData.getInstance().getToken(mContext), "paid", page);
            instance.execute(call, serverResponseCallback);
        }

        public void getOpenServices(int page, final IHttpCallBack serverResponseCallback) {
            Call<OpenServiceResponse> call = instance.getApi().getOpenService(UserData.getInstance().getToken(mContext), "unpaid", page);
            instance.execute(call, serverResponseCallback);
        }

        public void getReservedServices(final IHttpCallBack serverResponseCallback) {
            // Unlike the two list calls above, this one reads the token from SharedPreference
            // instead of UserData.
            Call<ReservedServiceResponse> call = instance.getApi().getReserves(SharedPreference.INSTANCE.getToken(mContext));
            instance.execute(call, serverResponseCallback);
        }

        public void getLeagueData(final IHttpCallBack serverResponseCallback) {
            // The full URL is built on each call from a fixed host and the port from Const, so a
            // port change takes effect on the next request; it is passed to the API together with
            // the token.
            String url = "http://api.driver-service.example" + ":" + Const.Companion.getPort() +
                    "/api/driver/drivers_club/leagues/current";
            Call<LeagueResponse> call = instance.getApi().getLeagueData(url, SharedPreference.INSTANCE.getToken(mContext));
            instance.execute(call, serverResponseCallback);
        }

        public void updateState(int serviceID, UpdateStateRequest request, final IHttpCallBack serverResponseCallback) {
            // Gson's toJsonTree returns JsonNull for a null argument, and then the cast to
            // JsonObject throws, so request must not be null; the same holds for every method here
            // that builds a body this way.
            JsonObject requestJson = (JsonObject) new Gson().toJsonTree(request);
            Log.i("goToNewState", "updateState: sended json = " + requestJson.toString());
            Call<ApproveResponse> call = instance.getApi().updateState(UserData.getInstance().getToken(mContext), serviceID, requestJson);
            instance.execute(call, serverResponseCallback);
        }

        public void activeReserve(int serviceID, final IHttpCallBack serverResponseCallback) {
            Call<ApproveResponse> call = instance.getApi().activeReserveService(UserData.getInstance().getToken(mContext), serviceID);
            instance.execute(call, serverResponseCallback);
        }

        public void approveReserve(int serviceID, final IHttpCallBack serverResponseCallback) {
            Call<ApproveReserveResponse> call = instance.getApi().approveReserveService(UserData.getInstance().getToken(mContext), serviceID);
            instance.execute(call, serverResponseCallback);
        }

        public void approveService(int serviceID, final IHttpCallBack serverResponseCallback) {
            // The call is sent only when the SharedPreference token is non-null; otherwise nothing
            // is queued and the callback gets neither start nor end.
            if ((SharedPreference.INSTANCE.getToken(mContext)) != null) {
                Call<ApproveResponse> call = instance.getApi().approveService(SharedPreference.INSTANCE.getToken(mContext), serviceID);
                instance.execute(call, serverResponseCallback);
            }
        }

        public void serverDialog(String address, final IHttpCallBack serverResponseCallback) {
            // The target address comes from the caller, not from the API's base URL.
            Call<ServerDialogResponse> call = instance.getApi().serverDialog(address, SharedPreference.INSTANCE.getToken(mContext));
            instance.execute(call, serverResponseCallback);
        }

        public void clearBill(int InsuranceID, final IHttpCallBack serverResponseCallback) {
            Log.i("insuranceDataTag", " clearBill called insuranceID=" + InsuranceID);
            // The path is keyed by the insurance ID rather than a service ID.
            Call<ClearBillResponse> call = instance.getApi().clearBill(UserData.getInstance().getToken(mContext), InsuranceID);
            instance.execute(call, serverResponseCallback);
        }

        public void reviewPrice(int ServiceID, final IHttpCallBack serverResponseCallback) {
            Call<ReviewPriceResponse> call = instance.getApi().reviewPrice(SharedPreference.INSTANCE.getToken(mContext), ServiceID);
            instance.execute(call, serverResponseCallback);
        }

        public void closeService(int ID, CloseServiceRequest request, final IHttpCallBack serverResponseCallback) {
            JsonObject requestJson = (JsonObject) new Gson().toJsonTree(request);
            Log.i("updateStateDebug", "closeService: sended json = " + requestJson.toString());
            // Uses the SharedPreference token, while updateState above uses the UserData token.
            Call<CloseServiceResponse> call = instance.getApi().closeService(SharedPreference.INSTANCE.getToken(mContext), ID, requestJson);
            instance.execute(call, serverResponseCallback);
        }

        public void deposit(DepositRequest request, int insuranceID,
                            final IHttpCallBack serverResponseCallback) {
            JsonObject requestJson = (JsonObject) new Gson().toJsonTree(request);
            Log.i("insuranceDataTag", " deposit called insuranceID=" + insuranceID + " depositRequest=" + requestJson.toString());
            // Body and insurance ID go to the same ClearBillResponse type that clearBill uses.
            Call<ClearBillResponse> call = instance.getApi().deposit(UserData.getInstance().getToken(mContext),
                    insuranceID, requestJson);
            instance.execute(call, serverResponseCallback);
        }

        public void getInsuranceData(final IHttpCallBack serverResponseCallback) {
            Log.i("insuranceDataTag", " getInsuranceData called");
            Call<InsuranceResponse> call = instance.getApi().getInsuranceData(UserData.getInstance().getToken(mContext));
            instance.execute(call, serverResponseCallback);
        }

        public void getRoot(String fromCoord, String toCoord, final IHttpCallBack serverResponseCallback) {
            Log.i("rootResultInit", "origin= " + fromCoord + " dest= " + toCoord);
            // Origin and destination are passed as strings that the caller has already formatted;
            // no parsing happens here.
            Call<RootResponse> call = instance.getApi().getRoot(UserData.getInstance().getToken(mContext), fromCoord, toCoord);
            instance.execute(call, serverResponseCallback);
        }

        public void getClosingItems(final IHttpCallBack serverResponseCallback) {
            Call<ClosingItemResponse> call = instance.getApi().getClosingItems(UserData.getInstance().getToken(mContext));
            instance.execute(call, serverResponseCallback);
        }

        public void setAvailabilities(Boolean availability, String text, final IHttpCallBack serverResponseCallback) {
            // The flag and text are wrapped in an AvailabilityRequest so they can be sent as one
            // JSON body.
            AvailabilityRequest request = new AvailabilityRequest(availability, text);
            JsonObject requestJson = (JsonObject) new Gson().toJsonTree(request);
            Log.i("REQUEST_JSON", "setAvailabilities: sended json = " + requestJson.toString());
            Call<AvalibalResponse> call = instance.getApi().setAvailabilities(UserData.getInstance().getToken(mContext), requestJson);
            instance.execute(call, serverResponseCallback);
        }

        public void changeDestination(ChangeDestinationRequest request, int serviceID, int destinationID, final IHttpCallBack serverResponseCallback) {
            JsonObject requestJson = (JsonObject) new Gson().toJsonTree(request);
            Log.i("changeDestination", "changeDestination: sended json = " + requestJson.toString());
            // The service ID and the destination ID are both part of the call, along with the JSON
            // body.
            Call<ChangeDestinationResponse> call = instance.getApi().changeDestination(UserData.getInstance().getToken(mContext), serviceID, destinationID, requestJson);
            instance.execute(call, serverResponseCallback);
        }
    }

    /**
     * Reporting calls: location, events, delays, notifications, image upload, performance and
     * version check; every one of them reads the token from SharedPreference.
     */
    public class Report {
        public void sendCoordinate(CoordinateModel coordinateModel, final IHttpCallBack serverResponseCallback) {
            JsonObject requestJson = (JsonObject) new Gson().toJsonTree(coordinateModel);
            Log.i("REQUEST_JSON", "sendCoordinate: sended json = " + requestJson.toString());
            // Coordinates are sent only when a token exists; with no token the JSON is still built
            // and logged, but no request is made and the callback is never invoked.
            if ((SharedPreference.INSTANCE.getToken(mContext)) != null) {
                Call<LocationResponse> call = instance.getApi().sendCoordinates(SharedPreference.INSTANCE.getToken(mContext), requestJson);
                instance.execute(call, serverResponseCallback);
            }
        }

        public void sendEvent(EventModel eventModel, final IHttpCallBack serverResponseCallback) {
            JsonObject requestJson = (JsonObject) new Gson().toJsonTree(eventModel);
            Log.i("REQUEST_JSON", "eventModel: sended json = " + requestJson.toString());
            Call<EventResponse> call = instance.getApi().sendEvents(SharedPreference.INSTANCE.getToken(mContext), requestJson);
            instance.execute(call, serverResponseCallback);
        }

        public void sendDelays(DelayRequest delayRequest, final IHttpCallBack serverResponseCallback) {
            JsonObject requestJson = (JsonObject) new Gson().toJsonTree(delayRequest);
            Log.i("sendDelayHistory", "delayRequest: sended json = " + requestJson.toString());
            Call<DelayResponse> call = instance.getApi().sendDelay(SharedPreference.INSTANCE.getToken(mContext), requestJson);
            instance.execute(call, serverResponseCallback);
        }

        public void getNotifications(final IHttpCallBack serverResponseCallback) {
            Call<NotificationResponse> call = instance.getApi().getNotifications(SharedPreference.INSTANCE.getToken(mContext));
            instance.execute(call, serverResponseCallback);
        }

        /**
         * The read-state payload is serialized the same way as the other report bodies.
         */
        public void readNotifications(ReadNotifications readNotifications, final IHttpCallBack serverResponseCallback) {
            JsonObject requestJson = (JsonObject) new Gson().toJsonTree(readNotifications);
            Log.i("REQUEST_JSON", "readNotifications: sended json = " + requestJson.toString());
            Call<ReadNotificationResponse> call = instance.getApi().readNotifications(SharedPreference.INSTANCE.getToken(mContext), requestJson);
            instance.execute(call, serverResponseCallback);
        }

        public void uploadImage(File image, final IHttpCallBack serverResponseCallback) {
            RequestBody requestFile =
                    RequestBody.create(
                            MediaType.parse("image/*"),
                            image
                    );
            // Sends the file as the multipart form field "file", using the file's own name as its
            // filename.
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("file", image.getName(), requestFile);
            Call<UploadImageResponse> call = instance.getApi().uploadImage(SharedPreference.INSTANCE.getToken(mContext), body);
            instance.execute(call, serverResponseCallback);
        }

        public void getPerformance(String type, final IHttpCallBack serverResponseCallback) {
            // The performance type string is passed straight through from the caller.
            Call<PerformanceResponse> call = instance.getApi().
                    getPerformance(SharedPreference.INSTANCE.getToken(mContext), type);
            instance.execute(call, serverResponseCallback);
        }

        public void checkVersion(final IHttpCallBack serverResponseCallback) {
            Call<VersionResponse> call = instance.getApi().
                    checkVersion(SharedPreference.INSTANCE.getToken(mContext));
            instance.execute(call, serverResponseCallback);
        }

    }

    /**
     * Sends invoice data as a JSON body with the UserData token.
     */
    public class Invoice {

        public void invoice(InvoiceRequest invoiceRequest, final IHttpCallBack serverResponseCallback) {
            JsonObject requestJson = (JsonObject) new Gson().toJsonTree(invoiceRequest);
            Log.i("REQUEST_JSON", "Invoice: sended json = " + requestJson.toString());
            Call<InvoiceResponse> call = instance.getApi().invoice(UserData.getInstance().getToken(mContext), requestJson);
            instance.execute(call, serverResponseCallback);
        }
    }

    /**
     * Login, password recovery, profile data and push-token refresh.
     */
    public class Auth {

        public void login(LoginRequest loginRequest, final IHttpCallBack serverResponseCallback) {
            // The FCM token is set on the request before serialization, so it is part of the JSON
            // body; login and forgetPassword below send no auth token.
            loginRequest.setFcm_token(UserData.getInstance().getFcmToken());
            JsonObject requestJson = (JsonObject) new Gson().toJsonTree(loginRequest);
            // The request holds credentials and the FCM token, so its body is not logged
            Log.i("REQUEST_JSON", "Login: sending request");
            Call<LoginResponse> call = instance.getApi().login(requestJson);
            instance.execute(call, serverResponseCallback);
        }

        public void forgetPassword(LoginRequest loginRequest, final IHttpCallBack serverResponseCallback) {
            JsonObject requestJson = (JsonObject) new Gson().toJsonTree(loginRequest);
            Log.i("REQUEST_JSON", "forgetPassword: sended json = " + requestJson.toString());
            Call<ForgetResponse> call = instance.getApi().forgotPassword(requestJson);
            instance.execute(call, serverResponseCallback);
        }

        /**
         * Loads user data with the UserData token and no request body.
         */
        public void getData(final IHttpCallBack serverResponseCallback) {

            Call<GetDataResponse> call = instance.getApi().getData(UserData.getInstance().getToken(mContext));
            instance.execute(call, serverResponseCallback);
        }

        public void setRefreshToken(String token, final IHttpCallBack serverResponseCallback) {
            Log.e("apiFcmToken", "setRefreshToken called");
            // The push token is sent only when the stored user token is not an empty string;
            // otherwise nothing is queued and the callback is not invoked.
            if (!UserData.getInstance().getToken(mContext).equals("")) {
                Call<ServerDialogResponse> call = instance.getApi().setFcmToken(UserData.getInstance().getToken(mContext), token);
                instance.execute(call, serverResponseCallback);
            }
        }
    }

    /**
     * Creates the object on first use, then on every call replaces the stored context with the
     * application context. That way the singleton does not hold the caller's component.
     */
    public static HttpRequest getInstance(Context context) {
        if (instance == null)
            instance = new HttpRequest();
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    /**
     * Builds the Retrofit interface through ApiService the first time it is needed.
     */
    private Api getApi() {
        if (api == null) {
            api = ApiService.createService(Api.class);
        }

        return api;
    }

    /**
     * Callback order is always start, then end, then one of success, error or failed. A 2xx body
     * goes through validate and, if accepted, process before success. Non-2xx responses become
     * error and transport failures become failed.
     */
    private <T extends BaseResponse> void execute(final Call<T> call, final IHttpCallBack<T> serverResponseCallback) {
        // start runs on the calling thread before the call is queued, so a caller can show
        // progress right away.
        if (serverResponseCallback != null)
            serverResponseCallback.start();

        Log.i("HttpRequest", "execute");
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, final Response<T> response) {
                // isSuccessful means a 2xx status code.
                if (response.isSuccessful()) {
                    Log.i("HttpRequest", "onResponse : " + "SuccessFull  ");
                    // The body gets the context before validate, because validate and process may
                    // need it.
                    response.body().setContext(mContext);
                    // validate picks which of the four branches runs; only successful and error
                    // notify the caller, while failed and retry forward nothing.
                    response.body().validate(mContext, new IResponseCallBack() {
                        @Override
                        public void successful() {
                            Log.i(TAG, response.body().toString());
                            // process runs before the caller is notified, so its effects are done
                            // by the time success arrives.
                            response.body().process();
                            if (serverResponseCallback != null) {
                                // end comes before success so the caller can close progress UI
                                // before handling the result.
                                serverResponseCallback.end();
                                serverResponseCallback.success(response.body());
                            }
                        }

                        @Override
                        public void error() {
                            if (serverResponseCallback != null) {
                                serverResponseCallback.end();
                                // For a 2xx response that validate rejects, the message comes from
                                // the body's own getMessage.
                                serverResponseCallback.error(response.body().getMessage());
                            }
                        }

                        @Override
                        public void failed() {

                        }

                        @Override
                        public void retry() {

                        }
                    });
                } else {
                    // The default stays in place unless a JSON error body with a "message" field
                    // is read below.
                    String errorMessage = HttpRequest.EMPTY_ERROR;
                    try {
                        if (response.errorBody() != null) {
                            // The error body can only be read once; string() consumes it.
                            String errorBody = response.errorBody().string();
                            Log.i("HttpRequest", "onResponse :0 NOT SuccessFull سشیسشی  errorBody::" + errorBody);
                            // For example, a body of {"message":"Invalid code"} gives "Invalid
                            // code". A non-JSON body throws, the exception is caught below, and
                            // the message stays EMPTY.
                            JSONObject object = new JSONObject(errorBody);
                            errorMessage = object.optString("message", HttpRequest.EMPTY_ERROR);
                            Log.i("HttpRequest", "onResponse :1: message= " + errorMessage);
                        }
                    } catch (Exception e) {
                        Log.i("HttpRequest", "onResponse : 2NOT SuccessFull  errorBody::CRASH " + e.getMessage());
                        e.printStackTrace();
                    }
                    Log.i("HttpRequest", "onResponse : 3 NOT SuccessFull  message:" + response.message());
                    Log.i("HttpRequest", "onResponse : 4 NOT SuccessFull  " + response);

                    if (serverResponseCallback != null) {
                        serverResponseCallback.end();
                        // 401 is passed on as its own marker so callers can react to an expired session
                        if (response.code() == 401) {
                            serverResponseCallback.error("401");
                        } else {
                            serverResponseCallback.error(errorMessage);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                Log.i("HttpRequest", "onFailure " + t.getMessage() + "  " + t.getLocalizedMessage() + "  " + t.toString());
                if (serverResponseCallback != null) {
                    serverResponseCallback.end();
                    // Passes the throwable's localized message, which can be null.
                    serverResponseCallback.failed(t.getLocalizedMessage());
                }
            }
        });
    }


}
