package wfr.com;

/**
 * A report made with the Maker report designer.
 */
public class WFRMakerReport extends WFRReport {

	public WFRMakerReport(WFRSystem system, StringBuffer content) throws Exception {
		super(system, content);
	}
}
