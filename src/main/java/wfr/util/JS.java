package wfr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import unnamed.a;

/**
 * The JS Utility Class manages the JS file paths and their hashes. Each JS
 * file path is linked to a hash. If a path is not yet known, its hash is
 * calculated when it is requested.
 * <p>
 * The path hashes are kept in a TreeMap (case insensitive), where the path is
 * the key and the hash is the value. They can be loaded from and saved to a
 * Java properties file.
 * <p>
 * All references to paths are relative paths. This means that it is possible
 * that multiple files with the same filename may overwrite each other. The
 * <i>reloadHash()</i> method only recalculates the hash for the specified path
 * and updates the singleton path hash.
 */
public class JS {
	/**
	 * The lock object for the singleton.
	 */
	private static Object semaphore = new Object();
	/**
	 * The singleton TreeMap (case insensitive) where the key is the file path
	 * and the value is the hash.
	 */
	private static Map<String, String> paths = new TreeMap<String, String>(
			String.CASE_INSENSITIVE_ORDER);
	/**
	 * Gets the Logger for the singleton class
	 */
	private static Logger logger = wfr.util.Logger.getLogger(JS.class);
	/**
	 * A toggle which is toggled once the JS Utility has been loaded
	 * sucessfully.
	 */
	private static boolean loaded = false;

	/**
	 * Saves the path hash to the specified Java properties file.
	 * 
	 * @param file
	 *            The specified Java properties file.
	 * @return The boolean value denoting the success of the write operation.
	 */
	public static boolean saveToFile(File file) {
		synchronized (semaphore) {
			try {
				logger.debug(a.a("") + file.getAbsolutePath() + a.a(""));
				if (file.exists())
					file.delete();
				// SAVE IT TO PROPERTIES
				Properties properties = new Properties();
				for (Iterator<?> iter = paths.keySet().iterator(); iter
						.hasNext();) {
					String path = iter.next().toString();
					properties.put(
							path.toString().replace(
									WFRConfig.dir().replace(a.a(""), a.a("")), a.a("")),
							paths.get(path));
				}
				// SAVE TO DISK
				// Create the parent folder in the case it does not exist
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					properties.store(out, "");
				} finally {
					out.close();
				}
				return true;
			} catch (Exception e) {
				logger.error(e);
				return false;
			}
		}
	}

	/**
	 * Recursively analyzes the JS folders on the file system and saves all
	 * JS files to the specified List instance.
	 * 
	 * @param folder
	 *            The specified folder to analyze.
	 * @param files
	 *            The reference to the List instance containing File instances.
	 */
	private static void getJSFiles(File folder, List<File> files) {
		File[] ffsArray = folder.listFiles();
		// SAVE IT RECURSIVELY
		if (ffsArray != null) {
			for (File currentFile : ffsArray) {
				// RECURSE
				if (currentFile.isDirectory()) {
					// Recursively add the folder
					getJSFiles(currentFile, files);
				} else if (currentFile.getName().endsWith(a.a(""))) {
					files.add(currentFile);
				}
			}
		}
	}

	/**
	 * Generates a file hash for the JS Utility for the specified file.
	 * 
	 * @param file
	 *            The specified file.
	 * @return The prefixed hash for the file.
	 */
	private static String createFileHash(File file) {
		synchronized (semaphore) {
			String hash = null;
			hash = RandomGUID.newGUID();
			try {
				hash = Functions.getSignatureFromFile(file);
			} catch (Exception e) {
				logger.error("", "", e);
			}
			if (hash.length() == 0)
				hash = RandomGUID.newGUID();
			// Prefix the hash
			hash = a.a("") + hash;
			// Register the hash under each form of the path
			paths.put(file.getAbsolutePath().replace('\\', '/'), hash);
			paths.put(
					file.getAbsolutePath()
							.replace(WFRConfig.dir() + File.separatorChar, "")
							.replace('\\', '/'), hash);
			paths.put(
					a.a("")
							+ WFRConfig.getServletContextName()
							+ a.a("")
							+ file.getAbsolutePath()
									.replace(
											WFRConfig.dir() + File.separatorChar,
											"").replace('\\', '/'), hash);
			return hash;
		}
	}

	/**
	 * Obtains the path with its hash appended, based upon the file name. If
	 * the path does not exist in the <b>paths</b> TreeMap, then its hash is
	 * calculated first. Excluded paths are returned unchanged.
	 * 
	 * @param filePath
	 *            The specified path name.
	 * @return The path with the path hash appended.
	 */
	public static String getPath(String filePath) {
		if (filePath.contains(a.a(""))) {
			return filePath;
		}
		filePath = filePath.replace('\\', '/');
		String parsed = null;
		synchronized (semaphore) {
			if (paths.containsKey(filePath)) {
				parsed = paths.get(filePath);
				filePath += (parsed != null) ? parsed : "";
			} else {
				reloadHash(filePath);
				parsed = paths.get(filePath);
				filePath += (parsed != null) ? parsed : "";
			}
		}
		return filePath;
	}

	/**
	 * Loads the JS Utility once. The path hashes are read from the Java
	 * properties file. If that fails, the hashes are calculated for all JS
	 * files and saved to a properties file when its target folder exists. The
	 * load is synchronized to prevent hash duplication across clients on the
	 * system.
	 */
	public static void load() {
		if (!loaded) {
			synchronized (semaphore) {
				if (!loaded) {
					// Load the JS paths
					if (!loadFromFile(new File(WFRConfig.dir()
							+ a.a("")))) {
						logger.debug(a.a(""));
						// Loading persistence failed, calculate the hashes
						List<File> files = new ArrayList<File>();
						getJSFiles(new File(WFRConfig.dir()), files);
						// Construct the paths for every JS file
						for (File file : files)
							createFileHash(file);

						// SAVING THE FILE
						if (new File(WFRConfig.dir() + a.a(""))
								.exists())
							saveToFile(new File(
									WFRConfig.dir()
											+ a.a("")));
					}
					// Mark as loaded
					loaded = true;
				}
			}
		}
	}

	/**
	 * Loads the path hashes from the specified file which points to a Java
	 * Properties file into the <b>paths</b> TreeMap.
	 * 
	 * @param file
	 *            The specified file.
	 * @return The boolean result of the execution.
	 */
	private static boolean loadFromFile(File file) {
		synchronized (semaphore) {
			try {
				if (!file.exists())
					return false;
				logger.debug(a.a("") + file.getAbsolutePath() + a.a(""));
				Properties properties = new Properties();
				FileInputStream in = new FileInputStream(file);
				try {
					properties.load(in);
					for (Iterator<?> iter = properties.keySet().iterator(); iter
							.hasNext();) {
						String k = iter.next().toString();
						paths.put(
								k.toString()
										.replace(
												a.a(""),
												WFRConfig.dir()).replace(
												a.a(""), a.a("")),
								properties.get(k).toString());
					}

				} finally {
					in.close();
				}
				return true;
			} catch (Exception e) {
				logger.error(e);
				return false;
			}
		}
	}

	/**
	 * Reloads the hash for the specified file. This method is called by the
	 * <i>getPath()</i> method for unknown paths.
	 * 
	 * @param fileResource
	 *            The path of the JS resource relative to the configured
	 *            directory.
	 */
	public static void reloadHash(String fileResource) {
		JS.createFileHash(new File(Functions.fixPath(WFRConfig.dir()
				+ File.separatorChar + fileResource)));

	}

}
