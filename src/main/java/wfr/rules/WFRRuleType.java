package wfr.rules;

/**
 * Type of a rule value; the flow names are the TYPE attributes of the rule XML (reduced form).
 */
public enum WFRRuleType {
	NULL("NULL"),
	DOUBLE("FRACIONADO", "NUMERO"),
	LONG("INTEIRO"),
	STRING("LETRAS", "CAMPO", "COMPONENTE"),
	DATE("DATA", "HORA"),
	BOOLEAN("LOGICO"),
	OBJECT("OBJECT"),
	RESULTSET("RESULTSET");

	private String[] flowNames;

	private WFRRuleType(String... flowNames) {
		this.flowNames = flowNames;
	}

	public String getFlowName() {
		return flowNames[0];
	}

	public static WFRRuleType get(String type) {
		String reduced = RulesFunctions.reduceVariable(type, true);
		if (reduced != null) {
			for (WFRRuleType t : values()) {
				for (String name : t.flowNames) {
					if (name.equals(reduced))
						return t;
				}
			}
		}
		return OBJECT;
	}
}
