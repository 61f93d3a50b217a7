/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart;

import com.steema.teechart.styles.Series;

import java.util.ArrayList;
import java.util.List;

public class Chart {

	private final TChart parent;
	private final List<Series> series = new ArrayList<Series>();
	private int theme;

	public Chart(TChart parent) {this.parent = parent;}
	public TChart getParent() {return parent;}
	public void addSeries(Series serie) {series.add(serie);}
	public Series getSeries(int index) {return series.get(index);}
	public void setTheme(int theme) {this.theme = theme;}
}
