package wfr.sys;

import java.util.Timer;

/**
 * The loader's background timer (a daemon thread). The interval comes from the loader's configuration;
 * the tree schedules no task on it.
 */
public class WFRScheduler extends Timer
{
	public WFRScheduler(int interval)
	{
		super(true);
	}
}
