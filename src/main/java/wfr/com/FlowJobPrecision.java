package wfr.com;

/**
 * Precision of a scheduled rule job's time fields, as FlowJobController binds it into its query.
 */
public enum FlowJobPrecision {
	MINUTE, HOUR, DAY, MONTH, WEEKDAY
}
