/*
 * Sends multipart/form-data POSTs over HttpURLConnection, carrying text fields and image files
 * read from local paths. postForStream opens a connection through getConnection, which fixes the
 * method, session cookie and boundary. It then writes each field part, each file part and the
 * closing boundary, and returns the response stream. The post overloads read that stream fully
 * into a UTF-8 String. IOExceptions are printed and turned into a null result rather than thrown.
 */
package com.jalbenia.commons.net;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UrlConnectImp {

	private static final String TWOHYPHENS = "--";
	/**
	 * Delimits every part and must equal the boundary in the Content-Type header; it must not
	 * occur inside any part's data, or the body would be split there.
	 */
	private static final String BOUNDARY = "------------------319831265358979362846";
	private static final String END = "\r\n";
	private static final String MULTIPART_FORM_DATA = "multipart/form-data";
	private static final String PIC = "pic";
	private static final String DEFAULT_ENCODE="utf-8";
	private static final String DEFAULT_METHOD="POST";
	
	/**
	 * Created eagerly at class load; getInstance returns it.
	 */
	public static UrlConnectImp INSTANCE = new UrlConnectImp() ;
	private UrlConnectImp(){
		
	}

	public static UrlConnectImp getInstance() {
		return INSTANCE;
	}
	
	public void getFile() {
	}

	public InputStream postForStream(String actionUrl,String sessionId,
			Map<String, String> params, List<String> filelist){
		DataOutputStream dos = null;
		try {
			URL url = new URL(actionUrl);
			URLConnection conn = getConnection(sessionId, url);

			// getOutputStream connects, so every request property has to be set in getConnection
			// before this point.
			dos = new DataOutputStream(conn.getOutputStream());
			
			if(params!=null){
				postParams(params, dos);
			}
			if(filelist!=null){
				for(int i=0;i<filelist.size();i++){
					postFile(dos, filelist.get(i));
				}
			}
			//值结束标志
			dos.writeBytes(END);
			//总结束
			dos.writeBytes(TWOHYPHENS+BOUNDARY+TWOHYPHENS+END);
			// The flush pushes out the buffered body before the response is requested.
			dos.flush();

			// Sends the request and waits for the reply; a 4xx or 5xx status makes getInputStream
			// throw an IOException, so the method returns null.
			return conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Runs on both the success and the failure path.
				if (dos != null) {
					dos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}

		return null;
	}

	public InputStream postForStream(String url, String cookie,
			Map<String, String> paras, String filePath){
		List<String> filelist = null;
		// A null or empty path leaves the list null, so only the fields are sent.
		if (!TextUtils.isEmpty(filePath)) {
			filelist = new ArrayList<String>(1);
			filelist.add(filePath);
		}
		return postForStream(url, cookie, paras, filelist);
	}

	public String post(String url,String sessionId, Map<String, String> paras,
			List<String> filePaths) {
		// A null result covers both I/O failure and an error status.
		InputStream is = postForStream(url, sessionId, paras, filePaths);
		if (is == null) {
			return null;
		}
		ByteArrayOutputStream builder = new ByteArrayOutputStream();
		String result = null;
		try {
			while(true){
				// The bytes are gathered and decoded together at the end.
				int s = is.read();
				if(s==-1){
					break;
				}
				builder.write(s);
			}
			is.close();
			// Always decoded as UTF-8, whatever charset the response headers declare.
			result = builder.toString(DEFAULT_ENCODE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String post(String url,String sessionId, Map<String, String> paras,
			String filePath) {
		List<String> filelist = null;
		if (!TextUtils.isEmpty(filePath)) {
			filelist = new ArrayList<String>(1);
			filelist.add(filePath);
		}
		return post(url, sessionId, paras, filelist);
	}
	
	/**
	 * Same as post with no session id.
	 */
	public String post(String url, Map<String, String> paras, String filePath) {
		return post(url, null, paras, filePath);
	}

	/**
	 * Multipart POST for the forum (Discuz) API. Unlike post, the text fields are written as plain
	 * UTF-8, not URL-encoded, and the response is read as UTF-8. Each file goes under "pic".
	 * Returns null on any IOException.
	 */
	public String postDiscuzz(String actionUrl, Map<String, String> params, List<String> filePaths) {
		DataOutputStream dos = null;
		try {
			URL url = new URL(actionUrl);
			HttpURLConnection conn = getConnection(null, url);
			dos = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					dos.writeBytes(TWOHYPHENS + BOUNDARY + END);
					dos.writeBytes("Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + END);
					dos.writeBytes(END);
					// For example, "é" is sent as its two UTF-8 bytes here, where post would send
					// "%C3%A9".
					dos.write(param.getValue().getBytes(DEFAULT_ENCODE));
					dos.writeBytes(END);
				}
			}
			if (filePaths != null) {
				for (String filePath : filePaths) {
					postFile(dos, filePath);
				}
			}
			// A blank line, then the closing "--" + BOUNDARY + "--" that ends the whole body.
			dos.writeBytes(END);
			dos.writeBytes(TWOHYPHENS + BOUNDARY + TWOHYPHENS + END);
			dos.flush();

			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int length;
			while ((length = is.read(buf)) != -1) {
				bos.write(buf, 0, length);
			}
			is.close();
			return bos.toString(DEFAULT_ENCODE);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Builds all field parts in one String and writes it with writeBytes, which keeps only the low
	 * byte of each char; encoded values are ASCII, so nothing in them is lost. A null value passes
	 * encode unchanged and is appended as "null".
	 */
	private void postParams(Map<String, String> params, DataOutputStream dos)throws IOException{
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			builder.append(TWOHYPHENS).append(BOUNDARY).append(END);
			builder.append("Content-Disposition: form-data; name=\""
					+ param.getKey() + "\"" + END);
			builder.append(END);
			// For example, "a b&c" becomes "a+b%26c".
			String encode = encode(param.getValue());
			System.out.println(param.getValue()+"="+encode);
			builder.append(encode);
			builder.append(END);
		}
		dos.writeBytes(builder.toString());
	}
	
	/**
	 * Skips empty paths. Every file is labeled image/jpeg under the field "pic", with the full
	 * path as its filename. A missing file throws FileNotFoundException, so the caller returns
	 * null.
	 */
	private void postFile(DataOutputStream dos,String filePath)throws IOException, FileNotFoundException{
		if (!TextUtils.isEmpty(filePath)) {
			dos.writeBytes(TWOHYPHENS + BOUNDARY + END);
			dos.writeBytes("Content-Disposition: form-data; name=\"" + PIC
					+ "\";filename=\"" + filePath + "\"" + END);
			dos.writeBytes("Content-Type: image/jpeg" + END);
			dos.writeBytes(END);
			FileInputStream fis = new FileInputStream(filePath);
			byte[] buf = new byte[1024];

			while (true) {
				int length = fis.read(buf);
				if (length == -1) {
					break;
				}
				// Copies the file in chunks of at most 1024 bytes straight into the request body.
				dos.write(buf, 0, length);
			}
			fis.close();
			// 分段结束标志
			dos.writeBytes(END);
		}
	}
	
	/**
	 * Returns src unchanged when it is null or when encoding fails.
	 */
	private String encode(String src){
		String temp = src;
		try {
			if(temp!=null){
				temp  = URLEncoder.encode(temp, DEFAULT_ENCODE);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	private HttpURLConnection getConnection(String cookie, URL url)
			throws IOException, ProtocolException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Only the connect timeout is set here; no read timeout is set.
		conn.setConnectTimeout(HttpClientImp.TIMEOUT);
		//可以往里输入
		conn.setDoInput(true);
		//可以写的出去
		conn.setDoOutput(true);
		//请求方法
		conn.setRequestMethod(DEFAULT_METHOD);
		conn.setRequestProperty(HttpClientImp.COOKIE, HttpClientImp.SESSIONID+cookie);
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", DEFAULT_ENCODE);
		// The boundary given here must match BOUNDARY exactly, since the server splits the body on
		// it.
		conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA+";boundary="+BOUNDARY);
		return conn;
	}
	
}
