/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart.styles;

public enum MarksStyle {
	VALUE, PERCENT, LABEL, LABELPERCENT, LABELVALUE, LEGEND, PERCENTTOTAL, LABELPERCENTTOTAL, XVALUE, XY
}
