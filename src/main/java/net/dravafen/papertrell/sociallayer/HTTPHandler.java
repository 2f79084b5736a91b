/*
 * Every request goes through openConnection, which sets the timeouts and, when a header parameter
 * is given, the Basic Authorization header. GET helpers send the request by reading the response
 * code, and POST helpers write a UTF-8 body first. getStream then returns the body stream only for
 * status 200. Callers own the returned stream or connection and must close or disconnect it.
 */
package net.dravafen.papertrell.sociallayer;

import android.util.Base64;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.dravafen.papertrell.utils.Utils;

/**
 * HttpURLConnection helper for the social layer server. A header parameter (user:password and
 * the like, as the caller builds it) is sent as HTTP basic authorization. The response streams
 * are returned only for HTTP 200, otherwise null.
 */
public class HTTPHandler {

	/**
	 * Milliseconds, used for both the connect timeout and the read timeout, so a stalled server
	 * fails after 30 seconds at each stage.
	 */
	private static final int TIMEOUT = 30000;
	/**
	 * Starts each multipart part and, with two trailing dashes, ends the whole body.
	 */
	private static final String BOUNDARY = "----PapertrellFormBoundary";

	public static InputStream getUpdatedWebResponse(String url) throws IOException {
		// A null header parameter means no Authorization header is sent.
		return getUpdatedWebResponse(url, null);
	}

	public static InputStream getUpdatedWebResponse(String url, String headerParam) throws IOException {
		// Null comes back both when the server cannot be reached and when the status is not 200.
		return getStream(getHttpURLConnection(url, headerParam));
	}

	/**
	 * Opens a GET request; the caller reads the response code. Null when the server cannot be
	 * reached.
	 */
	public static HttpURLConnection getHttpURLConnection(String url, String headerParam) {
		try {
			HttpURLConnection connection = openConnection(url, headerParam);
			// Reading the response code sends the request and waits for the status, so connect
			// failures and timeouts surface here and become a null return.
			connection.getResponseCode();
			return connection;
		} catch (IOException e) {
			Utils.Logd("HTTPHandler", "HTTPHandler getHttpURLConnection :- " + e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * Posts the sign-up body (XML, may be null) with the header parameter.
	 */
	public static InputStream getUpdatedWebResponseSignUp(String url, String headerParam, String body) throws IOException {
		HttpURLConnection connection = openConnection(url, headerParam);
		// A null body is sent as an empty body, so the request is still a POST with a
		// Content-Type.
		write(connection, "text/xml", body == null ? "" : body);
		return getStream(connection);
	}

	/**
	 * Posts the body; the caller reads the response from the returned connection.
	 */
	public static HttpURLConnection postUpdatedWebRequest(String url, String accept, String body) throws IOException {
		HttpURLConnection connection = openConnection(url, null);
		// The accept value is also used as the body's Content-Type, so "text/xml" is sent as
		// "text/xml; charset=utf-8".
		connection.setRequestProperty("Accept", accept);
		write(connection, accept, body);
		return connection;
	}

	/**
	 * Posts the fields as multipart/form-data; the value of "file" is the path of a file to
	 * upload.
	 */
	public static InputStream postFormData(String url, HashMap<String, String> fields) throws IOException {
		HttpURLConnection connection = openConnection(url, null);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(connection.getOutputStream());
		// Each field becomes one part: boundary line, headers, a blank line, the content, then
		// CRLF. HashMap iteration order decides the order of the parts.
		for (Map.Entry<String, String> field : fields.entrySet()) {
			out.writeBytes("--" + BOUNDARY + "\r\n");
			// Only the key "file" is read from disk. The file's own name goes into filename, and
			// its bytes are copied in 8192-byte chunks.
			if (field.getKey().equals("file")) {
				File file = new File(field.getValue());
				out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
				out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
				FileInputStream in = new FileInputStream(file);
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				in.close();
			} else {
				out.writeBytes("Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n");
				// Values are encoded as UTF-8 because writeBytes keeps only the low byte of each
				// char. writeBytes is used only for the ASCII framing.
				out.write(field.getValue().getBytes("UTF-8"));
			}
			out.writeBytes("\r\n");
		}
		// The closing boundary lets the server see that the last part has ended.
		out.writeBytes("--" + BOUNDARY + "--\r\n");
		// Closing the stream completes the body before getStream asks for the status.
		out.close();
		return getStream(connection);
	}

	private static HttpURLConnection openConnection(String url, String headerParam) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		if (headerParam != null) {
			// NO_WRAP keeps the encoded text on one line, which a header value needs. For example,
			// "a:b" becomes "Basic YTpi".
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.encodeToString(headerParam.getBytes("UTF-8"), Base64.NO_WRAP));
		}
		return connection;
	}

	private static void write(HttpURLConnection connection, String contentType, String body) throws IOException {
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		// The charset suffix matches the UTF-8 bytes written below.
		connection.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
	}

	private static InputStream getStream(HttpURLConnection connection) throws IOException {
		// Any status other than 200, even 201 or 204, gives null, the same result as a null
		// connection.
		if (connection != null && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return connection.getInputStream();
		}
		return null;
	}
}
