/*
 * Sends form-encoded HTTP requests to a message service through OkHttp and maps the JSON replies
 * onto Msg, CustomMsg or lists of them with a Jackson mapper. Static factory methods create an
 * Executor holding a URL, a command name and a target class; callers chain param() and asList() on
 * it, then call executeSync on a worker thread or executeAsync to get the Result in a listener.
 * Every parameter added to an Executor stays in its list, so calling param() again with the same
 * name adds a second field rather than replacing the first. Network, reading and parsing failures
 * are logged and reach the caller as a null Result, not as an exception.
 */
package com.fenlerel.apps;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.fenlerel.android.BaseApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.concurrent.VoidTask;
import app.connect.login.AppConfig;

import app.util.FileUtils2;

import app.util2.DialogUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

public class MsAppsClient extends ApplicationsAddress
{
    public static final String OVERRIDE_FILE_NAME = "ms-applications-address.properties";

    private static final String SERVLET_PATH = "/api";
    /**
     * Used for both the connect and the read timeout of the client built for each request.
     */
    private static final int CONNECTION_TIMEOUT = 60; // in secconds

    /**
     * Filled by Jackson through its setters from the single JSON object returned by the
     * "get-message" command.
     */
    public static class Msg
    {
        private String title;
        private String content;
        private String lang;

        public Msg()
        {
            // public no param constructor is required by jackson parser
        }

        public String getContent()
        {
            return content;
        }

        public String getLang()
        {
            return lang;
        }

        public String getTitle()
        {
            return title;
        }

        public void setContent(String content)
        {
            this.content = content;
        }

        public void setLang(String lang)
        {
            this.lang = lang;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }
    }

    /**
     * A message with per-key items, a payload map and a validity window, returned by
     * "get-messages" as a list and by "get-message-with-payload" as one object.
     */
    public static class CustomMsg implements Serializable
    {
        private static final long serialVersionUID = -1230924141259292854L;

        @JsonProperty("id")
        private String id;
        @JsonProperty("items")
        private Map<String, CustomMsgItem> items;

        @JsonProperty("payload")
        private Map<String, String> payload;

        /**
         * validFrom and validTo are boxed, so a reply without them leaves null here rather than 0.
         */
        @JsonProperty("validFrom")
        private Long validFrom;
        @JsonProperty("validTo")
        private Long validTo;

        public CustomMsg()
        {
            // public no param constructor is required by jackson parser
        }

        @JsonProperty("id")
        public String getId()
        {
            return id;
        }

        @JsonProperty("items")
        public Map<String, CustomMsgItem> getItems()
        {
            return items;
        }

        @JsonProperty("payload")
        public Map<String, String> getPayload()
        {
            return payload;
        }

        @JsonProperty("validFrom")
        public Long getValidFrom()
        {
            return validFrom;
        }

        @JsonProperty("validTo")
        public Long getValidTo()
        {
            return validTo;
        }

        @JsonProperty("id")
        public void setId(String id)
        {
            this.id = id;
        }

        @JsonProperty("items")
        public void setItems(Map<String, CustomMsgItem> items)
        {
            this.items = items;
        }

        @JsonProperty("payload")
        public void setPayload(Map<String, String> payload)
        {
            this.payload = payload;
        }

        @JsonProperty("validFrom")
        public void setValidFrom(Long validFrom)
        {
            this.validFrom = validFrom;
        }

        @JsonProperty("validTo")
        public void setValidTo(Long validTo)
        {
            this.validTo = validTo;
        }
    }

    /**
     * One value of CustomMsg.items, carrying its own title, content, language and payload.
     */
    public static class CustomMsgItem implements Serializable
    {
        private static final long serialVersionUID = -1825683765271749513L;

        @JsonProperty("content")
        private String content;
        @JsonProperty("lang")
        private String lang;
        @JsonProperty("payload")
        private Map<String, String> payload;
        @JsonProperty("title")
        private String title;

        public CustomMsgItem()
        {
            // public no param constructor is required by jackson parser
        }

        @JsonProperty("content")
        public String getContent()
        {
            return content;
        }

        @JsonProperty("lang")
        public String getLang()
        {
            return lang;
        }

        @JsonProperty("payload")
        public Map<String, String> getPayload()
        {
            return payload;
        }

        @JsonProperty("title")
        public String getTitle()
        {
            return title;
        }

        @JsonProperty("content")
        public void setContent(String content)
        {
            this.content = content;
        }

        @JsonProperty("lang")
        public void setLang(String lang)
        {
            this.lang = lang;
        }

        @JsonProperty("payload")
        public void setPayload(Map<String, String> payload)
        {
            this.payload = payload;
        }

        @JsonProperty("title")
        public void setTitle(String title)
        {
            this.title = title;
        }
    }

    /**
     * Wraps a parsed reply; the one-argument constructor leaves error null, and the executors in
     * this class only build it through that constructor.
     */
    public static class Result<T>
    {
        private T    value;
        private String error;

        public Result(T value)
        {
            this(value, null);
        }

        public Result(T value, String error)
        {
            this.value = value;
            this.error = error;
        }

        public String getError()
        {
            return error;
        }

        public T getValue()
        {
            return value;
        }
    }

    /**
     * A name/value form field; null values are kept here and dropped only when the request body is
     * built.
     */
    public static class Param
    {
        private String name;
        private String value;

        public Param(String name, String value)
        {
            this.name = name;
            this.value = value;
        }

        public static String getName(Param param)
        {
            return param.name;
        }

        public static String getValue(Param param)
        {
            return param.value;
        }
    }

    /**
     * Holds one request's configuration; T is the declared result type, while target is the class
     * Jackson parses into, or the element class of the list when asList is set.
     */
    public static class Executor<T>
    {
        private String      url;
        private String      command;
        private List<Param> params = new ArrayList<>();
        private Class<T>    target;
        private boolean     asList = false;

        private Executor(String url, String command, Class<T> target)
        {
            this.url = url;
            this.command = command;
            this.target = target;
        }

        /**
         * Builds a new client and form body for each call, sends it, reads the whole reply into a
         * string and parses it; an IOException from sending propagates to executeSync, while any
         * error while reading or parsing is printed and turned into null.
         */
        private Result<T> executeCommand(String url, String command, List<Param> params) throws IOException
        {
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(CONNECTION_TIMEOUT,
                    TimeUnit.SECONDS).readTimeout(
                    CONNECTION_TIMEOUT, TimeUnit.SECONDS).build();

            okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
            // command is null only for executors from createGetQueryExecutor, which then send no
            // "command" field.
            if(command != null) {
                formBuilder.add("command", command);
            }
            if(params != null) {
                for(Param param : params) {
                    // Fields with a null value are skipped, so getRandomMessage() with no tag
                    // sends only command, language and country.
                    if(Param.getValue(param) != null)
                        formBuilder.add(Param.getName(param), Param.getValue(param));
                }
            }

            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(url);
            FormBody formBody = formBuilder.build();
            // With no fields the builder keeps OkHttp's default GET, so a command-less executor
            // without params issues a GET to the URL; any field switches the request to POST.
            if(formBody.size() > 0) {
                requestBuilder.post(formBody);
            }

            okhttp3.Call call =
                    client.newCall(requestBuilder.build());
            // Blocks until the response headers arrive; on Android's main thread a network call
            // throws, which executeSync catches and returns as null.
            okhttp3.Response response = FirebasePerfOkHttpClient.execute(call);
            try {
                // InputStreamReader is created without a charset, so the body is decoded with the
                // platform default.
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                String line;
                StringBuilder sb = new StringBuilder();
                // readLine strips line terminators, so each line is rejoined with "\n" before
                // parsing.
                while((line = reader.readLine()) != null){
                    sb.append(line);
                    sb.append("\n");
                }
                // With asList the JSON must be an array whose elements map to target, giving a
                // List that is returned unchecked as T.
                if(asList){
                    return new Result<>(FileUtils2.getJsonMapper2().readValue(sb.toString(),
                            FileUtils2.getJsonMapper2().getTypeFactory().constructCollectionType(List.class, target)));
                }
                else{
                    return new Result<>(FileUtils2.getJsonMapper2().readValue(sb.toString(), target));
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * Runs executeSync on the AsyncTask thread pool, so several executors may run in parallel,
         * then hands the Result, possibly null, to the listener from onPostExecute.
         */
        public void executeAsync(final Listener<T> listener)
        {
            new VoidTask() {
                // Carries the result from doInBackground to onPostExecute, which runs after it.
                public Result<T> result;
                @Override
                public void doInBackground()
                {
                    result = executeSync();
                }

                @Override
                public void onPostExecute()
                {
                    listener.onValue(result);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Converts the value with String.valueOf, so param("count", 5) sends "5", and keeps null
         * as null so the field is later skipped; the method's own T only retypes this same
         * executor through an unchecked cast.
         */
        public <T> Executor<T> param(String name, Object value)
        {
            params.add(new Param(name, value == null ? null : String.valueOf(value)));
            return (Executor<T>)this;
        }

        /**
         * Catches everything executeCommand throws, logs it with the command name and returns
         * null, so callers must check for null rather than catch.
         */
        public Result<T> executeSync()
        {
            try {
                return executeCommand(url, command, params);
            }
            catch(Throwable e)
            {
                Log.e("MsAppsClient", "error executing command: " + command, e);
            }
            return null;
        }

        /**
         * Only sets the flag and retypes this executor; getCustomMessage relies on it to turn a
         * CustomMsg target into a List<CustomMsg> result.
         */
        public <T> Executor<T> asList()
        {
            this.asList = true;
            return (Executor<T>)this;
        }
    }

    public interface Listener<P>
    {
        void onValue(Result<P> p);
    }

    /**
     * Posts "get-messages" with the tag and parses the reply as an array of CustomMsg.
     */
    public static Executor<List<CustomMsg>> getCustomMessage(String tag)
    {
        return executor(getMsApplicationsContextPath(SERVLET_PATH), "get-messages", CustomMsg.class).param("tag", tag).asList();
    }

    /**
     * Same endpoint and tag as getCustomMessage, but "get-message-with-payload" is parsed as a
     * single CustomMsg.
     */
    public static Executor<CustomMsg> getRandomCustomMessage(String tag)
    {
        return executor(getMsApplicationsContextPath(SERVLET_PATH), "get-message-with-payload", CustomMsg.class).param("tag", tag);
    }

    public static Executor<Msg> getRandomMessage()
    {
        return getRandomMessage(null);
    }

    /**
     * Takes language and country from the app's current configuration locale, e.g. a locale of
     * en_US sends "en" and "US"; a locale without a region gives an empty country, which is still
     * sent because only null values are skipped.
     */
    public static Executor<Msg> getRandomMessage(String tag)
    {
        return getRandomMessage(tag, BaseApplication.get().getResources().getConfiguration().locale.getLanguage(),
                BaseApplication.get().getResources().getConfiguration().locale.getCountry());
    }

    public static Executor<Msg> getRandomMessage(String tag, String language, String country)
    {
        return executor(getMsApplicationsContextPath(SERVLET_PATH), "get-message", Msg.class)
                .param("language", language)
                .param("country", country)
                .param("tag", tag);
    }

    /**
     * Uses raw types and no command, so with no params added it issues a GET to the given URL and
     * parses the reply into typeClass.
     */
    public static Executor createGetQueryExecutor(String url, Class typeClass)
    {
        return executor(url, null, typeClass);
    }

    private static <T> Executor<T> executor(String url, String command, Class<T> cl)
    {
        return new Executor<>(url, command, cl);
    }

    private static String getLang()
    {
        return DialogUtils.getLanguage();
    }

    /**
     * Appends fileId directly to the "cfg-data" value from AppConfig, or to the given default, so
     * the base must already end with a separator.
     */
    public static String getMsCloudStorageFilePath(String fileId)
    {
        return AppConfig.getString("cfg-data", " https://cfg.vendor.example/_data/") + fileId;
    }
}
