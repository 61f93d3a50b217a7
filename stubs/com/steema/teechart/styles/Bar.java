/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart.styles;

import com.steema.teechart.Chart;

public class Bar extends Series {

	private MultiBars multiBar = MultiBars.SIDE;

	public Bar(Chart chart) {super(chart);}

	public void setMultiBar(MultiBars multiBar) {this.multiBar = multiBar;}
}
