/*
 * Base for server replies. Gson fills status and message from the JSON, and validate calls the
 * callback's successful or error method according to the status range. Subclasses supply process
 * and innerValidate.
 */
package com.ixnevio.barsun_driver.server;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class BaseResponse<T> {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;

    protected Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public BaseResponse() {
    }

    public BaseResponse(Context context) {
        setContext(context);
    }

    public abstract boolean process();

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    protected abstract boolean innerValidate(Context context, String onFails);

    public void validate(final Context context, final IResponseCallBack iResponseCallback) {
        // Accepts 200 through 299, so 204 succeeds while 199 and 300 go to error. A reply without
        // a status field keeps the int default 0 and also goes to error.
        if (status >= 200 && status < 300) {
            iResponseCallback.successful();
        } else {
            iResponseCallback.error();
        }
    }
}
