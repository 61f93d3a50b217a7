/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart.drawing;

public class Color {

	public static final Color BLACK = new Color(0);

	private final int rgb;

	public Color(int rgb) {this.rgb = rgb;}

	/** A colour from its hex code, with or without a leading '#'. */
	public static Color fromCode(String code) {
		return new Color(Integer.parseInt(code.startsWith("#") ? code.substring(1) : code, 16));
	}
}
