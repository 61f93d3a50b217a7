/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart.styles;

import java.text.DecimalFormat;

/** The marks (value labels) of a series. */
public class SeriesMarks {

	private final Series series;
	private boolean visible;
	private MarksStyle style = MarksStyle.VALUE;

	SeriesMarks(Series series) {this.series = series;}

	public void setVisible(boolean visible) {this.visible = visible;}
	public MarksStyle getStyle() {return style;}
	public void setStyle(MarksStyle style) {this.style = style;}

	/** The share of the point's value in the series total, as a percent text. */
	public String percentString(int index, boolean addTotal) {
		double total = series.yValues.total();
		return new DecimalFormat("##0.## %").format(total == 0 ? 0 : series.yValues.getValue(index) / total);
	}
}
