package wfr.sys;

/**
 * The modes of a form's result set.
 */
public interface ResultSetModes
{
	int MODE_BROWSE = 0;

	int MODE_EDIT = 1;

	int MODE_INSERT = 2;
}
