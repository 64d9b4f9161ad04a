/*
 * Logs each HTTP exchange through LogManager as a start entry and an end entry that share one
 * trace id, which is also sent to the server in the mm-trace-id header. On success it buffers the
 * whole response body, unzips a copy when the body is gzip-encoded, and reads a business code from
 * the first bytes of the body. On any failure it maps the exception to a numeric code, starts
 * pings through trace() and rethrows. A few high-frequency paths are logged at most once every ten
 * minutes.
 */
package com.melnotia.maimai.net.http;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;
import android.util.Log;

import com.melnotia.log.Logger;
import com.melnotia.maimai.common.util.ClipboardUtils;
import com.melnotia.maimai.log.LogManager;
import com.melnotia.maimai.UrlConfig;
import com.nettools.ping.Ping;
import com.nettools.ping.model.PingResult;
import com.nettools.ping.model.PingStats;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

public final class AppLogInterceptor implements Interceptor {
    private static final String TAG = "AppLogInterceptor";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Paths whose logging is throttled, each mapped to the time in milliseconds of its last logged
     * request. The initial 0 makes the first request on each path old enough to be logged; paths
     * not in the map are always logged.
     */
    private Map<String, Long> pathFilterMaps = new HashMap<String, Long>() {
        {
            put("/wallet/broadcast/getList", 0L);
            put("/room/heartbeat/heartbeat", 0L);
            put("/support/report/traceInfo", 0L);
        }
    };

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String path = request.url().encodedPath();
        // A new trace id is taken for every request, including throttled ones that pass through
        // without logging.
        long traceId = LogManager.getInstance().addAndGetTrackId();

        //因为请求太频繁，所以只记录10分钟
        if (pathFilterMaps.get(path) != null) {
            // Within 600,000 ms of the last logged request, the path skips all logging and the
            // trace header. Example: a request at time t is logged and stamps t; one at t+5 min
            // passes straight through; one at t+11 min is logged and stamps the new time.
            if (System.currentTimeMillis() - pathFilterMaps.get(path) < 10 * 60 * 1000) {
                return chain.proceed(request);
            }
            pathFilterMaps.put(path, System.currentTimeMillis());
        }

        Logger.tag(TAG).debugAll("Request {url: \"%s\"}", request.url());
        // The hs entry marks the start with codes 0 and 0; the success path and the failure path
        // below each write a matching he entry with the same trace id.
        LogManager.getInstance().insertLogItem("hs", traceId, path, 0, 0);

        try {
            Request newRequest = request.newBuilder()
                    .header("mm-trace-id", traceId + "")
                    .build();
            Response response = chain.proceed(newRequest);

            ResponseBody responseBody = response.body();
            long contentLength = responseBody.contentLength();
            BufferedSource source = responseBody.source();
            // Pulling the full body into the source's buffer lets the peeks and clones below read
            // it while the caller still receives the body unconsumed.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();
            if ("gzip".equalsIgnoreCase(response.headers().get("Content-Encoding"))) {
                GzipSource gzippedResponseBody = null;
                try {
                    // Decompression reads from a peek and writes into a fresh Buffer, so only this
                    // local variable holds plain text and the response keeps its compressed bytes.
                    // The finally block closes the GzipSource even when the gzip data is
                    // malformed.
                    gzippedResponseBody = new GzipSource(buffer.peek());
                    buffer = new Buffer();
                    buffer.writeAll(gzippedResponseBody);
                } finally {
                    if (gzippedResponseBody != null) {
                        gzippedResponseBody.close();
                    }
                }
            }
            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(UTF8);
            }
            // Default business code, kept when the body is empty, has no comma in its first 30
            // bytes, or holds a non-numeric value.
            int code = 200;
            // contentLength is -1 when the length is unknown, so only a declared length of zero
            // skips the parse.
            if (contentLength != 0) {
                if(ClipboardUtils.isDebug()) {
                    printLog(request, response, buffer, charset);
                }

                // Reads at most 30 bytes and assumes the code is the first field. Example:
                // {"code":401,"msg":"x"} splits on the comma to {"code":401, then after the colon
                // to 401, so code becomes 401; {"msg":"x","code":1} yields "x", which fails to
                // parse and leaves 200.
                String codeStr = buffer.peek().readString(Math.min(30, buffer.size()), charset);
                Logger.tag(TAG).debug("code string = " + codeStr);
                if (!TextUtils.isEmpty(codeStr) && codeStr.contains(",")) {
                    String codeItem = codeStr.split(",")[0];
                    if (codeItem.contains(":")) {
                        codeItem = codeItem.split(":")[1];
                        try {
                            code = Integer.valueOf(codeItem.trim());
                        } catch (NumberFormatException ignored) {
                            // 非数字的字段值不作为业务码
                        }
                        Logger.tag(TAG).debug("code code= " + code);
                    }
                }
            }

            Logger.tag(TAG).debugAll("Response{url: \"%s\", code: %s, result: \"OK\"", request.url(), response.code());
            LogManager.getInstance().insertLogItem("he", traceId, path, response.code(), code);

            return response;
        } catch (Throwable e) {
            Logger.tag(TAG).debugAll("Response{url: \"%s\", message: \"%s\", result: \"ERROR\"", request.url(), e.toString());

            int code;
            // Example: a timeout gives 1001, an unknown host 1002, anything else 1000; the same
            // value fills both code columns of the he entry.
            if (e instanceof SocketTimeoutException) {
                code = 1001;
            } else if (e instanceof NetworkErrorException || e instanceof UnknownHostException) {
                code = 1002;
            } else {
                code = 1000;
            }

            trace();

            LogManager.getInstance().insertLogItem("he", traceId, path, code, code);

            throw e;
        }
    }

    /**
     * Starts two ping runs of five probes each with a 2000 timeout, one to the API host and one to
     * a fixed public host; results and errors are only logged. The API host is the text after the
     * first // in apiUrl.
     */
    private void trace() {
        Ping.to(UrlConfig.UrlStrings.apiUrl.split("//")[1])
                .timeout(2000)
                .count(5)
                .start(new Ping.Listener() {
                    @Override
                    public void onFinished(PingStats pingStats) {
                        Logger.debugAll("ping PingStats %s", pingStats);
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.debugAll("ping Exception", e);
                    }

                    @Override
                    public void onResult(PingResult pingResult) {
                        Logger.debugAll("ping PingResult %s", pingResult);
                    }
                });


        Ping.to("www.google.com")
                .timeout(2000)
                .count(5)
                .start(new Ping.Listener() {
                    @Override
                    public void onFinished(PingStats pingStats) {
                        Logger.debugAll("ping PingStats %s", pingStats);
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.debugAll("ping Exception", e);
                    }

                    @Override
                    public void onResult(PingResult pingResult) {
                        Logger.debugAll("ping PingResult %s", pingResult);
                    }
                });
    }

    /**
     * Debug-only dump of the request and response headers and the body; the body is read from a
     * clone so the shared buffer keeps its bytes for the business-code parse that follows.
     */
    private void printLog(Request request, Response response, Buffer buffer, Charset charset) {
        Log.println(Log.DEBUG, TAG,
                "\n\uD83D\uDE00" +
                        "\n===========================Header===========================" +
                        "\nMethod          : " + request.method() +
                        "\nRequest  url    : " + request.url() +
                        "\nRequest  args   : " + request.toString() +
                        "\nRequest  headers: " + request.headers() +
                        "\nResponse headers: " + response.headers() +
                        "\n============================Body============================" +
                        "\n" + buffer.clone().readString(charset) +
                        "\n\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07End\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07\ud83d\ude07" +
                        "\n\n");
    }
}
