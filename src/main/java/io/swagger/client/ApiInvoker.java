package io.swagger.client;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide HTTP client for the API classes: one Volley queue (no disk cache, no Context
 * needed), the default headers every request carries and the timeout. Responses and errors are
 * delivered on the main thread by Volley's default delivery.
 */
public class ApiInvoker {

    private static ApiInvoker instance;

    private final RequestQueue requestQueue;
    private final Map<String, String> defaultHeaders = new LinkedHashMap<>();
    // Seconds, applied as each request's socket timeout.
    private int connectionTimeout = 30;

    private ApiInvoker() {
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    /**
     * Creates the singleton. A second call replaces it and stops the previous queue, so default
     * headers must be added again afterwards.
     */
    public static synchronized void initializeInstance() {
        if (instance != null) {
            instance.requestQueue.stop();
        }
        instance = new ApiInvoker();
    }

    public static synchronized ApiInvoker getInstance() {
        if (instance == null) {
            initializeInstance();
        }
        return instance;
    }

    public void setConnectionTimeout(int seconds) {
        this.connectionTimeout = seconds;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public synchronized void addDefaultHeader(String name, String value) {
        defaultHeaders.put(name, value);
    }

    /**
     * Builds a name/value map from alternating arguments, leaving out pairs whose value is null.
     */
    public static Map<String, String> params(Object... namesAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                map.put(String.valueOf(namesAndValues[i]), String.valueOf(namesAndValues[i + 1]));
            }
        }
        return map;
    }

    public <T> void get(String basePath, String path, String accessToken, Map<String, String> query,
                        Class<T> type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        invoke(Request.Method.GET, basePath, path, accessToken, query, null, type, listener, errorListener);
    }

    public <T> void post(String basePath, String path, String accessToken, Map<String, String> query,
                         Map<String, String> form, Class<T> type,
                         Response.Listener<T> listener, Response.ErrorListener errorListener) {
        invoke(Request.Method.POST, basePath, path, accessToken, query, form, type, listener, errorListener);
    }

    /**
     * Queues one request: URL = basePath + path + query string; headers = default headers, Accept
     * and, when a token is given, Authorization: Bearer; form parameters as the POST body.
     */
    public <T> void invoke(int method, String basePath, String path, String accessToken,
                           Map<String, String> query, Map<String, String> form, Class<T> type,
                           Response.Listener<T> listener, Response.ErrorListener errorListener) {
        Map<String, String> headers;
        synchronized (this) {
            headers = new HashMap<>(defaultHeaders);
        }
        headers.put("Accept", "application/json");
        if (accessToken != null) {
            headers.put("Authorization", accessToken.startsWith("Bearer ") ? accessToken : "Bearer " + accessToken);
        }

        ApiRequest<T> request = new ApiRequest<>(method, basePath + path + queryString(query), headers,
                form, type, listener, errorListener);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(connectionTimeout),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    private static String queryString(Map<String, String> query) {
        if (query == null || query.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : query.entrySet()) {
            sb.append(sb.length() == 0 ? '?' : '&').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Parses the body into the model class through JsonUtil. An unparsable or empty body is
     * reported to the error listener as a ParseError; HTTP errors keep Volley's own error (with
     * networkResponse) untouched.
     */
    private static class ApiRequest<T> extends Request<T> {
        private final Map<String, String> headers;
        private final Map<String, String> form;
        private final Class<T> type;
        private final Response.Listener<T> listener;

        ApiRequest(int method, String url, Map<String, String> headers, Map<String, String> form,
                   Class<T> type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.headers = headers;
            this.form = form;
            this.type = type;
            this.listener = listener;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        protected Map<String, String> getParams() {
            return form;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            byte[] body = super.getBody();
            // A POST always sends a (possibly empty) body so that Content-Length is present.
            return body == null && getMethod() == Method.POST ? new byte[0] : body;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                T result = JsonUtil.deserializeToObject(json, type);
                if (result == null) {
                    return Response.error(new ParseError(new JsonParseException("Empty response body")));
                }
                return Response.success(result, null);
            } catch (UnsupportedEncodingException | RuntimeException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            if (listener != null) {
                listener.onResponse(response);
            }
        }
    }
}
