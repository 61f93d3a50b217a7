/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart.styles;

import com.steema.teechart.Chart;
import com.steema.teechart.drawing.ChartPen;

public class Line extends Series {

	private final ChartPen outLine = new ChartPen();
	private CustomStack stacked = CustomStack.NONE;

	public Line(Chart chart) {super(chart);}

	public ChartPen getOutLine() {return outLine;}
	public void setStacked(CustomStack stacked) {this.stacked = stacked;}
}
