/*
 * Stand-in for a class gone from the JDK: its one static call hands on to
 * javax.net.ssl.HttpsURLConnection.
 */
package com.sun.net.ssl.internal.www.protocol.https;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpsURLConnectionOldImpl {

	public static void setDefaultSSLSocketFactory(SSLSocketFactory factory) {
		HttpsURLConnection.setDefaultSSLSocketFactory(factory);
	}
}
