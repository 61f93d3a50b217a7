/*
 * Holds one job as a serializable bean (an id, the name of the rule to run and its string
 * parameters), set and read through plain accessors with no checks.
 */
package wfr.com;

import java.io.Serializable;
import java.util.List;

/**
 * <p>Class to store a job information: its id, rule name and parameters.</p>
 *
 */
public class Job implements Serializable {
	
	private Long id;

	private static final long serialVersionUID = 3914775896044682611L;
	
	private String ruleName;
	private List<String> parameters;
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public Long getId() {
		return id;
	}
	
	/**
	 * Keeps the caller's list reference, so later changes to that list show through getParameters.
	 */
	public void setParameters(List<String> parameters) {
		this.parameters = parameters;
	}
	
	public List<String> getParameters() {
		return parameters;
	}
	
	public String getRuleName() {
		return ruleName;
	}
	
	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}
}
