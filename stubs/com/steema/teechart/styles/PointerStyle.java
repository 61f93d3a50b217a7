/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart.styles;

public enum PointerStyle {
	RECTANGLE, CIRCLE, TRIANGLE, DOWNTRIANGLE, CROSS, DIAGCROSS, STAR, DIAMOND, SMALLDOT, NOTHING, LEFTTRIANGLE, RIGHTTRIANGLE, POLISHEDSPHERE
}
