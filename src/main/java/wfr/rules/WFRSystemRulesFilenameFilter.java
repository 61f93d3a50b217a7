/*
 * Accepts only .java file names that start with the given system's reduced code, which lets
 * removeRules select that system's generated sources.
 */
package wfr.rules;

import java.io.File;
import java.io.FilenameFilter;

import wfr.com.WFRSystem;

public class WFRSystemRulesFilenameFilter implements FilenameFilter {
	private WFRSystem sys;

	@Override
	public boolean accept(File dir, String name) {
		if (name != null	&& name.startsWith(RulesFunctions.reduceVariable(sys.getCode())) 
				&& name.endsWith(".java")) {
			return true;
		} else {
			return false;
		}
	}

	public WFRSystemRulesFilenameFilter(WFRSystem sys) {

		this.sys = sys;

	}

}
