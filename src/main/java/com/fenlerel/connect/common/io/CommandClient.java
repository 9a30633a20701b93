/*
 * Turns a call on an annotated interface method into a string-keyed request, and turns the JSON
 * reply back into a return value or a thrown ApiException. execute builds the request with
 * buildRequestEntity and hands it with the headers to a RemoteClient. It then parses the reply
 * text through resolveBody, which deserializes "result" into the method's generic return type.
 * When the reply carries a code, resolveBody builds an ApiException and, for server errors,
 * reports to the static callback set by setServerErrorCb. That callback is shared by every call in
 * the process.
 */
package com.fenlerel.connect.common.io;

import com.fasterxml.jackson.databind.JavaType;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class CommandClient
{
    public interface RemoteClient
    {
        String execute(Request request, Hashtable<String, String> headers) throws Throwable;
    }

    private static IServerErrorCb errCb;

    /**
     * The Command value is stored under "command" and the declaring class's Path value under
     * "path", so a missing annotation fails with NullPointerException.
     */
    public static Request buildRequestEntity(Method method, Object[] args)
            throws Throwable
    {
        Command cmd = method.getAnnotation(Command.class);
        Class<?> cls = method.getDeclaringClass();
        Path path = cls.getAnnotation(Path.class);

        Request request = new Request();
        request.getParameters().put("command", cmd.value());
        request.getParameters().put("path", path.value());

        Annotation[][] parameterAnnotationsArray = method.getParameterAnnotations();
        Class<?>[] paramTypes = method.getParameterTypes();

        for (int i = 0; i < paramTypes.length; i++)
        {
            // A parameter without Param yields a null key, and a later such parameter overwrites
            // an earlier one in the HashMap.
            String paramName = findParamName(parameterAnnotationsArray[i]);
            String json = CommandServer.getMapper().writeValueAsString(args[i]);
            // Compression happens after serialization, so the server receives the zipped form of
            // the JSON text.
            if (isZip(parameterAnnotationsArray[i]))
            {
                json = Zip.Util.zip(json);
            }

            request.getParameters().put(paramName, json);
        }

        return request;
    }

    /**
     * The cast is unchecked, so T must match the method's generic return type or a
     * ClassCastException surfaces at the caller.
     */
    public static <T> T execute(RemoteClient remoteClient, Method method, Object[] args, Hashtable<String, String> headers) throws Throwable
    {
        return (T)resolveBody(remoteClient.execute(buildRequestEntity(method, args),
                headers) , method);
    }

    /**
     * The first Param annotation wins, and null means the parameter has none.
     */
    public static String findParamName(Annotation[] parameterAnnotations)
    {
        for (Annotation annotation : parameterAnnotations)
        {
            Class<? extends Annotation> annotationType = annotation.annotationType();
            if (annotationType.equals(Param.class))
            {
                return ((Param) annotation).value();
            }
        }
        return null;
    }

    public static boolean isZip(Annotation[] parameterAnnotations)
    {
        for (Annotation annotation : parameterAnnotations)
        {
            Class<? extends Annotation> annotationType = annotation.annotationType();
            if (annotationType.equals(Zip.class))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Every line gets a trailing "\n", including the last, and decoding uses the platform default
     * charset; the stream is left open.
     */
    public static String read(InputStream is) throws Throwable
    {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        StringBuilder stringBuilder = new StringBuilder();

        String line;

        while ((line = bufferedReader.readLine()) != null)
        {
            stringBuilder.append(line).append("\n");
        }

        return stringBuilder.toString();
    }

    /**
     * A null body returns null without parsing and without invoking the error callback.
     */
    public static Object resolveBody(String body, Method method) throws Throwable
    {
        JSONObject jsonBody;

        if (body == null)
            return null;

        jsonBody = new JSONObject(body);
        return resolveBody(jsonBody, method);
    }

    public static void setServerErrorCb(IServerErrorCb cb) {
        errCb = cb;
    }

    /**
     * Success means "code" is absent or holds the text "null"; "result" is itself JSON text, so a
     * method returning List<String> receives a parsed list.
     */
    public static Object resolveBody(JSONObject jsonBody, Method method) throws Throwable
    {
        String result = jsonBody.optString("result", null);
        String code = jsonBody.optString("code", null);
        if (code == null || code.equals("null"))
        {
            if (result != null)
            {
                JavaType javaType = CommandServer.getMapper().constructType(method.getGenericReturnType());
                return CommandServer.getMapper().readValue(result, javaType);
            }
            return null;
        }
        else
        {
            // The code field is JSON text read into ApiErrorCode, and any "payload" is likewise
            // JSON text read into a Map.
            ApiErrorCode apiErrorCode = CommandServer.getMapper().readValue(code, ApiErrorCode.class);
            String errorMessage = jsonBody.optString("error");

            ApiException apiException = new ApiException(apiErrorCode, errorMessage);

            String payloadString = jsonBody.optString("payload", null);
            if(payloadString != null)
            {
                Map payload = CommandServer.getMapper().readValue(payloadString, Map.class);
                apiException.setPayload(payload);
            }

            // This is a substring test on the raw code text. A retryAfter of -1, whether missing
            // or sent, becomes null in the context.
            if (code.contains("serverError")) {
                long retryAfter = jsonBody.optLong("retryAfter", -1);
                ServerErrorContext ctx = new ServerErrorContext(method, jsonBody, apiErrorCode,
                        apiException.getPayload(), errorMessage, retryAfter != -1 ? retryAfter : null);
                apiException.setServerErrorContext(ctx);
                // The callback runs before the throw, so an exception it raises replaces the
                // ApiException.
                if (errCb != null)
                    errCb.onServerError(ctx);
            }

            throw apiException;
        }
    }

    public static class Request
    {
        private Map<String, String> parameters = new HashMap<String, String>();

        public Map<String, String> getParameters()
        {
            return parameters;
        }
    }

    /**
     * Implementing neither method makes the callback a no-op; the context overload unpacks its
     * fields into the five-argument overload.
     */
    public interface IServerErrorCb
    {
        default void onServerError(ServerErrorContext servErrorContext) {
            onServerError(servErrorContext.getMethod(), servErrorContext.getObject(), servErrorContext.getCode(), servErrorContext.getPayload(), servErrorContext.getSrvTrace());
        }

        default void onServerError(Method method, JSONObject object, ApiErrorCode code,
                Map<String, String> payload, String srvTrace) {}
    }
}
