/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart.styles;

import com.steema.teechart.Chart;

public class Bubble extends Series {

	private final ValueList radiusValues = new ValueList();

	public Bubble(Chart chart) {super(chart);}

	public void add(double x, double y, double radius, String text) {
		add(x, y, text);
		radiusValues.add(radius);
	}

	public void add(double x, double y, double radius) {add(x, y, radius, null);}
}
