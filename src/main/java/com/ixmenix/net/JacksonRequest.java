/*
 * Sends a Volley request whose parameters travel as a UTF-8 form-urlencoded body, and turns the
 * JSON reply into an object of the requested type. Volley calls getBody, which hands getParams and
 * getParamsEncoding to encodeParameters. For the reply, parseNetworkResponse gets text from
 * getResponseString, which gunzips the bytes through decompressResponse when they start with the
 * gzip signature. The text is then parsed twice: once as the ROResp envelope, and once for its
 * "data" field into the target type, and the envelope's code and msg are copied onto the result.
 */
package com.ixmenix.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.ixmenix.utils.Jackson;
import com.ixmenix.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.codehaus.jackson.JsonNode;

public class JacksonRequest<T> extends JsonRequest<T> {

    /**
     * Target class for the "data" field; unless it is ROResp itself, it must be an ROResp
     * subclass, because parseNetworkResponse casts the result to ROResp to copy code and msg.
     */
    private Class<T> mType;
    private Map<String, String> mHeader;
    private Map<String, String> mParams;
    private Context mContext;

    private static final String PARAMS_ENCODING = "UTF-8";
    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";
    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    private static final String ENCODING_GZIP = "gzip";

    public JacksonRequest(Context context, int method, String url,
                          Map<String, String> params, Map<String, String> header, Class<T> type,
                          Response.Listener<T> listener, Response.ErrorListener errorListener) {

        // The empty string fills JsonRequest's body argument; the real body comes from the getBody
        // override below.
        super(method, url, "", listener, errorListener);

        this.mParams = params;
        // A null header map becomes an empty one so getHeaders never returns null; a non-null map
        // is stored as given and shared with the caller.
        if (header == null) {
            this.mHeader = new HashMap<String, String>();
        } else {
            this.mHeader = header;
        }
        this.mType = type;
        this.mContext = context;

    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeader;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected String getParamsEncoding() {
        return PARAMS_ENCODING;
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        Map<String, String> params = getParams();
        // There is no body when params are null or empty, as for GET and DELETE, whose parameters
        // NetRequest has already moved into the URL.
        return (params != null && params.size() > 0) ? encodeParameters(params,
                getParamsEncoding()) : null;
    }

    protected byte[] encodeParameters(Map<String, String> params,
                                      String paramsEncoding) {
        // Each pair becomes key=value followed by '&', in the map's iteration order, so {a=1, b=x
        // y} gives "a=1&b=x+y&" with a trailing '&'.
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(),
                        paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(),
                        paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // Only an unknown charset name throws here; it is wrapped unchecked because getBody
            // cannot throw checked exceptions.
            throw new RuntimeException("Encoding not supported: "
                    + paramsEncoding, uee);
        }
    }

    private int getShort(byte[] data) {
        // Joins two bytes big-endian: 0x1f and 0x8b give (0x1f << 8) | 0x8b = 0x1f8b, and the mask
        // stops the second byte from sign-extending.
        return (data[0] << 8) | (data[1] & 0xff);
    }

    @SuppressWarnings("resource")
    private String getResponseString(NetworkResponse response)
            throws IOException {
        byte[] data = decompressResponse(response.data);
        // Decodes with the same UTF-8 name that is used for the parameters.
        return new String(data, getParamsEncoding());
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {

            String jsonString = getResponseString(response);
            // Logging sits in its own try so that a logging failure cannot stop the parse.
            try {
                LogUtils.d("zhima_http", new StringBuffer("返回数据").append("\n").append(jsonString)
                        .append("\n").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            ROResp retdata = Jackson.toObject(jsonString, ROResp.class);

            // The names are compared by simple name, so asking for ROResp itself returns the
            // envelope unchanged, with no cache entry.
            if (ROResp.class.getSimpleName().equals(mType.getSimpleName())) {
                return Response.success((T) retdata, null);
            } else {
                T t = null;
                // Only a zero code has its "data" node parsed; any other code, or a missing
                // "data", falls through to an empty instance built from "{}", so the listener
                // still gets a non-null object carrying code and msg.
                if (retdata.code == 0) {

                    JsonNode node_data = Jackson.toJsonNode(jsonString).get("data");
                    if (node_data != null) {

                        t = Jackson.toObject(Jackson.toJson(node_data), mType);
                    }

                }
                if (t == null) {
                    t = Jackson.toObject("{}", mType);
                }

                ((ROResp) t).code = retdata.code;
                ((ROResp) t).msg = retdata.msg;

                // Cache headers are parsed only on this path.
                return Response.success(t, HttpHeaderParser.parseCacheHeaders(response));
            }

        } catch (Exception e) {
            // Any failure above reaches the error listener as a ParseError, including malformed
            // JSON, gzip errors or a ClassCastException from the casts.
            return Response.error(new ParseError(e));
        }
    }

    protected byte[] decompressResponse(byte[] in) throws IOException {
        GZIPInputStream gis = null;
        ByteArrayOutputStream bos = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(in);
        byte[] result = in;
        try {
            // The mark before the two-byte peek lets reset rewind, so GZIPInputStream reads the
            // stream from its first byte.
            bis.mark(2);
            // 取前两个字节
            byte[] header = new byte[2];
            int bytesRead = bis.read(header);
            // reset输入流到开始位置
            bis.reset();
            // 判断是否是GZIP格式 (前两个字节为 0x1f 0x8b)
            int headerData = getShort(header);
            // An empty array reads -1, and a one-byte array leaves header[1] at 0 and fails the
            // match, so short or plain bodies come back as the original array untouched.
            if (bytesRead != -1 && headerData == 0x1f8b) {
                gis = new GZIPInputStream(bis);
            } else {
                return in;
            }

            byte[] buffer = new byte[8192];

            int n;
            bos = new ByteArrayOutputStream();
            // Copies in 8192-byte chunks until the gzip stream reports its end.
            while ((n = gis.read(buffer, 0, buffer.length)) != -1) {
                bos.write(buffer, 0, n);
            }
            gis.close();
            // 解压完成
            result = bos.toByteArray();
        } finally {
            // The streams are closed on success and on failure alike, and an IOException still
            // propagates to parseNetworkResponse.
            if (gis != null) {
                gis.close();
            }
            if (bos != null) {
                bos.close();
            }
            bis.close();
        }

        return result;
    }

}
