/*
 * Gives commons-httpclient a SecureProtocolSocketFactory backed by an SSLContext built from a key
 * store file and a trust store file. The constructor loads both stores, sets up the context,
 * installs its factory as the process default for HttpsURLConnectionOldImpl and sets two system
 * properties. Each createSocket overload then creates sockets from that context's factory.
 */
package wfr.util;

import com.sun.net.ssl.internal.www.protocol.https.HttpsURLConnectionOldImpl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

import unnamed.a;

public class WebrunSSLSocketFactory implements SecureProtocolSocketFactory {
	/**
	 * Assigned once in the constructor and read by every createSocket overload.
	 */
	private SSLContext sslContext = null;

	static {
		// Runs once, when the class is loaded.
		System
				.out.println(a
						.a(""));
	}

	public Socket createSocket(Socket socket, String s, int i, boolean flag)
			throws IOException, UnknownHostException {
		return this.sslContext
				.getSocketFactory()
				.createSocket(socket, s, i, flag);
	}

	public Socket createSocket(String s, int i,
			InetAddress localAddress, int j) throws IOException,
			UnknownHostException {
		return this.sslContext
				.getSocketFactory()
				.createSocket(s, i, localAddress, j);
	}

	public WebrunSSLSocketFactory(String keyStoreName, String keyStorePassword,
			String trustStoreFile, String trustStorePassword) throws Exception {
		InputStream keyStoreStream = new FileInputStream(keyStoreName);
		KeyStore keyStore = KeyStore
				.getInstance(a
						.a(""));
		// A null password is passed as null instead of failing on toCharArray.
		keyStore.load(keyStoreStream,
				keyStorePassword == null ? null : keyStorePassword
						.toCharArray());

		KeyManagerFactory keyManagerFactory = KeyManagerFactory
				.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		// The same password unlocks the private keys inside the store.
		keyManagerFactory.init(keyStore, keyStorePassword == null ? null
				: keyStorePassword.toCharArray());
		KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();

		InputStream trustStoreStream = new FileInputStream(trustStoreFile);
		KeyStore trustStore = KeyStore
				.getInstance(a
						.a(""));
		trustStore.load(
				trustStoreStream,
				trustStorePassword == null ? null
						: trustStorePassword.toCharArray());
		TrustManagerFactory trustManagerFactory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(trustStore);
		TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

		this.sslContext = SSLContext
				.getInstance(a
						.a(""));
		// A null SecureRandom makes the context use its default source.
		this.sslContext.init(keyManagers, trustManagers, null);

		// This is a process-wide change, so the most recently constructed instance decides the
		// default.
		HttpsURLConnectionOldImpl.setDefaultSSLSocketFactory(this.sslContext
				.getSocketFactory());

		System
				.setProperty(a
						.a(""),
						a
								.a(""));
		System
				.setProperty(a
						.a(""),
						"");
	}

	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		return this.sslContext
				.getSocketFactory()
				.createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress,
			int localPort, HttpConnectionParams params) throws IOException,
			UnknownHostException, ConnectTimeoutException {
		// Connection parameters are required because they carry the timeout.
		if (params == null) {
			throw new IllegalArgumentException(a
					.a(""));
		}
		int timeout = params.getConnectionTimeout();
		SocketFactory socketfactory = this.sslContext
				.getSocketFactory();
		// A zero timeout connects through the factory with no limit; otherwise an unconnected
		// socket is bound locally and then connected with the timeout in milliseconds, so 5000
		// waits up to five seconds.
		if (timeout == 0) {
			return socketfactory
					.createSocket(host, port, localAddress, localPort);
		} else {
			Socket socket = socketfactory.createSocket();
			SocketAddress localaddr = new InetSocketAddress(localAddress,
					localPort);
			SocketAddress remoteaddr = new InetSocketAddress(host, port);
			socket.bind(localaddr);
			socket.connect(remoteaddr, timeout);
			return socket;
		}
	}
}
