/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart.legend;

public enum LegendTextStyle {
	LEFTPERCENT, LEFTVALUE, PERCENT, PLAIN, RIGHTPERCENT, RIGHTVALUE, VALUE, XANDPERCENT, XANDVALUE, XVALUE
}
