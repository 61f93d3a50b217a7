package wfr.util;

/**
 * A class loader that WebrunClassLoader uses in place of its own when one is defined.
 */
public interface WebrunClassLoaderInterface {
	public boolean classFileExists(String fullClassClassname) throws Exception;

	public boolean classFileExists(String fullClassClassname, String customExtension) throws Exception;

	public Class<?> forName(String name) throws ClassNotFoundException;

	public Class<?> forName(String name, String customExtension) throws ClassNotFoundException;

	public String classFolder(Class<?> cls, Boolean adjusted) throws Exception;
}
