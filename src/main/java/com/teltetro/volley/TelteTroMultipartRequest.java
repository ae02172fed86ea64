/*
 * Volley POST that builds a multipart/form-data body in memory: text fields first, then each file
 * copied in full, then the closing boundary. The server's reply is decoded to a String for the
 * listener.
 */
package com.teltetro.volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * multipart/form-data 上传文件（及表单字段），应答为文本
 */
public class TelteTroMultipartRequest extends Request<String> {

	/**
	 * The same fixed boundary is used for every request; it must not occur inside any field value
	 * or file content.
	 */
	private static final String BOUNDARY = "----TelteTroBoundary7MA4YWxkTrZu0gW";
	private final Response.Listener<String> listener;
	private final Map<String, File> fileParts;
	private final Map<String, String> params;

	public TelteTroMultipartRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, Map<String, File> fileParts, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.fileParts = fileParts;
		this.params = params;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Each field part is the boundary line, a Content-Disposition header, a blank
					// line, the value and a CRLF, all in UTF-8.
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			if (fileParts != null) {
				for (Map.Entry<String, File> entry : fileParts.entrySet()) {
					File file = entry.getValue();
					// The part's filename is taken from File.getName, and the content type is
					// always application/octet-stream, whatever the file holds.
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"; filename=\"" + file.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					// The whole file is read into the byte buffer; a missing file throws
					// FileNotFoundException, which is an IOException.
					InputStream in = new FileInputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
					} finally {
						// Closed in finally, so a failed read does not leave the file open.
						in.close();
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			// The trailing "--" marks the end of the multipart body; it is written even when both
			// maps are null.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			// Any IOException is rethrown as AuthFailureError, so Volley fails the request through
			// the error listener.
			throw new AuthFailureError(e.getMessage());
		}
		return out.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String text;
		try {
			text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset when the header names one Java does not
			// support.
			text = new String(response.data);
		}
		return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
