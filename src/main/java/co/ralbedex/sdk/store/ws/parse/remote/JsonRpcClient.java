package co.ralbedex.sdk.store.ws.parse.remote;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;
import com.thetransactioncompany.jsonrpc2.client.JSONRPC2Session;
import com.thetransactioncompany.jsonrpc2.client.JSONRPC2SessionException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * One JSON-RPC 2.0 call (a method with named params) to a web service URL. executeRequest does the
 * network work, so it must not run on the main thread.
 */
public class JsonRpcClient {

	private static int requestId = 0;

	private final String url;

	private final String methodName;

	private Map<String, Object> requestParams;

	public JsonRpcClient(String url, String methodName) {
		this.url = url;
		this.methodName = methodName;
	}

	/**
	 * @param requestParams the named params, null for none
	 */
	public void setRequestParams(Map<String, Object> requestParams) {
		this.requestParams = requestParams;
	}

	public JSONRPC2Response executeRequest() throws MalformedURLException, JSONRPC2SessionException {
		JSONRPC2Session session = new JSONRPC2Session(new URL(url));
		return session.send(new JSONRPC2Request(methodName, requestParams, nextRequestId()));
	}

	private static synchronized int nextRequestId() {
		return ++requestId;
	}
}
