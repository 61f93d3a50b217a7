/*
 * Tests three devices and the socket beneath them, each against a peer on the loopback address. A
 * capture client sends lines to a capture server that runs on its own thread, and the same client
 * is tried against a closed port. A line-based socket is driven by a scripted peer thread that
 * answers with two lines at once and then a single character. The fingerprint driver is checked to
 * fail when its class is first set up.
 */
package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import capture.CaptureServer;
import wfr.util.biometry.Driver;
import wfr.util.biometry.fingerprint.nitgen.Hamster;

/**
 * The devices (D1 the fingerprint reader, D2 the capture server) and the socket they rest on.
 */
public class DevicesTest {

	/**
	 * Every server and client in these tests binds to loopback, so no traffic leaves the machine.
	 */
	private static final InetAddress HOST = InetAddress.getLoopbackAddress();

	@Test
	public void digitalCaptureSendsALineAndReadsItsCode() throws Exception {
		// Port 0 lets the system choose a free port; getPort reports the port that was chosen, and
		// the client is pointed at it.
		CaptureServer server = new CaptureServer(HOST, 0);
		new Thread(server).start();
		try {
			WFRDigitalCapture capture = new WFRDigitalCapture(HOST.getHostAddress(), server.getPort());
			// Each add sends one line and returns the code the server answers with, so two lines
			// on one server give 1 and then 2.
			assertEquals(1, capture.add("FIR-A"));
			assertEquals(2, capture.add("FIR-B"));
		} finally {
			// Closing in finally releases the server's port and thread even when an assertion
			// above fails.
			server.close();
		}
	}

	@Test
	public void digitalCaptureFailsOnARefusedConnection() throws Exception {
		int port;
		// A port that was bound and then closed is most likely free, so connecting to it is
		// refused with ConnectException.
		try (ServerSocket closed = new ServerSocket(0, 1, HOST)) {
			port = closed.getLocalPort();
		}
		try {
			new WFRDigitalCapture(HOST.getHostAddress(), port).add("FIR-A");
			fail();
		} catch (ConnectException e) {
		}
	}

	@Test
	public void webrunSocketWritesAndReads() throws Exception {
		try (ServerSocket listener = new ServerSocket(0, 1, HOST)) {
			Thread peer = new Thread(() -> {
				try (Socket client = listener.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
					PrintWriter out = new PrintWriter(client.getOutputStream(), true);
					// Both lines are printed in one write, so they reach the client together and
					// test how the client buffers what it has not yet read.
					out.print(in.readLine().toUpperCase() + "\nPONG\n");
					out.flush();
					// No newline follows the character, so the client must read single characters
					// rather than lines.
					out.print(in.readLine().charAt(0));
					out.flush();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			peer.start();
			WebrunSocket socket = new WebrunSocket(HOST.getHostAddress(), listener.getLocalPort());
			// Without a read timeout, a peer that never answers would hang the test; here the read
			// fails after ten seconds.
			socket.getSocket().setSoTimeout(10000);
			socket.write("ping\n");
			// two lines come at once: the second is kept for the next read
			assertEquals("PING", socket.readLine());
			assertEquals("PONG", socket.readLine());
			socket.write("z\n".toCharArray());
			assertEquals(Character.valueOf('z'), socket.readChar());
			// Joining waits until the peer has closed its end, so the next readChar sees end of
			// stream and returns null.
			peer.join();
			assertNull(socket.readChar());
			socket.close();
		}
	}

	@Test
	public void hamsterStopsAtItsErasedLibraryName() throws Exception {
		Driver reader = new Hamster();
		try {
			// The call fails while the driver's class is first set up, so the error is an
			// ExceptionInInitializerError whose cause is the IllegalArgumentException.
			reader.capture(1, 0);
			fail();
		} catch (ExceptionInInitializerError e) {
			assertTrue(e.getCause() instanceof IllegalArgumentException);
		}
	}
}
