/*
 * An Apache DefaultHttpClient built on a connection manager supplied by the caller.
 * getSSLClientConnectionManager builds one such manager: it maps http to plain sockets on port 80
 * and https to the default SSL socket factory on 443, pooled by a ThreadSafeClientConnManager.
 */
package com.ixtanix.android.vdarsdk;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * The HTTP client shared by the download threads: its connection manager is thread-safe and
 * serves both http and https.
 */
@SuppressWarnings("deprecation")
class SecureHTTPClient extends DefaultHttpClient {

	SecureHTTPClient(ClientConnectionManager connectionManager, HttpParams params) {
		super(connectionManager, params);
	}

	static ClientConnectionManager getSSLClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(registry);
		// The pool holds at most 20 connections, with 5 per route; requests beyond that wait for a
		// free connection.
		manager.setMaxTotal(20);
		manager.setDefaultMaxPerRoute(5);
		return manager;
	}
}
