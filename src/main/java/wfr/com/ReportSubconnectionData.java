/*
 * Builds a single URL-encoded string of download links, one entry per subconnection name of the
 * system, and exposes it through getDownloadURL. This base writes no files, so getSubconnections
 * is always empty and deleteSubconnectionsFile does nothing; the memory subclass overrides both.
 */
package wfr.com;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.sys.HTMLInterface.HTMLDownload;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.Functions;
import wfr.util.Settings;

public class ReportSubconnectionData {
	protected String downloadURL;
	protected WFRSystem system;
	
	ReportSubconnectionData(WFRSystem system) {
		this.system = system;
	}
	
	public void deleteSubconnectionsFile() {	}
	public void execute(HttpServletRequest request) throws Exception {
		StringBuilder download = new StringBuilder();
		List<String> subconnectionIndexes;
		if ((subconnectionIndexes = system.getSubConnectionsName()) != null && !subconnectionIndexes.isEmpty()) {
			String name;
			String baseUrl;
			String sessionID = "";
			String buf;
			// The session id is read from the request as passed, before the null fallback below,
			// and its suffix is added to every entry.
			if ((buf = Functions.getSessionID(request)).length() > 0)
				sessionID = a.a("")+buf;
			
			String path = Functions.getMemoryReportSubconnectionFolder(this.system);
			if (request == null) {
				request = HTMLInterface.CURRENT_REQUEST.get();
			}
			baseUrl = Functions.getURL(request);
			
			for (Iterator<String> it = subconnectionIndexes.iterator(); it.hasNext();) {
				String key = it.next();
				if (download.length() > 0) {
					download.append(a.a(""));
				}
				name = path+a.a("")+key+a.a("");
				buf = baseUrl+a.a("")+HTMLDownload.createRequest(name)+a.a("")+Functions.hashCode(name)+a.a("")+key;
				// Each entry is key=adjusted URL plus session suffix, where the URL carries the
				// download request and a hash of the file name.
				download.append(key).append('=').append(Functions.adjustReportDir(buf)).append(sessionID);
			}
		}
		// The joined string is encoded as a whole; with no subconnections downloadURL becomes an
		// empty string.
		downloadURL = URLEncoder.encode(download.toString(), Settings.CHARSET);
	}
	
	ReportSubconnectionData(HTMLInterface htmlInterface) {
		this(htmlInterface.getSystem());
	}
	
	public String getDownloadURL() {
		return downloadURL;
	}

	public List<String> getSubconnections() {
		return Collections.emptyList();
	}
}
