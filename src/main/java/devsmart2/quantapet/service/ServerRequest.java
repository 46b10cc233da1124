package devsmart2.quantapet.service;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * One JSON call to the game server: the method name, its parameters and the secret key are posted
 * as a JSON object, and the reply body is kept as the response.
 */
public class ServerRequest {

	private final String mUrl;
	private final String mMethod;
	private final Map<String, String> mParams;
	private String mResponse;

	public ServerRequest(String url, String method, Map<String, String> params) {
		mUrl = url;
		mMethod = method;
		mParams = params;
	}

	public void call(String secretKey) throws Exception {
		JSONObject request = new JSONObject();
		request.put("method", mMethod);
		request.put("params", new JSONObject(mParams));
		request.put("secretKey", secretKey);

		HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int numRead;
			while ((numRead = in.read(buf)) != -1) {
				body.write(buf, 0, numRead);
			}
			in.close();
			mResponse = body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	public String getResponse() {
		return mResponse;
	}
}
