/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart;

import com.steema.teechart.drawing.Color;
import com.steema.teechart.exports.ImageExport;
import com.steema.teechart.legend.Legend;
import com.steema.teechart.legend.LegendResolver;
import com.steema.teechart.styles.Series;

/**
 * Holds one chart, legend, header, axes and aspect, each made once per instance, and only records
 * what is set on them, drawing nothing; getExport builds a new Export on each call, and its
 * getImage likewise returns a new ImageExport each time.
 */
public class TChart {

	private final Chart chart = new Chart(this);
	private final Legend legend = new Legend();
	private final Shape header = new Shape();
	private final Shape axes = new Shape();
	private final Aspect aspect = new Aspect();
	private String text;
	private Color backColor;
	private LegendResolver legendResolver;

	public Chart getChart() {return chart;}
	public Series getSeries(int index) {return chart.getSeries(index);}
	public Legend getLegend() {return legend;}
	public Shape getHeader() {return header;}
	public Shape getAxes() {return axes;}
	public Aspect getAspect() {return aspect;}
	public Export getExport() {return new Export();}
	public void setText(String text) {this.text = text;}
	public void setBackColor(Color backColor) {this.backColor = backColor;}
	public void setLegendResolver(LegendResolver legendResolver) {this.legendResolver = legendResolver;}

	public static class Shape {
		private boolean visible = true;
		public void setVisible(boolean visible) {this.visible = visible;}
	}

	public static class Aspect {
		private boolean view3D, orthogonal, smoothingMode;
		private int perspective, orthoAngle, rotation, chart3DPercent, elevation;
		public void setView3D(boolean view3D) {this.view3D = view3D;}
		public void setPerspective(int perspective) {this.perspective = perspective;}
		public void setOrthogonal(boolean orthogonal) {this.orthogonal = orthogonal;}
		public void setOrthoAngle(int orthoAngle) {this.orthoAngle = orthoAngle;}
		public void setRotation(int rotation) {this.rotation = rotation;}
		public void setChart3DPercent(int chart3DPercent) {this.chart3DPercent = chart3DPercent;}
		public void setElevation(int elevation) {this.elevation = elevation;}
		public void setSmoothingMode(boolean smoothingMode) {this.smoothingMode = smoothingMode;}
	}

	public static class Export {
		public ImageExport getImage() {return new ImageExport();}
	}
}
