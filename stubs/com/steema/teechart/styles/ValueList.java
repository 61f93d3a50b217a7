/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart.styles;

import java.util.ArrayList;
import java.util.List;

public class ValueList {

	private final List<Double> values = new ArrayList<Double>();

	void add(double value) {values.add(value);}
	int count() {return values.size();}
	public double getValue(int index) {return values.get(index);}
	public void setValue(int index, double value) {values.set(index, value);}

	double total() {
		double total = 0;
		for (double value : values)
			total += value;
		return total;
	}
}
