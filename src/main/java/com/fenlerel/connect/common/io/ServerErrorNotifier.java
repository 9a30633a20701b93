/*
 * notifyServerError forwards a ServerErrorContext's fields to an IServerErrorCb; the retry delay
 * is not passed on.
 */
package com.fenlerel.connect.common.io;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

public final class ServerErrorNotifier {

    public static void notifyServerError(CommandClient.IServerErrorCb serverErrorCb, ServerErrorContext srvCtx) {
        serverErrorCb.onServerError(srvCtx.getMethod(), srvCtx.getObject(), srvCtx.getCode(), srvCtx.getPayload(), srvCtx.getSrvTrace());
    }

    public static void notifyServerErrorParts(CommandClient.IServerErrorCb serverErrorCb, Method method, JSONObject object, ApiErrorCode code, Map<String, String> payload, String srvTrace) {
    }
}
