/*
 * Builds the whole request body in memory when Volley asks for it: each text part, then each file
 * part, each opened by a boundary line, then the closing boundary. The same boundary string goes
 * into the content-type header so the server can split the body. The reply is passed unparsed to
 * the listener given to the constructor, with cache headers read from it.
 */
package com.garretor.helper.volleyMultipart;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A multipart/form-data request: the text parts come from getParams and the file parts from
 * getByteData, which subclasses override. The reply is delivered as the raw NetworkResponse.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * Fixed once per request at construction, so the header and the body always use the same
     * value: the prefix followed by the current time in milliseconds.
     */
    private final String boundary = "garretor-" + System.currentTimeMillis();
    private Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * The file parts, keyed by form-field name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Example: key "user_id" with value "7" writes "--garretor-<millis>", CRLF,
                    // "Content-Disposition: form-data; name="user_id"", a blank line, then "7" and
                    // CRLF. The parts follow the map's iteration order.
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
                    write(out, entry.getValue() + "\r\n");
                }
            }
            // File parts always come after all text parts, and each also carries a filename and a
            // Content-Type line.
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: " + part.type + "\r\n\r\n");
                    // The file bytes go in as they are, not encoded, between the part headers and
                    // the closing CRLF.
                    out.write(part.content);
                    write(out, "\r\n");
                }
            }
            // The final boundary with two trailing dashes ends the body, even when there are no
            // parts at all.
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    private void write(ByteArrayOutputStream out, String text) throws IOException {
        // Encoded as UTF-8, so non-ASCII field names and values are sent as UTF-8 bytes.
        out.write(text.getBytes("UTF-8"));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Response.success delivers the NetworkResponse itself, so the listener gets status,
        // headers and raw data.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /**
     * One file part: its file name, bytes and mime type.
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;
        private String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
