/*
 * Records timing profiles of rule execution for each session and renders them as XML. A static
 * map, keyed first by system code and then by session id, is filled lazily by getManagers and
 * addProfileManager. getProfileManager gives a session its own manager, or the shared global one
 * when only the global one is recording. While a manager is active, rule code calls matching
 * mark*Start/mark*End pairs, which append ProfileFlow and ProfileExpression records linked by id
 * and parentId. start and setActive switch recording on and off, snapshot and finish serialise the
 * list through toXML, and deactivation clears the list.
 */
package wfr.rules;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.Functions;
import wfr.util.Settings;

public class ProfileManager {
	private static final String MAKER_USER_AGENT = "";
	/**
	 * Key of the shared per-system manager; addProfileManager flags a manager as global when its
	 * session id equals this key, and getActiveSessions lists that manager separately.
	 */
	public static final String GLOBAL_SESSION_ID = "00000000000000000000000000000000";
	private boolean active;
	private List<ProfileData> profileData;
	private String host;
	private String userName;
	private String userAgent;
	private Date date;
	/**
	 * Both times are System.nanoTime readings; an endTime of 0 means no end has been captured
	 * (snapshot restores it to 0 after rendering).
	 */
	private long endTime;
	private long startTime;
	private boolean paused;
	/**
	 * Pre-incremented by getNextId, so ids start at 1 and a parentId left at its default of 0
	 * means the record has no parent.
	 */
	private long idRegister;
	private String sessionID;
	private WFRSystem system;
	/**
	 * Reached only through the static synchronized methods below, which serialise every read and
	 * write of both map levels.
	 */
	private static final Map<String, Map<String, ProfileManager>> profileManagers = new HashMap<String, Map<String, ProfileManager>>();
	private boolean developmentMode;
	private boolean global;

	/**
	 * Throws access denied when no request is bound to the current thread, or when the request's
	 * header value differs from MAKER_USER_AGENT; otherwise returns normally.
	 */
	public static void validateSecurity() throws Exception {
		HttpServletRequest clientRequest = HTMLInterface.CURRENT_REQUEST.get();
		if (clientRequest != null) {
			// Access is only allowed when the header matches the maker's
			// user agent.
			if (!MAKER_USER_AGENT.equals(clientRequest.getHeader(a
					.a("")))) {
				throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS);
			}
		} else {
			throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS);
		}
	}

	private ProfileManager(WFRSystem system) {
		// 1000 is only the starting capacity; the list grows without limit until setActive(false)
		// clears it.
		this.profileData = Collections
				.synchronizedList(new ArrayList<ProfileData>(1000));
		this.userName = "";
		this.idRegister = 0;
		this.host = "";
		this.date = new Date();
		this.global = false;
		this.system = system;
	}

	@Override
	public String toString() {
		return this.toXML();
	}

	/**
	 * Renders the whole list; like snapshot(int, int) it returns an empty string while the manager
	 * is inactive.
	 */
	public synchronized String snapshot() {
		return this.snapshot(0, this.profileData.size());
	}

	public boolean isDevelopmentMode() {
		return this.developmentMode;
	}

	public String getUserName() {
		return this.userName;
	}

	/**
	 * The global manager ignores this setter, as it ignores setHost, setDate and setUserAgent, so
	 * it keeps the identity fields set in addProfileManager.
	 */
	public void setUserName(String userName) {
		if (!this.global) {
			this.userName = userName;
		}
	}

	public String getHost() {
		return this.host;
	}

	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			a.a(""));

	/**
	 * Clamps the range to the list before rendering: with 5 items, from=-3 and to=10 become 0 and
	 * 5, and the header reports 5 rendered of 5 total. Callers that need a stable range hold this
	 * lock, because the method is synchronized.
	 */
	public synchronized String toXML(int from, int to) {
		int numberOfItems = this.profileData.size();
		if (from < 0) {
			from = 0;
		}
		if (to > numberOfItems) {
			to = numberOfItems;
		}
		StringBuilder str = new StringBuilder();
		// Append the XML header
		str.append(a.a("")).append(Settings.CHARSET)
				.append(a.a(""));
		str.append(a.a(""))
				.append(this.getSessionID())
				.append(a.a(""))
				.append(this.getStartTime())
				.append(a.a(""))
				.append(this.getEndTime())
				.append(a.a("")).append(from)
				.append(a.a("")).append(to)
				.append(a.a("")).append(to - from)
				.append(a.a("")).append(numberOfItems)
				.append(a.a(""));
		// Append all the logged items in the range.
		for (int i = from; i < to; i++) {
			// An item that throws while rendering is skipped and the loop continues with the next
			// index, so one bad record does not lose the rest of the output.
			try {
				ProfileData d = this.profileData.get(i);
				d.appendtoXML(str);
				str.append("\n");
			} catch (Exception e) {
			}
		}
		str.append(a.a(""));
		return str.toString();
	}

	public synchronized String toXML() {
		return this.toXML(0, this.profileData.size());
	}

	public boolean isPaused() {
		return this.paused;
	}

	public synchronized int size() {
		return this.profileData.size();
	}

	public String getSessionID() {
		return this.sessionID;
	}

	public boolean isActive() {
		return this.active;
	}

	/**
	 * Lists every development-mode session manager of the system, then always appends one entry
	 * for the global manager. The global manager is created here if it is missing. It sits in the
	 * same map with developmentMode forced on, so the session-id check keeps it from being listed
	 * twice.
	 */
	public static synchronized String getActiveSessions(WFRSystem system) {
		StringBuilder str = new StringBuilder();
		str.append(a.a("")
				+ Settings.CHARSET + a.a(""));
		str.append(a.a(""));
		ProfileManager madeProfileManager = ProfileManager
				.getGlobalProfileManager(system);
		Collection<ProfileManager> profileManagers = ProfileManager
				.getManagers(system).values();
		Iterator<ProfileManager> i = profileManagers.iterator();
		while (i.hasNext()) {
			ProfileManager profileManager = i.next();
			// If it is not in development none should appear.
			if (profileManager.isDevelopmentMode()) {
				// Ignore global profile manager.
				if (!profileManager.getSessionID().equals(GLOBAL_SESSION_ID)) {
					// Session entries escape user name and user agent with stringToXMLString; the
					// global entry below writes its fields without escaping, because
					// addProfileManager blanks them.
					str.append(a.a(""))
							.append(profileManager.getSessionID())
							.append(a.a(""))
							.append(profileManager.isActive())
							.append(a.a(""))
							.append(profileManager.isPaused())
							.append(a.a(""));

					str.append(Functions.formatMessage(
							a.a(""),
							profileManager.getHost()));
					str.append(Functions
							.formatMessage(
									a.a(""),
									Functions
											.stringToXMLString(profileManager
													.getUserName())));
					str.append(Functions.formatMessage(
							a.a(""),
							ProfileManager.DATE_FORMAT.format(profileManager
									.getDate())));
					str.append(Functions.formatMessage(
							a.a(""),
							Functions
									.stringToXMLString(profileManager
											.getUserAgent())));

					str.append(a.a(""));
				}
			}
		}
		// Append for the global profile manager too.
		str.append(a.a(""))
				.append(madeProfileManager.isActive())
				.append(a.a(""))
				.append(madeProfileManager.isPaused())
				.append(a.a(""));

		str.append(Functions.formatMessage(
				a.a(""),
				madeProfileManager.getHost()));

		str.append(Functions.formatMessage(
				a.a(""),
				madeProfileManager.getUserName()));
		str.append(Functions.formatMessage(
				a.a(""),
				ProfileManager.DATE_FORMAT.format(madeProfileManager.getDate())));
		str.append(Functions.formatMessage(
				a.a(""),
				madeProfileManager.getUserAgent()));

		str.append(a.a(""));

		str.append(a.a(""));
		return str.toString();
	}

	private void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * Returns an empty string on success or when nothing changes, and error XML otherwise. Only
	 * enterprise and extreme system types may toggle profiling. Activation is refused while the
	 * same session's DebugManager is active. The flag changes only in development mode, and only
	 * when the value really differs. On deactivation, the records of the manager registered under
	 * this session id are cleared.
	 */
	public synchronized String setActive(boolean active) throws Exception {
		if (WFRSystem.isEnterpriseType() || WFRSystem.isExtremeType()) {
			if (active) {
				// Profiling cannot be activated while a debugging session is
				// active.
				DebugManager debugManager = DebugManager.getDebugManager(
						sessionID, system);
				if (debugManager.isActive()) {
					return Functions.exceptionToXML(new WFRException(
							ExceptionMessage.ERROR_DEBUG_PROFILE_ON_ACTIVATION),
							system.getResources());
				}
			}
			// Changes are only allowed in development mode.
			if (this.developmentMode && this.active != active) {
				this.active = active;
				// When it is no longer active, clear the data.
				if (!active) {
					// Clear all the previous data.
					ProfileManager previousProfileManager = ProfileManager
							.getManagers(this.getSystem()).get(this.getSessionID());
					if (previousProfileManager != null) {
						previousProfileManager.profileData.clear();
					}
				}
			}
			return "";
		} else {
			return Functions.exceptionToXML(new WFRException(
					ExceptionMessage.ERROR_UPGRADE_ENTERPRISE_VERSION,
					""), system.getResources());
		}
	}

	/**
	 * startTime is recorded before setActive runs, so it is overwritten even when activation is
	 * refused and error XML is returned.
	 */
	public synchronized String start() throws Exception {
		// Get the starting time if it is starting.
		this.startTime = System.nanoTime();
		return this.setActive(true);
	}

	/**
	 * The order matters: endTime is captured and the XML is rendered before setActive(false),
	 * because deactivation clears the list and would otherwise leave an empty report.
	 */
	public synchronized String finish() throws Exception {
		if (this.active) {
			// Get the ending time if it is finishing.
			this.endTime = System.nanoTime();
			String xml = this.toXML();
			this.setActive(false);
			return xml;
		}
		return "";
	}

	/**
	 * endTime is set only for this rendering and reset to 0 afterwards, so the profile still
	 * counts as running and a later finish captures its own end time.
	 */
	public synchronized String snapshot(int from, int to) {
		if (this.active) {
			// Get the ending time.
			this.endTime = System.nanoTime();
			String xml = this.toXML(from, to);
			this.endTime = 0;
			return xml;
		}
		return "";
	}

	/**
	 * Stops recording and discards the data without rendering it; the locking comes from
	 * setActive.
	 */
	public void abort() throws Exception {
		if (this.active) {
			this.setActive(false);
		}
	}

	/**
	 * When leaving development mode, an active manager is deactivated before the flag is cleared.
	 * setActive changes state only while developmentMode is still true, so the reverse order would
	 * leave it recording.
	 */
	public void setDevelopmentMode(boolean developmentMode) throws Exception {
		// Desactive all the active one.
		if (this.developmentMode != developmentMode) {
			if (!developmentMode) {
				// Desactive the running ones.
				if (this.active) {
					this.setActive(false);
				}
			}
			this.developmentMode = developmentMode;
		}
	}

	/**
	 * Replaces any manager already stored under the same id. For the global id, the host, user
	 * name, user agent and date are fixed at creation and development mode is forced on; the
	 * global flag then blocks the public setters from changing them.
	 */
	private static final synchronized ProfileManager addProfileManager(
			WFRSystem system, String sessionID) {
		ProfileManager manager = new ProfileManager(system);
		manager.setSessionID(sessionID);
		ProfileManager.getManagers(system).put(sessionID, manager);
		if (sessionID.equals(GLOBAL_SESSION_ID)) {
			// Make sure some values will not be set.
			manager.global = true;
			manager.host = "";
			manager.userName = "";
			manager.userAgent = "";
			manager.date = new Date();
			// Enforce that it is for ever in developer mode.
			manager.developmentMode = true;
		}
		return manager;
	}

	/**
	 * Creates and stores the inner map the first time a system code is seen, so callers never
	 * receive null.
	 */
	private static final synchronized Map<String, ProfileManager> getManagers(
			WFRSystem system) {
		Map<String, ProfileManager> map = profileManagers
				.get(system.getCode());
		if (map == null) {
			map = new HashMap<String, ProfileManager>();
			ProfileManager.profileManagers.put(system.getCode(), map);
		}
		return map;
	}

	public static final ProfileManager getGlobalProfileManager(
			WFRSystem system) {
		return ProfileManager
				.getProfileManager(system, GLOBAL_SESSION_ID);
	}

	/**
	 * For a session id, the session's manager is created if missing and returned when active.
	 * Otherwise the global manager is returned if it is active, and the inactive session manager
	 * if not. For example, with the session idle and the global manager active, the rule records
	 * land in the global list. For the global id, the global manager is returned, created if
	 * missing.
	 */
	public static final synchronized ProfileManager getProfileManager(WFRSystem system, String sessionID) {
		ProfileManager localProfileManager = ProfileManager.getManagers(system)
				.get(sessionID);
		if (!sessionID.equals(GLOBAL_SESSION_ID)) {
			ProfileManager globalProfileManager = ProfileManager
					.getGlobalProfileManager(system);
			if (localProfileManager == null) {
				localProfileManager = ProfileManager.addProfileManager(system,
						sessionID);
			}
			if (localProfileManager.isActive()) {
				return localProfileManager;
			} else if (globalProfileManager.isActive()) {
				return globalProfileManager;
			} else {
				return localProfileManager;
			}
		} else {
			if (localProfileManager == null) {
				localProfileManager = ProfileManager.addProfileManager(system,
						sessionID);
			}
			return localProfileManager;
		}

	}

	public static final synchronized void removeProfileManager(WFRSystem system,
			String sessionID) {
		getManagers(system).remove(sessionID);
	}

	/**
	 * Unlike getProfileManager, this always returns the session's own manager, whichever manager
	 * is recording.
	 */
	public static final synchronized ProfileManager getMyProfileManager(
			WFRSystem system, String sessionID) {
		ProfileManager profileManager = ProfileManager.getManagers(system)
				.get(sessionID);
		if (profileManager == null) {
			profileManager = ProfileManager.addProfileManager(system, sessionID);
		}
		return profileManager;
	}

	/**
	 * Synchronized so concurrent marks never share an id; the first call on a fresh manager
	 * returns 1.
	 */
	public synchronized long getNextId() {
		this.idRegister++;
		return this.idRegister;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return this.endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		if (!this.global) {
			this.date = date;
		}
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		if (!this.global) {
			this.userAgent = userAgent;
		}
	}

	public void setPaused(boolean paused) {
		if (this.active) {
			this.paused = paused;
		}
	}

	public void setSystem(WFRSystem system) {
		this.system = system;
	}

	public WFRSystem getSystem() {
		return system;
	}

	public void setHost(String host) {
		if (!this.global) {
			this.host = host;
		}
	}

	public boolean isGlobal() {
		return global;
	}

	// Actually do the profiling here.

	public abstract class ProfileData implements Comparable<ProfileData> {
		/**
		 * Both times are nanoTime values; while endTime is still 0, the XML shows the current
		 * nanoTime in its place, so open records report their elapsed time so far.
		 */
		public long startTime;
		public long endTime;
		public String description = "";
		public long parentId;
		public long id;
		public boolean executed;

		public abstract String getTagName();

		public String getExtraAttributes() {
			return null;
		}

		/**
		 * Builds the same markup as appendtoXML into a new string. The description is escaped,
		 * while the extra attributes from subclasses are inserted exactly as returned.
		 */
		public String toXML() {
			String extra = this.getExtraAttributes();
			StringBuilder sentences = new StringBuilder();
			sentences.append(a.a("")).append(this.getTagName())
					.append(a.a("")).append(this.id)
					.append(a.a("")).append(this.parentId)
					.append(a.a(""));
			sentences.append(a.a(""))
					.append(Functions.stringToXMLString(this.description))
					.append(a.a("")).append(extra != null ? extra : "")
					.append(a.a(""));
			sentences.append(a.a("")).append(this.startTime)
					.append(a.a(""))
					.append(this.endTime > 0 ? this.endTime : System.nanoTime())
					.append(a.a(""))
					.append(this.executed).append(a.a(""));
			return sentences.toString();
		}
		
		/**
		 * Orders records by id, which is creation order because ids come from getNextId. Comparing
		 * the values avoids the overflow that subtracting two longs could cause.
		 */
		public int compareTo(ProfileData profileData) {
			if (this.id == profileData.id) {
				return 0;
			} else if (this.id > profileData.id) {
				return 1;
			} else {
				return -1;
			}
		}

		public void appendtoXML(StringBuilder sentences) {
			String extra = this.getExtraAttributes();
			sentences.append(a.a("")).append(this.getTagName())
					.append(a.a("")).append(this.id)
					.append(a.a("")).append(this.parentId)
					.append(a.a(""));
			sentences.append(a.a(""))
					.append(Functions.stringToXMLString(this.description))
					.append(a.a("")).append(extra != null ? extra : "")
					.append(a.a(""));
			sentences.append(a.a("")).append(this.startTime)
					.append(a.a(""))
					.append(this.endTime > 0 ? this.endTime : System.nanoTime())
					.append(a.a(""))
					.append(this.executed).append(a.a(""));
		}
	}

	/**
	 * While paused, the rule's flow is set to null, so markFlowEnd skips it. A nested rule takes
	 * as parent the id of the parent flow's lastProcess, the record its caller started most
	 * recently; this needs the parent's flow and that record to exist.
	 */
	public synchronized void markFlowStart(WFRRule r) {
		if (!this.paused) {
			// Get the starting time.
			long startTime = System.nanoTime();
			ProfileFlow p = new ProfileFlow();
			p.id = this.getNextId();
			p.RID = r.getRID();
			p.description = r.getRuleName();
			p.startTime = startTime;
			if (r.getParent() != null) {
				p.parentId = r.getParent().getProfileFlow().lastProcess.id;
			}
			r.setProfileFlow(p);
			this.profileData.add(p);
		} else {
			r.setProfileFlow(null);
		}
	}

	/**
	 * The null check covers flows that were started while the manager was paused.
	 */
	public synchronized void markFlowEnd(WFRRule r) {
		if (!this.paused && r.getProfileFlow() != null) {
			// Get the ending time.
			long endTime = System.nanoTime();
			r.getProfileFlow().endTime = endTime;
			r.getProfileFlow().executed = true;
		}
	}

	/**
	 * Records a loop under the rule's current flow and makes it the flow's lastProcess, so a rule
	 * called inside the loop is parented to it. The description argument is stored in name and the
	 * name argument in description. The method returns true whether or not it recorded anything.
	 */
	public synchronized boolean markLoopStart(WFRRule r, String description,
			String name) {
		if (!this.paused) {
			// Get the starting time.
			long startTime = System.nanoTime();
			ProfileExpression p = new ProfileExpression();
			p.id = this.getNextId();
			p.parentId = r.getProfileFlow().id;
			p.name = description;
			p.description = name;
			p.startTime = startTime;
			p.type = "";
			r.getProfileFlow().lastProfileLoop = p;
			r.getProfileFlow().lastProcess = p;
			this.profileData.add(p);
		}
		return true;
	}

	/**
	 * Closes the loop most recently started for this rule and passes value back unchanged; when
	 * not paused, it needs a prior markLoopStart on the same flow.
	 */
	public synchronized boolean markLoopEnd(WFRRule r, boolean value) {
		if (!this.paused) {
			// Get the ending time.
			long endTime = System.nanoTime();
			r.getProfileFlow().lastProfileLoop.endTime = endTime;
			r.getProfileFlow().lastProfileLoop.executed = true;
		}
		return value;
	}

	/**
	 * Works like markLoopStart, but stores the record as the flow's lastProfileDecision, which
	 * markDecisionEnd closes.
	 */
	public synchronized boolean markDecisionStart(WFRRule r, String description,
			String name) {
		if (!this.paused) {
			// Get the starting time.
			long startTime = System.nanoTime();
			ProfileExpression p = new ProfileExpression();
			p.id = this.getNextId();
			p.parentId = r.getProfileFlow().id;
			p.name = description;
			p.description = name;
			p.startTime = startTime;
			p.type = "";
			r.getProfileFlow().lastProfileDecision = p;
			r.getProfileFlow().lastProcess = p;
			this.profileData.add(p);
		}
		return true;
	}

	/**
	 * Closes the last decision record and returns the evaluated value unchanged.
	 */
	public synchronized boolean markDecisionEnd(WFRRule r, boolean value) {
		if (!this.paused) {
			// Get the ending time.
			long endTime = System.nanoTime();
			r.getProfileFlow().lastProfileDecision.endTime = endTime;
			r.getProfileFlow().lastProfileDecision.executed = true;
		}
		return value;
	}

	/**
	 * Works like markLoopStart, but tracks the record as lastProfileReturn.
	 */
	public synchronized boolean markReturnStart(WFRRule r, String description,
			String name) {
		if (!this.paused) {
			// Get the starting time.
			long startTime = System.nanoTime();
			ProfileExpression p = new ProfileExpression();
			p.id = this.getNextId();
			p.parentId = r.getProfileFlow().id;
			p.name = description;
			p.description = name;
			p.startTime = startTime;
			p.type = "";
			r.getProfileFlow().lastProfileReturn = p;
			r.getProfileFlow().lastProcess = p;
			this.profileData.add(p);
		}
		return true;
	}

	/**
	 * Passes the returned Variant through unchanged after stamping the end time on the flow's last
	 * return record.
	 */
	public synchronized Variant markReturnEnd(WFRRule r, Variant value) {
		if (!this.paused) {
			// Get the ending time.
			long endTime = System.nanoTime();
			r.getProfileFlow().lastProfileReturn.endTime = endTime;
			r.getProfileFlow().lastProfileReturn.executed = true;
		}
		return value;
	}

	/**
	 * Unlike the loop, decision and return marks, which store an empty type, this one records the
	 * caller's type; name and description are stored crosswise in the same way.
	 */
	public synchronized void markExpressionStart(WFRRule r, String description,
			String name, String type) {
		if (!this.paused) {
			// Get the starting time.
			long startTime = System.nanoTime();
			ProfileExpression p = new ProfileExpression();
			p.id = this.getNextId();
			p.parentId = r.getProfileFlow().id;
			p.name = description;
			p.description = name;
			p.startTime = startTime;
			p.type = type;
			r.getProfileFlow().lastProfileExpression = p;
			r.getProfileFlow().lastProcess = p;
			this.profileData.add(p);
		}
	}

	/**
	 * Closes only the flow's latest expression record; when not paused, it needs a prior
	 * markExpressionStart on the same flow.
	 */
	public synchronized void markExpressionEnd(WFRRule r) {
		if (!this.paused) {
			// Get the ending time.
			long endTime = System.nanoTime();
			r.getProfileFlow().lastProfileExpression.endTime = endTime;
			r.getProfileFlow().lastProfileExpression.executed = true;
		}
	}

	/**
	 * The last* fields point at the most recently started record of each kind, so the end marks
	 * can find it without searching the list. lastProcess is the most recent record of any kind.
	 */
	public class ProfileFlow extends ProfileData {
		public int RID;
		public ProfileExpression lastProcess;
		public ProfileExpression lastProfileExpression;
		public ProfileExpression lastProfileDecision;
		public ProfileExpression lastProfileLoop;
		public ProfileExpression lastProfileReturn;
		public long recycleCounter;

		/**
		 * RID and recycleCounter are appended as extra attributes; nothing in this class changes
		 * recycleCounter from its default of 0.
		 */
		public String getExtraAttributes() {
			return a.a("")
					+ this.RID + a.a("")
					+ this.recycleCounter + a.a("");
		}

		public String getTagName() {
			return a.a("");
		}

		public String toString() {
			return this.toXML();
		}
	}

	public class ProfileExpression extends ProfileData {
		public String type;
		public String name;

		/**
		 * name and type are inserted without XML escaping, unlike the description written by the
		 * base class.
		 */
		public String getExtraAttributes() {
			StringBuilder result = new StringBuilder();
			result.append(a.a("")).append(name).append(a.a(""))
					.append(type).append(a.a(""));
			return result.toString();
		}

		public String getTagName() {
			return a.a("");
		}

		public String toString() {
			return this.toXML();
		}
	}

}
