/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart.legend;

import com.steema.teechart.drawing.Color;

public class Legend {

	private boolean visible = true;
	private LegendAlignment alignment = LegendAlignment.RIGHT;
	private LegendStyle legendStyle = LegendStyle.AUTO;
	private LegendTextStyle textStyle = LegendTextStyle.PLAIN;
	private Color color;

	public void setVisible(boolean visible) {this.visible = visible;}
	public void setAlignment(LegendAlignment alignment) {this.alignment = alignment;}
	public void setLegendStyle(LegendStyle legendStyle) {this.legendStyle = legendStyle;}
	public LegendTextStyle getTextStyle() {return textStyle;}
	public void setTextStyle(LegendTextStyle textStyle) {this.textStyle = textStyle;}
	public void setColor(Color color) {this.color = color;}
}
