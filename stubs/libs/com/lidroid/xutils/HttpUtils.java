// Stand-in for xUtils 2's HttpUtils (not served by any registry): send and download over
// java.net.HttpURLConnection on a background thread; callbacks are posted to the main looper.
// A 2xx reply calls onSuccess, any other status onFailure with an HttpException holding the code.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.Header;
import org.apache.http.message.BufferedHeader;
import org.apache.http.util.CharArrayBuffer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private int connectTimeout = 15000;
    private int soTimeout = 15000;

    public HttpUtils() {
    }

    public HttpUtils configTimeout(int timeout) {
        this.connectTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        this.soTimeout = timeout;
        return this;
    }

    /**
     * Returns nothing, so a request started here cannot be cancelled. xUtils 2's send returns an
     * HttpHandler for that.
     */
    public <T> void send(final HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        start(callBack, new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(method, url, params);
                    int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        fail(callBack, new HttpException(code, conn.getResponseMessage()));
                        return;
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    InputStream in = conn.getInputStream();
                    try {
                        // With no callback passed, send never calls onLoading. xUtils 2 reports
                        // loading progress for send as well as for download.
                        copy(in, body, -1, null);
                    } finally {
                        in.close();
                    }
                    @SuppressWarnings("unchecked")
                    T result = (T) new String(body.toByteArray(), charsetOf(conn.getContentType()));
                    succeed(callBack, new ResponseInfo<T>(result, headersOf(conn)));
                } catch (IOException e) {
                    fail(callBack, new HttpException(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    public void download(String url, String target, RequestCallBack<File> callBack) {
        download(HttpMethod.GET, url, target, null, callBack);
    }

    public void download(String url, String target, RequestParams params, RequestCallBack<File> callBack) {
        download(HttpMethod.GET, url, target, params, callBack);
    }

    public void download(final HttpMethod method, final String url, final String target,
                         final RequestParams params, final RequestCallBack<File> callBack) {
        start(callBack, new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                File file = new File(target);
                try {
                    conn = open(method, url, params);
                    int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        fail(callBack, new HttpException(code, conn.getResponseMessage()));
                        return;
                    }
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        copy(in, out, conn.getContentLengthLong(), callBack);
                    } finally {
                        out.close();
                        in.close();
                    }
                    succeed(callBack, new ResponseInfo<File>(file, headersOf(conn)));
                } catch (IOException e) {
                    // A partial file is removed so that "file exists" still means "downloaded".
                    file.delete();
                    fail(callBack, new HttpException(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private HttpURLConnection open(HttpMethod method, String url, RequestParams params) throws IOException {
        List<Object[]> bodyParams = params == null ? new ArrayList<Object[]>() : params.getBodyParams();
        if (method == HttpMethod.GET && !bodyParams.isEmpty()) {
            url = url + (url.indexOf('?') < 0 ? "?" : "&") + urlEncoded(bodyParams);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(soTimeout);
        conn.setRequestMethod(method.name());
        if (params != null) {
            for (String[] header : params.getHeaders()) {
                conn.addRequestProperty(header[0], header[1]);
            }
        }
        if (method == HttpMethod.POST) {
            byte[] body;
            if (params != null && params.hasFile()) {
                String boundary = UUID.randomUUID().toString().replace("-", "");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                body = multipart(bodyParams, boundary);
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                body = urlEncoded(bodyParams).getBytes("UTF-8");
            }
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        return conn;
    }

    private static String urlEncoded(List<Object[]> bodyParams) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Object[] param : bodyParams) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode((String) param[0], "UTF-8")).append('=');
            if (param[1] != null) {
                sb.append(URLEncoder.encode(param[1].toString(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static byte[] multipart(List<Object[]> bodyParams, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object[] param : bodyParams) {
            String name = (String) param[0];
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary).append("\r\n");
            if (param[1] instanceof File) {
                File file = (File) param[1];
                head.append("Content-Disposition: form-data; name=\"").append(name)
                        .append("\"; filename=\"").append(file.getName()).append("\"\r\n");
                head.append("Content-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes("UTF-8"));
                // A missing file fails the whole request, as the body cannot be built.
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, out, -1, null);
                } finally {
                    in.close();
                }
            } else {
                head.append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n");
                head.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
                if (param[1] != null) {
                    head.append(param[1]);
                }
                out.write(head.toString().getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    /** Real headers only (index 0, the status line, has no key), in the order the server sent them. */
    private static Header[] headersOf(HttpURLConnection conn) {
        List<Header> headers = new ArrayList<Header>();
        for (int i = 0; ; i++) {
            String value = conn.getHeaderField(i);
            if (value == null) {
                break;
            }
            String key = conn.getHeaderFieldKey(i);
            if (key == null) {
                continue;
            }
            CharArrayBuffer buffer = new CharArrayBuffer(key.length() + 2 + value.length());
            buffer.append(key);
            buffer.append(": ");
            buffer.append(value);
            headers.add(new BufferedHeader(buffer));
        }
        return headers.toArray(new Header[headers.size()]);
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    try {
                        return Charset.forName(part.substring(8).trim().replace("\"", ""));
                    } catch (RuntimeException ignored) {
                        // An unknown charset falls back to UTF-8.
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out, final long total,
                             final RequestCallBack<?> progress) throws IOException {
        byte[] buf = new byte[8192];
        long current = 0;
        long reported = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            current += n;
            // Progress is posted after each further 64 KiB and once more at the end, and only when
            // the server gave a length. xUtils 2 instead spaces onLoading calls by the callback's
            // rate in milliseconds.
            if (progress != null && total > 0 && (current - reported >= 64 * 1024 || current == total)) {
                reported = current;
                final long now = current;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // isUploading is always false, because a POST body gets no progress calls
                        // here. xUtils 2 also reports upload progress.
                        progress.onLoading(total, now, false);
                    }
                });
            }
        }
    }

    private static void start(final RequestCallBack<?> callBack, Runnable task) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(task);
    }

    private static <T> void succeed(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private static void fail(final RequestCallBack<?> callBack, final HttpException e) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
