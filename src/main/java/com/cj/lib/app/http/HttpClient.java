/*
 * Sends asynchronous GET and POST requests through one OkHttp client and hands each result back on
 * the Android main thread. Callers fill a RequestParams with text and byte entries. GET turns the
 * text entries into a URL-encoded query string, while POST packs every entry into a multipart
 * form. TLS trusts the single certificate embedded in createPinnedSocketFactory, or the platform's
 * trusted certificates if building that trust fails. A StringCallback or JsonCallback takes
 * OkHttp's worker-thread result, turns it into a string, a JSONObject or an error object, and
 * posts it through mainHandler to the HttpListener.
 */
package com.cj.lib.app.http;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

import com.cj.lib.app.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Holds one OkHttpClient and one main-thread Handler, both built in the constructor. getInstance
 * gives a lazily created shared instance, but the public constructor also allows separate
 * instances, each with its own client.
 */
public class HttpClient {

    /**
     * A byte payload sent as one multipart file part on POST: fileName becomes the part's file
     * name and contentType is parsed into its media type. Entries whose data is null are skipped
     * when the body is built.
     */
    public static class BinaryParam {

        public byte[] data;
        public String fileName;
        public String contentType;

        public BinaryParam(byte[] data, String fileName, String contentType) {
            super();
            this.data = data;
            this.fileName = fileName;
            this.contentType = contentType;
        }
    }

    /**
     * Collects request parameters in three maps that are created only on first write, so each
     * getter returns null until something of that kind has been stored. Keys are unique within a
     * map: a second put with the same key replaces the value and returns the old one.
     */
    public static class RequestParams {

        private HashMap<String, String> mUrlParams = null;
        /**
         * Files that buildPostBody sends as multipart parts, each under its own name as the part's
         * file name.
         */
        private HashMap<String, File> mFileParams = null;
        private HashMap<String, BinaryParam> mByteParams = null;

        private HashMap<String, String> ensureUrlParams() {
            if (mUrlParams == null) {
                mUrlParams = new HashMap<String, String>();
            }
            return mUrlParams;
        }

        private HashMap<String, BinaryParam> ensureByteParams() {
            if (mByteParams == null) {
                mByteParams = new HashMap<String, BinaryParam>();
            }
            return mByteParams;
        }

        /**
         * Accepts an empty key but rejects a null key or value, returning null without storing.
         * Otherwise it returns the value previously held under the key, or null.
         */
        public String putString(String key, String value) {
            String ret = null;
            if (key != null && value != null) {
                ret = ensureUrlParams().put(key, value);
            }
            return ret;
        }

        /**
         * Unlike putString, this rejects an empty key as well as a null one. The int is stored as
         * its decimal text, so -7 becomes "-7".
         */
        public String putInt(String key, int value) {
            String ret = null;
            if (!TextUtils.isEmpty(key)) {
                ret = ensureUrlParams().put(key, value + "");
            }
            return ret;
        }

        /**
         * Stores a BinaryParam as bytes and any other value as its text, for example 42 as "42".
         * A null value is ignored.
         */
        public Object put(String key, Object value) {
            // Checked first so that a BinaryParam goes to the byte map rather than being stored as
            // its toString text.
            if (value instanceof BinaryParam) {
                return putBytes(key, (BinaryParam) value);
            }
            return value == null ? null : putString(key, String.valueOf(value));
        }

        /**
         * Rejects a null or empty key and a null value; otherwise returns the entry it displaced,
         * if any.
         */
        public BinaryParam putBytes(String key, BinaryParam value) {
            BinaryParam ret = null;
            if (!TextUtils.isEmpty(key) && value != null) {
                ret = ensureByteParams().put(key, value);
            }
            return ret;
        }

        public HashMap<String, String> getUrlParams() {
            return mUrlParams;
        }

        public HashMap<String, File> getFileParams() {
            return mFileParams;
        }

        public HashMap<String, BinaryParam> getByteParams() {
            return mByteParams;
        }

        @Override
        public String toString() {
            // Prints an absent map as an empty string, so a fresh object gives "mUrlParams:,
            // mFileParams: ".
            return "mUrlParams:" + (mUrlParams == null ? "" : mUrlParams) + ", mFileParams: "
                    + (mFileParams == null ? "" : mFileParams);
        }
    }

    /**
     * Called once per completed request, on the main thread. success is false for transport
     * errors, non-2xx statuses and unparseable replies, and reply then holds the error text or the
     * error object.
     */
    public interface HttpListener<T> {
        void onHttpListener(boolean success, T reply);
    }

    /**
     * Turns an OkHttp response into the raw body text. It runs on OkHttp's worker thread and
     * reaches the listener only through deliverSuccess or deliverFailure.
     */
    private class StringCallback implements Callback {
        private HttpListener<String> listener;

        public StringCallback(HttpListener<String> listener) {
            this.listener = listener;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // A network or cancellation failure gives the listener the fixed busy message; the
            // exception text goes only to the log.
            deliverFailure("系统繁忙，请稍后再试", listener);
            Log.e(logTag, e.toString());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Any status outside 200 to 299 counts as a failure, and the body is not read.
            if (!response.isSuccessful()) {
                deliverFailure("系统繁忙，请稍后再试", listener);
                return;
            }
            // string() reads the whole body into memory and may be called only once per response.
            // A read error leaves onResponse as its IOException.
            String reply = response.body().string();
            // Logs the reply with Unicode escapes turned into characters so escaped JSON is
            // readable; the listener still gets the reply unchanged.
            Log.e(logTag, "response ----->" + unescapeUnicode(reply));
            try {
                deliverSuccess(reply, listener);
            } catch (Exception e) {
                e.printStackTrace();
                deliverFailure("系统繁忙，请稍后再试", listener);
            }
        }
    }

    /**
     * Follows the same flow as StringCallback but parses the body as one JSON object. Failures are
     * reported as an object holding a single "error" entry, built by createErrorJson.
     */
    private class JsonCallback implements Callback {
        private HttpListener<JSONObject> listener;

        public JsonCallback(HttpListener<JSONObject> listener) {
            this.listener = listener;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            deliverFailure(createErrorJson("系统繁忙，请稍后再试"), listener);
            Log.e(logTag, e.toString());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (!response.isSuccessful()) {
                // For a 404 reply the error text starts with "code:404, " and is followed by the
                // busy message.
                deliverFailure(createErrorJson("code:" + response.code() + ", " + "系统繁忙，请稍后再试"), listener);

            } else {
                String reply = response.body().string();
                Log.e(logTag, "response ----->" + unescapeUnicode(reply));
                JSONObject result;
                try {
                    // A body that is not a JSON object, such as an array or an HTML page, throws
                    // here and becomes a failure that still carries the status code, for example
                    // code:200.
                    result = new JSONObject(reply);
                    deliverSuccess(result, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    deliverFailure(createErrorJson("code:" + response.code() + ", " + "系统繁忙，请稍后再试"), listener);
                }
            }
        }
    }

    private static final String logTag = HttpClient.class.getSimpleName();

    /**
     * Shared by every request this instance sends, so OkHttp can reuse its connections and
     * dispatcher threads.
     */
    private OkHttpClient client;
    private Handler mainHandler;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile HttpClient instance = null;

    public static HttpClient getInstance() {
        // The unlocked check skips locking once the instance exists. The second check inside the
        // lock stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public HttpClient() {
        // Connects and reads time out after 10 seconds and writes after 60, which gives uploads
        // longer. TLS uses the pinned-or-fallback factory together with the platform's default
        // host name check.
        client = new OkHttpClient().newBuilder()
                .sslSocketFactory(createPinnedSocketFactory())
                .hostnameVerifier(createHostnameVerifier())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        // Bound to the main looper, so listeners run on the UI thread whichever OkHttp thread
        // finishes the call.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Sends params as a multipart POST over https and reports the raw reply text. params must not
     * be null; see buildPostBody.
     */
    public void postString(String domain, String uri, RequestParams params, HttpListener<String> listener) {
        buildPostCall(domain, uri, params, true, new StringCallback(listener));
    }

    /**
     * Sends only the text params, as a query string. Byte entries are ignored on GET.
     */
    public void getJson(String domain, String uri, RequestParams params, HttpListener<JSONObject> listener) {
        buildGetCall(domain, uri, params, true, new JsonCallback(listener));
    }

    public void postJson(String domain, String uri, RequestParams params, HttpListener<JSONObject> listener) {
        buildPostCall(domain, uri, params, true, new JsonCallback(listener));
    }

    /**
     * Plain alias of getJson, just as post below is a plain alias of postJson.
     */
    public void get(String domain, String uri, RequestParams params, HttpListener<JSONObject> listener) {
        getJson(domain, uri, params, listener);
    }

    public void post(String domain, String uri, RequestParams params, HttpListener<JSONObject> listener) {
        postJson(domain, uri, params, listener);
    }

    /**
     * Builds the full URL with its query first. If encoding fails the URL is null: no request is
     * sent, null is returned, and the listener is never called.
     */
    private <T> Call buildGetCall(String domain, String uri, RequestParams params, boolean isHttps, Callback callback) {
        String url = buildQueryString(domain, uri, isHttps, params);
        Call call = null;
        if (url != null) {
            // Passes null params because the query is already part of url. encodeParams(null)
            // yields "", so executeGet appends nothing.
            call = executeGet(url, null, callback);
        }
        return call;
    }

    private Call executeGet(String url, RequestParams params, Callback callback) {
        String urlparams = encodeParams(params);
        Call call = null;
        // A null from encodeParams means encoding failed, and the request is dropped without any
        // callback.
        if (urlparams != null) {
            url += urlparams;
            Logger.log("***", "get requestUrl: " + url);
            Request request = defaultHeaders().url(url).build();
            call = client.newCall(request);
            call.enqueue(callback);
        }
        return call;
    }

    private String buildQueryString(String domain, String uri, boolean needHttps, RequestParams params) {
        String params_string = encodeParams(params);
        if (params_string == null) {
            return null;
        }
        StringBuilder requstUrlBuilder = new StringBuilder();
        requstUrlBuilder.append(needHttps ? buildHttpsUrl(domain, uri) : buildHttpUrl(domain, uri));
        requstUrlBuilder.append("?").append(params_string);
        String url = requstUrlBuilder.toString();
        return url;
    }

    /**
     * Returns "" for null or empty params, the encoded pairs otherwise, and null if encoding
     * throws. Only values are URL-encoded as UTF-8, so a space becomes + and & becomes %26; keys
     * go in as written. The order of pairs follows HashMap iteration, not insertion order.
     */
    private String encodeParams(RequestParams params) {
        String result = null;
        if (params == null) {
            result = "";
        } else {
            HashMap<String, String> urlParams = params.getUrlParams();
            if (urlParams == null || urlParams.size() == 0) {
                result = "";
            } else {
                try {
                    StringBuilder encodedParams = new StringBuilder();
                    int index = 0;
                    for (String key : urlParams.keySet()) {
                        encodedParams.append("&");
                        String encodedParam = String
                                .format("%s=%s", key, URLEncoder.encode(urlParams.get(key), "utf-8"));
                        encodedParams.append(encodedParam);
                        ++index;
                    }
                    result = encodedParams.toString();
                } catch (Exception ex) {
                    result = null;
                    Log.e(logTag, ex.toString());
                }
            }
        }
        return result;
    }

    /**
     * Posts to the bare URL; every param travels in the multipart body, not in the query.
     */
    private <T> Call buildPostCall(String domain, String uri, RequestParams params, boolean isHttps, Callback callback) {
        String url = isHttps ? buildHttpsUrl(domain, uri) : buildHttpUrl(domain, uri);
        return executePost(url, params, callback);
    }

    /**
     * enqueue returns at once, and the callback runs later on an OkHttp worker thread. The
     * returned Call can be used to cancel the request.
     */
    private <T> Call executePost(String url, RequestParams params, Callback callback) {
        Logger.log("***", "post requestUrl: " + url);
        // The body is built on the caller's thread, so null params or an empty body throw to the
        // caller instead of reaching the listener.
        RequestBody postBody = buildPostBody(params);

        Request request = defaultHeaders().url(url).post(postBody).build();

        Call call = client.newCall(request);

        call.enqueue(callback);
        return call;

    }

    /**
     * Adds each text entry as a form field and each file or byte entry as a file part. It also
     * builds a log line such as {a=1, photo=p.jpg} that shows file names, not contents. params
     * must be non-null, and OkHttp's multipart builder rejects a body with no parts, so at least
     * one entry must be present.
     */
    private RequestBody buildPostBody(RequestParams params) {
        HashMap<String, String> urlParams = params.getUrlParams();
        HashMap<String, File> fileParams = params.getFileParams();
        HashMap<String, BinaryParam> byteParams = params.getByteParams();
        StringBuilder body = new StringBuilder("{");
        MultipartBody.Builder multipartBody = new MultipartBody.Builder();
        // FORM gives the body the multipart/form-data content type that form uploads use.
        multipartBody.setType(MultipartBody.FORM);

        if (urlParams != null) {
            for (String key : urlParams.keySet()) {
                String value = urlParams.get(key);
                multipartBody.addFormDataPart(key, value);
                body.append(key).append("=").append(value).append(", ");
            }
        }
        if (fileParams != null) {
            for (String key : fileParams.keySet()) {
                File file = fileParams.get(key);
                // A null media type sends the part without a Content-Type of its own. The file is
                // read when the body is written, not here.
                RequestBody fileBody = RequestBody.create(null, file);
                multipartBody.addFormDataPart(key, file.getName(), fileBody);
                body.append(key).append("=").append(file.getName()).append(", ");
            }
        }
        if (byteParams != null) {
            for (String key : byteParams.keySet()) {
                BinaryParam param = byteParams.get(key);
                // Entries without data are skipped without notice: they are neither sent nor
                // logged.
                if (param == null || param.data == null) {
                    continue;
                }
                MediaType mediaType = MediaType.parse(param.contentType);
                RequestBody fileBody = RequestBody.create(mediaType, param.data);
                multipartBody.addFormDataPart(key, param.fileName, fileBody);
                body.append(key).append("=").append(param.fileName).append(", ");
            }
        }
        // Appending "}" and then replacing ", }" drops the trailing separator, so "{a=1, " becomes
        // "{a=1}". With no entries the log shows "{}".
        Logger.log("***", "post body: " + body.append("}").toString().replace(", }", "}"));
        RequestBody postBody = multipartBody.build();
        return postBody;
    }

    /**
     * Builds a TLS socket factory that trusts only the embedded PEM certificate. Any failure,
     * including a parse error, an empty certificate set, a trust manager problem or a null
     * factory, is rethrown inside as RuntimeException. The outer handler catches it and falls back
     * to a factory that trusts the platform's certificates.
     */
    private SSLSocketFactory createPinnedSocketFactory() {
        SSLSocketFactory sslSocketFactory;
        try {
            // An okio Buffer turns the PEM text into an InputStream that CertificateFactory can
            // read.
            InputStream stream = new Buffer()
                    .writeUtf8("-----BEGIN CERTIFICATE-----MIIE0zCCA7ugAwIBAgIMMAcOFerSuY5DDMbmMA0GCSqGSIb3DQEBCwUAMEwxCzAJ"
                            + "BgNVBAYTAkJFMRkwFwYDVQQKExBHbG9iYWxTaWduIG52LXNhMSIwIAYDVQQDExlB"
                            + "bHBoYVNTTCBDQSAtIFNIQTI1NiAtIEcyMB4XDTE2MDUyNDA1MTk0M1oXDTE3MDUy"
                            + "NTA1MTk0M1owOTEhMB8GA1UECxMYRG9tYWluIENvbnRyb2wgVmFsaWRhdGVkMRQw"
                            + "EgYDVQQDDAsqLjk1eGl1LmNvbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoC"
                            + "ggEBAL7+BL8P/QNnTZK5ykMurIRXEaqkWP1IaKCmq8c2sfOsbfRKb4NFoyqzHRPB"
                            + "slwMirQk49XqKHQ50jpNdjjZNb1Q5xEmHB6b92jGYxpKJ7HXHuH36N1YnvldXEHt"
                            + "0GdLEyMRHe1KASowabZoJv6WWYqxbVcUC4TahOr+t+EyXz/AEts7NBeML0nsTMPC"
                            + "qCve2PqCf6V72Fyb7bURwHpWN6DPLWvLCrWKqPeczjxC0KEVTJ7ks5HV0+0A2yhP"
                            + "0AnhB5bkQf7AT81Z7JPQRrv2JkfLbrNFSlbTZLWvK9QUcr9F+TXCzfV6lymWa+YO"
                            + "iWc7XPVGnnjiU/VOSO2pVu/4sZcCAwEAAaOCAcYwggHCMA4GA1UdDwEB/wQEAwIF"
                            + "oDCBiQYIKwYBBQUHAQEEfTB7MEIGCCsGAQUFBzAChjZodHRwOi8vc2VjdXJlMi5h"
                            + "bHBoYXNzbC5jb20vY2FjZXJ0L2dzYWxwaGFzaGEyZzJyMS5jcnQwNQYIKwYBBQUH"
                            + "MAGGKWh0dHA6Ly9vY3NwMi5nbG9iYWxzaWduLmNvbS9nc2FscGhhc2hhMmcyMFcG"
                            + "A1UdIARQME4wQgYKKwYBBAGgMgEKCjA0MDIGCCsGAQUFBwIBFiZodHRwczovL3d3"
                            + "dy5nbG9iYWxzaWduLmNvbS9yZXBvc2l0b3J5LzAIBgZngQwBAgEwCQYDVR0TBAIw"
                            + "ADA+BgNVHR8ENzA1MDOgMaAvhi1odHRwOi8vY3JsMi5hbHBoYXNzbC5jb20vZ3Mv"
                            + "Z3NhbHBoYXNoYTJnMi5jcmwwIQYDVR0RBBowGIILKi45NXhpdS5jb22CCTk1eGl1"
                            + "LmNvbTAdBgNVHSUEFjAUBggrBgEFBQcDAQYIKwYBBQUHAwIwHQYDVR0OBBYEFAym"
                            + "8zgOKMZwYJvVCh7w1IxCkQPZMB8GA1UdIwQYMBaAFPXN1TwIUPlqTzq3l9pWg+Zp"
                            + "0mj3MA0GCSqGSIb3DQEBCwUAA4IBAQC+sZlfALHhGJ24eNkoa/g4WXHu/5P1PGU7"
                            + "nDhKSawTiul52Ns4P74cmfvTKZWNgWEmKoMC8u4ComHTR5wBsz5CAs8+afmQZnqe"
                            + "/Bf1NrhsAcGwLUAV0XpeuCStg4vI7AWtNimlkkZTgSpB5q7imviMnYM+mFoSvOEV"
                            + "bYdXZTkG54MaXzUyR00jHzMvVRJn1YlLGir4++wESyDHzaSG7mDdRL05mI2nYMRM"
                            + "hypBDDkQAQv+zprYXC1RJeX5LCG6jS2yhKM35rahsRo+2oYini+Oa+nvHuS9qiq4"
                            + "JDr0GJg+dvIUW6XjEV4wqjsyKeu1sZZc1fncdd4pZDLsjx3P6nlZ-----END CERTIFICATE-----")
                    .inputStream();
            try {
                X509TrustManager trustManager = createTrustManager(stream);

                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Passing no key managers means no client certificate is offered. A null
                // SecureRandom lets the provider use its default.
                sslContext.init(null, new TrustManager[] { trustManager }, null);
                sslSocketFactory = sslContext.getSocketFactory();
                if (sslSocketFactory == null) {
                    throw new RuntimeException("sslSocketFactory is null");
                }
            } catch (GeneralSecurityException e) {
                throw new RuntimeException(e);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On this fallback path the result trusts whatever the device trusts. An error thrown
            // here is not caught and escapes the constructor.
            sslSocketFactory = createSocketFactory(createDefaultTrustManager());
        }
        return sslSocketFactory;
    }

    /**
     * Wraps one trust manager in a TLS context. A GeneralSecurityException surfaces as an
     * AssertionError, which its caller does not catch.
     */
    private SSLSocketFactory createSocketFactory(TrustManager trustManager) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] { trustManager }, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new AssertionError();
        }
    }

    private X509TrustManager createTrustManager(InputStream inputStream) throws KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        // Reads every certificate in the stream. An empty result is rejected, because a trust
        // store with no entries would refuse every server.
        Collection<? extends Certificate> certificates = CertificateFactory.getInstance("X.509").generateCertificates(
                inputStream);
        if (certificates.isEmpty()) {
            throw new IllegalArgumentException("expected non-empty set of trusted certificates");
        }

        // Put the certificates in a key store.
        char[] password = "password".toCharArray();
        KeyStore keyStore = createKeyStore(password);
        int index = 0;
        for (Certificate certificate : certificates) {
            // Aliases are "0", "1" and so on, in parse order; they only need to be unique within
            // this store.
            keyStore.setCertificateEntry(Integer.toString(index++), certificate);
        }

        // Use it to build an X509 trust manager.
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory
                .getDefaultAlgorithm());
        // From here the factory trusts exactly the certificates placed in keyStore instead of the
        // system set.
        trustManagerFactory.init(keyStore);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // Exactly one X509TrustManager is required, since SSLContext.init receives only that one.
        // Anything else throws and so leads to the fallback.
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
        }
        return (X509TrustManager) trustManagers[0];
    }

    private KeyStore createKeyStore(char[] password) throws KeyStoreException, NoSuchAlgorithmException,
            CertificateException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load with a null stream initializes an empty store instead of reading one.
            keyStore.load(null, password);
            return keyStore;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    // Falls back to the platform's trusted certificates.
    private X509TrustManager createDefaultTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            // Returns the first X509 trust manager found. If there is none, IllegalStateException
            // escapes to the constructor.
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
            throw new IllegalStateException("No default X509TrustManager");
        } catch (GeneralSecurityException e) {
            throw new AssertionError(e);
        }
    }

    private HostnameVerifier createHostnameVerifier() {
        // Uses the process-wide default verifier, which checks the certificate's names against the
        // requested host.
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    /**
     * Starts every request with the same headers: keep-alive, a fixed platform value, and the
     * device model and OS release taken from Build.
     */
    private Request.Builder defaultHeaders() {
        return new Request.Builder().addHeader("Connection", "keep-alive")
                .addHeader("platform", "1").addHeader("phoneModel", Build.MODEL)
                .addHeader("systemVersion", Build.VERSION.RELEASE);
    }

    /**
     * Posts rather than calls, so the listener runs on the main thread. The null check happens at
     * delivery time, so a null listener simply drops the result.
     */
    private <T> void deliverSuccess(final T reply, final HttpListener<T> listener) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onHttpListener(true, reply);
                }
            }
        });
    }

    /**
     * Makes the same main-thread hand-off as deliverSuccess, with success set to false.
     */
    private <T> void deliverFailure(final T reply, final HttpListener<T> listener) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onHttpListener(false, reply);
                }
            }
        });
    }

    /**
     * Returns an object whose only entry maps "error" to msg. put only fails for a null key or a
     * non-finite number, so a string message is always stored.
     */
    private JSONObject createErrorJson(String msg) {
        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("error", (Object) msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorJson;
    }

    /**
     * The one setting that points every host the app names at another server: the system property
     * "mmshow.server" (scheme, host and port, e.g. "http://127.0.0.1:8080"). Unset, each request goes
     * to the host the code names, over https with the pinned certificate.
     */
    public static final String SERVER_PROPERTY = "mmshow.server";

    public static String buildHttpUrl(String domain, String uri) {
        String server = System.getProperty(SERVER_PROPERTY);
        String uri_ = server != null ? server + uri : "http://" + domain + uri;
        return uri_;
    }

    /**
     * Works like buildHttpUrl but uses https when the property is unset. When it is set, the
     * property's own scheme wins, so an http override also turns these calls into plain http.
     */
    public static String buildHttpsUrl(String domain, String uri) {
        String server = System.getProperty(SERVER_PROPERTY);
        String uri_ = server != null ? server + uri : "https://" + domain + uri;
        return uri_;
    }

    /**
     * @return params if not null, otherwise return an empty params
     */
    public static RequestParams orEmpty(RequestParams params) {
        // Lets callers avoid passing null to the POST methods, whose body builder reads params
        // without a null check.
        return params == null ? new RequestParams() : params;
    }

    /**
     * unicode转化为字符串
     * 
     * @param unicodeStr
     *            16进制的unicode字符串
     * @return 转换后的字符串
     */
    public static String unescapeUnicode(String unicodeStr) {
        // Turns Unicode escapes (a backslash, a u and four hex digits) into characters, and
        // backslash t, r, n and f into their control characters. A backslash before any other
        // character is dropped. Null input throws from length().
        int len = unicodeStr.length();
        StringBuffer sb = new StringBuffer(len);
        char aChar;
        for (int x = 0; x < len;) {
            aChar = unicodeStr.charAt(x++);
            if (aChar == '\\' && x < len) {
                aChar = unicodeStr.charAt(x++);
                // Needs at least four characters after the u. Otherwise the u is kept as a plain
                // character and the backslash is dropped.
                if (aChar == 'u' && x + 4 <= len) {
                    // Read the xxxx
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        aChar = unicodeStr.charAt(x++);
                        switch (aChar) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            // Each hex digit shifts the total left four bits, so the digits 0, 0,
                            // 4 and 1 give 0x41, which is appended as 'A'.
                            value = (value << 4) + aChar - '0';
                            break;
                        case 'a':
                        case 'b':
                        case 'c':
                        case 'd':
                        case 'e':
                        case 'f':
                            value = (value << 4) + 10 + aChar - 'a';
                            break;
                        case 'A':
                        case 'B':
                        case 'C':
                        case 'D':
                        case 'E':
                        case 'F':
                            value = (value << 4) + 10 + aChar - 'A';
                            break;
                        // A non-hex character is logged and consumed without a shift, so it adds
                        // nothing, and the escape still uses up four characters.
                        default:
                            Log.e(logTag, aChar + " is IllegalArgument for unicodeToUtf8");
                            break;
                        }
                    }
                    // Four hex digits make at most 0xFFFF, which fits in a char, so the cast loses
                    // nothing.
                    sb.append((char) value);
                } else {
                    if (aChar == 't') {
                        aChar = '\t';
                    } else if (aChar == 'r') {
                        aChar = '\r';
                    } else if (aChar == 'n') {
                        aChar = '\n';
                    } else if (aChar == 'f') {
                        aChar = '\f';
                    }
                    // Unknown escapes, such as a quote or a second backslash, keep just the
                    // character after the backslash.
                    sb.append(aChar);
                }
            } else {
                // A lone backslash at the very end also lands here, because x < len fails, and it
                // is kept.
                sb.append(aChar);
            }
        }
        return sb.toString();
    }
}
