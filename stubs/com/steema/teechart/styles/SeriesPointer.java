/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart.styles;

public class SeriesPointer {

	private boolean visible, inflateMargins, dark3D, draw3D;
	private PointerStyle style = PointerStyle.RECTANGLE;
	private int transparency;

	public void setVisible(boolean visible) {this.visible = visible;}
	public void setInflateMargins(boolean inflateMargins) {this.inflateMargins = inflateMargins;}
	public void setStyle(PointerStyle style) {this.style = style;}
	public void setDark3D(boolean dark3D) {this.dark3D = dark3D;}
	public void setDraw3D(boolean draw3D) {this.draw3D = draw3D;}
	public void setTransparency(int transparency) {this.transparency = transparency;}
}
