/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart.styles;

import com.steema.teechart.Chart;

public class Pie extends Series {

	private boolean circled;
	private int explodeBiggest;

	public Pie(Chart chart) {super(chart);}

	public void setCircled(boolean circled) {this.circled = circled;}
	public void setExplodeBiggest(int explodeBiggest) {this.explodeBiggest = explodeBiggest;}
}
