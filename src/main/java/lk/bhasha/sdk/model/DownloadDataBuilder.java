package lk.bhasha.sdk.model;

import java.util.HashMap;

/**
 * Describes one HTTP request for DownloadData.
 */
public class DownloadDataBuilder {

    private String url;
    private int requestCode;
    private String method;
    private String rawData;
    private HashMap<String, String> headers = new HashMap<>();

    public DownloadDataBuilder init(String url, int requestCode, String method) {
        this.url = url;
        this.requestCode = requestCode;
        this.method = method;
        return this;
    }

    /**
     * The request body, sent as is.
     */
    public DownloadDataBuilder setRawData(String rawData) {
        this.rawData = rawData;
        return this;
    }

    public DownloadDataBuilder setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getMethod() {
        return method;
    }

    public String getRawData() {
        return rawData;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }
}
