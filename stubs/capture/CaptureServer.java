/*
 * Stand-in for the fingerprint capture server that wfr.com.WFRDigitalCapture sends to (a device
 * server; no registry serves it). Per connection it reads one line, a fingerprint's text, stores
 * it and answers one line, the code it is stored under (1, 2, ...; a fingerprint sent before gets
 * its code again). Start: java -cp <classes> capture.CaptureServer [port [host]]; the port is
 * 9192 as WFRSystem's default, the host this machine's loopback address.
 */
package capture;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class CaptureServer implements Runnable {

	private final ServerSocket server;
	private final Map<String, Integer> codes = new HashMap<String, Integer>();

	public CaptureServer(InetAddress host, int port) throws IOException {
		server = new ServerSocket(port, 50, host);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket client = server.accept()) {
				String line = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
				if (line == null)
					continue;
				Integer code;
				synchronized (codes) {
					code = codes.get(line);
					if (code == null)
						codes.put(line, code = codes.size() + 1);
				}
				PrintWriter out = new PrintWriter(client.getOutputStream());
				out.print(code + "\n");
				out.flush();
			} catch (IOException e) {
				if (!server.isClosed())
					e.printStackTrace();
			}
		}
	}

	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9192;
		InetAddress host = args.length > 1 ? InetAddress.getByName(args[1]) : InetAddress.getLoopbackAddress();
		CaptureServer server = new CaptureServer(host, port);
		System.out.println("capture server on " + host.getHostAddress() + ":" + server.getPort());
		server.run();
	}
}
