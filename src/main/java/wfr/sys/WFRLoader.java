/*
 * Keeps a process-wide registry of the system descriptor files found in the configured systems
 * directory, and of the systems started from them, both keyed by code. The static initializer
 * creates the scheduler and the hot-deploy timer, processes I18N scripts, checks admin settings
 * and reads component dependences. The descriptor map and its sorted list are built lazily by the
 * first call to getWFR, systemsList or addWFRE. getWFR starts a system on demand through
 * createSystem and caches it in loadedSystems, while a timer task periodically runs hotDeploy to
 * add, replace or remove descriptors as files change; sync2 guards the descriptor collections and
 * the class lock guards reload, hot deploy and system creation.
 */
package wfr.sys;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.jdom.Element;

import unnamed.a;

import wfr.com.WFREFile;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.SystemNotFoundException;
import wfr.rules.DebugManager;
import wfr.rules.ProfileManager;
import wfr.rules.WFRRuleJSSystemManager;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class WFRLoader {

	/**
	 * Maps each base component to the components it depends on, in order and ending with itself;
	 * filled once in the static initializer and read by getComponentDependences.
	 */
	private static final Map<String, List<String>> componentDependences;

	private static Object sync2 = new Object();

	public static final ErrorMessagesManager errorMessagesManager;

	private static Logger logger = Logger.getLogger(WFRLoader.class);

	/**
	 * Created once by createScheduler under sync1; its creation also starts the hot-deploy timer.
	 */
	private static WFRScheduler scheduler = null;

	private static Object sync1 = new Object();

	/**
	 * Counts alias-code clashes across every file added since the last reloadAll, which resets it
	 * to 0; the count becomes the suffix that makes a clashing alias unique.
	 */
	private static int collisions = 0;

	/**
	 * Descriptors by code, alias codes included; null until createWFREList publishes it, and set
	 * back to null by reloadAll so the next access rebuilds it from disk.
	 */
	private static Map<String, WFREFile> wfre = null;

	/**
	 * One entry per added file, without the extra alias entries kept in the map, sorted after
	 * every addition.
	 */
	private static List<WFREFile> systemsList = null;

	private static Map<String, WFR> loadedSystems = null;

	private static Timer hotDeployTimer = new Timer();

	/**
	 * Hash of the directory signature from the last hotDeploy scan; a change against it triggers a
	 * rescan.
	 */
	private static long lastHash = 0;

	static {
		componentDependences = new HashMap<>();
		errorMessagesManager = new ErrorMessagesManager();

		// A failure here is only logged, so the class still loads, but every step after the
		// failing one is skipped; for example, a failing scheduler creation leaves
		// componentDependences empty.
		try {

			logger.info("", "", a.a(""));
			logger.info("", "", a.a("") + Settings.CHARSET);
			logger.info("", "", a.a("") + Settings.JRE);
			loadedSystems = new HashMap<String, WFR>();
			createScheduler();
			WFRRuleJSSystemManager.processI18NJs();
			checkForDefaultPasswords();
			defineComponentDependences();

		} catch (Exception x) {
			logger.info("", "", a.a("") + x.getMessage());
		}
	}

	/**
	 * Returns null for an unknown code; the map must already exist, built by getWFR, systemsList
	 * or addWFRE.
	 */
	public static WFREFile getWFREFile(String code) {
		return wfre.get(code);
	}

	public static List<String> getComponentDependences(String... code) {
		return getComponentDependences(Arrays.asList(code));
	}

	/**
	 * An exception thrown out of run would end the java.util.Timer thread and stop all later hot
	 * deploys, so it is caught and printed here.
	 */
	private static class HotWFREDeploy extends TimerTask {

		@Override
		public void run() {
			try {
				hotDeploy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * A configured interval of zero or less falls back to a default: 600000 ms for the scheduler
	 * and 30000 ms for hot deploy, which also serves as the first delay before the timer's first
	 * run.
	 */
	private static void createScheduler() throws Exception {

		if (scheduler == null) {
			synchronized (sync1) {
				if (scheduler == null) {
					int timerInterval = 0;
					if ((timerInterval = WFRConfig.config().getInt(a.a(""), a.a(""))) <= 0) {
						timerInterval = 600000;
					}

					scheduler = new WFRScheduler(timerInterval);
					long hotDeployInterval = 0;
					if ((hotDeployInterval = WFRConfig.config().getInt(a.a(""), a.a(""))) <= 0) {
						hotDeployInterval = 30000;
					}

					hotDeployTimer.scheduleAtFixedRate(new HotWFREDeploy(), hotDeployInterval, hotDeployInterval);
				}
			}
		}
	}

	/**
	 * Fills new collections and assigns them to the shared fields only after the whole directory
	 * is scanned. When the config value equals 1, addWFRE also starts every system at once.
	 */
	private static void createWFREList() throws Exception {
		if (wfre == null) {
			synchronized (sync2) {
				if (wfre == null) {

					boolean aliasInsteadOfRemove = WFRConfig.config().getInt(a.a(""),
							a.a("")) == 1;
					Map<String, WFREFile> newWfre = new TreeMap<String, WFREFile>();
					List<WFREFile> newList = new ArrayList<WFREFile>();

					File systemsDir = new File(WFRConfig.systemsDir() + a.a(""));

					File[] systems = systemsDir.listFiles();

					// listFiles returns null for a missing or unreadable directory, which leaves
					// both collections empty.
					if (systems != null) {
						for (File system : systems) {
							if (system != null && system.isFile()) {
								addWFRE(system, newWfre, newList, aliasInsteadOfRemove);
							}
						}
					}
					wfre = newWfre;
					systemsList = newList;
				}
			}
		}
	}

	/**
	 * Children are handled in document order, and order matters: an entry can only take in the
	 * dependences of components defined before it.
	 */
	private static void defineComponentDependences() throws Exception {
		Element root = Functions.parseXML(WFRConfig.dir() + a.a(""), null, false)
				.getRootElement();
		List<Element> componentExtensions = List.class.cast(root.getChildren(a.a("")));

		for (Element componentExtend : componentExtensions) {
			defineComponentDependences(componentExtend);
		}
	}

	/**
	 * Closes the system if it was started, then drops the code from the map, the list and
	 * loadedSystems. Only the given code is removed; an alias entry for the same file stays in the
	 * map.
	 */
	public static void removeWFRE(String wfreFile) throws Exception {
		synchronized (sync2) {

			WFREFile wfrefile = null;
			if ((wfrefile = wfre.get(wfreFile)) != null) {
				if (loadedSystems != null && loadedSystems.containsKey(wfreFile)) {
					WFRSystem system = getSystem(wfreFile);

					system.close();
				}
				wfre.remove(wfreFile);
				systemsList.remove(wfrefile);
				loadedSystems.remove(wfreFile);
			}
		}
	}

	/**
	 * Closes every started system and clears all state, so the next getWFR, systemsList or addWFRE
	 * rereads the directory. The result is always the empty string.
	 */
	public static synchronized String reloadAll() {
		for (WFR loaded : loadedSystems.values())
			loaded.getSystem().close();
		loadedSystems.clear();
		wfre = null;
		systemsList = null;
		collisions = 0;
		return "";
	}

	/**
	 * Returns null when the WFREFile constructor throws; the exception is discarded.
	 */
	public static WFREFile createWFREFile(File wfreFile) {
		WFREFile current = null;
		try {
			current = new WFREFile(wfreFile);
		} catch (Exception e) {

		}
		return current;
	}

	/**
	 * Returns null for a code that was never started; it never starts a system itself.
	 */
	public static WFRSystem getSystem(String code) {

		WFRSystem system = null;

		if (loadedSystems != null && loadedSystems.containsKey(code)) {
			system = loadedSystems.get(code).getSystem();
		}
		return system;
	}

	/**
	 * Makes sure the scheduler and the descriptor map exist, rejects a null or empty code, then
	 * returns the cached system or has createSystem start one.
	 */
	public static WFR getWFR(String code) throws Exception {
		WFR current = null;

		if (scheduler == null) {
			createScheduler();
		}

		if (wfre == null) {
			createWFREList();
		}

		if (code == null || code.length() == 0) {
			throw new SystemNotFoundException(ExceptionMessage.ERROR_SPECIFY_SYSTEM_CODE);
		}

		if ((current = loadedSystems.get(code)) == null) {
			current = createSystem(code);
		}

		return current;
	}

	/**
	 * Example: if A maps to [A] and B lists A, B maps to [A, B]; a later C listing B then A maps
	 * to [A, B, C]. A child naming a component not yet defined makes the lookup null and the loop
	 * throw. Redefining a base replaces its earlier list.
	 */
	private static void defineComponentDependences(Element systemExtension) throws Exception {
		String baseComponent = systemExtension.getAttributeValue(a.a("")).trim();
		componentDependences.put(baseComponent, new ArrayList<String>());
		List<Element> conflictingsComponents = null;
		if ((conflictingsComponents = List.class
				.cast(systemExtension.getChildren(a.a("")))) != null) {

			for (Element conflictingComponent : conflictingsComponents) {
				String conflictingComponentCode = conflictingComponent.getText();
				List<String> compoenentConflitingList = componentDependences.get(conflictingComponentCode);
				List<String> baseCompoenentList = componentDependences.get(baseComponent);
				for (String compoenentConflit : compoenentConflitingList) {
					if (!baseCompoenentList.contains(compoenentConflit)) {
						baseCompoenentList.add(compoenentConflit);
					}
				}
			}

		}
		componentDependences.get(baseComponent).add(baseComponent);

	}

	/**
	 * Rereads the debug-mode setting on each call and returns the shared live list, not a copy.
	 */
	public static List<WFREFile> systemsList() throws Exception {
		configureDebugMode();
		if (scheduler == null) {
			createScheduler();
		}

		if (wfre == null) {
			createWFREList();
		}

		return systemsList;
	}

	/**
	 * Does nothing until the descriptor list exists. The signature joins the name, modification
	 * time and size of each file with the expected extension. On a change, each matching file
	 * either matches a listed entry by file, and is replaced when its MD5 differs, or is added as
	 * new; listed entries with no file left are removed. Returns true when anything was added,
	 * replaced or removed.
	 */
	public static synchronized boolean hotDeploy() throws Exception {
		boolean hotDeployed = false;
		if (systemsList != null) {

			synchronized (sync2) {
				File systemsDir = new File(WFRConfig.systemsDir() + a.a(""));

				File[] files = systemsDir.listFiles();

				if (files != null) {
					StringBuffer verify = new StringBuffer();

					for (File file : files) {
						if (file.isFile()) {

							if (file.getName().endsWith(a.a(""))) {
								verify.append(file.getName()).append("").append(file.lastModified()).append("")
										.append(file.length());
							}

						}
					}

					// Only rescan the systems when the directory signature changed
					long newHash = verify.toString().hashCode();
					if (newHash != lastHash) {
						lastHash = newHash;

						// Starts as a copy of the whole list; the scan takes out every entry that
						// still has a file, so whatever remains at the end lost its file.
						List<WFREFile> hotDeployExcludes = new ArrayList<WFREFile>(systemsList.size());
						for (int k = 0; k < systemsList.size(); k++) {
							hotDeployExcludes.add(systemsList.get(k));
						}

						for (File file : files) {
							if (file.isFile()) {
								boolean deploy = false;
								if (file.getName().endsWith(a.a(""))) {

									boolean created = false;

									for (int i = 0; i < WFRLoader.systemsList.size(); i++) {
										WFREFile saved = WFRLoader.systemsList.get(i);

										WFREFile newFile = new WFREFile(file);
										if (saved.getFile().equals(newFile.getFile())) {

											created = true;
											hotDeployExcludes.remove(saved);

											// An unchanged MD5 leaves the running system alone
											// even though the signature moved, for example when
											// only the modification time changed.
											if (!saved.getMD5().equals(newFile.getMD5())) {

												deploy = true;
												// Removal closes the started system, and the
												// re-added descriptor is started again on the next
												// getWFR. The break right after keeps this index
												// loop from going on over the list it has just
												// changed.
												removeWFRE(saved.getCode());
												addWFRE(file);
											}

											break;
										}
									}

									if (!created) {
										deploy = true;
										addWFRE(file);
									}

								}
								hotDeployed = deploy || hotDeployed;
							}
						}

						// Systems whose files are gone are unloaded
						for (int i = 0; i < hotDeployExcludes.size(); i++) {
							hotDeployed = true;

							WFRLoader.removeWFRE(hotDeployExcludes.get(i).getCode());
						}

					}
				}
			}
		}
		return hotDeployed;

	}

	/**
	 * Logs a localized notice for the current request when two admin config values both equal
	 * their expected values.
	 */
	private static void checkForDefaultPasswords() {
		Config config = WFRConfig.admin();
		if (config.get(a.a(""), a.a("")).equals(a.a(""))
				&& config.get(a.a(""), a.a("")).equals(a.a(""))) {
			logger.info("", "", a.a("")
					+ Resources.getInstance(HTMLInterface.CURRENT_REQUEST.get())
							.getString(ExceptionMessage.INFO_SECURITY_DEFAULT_ADMIN_PASSWORD));
		}
	}

	/**
	 * Adds one file to the shared collections, creating them first if needed. Unlike the startup
	 * scan, it never starts the system, since the flag passed is false.
	 */
	public static void addWFRE(File file) throws Exception {
		configureDebugMode();

		if (scheduler == null) {
			createScheduler();
		}

		if (wfre == null) {
			createWFREList();
		}

		addWFRE(file, wfre, systemsList, false);

	}

	/**
	 * Swaps the new WFR into loadedSystems before closing the old one and points the old system's
	 * global debug and profile managers at the new one. Failures are logged and come back as a
	 * localized message rather than an exception; a code that was never started returns the
	 * not-started message.
	 */
	public static synchronized String reloadSystem(String code) throws Exception {
		try {
			if (loadedSystems != null && loadedSystems.containsKey(code)) {
				WFRSystem oldSystem = WFRLoader.getSystem(code);
				WFR newSystem = new WFR(wfre.get(code));
				loadedSystems.put(code, newSystem);

				DebugManager.getGlobalDebugManager(oldSystem).setSystem(newSystem.getSystem());
				ProfileManager.getGlobalProfileManager(oldSystem).setSystem(newSystem.getSystem());

				oldSystem.close();
				return Resources.getThreadResources().getString(ExceptionMessage.INFO_SUCCESSFULL_RESTARTED_SYSTEM,
						oldSystem.getDescription());
			} else {
				return Resources.getThreadResources().getString(ExceptionMessage.INFO_SYSTEM_NOT_STARTED);
			}

		} catch (Exception e) {
			logger.error("", code, a.a("") + e.getMessage(), e);

			return Resources.getThreadResources().getString(ExceptionMessage.ERROR_SYSTEM_RESTART_FAILED,
					e.getMessage());
		}
	}

	/**
	 * Only a non-empty setting changes Logger.debugMode; an empty one keeps the current value.
	 */
	private static void configureDebugMode() {
		Config config = WFRConfig.config();

		String debugMode = "";
		if ((debugMode = config.get(a.a(""), a.a("")).trim().toLowerCase()).length() > 0) {
			Logger.debugMode = Functions.stringToBoolean(debugMode);
		}

	}

	/**
	 * The class lock and the second lookup make two threads asking for the same code share one
	 * WFR. A code missing from the map throws SystemNotFoundException.
	 */
	private static synchronized WFR createSystem(String code) throws Exception {
		WFR current = null;
		if ((current = loadedSystems.get(code)) == null) {
			configureDebugMode();
			if (wfre.containsKey(code)) {
				current = new WFR(wfre.get(code));
				loadedSystems.put(code, current);
			} else {
				throw new SystemNotFoundException(ExceptionMessage.ERROR_SYSTEM_NOT_FOUND);
			}
		}

		return current;
	}

	/**
	 * Merges the lists in order, without duplicates: with the lists above, [C, A] gives [A, B, C].
	 * An unknown component returns a null list and the loop throws a NullPointerException.
	 */
	public static List<String> getComponentDependences(List<String> components) {
		List<String> tempList = new ArrayList<String>();

		for (String string : components) {
			List<String> dependences = componentDependences.get(string);
			for (String depentece : dependences) {
				if (!tempList.contains(depentece)) {
					tempList.add(depentece);
				}
			}
		}
		return tempList;
	}

	/**
	 * Takes only files with the expected extension. The first file for a code goes under that code
	 * and under an alias built from the code and the reduced, upper-cased file name. A later file
	 * with the same code goes only under such an alias, numbered when that alias is taken, and its
	 * code is changed to the alias.
	 */
	private static void addWFRE(File wfreFile, Map<String, WFREFile> wfre, List<WFREFile> systemsList,
			boolean aliasInsteadOfRemove) throws Exception {
		synchronized (sync2) {
			logger.info(a.a("") + wfreFile.getName() + a.a(""));
			if (Functions.extensionIS(wfreFile, a.a(""))) {
				WFREFile current = new WFREFile(WFRConfig.systemsDir() + File.separatorChar, wfreFile.getName());

				if (!wfre.containsKey(current.getCode())) {
					wfre.put(current.getCode(), current);
					systemsList.add(current);
					// The same file is also registered under an alias code built from its file name
					WFREFile alias = new WFREFile(WFRConfig.systemsDir() + File.separatorChar, wfreFile.getName());

					String aliasCode = alias.getCode() + a.a("")
							+ Functions.reduceVariable(
									wfreFile.getName().toUpperCase().replace(a.a(""), ""), true)
									.toUpperCase();
					alias.setCode(aliasCode);
					wfre.put(aliasCode, alias);

					// the list is not published yet (getWFR would build it again): the system starts from its file
					if (aliasInsteadOfRemove) {
						loadedSystems.put(current.getCode(), new WFR(current));
					}

				} else {
					String aliasCode = current.getCode() + a.a("")
							+ Functions.reduceVariable(
									wfreFile.getName().toUpperCase().replace(a.a(""), ""), true)
									.toUpperCase();

					if (wfre.containsKey(aliasCode)) {
						// The counter is shared by all codes, so suffixes keep growing: a second
						// clash gets suffix 2 even when it involves a different code.
						collisions++;
						aliasCode = aliasCode + a.a("") + collisions;
					}

					wfre.put(aliasCode, current);
					systemsList.add(current);
					current.setCode(aliasCode);

					if (aliasInsteadOfRemove) {
						loadedSystems.put(current.getCode(), new WFR(current));
					}
				}

				Collections.sort(systemsList, WFREFile.getComparator(a.a("")));

			}
		}

	}
}
