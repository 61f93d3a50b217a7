package wfr.sys.HTMLInterface;

/**
 * How a session sees the forms: normal use, permission editing (everything shown, restrictions
 * marked) or development.
 */
public enum AccessType {
	NORMAL,
	PERMISSION,
	DEVELOPMENT
}
