package wfr.util;

/**
 * An object known by a unique identifier (the file name SerializedList stores it under).
 */
public interface GUIDInterface {
	public String getGUID();
}
