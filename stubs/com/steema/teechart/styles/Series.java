/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart.styles;

import com.steema.teechart.Chart;
import com.steema.teechart.DateTime;
import com.steema.teechart.drawing.ChartPen;
import com.steema.teechart.drawing.Color;

import java.util.ArrayList;
import java.util.List;

/** A series of points (x, y, label) of a chart. */
public class Series {

	private final Chart chart;
	private final SeriesMarks marks = new SeriesMarks(this);
	private final ChartPen linePen = new ChartPen();
	private final SeriesPointer pointer = new SeriesPointer();
	final ValueList xValues = new ValueList();
	final ValueList yValues = new ValueList();
	private final List<String> labels = new ArrayList<String>();
	private Color color;
	private String title;
	private String valueFormat;
	private boolean showInLegend = true;
	private boolean colorEach;
	private MarkTextResolver markTextResolver;

	public Series(Chart chart) {
		this.chart = chart;
		chart.addSeries(this);
	}

	public Chart getChart() {return chart;}
	public SeriesMarks getMarks() {return marks;}
	public ChartPen getLinePen() {return linePen;}
	public SeriesPointer getPointer() {return pointer;}
	public int getCount() {return yValues.count();}
	public String getDescription() {return title;}
	public void setTitle(String title) {this.title = title;}
	public void setColor(Color color) {this.color = color;}
	public void setColorEach(boolean colorEach) {this.colorEach = colorEach;}
	public void setShowInLegend(boolean showInLegend) {this.showInLegend = showInLegend;}
	public void setValueFormat(String valueFormat) {this.valueFormat = valueFormat;}
	public void setMarkTextResolver(MarkTextResolver markTextResolver) {this.markTextResolver = markTextResolver;}

	/**
	 * This stub always appends the point at the end and returns nothing, unlike TeeChart, whose
	 * add returns the new point's index and can insert it in x order when the x values are kept
	 * sorted.
	 */
	public void add(double x, double y, String text) {
		xValues.add(x);
		yValues.add(y);
		labels.add(text);
	}

	public void add(double x, double y) {add(x, y, null);}
	public void add(double y, String text) {add(getCount(), y, text);}
	public void add(double y) {add(getCount(), y, null);}
	public void add(DateTime x, double y, String text) {add(x.toDouble(), y, text);}
	public void add(DateTime x, DateTime y) {add(x.toDouble(), y.toDouble(), null);}

	public interface MarkTextResolver {
		String getMarkText(int index, String text);
	}
}
