package wfr.com;

/**
 * A system report: its definition (content), the name and the id it is known by.
 * WFRReportFactory picks this class or a subclass by the kind of the content.
 */
public class WFRReport {

	protected WFRSystem system;

	protected StringBuffer content;

	protected String name;

	protected String id;

	public WFRReport(WFRSystem system, StringBuffer content) throws Exception {
		this.system = system;
		this.content = content;
	}

	public String getID() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
