/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart.styles;

import com.steema.teechart.Chart;

public class HorizLine extends Line {

	public HorizLine(Chart chart) {super(chart);}
}
