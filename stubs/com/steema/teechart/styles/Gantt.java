/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart.styles;

import com.steema.teechart.Chart;
import com.steema.teechart.DateTime;
import com.steema.teechart.drawing.ChartPen;

/** Tasks from a start to an end date, each on its own y, with a link to the next task (-1: none). */
public class Gantt extends Series {

	private final ValueList endValues = new ValueList();
	private final ValueList nextTasks = new ValueList();
	private final ChartPen connectingPen = new ChartPen();

	public Gantt(Chart chart) {super(chart);}

	public void add(DateTime start, DateTime end, double y, String text) {
		add(start.toDouble(), y, text);
		endValues.add(end.toDouble());
		nextTasks.add(-1);
	}

	public ValueList getNextTasks() {return nextTasks;}
	public ChartPen getConnectingPen() {return connectingPen;}
}
