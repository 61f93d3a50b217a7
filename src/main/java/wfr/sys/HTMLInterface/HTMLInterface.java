package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import unnamed.a;

import wfr.com.ComponentInterface;
import wfr.com.WFRAccessPermission;
import wfr.com.WFRAccessUser;
import wfr.com.WFRAction;
import wfr.com.WFRFieldDefaultValue;
import wfr.com.WFRForm;
import wfr.com.WFRSkin;
import wfr.com.WFRSystem;
import wfr.com.WFRTabableField;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRUserNotLogged;
import wfr.rules.WFRRuleClient;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRLoader;
import wfr.util.Resources;
import wfr.util.WFRConfig;

/**
 * The front of one user of one system in one HTTP session: logon or anonymous connection, the
 * session's data manager, rules, authorization checks and the user's settings. Kept in the session.
 */
public class HTMLInterface implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The request and response the current thread serves; set where a request enters. */
	public static final ThreadLocal<HttpServletRequest> CURRENT_REQUEST = new ThreadLocal<HttpServletRequest>();
	public static final ThreadLocal<HttpServletResponse> CURRENT_RESPONSE = new ThreadLocal<HttpServletResponse>();

	/** Session attribute prefix, followed by the system code. */
	private static final String SESSION_KEY = HTMLInterface.class.getName() + ".";

	/** Request parameter naming the system. */
	private static final String SYSTEM_PARAMETER = "sys";

	private WFRSystem system;
	private WFRData data;
	private Resources resources;
	private AccessType access = AccessType.NORMAL;
	private boolean authenticated;
	private int sessionTime;
	private String remoteAddress;
	private String remoteHost;
	private Map<String, List<WFRTabableField>> tabableFieldMap = new HashMap<String, List<WFRTabableField>>();
	private Map<String, WFRFieldDefaultValue> fieldDefaultValues = new HashMap<String, WFRFieldDefaultValue>();
	private transient WFRSkin.WFRUserInfo userInfo;

	private HTMLInterface(WFRSystem system, HttpServletRequest request) {
		this.system = system;
		this.resources = Resources.getInstance(request);
		this.sessionTime = request.getSession().getMaxInactiveInterval();
		this.remoteAddress = request.getRemoteAddr();
		this.remoteHost = request.getRemoteHost();
	}

	/**
	 * The session's interface to the system the request names (its SYSTEM_PARAMETER, or the
	 * attribute a web service sets).
	 */
	public static HTMLInterface getInstance(HttpServletRequest request) throws Exception {
		String code = request.getParameter(SYSTEM_PARAMETER);
		if (code == null) {
			// the attribute WFRWebService sets
			code = (String) request.getAttribute("");
		}
		return getInstance(request, code);
	}

	/**
	 * The session's interface to the system; a new one when the session has none or its system was
	 * closed (reloaded).
	 */
	public static HTMLInterface getInstance(HttpServletRequest request, String code) throws Exception {
		HttpSession session = request.getSession();
		HTMLInterface instance = (HTMLInterface) session.getAttribute(SESSION_KEY + code);
		if (instance == null || instance.system == null || instance.system.isClosed()) {
			// the folders of the webapp (systems, configuration) come from the first request's context
			WFRConfig.setContext(request.getServletContext(), request);
			instance = new HTMLInterface(WFRLoader.getWFR(code).getSystem(), request);
			session.setAttribute(SESSION_KEY + code, instance);
		}
		return instance;
	}

	/**
	 * Logs the user on (WFRSystem.logon, with its serial check) and keeps the data manager it opens.
	 */
	public void logonSys(PrintWriter out, String user, String password, String dataConnection,
			HttpServletRequest request, HttpServletResponse response, boolean checkPassword, boolean developmentMode)
			throws Exception {
		String userAgent = request.getHeader("User-Agent");
		WFRData newData = system.logon(user, password, dataConnection, checkPassword, remoteAddress,
				userAgent != null ? userAgent : "", developmentMode, out, request, this);
		close();
		data = newData;
		authenticated = true;
		access = developmentMode ? AccessType.DEVELOPMENT : AccessType.NORMAL;
	}

	/**
	 * Opens the data manager without a logon, for external (anonymous) access.
	 */
	public void connect(String dataConnection) throws Exception {
		if (data != null) {
			return;
		}
		WFRData newData = dataConnection != null && dataConnection.length() > 0
				? new WFRData(system, this, dataConnection) : new WFRData(system, this);
		newData.setUser(WFRAccessUser.ANONYMOUS_USER);
		data = newData;
		userInfo = null;
	}

	private void close() {
		if (data != null) {
			data.close();
		}
		data = null;
		authenticated = false;
		userInfo = null;
		tabableFieldMap.clear();
		fieldDefaultValues.clear();
	}

	public void executeRule(ComponentInterface target, String event, WFRFormData formData, PrintWriter out,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		executeRule(target, event, formData, out, request, response, false);
	}

	/**
	 * Runs the server rules of an event of a system, form or component on the given form data; with
	 * commit, inside a transaction of their own.
	 */
	public void executeRule(ComponentInterface target, String event, WFRFormData formData, PrintWriter out,
			HttpServletRequest request, HttpServletResponse response, boolean commit) throws Exception {
		List<WFRAction> actions = target.getActions(event);
		if (actions == null || data == null) {
			return;
		}
		formData.setPrintWriter(out);
		try {
			if (commit) {
				data.connection().startTransactionIfNecessary();
			}
			for (WFRAction action : actions) {
				if (action.isServerRule()) {
					WFRRuleClient client = new WFRRuleClient(system, data, out, request);
					system.getRuleManager().getRuleClass(action.getParam(a.a("")), client, data.connection(),
							formData, isDevelopmentMode()).execute();
				}
			}
			if (commit) {
				data.connection().commitTransaction();
			}
		} catch (Exception e) {
			if (commit) {
				data.connection().rollbackTransaction();
			}
			throw e;
		}
	}

	/**
	 * Requires a logged-on user whose account is still valid.
	 */
	public void checkAccess(boolean atLogon) throws Exception {
		if (!isAuthenticated()) {
			throw new WFRUserNotLogged(ExceptionMessage.LABEL_EMPTY_STRING);
		}
		data.getUser().checkAccess(atLogon);
	}

	/**
	 * An external form, or a form the user may see and use.
	 */
	public void checkFormAuthorization(String form) throws Exception {
		if (system.getExternalForms().contains(form)) {
			return;
		}
		if (isAuthenticated()) {
			WFRAccessPermission permission = system.getAccess().getFormPermission(getAcessUser(), form);
			if (permission.getVisible() && permission.getEnabled()) {
				return;
			}
		}
		throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS_FORM_PERMISSION);
	}

	/**
	 * A logged-on user, an external rule, or a rule an external form depends on.
	 */
	public void checkRuleAuthorization(String rule, String form) throws Exception {
		if (isAuthenticated() || system.getExternalRules().contains(rule)) {
			return;
		}
		if (form != null && system.formIsLoaded(form) && system.getForm(form, null).isExternalFormDependentRule(rule)) {
			return;
		}
		throw new WFRException(ExceptionMessage.ERROR_RULE_EXTERNAL_ACCESS_FORBIDDEN, rule);
	}

	/**
	 * An external report, or a report the user may see and use.
	 */
	public void checkReportAuthorization(String report) throws Exception {
		if (system.getExternalReports().contains(report)) {
			return;
		}
		if (isAuthenticated()) {
			WFRAccessPermission permission = system.getAccess().getReportPermission(getAcessUser(), report);
			if (permission.getVisible() && permission.getEnabled()) {
				return;
			}
		}
		throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS);
	}

	public boolean isAuthenticated() {
		return authenticated && data != null;
	}

	/**
	 * Whether the session runs without a logged-on user (an external form).
	 */
	public boolean isExternalUserOrForm() {
		return !isAuthenticated();
	}

	public WFRSystem getSystem() {
		return system;
	}

	public WFRData getData() {
		return data;
	}

	public Resources getResources() {
		return resources;
	}

	public AccessType getAccess() {
		return access;
	}

	public boolean isDevelopmentMode() {
		return access == AccessType.DEVELOPMENT;
	}

	public WFRAccessUser getAcessUser() {
		return data != null ? data.getUser() : null;
	}

	/**
	 * The login of the user, empty when no one is logged on.
	 */
	public String getUser() {
		WFRAccessUser user = getAcessUser();
		return user != null && user.getLogin() != null ? user.getLogin() : "";
	}

	public boolean isManager() {
		WFRAccessUser user = getAcessUser();
		return user != null && user.isManagerOf(system.getCode());
	}

	public boolean isRootManager() {
		WFRAccessUser user = getAcessUser();
		return user != null && user.isRootManager();
	}

	public WFRSkin.WFRSkinInfo getSkin() {
		return getUserInfo().getSkin();
	}

	/**
	 * The user's own settings (skin, grid columns, saved queries).
	 */
	public WFRSkin.WFRUserInfo getUserInfo() {
		if (userInfo == null) {
			userInfo = system.getSkin().getUserInfo(data, getUser());
		}
		return userInfo;
	}

	public Map<String, List<WFRTabableField>> getTabableFieldMap() {
		return tabableFieldMap;
	}

	/**
	 * The value a field of the form keeps for new records in this session, or null.
	 */
	public WFRFieldDefaultValue getFieldDefaultValue(WFRForm form, String field) {
		return fieldDefaultValues.get(form.getCodeStr() + "." + field);
	}

	/**
	 * The session timeout, in seconds, the session had when this interface was made.
	 */
	public int getSessionTime() {
		return sessionTime;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}
}
