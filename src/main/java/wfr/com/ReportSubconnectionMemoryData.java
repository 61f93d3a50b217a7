/*
 * Writes one new file per subconnection of the connection held in data and publishes where to find
 * each file. For every subconnection name a GUID-named file is saved in the report subconnection
 * folder from that subconnection's properties, attached to the subconnection, and its full path
 * recorded so deleteSubconnectionsFile can remove it later. execute() lists raw paths per key,
 * while execute(HttpServletRequest) lists download URLs with each entry encoded on its own.
 */
package wfr.com;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.HTMLDownload;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRData;
import wfr.util.Functions;
import wfr.util.RandomGUID;
import wfr.util.Settings;

public class ReportSubconnectionMemoryData extends ReportSubconnectionData {
	/**
	 * Full paths written by the last execute call; starts as an immutable empty list, so deleting
	 * before any execute does nothing.
	 */
	private List<String> subconnections;
	private WFRData data;
	
	@Override
	public void deleteSubconnectionsFile() {
		Iterator<String> it = getSubconnections().iterator();
		while (it.hasNext()) {
			String subconnectionName = it.next();
			// The delete result is ignored, so a missing file is skipped silently.
			new File(subconnectionName).delete();
		}
	}
	
	ReportSubconnectionMemoryData(WFRSystem system, WFRData data) {
		super(system);
		this.data = data;
		subconnections = Collections.emptyList();
	}

	@Override
	public List<String> getSubconnections() {
		return subconnections;
	}
	
	public void execute() throws Exception {
		StringBuilder download = new StringBuilder();
		List<String> subconnectionIndexes;
		if ((subconnectionIndexes = system.getSubConnectionsName()) != null && !subconnectionIndexes.isEmpty()) {
			String buf;
			String path = Functions.getMemoryReportSubconnectionFolder(this.system);
			// Replaced on every call, so after a call with null data the list is empty and older
			// paths are no longer tracked.
			subconnections = new ArrayList<String>(subconnectionIndexes.size());
			DBConnection subconnection;
			String key;
			String name;
			
			if (this.data != null) {
				for (Iterator<String> it=subconnectionIndexes.iterator(); it.hasNext();) {
					key = it.next();
					if (download.length() > 0) {
						download.append(a.a(""));
					}
					// A fresh GUID per subconnection keeps file names distinct across keys and
					// calls.
					buf = RandomGUID.newGUID()+a.a("");
					name = path+a.a("")+buf;
					subconnection = this.data.connection().getSubconnection(key);
					WFREFile wfreFile = new WFREFile(system, subconnection.getProperties());
					wfreFile.saveNewWFREFile(path, buf);
					// Links the subconnection to the file just written for it.
					subconnection.setWfreFile(wfreFile);
					subconnections.add(name);
					buf = name;
					// Here the path is added as is, without a download URL or session suffix.
					download.append(key).append("").append(buf);
				}
			}
		}
		// Left unencoded; empty when there are no subconnection names or no data.
		downloadURL = download.toString();
	}
	
	@Override
	public void execute(HttpServletRequest request) throws Exception {
		StringBuilder download = new StringBuilder();
		List<String> subconnectionIndexes;
		if ((subconnectionIndexes = system.getSubConnectionsName()) != null && !subconnectionIndexes.isEmpty()) {
			String buf;
			String baseUrl;
			String sessionID = "";
			if ((buf = Functions.getSessionID(request)).length() > 0)
				sessionID = a.a("")+buf;
			
			subconnections = new ArrayList<String>(subconnectionIndexes.size());
			String path = Functions.getMemoryReportSubconnectionFolder(this.system);
			DBConnection subconnection;
			String key;
			String name;
			
			if (this.data != null) {
				if (request == null) {
					request = HTMLInterface.CURRENT_REQUEST.get();
				}
				baseUrl = Functions.getURL(request);
				for (Iterator<String> it=subconnectionIndexes.iterator(); it.hasNext();) {
					key = it.next();
					
					if (download.length() > 0) {
						download.append(a.a(""));
					}
					buf = RandomGUID.newGUID()+a.a("");
					name = path+a.a("")+buf;
					subconnection = this.data.connection().getSubconnection(key);
					WFREFile wfreFile = new WFREFile(system, subconnection.getProperties());
					wfreFile.saveNewWFREFile(path, buf);
					subconnection.setWfreFile(wfreFile);
					subconnections.add(name);
					buf = baseUrl+a.a("")+HTMLDownload.createRequest(name)+a.a("")+Functions.hashCode(name)+a.a("")+key;
					// Only the value is encoded, so keys and separators stay literal, unlike the
					// base class, which encodes the whole string.
					download.append(key).append("").append(URLEncoder.encode(Functions.adjustReportDir(buf)+sessionID, Settings.CHARSET));
				}
			}
		}
		downloadURL = download.toString();
	}
}
