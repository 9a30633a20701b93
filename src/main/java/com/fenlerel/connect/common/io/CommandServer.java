/*
 * Dispatches string-named commands to registered handler objects by reflection and returns the
 * reply as JSON text. register maps each @Path value on a handler's interfaces to that handler.
 * execute then finds the handler by the "path" param and the interface method whose @Command value
 * equals the "command" param. It decodes each @Param argument from JSON, unzipping @Zip ones,
 * invokes the method and serializes the result. Any throwable along the way becomes an
 * ApiErrorAndCause with a code and, for retryable failures, a randomized retry delay; a
 * BlockChecker, when set, can short-circuit @Blockable methods with a canned ResultBuilder result.
 */
package com.fenlerel.connect.common.io;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenlerel.connect.common.util.ObjectMapperUtil;
import com.fenlerel.connect.common.util.UtilLogger;
import com.fenlerel.connect.common.util.params.Params;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class CommandServer {

    private static final String PATH = "path";
    private static final String COMMAND = "command";
    private static final String RESULT = "result";
    private static final String ERROR = "error";
    private static final String PAYLOAD = "payload";
    private static final String CODE = "code";
    private static final String RETRY_AFTER = "retryAfter";

    /**
     * Shared mapper used both to decode parameters and to encode results, error codes and
     * payloads.
     */
    public static final ObjectMapper MAPPER = ObjectMapperUtil.mapper;

    private Map<String, Object> executors = new HashMap<>();

    private BlockChecker blockChecker;
    /**
     * Lazily filled cache holding one builder per class. It is created only by setBlockChecker,
     * the only place blockChecker becomes non-null, so buildBlockedResponse always finds it.
     */
    private Map<Class<? extends ResultBuilder.AbstractResultBuilder>, ResultBuilder.AbstractResultBuilder> responseBuilderMap;

    /**
     * Optional; while null, log calls are dropped.
     */
    private Logger logger;

    /**
     * Handlers are registered in argument order, so for a shared path the last one wins.
     */
    public CommandServer(Object... es) {
        for (Object e : es) {
            register(e);
        }
    }

    private String buildBlockedResponse(Blockable blockable, Params params) {
        Class<? extends ResultBuilder.AbstractResultBuilder> resultBuilderClass = blockable.value();
        ResultBuilder.AbstractResultBuilder builder = responseBuilderMap.get(resultBuilderClass);
        if (builder == null) {
            try {
                builder = resultBuilderClass.getConstructor().newInstance();
            } catch (Throwable t) {
                UtilLogger.log("server error", t);
                throw new ApiException(t, ApiErrorCode.serverError);
            }
            responseBuilderMap.put(resultBuilderClass, builder);
        }

        Object result = builder.buildResult(params);
        return buildResponse(result, null);
    }

    /**
     * An error wins over a result: with a non-null error only code, error, and the optional
     * retryAfter and payload are set. The result, code and payload values are themselves JSON
     * strings nested in the outer object. With neither an error nor a result the reply is an empty
     * object, and output is indented by 4 spaces.
     */
    public static String buildResponse(Object result, ApiErrorAndCause apiErrorAndCause) {

        try {
            JSONObject response = new JSONObject();
            if (apiErrorAndCause != null) {
                response.put(CODE, getMapper().writeValueAsString(apiErrorAndCause.code));
                response.put(ERROR, apiErrorAndCause.getCauseAsString());
                Long retryAfter = apiErrorAndCause.retryAfter;
                if (retryAfter != null) {
                    response.put(RETRY_AFTER, retryAfter);
                }
                if (apiErrorAndCause.payload != null) {
                    response.put(PAYLOAD, getMapper().writeValueAsString(apiErrorAndCause.payload));
                }
                if (apiErrorAndCause.code == ApiErrorCode.serverError) {
                    // Only a log marker; the response itself is unaffected.
                    String key = retryAfter != null ? "retryafter-yes" : "retryafter-no";
                    UtilLogger.log(key);
                }
            } else if (result != null) {
                response.put(RESULT, getMapper().writeValueAsString(result));
            }

            return response.toString(4);
        } catch (Throwable t) {
            UtilLogger.log("server error", t);
            throw new ApiException(t, ApiErrorCode.serverError);
        }
    }

    private Method findMethod(Object executor, String commandName) {
        Class<?>[] interfaces = executor.getClass().getInterfaces();
        for (Class<?> iface : interfaces) {
            Method[] methods = iface.getDeclaredMethods();
            for (Method method : methods) {
                Command command = method.getAnnotation(Command.class);
                if (command != null && command.value().equals(commandName)) {
                    return method;
                }
            }
        }

        return null;
    }

    /**
     * Walks the cause chain, so an OutOfMemoryError wrapped at any depth is still found; returns
     * null if there is none.
     */
    private static Throwable resolveOOM(Throwable t) {
        while (t != null) {
            if (t instanceof OutOfMemoryError) {
                return t;
            }
            t = t.getCause();
        }
        return null;
    }

    private Object resolveParam(Type parameterType, Annotation[] annotations, Params params) throws ApiException {

        Param param = resolveParamName(annotations);
        if (param == null) {
            return null;
        }

        Zip zip = resolveZip(annotations);

        String paramName = param.value();
        String value = params.getParam(paramName);

        // A parameter named password is logged with an empty value.
        log("resolving param", paramName, paramName.equals("password") ? "" : value);

        if (value == null) {
            return null;
        }

        if (zip != null) {
            String noZip = params.getParam("nozip");
            // Unzipping is skipped only when the request has nozip equal to "true"; tryUnzip
            // leaves a value that is not a zip unchanged.
            if (noZip == null || !noZip.equals("true")) {
                value = Zip.Util.tryUnzip(value);
            }
        }

        try {
            JavaType type = getMapper().getTypeFactory().constructType(parameterType);
            return getMapper().readValue(value, type);
        } catch (IOException ioex) {
            throw new ApiException(ApiErrorCode.errorParamParsing, ioex);
        }
    }

    private Param resolveParamName(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation.annotationType().equals(Param.class)) {
                return (Param) annotation;
            }
        }
        return null;
    }

    /**
     * Positions match the method's parameters, so the array can be passed straight to
     * Method.invoke.
     */
    private Object[] resolveParams(Method method, Params params) throws ApiException {
        Type[] genericParameterTypes = method.getGenericParameterTypes();
        Annotation[][] annotationArr = method.getParameterAnnotations();
        Object[] resolvedParams = new Object[genericParameterTypes.length];
        for (int i = 0; i < genericParameterTypes.length; i++) {
            resolvedParams[i] = resolveParam(genericParameterTypes[i], annotationArr[i], params);
        }
        return resolvedParams;
    }

    private Zip resolveZip(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation.annotationType().equals(Zip.class)) {
                return (Zip) annotation;
            }
        }
        return null;
    }

    @SneakyThrows
    public String execute(Params params, Map<String, String> responseHeaders) {

        String response;

        String pathName = params.getParam(PATH);
        String commandName = params.getParam(COMMAND);

        Object result = null;
        ApiErrorAndCause apiErrorAndCause = null;

        try {
            Object executor = executors.get(pathName);
            if (executor == null) {
                throw new ApiException(ApiErrorCode.serverError, "unknown path");
            }

            Method method = findMethod(executor, commandName);
            if (method == null) {
                throw new ApiException(ApiErrorCode.serverError, "unknown command");
            }

            Blockable blockableAnnotation = method.getAnnotation(Blockable.class);
            if (blockableAnnotation != null) {
                if (blockChecker != null) {
                    // The key is Method.toString(), the full signature including the declaring
                    // interface and parameter types.
                    boolean blocked = blockChecker.isBlocked(method.toString());
                    if (blocked) {
                        return buildBlockedResponse(blockableAnnotation, params);
                    }
                }
            }


            Object[] arguments = resolveParams(method, params);
            onBeforeExecute(pathName, commandName);


            log("will execute ", pathName, commandName);
            result = execute(executor, method, arguments);

        } catch (Throwable t) {
            apiErrorAndCause = resolveProblem(t, responseHeaders);
            UtilLogger.logImportant(apiErrorAndCause);

            log("error executing ", pathName, commandName, apiErrorAndCause.code);
            // The full cause is logged only for serverError or when the code is null.
            if (apiErrorAndCause.code == ApiErrorCode.serverError || apiErrorAndCause.code == null) {
                log(apiErrorAndCause.cause);
            }
        }
        onAfterExecute(pathName, commandName, apiErrorAndCause != null ? apiErrorAndCause.code : null);

        response = buildResponse(result, apiErrorAndCause);
        // By default retryAfter is stripped by reparsing the finished JSON and reindenting it; a
        // subclass returning true from allowReturnRetryAfter keeps it.
        if (!allowReturnRetryAfter()) {
            JSONObject responseObj = new JSONObject(response);
            if (responseObj.has(RETRY_AFTER)) {
                responseObj.remove(RETRY_AFTER);
            }
            response = responseObj.toString(4);
        }

        return response;
    }

    /**
     * Both access errors and exceptions thrown by the command come out as WorkException, which
     * resolveProblem unwraps.
     */
    private Object execute(final Object pathInstance, final Method command, final Object[] params) {

        Executor<Object> ex = new Executor<Object>() {
            @Override
            public Object execute() {
                try {
                    return command.invoke(pathInstance, params);
                } catch (IllegalAccessException e) {
                    throw new WorkException(e);
                } catch (InvocationTargetException e) {
                    throw new WorkException(e);
                }
            }
        };
        return execute(ex, command);
    }

    /**
     * Override point: the default simply runs the executor, and the Method is passed so a subclass
     * can act on it.
     */
    public Object execute(Executor<Object> ex, Method command) {
        return ex.execute();
    }

    public void log(Object... logMessages) {
        if (logger != null) {
            logger.log(logMessages);
        }
    }

    public void register(Object executor) {
        Class<?>[] interfaces = executor.getClass().getInterfaces();
        for (Class<?> iface : interfaces) {
            Path pathAnnotation = iface.getAnnotation(Path.class);
            if (pathAnnotation != null) {
                executors.put(pathAnnotation.value(), executor);
            }
        }

    }

    /**
     * Unwraps WorkException and InvocationTargetException recursively, then classifies. Retry
     * delays in ms are 1000 + 2000*random for ServerRetryException (random 0.5 gives 2000), 1000 +
     * 5000*random for CancellationException, and 30000 + 10000*random for an OutOfMemoryError
     * anywhere in the chain. Because the OOM test comes before the ApiException test, an
     * ApiException caused by OOM is reported as serverError. Except for ApiException, which
     * supplies its own payload, resHeaders is stored as the payload.
     */
    public ApiErrorAndCause resolveProblem(Throwable t, Map<String, String> resHeaders) {
        Throwable cause = t.getCause();
        if (t instanceof WorkException) {
            return resolveProblem(cause, resHeaders);
        } else if (t instanceof InvocationTargetException) {
            Throwable invocationCause = ((InvocationTargetException) t).getTargetException();
            return resolveProblem(invocationCause, resHeaders);
        } else if (t instanceof ServerRetryException) {
            long retryAfter = (long) (TimeUnit.SECONDS.toMillis(1) + TimeUnit.SECONDS.toMillis(2) * Math.random());
            // Reports the wrapped cause when there is one, else the exception itself.
            cause = cause == null ? t : cause;
            return new ApiErrorAndCause(ApiErrorCode.serverError, cause, resHeaders, retryAfter);
        } else if (t instanceof CancellationException) {
            long retryAfter = (long) (TimeUnit.SECONDS.toMillis(1) + TimeUnit.SECONDS.toMillis(5) * Math.random());
            cause = cause == null ? t : cause;
            return new ApiErrorAndCause(ApiErrorCode.serverError, cause, resHeaders, retryAfter);
        } else if (resolveOOM(t) != null) {
            long retryAfter = (long) (TimeUnit.SECONDS.toMillis(30) + TimeUnit.SECONDS.toMillis(10) * Math.random());
            return new ApiErrorAndCause(ApiErrorCode.serverError, resolveOOM(t), resHeaders, retryAfter);
        } else if (t instanceof ApiException) {
            ApiException apiException = (ApiException) t;
            cause = cause == null ? t : cause;
            return new ApiErrorAndCause(apiException.getApiErrorCode(), cause, apiException.getPayload(), null);
        } else {
            log("could not resolve problem", t);
            return new ApiErrorAndCause(ApiErrorCode.serverError, t, resHeaders, null);
        }
    }

    /**
     * Also resets the builder cache, so builders created under an earlier checker are dropped.
     */
    public void setBlockChecker(BlockChecker blockChecker) {
        this.blockChecker = blockChecker;
        this.responseBuilderMap = new HashMap<>();
    }

    public static ObjectMapper getMapper() {
        return MAPPER;
    }

    /**
     * Error details passed to buildResponse; a null retryAfter means no delay is sent.
     */
    public class ApiErrorAndCause {
        public ApiErrorCode code;
        public Throwable cause;
        public Map<String, String> payload;
        public Long retryAfter;

        public ApiErrorAndCause(ApiErrorCode code, Throwable cause, Map<String, String> payload, Long retryAfter) {
            this.code = code;
            this.cause = cause;
            this.payload = payload;
            this.retryAfter = retryAfter;
        }

        /**
         * Each call logs a fresh track-error-<uuid> id and returns it followed by the first three
         * stack trace lines, the exception line and two frames. The same id thus appears both in
         * the log and in the reply.
         */
        public String getCauseAsString() {
            if (cause == null) {
                return null;
            }

            StringWriter errors = new StringWriter();
            PrintWriter writer = new PrintWriter(errors);
            cause.printStackTrace(writer);
            String stacktrace = errors.toString();
            String id = "track-error-" + UUID.randomUUID().toString();
            UtilLogger.log(id);
            StringBuilder builder = new StringBuilder();
            builder.append(id).append("\n");

            String s = Stream.of(stacktrace.split("\n")).limit(3).collect(Collectors.joining("\n"));
            builder.append(s);


            return builder.toString();
        }

        @Override
        public String toString() {
            return "ApiErrorAndCause{" +
                    "code=" + code +
                    ", cause=" + cause +
                    ", payload=" + payload +
                    '}';
        }
    }

    /**
     * Unit of work run by execute(Executor, Method); its execute cannot throw checked exceptions.
     */
    public interface Executor<T> {

        public T execute();
    }

    /**
     * Unchecked carrier for reflective failures; resolveProblem recurses into its cause.
     */
    public class WorkException extends RuntimeException {

        public WorkException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Override to return true to keep retryAfter in responses.
     */
    public boolean allowReturnRetryAfter() {
        return false;
    }

    /**
     * Runs after the arguments are decoded and just before invocation. It is not reached for
     * unknown paths or commands, blocked calls or parse failures.
     */
    public void onBeforeExecute(String pathName, String commandName) {
    }

    /**
     * Runs after every call that blocking did not short-circuit, whether it succeeded or failed;
     * apiErrorCode is null on success.
     */
    public void onAfterExecute(String pathName, String commandName, ApiErrorCode apiErrorCode) {
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }
}
