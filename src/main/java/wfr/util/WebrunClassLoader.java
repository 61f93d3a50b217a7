/*
 * Sends class lookups and class-file checks to a WebrunClassLoaderInterface, set through
 * setClassLoader or created on first use from a class named in a system property. Without one, it
 * checks the class folder on disk and uses Class.forName. Every method except setClassLoader calls
 * init() first.
 */
package wfr.util;

import java.io.File;
import java.net.URLDecoder;

import unnamed.a;

public class WebrunClassLoader {
	private static WebrunClassLoaderInterface definedClassLoader = null;
	/**
	 * Set only after the instantiation succeeds, so a failure throws and the next call retries.
	 */
	private static boolean initializated = false;
	
	public static boolean classFileExists(String fullClassClassname, String customExtension) throws Exception {
		init();
		if (definedClassLoader != null) {
			return definedClassLoader.classFileExists(fullClassClassname, customExtension);
		}

		// Turns a dotted name into a relative path, for example com.x.Foo into com/x/Foo on Unix.
		String realPath = fullClassClassname.replace('.', File.separatorChar);

		return (new File(Functions.classFolder() + File.separatorChar + realPath + a.a("") + customExtension)).exists();
	}

	public static Class<?> forName(String name, String customExtension) throws ClassNotFoundException {
		init();
		if (definedClassLoader != null) {
			return definedClassLoader.forName(name, customExtension);
		}
		// Without a plugged loader, the extension-aware lookup returns null instead of throwing.
		return null;
	}

	private static void init() throws ClassNotFoundException {
		if (initializated == false) {
			String className = null;
			if ((className = System.getProperty(a.a(""))) != null && className.length() > 0) {
				try {
					// The named class needs a public no-argument constructor; any failure is
					// rethrown as ClassNotFoundException.
					definedClassLoader = (WebrunClassLoaderInterface)Class.forName(className).newInstance();
				} catch (Exception ex) {
					throw new ClassNotFoundException(ex.getMessage(), ex);
				}
			}
			initializated = true;
		}
	}
	
	/**
	 * If the system property is set, the first init() still overwrites a loader set here before
	 * any lookup.
	 */
	public static void setClassLoader(WebrunClassLoaderInterface classLoader) {
		definedClassLoader = classLoader;
	}

	public static boolean hasUserDefinedClassLoader() throws ClassNotFoundException {
		init();
		return definedClassLoader != null;
	}

	public static boolean classFileExists(String fullClassClassname) throws Exception {
		init();
		if (definedClassLoader != null) {
			return definedClassLoader.classFileExists(fullClassClassname);
		}

		String realPath = fullClassClassname.replace('.', File.separatorChar);

		if ((new File(Functions.classFolder() + File.separatorChar + realPath + a.a(""))).exists()) {
			return true;
		}

		try {
			// Class.forName also initializes the class when it is found on the classpath.
			Class.forName(fullClassClassname);
			return true;
		} catch (ClassNotFoundException ex) {

		}
		return false;
	}

	/**
	 * Uses the location of the jar or folder holding this class, URL-decoded and trimmed by a
	 * pattern, or an empty string on failure. adjusted must not be null, because it is unboxed.
	 */
	public static String classFolder(Class<?> cls, Boolean adjusted) throws Exception {
		init();
		if (definedClassLoader != null) {
			return definedClassLoader.classFolder(cls, adjusted);
		}
		String path = "";
		try {
			if (WebrunClassLoader.class.getProtectionDomain() != null && WebrunClassLoader.class.getProtectionDomain().getCodeSource() != null) {
				path = URLDecoder.decode(WebrunClassLoader.class.getProtectionDomain().getCodeSource().getLocation().toString(), "");
				String extra = (Functions.isWindows() ? a.a("") : "");
				// The extra part is inserted only on Windows.
				path = path.replaceAll(a.a("") + extra + a.a("") + extra + a.a("") + WebrunClassLoader.class.getSimpleName() + a.a(""), "");
			}
		} catch (Exception ex) {
			path = "";
		}

		if (adjusted) {
			path += File.separatorChar + cls.getPackage().getName().replace('.', File.separatorChar);
			return Functions.adjustPath(path);
		}
		return Functions.adjustPath(path);
	}

	public static Class<?> forName(String name) throws ClassNotFoundException {
		init();
		if (definedClassLoader != null) {
			return definedClassLoader.forName(name);
		}

		return Class.forName(name);
	}
}
