package wfr.com;

import java.io.Serializable;

/**
 * Client of the fingerprint capture server: sends a fingerprint (one line of text) and
 * reads back one line, the code under which the server stored it.
 */
public class WFRDigitalCapture implements Serializable {

	private static final long serialVersionUID = -3340263527306745813L;

	private String server;

	private int port;

	public WFRDigitalCapture(String server, Integer port) {
		this.server = server;
		this.port = port;
	}

	public int add(String digital) throws Exception {
		WebrunSocket socket = new WebrunSocket(server, port);
		try {
			socket.write(digital + "\n");
			return Integer.parseInt(socket.readLine().trim());
		} finally {
			socket.close();
		}
	}
}
