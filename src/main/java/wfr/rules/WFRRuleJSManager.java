/*
 * Builds and remembers the JavaScript file name holding one form's client-side rules. process
 * either takes the system-wide name or runs a dependency rule for the form, asks
 * WFRRuleJSDependence for the rules, and compiles new or changed ones. The compiled rules are
 * cached in two maps, and the file is written only if it does not exist. getJsName then picks the
 * name to serve from the reload and debug state, development mode and the dynamic import setting.
 */
package wfr.rules;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class WFRRuleJSManager
{
	public boolean isJSRule(String regra) throws Exception
	{
		return sys.getJSManager().isJSRule(regra);
	}

	public boolean hasJsFile()
	{
		// Null until process assigns a name, and still null if the dependency hash was zero.
		return jsName != null;
	}

	public String getJsName(HTMLInterface theInterface)
	{
		if (sys.isReloadable())
		{
			// The debug manager is looked up by the current request's session id.
			DebugManager debugManager = DebugManager.getDebugManager(HTMLInterface.CURRENT_REQUEST.get().getSession().getId(), sys);
			boolean isActive = debugManager.isActive();
			if (isActive)
			{
				// Only the first call in an active debug session reprocesses rules; failures are
				// logged, not thrown, and the flag is cleared either way.
				if (firstGetJsName)
				{
					if (theInterface != null)
					{
						try
						{
							sys.getJSManager().processRules(theInterface.getData().connection());
						}
						catch (Exception e)
						{
							logger.error(theInterface.getUser(), sys.getCode(), e);
						}
					}
					firstGetJsName = false;
				}
				// A fragment of the name is replaced by text containing the debug session id, so
				// each debug session gets its own name.
				return jsName.replace(a.a(""), a.a("") + debugManager.getSessionID() + a.a(""));
			}
		}
		if (theInterface != null)
		{
			if (!theInterface.isDevelopmentMode())
			{
				// Outside development mode, dynamic import serves the system's reduced name
				// instead of this form's file.
				if (sys.isDynamicallyImportJSRule()) return sys.getJSManager().getReducedJsName();
			}
		}
		return jsName;
	}

	public static final String RULE_DEP_NAME = "WFR - Gerar depend\u00eancias";

	/**
	 * Cache of compiled rules keyed by code; it lives across process calls, and its values form
	 * the file body.
	 */
	private Map<Long, Rule> rulesMapByCodigo = new HashMap<Long, Rule>();

	private static Logger logger = Logger.getLogger(WFRRuleJSManager.class);

	private static final String FILE_DIR = "jsRule";

	/**
	 * The same compiled rules, keyed by reduced name.
	 */
	private Map<String, Rule> rulesMapByNome = new HashMap<String, Rule>();

	private WFRForm form;
	private boolean firstGetJsName = true;

	private WFRSystem sys;
	private String jsName;
	private WFRRuleJSCompiler ruleJSCompiler;

	public WFRRuleJSManager(WFRSystem sys, WFRForm form) throws Exception
	{
		this.sys = sys;
		this.form = form;
		ruleJSCompiler = new WFRRuleJSCompiler(sys);
	}

	/**
	 * nome already carries the FILE_DIR prefix, so the file lands inside the directory created
	 * here.
	 */
	private void saveFile(String content, String nome) throws IOException
	{
		File dir = new File(WFRConfig.dir() + File.separator + FILE_DIR);
		if (!dir.exists()) dir.mkdirs();
		byte[] bytes = content.getBytes(Settings.CHARSET);
		Functions.saveBytesToFile(bytes, WFRConfig.dir() + File.separator + nome);
	}

	public String getRulesFunctionsName()
	{
		return this.sys.getFlowMethodsManager().getRulesFunctionsName();
	}

	public String getJsName()
	{
		// The request attribute may be absent; getJsName treats a null interface by skipping the
		// interface checks.
		return getJsName((HTMLInterface) HTMLInterface.CURRENT_REQUEST.get().getAttribute(a.a("")));
	}

	private String getJsFunctions(Map<Long, Rule> map)
	{
		StringBuilder content = new StringBuilder();
		// Functions come out in HashMap iteration order, not in rule code order.
		for (Iterator<Rule> iterator = map.values().iterator(); iterator.hasNext();)
		{
			Rule rule = iterator.next();
			content.append(rule.getFunction());
		}
		return content.toString();
	}

	/**
	 * Returns true for an uncached rule, which it also stores, or for a changed hash. For example,
	 * a cached hash "x" against a new "y" gives true. A matching hash returns false, so unchanged
	 * rules are not recompiled.
	 */
	private boolean generateFunction(Rule ctb, Map<Long, Rule> map)
	{
		boolean result = false;
		Rule ctbAux = map.get(ctb.getCodigo());
		if (ctbAux == null)
		{
			map.put(ctb.getCodigo(), ctb);
			result = true;
		}
		else if (!ctbAux.getHash().equals(ctb.getHash()))
		{
			result = true;
		}
		return result;
	}

	public void process(DBConnection connection) throws Exception
	{
		DBConnection con = connection;
		// Without distinct JS support, the form uses the system-wide script name.
		if (sys.getJSManager().distinctJSSupport())
		{
			WFRRuleJSDependence ruleDep = null;
			try
			{
				{
					// Runs the rule named RULE_DEP_NAME with the form code and commits it before
					// the dependency rows are read.
					WFRRule regra = sys.getRuleManager()
							.getRuleClass(RULE_DEP_NAME, new WFRRuleClient(sys, null,
									new PrintWriter(new StringWriter())), con, new WFRFormData(), false);
					con.startTransaction();
					regra.start(new Variant(form.getCode()));
					con.commitTransaction();
				}
				ruleDep = new WFRRuleJSDependence(sys, form.getCode());
				ruleDep.process(con);
				// A zero hash leaves jsName at its previous value.
				if (ruleDep.getHash() != 0)
				{
					String arq = FILE_DIR + File.separator + ruleDep.getJSFileName();
					File file = new File(WFRConfig.dir() + File.separator + arq);
					List<Rule> ruleList = ruleDep.getJSRules(con);
					StringBuilder bufStr = new StringBuilder();
					bufStr.append(a.a(""));
					bufStr.append("\n");
					for (Iterator<Rule> iterator = ruleList.iterator(); iterator.hasNext();)
					{
						Rule rule = iterator.next();
						if (generateFunction(rule, rulesMapByCodigo))
						{
							String str = ruleJSCompiler.getJsFunction(rule);
							// A fixed placeholder in the compiled text is replaced by the rule's
							// reduced name.
							rule.setFunction(str.replace(a.a(""), rule.getNome()));
							rulesMapByCodigo.put(rule.getCodigo(), rule);
							rulesMapByNome.put(rule.getNome(), rule);
						}
					}
					// The body holds every cached rule, not only those returned by this call.
					bufStr.append(getJsFunctions(rulesMapByCodigo));
					bufStr.append(a.a(""));
					logger.info("SYSTEM", sys.getCode(), a.a(""));
					// Backslashes become forward slashes, so the name works as a path on any
					// platform.
					jsName = arq.replace('\\', '/');
					// An existing file is never rewritten, even when rules have changed.
					if (!file.exists()) saveFile(bufStr.toString(), jsName);
				}
			}
			catch (Exception e)
			{
				// Errors are rolled back and logged but not rethrown, so callers see the old
				// jsName.
				con.rollbackTransaction();
				logger.error("SYSTEM", sys.getCode(), e.getMessage(), e);
			}
		}
		else
			jsName = sys.getJSManager().getJsName();
	}
}
