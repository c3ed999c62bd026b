// Stand-in for Qiniu's UploadManager (not served here): put sends the file by one multipart/form-data POST of
// token, key and file to the zone's first upload host, reporting progress while the bytes go out and the outcome at
// the end, both on the main thread. The cancellation signal is polled before each block of the file.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

import org.json.JSONObject;

public class UploadManager {
    private final Configuration mConfig;
    private final OkHttpClient mClient;

    public UploadManager(Configuration config) {
        mConfig = config;
        mClient = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .writeTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .build();
    }

    public void put(String filePath, final String key, String token, final UpCompletionHandler completionHandler,
                    UploadOptions options) {
        final UploadOptions opts = options != null ? options : new UploadOptions(null, null, false, null, null);
        final File file = filePath == null ? null : new File(filePath);
        // Here a bad file and a missing token both give InvalidArgument, and a null completion
        // handler is not checked; Qiniu gives a bad token its own invalid-token code and throws
        // IllegalArgumentException for a null handler.
        if (file == null || !file.isFile() || token == null || token.length() == 0) {
            complete(completionHandler, key, new ResponseInfo(ResponseInfo.InvalidArgument,
                    file == null || !file.isFile() ? "invalid file" : "invalid token"), null);
            return;
        }
        // Only the first host is tried, and a failed request is not retried, unlike Qiniu, which
        // retries and can fall back to backup hosts.
        String host = mConfig.zone.getUpHosts()[0];
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("token", token);
        if (key != null) {
            body.addFormDataPart("key", key);
        }
        // Every extra parameter is sent here, whereas Qiniu keeps only those whose key starts with
        // "x:" and whose value is not empty.
        if (opts.params != null) {
            for (Map.Entry<String, String> e : opts.params.entrySet()) {
                body.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        MediaType type = MediaType.parse(opts.mimeType != null ? opts.mimeType : "application/octet-stream");
        body.addFormDataPart("file", file.getName(), new FileBody(file, type, key, opts));
        Request request = new Request.Builder().url(host.contains("://") ? host : "http://" + host + "/")
                .post(body.build()).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                boolean cancelled = e instanceof CancelledException;
                complete(completionHandler, key, new ResponseInfo(cancelled ? ResponseInfo.Cancelled
                        : ResponseInfo.NetworkError, cancelled ? "cancelled by user" : e.toString()), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() != null ? response.body().string() : "";
                JSONObject json = null;
                try {
                    json = new JSONObject(text);
                } catch (Exception ignored) {
                    // not JSON: the body is passed on as the error below
                }
                String error = null;
                if (response.code() != 200) {
                    error = json != null && json.has("error") ? json.optString("error") : text;
                }
                complete(completionHandler, key, new ResponseInfo(response.code(), error), json);
            }
        });
    }

    private static void complete(final UpCompletionHandler handler, final String key, final ResponseInfo info,
                                 final JSONObject json) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, json);
            }
        });
    }

    private static class CancelledException extends IOException {
    }

    /** The file part: written in blocks, polling the cancellation signal and reporting progress. */
    private static class FileBody extends RequestBody {
        private final File mFile;
        private final MediaType mType;
        private final String mKey;
        private final UploadOptions mOptions;

        FileBody(File file, MediaType type, String key, UploadOptions options) {
            mFile = file;
            mType = type;
            mKey = key;
            mOptions = options;
        }

        @Override
        public MediaType contentType() {
            return mType;
        }

        @Override
        public long contentLength() {
            return mFile.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = mFile.length();
            long sent = 0;
            int lastPercent = -1;
            byte[] buf = new byte[8192];
            InputStream in = new FileInputStream(mFile);
            try {
                int n;
                while (true) {
                    if (mOptions.cancellationSignal != null && mOptions.cancellationSignal.isCancelled()) {
                        throw new CancelledException();
                    }
                    if ((n = in.read(buf)) == -1) {
                        break;
                    }
                    sink.write(buf, 0, n);
                    sent += n;
                    final double percent = total == 0 ? 1 : (double) sent / total;
                    if (mOptions.progressHandler != null && (int) (percent * 100) != lastPercent) {
                        lastPercent = (int) (percent * 100);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mOptions.progressHandler.progress(mKey, percent);
                            }
                        });
                    }
                }
            } finally {
                in.close();
            }
        }
    }
}
