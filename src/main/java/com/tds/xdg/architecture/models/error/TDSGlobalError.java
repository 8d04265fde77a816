package com.tds.xdg.architecture.models.error;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Codes in use: 9999 not initialised, 401 token invalid, 412 unpaid refund, 1028 network.
 */
public class TDSGlobalError extends RuntimeException {
    private final int code;

    public TDSGlobalError() {
        this(-1, "");
    }

    public TDSGlobalError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * A server error answer takes code and msg from its {"code":…,"msg":…} body (else the HTTP
     * status and reason); a failed connection is 1028; anything else is -1.
     */
    public static TDSGlobalError from(Throwable e) {
        if (e instanceof TDSGlobalError) {
            return (TDSGlobalError) e;
        }
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            int code = httpException.code();
            String msg = httpException.message();
            Response<?> response = httpException.response();
            ResponseBody body = response == null ? null : response.errorBody();
            try {
                JsonObject json = JsonParser.parseString(body.string()).getAsJsonObject();
                if (json.has("code")) {
                    code = json.get("code").getAsInt();
                }
                if (json.has("msg")) {
                    msg = json.get("msg").getAsString();
                }
            } catch (Exception ignored) {
                // no JSON error body: the HTTP status stands
            }
            return new TDSGlobalError(code, msg);
        }
        if (e instanceof IOException) {
            return new TDSGlobalError(1028, e.getMessage());
        }
        return new TDSGlobalError(-1, e.getMessage());
    }
}
