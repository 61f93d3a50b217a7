/*
 * Keeps one debugger state object per session for each system, stored in a static two-level map
 * keyed first by system code and then by session ID, and lets a debugging client control running
 * rules through it. Each instance holds a breakpoint set, an active flag, a development-mode flag
 * and a pending step target. Rule execution asks existsBreakPoint whether to pause, and the client
 * then calls defineNextDebugStep to resume, step or stop the paused rule. getDebugManager falls
 * back to the instance registered under GLOBAL_SESSION_ID when a session's own instance is
 * inactive but the global one is active. The report methods build text from the running rules of
 * the system's rule manager.
 */
package wfr.rules;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;

@SuppressWarnings("unchecked")
public class DebugManager {
	/**
	 * Thrown by defineNextDebugStep when the requested rule ID is not among the running rules.
	 */
	public class DubugRuleNotFoundException extends Exception {
		private static final long serialVersionUID = 1604543753634885025L;

		public DubugRuleNotFoundException(String s) {
			super(s);
		}
	}

	/**
	 * A breakpoint location. Its map key is flowID followed by expressionID with no separator, so
	 * every lookup must build the key the same way.
	 */
	public class BreakPointInfo {
		public String flowID;

		public String expressionID;
	}

	/**
	 * Reserved session ID. addDebugManager marks the instance created under it as global and puts
	 * it in development mode.
	 */
	public static final String GLOBAL_SESSION_ID = "00000000000000000000000000000000";

	private static final Logger logger = Logger.getLogger(DebugManager.class);

	/**
	 * The outer key is the system code and the inner key is the session ID. Every access goes
	 * through getMap, which is synchronized on the class.
	 */
	private static final Map<String, Map<String, DebugManager>> debugManagers = new HashMap<String, Map<String, DebugManager>>(
			0);

	/**
	 * Step commands passed as the status argument to defineNextDebugStep. removeStepFlag restores
	 * NOSTATUS.
	 */
	public static final int NOSTATUS = 0;
	public static final int STEPINTO = 1;
	public static final int RESUME = 2;
	public static final int RESUMEALL = 3;
	public static final int STOP = 4;
	public static final int STEPOVER = 5;
	public static final int STEPRETURN = 6;

	private static final String IDENT = "  ";

	/**
	 * A shared SimpleDateFormat instance. It is used only inside getActiveSessions, which holds
	 * the class lock.
	 */
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(a
			.a(""));

	private static final String MAKER_USER_AGENT = "";

	/**
	 * defineBreakPoints replaces this map as a whole instead of editing it in place.
	 */
	private Map<String, BreakPointInfo> breakPoints = new HashMap<String, BreakPointInfo>(
			0);

	private String sessionID = "";

	private boolean active = false;

	private boolean developmentMode = false;

	private int currentStatus = 0;

	/**
	 * Root rule ID at which to pause on the next breakpoint check, whatever the breakpoints are. A
	 * value of -1 means no step is pending.
	 */
	private int stepBreak = -1;

	private String host = "";

	private String username = "";

	private String userAgent = "";

	private WFRSystem system;

	private Date date = new Date();

	/**
	 * True only for the instance registered under GLOBAL_SESSION_ID. While it is true, the setters
	 * for host, user name, user agent and date ignore their arguments.
	 */
	private boolean global = false;

	public WFRSystem getSystem() {
		return system;
	}

	/**
	 * Does nothing when the manager is inactive or the rule is not running. A null value or isNull
	 * stores the null variant. When encoding matches the marker string, the value is
	 * Base64-decoded into the variant. Otherwise the value is converted using the rule type named
	 * by type.
	 */
	public void defineVariableValue(int ruleID, String variablePath,
			String value, String type, String encoding, boolean isNull)
			throws Exception {
		if (this.active) {
			WFRRule rule = getRule(ruleID);
			if (rule != null) {
				if (!isNull && value != null) {
					if (a.a("").equals(encoding) && value != null) {
						rule.setVariableValue(variablePath,
								new Variant(Functions.getFromBase64(value)));
					} else {
						rule.setVariableValue(variablePath, new Variant(
								WFRRuleType.get(type), value, false));
					}
				} else {
					rule.setVariableValue(variablePath, Variant.VARIANT_NULL);
				}
			}
		}
	}

	private void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * Lists only the paused running rules, each in the short form of addRuleToCallStack (a header
	 * line with no variables or children). An inactive manager yields just the wrapper text.
	 */
	public String getDebugState() throws Exception {
		final StringBuilder result = new StringBuilder();
		result.append(a.a("")).append(Settings.CHARSET).append(a.a(""));
		result.append(a.a(""));
		if (this.active) {
			for (Object object : this.getRuleManager().getRunningRules()) {
				WFRRule rule = (WFRRule) object;
				if (rule.isPaused()) {
					addRuleToCallStack(rule, result, IDENT, true);
				}
			}
		}
		result.append(a.a(""));
		return result.toString();
	}

	/**
	 * Creates rules from the XML only if the XPath finds a node under the root. Those rules are
	 * tagged with this session ID, so runExpression can later find them by name plus session ID.
	 * Any parse or creation failure returns false. True is returned even when nothing matched.
	 */
	public boolean defineExpression(String expressionContent) throws Exception {
		if (this.active) {
			DBConnection connection = null;
			try {
				Document document = Functions.parseXMLString(expressionContent,
						null, false);
				XPath xPathExpressions = XPath.newInstance(a
						.a(""));
				if (Element.class.cast(xPathExpressions
						.selectSingleNode(document.getRootElement())) != null) {
					connection = this.system.getNewDBConnection();
					this.system.getRuleManager().createFromXML(connection,
							document.getRootElement(), this.sessionID);
				}
				return true;
			} catch (Exception e) {
				// Ignore
				return false;
			} finally {
				DBConnection.closeObject(connection);
			}
		} else {
			return false;
		}
	}

	/**
	 * The edition check comes first: on other editions an error XML is returned rather than
	 * thrown. Activation is refused while this session's profiler is active. Success and no-op
	 * both return an empty string.
	 */
	public synchronized String setActive(boolean active) throws Exception {
		if (!WFRSystem.isEnterpriseType() && !WFRSystem.isExtremeType()) {
			return Functions.exceptionToXML(
					new WFRException(
							ExceptionMessage.ERROR_UPGRADE_ENTERPRISE_VERSION,
							""), this.system.getResources());
		}

		if (active) {
			ProfileManager profileManager = ProfileManager.getProfileManager(
					this.system, this.sessionID);
			if (profileManager.isActive()) {
				return Functions
						.exceptionToXML(
								new WFRException(
										ExceptionMessage.ERROR_DEBUG_PROFILE_ON_ACTIVATION),
								this.system.getResources());
			}
		}
		// The flag changes only in development mode and only when the value actually differs. On
		// deactivation, paused rules of this session are released so they do not stay blocked.
		if (this.developmentMode && this.active != active) {
			this.active = active;
			if (!active) {
				Object[] runningRulesArray = this.getRuleManager()
						.getRunningRules();
				if (runningRulesArray.length > 0) {
					for (Object object : runningRulesArray) {
						WFRRule rule = (WFRRule) object;
						if (rule.getDebugManager().getSessionID()
								.equals(this.sessionID)) {
							rule.resumeAll();
							// Only the first running rule that belongs to this session gets
							// resumeAll.
							break;
						}
					}
				}
			}
		}
		return "";
	}

	public void setUserName(String username) {
		if (!this.global) {
			this.username = username;
		}
	}

	public boolean isGlobal() {
		return this.global;
	}

	public int getCurrentStatus() {
		return this.currentStatus;
	}

	/**
	 * True when the manager is active and either a step is pending for this root rule ID or the
	 * concatenated key is present. For example, flow "F1" with expression "E2" matches the key
	 * "F1E2".
	 */
	public boolean existsBreakPoint(int rid, String breakPointFlowID,
			String breakPointExpressionID) {
		return this.active
				&& (this.stepBreak == rid || this.breakPoints.containsKey(breakPointFlowID
						+ breakPointExpressionID));
	}

	/**
	 * Parses with external entities resolved to empty input. On any error it logs the error and
	 * returns null.
	 */
	private Document getDocument(String xmldoc) {
		try {
			InputSource source = new InputSource();
			source.setCharacterStream(new StringReader(xmldoc.trim()));
			SAXBuilder builder = new SAXBuilder();
			// external entities resolve to empty content
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			return builder.build(source);
		} catch (Exception e) {
			logger.error("", "", e);
			return null;
		}
	}

	public boolean isDevelopmentMode() {
		return this.developmentMode;
	}

	/**
	 * The coma flag skips the separator before the first entry. Output has no entries when the
	 * manager is inactive or there are no breakpoints. Entry order follows HashMap iteration and
	 * is unspecified.
	 */
	public String getJsonBreakPoints() {
		StringBuilder result = new StringBuilder();
		result.append("");
		if (this.isActive() && this.breakPoints.size() > 0) {
			boolean coma = true;
			for (BreakPointInfo info : this.breakPoints.values()) {
				if (coma) {
					coma = false;
				} else {
					result.append(a.a(""));
				}
				result.append(a.a("")).append(info.flowID)
						.append(a.a(""));
				result.append(a.a("")).append(info.expressionID).append(a.a(""));
			}
		}
		result.append("");
		return result.toString();
	}

	/**
	 * Returns null when the rule manager throws. Callers treat null as "not running".
	 */
	private WFRRule getRule(int rid) {
		WFRRule rule = null;
		try {
			rule = this.getRuleManager().getRunningRule(rid);
		} catch (Exception e) {
			// Ignore the error
		}
		return rule;
	}

	public void setSystem(WFRSystem system) {
		this.system = system;
	}

	public Date getDate() {
		return this.date;
	}

	/**
	 * Builds a fresh map from the child elements and swaps it in, so breakpoints absent from the
	 * new definition are dropped. Duplicate flow/expression pairs collapse to one entry, and the
	 * last one wins. The call is ignored when the manager is inactive.
	 */
	public void defineBreakPoints(String breakpointsDefinition) {
		if (this.active) {
			Map<String, BreakPointInfo> newBreakPoints;
			Element root = this.getDocument(breakpointsDefinition)
					.getRootElement();
			List<Element> bpElements = root
					.getChildren(a.a(""));
			newBreakPoints = new HashMap<String, DebugManager.BreakPointInfo>(
					bpElements.size());
			for (Element element : bpElements) {
				BreakPointInfo info = new BreakPointInfo();
				info.flowID = element.getAttributeValue(a.a(""));
				info.expressionID = element.getAttributeValue(a
						.a(""));
				newBreakPoints.put(info.flowID + info.expressionID, info);
			}
			this.breakPoints = newBreakPoints;
		}
	}

	/**
	 * Denies access when no current request is available, or when the request header does not
	 * equal MAKER_USER_AGENT.
	 */
	public static void validateSecurity() throws Exception {
		HttpServletRequest httpRequest = HTMLInterface.CURRENT_REQUEST.get();
		if (httpRequest != null) {
			String val = httpRequest.getHeader(a.a(""));
			if (!MAKER_USER_AGENT.equals(val)) {
				throw new WFRException(
						ExceptionMessage.ERROR_DENIED_ACCESS);
			}
		} else {
			throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS);
		}
	}

	/**
	 * When running is true, only the one-line header is written. Otherwise it also writes the
	 * inputs and variables, then recurses into the children, indenting two IDENTs per level. For
	 * example, a root at 4 spaces has its sections at 6, its entries at 8, and child headers at 8.
	 */
	private void addRuleToCallStack(WFRRule rule, StringBuilder callStack,
			String identation, boolean running) throws Exception {
		callStack
				.append(identation)
				.append(Functions
						.formatMessage(
								a.a("")
										+ (running ? a.a("")
												: "") + a
										.a(""),
								Functions.stringToXMLString(rule.getRuleName()),
								String.valueOf(rule.getRID()), Functions
										.stringToXMLString(rule
												.getLastAnalyzedBreakPointName()),
								rule.getStatusCode(),
								(rule instanceof WFRJSRule ? a.a("") : a
										.a("")), String.valueOf(rule
										.getCurrentStepTime())));
		if (!running) {
			callStack.append(identation).append(IDENT)
					.append(a.a(""));
			String[] inputs = rule.getInputNames();
			for (String inputName : inputs) {
				Variant variant = rule.getVariableValueByName(inputName);
				Variant.VariantReducedInfo reduced = variant.getReducedString();
				callStack.append(identation).append(IDENT).append(IDENT);
				callStack.append(Functions.formatMessage(a
						.a(""),
						Functions.stringToXMLString(inputName),
						variant.getType().getFlowName(), reduced.reduced,
						variant.isNull(), Functions
								.stringToXMLString(reduced.value)));
			}
			callStack.append(identation).append(IDENT).append(a.a(""));
			callStack.append(identation).append(IDENT)
					.append(a.a(""));
			String[] vars = rule.getVariableNames();
			for (String varName : vars) {
				Variant variant = rule.getVariableValueByName(varName);
				Variant.VariantReducedInfo reduced = variant.getReducedString();
				callStack.append(identation).append(IDENT).append(IDENT);
				callStack.append(Functions.formatMessage(a
						.a(""),
						Functions.stringToXMLString(varName),
						variant.getType().getFlowName(), reduced.reduced,
						variant.isNull(), Functions
								.stringToXMLString(reduced.value)));
			}
			callStack.append(identation).append(IDENT)
					.append(a.a(""));
			callStack.append(identation).append(IDENT)
					.append(a.a(""));
			// Iterating a toArray snapshot means changes to the children collection do not disturb
			// this loop. The parent identity check keeps only direct children.
			for (Object object : rule.getChildren().toArray()) {
				WFRRule child = (WFRRule) object;
				if (child.getParent() == rule) {
					addRuleToCallStack(child, callStack, identation + IDENT
							+ IDENT, false);
				}
			}
			callStack.append(identation).append(IDENT)
					.append(a.a(""));
			callStack.append(identation).append(a.a(""));
		}
	}

	/**
	 * Includes only top-level rules (those with no parent) whose status ID is not 1, each in full
	 * form with its nested children. Exceptions are logged at debug level and rethrown.
	 */
	public String getDebugInfo() throws Exception {
		StringBuilder result = new StringBuilder();

		try {
			result.append(a
					.a(""))
					.append(Settings.CHARSET).append(a.a(""));
			result.append(a.a("") + this.isActive()
					+ a.a(""));
			result.append(IDENT).append(a.a(""));
			if (this.active) {
				Object[] runningRules = this.getRuleManager().getRunningRules();
				for (Object object : runningRules) {
					WFRRule rule = (WFRRule) object;
					if (rule.getParent() == null
							&& rule.getStatusId() != 1) {
						addRuleToCallStack(rule, result, IDENT + IDENT, false);
					}
				}
			}
			result.append(IDENT).append(a.a(""));
			result.append(a.a(""));
		} catch (Exception e) {
			logger.debug(e);
			throw e;
		}

		return result.toString();
	}

	/**
	 * Replaces any existing entry for this ID. The global instance gets development mode so that
	 * setActive can activate it.
	 */
	private static final synchronized DebugManager addDebugManager(
			String sessionID, WFRSystem system) {
		DebugManager result = new DebugManager(system);
		result.setSessionID(sessionID);
		getMap(system).put(sessionID, result);
		if (sessionID.equals(GLOBAL_SESSION_ID)) {
			result.global = true;
			result.host = "";
			result.username = "";
			result.userAgent = "";
			result.date = new Date();
			result.developmentMode = true;
		}
		return result;
	}

	public String getHost() {
		return this.host;
	}

	public String getSessionID() {
		return this.sessionID;
	}

	public void setUserAgent(String userAgent) {
		if (!this.global) {
			this.userAgent = userAgent;
		}
	}

	/**
	 * Returns an empty string when the manager is inactive or the rule is not running.
	 */
	public String getVariableValue(int ruleID, String variablePath)
			throws Exception {
		if (this.active) {
			WFRRule rule = getRule(ruleID);
			if (rule != null) {
				return rule.getVariableValueByName(variablePath).getXMLString();
			}
		}
		return "";
	}

	/**
	 * Unlike getDebugManager, this always returns the session's own instance, creating it if
	 * needed, and never the global fallback.
	 */
	public static final synchronized DebugManager getMyDebugManager(
			String sessionID, WFRSystem system) {
		DebugManager result = getMap(system).get(sessionID);
		if (result == null) {
			result = addDebugManager(sessionID, system);
		}
		return result;
	}

	/**
	 * Lazily creates the per-system map on first use.
	 */
	private static final synchronized Map<String, DebugManager> getMap(
			WFRSystem system) {
		Map<String, DebugManager> result = debugManagers.get(system.getCode());
		if (result == null) {
			result = new HashMap<String, DebugManager>();
			debugManagers.put(system.getCode(), result);
		}
		return result;
	}

	public String getUserAgent() {
		return this.userAgent;
	}

	/**
	 * The status is recorded before the rule lookup, so a missing rule still changes currentStatus
	 * before the exception is thrown. Resume commands clear stepBreak. Step commands set it to the
	 * root's ID so the next check anywhere in that call tree pauses. For example, for paused rule
	 * 42 under root 7, STEPOVER sets stepBreak to 7 and calls resumeNextChild on 42. Unknown
	 * status values only update currentStatus.
	 */
	public void defineNextDebugStep(int ruleID, int status) throws Exception {
		if (this.active) {
			this.currentStatus = status;
			WFRRule rule = this.getRule(ruleID);
			if (rule == null) {
				throw new DubugRuleNotFoundException(a.a(""));
			}
			WFRRule ruleRoot = rule.getRoot();
			switch (status) {
			case STOP:
				this.stepBreak = -1;
				if (rule != null) {
					rule.stop();
				}
				break;
			case RESUME:
				this.stepBreak = -1;
				if (rule != null) {
					rule.resumeNext();
				}
				break;
			case RESUMEALL:
				this.stepBreak = -1;
				if (rule != null) {
					rule.resumeAll();
				}
				break;
			case STEPINTO:
				this.stepBreak = ruleRoot.getRID();
				if (rule != null) {
					rule.resumeInto();
				}
				break;
			case STEPOVER:
				this.stepBreak = ruleRoot.getRID();
				if (rule != null) {
					rule.resumeNextChild();
				}
				break;
			case STEPRETURN:
				this.stepBreak = ruleRoot.getRID();
				if (rule != null) {
					rule.resumeCurrent();
				}
				break;
			}
		}
	}

	/**
	 * Lists every non-global instance in development mode, then always the global instance last.
	 */
	public static synchronized String getActiveSessions(WFRSystem system) {
		StringBuilder result = new StringBuilder();
		result.append(a.a("")
				+ Settings.CHARSET + a.a(""));
		result.append(a.a(""));
		// The global instance is fetched before the iterator is created, because creating it would
		// insert into the map being iterated.
		DebugManager debugManagerGlobal = getGlobalDebugManager(system);
		Iterator<DebugManager> iterator = getMap(system).values().iterator();
		while (iterator.hasNext()) {
			DebugManager profileManager = iterator.next();
			if (profileManager.isDevelopmentMode()
					&& !profileManager.getSessionID().equals(GLOBAL_SESSION_ID)) {
				result.append(IDENT).append(a.a(""))
						.append(profileManager.getSessionID())
						.append(a.a("")
								+ profileManager.isActive() + a.a(""))
						.append(profileManager.isPaused()).append(a.a(""));
				result.append(IDENT)
						.append(IDENT)
						.append(Functions.formatMessage(a
								.a(""),
								profileManager.getHost()));
				result.append(IDENT)
						.append(IDENT)
						.append(Functions
								.formatMessage(a.a(""),
										Functions.stringToXMLString(profileManager
												.getUserName())));
				result.append(IDENT)
						.append(IDENT)
						.append(Functions.formatMessage(a
								.a(""),
								DATE_FORMAT.format(profileManager.getDate())));
				result.append(IDENT)
						.append(IDENT)
						.append(Functions
								.formatMessage(a.a(""),
										Functions.stringToXMLString(profileManager
												.getUserAgent())));
				result.append(IDENT).append(a.a(""));
			}
		}
		result.append(IDENT)
				.append(a.a("")
						+ debugManagerGlobal.isActive()
						+ a.a("")
						+ debugManagerGlobal.isPaused() + a.a(""));
		result.append(IDENT)
				.append(IDENT)
				.append(Functions.formatMessage(a.a(""),
						debugManagerGlobal.getHost()));
		result.append(IDENT)
				.append(IDENT)
				.append(Functions.formatMessage(a.a(""),
						debugManagerGlobal.getUserName()));
		result.append(IDENT)
				.append(IDENT)
				.append(Functions.formatMessage(a.a(""),
						DATE_FORMAT.format(debugManagerGlobal.getDate())));
		result.append(IDENT)
				.append(IDENT)
				.append(Functions.formatMessage(a
						.a(""),
						debugManagerGlobal.getUserAgent()));
		result.append(IDENT).append(a.a(""));
		result.append(a.a(""));
		return result.toString();
	}

	/**
	 * Clears any pending step and resets the status to NOSTATUS.
	 */
	public void removeStepFlag() {
		this.stepBreak = -1;
		this.currentStatus = 0;
	}

	/**
	 * Instances are created only through addDebugManager, which also registers them.
	 */
	private DebugManager(WFRSystem system) {
		this.system = system;
	}

	/**
	 * Goes through the global branch of getDebugManager, so the instance is created on first use.
	 */
	public static final DebugManager getGlobalDebugManager(WFRSystem system) {
		return getDebugManager(GLOBAL_SESSION_ID, system);
	}

	/**
	 * Looks up the rule that defineExpression registered under name plus session ID, sharing the
	 * paused rule's connection, client and fields. It copies the rule's current variables, starts
	 * it with the current inputs and returns the result as XML. If anything is missing, it returns
	 * the empty-string variant's XML.
	 */
	public String runExpression(String expressionName, int ruleID)
			throws Exception {
		if (this.active) {
			WFRRule rule = this.getRule(ruleID);
			if (rule != null) {
				WFRRule expression = this
						.getSystem()
						.getRuleManager()
						.getRuleInstance(expressionName + this.sessionID,
								rule.connection, rule.getClient(), rule.fields);
				if (expression != null) {
					expression.setCurrentVariables(rule.getCurrentVariables());
					Variant returnVariant = expression.start(rule
							.getCurrentInputs());
					return returnVariant.getXMLString();
				}
			}
		}
		return Variant.VARIANT_STRING_EMPTY.getXMLString();
	}

	/**
	 * Does nothing when the ID is absent. A later lookup creates a fresh, inactive instance.
	 */
	public static final synchronized void removeDebugManager(String sessionID,
			WFRSystem system) {
		getMap(system).remove(sessionID);
	}

	/**
	 * Deactivates before clearing the flag, because setActive changes state only while
	 * developmentMode is still true. This order lets paused rules be resumed.
	 */
	public void setDevelopmentMode(boolean developmentMode) throws Exception {
		if (this.developmentMode != developmentMode) {
			if (!developmentMode && this.active) {
				this.setActive(false);
			}
			this.developmentMode = developmentMode;
		}
	}

	public String getUserName() {
		return this.username;
	}

	/**
	 * True when any running rule of the system is paused, not only rules of this session.
	 */
	public boolean isPaused() {
		if (this.active) {
			Object[] runningRules = this.getRuleManager().getRunningRules();
			for (Object object : runningRules) {
				WFRRule rule = (WFRRule) object;
				if (rule.isPaused()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isActive() {
		return this.active;
	}

	private WFRRuleManager getRuleManager() {
		return this.system.getRuleManager();
	}

	public void setHost(String host) {
		if (!this.global) this.host = host;
	}

	/**
	 * For a regular session, returns the session's own instance if it is active, else the global
	 * instance if that is active, else the inactive own instance. The own instance is created even
	 * when the global one is returned. GLOBAL_SESSION_ID always yields the global instance.
	 */
	public static final synchronized DebugManager getDebugManager(
			String sessionID, WFRSystem system) {
		DebugManager result = getMap(system).get(sessionID);
		if (!sessionID.equals(GLOBAL_SESSION_ID)) {
			DebugManager global = getGlobalDebugManager(system);
			if (result == null) {
				result = addDebugManager(sessionID, system);
			}
			if (result.isActive()) {
				return result;
			} else if (global.isActive()) {
				return global;
			} else {
				return result;
			}
		} else {
			if (result == null) {
				result = addDebugManager(sessionID, system);
			}
			return result;
		}
	}

	public void setDate(Date date) {
		if (!this.global) {
			this.date = date;
		}
	}

}
