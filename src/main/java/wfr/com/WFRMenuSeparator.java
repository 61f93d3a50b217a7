package wfr.com;

/**
 * A separator line between menu items.
 */
public class WFRMenuSeparator extends WFRMenu {

	public WFRMenuSeparator() {
		super();
	}

	public WFRMenuSeparator(WFRSystem sys, String code) {
		super(sys);
		this.code = code;
	}
}
