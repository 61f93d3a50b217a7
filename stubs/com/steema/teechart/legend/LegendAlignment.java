/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart.legend;

public enum LegendAlignment {
	LEFT, RIGHT, TOP, BOTTOM
}
