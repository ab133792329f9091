package com.evberia.SlashDock;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import java.util.Base64;

/**
 * HTTPAvatar is a class that is used for reading and posting data to web sites via HTTP.
 * We use a worker thread to do our reading, so that a slow site cannot block the caller
 * indefinitely.  You can set the max timeout via the timeout property, this number of
 * seconds is the max time we will wait for a response before giving up and throwing a
 * timeout exception.
 */

public class HTTPAvatar {

	static public final String DEFAULT_STRING_ENCODING = "UTF-8";	
	/**
	 * Copied into each avatar's timeout when it is constructed, so setDefaultTimeout only affects
	 * avatars created later.
	 */
	static public int DEFAULT_TIMEOUT               = 8; 		                  // this is number of seconds before we give up (when getting a web page)
	static public final int DEFAULT_WAIT_INTERVAL   = 1000; 	                  // this is polling interval to check if we have data
	/**
	 * Shared by every avatar and applied when a connection is set up, so it must be set before
	 * createWithURL to take effect.
	 */
	private static String proxyAuth = null;
	
	private boolean didSendRequest = false;
	private HttpURLConnection conn = null;	
	protected int timeout = DEFAULT_TIMEOUT;
	private byte _responseData[];

	private HTTPAvatar() {
		
	}
	
	public static HTTPAvatar createWithURL(String address) throws MalformedURLException, IOException {
		return HTTPAvatar.createWithURL(new URL(address));
	}
	
	public static HTTPAvatar createWithURL(URL url) throws IOException {
		HTTPAvatar avatar = new HTTPAvatar();
		avatar.finishInitializationWithConnection((HttpURLConnection)url.openConnection());
		return avatar;
	}
		
	public static HTTPAvatar createWithURLConnection(HttpURLConnection conn) throws IOException {
		HTTPAvatar avatar = new HTTPAvatar();
		avatar.finishInitializationWithConnection(conn);
		return avatar;
	}
	
	private void finishInitializationWithConnection(HttpURLConnection theConnection) throws IOException {
		conn = theConnection;
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		if (proxyAuth != null) { conn.setRequestProperty("Proxy-Authorization", proxyAuth); }
	}
	
	//  property mutators -----------------------------------------------------------------------

	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	public HttpURLConnection connection() {
		return conn;
	}

	public static void setProxyAuthentication(String username, String password) {
		if (username != null && password != null) {
			String theUserPass = username + ":" + password;
			// getBytes() uses the platform default charset; a null username or password leaves any
			// earlier value in place.
			proxyAuth = "Basic " + Base64.getEncoder().encodeToString(theUserPass.getBytes());
		}
	}
	
	//  public methods ---------------------------------------------------------------------	
	
	public void setRequestPropertiesWithDictionary(Hashtable dict) {
		String key;
		Enumeration e = dict.keys();
		
		while (e.hasMoreElements()) {
			key = (String)e.nextElement();
			conn.setRequestProperty(key, (String)dict.get(key));
		}
	}	

	
	/**
	 * An avatar sends at most one request; later get or post calls return at once and keep the
	 * first response.
	 */
	public void get() throws Exception {
		doResponse(null);		
	}
	
	public void post(String dict) throws Exception {
		doResponse(dict);		
	}
		
	public void post(Hashtable dict) throws Exception {
		doResponse(requestFromDictionary(dict));		
	}
	
	public byte [] responseData() {
		return _responseData;
	}
	
	public String response() {
		return responseWithEncoding(DEFAULT_STRING_ENCODING);
	}
	
	public String responseWithEncoding(String encoding) {
		String responseText = null;
		byte [] data;
		data = responseData();
		
		// Missing or empty data yields null rather than an empty string.
		if (data != null && data.length != 0) {
			try {
				responseText = new String(data, encoding);
			} catch (UnsupportedEncodingException e) {
			}				
		} else {
			return null;
		}
		
		// the given encoding did not work, try our default
		if (responseText == null) {
			try {
				responseText = new String(data, DEFAULT_STRING_ENCODING);
			} catch (UnsupportedEncodingException e) {
			}
		}
		
		return responseText;
	}


	//  private methods ---------------------------------------------------------------------
	
	private void doResponse(String postData) throws Exception {
		
		if (!didSendRequest) {
			didSendRequest = true;

			int i = 0;
			
			HTTPAvatarWorkerThread workerThread = new HTTPAvatarWorkerThread(conn);
			workerThread.setDaemon(true);
			workerThread.setRequest(postData);
			// a site that does not answer ends the worker's connect or read too, not only our wait
			conn.setConnectTimeout(timeout * 1000);
			conn.setReadTimeout(timeout * 1000);
			workerThread.start();

			// Waits for at most timeout polls of 1000 ms each, about 8 s by default. wait needs
			// the worker's monitor; a terminating thread calls notifyAll on itself, so a finished
			// worker ends the wait early.
			synchronized(workerThread) {
				while (_responseData == null && i < timeout && workerThread.isError() == false) {
					workerThread.wait(DEFAULT_WAIT_INTERVAL);
					_responseData = workerThread.responseData();
					i++;
				}
			}
			
			// Checked before the null test so the worker's own exception reaches the caller
			// instead of a timeout.
			if (workerThread.isError()) {
				throw workerThread.exception();	
			}
			
			if (_responseData == null) {
				// The interrupt lands in the worker's sleep between reads; the worker then returns
				// without storing data.
				workerThread.interrupt();
				throw new TimeoutException("Timeout while reading response");				
			}
			
			if (_responseData ==  null) {
				throw new Exception("ERROR:  Response data is null");
			}

		}	
	}
	
	private String requestFromDictionary(Hashtable dict) {
		String key;
		StringBuffer b = new StringBuffer();
		Enumeration e = dict.keys();
		
		while (e.hasMoreElements()) {
			key = (String)e.nextElement();
			b.append(key);
			b.append("=");
			// Values are URL-encoded with the platform default charset and keys are not; Hashtable
			// order is unspecified, and the trailing CRLF is part of the body.
			b.append(URLEncoder.encode((String)dict.get(key)));
			if (e.hasMoreElements()) {
				b.append("&");
			}
		}
		b.append("\r\n");
		return b.toString();
	}
	
	 // exception class, thrown when no response arrives before the timeout
	public class TimeoutException extends Exception {
		public TimeoutException(String message) {
			super(message);
		}
	}

	// this inner class is needed so that reading of the page may timeout
	class HTTPAvatarWorkerThread extends Thread {
		
		/**
		 * Size of each read buffer, not a cap on the response; the output stream grows to whatever
		 * the server sends.
		 */
		private int MAX_RESPONSE_SIZE = 32000;
		private String request        = null;
		private byte responseData[];
		private URL url               = null;
		private HttpURLConnection conn = null;
		private boolean isError = false;
		private Exception theException = null;
		
		public HTTPAvatarWorkerThread(HttpURLConnection theConnection) {
			conn = theConnection;
		}
		
		public void setRequest(String postData) {
			request = postData;
		}
		
		public void run() {

			int numBytesRead = 0;
			DataOutputStream out = null;
			BufferedInputStream in = null;
			
			try {
			
				if (request == null || request.trim().length() == 0) {
					conn.setRequestMethod("GET");			
				} else {
					conn.setRequestMethod("POST");			
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");			
					// writeBytes sends one byte per char, so the char count equals the bytes
					// written.
					conn.setRequestProperty("Content-length", "" + request.length());
					out = new DataOutputStream(conn.getOutputStream());
					out.writeBytes(request);
					out.close();
					out = null;
				}
		
				byte [] bytes = new byte[MAX_RESPONSE_SIZE];
				ByteArrayOutputStream bas = new ByteArrayOutputStream();
				
				in = new BufferedInputStream(conn.getInputStream());
				while(numBytesRead >= 0) {
					numBytesRead = in.read(bytes, 0, MAX_RESPONSE_SIZE);
					
					if (numBytesRead > 0) { 
						bas.write(bytes, 0, numBytesRead);
					}
					// Gives the interrupt from the timeout path a point to land.
					sleep(10);
				}			
				responseData = bas.toByteArray();		
		
			} catch (InterruptedException e) {			
				// An interrupt leaves responseData null and isError false, so the waiting caller
				// reports a timeout.
				System.out.println("com.evberia.SlashDock: HTTPAvatarWorkerThread: Timeout while reading response" + e);
			} catch (Exception e) {
				theException = e;
				isError = true;
				return;
			} finally {
				if (in != null) {
					try {  in.close(); } catch (IOException e) { System.out.println("com.evberia.SlashDock: HTTPAvatarWorkerThread:  Exception closing input buffer" + e); }					
				}
				// Runs on every outcome, including after the error return.
				if (conn != null) { conn.disconnect(); }
			}
			
		}
	
		public byte [] responseData() {
			return responseData;
		}
		
		public boolean isError() {
			return isError;
		}
		
		public Exception exception() {
			return theException;
		}
	}
		
	// allows user to reset the default timeout
	public static void setDefaultTimeout(int seconds) {
		HTTPAvatar.DEFAULT_TIMEOUT = seconds;
	}

}
