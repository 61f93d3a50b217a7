/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart.styles;

import com.steema.teechart.Chart;

public class Area extends Line {

	private boolean stairs;
	private MultiAreas multiArea = MultiAreas.NONE;

	public Area(Chart chart) {super(chart);}

	public void setStairs(boolean stairs) {this.stairs = stairs;}
	public void setMultiArea(MultiAreas multiArea) {this.multiArea = multiArea;}
}
