package wfr.web.test;

import java.util.ArrayList;

/**
 * The results of one group of the self-test, in order, for the test page.
 */
public class AutoTestResult extends ArrayList<AutoTest>
{
	private static final long serialVersionUID = 1L;

	public void put(AutoTest test)
	{
		int i = indexOf(test);
		if (i >= 0)
			set(i, test);
		else
			add(test);
	}
}
