/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart.axis;

public class AxisLabels {

	private String dateTimeFormat;
	private String valueFormat;

	public void setDateTimeFormat(String dateTimeFormat) {this.dateTimeFormat = dateTimeFormat;}
	public void setValueFormat(String valueFormat) {this.valueFormat = valueFormat;}
}
