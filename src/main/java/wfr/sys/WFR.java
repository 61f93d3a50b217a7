package wfr.sys;

import wfr.com.WFREFile;
import wfr.com.WFRSystem;

/**
 * A loaded system, as WFRLoader keeps it per system code.
 */
public class WFR
{
	private WFRSystem system;

	public WFR(WFREFile file) throws Exception
	{
		this.system = WFRSystem.getInstance(file);
	}

	public WFRSystem getSystem()
	{
		return system;
	}
}
