package wfr.com;

/**
 * Logging category of the per-user field settings (WFRTabable logs under it).
 */
public class WFRDefaultValue {
}
