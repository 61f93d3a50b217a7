/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart.drawing;

public class ChartPen {

	private int width = 1;
	private DashStyle style;
	private Color color;
	private boolean visible = true;
	private boolean usesVisible;

	public void setWidth(int width) {this.width = width;}
	public void setStyle(DashStyle style) {this.style = style;}
	public void setColor(Color color) {this.color = color;}
	public void setVisible(boolean visible) {this.visible = visible;}
	public void setUsesVisible(boolean usesVisible) {this.usesVisible = usesVisible;}

	public void assign(ChartPen pen) {
		width = pen.width;
		style = pen.style;
		color = pen.color;
		visible = pen.visible;
	}
}
