/*
 * Runs a compiled rule and lets a debugger and a profiler follow it. The class written by
 * WFRRuleCompiler fills the name and value arrays and the metadata in an instance initializer,
 * then implements run as a step loop over currentInputs and currentVariables. execute fills the
 * inputs, registers the rule as running when debuggable, starts the profile, calls run and
 * unregisters in a finally block. In debug builds each step calls debug, which checks breakpoints
 * and blocks in pause until another thread calls one of the resume methods or stop. call chains
 * sub-rules as children, and the detached and root lookups walk that parent chain.
 */
package wfr.rules;

import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRRuleException;
import wfr.sys.WFRFormData;
import wfr.util.Functions;

/**
 * Run-time base of every compiled rule: its inputs and variables, the running-rule table, the debugger's
 * pauses and the profiler's marks. Compiled rules implement run and read their inputs and variables
 * from currentInputs and currentVariables.
 */
public abstract class WFRRule {
	/**
	 * Values of getStatusId, checked in the order stopped, paused, detached, running.
	 */
	public static final int STATUS_RUNNING = 0;
	public static final int STATUS_DETACHED = 1;
	public static final int STATUS_PAUSED = 2;
	public static final int STATUS_STOPPED = 3;

	/**
	 * Gives each instance its own rid; the debugger keys breakpoints by the root rule's rid.
	 */
	private static final AtomicInteger NEXT_RID = new AtomicInteger();

	protected WFRRuleManager manager;
	protected DBConnection connection;
	protected WFRRuleClient client;
	protected WFRFormData fields;
	protected String ruleName;
	/**
	 * Empty defaults; the generated subclass replaces these four arrays with arrays sized to its
	 * inputs and variables.
	 */
	protected String[] inputNames = new String[0];
	protected String[] variableNames = new String[0];
	protected Variant[] currentInputs = new Variant[0];
	protected Variant[] currentVariables = new Variant[0];
	protected WFRRuleMetaData metaData = new WFRRuleMetaData();
	/**
	 * Copy-on-write because children are added and removed by the rule's thread while the
	 * debugger's thread may read the list.
	 */
	protected List<WFRRule> children = new CopyOnWriteArrayList<WFRRule>();
	/**
	 * Set by resumeCurrent and resumeAll and never cleared in this class, so this rule and its
	 * descendants stop pausing at breakpoints.
	 */
	protected volatile boolean resumedAll;
	protected volatile boolean resumedCurrent;

	private final int rid = NEXT_RID.incrementAndGet();
	private WFRRule parent;
	private boolean developmentMode;
	/**
	 * Volatile because the debugger thread writes these flags while the rule thread reads them.
	 */
	private volatile boolean paused;
	private volatile boolean resumed;
	private volatile boolean stopped;
	private volatile boolean skipChildren;
	/**
	 * Milliseconds allowed since startTime; zero or less means no limit.
	 */
	private long timeout;
	private long startTime;
	private long stepTime;
	private String lastBreakPoint = "";
	private ProfileManager profiler;
	/**
	 * Set from outside through setProfileFlow; startProfile keeps the profiler only when this is
	 * non-null.
	 */
	private ProfileManager.ProfileFlow profileFlow;

	public WFRRule() {
	}

	public WFRRule(WFRRuleManager manager, DBConnection connection, WFRRuleClient client, WFRFormData fields) {
		create(manager, connection, client, fields);
	}

	public void create(WFRRuleManager manager, DBConnection connection, WFRRuleClient client, WFRFormData fields) {
		this.manager = manager;
		this.connection = connection;
		this.client = client;
		this.fields = fields;
	}

	public abstract Variant run(Variant... args) throws Exception;

	/**
	 * Runs the rule with its inputs converted from text to the declared parameter types.
	 */
	public Variant start(Variant... args) throws Exception {
		// Works on a copy, so the caller's array is left unchanged. With a LONG first parameter, a
		// STRING argument "42" becomes new Variant(LONG, "42"); null arguments and those beyond
		// the metadata stay as they are.
		Variant[] typed = args == null ? new Variant[0] : args.clone();
		for (int i = 0; i < typed.length && i < metaData.size(); i++) {
			WFRRuleType type = metaData.get(i);
			if (typed[i] != null && typed[i].getType() == WFRRuleType.STRING && (type == WFRRuleType.LONG
					|| type == WFRRuleType.DOUBLE || type == WFRRuleType.DATE || type == WFRRuleType.BOOLEAN))
				typed[i] = new Variant(type, typed[i].getString());
		}
		return execute(typed);
	}

	public Variant execute(Variant... args) throws Exception {
		return execute(developmentMode, args);
	}

	/**
	 * Runs the rule; a debuggable run is listed among the running rules the debugger sees.
	 */
	public Variant execute(boolean debuggable, Variant... args) throws Exception {
		if (args == null)
			args = new Variant[0];
		// Missing or null arguments become VARIANT_NULL: with two inputs and args ["a"] the inputs
		// are ["a", NULL]. Extra arguments fill no input but still reach run.
		for (int i = 0; i < currentInputs.length; i++)
			currentInputs[i] = i < args.length && args[i] != null ? args[i] : Variant.VARIANT_NULL;
		// Both the timeout in checkInterrupt and the step time start counting here.
		startTime = stepTime = System.currentTimeMillis();
		if (debuggable)
			manager.addRunningRule(this);
		try {
			startProfile();
			Variant result = run(args);
			if (profiler != null)
				profiler.markFlowEnd(this);
			// run's null result is turned into VARIANT_NULL.
			return result == null ? Variant.VARIANT_NULL : result;
		} finally {
			// Runs even when run throws, so a failed rule leaves neither the running list nor its
			// parent's children.
			if (debuggable)
				manager.removeRunningRule(this);
			if (parent != null)
				parent.children.remove(this);
		}
	}

	private void startProfile() {
		// Profiling happens only in development mode, and a child only when its parent's profile
		// flow has a lastProcess.
		if (!developmentMode || (parent != null && (parent.profileFlow == null || parent.profileFlow.lastProcess == null)))
			return;
		ProfileManager pm = ProfileManager.getProfileManager(manager.getSys(), sessionID());
		if (pm.isActive()) {
			pm.markFlowStart(this);
			if (profileFlow != null)
				profiler = pm;
		}
	}

	/**
	 * The profiler marking this run, null when it is not profiled.
	 */
	protected ProfileManager profiler() {
		return profiler;
	}

	/**
	 * Step hook of rules compiled for debugging: pauses before the step act when the debugger asks for it.
	 */
	public Variant debug(Variant act, Variant next) throws Exception {
		checkInterrupt();
		lastBreakPoint = act.getString();
		stepTime = System.currentTimeMillis();
		// Resumed or skipped rules ignore breakpoints; the lookup uses the root's rid, so a whole
		// call tree shares one debugging entry, plus the rule name and the node ID.
		if (!detached() && getDebugManager().existsBreakPoint(getRoot().getRID(), ruleName, lastBreakPoint))
			pause();
		return next;
	}

	private boolean detached() {
		if (resumedAll || resumedCurrent)
			return true;
		// Any ancestor that skips its children or was resumed detaches every rule below it.
		for (WFRRule r = parent; r != null; r = r.parent) {
			if (r.skipChildren || r.resumedAll || r.resumedCurrent)
				return true;
		}
		return false;
	}

	/**
	 * Synchronized so wait and resumeNext's notifyAll use the same monitor. Clearing resumed keeps
	 * an earlier resume from skipping this pause, and clearing skipChildren limits resumeNextChild
	 * to the steps before this one.
	 */
	private synchronized void pause() throws Exception {
		paused = true;
		resumed = false;
		skipChildren = false;
		try {
			while (!resumed) {
				// Wakes at least once a second, so stop or the timeout ends the pause through
				// checkInterrupt even without a notify.
				wait(1000);
				checkInterrupt();
			}
		} finally {
			paused = false;
		}
	}

	/**
	 * Runs a sub-rule as a child of this one.
	 */
	protected Variant call(String name, Variant... args) throws Exception {
		// The child shares this rule's client, connection, fields and development mode; parent is
		// set before execute so the child's profiling and detached checks see it.
		WFRRule rule = manager.getRuleClass(name, client, connection, fields, developmentMode);
		rule.parent = this;
		children.add(rule);
		return rule.execute(args);
	}

	/**
	 * Runs SQL composed by the rule, its values bound as parameters: a table, or the count of rows changed.
	 */
	protected Variant query(String sql, Variant... params) throws Exception {
		PreparedStatement statement = connection.getPreparedStatement(sql);
		Functions.setStatementParams(Arrays.asList(params), statement);
		// True means the statement produced a result set; otherwise the update count is returned
		// as a long.
		if (statement.execute())
			return new Variant(statement.getResultSet());
		return new Variant((long) statement.getUpdateCount());
	}

	protected Variant field(String name) {
		return new Variant(fields.getValue(name));
	}

	protected static Variant[] values(int size) {
		Variant[] values = new Variant[size];
		// Filled so that no input or variable slot is ever null before the rule sets it.
		Arrays.fill(values, Variant.VARIANT_NULL);
		return values;
	}

	public void checkInterrupt() throws Exception {
		// Throws WFRRuleException; called at each debug step and while paused.
		if (stopped || (timeout > 0 && System.currentTimeMillis() - startTime > timeout))
			throw new WFRRuleException(ExceptionMessage.ERROR_STOPPED_RULE_EXECUTION, ruleName);
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public synchronized void resumeNext() {
		resumed = true;
		notifyAll();
	}

	/**
	 * Same as resumeNext: the rule keeps stopping at breakpoints, sub-rules included.
	 */
	public void resumeInto() {
		resumeNext();
	}

	public void resumeNextChild() {
		// Detaches this rule's children until this rule pauses again.
		skipChildren = true;
		resumeNext();
	}

	public void resumeCurrent() {
		resumedCurrent = true;
		resumeNext();
	}

	public void resumeAll() {
		resumedAll = true;
		resumeNext();
	}

	public void stop() {
		// Wakes a paused rule so that its checkInterrupt throws; a running one throws at its next
		// debug step.
		stopped = true;
		resumeNext();
	}

	public boolean isPaused() {
		return paused;
	}

	public int getStatusId() {
		if (stopped)
			return STATUS_STOPPED;
		if (paused)
			return STATUS_PAUSED;
		return detached() ? STATUS_DETACHED : STATUS_RUNNING;
	}

	public String getStatusCode() {
		return String.valueOf(getStatusId());
	}

	public long getCurrentStepTime() {
		// Milliseconds since the last debug step, or since execute when no step has run.
		return System.currentTimeMillis() - stepTime;
	}

	public String getLastAnalyzedBreakPointName() {
		return lastBreakPoint;
	}

	public Variant getVariableValueByName(String name) {
		// Inputs are searched first, so a name in both lists gives the input; an unknown name
		// gives VARIANT_NULL.
		int i = Arrays.asList(inputNames).indexOf(name);
		if (i >= 0)
			return currentInputs[i];
		i = Arrays.asList(variableNames).indexOf(name);
		return i >= 0 ? currentVariables[i] : Variant.VARIANT_NULL;
	}

	public void setVariableValue(String name, Variant value) throws WFRRuleException {
		int i = Arrays.asList(inputNames).indexOf(name);
		// Same lookup order as getVariableValueByName, but an unknown name throws.
		if (i >= 0)
			currentInputs[i] = value;
		else if ((i = Arrays.asList(variableNames).indexOf(name)) >= 0)
			currentVariables[i] = value;
		else
			throw new WFRRuleException(ExceptionMessage.ERROR_INVALID_XML_REFERENCE_NOT_FOUND, ruleName, name);
	}

	private String sessionID() {
		// Rules without a client share the global session's debugger and profiler.
		return client != null ? client.getSessionID() : DebugManager.GLOBAL_SESSION_ID;
	}

	public DebugManager getDebugManager() {
		return DebugManager.getDebugManager(sessionID(), manager.getSys());
	}

	public void setDevelopmentMode(boolean developmentMode) {
		this.developmentMode = developmentMode;
	}

	public int getRID() {
		return rid;
	}

	public WFRRule getParent() {
		return parent;
	}

	public WFRRule getRoot() {
		return parent == null ? this : parent.getRoot();
	}

	public List<WFRRule> getChildren() {
		return children;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public WFRRuleClient getClient() {
		return client;
	}

	public String[] getInputNames() {
		return inputNames;
	}

	public String[] getVariableNames() {
		return variableNames;
	}

	public Variant[] getCurrentInputs() {
		return currentInputs;
	}

	public Variant[] getCurrentVariables() {
		return currentVariables;
	}

	public void setCurrentVariables(Variant[] currentVariables) {
		this.currentVariables = currentVariables;
	}

	public WFRRuleMetaData getMetaData() {
		return metaData;
	}

	public ProfileManager.ProfileFlow getProfileFlow() {
		return profileFlow;
	}

	public void setProfileFlow(ProfileManager.ProfileFlow profileFlow) {
		this.profileFlow = profileFlow;
	}
}
