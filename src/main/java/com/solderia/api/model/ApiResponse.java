/*
 * Gson maps a JSON reply onto this wrapper by the serialized names, with T being the payload type
 * chosen at parse time. The fields are filled by reflection and exposed only through getters.
 */
package com.solderia.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * API response wrapper: {"code": ..., "msg": "...", "data": {...}, "errorType": ...}
 */
public class ApiResponse<T> {

    /**
     * Missing keys leave code and errorType at 0 and message and data null.
     */
    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String message;

    @SerializedName("data")
    private T data;

    @SerializedName("errorType")
    private int errorType;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorType() {
        return errorType;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ApiResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", errorType=" + errorType +
                '}';
    }
}
