/*
 * Builds a chart component from a form component's properties, draws it with TeeChart into a JPEG
 * file and prints script output that points at that image. The constructor splits the component's
 * series property, looks up each named component in the chart's form and wraps it as an HTMLSerie
 * bound back to this chart and its permission. generateChart applies header, legend, color and 3D
 * settings to the shared TChart, lets each series draw onto it, applies an optional theme last,
 * and exports the image under a new GUID name. innerHTML and designJsObject both call
 * generateChart, so each of those calls exports a new image file.
 */
package wfr.sys.HTMLInterface;

import com.steema.teechart.Dimension;
import com.steema.teechart.TChart;
import com.steema.teechart.axis.AxisLabels;
import com.steema.teechart.drawing.ChartFont;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.exports.ImageExport;
import com.steema.teechart.legend.LegendAlignment;
import com.steema.teechart.legend.LegendStyle;
import com.steema.teechart.legend.LegendTextStyle;
import com.steema.teechart.themes.ThemesList;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.a;

import wfr.com.WFRAppearance;
import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.RandomGUID;
import wfr.util.WFRConfig;

/**
 * Porta para javascript do WFRChart que possui quaisquer series de WFRComponentes
 * 
 * Através do TeeChart é gerada a imagem do gráfico que se conecta à series e é renderizada na tela.
 *
 */
public class HTMLChart extends HTMLElement {
	private static final long serialVersionUID = 2748977133443478746L;
	
	/**
	 * Filled once by the constructor, in the order the names appear in the series property;
	 * getSeries hands out this same list, so changes made through it affect this chart.
	 */
	private ArrayList<HTMLSerie> series=new ArrayList<HTMLSerie>();
	/**
	 * One TChart per element; setChartProperties, each series and the theme all change it in place
	 * before it is exported.
	 */
	protected TChart chart=new TChart();
	
	/**
	 * Cria o objeto e suas series
	 * 
	 * @param htmli
	 * @param perm
	 * @param sys
	 * @param com
	 * @param rs
	 * @param out
	 * @throws Exception 
	 */
	public HTMLChart(HTMLInterface htmli,WFRData perm,WFRSystem sys,WFRComponent com,ResultSet rs,PrintWriter out) throws Exception {
		super(htmli, perm, sys, com, rs, out);
		
		// An empty or whitespace-only series property is rejected here, before any form lookup, so
		// a chart is never built without series names.
		String listSeries=com.getProperty(ComponentProperty.SERIES).trim();
		
		if(listSeries.length()==0) throw new WFRException(ExceptionMessage.ERROR_UNDEFINED_CHART_SERIE);
		// The form is fetched again from the system by the component's form GUID, and series names
		// are resolved against that form.
		WFRForm frm=sys.getFormByGuid(com.getForm().getGuid());
		
		// Only the whole property was trimmed; each piece is used as a component name exactly as
		// split.
		String[] series=listSeries.split(a.a(""));
			
		for(String idCom:series){
			//Pegar as series dentro do form do grafico					
			WFRComponent com2=frm.getComponentByName(idCom);
			
			// The factory result is cast to HTMLSerie, so naming a component that is not a series
			// throws ClassCastException and construction stops.
			HTMLSerie comH=HTMLSerie.class.cast(HTMLElementFactory.getInstance(htmli, perm, com2, sys, rs, out));			
			comH.setHtmlChart(this);
			// The series takes this chart's permission rather than resolving its own.
			comH.setPermission(this.perm);
			
			this.series.add(comH);			
		}
			
		// The list does not grow after construction, so spare capacity is released.
		this.series.trimToSize();
	}
	
	/**
	 * Retorna uma lista de series
	 * 
	 * @return List<HTMLSerie>
	 */
	public List<HTMLSerie> getSeries(){
		return this.series;
	}
	
	/**
	 * Cria a imagem temporaria para ser exibida na tela
	 * 
	 * @return String
	 */
	public String exportImageChart(){
				
		// A fresh GUID per call names the file, so repeated or concurrent renders write separate
		// images; mkdirs creates the directory when it is missing and its result is ignored.
		String guid=RandomGUID.newGUID();
		new File(WFRConfig.reportsGeneratedDir()).mkdirs();
			
		File f=new File(WFRConfig.reportsGeneratedDir()+File.separatorChar+guid+a.a(""));
		String filename = f.getAbsolutePath();
		
		try {			
			ImageExport exp = chart.getExport().getImage();

			// Width comes from TAMANHO and height from ALTURA; a non-numeric value throws
			// NumberFormatException, which the IOException handler does not catch, so it
			// propagates to the caller.
			exp.image(new Dimension(
					Integer.parseInt(com.getProperty(ComponentProperty.TAMANHO)),
					Integer.parseInt(com.getProperty(ComponentProperty.ALTURA))
					));			
			exp.getJPEG().save(filename);
		} catch (IOException e) {
			// On a write failure the error is only logged and the name is still returned, so the
			// output can reference an image that was never saved.
			logger.error(htmli.getUser(),sys.getCode(), e);
		}
		
		// The returned value is built from the GUID alone, not from the absolute path used for
		// saving.
		filename= a.a("")+guid+a.a("");
		
		return filename;
	}

	/**
	 * Copies an appearance font onto a chart font; a null appearance font leaves it unchanged, and
	 * size and color are applied only when their strings are non-empty, the size after a substring
	 * is stripped and the rest parsed as an integer.
	 */
	private void setFont(ChartFont font,WFRAppearance.WFRFont appFont){
		if(appFont!=null){
			font.setName(appFont.FONT);
			font.setBold(appFont.BOLD);
			font.setItalic(appFont.ITALIC);
    		if(appFont.SIZE.length()>0){
    			font.setSize(Integer.parseInt(appFont.SIZE.replace(a.a(""), "")));
    		}
			font.setStrikeout(appFont.STRIKEOUT);
			font.setUnderline(appFont.UNDERLINE);
    		if(appFont.COLOR.length()>0){
    			font.setColor(Color.fromCode(appFont.COLOR));
    		}
		}
	}
	
	/**
	 * The theme number is passed straight to ThemesList for the inner chart.
	 */
	private void setChartThemes(int theme){
		ThemesList.applyTheme(chart.getChart(),theme);
	}
	
	/**
	 * Gera o html responsavel pela imagem gerada
	 */
	@Override
	public void innerHTML(WFRPrintWriter w, String callerForm) throws Exception {
		// The image is generated before anything is printed, so a failure during generation prints
		// nothing from this method.
		String image=generateChart();
		out.println(a.a("")+com.getCode()+a.a("")+image+a.a(""));
		
		String hint;
		
		// The hint is printed only when it is present and non-empty, after translation with the
		// application resources and escaping for JavaScript.
		if((hint=com.getProperty(ComponentProperty.DICA))!=null){
			if(hint.length()>0){
				hint=Functions.translate(hint,com.getForm(),sys.getApplicationResources());	        		    
				out.println(a.a("")+com.getCode()+a.a("")+Functions.stringToJs(hint)+a.a(""));			
			}
		}		
	}

	public String generateChart() throws Exception{
		// Order matters: chart properties first, then each series draws onto the configured chart,
		// then the theme runs last over both.
		setChartProperties();
		handleComponentsSeries();
		
		// A theme is applied only when TEMA_GRAFICO is non-empty; otherwise the chart keeps the
		// settings above.
		if(com.getProperty(ComponentProperty.TEMA_GRAFICO).length()>0){
			setChartThemes(com.getPropertyAsInt(ComponentProperty.TEMA_GRAFICO));
		}
		
		return exportImageChart();
	}
	
	/**
	 * Gera o objeto javascript do grafico
	 */
	@Override
	public void designJsObject() throws Exception {	
		// The parent's script object is printed before the image line.
		super.designJsObject();
		String image=generateChart();
		out.println(a.a("")+com.getCode()+a.a("")+image+a.a(""));
		
		// The title line is written only for PERMISSION access and a title that is not blank after
		// trimming.
		if(this.htmli.getAccess()==AccessType.PERMISSION){			
			if(com.getProperty(ComponentProperty.TITULO).trim().length()>0){
				out.println(a.a("")+com.getCode()+a.a("")+Functions.stringToJs(com.getProperty(ComponentProperty.TITULO).trim())+a.a(""));
			}
		}
	}
	
	public void handleComponentsSeries() throws Exception{
		
		Iterator<HTMLSerie> it=series.iterator();		
		
		while(it.hasNext()){
			HTMLSerie serie=it.next();			
			// Each series receives this element's request just before drawing onto the shared
			// chart, in list order.
			serie.setHttpServletRequest(this.request);
			serie.designSerie(chart);
		}		
	}
			
	/**
	 * Preenche a variavel chart com as propriedades definidas para a imagem do grafico
	 */
	public void setChartProperties() throws Exception{
		chart.getHeader().setVisible(true);
		// The header is always visible and shows TITULO untrimmed.
		chart.setText(this.com.getProperty(ComponentProperty.TITULO));
		chart.getLegend().setVisible(this.com.getPropertyAsBool(ComponentProperty.MOSTRAR_LEGENDA));
				
		// Maps the legend position code to TeeChart; any unknown value, for example 0 or 5, falls
		// back to RIGHT.
		switch(com.getPropertyAsInt(ComponentProperty.DISPOSICAO_LEGENDA)){
			case LEFT:
				chart.getLegend().setAlignment(LegendAlignment.LEFT);
				break;
			case RIGHT:
				chart.getLegend().setAlignment(LegendAlignment.RIGHT);
				break;
			case TOP:
				chart.getLegend().setAlignment(LegendAlignment.TOP);
				break;
			case BOTTOM:
				chart.getLegend().setAlignment(LegendAlignment.BOTTOM);
				break;
			default:
				chart.getLegend().setAlignment(LegendAlignment.RIGHT);
		}
		
		// Cases match by value, not by declaration order: 2 selects LASTVALUES and 5 selects
		// VALUES; unknown codes give AUTO.
		switch(com.getPropertyAsInt(ComponentProperty.ESTILO_LEGENDA)){
			case AUTO:
				chart.getLegend().setLegendStyle(LegendStyle.AUTO);
				break;
			case VALUES:
				chart.getLegend().setLegendStyle(LegendStyle.VALUES);
				break;		
			case SERIES:
				chart.getLegend().setLegendStyle(LegendStyle.SERIES);
				break;
			case LASTVALUES:
				chart.getLegend().setLegendStyle(LegendStyle.LASTVALUES);
				break;
			case PALETTE:
				chart.getLegend().setLegendStyle(LegendStyle.PALETTE);
				break;
			default:
				chart.getLegend().setLegendStyle(LegendStyle.AUTO);
		}
				
		// Unknown text style codes fall back to PLAIN, the same as code 4.
		switch(com.getPropertyAsInt(ComponentProperty.ESTILO_TEXTO_LEGENDA)){
			case LEFTPERCENT:
				chart.getLegend().setTextStyle(LegendTextStyle.LEFTPERCENT);
				break;
			case LEFTVALUE:
				chart.getLegend().setTextStyle(LegendTextStyle.LEFTVALUE);
				break;		
			case PERCENT:
				chart.getLegend().setTextStyle(LegendTextStyle.PERCENT);
				break;
			case PLAIN:
				chart.getLegend().setTextStyle(LegendTextStyle.PLAIN);
				break;
			case RIGHTPERCENT:
				chart.getLegend().setTextStyle(LegendTextStyle.RIGHTPERCENT);
				break;
			case RIGHTVALUE:
				chart.getLegend().setTextStyle(LegendTextStyle.RIGHTVALUE);
				break;
			case VALUE:
				chart.getLegend().setTextStyle(LegendTextStyle.VALUE);
				break;
			case XANDPERCENT:
				chart.getLegend().setTextStyle(LegendTextStyle.XANDPERCENT);
				break;
			case XANDVALUE:
				chart.getLegend().setTextStyle(LegendTextStyle.XANDVALUE);
				break;
			case XVALUE:
				chart.getLegend().setTextStyle(LegendTextStyle.XVALUE);
				break;
			default:
				chart.getLegend().setTextStyle(LegendTextStyle.PLAIN);
		}
		
		// Legend and background colors are resolved through WFRAppearance.getColor and applied as
		// color codes.
		if(WFRAppearance.getColor(com.getProperty(ComponentProperty.COR_LEGENDA))!=null && WFRAppearance.getColor(com.getProperty(ComponentProperty.COR_LEGENDA))!=""){
			 chart.getLegend().setColor(Color.fromCode(WFRAppearance.getColor(com.getProperty(ComponentProperty.COR_LEGENDA))));
			}
	
		if(WFRAppearance.getColor(com.getProperty(ComponentProperty.COR))!=null && WFRAppearance.getColor(com.getProperty(ComponentProperty.COR))!=""){
			chart.setBackColor(Color.fromCode(WFRAppearance.getColor(com.getProperty(ComponentProperty.COR))));				
		 }
		
		
		// Boolean.parseBoolean enables 3D only for the text "true" in any case; anything else,
		// including empty, turns it off.
		chart.getAspect().setView3D(Boolean.parseBoolean(this.com.getProperty(ComponentProperty.MOSTRAR_3D)));
		// Perspective 0, rotation 360 and smoothing are fixed; orthogonal mode, angle, depth
		// percent and elevation come from the properties.
		chart.getAspect().setPerspective(0);
        chart.getAspect().setOrthogonal(com.getPropertyAsBool(ComponentProperty.ORTOGONAL));
        chart.getAspect().setOrthoAngle(com.getPropertyAsInt(ComponentProperty.ANGULO_ORTOGONAL));
        chart.getAspect().setRotation(360);
        chart.getAspect().setChart3DPercent(com.getPropertyAsInt(ComponentProperty.PORCENTAGEM_3D));
        chart.getAspect().setElevation(com.getPropertyAsInt(ComponentProperty.ELEVACAO));
        chart.getAspect().setSmoothingMode(true);
		
		// Axes visibility is the only axis setting made here.
		chart.getAxes().setVisible(this.com.getPropertyAsBool(ComponentProperty.MOSTRAR_EIXOS));
	}
	
	/**
	 * Integer codes for chart kinds, numbered 1 to 10.
	 */
	public final static int LINE_CHART = 1;
	public final static int BAR_CHART = 2;
	public final static int PIE_CHART = 3;
	public final static int AREA_CHART = 4;
	public final static int HORIZONTAL_LINE = 5;
	public final static int HORIZONTAL_BAR = 6;
	public final static int HORIZONTAL_AREA = 7;
	public final static int GANTT_CHART = 8;
	public final static int BUBBLE_CHART = 9;
	public final static int FAST_LINE_CHART = 10;
	//configuracoes da legenda
	public final static int LEFT = 1;
	public final static int RIGHT = 2;
	public final static int TOP = 3;
	public final static int BOTTOM = 4;
	//estilo da legenda
	public final static int AUTO = 1;
	public final static int VALUES = 5;	
	public final static int SERIES = 4;	
	public final static int LASTVALUES = 2;	
	public final static int PALETTE = 3;	
	//estilo do texto da legenda
	public final static int LEFTPERCENT = 1;
	public final static int LEFTVALUE = 2;
	public final static int PERCENT = 3;
	public final static int PLAIN = 4;
	public final static int RIGHTPERCENT = 5;
	public final static int RIGHTVALUE = 6;
	public final static int VALUE = 7;
	public final static int XANDPERCENT = 8;
	public final static int XANDVALUE = 9;
	public final static int XVALUE = 10;

	/**
	 * A format containing any character from the date character set is applied as a date-time
	 * format, any other as a numeric value format; null or empty leaves the labels unchanged.
	 */
	private void setLabelFormat(AxisLabels l,String value){
		String dateChars=a.a("");
		boolean fl=false;

		if(value!=null && value.length()>0){

			//formato de data se contiver algum caractere de data
			for(int i=0;i<dateChars.length();i++){
				if(value.indexOf(dateChars.charAt(i))>-1){
					fl=true;
					break;
				}				
			}

			if(fl){
				l.setDateTimeFormat(value);
			}else{
				l.setValueFormat(value);
			}
		}
	}
}
