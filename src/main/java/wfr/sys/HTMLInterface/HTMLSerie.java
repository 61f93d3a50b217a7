/*
 * Builds one TeeChart series for a chart component and fills it with points. designSerie picks a
 * series class from the component's chart type, applies a stacking mode where the type supports
 * one, and calls the matching fillChart overload, which applies display settings
 * (setSeriesProperties) and then loads data (plotChart). Points come either from the component's
 * SQL on its data source or from a server rule whose returned List or Map becomes an in-memory row
 * set; the rule-based builders rewrite the component's field-name properties so the plotting loops
 * read those columns. The percent label resolvers read htmlChart when labels are drawn, so
 * setHtmlChart must be called before the chart renders.
 */
package wfr.sys.HTMLInterface;

import com.steema.teechart.DateTime;
import com.steema.teechart.Rectangle;
import com.steema.teechart.TChart;
import com.steema.teechart.drawing.ChartPen;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.drawing.DashStyle;
import com.steema.teechart.legend.Legend;
import com.steema.teechart.legend.LegendItemCoordinates;
import com.steema.teechart.legend.LegendResolver;
import com.steema.teechart.legend.LegendStyle;
import com.steema.teechart.legend.LegendTextStyle;
import com.steema.teechart.styles.Area;
import com.steema.teechart.styles.Bar;
import com.steema.teechart.styles.Bubble;
import com.steema.teechart.styles.CustomStack;
import com.steema.teechart.styles.FastLine;
import com.steema.teechart.styles.Gantt;
import com.steema.teechart.styles.HorizArea;
import com.steema.teechart.styles.HorizBar;
import com.steema.teechart.styles.HorizLine;
import com.steema.teechart.styles.Line;
import com.steema.teechart.styles.MarksStyle;
import com.steema.teechart.styles.MultiAreas;
import com.steema.teechart.styles.MultiBars;
import com.steema.teechart.styles.Pie;
import com.steema.teechart.styles.PointerStyle;
import com.steema.teechart.styles.Series;
import com.steema.teechart.styles.SeriesPointer;
import com.steema.teechart.styles.ValueList;
import com.sun.rowset.CachedRowSetImpl2;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.com.WFRAccessPermission;
import wfr.com.WFRAppearance;
import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.sys.Criteria;
import wfr.sys.PreparedSQL;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;

/**
 * Chart series element with no HTML of its own; its output is the series it adds to a parent
 * TChart.
 */
public class HTMLSerie extends HTMLElement {

	private static final long serialVersionUID = 2748977133443478746L;
	/**
	 * Event handler names for the plot-series event; starts empty and is passed to both
	 * processEvents and doJsEvent.
	 */
	protected List<String> onPlotSerie;
	/**
	 * Several constants share values, but each is only compared against its own property: PEN
	 * against the plotting type, LABEL through PERCENTTOTAL and VALUE through XY against the marks
	 * content, RESULTSET against the data origin.
	 */
	public static final int LABEL = 1;
	public static final int PEN = 1;
	public static final int DOTS = 2;
	public static final int FLOW = 2;
	public static final int SELFSTACK = 3;
	public static final int SIDE = 4;
	public static final int LABELPERCENT = 2;
	public static final int LABELPERCENTTOTAL = 3;
	public static final int LABELVALUE = 4;
	public static final int LEGEND = 5;
	public static final int PERCENT = 6;
	public static final int PERCENTTOTAL = 7;
	public static final int SIDEALL = 1;
	public static final int STACKED = 2;
	/**
	 * Column names of the row sets built from rule results; the builders also write them into the
	 * component's field properties so the plot loops find these columns.
	 */
	private static final String LABEL_FIELD = "LabelField";
	private static final String VALUE_FIELD = "ValueField";
	private static final String Y_VALUE_FIELD = "YValueField";
	private static final String TASK_FIELD = "TaskField";
	private static final String START_DATE_FIELD = "StartDateField";
	private static final String END_DATE_FIELD = "EndDateField";
	private static final String NEXT_TASK_FIELD = "NextTaskField";
	private static final String RADIUS_FIELD = "RadiusField";

	/**
	 * VALUE also serves as the fallback style in setMarks for unknown codes.
	 */
	public static final int VALUE = 8;
	public static final int XVALUE = 9;
	public static final int XY = 10;	
	/**
	 * Data origin code for the SQL query; it is also passed to the rule as the position argument.
	 */
	public static final int RESULTSET = 1;
	/**
	 * Owning chart; the resolvers installed in setSeriesProperties read series 0 of its chart each
	 * time a label is drawn.
	 */
	public HTMLChart htmlChart = null;
	/**
	 * Maps the disposition property to a stacking mode per series family; a code missing from a
	 * family's map leaves that series at its default. For example, code 7 gives lines OVERLAP but
	 * has no bar or area entry, so bars and areas keep their default.
	 */
	private static final Map<Integer, MultiBars> BAR_STACK_MAPPING = new HashMap<Integer, MultiBars>(6);
	private static final Map<Integer, CustomStack> LINE_STACK_MAPPING = new HashMap<Integer, CustomStack>(4);
	private static final Map<Integer, MultiAreas> AREA_STACK_MAPPING = new HashMap<Integer, MultiAreas>(3);
	/**
	 * Maps the bubble style property to a pointer shape; a code with no entry makes get return
	 * null, which is what reaches setStyle.
	 */
	private static final Map<Integer, PointerStyle> BUBBLE_STACK_MAPPING = new HashMap<Integer, PointerStyle>();
	static {
		BAR_STACK_MAPPING.put(1, MultiBars.SIDE);
        BAR_STACK_MAPPING.put(2, MultiBars.STACKED);
        BAR_STACK_MAPPING.put(3, MultiBars.SELFSTACK);
        BAR_STACK_MAPPING.put(4, MultiBars.NONE);
        BAR_STACK_MAPPING.put(5, MultiBars.STACKED100);
        BAR_STACK_MAPPING.put(6, MultiBars.SIDEALL);
        LINE_STACK_MAPPING.put(2, CustomStack.STACK);
        LINE_STACK_MAPPING.put(4, CustomStack.NONE);
        LINE_STACK_MAPPING.put(5, CustomStack.STACK100);
        LINE_STACK_MAPPING.put(7, CustomStack.OVERLAP);
        AREA_STACK_MAPPING.put(2, MultiAreas.STACKED);
        AREA_STACK_MAPPING.put(4, MultiAreas.NONE);
        AREA_STACK_MAPPING.put(5, MultiAreas.STACKED100);
        BUBBLE_STACK_MAPPING.put(1,PointerStyle.RECTANGLE);
        BUBBLE_STACK_MAPPING.put(2,PointerStyle.CIRCLE);
        BUBBLE_STACK_MAPPING.put(3,PointerStyle.TRIANGLE);
        BUBBLE_STACK_MAPPING.put(4,PointerStyle.DOWNTRIANGLE);
        BUBBLE_STACK_MAPPING.put(5,PointerStyle.CROSS);
        BUBBLE_STACK_MAPPING.put(6,PointerStyle.DIAGCROSS);
        BUBBLE_STACK_MAPPING.put(7,PointerStyle.STAR);
        BUBBLE_STACK_MAPPING.put(8,PointerStyle.DIAMOND);
        BUBBLE_STACK_MAPPING.put(9,PointerStyle.SMALLDOT);
        BUBBLE_STACK_MAPPING.put(10,PointerStyle.NOTHING);
        BUBBLE_STACK_MAPPING.put(11,PointerStyle.LEFTTRIANGLE);
        BUBBLE_STACK_MAPPING.put(12,PointerStyle.RIGHTTRIANGLE);
        BUBBLE_STACK_MAPPING.put(12,PointerStyle.POLISHEDSPHERE);
	}
	/**
	 * In pen mode the line is dash-dot, as thick as the line-width property, with a visible
	 * one-pixel black outline; in any other mode the points get visible rectangle pointers
	 * instead.
	 */
	public void setSeriesProperties(Line serie) {
		if (com.getPropertyAsInt(ComponentProperty.TIPO_PLOTAGEM) == PEN) {
			ChartPen border, linepen = serie.getLinePen();
			linepen.setWidth(com.getPropertyAsInt(ComponentProperty.LINHA_ESPESSURA));
			linepen.setStyle(DashStyle.DASHDOT);
			border = serie.getOutLine();
			border.setWidth(1);
			border.setColor(Color.BLACK);
			border.setVisible(true);
		} else {
			SeriesPointer pointer = serie.getPointer();
			pointer.setInflateMargins(true);
			pointer.setStyle(PointerStyle.RECTANGLE);
			pointer.setVisible(true);
			pointer.setInflateMargins(true);
		}
		// The cast makes overload resolution pick the Series version; with the static type Line
		// this call would resolve to this same method again.
		setSeriesProperties((Series) serie);
	}
	/**
	 * Sets four field properties to the synthetic names before running the rule. A non-empty list
	 * becomes a row set with a text label and three double columns. An empty list or a non-list
	 * result falls back to the SQL query, which must then return those same column names because
	 * the properties were already rewritten.
	 */
	private ResultSet getBubbleResultSet(int position, Criteria criteria) throws Exception, SQLException {
		ResultSet result = null;
		com.setProperty(ComponentProperty.CAMPO_ETIQUETA, LABEL_FIELD);
		com.setProperty(ComponentProperty.CAMPO_VALOR, VALUE_FIELD);
		com.setProperty(ComponentProperty.CAMPO_VALOR_Y, Y_VALUE_FIELD);
		com.setProperty(ComponentProperty.CAMPO_VALOR_RAIO, RADIUS_FIELD);
		// The loop body runs once: every path reaches a break.
		for (;;) {
			Object obj = executeGetDataListRule(position, criteria);
			if (obj instanceof List) {
				List<?> list = List.class.cast(obj);
				if (list.size() > 0) {
					List<String> names = new ArrayList<String>(2);
					names.add(LABEL_FIELD);
					names.add(VALUE_FIELD);
					names.add(Y_VALUE_FIELD);
					names.add(RADIUS_FIELD);
					List<Integer> types = new ArrayList<Integer>(4);
					types.add(Types.VARCHAR);
					types.add(Types.DOUBLE);
					types.add(Types.DOUBLE);
					types.add(Types.DOUBLE);
					result = new CachedRowSetImpl2();
					CachedRowSetImpl2.class.cast(result).populateList(names, types, list);
					// Positions the cursor before the first row so the caller's while(next()) loop
					// reads every row.
					result.beforeFirst();
					break;
				} else
					result = getSeriesResultSet();
			} else
				result = getSeriesResultSet();
			break;
		}
		return result;
	}
	/**
	 * Overload resolution here is by static type, so both calls stay in their generic Series
	 * versions.
	 */
	public void fillChart(Series serie) throws Exception {
		setSeriesProperties(serie);
		plotChart(serie);
	}
	/**
	 * Applies settings common to every series type. The marks visibility set here is later
	 * overwritten by setMarks, which plotChart calls after this method.
	 */
	public void setSeriesProperties(Series serie) {
		serie.getMarks().setVisible(Boolean.parseBoolean(com.getProperty(ComponentProperty.VISIVEL)));
		serie.setShowInLegend(com.getPropertyAsBool(ComponentProperty.APARECER_EM_LEGENDA));
		// The color is applied only when the property is non-empty; otherwise the chart's own
		// color stays.
		if (com.getProperty(ComponentProperty.COR) != null && !com.getProperty(ComponentProperty.COR).isEmpty())
			serie.setColor(Color.fromCode((WFRAppearance.getColor(com.getProperty(ComponentProperty.COR)))));
		serie.setTitle(com.getProperty(ComponentProperty.TITULO));
		serie.setColorEach(Boolean.parseBoolean(com.getProperty(ComponentProperty.COR_PARA_CADA)));
		// Precision comes from the component property when positive, else from a system advanced
		// property parsed as an int (parseInt throws if it is not numeric), else stays 0.
		// getSeriesPrecision uses the same sources but defaults to 2.
		int seriesPrecision = 0;
		if(com.getPropertyAsInt(ComponentProperty.SERIES_PRECISAO_CASAS_DECIMAIS) > 0)
			seriesPrecision = com.getPropertyAsInt(ComponentProperty.SERIES_PRECISAO_CASAS_DECIMAIS);
		else if(sys.getAdvancedProperty(a.a("")).length() > 0)
			seriesPrecision = Integer.parseInt(sys.getAdvancedProperty(a.a("")));
		// A positive precision appends that many zeros to the format base, so precision 3 adds
		// "000" and forces three decimals.
		if(seriesPrecision > 0){
			String valueFormat = a.a("");
			valueFormat += Functions.stringRepeat("0", seriesPrecision);
			serie.setValueFormat(valueFormat);
		}
		else{
			serie.setValueFormat(a.a(""));
		}
		// The label resolvers are installed only when the chart's parent is a TChart component.
		if (serie.getChart().getParent() instanceof TChart)
		{
			
			// Bounds and item coordinates pass through unchanged; only the text of the last legend
			// item in percent style is replaced.
			TChart.class.cast(serie.getChart().getParent()).setLegendResolver(new LegendResolver () {
				public Rectangle getBounds(Legend arg0, Rectangle arg1) {
					return arg1;
				}
				public LegendItemCoordinates getItemCoordinates(Legend arg0,LegendItemCoordinates arg1){return arg1;}
				public String getItemText(Legend legend, LegendStyle style,int index, String text) {
					if (legend.getTextStyle() == LegendTextStyle.PERCENT)
					{
						// The last item shows 100 minus the sum of the other items' displayed
						// percentages, so the legend adds up to exactly 100. For example, with
						// three equal slices the first two show 33.3 each and the last shows 100 -
						// 66.6 = 33.4.
						if (index == htmlChart.chart.getSeries(0).getCount()-1 && true)
						{
							double sum = 0.0;
							for (int x = 0; x < htmlChart.chart.getSeries(0).getCount()-1; x++)
							{
								String num = htmlChart.chart.getSeries(0).getMarks().percentString(x, false);
								// Drops the last character of the percent string and trims it,
								// then applies a replacement before parsing; parseDouble throws if
								// what remains is not a plain number.
								num = num.substring(0, num.length()-1).trim();
								num = num.replace(a.a(""), a.a(""));
								double result = Double.parseDouble(num);
								sum = sum + result;
							}
							sum = 100 - sum;
							String num = String.valueOf(sum);
							// Uses getSeriesPrecision optional '#' digits, so trailing zeros are
							// not shown.
							DecimalFormat df = new DecimalFormat(a.a("")+Functions.stringRepeat("#", getSeriesPrecision()));
							num = df.format(Double.parseDouble(num));
							num = num + a.a("").replace(a.a(""), a.a(""));
							return num;
						}
					}
					return text;
				}
			});
			// Marks get the same last-point correction as the legend when series 0 uses percent
			// marks, and every mark text goes through a final replacement.
			Series.class.cast(serie).setMarkTextResolver(new Series.MarkTextResolver()
			{
				public String getMarkText(int index, String text) {
					// The index is compared with the point count of series 0 of the owning chart,
					// whichever series this resolver belongs to.
					if (index == htmlChart.chart.getSeries(0).getCount()-1 && true)
					{
						if(htmlChart.chart.getSeries(0).getMarks().getStyle() == MarksStyle.PERCENT)
						{
							double sum = 0.0;
							for (int x = 0; x < htmlChart.chart.getSeries(0).getCount()-1; x++)
							{
								String num = htmlChart.chart.getSeries(0).getMarks().percentString(x, false);
								num = num.substring(0, num.length()-1).trim();
								num = num.replace(a.a(""), a.a(""));
								double result = Double.parseDouble(num);
								sum = sum + result;
							}
							sum = 100 - sum;
							text = String.valueOf(sum);
							DecimalFormat df = new DecimalFormat(a.a("")+Functions.stringRepeat("#", getSeriesPrecision()));
							text = df.format(Double.parseDouble(text));							
							text = text + a.a("");
						}
					}
					// Applied to every mark text, whether or not it was recomputed above.
					text = text.replace(a.a(""), a.a(""));
					return text;
				}
			});
		}
	}
	/**
	 * Runs the inherited events first, then the plot-series handlers both on the server and as a
	 * JavaScript event.
	 */
	@Override
	public void processEvents() throws Exception {
	    super.processEvents();
	    processEvents(a.a(""),onPlotSerie);
	    doJsEvent(a.a(""),onPlotSerie);
	}
	/**
	 * Sets whether the pie is drawn circular, then applies the common settings.
	 */
	public void setSeriesProperties(Pie serie) {
		serie.setCircled(com.getPropertyAsBool(ComponentProperty.CIRCULAR));
		setSeriesProperties((Series) serie);
	}
	/**
	 * A disposition of zero or less leaves every series at its default. Other codes are looked up
	 * in the map for the series family, so 5 gives STACKED100 to bars and areas and STACK100 to
	 * lines. designSerie does not call this for pie, Gantt, bubble or fast-line series.
	 */
	private void setDisposition(Series serie) {
		int disposition = com.getPropertyAsInt(ComponentProperty.DISPOSICAO);
		if (disposition > 0) {
			if (serie instanceof Bar) {
				if (BAR_STACK_MAPPING.containsKey(disposition))
					Bar.class.cast(serie).setMultiBar(BAR_STACK_MAPPING.get(disposition));
			} else if (serie instanceof HorizBar) {
				if (BAR_STACK_MAPPING.containsKey(disposition))
					HorizBar.class.cast(serie).setMultiBar(BAR_STACK_MAPPING.get(disposition));
			} else if (serie instanceof Area) {
				if (AREA_STACK_MAPPING.containsKey(disposition))
					Area.class.cast(serie).setMultiArea(AREA_STACK_MAPPING.get(disposition));
			} else if (serie instanceof HorizArea) {
				if (AREA_STACK_MAPPING.containsKey(disposition))
					HorizArea.class.cast(serie).setMultiArea(AREA_STACK_MAPPING.get(disposition));
			} else if (serie instanceof Line) {
				if (LINE_STACK_MAPPING.containsKey(disposition))
					Line.class.cast(serie).setStacked(LINE_STACK_MAPPING.get(disposition));
			} else if (serie instanceof HorizLine)
				if (LINE_STACK_MAPPING.containsKey(disposition))
					HorizLine.class.cast(serie).setStacked(LINE_STACK_MAPPING.get(disposition));
		}
	}
	/**
	 * Only origin 1 (SQL) and origin 2 (rule) produce a result set; with any other code result
	 * stays null and result.next() throws. Each row adds x, y and radius, with the label only when
	 * the label field is configured and the row's label is non-empty.
	 */
	public void plotChart(Bubble serie) throws Exception {
		ResultSet result = null;
		try {
			switch (com.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS)) {
				case RESULTSET:
					result = getSeriesResultSet();
					break;
				case 2:
					result = getBubbleResultSet(RESULTSET, null);
					break;
			}
			setMarks(serie);				
			String labelField = com.getProperty(ComponentProperty.CAMPO_ETIQUETA);
			// An empty label field name means no row is labeled.
			boolean hasLabel = labelField.length() > 0;
			String valueField = com.getProperty(ComponentProperty.CAMPO_VALOR);
			String yValueField = com.getProperty(ComponentProperty.CAMPO_VALOR_Y);
			String radiusField = com.getProperty(ComponentProperty.CAMPO_VALOR_RAIO);
			// Field names are read after the rule builder has run, so for origin 2 they are the
			// synthetic column names it wrote.
			while (result.next()) {
				if (hasLabel) {
					String label = result.getString(labelField);
					boolean hasText = label != null && label.length() > 0;
					if (hasText)
						serie.add(result.getDouble(valueField), result.getDouble(yValueField), result.getDouble(radiusField), label);
					else
						serie.add(result.getDouble(valueField), result.getDouble(yValueField), result.getDouble(radiusField));
				} else
					serie.add(result.getDouble(valueField), result.getDouble(yValueField), result.getDouble(radiusField));
			}
		} finally { // realiza a liberação dos recursos alocados.
			DBConnection.close(result);
		}
	}
	/**
	 * Plots Line, Bar, Area and FastLine series, since they have no plotChart overload of their
	 * own. For each row the SQL types of the X and Y columns choose the add call: no X gives
	 * Y-only points, a date X takes a date or a numeric Y, a numeric X needs a numeric Y, and any
	 * other pairing throws a WFRException.
	 */
	public void plotChart(Series serie) throws Exception {
		ResultSet result = null;
		try {
			switch (com.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS)) {
				case RESULTSET:
					result = getSeriesResultSet();
					break;
				case 2:
					// Origin 2 uses the three-column rule builder, so the label, X and Y fields
					// below become the synthetic names.
					result = getSeriesResultSet(RESULTSET, null);
					break;
			}
			setMarks(serie);
			// Field names are trimmed here so a name made only of spaces counts as not configured.
			String labelField = com.getProperty(ComponentProperty.CAMPO_ETIQUETA).trim();
			boolean hasLabel = labelField.length() > 0;
			String valueField = com.getProperty(ComponentProperty.CAMPO_VALOR).trim();
			boolean hasValue = valueField.length() > 0;
			String yValueField = com.getProperty(ComponentProperty.CAMPO_VALOR_Y).trim();
			while (result.next()) {
				// The type checks run per row; they return false when the field name is empty, and
				// findColumn throws when a named column is missing.
				boolean isDate1 = isDate(result, valueField);
				boolean isNumeric1 = isNumeric(result, valueField);
				boolean isDate2 = isDate(result, yValueField);
				boolean isNumeric2 = isNumeric(result, yValueField);
				// The series name only feeds the error messages: the chart description, or its
				// name when the description is blank.
				String seriesName = htmlChart.getDescription();
				if (seriesName == null || seriesName.trim().length() == 0)
					seriesName = htmlChart.getName();
				String label = null;
				if (hasLabel)
					label = result.getString(labelField);
				boolean hasText = label != null && label.length() > 0;
				boolean hasRealValue = false; // se o valor X é informado no
												// RS
				if (hasValue)
					hasRealValue = result.getObject(valueField) != null;
				// When no X field is configured or this row's X is NULL, only Y is added and the
				// chart assigns the X position. For example, X NULL, Y 5 and label "A" give add(5,
				// "A").
				if (!hasRealValue) {
					if (hasText)
						serie.add(result.getDouble(yValueField), label);
					else
						serie.add(result.getDouble(yValueField));
				} else {
					// A date X paired with a date Y is added without the label.
					if (isDate1) {
						if (isDate2)
							serie.add(getDateTime(result, valueField), getDateTime(result, yValueField));
						else if (isNumeric2) {
							if (hasText)
								serie.add(getDateTime(result, valueField), result.getDouble(yValueField), label);
							else
								serie.add(getDateTime(result, valueField), result.getDouble(yValueField), "");
						} else {
							String error = getResources().getString(ExceptionMessage.ERROR_TEXT_X_Y_AXIS);
							throw new WFRException(ExceptionMessage.ERROR_CHART_ERROR_MESSAGE, serie.getDescription(), seriesName, error);
						}
					} else if (isNumeric1) {
						if (isNumeric2) {
							if (hasText)
								serie.add(result.getDouble(valueField), result.getDouble(yValueField), label);
							else
								serie.add(result.getDouble(valueField), result.getDouble(yValueField));
						} else {
							String error = getResources().getString(ExceptionMessage.ERROR_DATE_TIME_Y_AXIS);
							throw new WFRException(ExceptionMessage.ERROR_CHART_ERROR_MESSAGE, serie.getDescription(), seriesName, error);
						}
					} else {
						String error = getResources().getString(ExceptionMessage.ERROR_TEXT_X_AXIS_EXIST_Y_AXIS);
						throw new WFRException(ExceptionMessage.ERROR_CHART_ERROR_MESSAGE, serie.getDescription(), seriesName, error);
					}
				}

			}
		} finally {
			// realiza a liberação dos recursos alocados.
			DBConnection.close(result);
		}
	}
	/**
	 * Converts by the column's SQL type: DATE, TIME and TIMESTAMP use their millisecond getters,
	 * and any other type is parsed from its string form by Functions.toDate. Returns null for a
	 * null result set or empty field name; a SQL NULL date makes the getter return null and
	 * getTime then throws.
	 */
	private DateTime getDateTime(ResultSet result, String field) throws SQLException {
		DateTime dateTime = null;
		if (result != null && field != null && field.length() > 0) {
			int pos = result.findColumn(field);
			switch (result.getMetaData().getColumnType(pos))
			{
				case Types.DATE:
					dateTime = new DateTime(result.getDate(field).getTime());
					break;
				case Types.TIME:
					dateTime = new DateTime(result.getTime(field).getTime());
					break;
				case Types.TIMESTAMP:
					dateTime = new DateTime(result.getTimestamp(field).getTime());
					break;
				default:
					dateTime = new DateTime(Functions.toDate(result.getString(field)).getTime());
					break;
			}
		}	
		return dateTime;
	}
	/**
	 * Same pattern as the bubble builder with three columns: text label, double X and double Y. An
	 * empty or non-list rule result falls back to the SQL query, read with the synthetic field
	 * names already written.
	 */
	protected ResultSet getSeriesResultSet(int position, Criteria criteria) throws Exception {
		ResultSet result = null;
		com.setProperty(ComponentProperty.CAMPO_ETIQUETA, LABEL_FIELD);
		com.setProperty(ComponentProperty.CAMPO_VALOR, VALUE_FIELD);
		com.setProperty(ComponentProperty.CAMPO_VALOR_Y, Y_VALUE_FIELD);
		for (;;) {
			Object obj = executeGetDataListRule(position, criteria);
			if (obj instanceof List) {
				List<?> list = (List<?>) List.class.cast(obj);
				if (list.size() > 0) {
					List<String> names = new ArrayList<String>(2);
					names.add(LABEL_FIELD);
					names.add(VALUE_FIELD);
					names.add(Y_VALUE_FIELD);
					List<Integer> types = new ArrayList<Integer>(2);
					types.add(Types.VARCHAR);
					types.add(Types.DOUBLE);
					types.add(Types.DOUBLE);
					result = new CachedRowSetImpl2();
					CachedRowSetImpl2.class.cast(result).populateList(names, types, list);
					result.beforeFirst();
					break;
				} else
					result = getSeriesResultSet();
			} else
				result = getSeriesResultSet();
			break;
		}
		return result;
	}
	/**
	 * Same per-row labeling as the bubble plot, but with one value per slice. Origin 2 uses the
	 * builder that also accepts a Map.
	 */
	public void plotChart(Pie serie) throws Exception {
		ResultSet result = null;
		try {
			switch (com.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS)) {
				case RESULTSET:
					result = getSeriesResultSet();
					break;
				case 2:
					result = getBarAndPieResultSet(RESULTSET, null);
					break;
			}
			setMarks(serie);
			String labelField = com.getProperty(ComponentProperty.CAMPO_ETIQUETA);
			boolean hasLabel = labelField.length() > 0;
			String valueField = com.getProperty(ComponentProperty.CAMPO_VALOR);
			while (result.next()) {
				if (hasLabel) {
					String label = result.getString(labelField);
					boolean hasText = label != null && label.length() > 0;
					if (hasText)
						serie.add(result.getDouble(valueField), label);
					else
						serie.add(result.getDouble(valueField));
				} else
					serie.add(result.getDouble(valueField));
			}
		} finally {
			// realiza a liberação dos recursos alocados.
			DBConnection.close(result);
		}
	}
	public void fillChart(Line serie) throws Exception {
		setSeriesProperties(serie);
		plotChart(serie);
	}
	/**
	 * The biggest slice is exploded after the points exist, by the distance in the property.
	 */
	public void fillChart(Pie serie) throws Exception {
		setSeriesProperties(serie);
		plotChart(serie);
		serie.setExplodeBiggest(com.getPropertyAsInt(ComponentProperty.DISTANCIA_MAIOR_FATIA));
	}
	/**
	 * An advanced system property picks the legacy label/value plotting over the typed X/Y
	 * plotting; the non-legacy call resolves to plotChart(Series), since there is no Bar overload.
	 */
	public void fillChart(Bar serie) throws Exception {
		setSeriesProperties(serie);
		boolean legacyPlotter = Functions.stringToBoolean(sys.getAdvancedProperty(a.a("")));
		if(legacyPlotter)
			plotChartLegacy(serie);
		else
			plotChart(serie);
	}
	public HTMLChart getHtmlChart() {
		return htmlChart;
	}
	/**
	 * Runs the rule named in the component with three arguments: the position and the value and
	 * type of the first criteria item, or nulls when there are no criteria. Returns null when no
	 * rule name is set, which every builder treats as a non-list result and so falls back to SQL.
	 * JavaScript rules are rejected with an exception.
	 */
	@SuppressWarnings("unchecked")
	private Object executeGetDataListRule(int position, Criteria criteria) throws Exception {
		String ruleName = com.getProperty(ComponentProperty.NOME_FLUXO);
		Object result = null;
		if (ruleName != null && ruleName.length() > 0) {
			if (sys.getJSManager().isJSRule(ruleName))
                throw new Exception(a.a(""));
			Variant[] param = new Variant[3];
			param[0] = VariantPool.get(position);
			if (criteria == null || criteria.size() == 0) {
				param[1] = Variant.VARIANT_NULL;
				param[2] = Variant.VARIANT_NULL;
			} else {
				// Only the first criteria key is used; any other items are ignored.
				String field = criteria.getKeys().next();
				Criteria.CriteriaItem item = criteria.getItem(field);
				param[1] = VariantPool.get(item.value);
				param[2] = VariantPool.get(item.type);
			}
			DBConnection dbconn = data.connection();
			try {
				WFRRuleClient client = new WFRRuleClient(sys, data, null, request);
				// The current row set must be a WFRResultSet; the form data is built and filled
				// from it so the rule sees the form's current values.
				WFRFormData formData = new WFRFormData((WFRResultSet)rs, request, com.getForm(), data, out);
				formData.fill((WFRResultSet)rs);
				WFRRule rule = sys.getRuleManager().getRuleClass(ruleName, client, dbconn, formData, this.htmli.isDevelopmentMode());
				// The rule runs inside a transaction that is committed only after it returns.
				dbconn.startTransactionIfNecessary();
				Variant obj = rule.execute(param);
				result = obj.getObject();
				dbconn.commitTransaction();
			} catch (Exception ex) {
				logger.error("SYSTEM", sys.getCode(), a.a("")+ruleName+a.a(""), ex);
				// A failure during rollback is logged and swallowed so the rule's original
				// exception is the one rethrown.
				try {
					if (dbconn != null)
						dbconn.rollbackTransaction();
				} catch (Exception e) {
					logger.error("SYSTEM", sys.getCode(), a.a("")+ruleName+a.a(""), e);
				}
				throw ex;
			}
		}
		return result;
	}
	public void fillChart(FastLine serie) throws Exception {
		setSeriesProperties(serie);
		plotChart(serie);
	}
	/**
	 * Same sources as the precision in setSeriesProperties, but defaults to 2 decimals when
	 * neither is set; the percent resolvers use it for the recomputed last value.
	 */
	public int getSeriesPrecision() {
		int seriesPrecision = 2;
		if(com.getPropertyAsInt(ComponentProperty.SERIES_PRECISAO_CASAS_DECIMAIS) > 0)
			seriesPrecision = com.getPropertyAsInt(ComponentProperty.SERIES_PRECISAO_CASAS_DECIMAIS);
		else if(sys.getAdvancedProperty(a.a("")).length() > 0)
			seriesPrecision = Integer.parseInt(sys.getAdvancedProperty(a.a("")));					
		return seriesPrecision;
	}	
	/**
	 * BIT counts as numeric along with the integer and decimal types; an empty field name or null
	 * result gives false.
	 */
	private  boolean isNumeric(ResultSet result, String field) throws SQLException {
		boolean numeric = false;
		if (result != null && field != null && field.length() > 0) {
			int pos = result.findColumn(field);
			switch (result.getMetaData().getColumnType(pos)) {
				case Types.BIT:
				case Types.DECIMAL:
				case Types.DOUBLE:
				case Types.FLOAT:
				case Types.NUMERIC:
				case Types.TINYINT:
				case Types.REAL:
				case Types.BIGINT:
				case Types.INTEGER:
				case Types.SMALLINT:
					numeric = true;
					break;
				default:
					break;
			}
		}

		return numeric;
	}
	public void fillChart(Gantt serie) throws Exception {
		setSeriesProperties(serie);
		plotChart(serie);
	}
	/**
	 * Sets whether the area is drawn as steps, then applies the common settings.
	 */
	public void setSeriesProperties(Area serie) {
		serie.setStairs(com.getPropertyAsBool(ComponentProperty.DEGRAU));
		setSeriesProperties((Series) serie);
	}
	/**
	 * Turns a Map into two-column rows, key then value, named by the key and list field
	 * properties; a non-Map argument returns null. For the RESULTSET position the cursor is moved
	 * to the first row, so the caller reads it without calling next().
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected ResultSet getResultSetFromMap(Object arg, int position) throws SQLException {
		ResultSet result = null;
		if (arg instanceof Map) {
			Map map = Map.class.cast(arg);
			List<List> list;
			if (map.size() == 0) {
				list = Collections.emptyList();
			} else {
				Object key;
				list = new ArrayList<List>(map.size());
				for (Iterator<?> itr = map.keySet().iterator(); itr.hasNext();) {
					key = itr.next();
					List internal = new ArrayList(2);
					internal.add(key);
					internal.add(map.get(key));
					list.add(internal);
				}
				// Empties the caller's map once its entries are copied.
				map.clear();
			}
			result = new CachedRowSetImpl2();
			CachedRowSetImpl2.class.cast(result).populate2(list, com.getProperty(ComponentProperty.CAMPO_CHAVE), com.getProperty(ComponentProperty.CAMPO_LISTA));
			if (position == RESULTSET)
				result.first();
		}
		return result;
	}
	/**
	 * True only for DATE, TIME and TIMESTAMP columns; an empty field name or null result gives
	 * false.
	 */
	private  boolean isDate(ResultSet result, String field) throws SQLException {
		boolean date = false;
		if (result != null && field != null && field.length() > 0) {
			int pos = result.findColumn(field);
			switch (result.getMetaData().getColumnType(pos)) {
				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP:
					date = true;
					break;

				default:
					break;
			}
		}

		return date;
	}
	/**
	 * Rewrites the five Gantt field properties, then loads a non-empty rule list as label VARCHAR,
	 * task INTEGER, start and end DATE and next-task INTEGER; otherwise falls back to the SQL
	 * query read with those names.
	 */
	private ResultSet getGanttResultSet(int position, Criteria criteria) throws Exception, SQLException {
		ResultSet result = null;
		com.setProperty(ComponentProperty.CAMPO_ETIQUETA, LABEL_FIELD);
		com.setProperty(ComponentProperty.CAMPO_TAREFA, TASK_FIELD);
		com.setProperty(ComponentProperty.CAMPO_DATA_INICIO, START_DATE_FIELD);
		com.setProperty(ComponentProperty.CAMPO_DATA_FIM, END_DATE_FIELD);
		com.setProperty(ComponentProperty.CAMPO_PROXIMA_TAREFA, NEXT_TASK_FIELD);
		for (;;) {
			Object obj = executeGetDataListRule(position, criteria);
			if (obj instanceof List) {
				List<?> list = List.class.cast(obj);
				if (list.size() > 0) {
					List<String> names = new ArrayList<String>(2);
					names.add(LABEL_FIELD);
					names.add(TASK_FIELD);
					names.add(START_DATE_FIELD);
					names.add(END_DATE_FIELD);
					names.add(NEXT_TASK_FIELD);
					List<Integer> types = new ArrayList<Integer>(4);
					types.add(Types.VARCHAR);
					types.add(Types.INTEGER);
					types.add(Types.DATE);
					types.add(Types.DATE);
					types.add(Types.INTEGER);
					result = new CachedRowSetImpl2();
					CachedRowSetImpl2.class.cast(result).populateList(names, types, list);
					result.beforeFirst();
					break;
				} else
					result = getSeriesResultSet();
			} else
				result = getSeriesResultSet();
			break;
		}
		return result;
	}
	public HTMLSerie(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
		onPlotSerie = new ArrayList<String>();
	}
	/**
	 * Marks visibility comes from MOSTRAR_MARCAS and overrides the value set from VISIVEL in
	 * setSeriesProperties.
	 */
	public void setMarks(Series serie) {
		serie.getMarks().setVisible(com.getPropertyAsBool(ComponentProperty.MOSTRAR_MARCAS));
		switch (com.getPropertyAsInt(ComponentProperty.CONTEUDO_MARCAS)) {
			case LABEL:
				serie.getMarks().setStyle(MarksStyle.LABEL);
				break;
			case LABELPERCENT:
				serie.getMarks().setStyle(MarksStyle.LABELPERCENT);
				break;
			case LABELPERCENTTOTAL:
				serie.getMarks().setStyle(MarksStyle.LABELPERCENTTOTAL);
				break;
			case LABELVALUE:
				serie.getMarks().setStyle(MarksStyle.LABELVALUE);
				break;
			case LEGEND:
				serie.getMarks().setStyle(MarksStyle.LEGEND);
				break;
			case PERCENT:
				serie.getMarks().setStyle(MarksStyle.PERCENT);
				break;
			case PERCENTTOTAL:
				serie.getMarks().setStyle(MarksStyle.PERCENTTOTAL);
				break;
			// Unknown codes, 0 included, fall through into the VALUE case and show plain values.
			default:
			case VALUE:
				serie.getMarks().setStyle(MarksStyle.VALUE);
				break;
			case XVALUE:
				serie.getMarks().setStyle(MarksStyle.XVALUE);
				break;
			case XY:
				serie.getMarks().setStyle(MarksStyle.XY);
				break;
		}
	}
	public void fillChart(Area serie) throws Exception {
		setSeriesProperties(serie);
		plotChart(serie);
	}
	/**
	 * Chart type codes 1 to 10 each create one series attached to the parent's chart; any other
	 * number creates none, and a blank or non-numeric property makes parseInt throw. Only the
	 * line, bar and area families, vertical and horizontal, get a disposition.
	 */
	public void designSerie(TChart parent) throws Exception {
		switch (Integer.parseInt(com.getProperty(ComponentProperty.TIPO_GRAFICO))){
		case 1:
		{
			Line serie = new Line(parent.getChart());
			setDisposition(serie);
			fillChart(serie);
			break;
		}
		case 2:
		{
			Bar serie = new Bar(parent.getChart());
			setDisposition(serie);
			fillChart(serie);
			break;
		}
		case 3:{
			Pie serie = new Pie(parent.getChart());
			fillChart(serie);
			break;
		}
		case 4:{
			Area serie = new Area(parent.getChart());
			setDisposition(serie);
			fillChart(serie);
			break;
		}
		case 5:{
			HorizLine serie = new HorizLine(parent.getChart());
			setDisposition(serie);
			fillChart(serie);
			break;			
		}
		case 6:{
			HorizBar serie = new HorizBar(parent.getChart());
			setDisposition(serie);
			fillChart(serie);
			break;
		}
		case 7:{
			HorizArea serie = new HorizArea(parent.getChart());
			setDisposition(serie);
			fillChart(serie);
			break;
		}
		case 8:{
			Gantt serie = new Gantt(parent.getChart());
			fillChart(serie);
			break;
		}
		case 9:{
			Bubble serie = new Bubble(parent.getChart());
			fillChart(serie);
			break;
		}		
		case 10:{
			FastLine serie = new FastLine(parent.getChart());
			fillChart(serie);
			break;
		}				
		}
	}
	public void setPermission(WFRAccessPermission perm) {this.perm = perm;}
	/**
	 * Plots one value per row with an optional label, like the pie plot; origin 2 also accepts a
	 * rule that returns a Map.
	 */
	public void plotChartLegacy(Bar serie) throws Exception {
		ResultSet result = null;
		try {
			switch (com.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS)) {
				case RESULTSET:
					result = getSeriesResultSet();
					break;
				case 2:
					result = getBarAndPieResultSet(RESULTSET, null);
					break;
			}
			setMarks(serie);
			String labelField = com.getProperty(ComponentProperty.CAMPO_ETIQUETA);
			boolean hasLabel = labelField.length() > 0;
			String valueField = com.getProperty(ComponentProperty.CAMPO_VALOR);
			while (result.next()) {
				if (hasLabel) {
					String label = result.getString(labelField);
					boolean hasText = label != null && label.length() > 0;
					if (hasText)
						serie.add(result.getDouble(valueField), label);
					else
						serie.add(result.getDouble(valueField));
				} else
					serie.add(result.getDouble(valueField));
			}
		} finally {
			// realiza a liberação dos recursos alocados.
			DBConnection.close(result);
		}
	}
	@Override
	public void designJsObject() throws Exception {
		super.designJsObject();
	}
	public void fillChart(Bubble serie) throws Exception {
		setSeriesProperties(serie);
		plotChart(serie);
	}
	/**
	 * Writes no HTML; the series only exists inside the parent chart.
	 */
	@Override
	public void innerHTML(WFRPrintWriter writer, String output) throws Exception {}
	public void setHtmlChart(HTMLChart htmlChart) {this.htmlChart = htmlChart;}
	/**
	 * Accepts a Map or a List from the rule. A Map becomes [key, value] rows and is then emptied;
	 * a non-empty list becomes a label VARCHAR and value DOUBLE row set, and anything else falls
	 * back to the SQL query read with the synthetic names.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private ResultSet getBarAndPieResultSet(int position, Criteria criteria) throws Exception, SQLException {
		ResultSet result = null;
		com.setProperty(ComponentProperty.CAMPO_ETIQUETA, LABEL_FIELD);
		com.setProperty(ComponentProperty.CAMPO_VALOR, VALUE_FIELD);
		for (;;) {
			Object obj = executeGetDataListRule(position, criteria);
			if (obj instanceof Map || obj instanceof List) {
				if (obj instanceof Map) {
					List<List> list;
					Map<?, ?> map = Map.class.cast(obj);
					if (map.size() == 0) {
						list = Collections.emptyList();
					} else {
						Object key;
						list = new ArrayList<List>(map.size());
						for (Iterator<?> itr = map.keySet().iterator(); itr.hasNext();) {
							key = itr.next();
							List<Object> internal = new ArrayList<Object>(2);
							internal.add(key);
							internal.add(map.get(key));
							list.add(internal);
						}
						map.clear();
					}
					// Replacing obj with the converted list lets the List branch below handle both
					// shapes.
					obj = list;
				}
				if (obj instanceof List) {
					List<?> list = List.class.cast(obj);
					if (list.size() > 0) {
						List<String> names = new ArrayList<String>(2);
						names.add(LABEL_FIELD);
						names.add(VALUE_FIELD);
						List<Integer> types = new ArrayList<Integer>(2);
						types.add(Types.VARCHAR);
						types.add(Types.DOUBLE);
						result = new CachedRowSetImpl2();
						CachedRowSetImpl2.class.cast(result).populateList(names, types, list);
						result.beforeFirst();
					} else
						result = getSeriesResultSet();
				} else
					result = getSeriesResultSet();
			} else
				result = getSeriesResultSet();
			break;
		}
		return result;
	}
	/**
	 * Pointer shape, 3D flags, margin inflation and transparency all come from the component
	 * before the common settings are applied.
	 */
	public void setSeriesProperties(Bubble serie) {
		serie.getPointer().setStyle(BUBBLE_STACK_MAPPING.get(com.getPropertyAsInt(ComponentProperty.ESTILO_BOLHA)));
		serie.getPointer().setDark3D(com.getPropertyAsBool(ComponentProperty.MOSTRAR_3D_ESCURO_BOLHA));
		serie.getPointer().setDraw3D(com.getPropertyAsBool(ComponentProperty.MOSTRAR_3D_BOLHA));
		serie.getPointer().setInflateMargins(com.getPropertyAsBool(ComponentProperty.INFLAR_MARGENS));
		serie.getPointer().setTransparency(com.getPropertyAsInt(ComponentProperty.TRANSPARENCIA));
		setSeriesProperties((Series)serie);
	}
	/**
	 * Each row becomes a bar from its start to its end date on its own row, with Y equal to the
	 * row index. A second pass turns each row's next-task id into the row index of that task, or
	 * -1 when there is none or no row has that id.
	 */
	public void plotChart(Gantt serie) throws Exception {
		ResultSet result = null;
		try {
			switch (com.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS)) {
				case RESULTSET:
					result = getSeriesResultSet();
					break;
				case 2:
					result = getGanttResultSet(RESULTSET, null);
					break;
			}
			setMarks(serie);
			String labelField = com.getProperty(ComponentProperty.CAMPO_ETIQUETA);
			String taskField = com.getProperty(ComponentProperty.CAMPO_TAREFA);
			String startDateField = com.getProperty(ComponentProperty.CAMPO_DATA_INICIO);
			String endDateField = com.getProperty(ComponentProperty.CAMPO_DATA_FIM);
			String nextTaskField = com.getProperty(ComponentProperty.CAMPO_PROXIMA_TAREFA);
			boolean hasNextTask = nextTaskField.length() > 0;
			int count = 0;
			String label;
			Date date;
			Integer task, nextTask;
			ArrayList<Integer> nextTaskArray = new ArrayList<Integer>();
			HashMap<Integer, Integer> taskMap = new HashMap<Integer, Integer>();
			while (result.next()) {
				label = result.getString(labelField);
				task = result.getInt(taskField);
				date = result.getDate(startDateField);
				// Start and end must be non-null: getDate returns null for SQL NULL and getTime
				// would then throw.
				DateTime start = new DateTime(date.getTime());
				date = result.getDate(endDateField);
				DateTime end = new DateTime(date.getTime());
				// For a task id seen twice, the later row's index replaces the earlier one, so
				// links resolve to the last row with that id.
				serie.add(start, end, count, label);
				// mapeamento para a lista de tarefas
				taskMap.put(task, count);
				// leitura do elemento vinculado da próxima atividade...
				if (hasNextTask) {
					// Checked with getObject first because JDBC getInt returns 0 for SQL NULL,
					// which would then look like task 0.
					if (result.getObject(nextTaskField) != null) {
						nextTask = result.getInt(nextTaskField);
						// lista para a propriedade da próxima tarefa.
						nextTaskArray.add(nextTask);
					} else
						nextTaskArray.add(null);
				} else
					nextTaskArray.add(null);
				count++;
			}
			// segundo laço para obter as chaves estrangeiras, agora mapeadas para o
			// array...
			ValueList nextTasks = serie.getNextTasks();
			Integer mapTask = 0;
			for (int x = 0; x < nextTaskArray.size(); x++) {
				// Example: rows (task 10, next 20) and (task 20, next NULL) give taskMap {10:0,
				// 20:1} and nextTasks [1, -1]; HashMap.get(null) returns null, so rows without a
				// next task get -1.
				mapTask = taskMap.get(nextTaskArray.get(x));
				if (mapTask != null) nextTasks.setValue(x, (int) mapTask); else nextTasks.setValue(x, -1.0d);
			}
			// The arrows between linked tasks are shown with a pen copied from the series line
			// pen.
			serie.getConnectingPen().setVisible(true);
			serie.getConnectingPen().assign(serie.getLinePen());
			serie.getConnectingPen().setUsesVisible(true);
		} finally { // realiza a liberação dos recursos alocados.
			DBConnection.close(result);
		}
	}
	/**
	 * True only for CHAR, VARCHAR and LONGVARCHAR columns; an empty field name or null result
	 * gives false.
	 */
	private boolean isString(ResultSet result, String field) throws SQLException {
		boolean string = false;
		if (result != null && field != null && field.length() > 0) {
			int pos = result.findColumn(field);
			switch (result.getMetaData().getColumnType(pos)) {
				case Types.CHAR:
				case Types.LONGVARCHAR:
				case Types.VARCHAR:
					string = true;
					break;
				default:
					break;
			}
		}
		return string;
	}
	/**
	 * Binds parameters in the component's SQL from the current row set and the request, then runs
	 * it on the connection for the configured data source; the caller closes the result.
	 */
	public ResultSet getSeriesResultSet() throws Exception {
		ResultSet returnResult = null;
		PreparedSQL preparedSQL = data.parseParams(com.getProperty(ComponentProperty.SQL), rs, request);
		DBConnection db = data.connection(com.getProperty(ComponentProperty.FONTEDEDADOS));
		ResultSet srs = db.getResultSet(preparedSQL);
		returnResult = srs;
		return returnResult;
	}
	/**
	 * Sets the fast line so it does not draw every point, then applies the common settings.
	 */
	public void setSeriesProperties(FastLine serie) {
		serie.setDrawAllPoints(false);
		setSeriesProperties((Series) serie);
	}
}
