package wfr.sys.HTMLInterface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.util.Functions;
import wfr.util.RandomGUID;
import wfr.util.WFRConfig;

/**
 * Serves the files registered with createRequest at the URL download?id=..&hash=..&name=..;
 * the hash must be the one Functions.hashCode gave for the path when it was registered.
 */
public class HTMLDownload extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private static final Map<String, String[]> requests = new ConcurrentHashMap<String, String[]>();

	/**
	 * Registers a file for download and gives the id of its URL.
	 */
	public static String createRequest(String path) {
		String id = RandomGUID.newGUID();
		// WFRAdminWebService.compileWAR hashes the path relative to the webapp's folder
		String relative = path.startsWith(WFRConfig.dir() + "/") ? path.substring(WFRConfig.dir().length() + 1) : path;
		requests.put(id, new String[] { path, Functions.hashCode(path), Functions.hashCode(relative) });
		return id;
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String id = request.getParameter("id");
		String[] registered = id != null ? requests.get(id) : null;
		File file;
		String hash = request.getParameter("hash");
		if (registered == null || !registered[1].equals(hash) && !registered[2].equals(hash)
				|| !(file = new File(registered[0])).isFile()) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String name = request.getParameter("name");
		if (name == null || name.length() == 0) {
			name = file.getName();
		}
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Disposition", "attachment; filename=\"" + name.replace("\"", "") + "\"");
		response.setContentLength((int) file.length());
		Files.copy(file.toPath(), response.getOutputStream());
	}
}
