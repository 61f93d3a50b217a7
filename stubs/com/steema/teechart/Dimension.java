/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart;

public class Dimension {

	public final int width;
	public final int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
