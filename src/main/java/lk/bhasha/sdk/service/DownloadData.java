package lk.bhasha.sdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import lk.bhasha.sdk.model.DownloadDataBuilder;

/**
 * Makes one HTTP request on a background thread and hands the answer to the listeners on the
 * main thread.
 */
public class DownloadData {

    private static final String TAG = DownloadData.class.getSimpleName();
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    public interface DownloadListener {
        /**
         * A 2xx answer. code is the HTTP status.
         */
        void onDownloadSuccess(String response, int requestCode, int code);

        /**
         * Any other answer, with its body and HTTP status, or code 0 with the error text when no
         * answer came.
         */
        void onDownloadFailed(String response, int requestCode, int code);
    }

    private final Context context;
    private final DownloadDataBuilder builder;
    private final HashMap<String, DownloadListener> listeners = new HashMap<>();

    public DownloadData(Context context, DownloadDataBuilder builder) {
        this.context = context;
        this.builder = builder;
    }

    /**
     * Reusing a name replaces the earlier listener.
     */
    public DownloadData setOnDownloadListener(String name, DownloadListener listener) {
        listeners.put(name, listener);
        return this;
    }

    /**
     * When the system property "dina.server" is set (e.g. "http://127.0.0.1:8765"), it replaces
     * the scheme, host and port of url; the path and query are kept. Otherwise url is returned
     * unchanged.
     */
    public static String toServer(String url) {
        String server = System.getProperty("dina.server");
        if (server == null || server.equals(""))
            return url;
        try {
            if (server.endsWith("/"))
                server = server.substring(0, server.length() - 1);
            return server + new URL(url).getFile();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return url;
        }
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request();
            }
        }).start();
    }

    private void request() {
        int code = 0;
        String response;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(toServer(builder.getUrl())).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(builder.getMethod());
            if (builder.getHeaders() != null) {
                for (Map.Entry<String, String> header : builder.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (builder.getRawData() != null && !builder.getMethod().equals("GET")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(builder.getRawData().getBytes("UTF-8"));
                outputStream.close();
            }
            code = connection.getResponseCode();
            InputStream inputStream = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            response = readStream(inputStream);
        } catch (IOException e) {
            Log.e(TAG, "Request failed: " + builder.getUrl(), e);
            response = e.toString();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        notifyListeners(response, code);
    }

    private static String readStream(InputStream inputStream) throws IOException {
        if (inputStream == null)
            return "";
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
        inputStream.close();
        return outputStream.toString("UTF-8");
    }

    private void notifyListeners(final String response, final int code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners.values()) {
                    if (code >= 200 && code < 300)
                        listener.onDownloadSuccess(response, builder.getRequestCode(), code);
                    else
                        listener.onDownloadFailed(response, builder.getRequestCode(), code);
                }
            }
        });
    }
}
