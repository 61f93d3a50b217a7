/*
 * Compiles a system's client rules into JavaScript files under the configuration folder.
 * processRules reads the rules from the database and createFromXML reads them from XML items; both
 * pass a name, hash and source to add, which compiles each rule with WFRRuleJSCompiler. saveFiles
 * then splits the functions between the system file and the maker-flow file by makerFlowRules, so
 * setMakerFlowRules must be called before loading for the split to apply. The static methods write
 * and look up one translation file per locale.
 */
package wfr.rules;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.jdom.Element;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * The system's client (JS) rules: compiled into the system's JS file, the maker flow components' rules into
 * a file of their own; also the JS translation files of the runtime's messages.
 */
public class WFRRuleJSSystemManager {
	/**
	 * Relative to WFRConfig.dir(); the generated file names and the i18n folder both start with
	 * it.
	 */
	static final String FILE_DIR = "jsRule";
	private static final String I18N_DIR = FILE_DIR + "/i18n/";
	private static Logger logger = Logger.getLogger(WFRRuleJSSystemManager.class);

	private WFRSystem sys;
	private WFRRuleJSCompiler compiler;
	/**
	 * Keyed by the original name in insertion order, so the files list functions in read order and
	 * a repeated name replaces the earlier rule.
	 */
	private Map<String, Rule> rules = new LinkedHashMap<String, Rule>();
	/**
	 * saveFiles matches these names against both the original and the reduced rule name.
	 */
	private List<String> makerFlowRules = new ArrayList<String>();
	private boolean distinctJSSupport;
	private String jsName;
	private String reducedJsName;
	private String makerFlowJsName;

	public WFRRuleJSSystemManager(WFRSystem sys) {
		this.sys = sys;
		this.compiler = new WFRRuleJSCompiler(sys);
	}

	public boolean isJSRule(String name) {
		return rules.containsKey(name) || makerFlowRules.contains(name);
	}

	/**
	 * Compiles the client rules of the repository; forms get rule files of their own when it keeps the
	 * rules each form depends on.
	 */
	public void processRules(DBConnection db) throws Exception {
		distinctJSSupport = Functions.tableExists(WFRRuleJSDependence.TAB_NAME, db);
		// The connection may be a temporary one, which is why the finally block hands it to
		// closeTempConnection.
		DBConnection con = sys.getFRConnection(db);
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = con.getPreparedStatement(a.a(""));
			ps.setInt(1, WFRRuleManager.CLIENT);
			rs = ps.executeQuery();
			while (rs.next()) {
				int column = rs.findColumn(a.a(""));
				int type = rs.getMetaData().getColumnType(column);
				String code;
				// A binary column is gunzipped when its bytes are gzip-compressed and otherwise
				// decoded with Settings.CHARSET; any other column type is read as text.
				if (type == Types.BINARY || type == Types.LONGVARBINARY || type == Types.VARBINARY || type == Types.BLOB) {
					byte[] bytes = rs.getBytes(column);
					code = Functions.isGZipCompressed(bytes) ? Functions.uncompressing(bytes) : new String(bytes, Settings.CHARSET);
				} else
					code = rs.getString(column);
				add(rs.getString(a.a("")), rs.getString(a.a("")), code);
			}
		} finally {
			DBConnection.close(ps);
			DBConnection.close(rs);
			sys.closeTempConnection(con);
		}
		// Runs after every row, including rows whose rule add only logged.
		saveFiles();
	}

	public void createFromXML(List<Element> items) throws Exception {
		for (Element item : items) {
			// The hash element is optional and becomes empty; a missing name or code element
			// throws and ends the loop before saveFiles runs.
			String name = ((Element) XPath.newInstance(a.a("")).selectSingleNode(item)).getTextTrim();
			Element hash = (Element) XPath.newInstance(a.a("")).selectSingleNode(item);
			Element code = (Element) XPath.newInstance(a.a("")).selectSingleNode(item);
			add(name, hash == null ? "" : hash.getTextTrim(), Functions.getStringFromBase64(code.getText()));
		}
		saveFiles();
	}

	private void add(String name, String hash, String code) {
		// Any failure is logged and the rule is left out, so one broken rule does not stop the
		// rest from compiling.
		try {
			Rule rule = new Rule();
			rule.setNomeOriginal(name);
			rule.setNome(RulesFunctions.reduceVariable(name));
			rule.setHash(hash);
			rule.setRoot(Functions.parseXMLString(code.trim(), null, false).getRootElement());
			rule.setFunction(compiler.getJsFunction(rule));
			// Only the generated function text is kept; the parsed XML is dropped after compiling.
			rule.setRoot(null);
			rules.put(name, rule);
		} catch (Exception e) {
			logger.error("SYSTEM", sys.getCode(), name, e);
		}
	}

	private void saveFiles() throws Exception {
		StringBuilder system = new StringBuilder();
		StringBuilder makerFlow = new StringBuilder();
		for (Rule rule : rules.values()) {
			boolean component = makerFlowRules.contains(rule.getNomeOriginal()) || makerFlowRules.contains(rule.getNome());
			(component ? makerFlow : system).append(rule.getFunction()).append('\n');
		}
		jsName = save(system.toString());
		// The regex removes the leading whitespace after each newline, so "\n\tvar x" becomes
		// "\nvar x".
		reducedJsName = save(system.toString().replaceAll("\n\\s+", "\n"));
		makerFlowJsName = save(makerFlow.toString());
	}

	private String save(String content) throws Exception {
		// The name is the folder, the system code and the absolute content hash, so identical
		// content always maps to the same file name.
		String name = FILE_DIR + "/" + sys.getCode() + "_" + Math.abs(content.hashCode()) + ".js";
		Functions.saveBytesToFile(content.getBytes(Settings.CHARSET), WFRConfig.dir() + File.separator + name);
		return name;
	}

	public boolean distinctJSSupport() {
		return distinctJSSupport;
	}

	public String getJsName() {
		return jsName;
	}

	/**
	 * The system's JS file without its indentation, for forms that import the client rules dynamically.
	 */
	public String getReducedJsName() {
		return reducedJsName;
	}

	public void setMakerFlowRules(List<String> makerFlowRules) {
		this.makerFlowRules = makerFlowRules;
	}

	public boolean hasMakerFlowComponents() {
		return !makerFlowRules.isEmpty();
	}

	public String getJsMakerFlowComponentsName() {
		return makerFlowJsName;
	}

	/**
	 * Path of the JS translation file of a locale, empty when there is none.
	 */
	public static String getI18NJs(String locale) {
		String path = I18N_DIR + locale + ".js";
		// Returns the relative path, but checks for the file under the configuration folder.
		return new File(WFRConfig.dir(), path).exists() ? path : "";
	}

	/**
	 * Writes one JS translation file per language: the runtime's messages as a JavaScript object.
	 */
	public static void processI18NJs() throws Exception {
		// The thread's resources are saved here and put back in finally, whatever getInstance does
		// to them in the loop.
		Resources current = Resources.getThreadResources();
		try {
			for (String locale : new ArrayList<String>(Resources.getLanguages().keySet())) {
				ResourceBundle bundle = Resources.getInstance(null, locale).getBundle();
				StringBuilder js = new StringBuilder("var WFR_I18N = {");
				for (Enumeration<String> keys = bundle.getKeys(); keys.hasMoreElements();) {
					String key = keys.nextElement();
					// A comma follows every entry but the last, giving for example {"a": "x", "b":
					// "y"}.
					js.append("\n\t\"").append(Functions.stringToJs(key)).append("\": \"")
							.append(Functions.stringToJs(bundle.getString(key))).append(keys.hasMoreElements() ? "\"," : "\"");
				}
				js.append("\n};\n");
				Functions.saveBytesToFile(js.toString().getBytes(Settings.CHARSET), WFRConfig.dir() + File.separator + I18N_DIR
						+ locale + ".js");
			}
		} finally {
			Resources.setThreadResources(current);
		}
	}
}
