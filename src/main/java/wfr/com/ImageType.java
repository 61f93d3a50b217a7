package wfr.com;

/**
 * How a form shows its background image; the description is the constant's name.
 */
public enum ImageType {
	STRETCH("100% 100%");

	private String cssKey;

	private ImageType(String cssKey) {
		this.cssKey = cssKey;
	}

	public String getCssKey() {
		return cssKey;
	}

	public static ImageType getByDescription(String description) {
		for (ImageType type : values()) {
			if (type.name().equalsIgnoreCase(description)) {
				return type;
			}
		}
		return null;
	}
}
