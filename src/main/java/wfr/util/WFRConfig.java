/*
 * Holds the web application's configuration in static fields: the web root, a set of directories
 * derived from it, and Config objects that are loaded on first use. setContext(ServletContext,
 * request) has to run first. It records the web root and context path, derives name and serverHash
 * from them, loads config() and settles filesDir. configDir() resolves the configuration root once
 * and fills localdir, confdir, reportsdir, systemsdir and deploydir, which the other getters read.
 * reset() clears the cached paths and Config objects, rebuilds them through setContext and then
 * reloads through WFRLoader.
 */
package wfr.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.sys.WFRLoader;

public class WFRConfig {

	/**
	 * Assigned only inside setContext(ServletContext, HttpServletRequest) and kept across reset().
	 */
	private static ServletContext context = null;
	private static String webdir = null;
	private static String confdir = null;
	private static String localdir = null;
	private static String reportsdir = null;
	private static String deploydir = null;
	private static String systemsdir = null;
	private static String generateddir = null;
	private static String filesDir = null;
	private static Config admin = null;
	private static Config config = null;
	private static Config database = null;
	private static Config skins = null;
	private static Config users = null;
	/**
	 * Empty until setContext derives it from the context path or setName sets it; configDir() and
	 * systemsDir() both depend on it.
	 */
	private static String name = "";
	/**
	 * Cached on the first drive() call and not cleared by reset().
	 */
	private static String drive = null;
	private static String contextPath = "";
	/**
	 * Starts as a random GUID so the shared-folder name is unique before setContext runs;
	 * setContext replaces it with a hash of web root and name, so the same deployment maps to the
	 * same shared folder across restarts.
	 */
	private static String serverHash = RandomGUID.newGUID();
	/**
	 * Lock for the second null check of webdir in setContext.
	 */
	private static Object semaphore = new Object();

	private static Logger logger = Logger.getLogger(WFRConfig.class);

	/**
	 * Cache for systemsDir(), cleared by reset().
	 */
	private static String SYSTEMS_DIR = null;

	/**
	 * Cache for autodeployDir(), cleared by reset().
	 */
	private static String AUTODEPLOY_DIR = null;
	
	public static String getServletContextName() {
		return contextPath;
	}

	/**
	 * Loaded once: a file under configDir() wins over the one under the web root, and calling
	 * configDir() here also triggers directory resolution.
	 */
	public static Config skins() {
		if (skins == null) {
			if ((new File(configDir() + a
					.a(""))).exists()) {
				skins = new Config(configDir() + a
						.a(""));
			} else {
				skins = new Config(dir() + a
						.a(""));
			}
		}
		return skins;
	}

	/**
	 * Computed from dir() on the first call and cached until reset().
	 */
	public static String autodeployDir() {
		if (AUTODEPLOY_DIR == null) {
			AUTODEPLOY_DIR = dir() + a
					.a("");
		}
		return AUTODEPLOY_DIR;
	}

	/**
	 * Recomputed on every call, unlike the cached directories.
	 */
	public static String schemasDir() {
		return dir() + File.separatorChar + a
				.a("");
	}

	/**
	 * Same lookup order as skins(): configuration folder first, web root as fallback.
	 */
	public static Config database() {
		if (database == null) {
			if ((new File(configDir() + a
					.a(""))).exists()) {
				database = new Config(configDir() + a
						.a(""));
			} else {
				database = new Config(dir() + a
						.a(""));
			}
		}
		return database;
	}

	public static String helpURL() {
		return a
				.a("");
	}

	/**
	 * Checks the file system on every call; nothing is cached.
	 */
	public static boolean hasDigitalCaptureSuport() {
		return (new File(dir() + a
				.a(""))).exists();
	}

	/**
	 * Resolves only while the web root is known and confdir is still null, so it returns null
	 * before setContext and the cached value after. A per-system environment variable wins, then a
	 * copy of the bundled folder in the shared folder, then another environment variable or a path
	 * read from a file in the system folder.
	 */
	public static String configDir() {
		String str;
		File environment = null;
		if ((webdir != null) && (confdir == null)) {
			str = System.getProperty(a
					.a("")) + a
					.a("");
			String systemName = name;
			// An empty name falls back to a default system name, so the variable lookup below
			// always has a suffix.
			if ((systemName == null) || (systemName.length() == 0)) {
				systemName = a
						.a("");
			}
			String envDir;
			// The variable name is a fixed prefix plus the upper-cased system name, so name "crm"
			// looks up prefix + "CRM"; it is used only if the path it names exists.
			if (((envDir = System.getenv(a
					.a("") + systemName
					.toUpperCase())) != null) && (new File(envDir).exists())) {
				str = envDir;
			} else {
				File bd = new File(dir() + a
						.a(""));
				logger.debug(a
						.a("") + bd.getAbsolutePath() + a
						.a("") + bd.exists());
				if (bd.exists()) {
					// Copy the bundled configuration into a per-server shared folder
					File shared = new File(Functions.sharedFolder() + a
							.a("") + serverHash + a
							.a(""));
					logger.debug(a
							.a("") + shared.getAbsolutePath() + a
							.a("") + shared.exists());
					// The copy is made only when the folder is absent, so later runs reuse it
					// until clearServerHashFolder() deletes it.
					if (!shared.exists()) {
						try {
							// A failed mkdirs is only logged; the check at the next step catches a
							// folder that still does not exist.
							shared.mkdirs();
						} catch (Exception ex) {
							logger.error("", "", ex);
						}
						Functions
								.copyFolderTo(new File(dir() + a
										.a("")), shared, false);
					}

					if (shared.exists()) {
						str = shared.getAbsolutePath();
					} else {
						str = dir() + a
								.a("");
					}
				} else {
					String wfrcfg;
					// A set variable that names an existing file that is not a directory leaves
					// str at the system-property default and also skips the file lookup below.
					if (((wfrcfg = System.getenv("")) != null) && ((environment = new File(wfrcfg)).exists()) && (environment.isDirectory())) {
						str = wfrcfg;
					}
					if ((environment == null) || (!environment.exists())) {
						environment = new File(Functions.systemFolder() + a
								.a(""));
						if (environment.exists()) {
							try {
								StringBuffer content = Functions.getFileContent(Functions.systemFolder() + a
										.a(""));
								// Keeps the trimmed text after the first marker; if the marker is
								// absent, indexOf gives -1, so +1 yields 0 and the whole content
								// is kept. Read errors leave str unchanged.
								str = content.substring(content
										.indexOf("") + 1, content
										.length()).trim();
							} catch (Exception th) {
								
							}
						}
					}
				}
			}
			// Every derived directory hangs off str; confdir becomes non-null here, which stops
			// any later resolution.
			localdir = Functions.fixPath(str);
			confdir = Functions.fixPath(str + a
					.a(""));
			reportsdir = Functions.fixPath(str + a
					.a(""));
			systemsdir = Functions.fixPath(str + a
					.a(""));
			String wrpl;
			if ((wrpl = System
					.getenv(a
							.a(""))) != null) {
				// The environment value is taken as is, without passing through fixPath.
				deploydir = wrpl;
			} else {
				deploydir = Functions.fixPath(str + a
						.a(""));
			}
			logger.info(a
					.a("") + localdir + a
					.a("") + reportsdir + a
					.a("") + systemsdir + a
					.a("") + deploydir);
		}
		return confdir;
	}

	public static String reportsExecutable() {
		return reportsExecutable(a
				.a(""));
	}
	
	/**
	 * configDir() is called only for its side effect of filling deploydir.
	 */
	public static String deployDir() {
		configDir();
		return deploydir;
	}

	public static Config users() {
		if (users == null) {
			if ((new File(configDir() + a
					.a(""))).exists()) {
				users = new Config(configDir() + a
						.a(""));
			} else {
				users = new Config(dir() + a
						.a(""));
			}
		}
		return users;
	}
	
	/**
	 * Built from localdir, which needs configDir() first; on Linux an extra prefix goes before the
	 * path.
	 */
	public static String reportsExecutable(String executableName) {
		configDir();
		String dirName = a
				.a("") + localdir + a
				.a("") + executableName
				+ a
				.a("");
		if (Functions.isLinux()) {
			return a
					.a("") + dirName;
		} else {
			return dirName;
		}
	}

	/**
	 * Stays null, and is recomputed on later calls, until the web root is known.
	 */
	public static String reportsGeneratedDir() {
		configDir();
		if ((generateddir == null) && (webdir != null)) {
			generateddir = Functions.fixPath(webdir + a
					.a(""));
		}
		return generateddir;
	}

	public static Config admin() {
		if (admin == null) {
			if ((new File(configDir() + a
					.a(""))).exists()) {
				admin = new Config(configDir() + a
						.a(""));
			} else {
				admin = new Config(dir() + a
						.a(""));
			}
		}
		return admin;
	}

	public static String dir() {
		return webdir;
	}

	/**
	 * Sets only the web root; name, serverHash and filesDir are not derived here.
	 */
	public static void setContext(String realPath) {
		webdir = realPath;
	}
	
	/**
	 * Only the first call that finds webdir null does the work; the request is used only when it
	 * is passed on to reset().
	 */
	public static synchronized void setContext(ServletContext ctx, HttpServletRequest request) throws UnsupportedEncodingException, MalformedURLException {
		if (webdir == null) {
			synchronized (semaphore) {
				if (webdir == null) {
					try {
						context = ctx;
						// getRealPath returns null when the container cannot map to a disk path;
						// the block below then rebuilds it from a resource URL for one server
						// type.
						webdir = context.getRealPath("");
						contextPath = context.getContextPath();
						if (contextPath.startsWith(a
								.a(""))) {
							contextPath = contextPath.substring(1,
									contextPath.length());
						}
						if ((webdir == null)
								&& (context.getServerInfo()
										.startsWith(a
												.a("")))) {
							URL resource = context.getResource(a
									.a(""));
							webdir = URLDecoder.decode(resource.toString(),
									"");
							if (Functions.isWindows()) {
								webdir = webdir.replace(a
										.a(""), "");
								webdir = webdir.replace(a
										.a(""), "");
							} else {
								webdir = webdir.replace(a
										.a(""), "");
								webdir = webdir.replace(a
										.a(""), "");
							}
							if ((webdir.endsWith(a
									.a(""))) || (webdir.endsWith(a
									.a("")))) {
								// Drops one trailing separator from the decoded path.
								webdir = webdir.substring(0, webdir.length() - 1);
							}
						}
						name = context.getContextPath().replaceAll(a
								.a(""), "");
						// Upper-cased hash of web root plus name, which fixes the shared folder
						// name used by configDir() and clearServerHashFolder().
						serverHash = Functions.MD5AsString(webdir + a
								.a("") + name).toUpperCase();
						// config() runs configDir(), so confdir is already set when the default
						// below is built from it.
						String filesD = config()
								.get(a
										.a(""), a
										.a(""));

						if (filesD.trim().length() > 0) {
							if ((filesD.endsWith(a
									.a(""))) || (filesD.endsWith(a
									.a("")))) {
								filesD = filesD.substring(0,
										filesD.length() - 1);
							}
							filesDir = filesD;
						} else {
							filesDir = confdir + a
									.a("");
						}
						filesDir = Functions.fixPath(filesDir);
						
						logger.debug(a
								.a("") + contextPath + a
								.a("") + webdir + a
								.a("") + name
								+ a
								.a("") + serverHash);
					} catch (Exception ex) {
						logger.error("", "", ex);
						
						// Monitors are reentrant, so reset() can call setContext again inside this
						// lock; the flag allows only one retry and avoids endless recursion.
						if (!resetting) {
							resetting = true;
							try {
								reset(ctx, request);
							} catch (Exception e) {
								logger.error("", "", e);
							} finally {
								resetting = false;
							}
						}
					}
				}
			}
		}
	}
	
	private static boolean resetting = false;

	/**
	 * The old shared folder is deleted before serverHash is replaced, because afterwards its name
	 * is lost; webdir is cleared so that setContext does its work again before WFRLoader reloads.
	 */
	public static void reset(ServletContext ctx, HttpServletRequest request) throws Exception {
		Resources.reset();
		clearServerHashFolder();
		confdir = null;
		localdir = null;
		reportsdir = null;
		systemsdir = null;
		generateddir = null;
		deploydir = null;
		webdir = null;
		filesDir = null;
		admin = null;
		config = null;
		database = null;
		skins = null;
		users = null;
		SYSTEMS_DIR = null;
		AUTODEPLOY_DIR = null;
		// Kept only until setContext replaces it with the deployment hash.
		serverHash = RandomGUID.newGUID();
		contextPath = "";
		setContext(ctx, request);
		WFRLoader.reloadAll();
	}

	public static String reportsGeneratedURL() {
		return a
				.a("");
	}

	/**
	 * Null until setContext has run.
	 */
	public static String filesDir() {
		return filesDir;
	}

	/**
	 * A subfolder named after the system is added only when the name is non-empty, is not one of
	 * two reserved values and exists on disk; the result is cached.
	 */
	public static String systemsDir() {
		if (SYSTEMS_DIR == null) {
			configDir();
			SYSTEMS_DIR = systemsdir;
			if ((name.length() > 0) && (!name.equals(a
					.a("")))
					&& (!name.equals(a
							.a(""))) && (new File(systemsdir + a
							.a("") + name).exists())) {
				SYSTEMS_DIR += a
						.a("") + name;
			}
		}
		return SYSTEMS_DIR;
	}

	public static void setName(String string) {
		name = string;
	}

	public static String drive() {
		if (drive == null) {
			if (Functions.isWindows()) {
				// On Windows, keeps the first two characters of the web root, so "C:\app" gives
				// "C:".
				drive = dir()
						.substring(0, 2);
			} else {
				drive = "";
			}
		}
		return drive;
	}

	public static String reportsDir() {
		configDir();
		return reportsdir;
	}
	
	/**
	 * On first load it also configures the proxy and copies one map section into JVM system
	 * properties.
	 */
	public static Config config() {
		if (config == null) {
			if ((new File(configDir() + a
					.a(""))).exists()) {
				config = new Config(configDir() + a
						.a(""));
			} else {
				config = new Config(dir() + a
						.a(""));
			}
			Functions
					.setProxyServer(config
							.get(a
									.a(""), a
									.a("")),
							config.get(a
									.a(""), a
									.a("")),
							config.get(a
									.a(""), a
									.a("")),
							config.get(a
									.a(""), a
									.a("")));
			Map sysProps = config
					.getMapItems(a
							.a(""));
			if (sysProps != null) {
				Set keys = sysProps.keySet();
				Iterator iter = keys.iterator();
				// iterator and iter are the same object; each key becomes a system property whose
				// value is read from that section.
				for (Iterator iterator = iter; iterator.hasNext();) {
					String string = (String) iter.next();
					System.setProperty(string, config.get(a
							.a(""), string));
				}
			}
		}
		return config;
	}

	/**
	 * Deletes the shared copy tied to the current serverHash, if present.
	 */
	public static void clearServerHashFolder() {
		File path = new File(Functions.sharedFolder() + a
				.a("") + serverHash);
		if (path.exists()) {
			Functions.deleteFolder(path);
		}
	}
}
