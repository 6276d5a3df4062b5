/*
 * Sends HTTP requests in three forms (GET with a query string, URL-encoded form POST and JSON
 * POST) on a pool of ten threads that all three share. execute picks the form from RequestMethod.
 * Each path checks connectivity, then builds, sends and reads the request inside a Callable and
 * reports through ResultCallback as onNoNetwork, onResponse or onError. Asynchronous calls return
 * null at once, while sync calls block on the future and return the RemoteResultItem. A lazily
 * built singleton, guarded by a one-permit semaphore, relaxes StrictMode for the thread that
 * creates it and installs a TLS socket factory when the analytics server URL is https.
 */
package ir.tapsell.sdk.ads;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.webkit.URLUtil;

import ir.tapsell.sdk.utils.GsonHelper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

class RemoteClient {

    /**
     * The outer null check skips the semaphore once an instance exists. The inner check, made
     * after acquiring, stops two threads that both saw null from each building and initialising an
     * instance.
     */
    public static RemoteClient getInstance() {
        if (instance == null) {
            try {
                semaphore.acquire();
            } catch (Throwable e) {
            }
            if (instance == null) {
                instance = new RemoteClient();
                // init relaxes StrictMode only for the thread running this first call, so that
                // thread's network and disk work is no longer flagged.
                instance.init();
                // The default address is http, which fails the https test, so it installs no socket factory.
                initSslIfHttps(AnalyticsClient.serverUrl());
            }
            semaphore.release();
        }
        return instance;
    }

    private void init() {
        permitAllThreadPolicy();
    }

    /**
     * StrictMode thread policies are per thread, so permitAll here has no effect on the pool
     * threads that perform the requests.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void permitAllThreadPolicy() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Only POST_JSON uses model; GET and POST_URLENCODED use inputs. A null method throws
     * NullPointerException from the switch. With the three constants the default branch cannot be
     * reached. The result is null unless sync is true.
     */
    RemoteResultItem execute(Context context, String url, Map<String, String> inputs, Object model, RequestMethod method, ResultCallback callback, boolean sync, Map<String, String> headers) {
        switch (method) {
            case POST_URLENCODED:
                return executeFormPost(context, url, inputs, headers, callback, sync);
            case POST_JSON:
                return executeJsonPost(context, url, model, headers, callback, sync);
            case GET:
                return executeGet(context, url, inputs, headers, callback, sync);
            default:
                break;
        }
        return null;
    }

    /**
     * With no context or no ConnectivityManager this returns true, so the request is attempted
     * rather than refused. Otherwise it needs an active network that reports itself connected.
     */
    public boolean isNetworkAvailable(Context appContext) {
        final ConnectivityManager connectivity = appContext != null ? (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } else {
            return true;
        }
    }

    /**
     * value serves as the HTTP verb for GET and as the Content-Type for the two POST forms, and
     * toString returns it.
     */
    public enum RequestMethod {
        GET("GET"),
        POST_URLENCODED("application/x-www-form-urlencoded"),
        POST_JSON("application/json");

        private final String value;

        RequestMethod(String value) {
            this.value = value;
        }

        /**
         * Compares with value, not the constant name: "application/json" matches POST_JSON, while
         * "POST" or "POST_JSON" matches nothing, and null always gives false.
         */
        public boolean equalsValue(String method) {
            return method != null && method.equals(this.value);
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * Callback methods run on a pool thread, not on the caller's thread.
     */
    private RemoteResultItem executeGet(Context context, final String url, final Map<String, String> inputs, final Map<String, String> headers, final ResultCallback callback, boolean sync) {
        try {
            // With no network, only onNoNetwork is called and no request is queued. An exception
            // thrown by the check itself is ignored and the request goes ahead.
            if (!isNetworkAvailable(context)) {
                if (callback != null) {
                    callback.onNoNetwork();
                }
                return RemoteResultItem.noNetwork();
            }
        } catch (Throwable e1) {
        }
        // The field initialiser already creates the pool, so this branch runs only if executor has
        // been set to null.
        if (executor == null)
            executor = Executors.newFixedThreadPool(10);
        Callable<RemoteResultItem> callable = new Callable<RemoteResultItem>() {
            @Override
            public RemoteResultItem call() throws IOException {
                String _url = url;
                // Pairs are joined in the map's iteration order, with keys and values URL-encoded
                // as UTF-8. A null value is appended as the text "null". Example: {q="a b",
                // x=null} gives url?q=a+b&x=null. An empty map still leaves a trailing '?', and a
                // null map leaves the URL unchanged.
                if (inputs != null) {
                    _url += "?";
                    for (Iterator<Map.Entry<String, String>> it = inputs.entrySet()
                            .iterator(); it.hasNext(); ) {
                        Map.Entry<String, String> item = it.next();
                        _url += URLEncoder.encode(item.getKey(), "UTF-8") + "=";
                        if (item.getValue() == null)
                            _url += item.getValue();
                        else
                            _url += URLEncoder.encode(item.getValue(), "UTF-8");
                        if (it.hasNext())
                            _url += "&";
                    }
                }
                // This local url shadows the String parameter of the same name; _url holds the
                // full address with its query.
                URL url = new URL(_url);
                logger.log("io.deepchart.analytics.RemoteFunction",
                        _url);
                HttpURLConnection request;
                InputStream responseStream = null;

                BufferedReader reader = null;
                InputStreamReader streamReader = null;
                StringBuilder output;
                Integer code = null;
                // This is a process-wide system property. Together with the "connection: close"
                // header, it makes each request open a new connection instead of reusing one.
                System.setProperty("http.keepAlive", "false");
                // Both branches are used only as HttpURLConnection. For https the connection uses
                // whatever default socket factory initSslContext installed.
                if (URLUtil.isHttpsUrl(_url)) {
                    request = (HttpsURLConnection) url.openConnection();
                } else {
                    request = (HttpURLConnection) url.openConnection();
                }
                request.setRequestMethod("GET");
                request.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                request.setRequestProperty("connection", "close");
                // Caller headers are applied after the defaults, so a header with the same name
                // replaces the default value.
                if (headers != null) {
                    for (String key : headers.keySet()) {
                        request.setRequestProperty(key, headers.get(key));
                    }
                }
                // Connect timeout is 30 s; read timeout is 20 × 60 × 1000 = 1,200,000 ms, that is
                // 20 minutes.
                request.setConnectTimeout(30000);
                request.setReadTimeout(20 * 60 * 1000);
                request.setDoOutput(false);
                try {
                    try {
                        // A first IOException gets one retry. A second failure goes to the outer
                        // catch with code still null, so onError then receives null.
                        code = request.getResponseCode();
                    } catch (IOException e) {
                        code = request.getResponseCode();
                    }
                    // Status 400 or above reads the error stream, which can be null. In that case
                    // the body stays empty and the result is still an HTTP result with that code.
                    if (code >= 400)
                        responseStream = request.getErrorStream();
                    else
                        responseStream = request.getInputStream();
                    output = new StringBuilder();
                    if (responseStream != null) {
                        streamReader = new InputStreamReader(responseStream);
                        reader = new BufferedReader(streamReader);

                        // The body is decoded with the platform default charset. Each line gets
                        // '\n' appended, so "ok" becomes "ok\n" and "\r\n" line ends become "\n".
                        String line = reader.readLine();
                        while (line != null) {
                            output.append(line);
                            output.append('\n');
                            line = reader.readLine();
                        }
                    }
                    closeQuietly(responseStream);
                    closeQuietly(streamReader);
                    closeQuietly(reader);
                    disconnectQuietly(request);
                    // Nulling these means that if logging or onResponse throws, the catch below
                    // closes nothing twice and only calls onError. A callback can therefore see
                    // onResponse followed by onError.
                    responseStream = null;
                    streamReader = null;
                    reader = null;
                    request = null;
                    String outputStr = output.toString();
                    logger.log("io.deepchart.analytics.RemoteFunction",
                            "RemoteFunction: server response: url:" + _url + " status: "
                                    + code + ", response: " + outputStr + ", inputs: " + GsonHelper.getCustomGson().toJson(inputs));
                    // The callback's onResponse receives every completed response, whatever its
                    // status code.
                    if (callback != null) {
                        callback.onResponse(code, outputStr);
                    }
                    return RemoteResultItem.httpResult(code, outputStr);
                } catch (Throwable e) {
                    // release whatever is still open and report the failure
                    closeQuietly(responseStream);
                    closeQuietly(streamReader);
                    closeQuietly(reader);
                    disconnectQuietly(request);
                    if (callback != null) {
                        // code is null if the failure came before the status was read, and holds
                        // the status if reading the body failed.
                        callback.onError(code, e);
                    }
                    return RemoteResultItem.exceptionResult(e);
                }
            }
        };
        // Without sync the future is dropped and null is returned, so the callback is the only way
        // to learn the outcome.
        Future<RemoteResultItem> future = executor.submit(callable);
        RemoteResultItem res = null;
        // In sync mode the calling thread waits with no time limit. Interruption or an exception
        // inside the task becomes an exceptionResult.
        if (sync) {
            try {
                res = future.get();
            } catch (Throwable e) {
                res = RemoteResultItem.exceptionResult(e);
            }
        }
        return res;
    }

    /**
     * Close failures are ignored so that cleanup of later resources still happens.
     */
    private void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (Throwable e) {
        }
    }

    private void disconnectQuietly(HttpURLConnection request) {
        try {
            if (request != null)
                request.disconnect();
        } catch (Throwable e) {
        }
    }

    /**
     * Same flow as executeGet, except that inputs travel as the request body rather than in the
     * URL.
     */
    private RemoteResultItem executeFormPost(Context context, final String url, final Map<String, String> inputs, final Map<String, String> headers, final ResultCallback callback, boolean sync) {
        try {
            if (!isNetworkAvailable(context)) {
                if (callback != null) {
                    callback.onNoNetwork();
                }
                return RemoteResultItem.noNetwork();
            }
        } catch (Throwable t) {
        }
        if (executor == null)
            executor = Executors.newFixedThreadPool(10);
        Callable<RemoteResultItem> callable = new Callable<RemoteResultItem>() {
            @Override
            public RemoteResultItem call() throws IOException {
                String data;
                String _url = url;
                // The body is built like the GET query but without '?'. A null or empty map gives
                // an empty body, which is still sent with length 0.
                if (inputs != null) {
                    data = "";
                    for (Iterator<Map.Entry<String, String>> it = inputs
                            .entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, String> val = it.next();
                        data += URLEncoder.encode(val.getKey(), "UTF-8") + "=";
                        if (val.getValue() == null)
                            data += val.getValue();
                        else
                            data += URLEncoder.encode(val.getValue(), "UTF-8");
                        if (it.hasNext())
                            data += "&";
                    }
                } else {
                    data = "";
                }

                URL url = new URL(_url);
                logger.log("io.deepchart.analytics.RemoteFunction", _url);
                HttpURLConnection request;

                OutputStream requestStream = null;
                InputStream responseStream = null;
                PrintWriter writer = null;
                BufferedReader reader = null;
                InputStreamReader streamReader = null;
                StringBuilder output;
                Integer code = null;
                System.setProperty("http.keepAlive", "false");
                if (URLUtil.isHttpsUrl(_url)) {
                    request = (HttpsURLConnection) url.openConnection();
                } else {
                    request = (HttpURLConnection) url.openConnection();
                }
                request.setRequestMethod("POST");

                // These defaults are set before the caller headers, so the caller can replace
                // User-Agent, Accept or Content-Type.
                request.setRequestProperty("connection", "close");
                request.setRequestProperty("User-Agent", "Android-Agent");
                request.setRequestProperty("Accept", "application/json");
                request.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                if (headers != null) {
                    for (String key : headers.keySet()) {
                        request.setRequestProperty(key, headers.get(key));
                    }
                }
                // The fixed length must be set before getOutputStream. URL-encoded data is ASCII,
                // so its byte count equals its character count: "a=1&b=2" declares 7.
                request.setFixedLengthStreamingMode(data.getBytes().length);
                request.setConnectTimeout(30000);
                request.setReadTimeout(20 * 60 * 1000);
                try {
                    // setDoOutput must come before getOutputStream, which is what sends the
                    // request line and headers.
                    request.setDoOutput(true);
                    requestStream = request.getOutputStream();
                    writer = new PrintWriter(requestStream);
                    writer.write(data);
                    writer.flush();
                } catch (Throwable e) {
                    // a failed write still goes on to read the response
                } finally {
                    // The writer wraps requestStream, so closing the writer closes the stream
                    // again; closeQuietly absorbs any error from that second close.
                    closeQuietly(requestStream);
                    closeQuietly(writer);
                }
                try {
                    try {
                        code = request.getResponseCode();
                    } catch (IOException e) {
                        // A second IOException reaches the catch below with code null, and onError
                        // receives null.
                        code = request.getResponseCode();
                    }
                    if (code >= 400)
                        responseStream = request.getErrorStream();
                    else
                        responseStream = request.getInputStream();
                    output = new StringBuilder();
                    if (responseStream != null) {
                        streamReader = new InputStreamReader(
                                responseStream);
                        reader = new BufferedReader(
                                streamReader);

                        String line = reader.readLine();
                        while (line != null) {
                            output.append(line);
                            output.append('\n');
                            line = reader.readLine();
                        }
                    }
                    closeQuietly(responseStream);
                    closeQuietly(streamReader);
                    closeQuietly(reader);
                    disconnectQuietly(request);
                    responseStream = null;
                    streamReader = null;
                    reader = null;
                    request = null;
                    String outputStr = output.toString();
                    logger.log("io.deepchart.analytics.RemoteFunction", "RemoteFunction: server response: url:" + _url + " status: " + code + ", respose: " + outputStr
                            + ", inputs: " + GsonHelper.getCustomGson().toJson(inputs));
                    if (callback != null) {
                        callback.onResponse(code, outputStr);
                    }
                    return RemoteResultItem.httpResult(code, outputStr);
                } catch (Throwable e) {
                    // release whatever is still open and report the failure
                    closeQuietly(responseStream);
                    closeQuietly(streamReader);
                    closeQuietly(reader);
                    disconnectQuietly(request);
                    if (callback != null) {
                        // code is null when no status line was read, for example after a failed
                        // connect or write.
                        callback.onError(code, e);
                    }
                    return RemoteResultItem.exceptionResult(e);
                }
            }
        };
        Future<RemoteResultItem> future = executor.submit(callable);
        RemoteResultItem res = null;
        if (sync) {
            try {
                res = future.get();
            } catch (Throwable e) {
                res = RemoteResultItem.exceptionResult(e);
            }
        }
        return res;
    }

    /**
     * Same flow as executeFormPost, but the body is JSON built from model.
     */
    private RemoteResultItem executeJsonPost(Context context, final String url, final Object model, final Map<String, String> headers, final ResultCallback callback, boolean sync) {
        try {
            if (!isNetworkAvailable(context)) {
                if (callback != null) {
                    callback.onNoNetwork();
                }
                return RemoteResultItem.noNetwork();
            }
        } catch (Throwable t) {
        }
        if (executor == null)
            executor = Executors.newFixedThreadPool(10);
        Callable<RemoteResultItem> callable = new Callable<RemoteResultItem>() {
            public RemoteResultItem call() throws IOException {
                String dataStr;
                String _url = url;
                logger.log("io.deepchart.analytics.RemoteFunction", _url);
                // A String model is sent as it is, so it must already be JSON text; any other
                // object is serialized with the custom Gson.
                if (model instanceof String) {
                    dataStr = (String) model;
                } else {
                    dataStr = GsonHelper.getCustomGson().toJson(model);
                }

                URL url = new URL(_url);
                HttpURLConnection request;

                OutputStream requestStream = null;
                InputStream responseStream = null;
                BufferedReader reader = null;
                InputStreamReader streamReader = null;
                StringBuilder output;
                Integer code = null;
                System.setProperty("http.keepAlive", "false");
                if (URLUtil.isHttpsUrl(_url)) {
                    request = (HttpsURLConnection) url.openConnection();
                } else {
                    request = (HttpURLConnection) url.openConnection();
                }
                request.setRequestProperty("connection", "close");
                request.setRequestMethod("POST");

                // Caller headers below can replace this Content-Type and the other defaults.
                request.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                request.setRequestProperty("User-Agent", "Android-Agent");
                request.setRequestProperty("Accept", "application/json");
                if (headers != null) {
                    for (String key : headers.keySet()) {
                        request.setRequestProperty(key, headers.get(key));
                    }
                }
                // Timeouts match the other paths: 30 s to connect and 20 minutes to read.
                request.setConnectTimeout(30000);
                request.setReadTimeout(20 * 60 * 1000);
                try {
                    request.setDoOutput(true);
                    requestStream = request.getOutputStream();
                    // getBytes() uses the platform default charset, which is UTF-8 on Android and
                    // matches the declared charset.
                    requestStream.write(dataStr.getBytes());
                    requestStream.flush();
                } catch (Throwable e) {
                    // a failed write still goes on to read the response
                } finally {
                    closeQuietly(requestStream);
                }
                try {
                    try {
                        // As in the other paths, one retry on IOException; a second failure leaves
                        // code null for onError.
                        code = request.getResponseCode();
                    } catch (IOException e) {
                        code = request.getResponseCode();
                    }
                    if (code >= 400)
                        responseStream = request.getErrorStream();
                    else
                        responseStream = request.getInputStream();
                    output = new StringBuilder();

                    if (responseStream != null) {
                        streamReader = new InputStreamReader(
                                responseStream);
                        reader = new BufferedReader(
                                streamReader);

                        String line = reader.readLine();
                        while (line != null) {
                            output.append(line);
                            output.append('\n');
                            line = reader.readLine();
                        }
                    }
                    closeQuietly(responseStream);
                    closeQuietly(streamReader);
                    closeQuietly(reader);
                    disconnectQuietly(request);
                    responseStream = null;
                    streamReader = null;
                    reader = null;
                    request = null;
                    String outputStr = output.toString();
                    // Serializing dataStr with Gson logs the body as a quoted JSON string, with
                    // its inner quotes escaped.
                    logger.log("io.deepchart.analytics.RemoteFunction", "RemoteFunction: server response: url:" + _url + " status: " + code + ", response: " + outputStr
                            + ", inputs: " + GsonHelper.getCustomGson().toJson(dataStr));
                    if (callback != null) {
                        callback.onResponse(code, outputStr);
                    }
                    return RemoteResultItem.httpResult(code, outputStr);
                } catch (Throwable e) {
                    // release whatever is still open and report the failure
                    closeQuietly(responseStream);
                    closeQuietly(streamReader);
                    closeQuietly(reader);
                    disconnectQuietly(request);
                    if (callback != null) {
                        callback.onError(code, e);
                    }
                    return RemoteResultItem.exceptionResult(e);
                }
            }
        };
        Future<RemoteResultItem> future = executor.submit(callable);
        RemoteResultItem res = null;
        if (sync) {
            try {
                res = future.get();
            } catch (Throwable e) {
                res = RemoteResultItem.exceptionResult(e);
            }
        }
        return res;
    }

    /**
     * Any URL that is not https leaves the current default socket factory in place.
     */
    public static void initSslIfHttps(String url) {
        if (URLUtil.isHttpsUrl(url))
            initSslContext();
    }

    // Installs a TLS socket factory that uses the platform's default certificate checks.
    @SuppressLint("TrulyRandom")
    static void initSslContext() {
        SSLContext ctx;
        try {
            // A failure here or in init is swallowed, and HttpsURLConnection keeps its previous
            // default factory.
            ctx = SSLContext.getInstance("TLS");
            ctx.init(null, null, new SecureRandom());
            // setDefaultSSLSocketFactory affects every HttpsURLConnection opened afterwards in the
            // process, not just those from this class.
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx
                    .getSocketFactory());
        } catch (final Exception e) {
        }
    }

    /**
     * At most ten requests run at once. newFixedThreadPool queues further tasks in an unbounded
     * queue until a thread frees up.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(10);
    private final AnalyticsLogger logger = AnalyticsLogger.getInstance();
    private static RemoteClient instance;
    /**
     * Used as a lock around singleton creation: a single permit lets only one thread at a time run
     * the creation block.
     */
    private static final Semaphore semaphore = new Semaphore(1);
}
