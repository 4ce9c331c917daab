/*
 * Wraps one pooled, thread-safe Apache HttpClient behind GET and POST helpers that return a
 * response body either as a String or as a raw InputStream. Each public call builds its request
 * through a create* method, then passes it to executeHttpRequest and checks the status. The
 * create* methods stamp the User-Agent header and, when a session id is given, a JSESSIONID
 * cookie. Any status other than 200 has its entity consumed and becomes an Exception carrying the
 * status line. The single instance is built at class load, and getInstance and getHttpClient
 * return that same object. Redirects are not followed, so a 3xx response also ends as an
 * exception.
 */
package com.jalbenia.commons.net;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpClientImp {

	/**
	 * Pool caps: 16 connections in total and at most 8 to any one route (scheme plus host), so two
	 * busy hosts can fill the pool between them.
	 */
	private static final int MAX_CONNECTION = 16;
	private static final int MAX_CONNECTIONS_PER_ROUTE = 8;
	/**
	 * Milliseconds; used here for the connect, read and pool-wait timeouts, and by UrlConnectImp
	 * for its connect timeout.
	 */
	public static final int TIMEOUT = 4000;
	private static final String CLIENT_VERSION_HEADER = "User-Agent";
	private static final String DEFAULT_CLIENT_VERSION = "com.norrivo";
	public static final String COOKIE = "Cookie";
	/**
	 * Prefix for the Cookie header value, so a session id "abc" is sent as "JSESSIONID=abc".
	 */
	public static final String SESSIONID= "JSESSIONID=";

	/**
	 * Gives the same cap to every route; createHttpParams puts it into the pool parameters.
	 */
	private static final ConnPerRoute CONN_PER_ROUTE = new ConnPerRoute() {
		public int getMaxForRoute(HttpRoute route) {
			return MAX_CONNECTIONS_PER_ROUTE;
		}
	};
	// Built after CONN_PER_ROUTE, which createHttpClient reads.
	private static HttpClientImp INSTANCE = new HttpClientImp();

	/**
	 * Shared by every caller and thread; its ThreadSafeClientConnManager is what lets concurrent
	 * requests use it.
	 */
	private final HttpClient mHttpClient;
	/**
	 * Sent as the User-Agent on every request this class builds; fixed at construction.
	 */
	private final String mClientVersion;

	public static HttpClientImp getHttpClient() {
		return INSTANCE;
	}

	private HttpClientImp() {
		mHttpClient = createHttpClient();
		mClientVersion = DEFAULT_CLIENT_VERSION;
	}

	public static HttpClientImp getInstance() {
		return INSTANCE;
	}

	/**
	 * Posts json as the request body, with each pair of headers as a request header. Returns the
	 * body only on 200, like the form posts below.
	 */
	public String postForString(String url, String json, List<NameValuePair> headers) throws Exception{
		HttpResponse response = executeHttpRequest(createJsonHttpPost(url, json, headers));
		// Consuming the entity before throwing returns the connection to the pool, so a failed
		// call does not hold one of the 8 per-route slots.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			response.getEntity().consumeContent();
			throw new Exception(response.getStatusLine().toString());
		}
		// UTF-8 is used only when the response names no charset; the form and GET helpers fall
		// back to the library default instead.
		return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	}

	public String postForString(String url, String json) throws Exception{
		// With an empty header list, createJsonHttpPost adds only the User-Agent header.
		return postForString(url, json, new ArrayList<NameValuePair>());
	}

	public String postForString(String url, List<NameValuePair> paras) throws Exception{
		// A null session id means createHttpPost adds no Cookie header.
		return postFormForString(url, null, paras);
	}

	public String postForString(String url, NameValuePair para) throws Exception{
		List<NameValuePair> paras = new ArrayList<NameValuePair>();
		paras.add(para);
		return postFormForString(url, null, paras);
	}

	/**
	 * Shared body of the form-post overloads: builds a URL-encoded POST, executes it and reads the
	 * whole body on 200.
	 */
	private String postFormForString(String url,String sessionId, List<NameValuePair> paras) throws Exception{
		HttpPost post = createHttpPost(url,sessionId, paras);
		HttpResponse response = executeHttpRequest(post);
		String result = null;
		// The 401 and 404 branches act exactly like default, so every non-200 status throws with a
		// message such as "HTTP/1.1 404 Not Found".
		switch (response.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			try {
				// A ParseException is rewrapped, while an IOException raised during the read
				// passes through as declared.
				result = EntityUtils.toString(response.getEntity());
			} catch (ParseException e) {
				throw new Exception(e.getMessage());
			}
			break;
		case HttpStatus.SC_UNAUTHORIZED:
			response.getEntity().consumeContent();
			throw new Exception(response.getStatusLine().toString());
		case HttpStatus.SC_NOT_FOUND:
			response.getEntity().consumeContent();
			throw new Exception(response.getStatusLine().toString());
		default:
			response.getEntity().consumeContent();
			throw new Exception(response.getStatusLine().toString());
		}

		return result;
	}
	
	public String postForString(String url,String sessionId, NameValuePair para) throws Exception{
		List<NameValuePair> paras = new ArrayList<NameValuePair>();
		paras.add(para);
		return postFormForString(url, sessionId, paras);
	}
	
	/**
	 * Returns the live body on 200; the caller owns the stream, and the pooled connection stays in
	 * use until it is read to the end or closed.
	 */
	public InputStream postForStream(String url,String sessionId, List<NameValuePair> paras)throws Exception{
		HttpPost post = createHttpPost(url,sessionId, paras);
		HttpResponse response = executeHttpRequest(post);
		InputStream result = null;
		switch (response.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			try {
				result = response.getEntity().getContent();
			} catch (ParseException e) {
				throw new Exception(e.getMessage());
			}
			break;
		case HttpStatus.SC_UNAUTHORIZED:
			response.getEntity().consumeContent();
			throw new Exception(response.getStatusLine().toString());
		case HttpStatus.SC_NOT_FOUND:
			response.getEntity().consumeContent();
			throw new Exception(response.getStatusLine().toString());
		default:
			response.getEntity().consumeContent();
			throw new Exception(response.getStatusLine().toString());
		}

		return result;
	}
	
	public InputStream postForStream(String url,String sessionId, NameValuePair para) throws Exception{
		List<NameValuePair> paras = new ArrayList<NameValuePair>();
		paras.add(para);
		return postForStream(url, sessionId, paras);
	}

	public String getForString(String url) throws Exception {
		// A null cookie means the request carries no Cookie header.
		return getForString(url, null);
	}

	public String getForString(String url,String cookie) throws Exception {
		String result = null;
		HttpGet get = createHttpGet(url,cookie);
		HttpResponse response = executeHttpRequest(get);
		switch (response.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			try {
				result = EntityUtils.toString(response.getEntity());
			} catch (ParseException e) {
				throw new Exception(e.getMessage());
			}
			break;
		case HttpStatus.SC_UNAUTHORIZED:
			response.getEntity().consumeContent();
			throw new Exception(response.getStatusLine().toString());
		case HttpStatus.SC_NOT_FOUND:
			response.getEntity().consumeContent();
			throw new Exception(response.getStatusLine().toString());
		default:
			response.getEntity().consumeContent();
			throw new Exception(response.getStatusLine().toString());
		}
		return result;
	}

	/**
	 * Same status handling as getForString, but the body is left unread for the caller.
	 */
	public InputStream getForStream(String url,String cookie) throws Exception {
		InputStream result = null;
		HttpGet get = createHttpGet(url,cookie);
		HttpResponse response = executeHttpRequest(get);
		switch (response.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			try {
				result = response.getEntity().getContent();
			} catch (ParseException e) {
				throw new Exception(e.getMessage());
			}
			break;
		case HttpStatus.SC_UNAUTHORIZED:
			response.getEntity().consumeContent();
			throw new Exception(response.getStatusLine().toString());
		case HttpStatus.SC_NOT_FOUND:
			response.getEntity().consumeContent();
			throw new Exception(response.getStatusLine().toString());
		default:
			response.getEntity().consumeContent();
			throw new Exception(response.getStatusLine().toString());
		}
		return result;
	}

	/**
	 * Like getForStream(url, cookie), with paras appended as a query string by createHttpGet.
	 */
	public InputStream getForStream(String url,String cookie,
			List<NameValuePair> paras) throws Exception{
		InputStream result = null;
		HttpGet get = createHttpGet(url, cookie, paras);
		HttpResponse response = executeHttpRequest(get);
		switch (response.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			try {
				result = response.getEntity().getContent();
			} catch (ParseException e) {
				throw new Exception(e.getMessage());
			}
			break;
		case HttpStatus.SC_UNAUTHORIZED:
			response.getEntity().consumeContent();
			throw new Exception(response.getStatusLine().toString());
		case HttpStatus.SC_NOT_FOUND:
			response.getEntity().consumeContent();
			throw new Exception(response.getStatusLine().toString());
		default:
			response.getEntity().consumeContent();
			throw new Exception(response.getStatusLine().toString());
		}
		return result;
	}

	public HttpResponse executeHttpRequest(HttpRequestBase request)
			throws IOException {
		HttpResponse response = null;
		try {
			// Stale checking is turned off in createHttpParams, so expired pooled connections are
			// dropped here, before each request, rather than checked on reuse.
			mHttpClient.getConnectionManager().closeExpiredConnections();
			response = mHttpClient.execute(request);
		} catch (IOException ex) {
			// Aborting releases the connection held by the failed request before the exception is
			// rethrown.
			request.abort();
			throw ex;
		}
		return response;
	}

	public HttpGet createHttpGet(String url, String cookie) {
		HttpGet get = new HttpGet(url);
		get.addHeader(CLIENT_VERSION_HEADER, mClientVersion);
		// TextUtils.isEmpty treats null and "" alike, so either one omits the Cookie header.
		if(!TextUtils.isEmpty(cookie)){
			get.addHeader(COOKIE, SESSIONID+cookie);
		}
		return get;
	}

	public HttpGet createHttpGet(String url, String cookie,
			List<NameValuePair> paras) {
		// Pairs are joined with "&" and percent-encoded as UTF-8; for example, [(q,"a b"),(p,"1")]
		// gives "url?q=a+b&p=1", and an empty list leaves the URL ending in "?".
		String param = URLEncodedUtils.format(paras, HTTP.UTF_8);
		HttpGet get = new HttpGet(url+ "?" + param);
		get.addHeader(CLIENT_VERSION_HEADER, mClientVersion);
		if(!TextUtils.isEmpty(cookie)){
			get.addHeader(COOKIE, SESSIONID+cookie);
		}
		return get;
	}

	public HttpPost createHttpPost(String url, String cookie,List<NameValuePair> paras) {
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader(CLIENT_VERSION_HEADER, mClientVersion);
		if(!TextUtils.isEmpty(cookie)){
			httpPost.addHeader(COOKIE, SESSIONID+cookie);
		}
		try {
			// Sent as an application/x-www-form-urlencoded body; UTF-8 is always available in
			// Java, so the catch only turns the checked exception into an unchecked one.
			httpPost.setEntity(new UrlEncodedFormEntity(paras, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(
					"Unable to encode http parameters.");
		}
		return httpPost;
	}

	/**
	 * The json goes as a UTF-8 "application/json" body.
	 */
	public HttpPost createJsonHttpPost(String url, String json, List<NameValuePair> headers) {
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader(CLIENT_VERSION_HEADER, mClientVersion);
		// Caller headers come after the User-Agent, and addHeader appends, so a caller
		// "User-Agent" gives two headers rather than replacing the first.
		for (NameValuePair header : headers) {
			httpPost.addHeader(header.getName(), header.getValue());
		}
		StringEntity entity = new StringEntity(json, HTTP.UTF_8);
		// Replaces the content type StringEntity sets by default, so the JSON type and its charset
		// are sent together.
		entity.setContentType("application/json;charset=UTF-8");
		httpPost.setEntity(entity);
		return httpPost;
	}

	/**
	 * Called from the constructor; each call builds a new client with its own independent
	 * connection pool.
	 */
	public final DefaultHttpClient createHttpClient() {
		SchemeRegistry supportedSchemes = new SchemeRegistry();
		SocketFactory sf = PlainSocketFactory.getSocketFactory();
		// Only http on 80 and https on 443 are registered, using plain sockets and the default TLS
		// factory; any other scheme has no registered handler.
		supportedSchemes.register(new Scheme("http", sf, 80));
		supportedSchemes.register(new Scheme("https",
				SSLSocketFactory.getSocketFactory(), 443));
		final HttpParams params = createHttpParams();
		// Redirects are off, so the status checks above see 3xx codes directly.
		HttpClientParams.setRedirecting(params, false);
		ClientConnectionManager manager = new ThreadSafeClientConnManager(
				params, supportedSchemes);

		return new DefaultHttpClient(manager, params);
	}

	private static final HttpParams createHttpParams() {
		final HttpParams params = new BasicHttpParams();
		// Skips the per-reuse liveness read; executeHttpRequest closes expired connections
		// instead.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		// How long a request waits for a free pooled connection (4000 ms) before failing.
		ConnManagerParams.setTimeout(params, TIMEOUT);
		ConnManagerParams.setMaxTotalConnections(params, MAX_CONNECTION);
		ConnManagerParams.setMaxConnectionsPerRoute(params, CONN_PER_ROUTE);

		return params;
	}
}
