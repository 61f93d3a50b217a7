package wfr.com;

/**
 * Kind of an action that a component or form event runs; the description is the constant's name.
 */
public enum ActionType {
	UNKNOW(0), CHANGE_VALUE(1), EXECUTE_RULE(12);

	private int code;

	private ActionType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return name();
	}

	public static ActionType getByDescription(String description) {
		for (ActionType type : values()) {
			if (type.name().equalsIgnoreCase(description)) {
				return type;
			}
		}
		return UNKNOW;
	}
}
