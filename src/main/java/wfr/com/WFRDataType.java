/*
 * Describes one column's data type: its SQL type code, sizes, a presentation mask and a derived
 * web mask. It also converts values between stored objects, masked display text and SQL-ready
 * strings or typed objects. Either constructor stores the starting state, and setSQLType (given a
 * type code or ResultSet metadata) then derives varType, maskType, webMask and size from the SQL
 * type and mask. getMasked formats values through VariantFormatStr with the system locale.
 * getUpdateValue, getUpdateObjectValue and getObject strip masks and parse input back into typed
 * values, which updateResultSet and updateObjectResultSet write to a ResultSet. Date and time
 * patterns come from the system resources held in sys.
 */
package wfr.com;

import com.borland.dx.dataset.Variant;
import com.borland.dx.text.VariantFormatStr;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sql.TIMESTAMP;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.Criteria;
import wfr.sys.Data;
import wfr.sys.WFRData;
import wfr.util.Functions;
import wfr.util.Logger;

public class WFRDataType implements Cloneable, Serializable {
	private static Logger logger=Logger.getLogger(WFRDataType.class);
	/**
	 * Characters treated as placeholders in a string mask; extractStringMask and maskFixedSize
	 * count or keep everything else as literal text unless it is escaped by a backslash.
	 */
	final String STRING_MASK_CHARS;
	/**
	 * Used by setSQLType as the presentation mask for integer columns that have no mask of their
	 * own.
	 */
	final String NUMBER_MASK_CHARS;
	private String type="";
	/**
	 * Display size; setSQLType sets it to -1 for numeric masks and to the web mask length for date
	 * and time types.
	 */
	private int size;
	/**
	 * Decimal digits (scale); isSQLDouble and isSQLInteger depend on it, so changing it can change
	 * how the type is classified.
	 */
	private int dSize;
	/**
	 * Integer size (precision when read from metadata); also the target width when getObject pads
	 * CHAR values.
	 */
	private int iSize;
	private String presentationMask="";
	private String webMask="";
	private String regularExpression="";
	/**
	 * Set true only for DATE types, by setSQLType and the type-code constructor.
	 */
	private boolean dateMask;
	/**
	 * When true, timestamp patterns include milliseconds in formatting, parsing and ResultSet
	 * updates; setting it does not rerun setSQLType.
	 */
	private boolean fullTimestampFormat;
	/**
	 * Locale handed to every VariantFormatStr, so number and date formatting follow the system
	 * resources.
	 */
	public Locale getLocale(){
		return sys.getResources().getLocale();
	}
	/**
	 * completeMilliseconds reads group 1 of this pattern as the fractional-second digits.
	 */
	private static final Pattern MILLISECONDS_PATTERN=Pattern.compile(a.a(""));
	/**
	 * setRegularExpression stores group 1 of the first match found in a mask.
	 */
	public static final Pattern REGULAR_EXPRESSION_PATTERN=Pattern.compile(a.a(""));
	/**
	 * 99999 when built from a bare SQL type code; otherwise the value the caller passed.
	 */
	private int code;
	public static final int MASK_STRING=0;
	public static final int MASK_NUMBER=1;
	public static final int MASK_DATE=2;
	/**
	 * Starts as Types.OTHER until a constructor or setSQLType assigns a real code.
	 */
	private int sqlType=Types.OTHER;
	private int maskType;
	/**
	 * Variant type code handed to VariantFormatStr; starts at 16 and is reassigned per SQL type in
	 * setSQLType or the type-code constructor.
	 */
	private int varType=16;
	private WFRSystem sys;	
	private boolean isSQLTimestamp(int sqlTypeParam) {
		return Functions.isSQLTimestamp(sqlTypeParam);
	}
	private final static long serialVersionUID=8082268599768005793l;
	/**
	 * Keeps only digits, '.', 'E' and '-', so "$-1,234.50" becomes "-1234.50"; if nothing is kept,
	 * new BigDecimal("") throws NumberFormatException.
	 */
	private BigDecimal toNumber(String numStr){
		String number="";
		for(int k=0;k<numStr.length();k++){
			char c=numStr.charAt(k);
			if(Character.isDigit(c) || c=='.' || c=='E' || c=='-')
				number+=c;
		}
		if(number.trim().length()==0)
			number="";
		return new BigDecimal(number);
	}
	/**
	 * A mask without a backslash escape counts as a number mask; setSQLType and extractMask use
	 * this to choose number handling.
	 */
	private boolean isNumberMask(String mask){
		return mask.indexOf('\\')==-1;
	}
	/**
	 * Builds a Timestamp dated 1 January 1980 from the hour, minute and optional seconds captured
	 * by the pattern (seconds default to 0). If the pattern does not match, the current time of
	 * day is kept. Milliseconds always come from the current clock. Blank input returns null.
	 */
	private Timestamp getTimestamp(String value){
		if(value==null || value.trim().length()==0)
			return null;
		Calendar cal=Calendar.getInstance();
		cal.set(Calendar.YEAR,1980);
		cal.set(Calendar.MONTH,0);
		cal.set(Calendar.DAY_OF_MONTH,1);
		Pattern pattern=Pattern.compile(a.a(""));
		Matcher matcher=pattern.matcher(value);
		if(matcher.find()){
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group(1)));
			cal.set(Calendar.MINUTE, Integer.parseInt(matcher.group(2)));
			String seconds=matcher.group(3);
			if(seconds!=null)
				cal.set(Calendar.SECOND, Integer.parseInt(seconds));
			else
				cal.set(Calendar.SECOND, 0);
		}
		return new Timestamp(cal.getTimeInMillis());
	}
	/**
	 * An explicit mask wins; otherwise a pattern is derived from the type, with time checked
	 * before timestamp and timestamp before date, so the first matching kind decides.
	 */
	public String getPresentationMask(){
		if(presentationMask!=null && presentationMask.trim().length()>0) return presentationMask;
		if(isTime())
			return getTimePattern();
		if(isTimestamp())
			if(isFullTimestampFormat())
				return getDateTimePattern(Calendar.MILLISECOND);
			else
				return getDateTimePattern();
		if(isDate())
			return getDatePattern();
		return "";
	}
	public boolean isChar(){
		return Functions.isSQLChar(sqlType);
	}
	private char[] toCharArray(String str){
		char[] dataChars=new char[str.length()];
		for(int i=0;i<str.length();i++)
			dataChars[i]=str.charAt(i);
		return dataChars;
	}
	/**
	 * Derives all mask-related state from the SQL type and sizes; the constructors, setFormatMask
	 * and the metadata overload all funnel through here, and getMasked, getUpdateValue and
	 * getObject rely on its results.
	 */
	public void setSQLType(int typeParam,int decimalSize,int integerSize,int size,WFRSystem system)throws Exception{
		this.adjustOracleTimestamp(typeParam);
		this.dSize=decimalSize;
		this.iSize=integerSize;
		this.size=size;
		// Starts from string handling; the branches below switch to MASK_DATE or MASK_NUMBER when
		// the type calls for it.
		this.maskType=MASK_STRING;//yes is string
		// Fills a blank mask with the type's default pattern before the regex and web mask are
		// derived from it.
		this.presentationMask=getPresentationMask();
		this.setRegularExpression(this.presentationMask);
		if(this.isInteger()){
			varType=5;
		}else if(isDouble()){
			varType=10;
			// A double with unknown or zero scale is given 9 decimal places, which sizes the
			// generated web mask.
			if(dSize<=0) dSize=9;
		}
		if(this.isTime()){
			varType=14;
			maskType=MASK_DATE;
			// The time mask is stripped of some characters and its remaining length picks the web
			// mask, so shorter masks get shorter input masks.
			if(presentationMask!=null && presentationMask.trim().length()>0){
				presentationMask=presentationMask.replaceAll(a.a(""),"");
				presentationMask=presentationMask.replaceAll(a.a(""),"");
				presentationMask=presentationMask.replaceAll(a.a(""),"");
				if(presentationMask.length()<=5)
					this.webMask="";
				else
					this.webMask="";
			}
		}else if(this.isTimestamp()){
			if(presentationMask==null || presentationMask.trim().length()==0){
				this.webMask="";
			}else {
				presentationMask=presentationMask.replaceAll(a.a(""),"");
				presentationMask=presentationMask.replaceAll(a.a(""),"");
				presentationMask=presentationMask.replaceAll(a.a(""),"");
				// After stripping, the mask's length picks the web mask by precision; thresholds
				// 18, 15, 12 and 9 are tested longest first so the most precise match wins.
				if(presentationMask.length()>18)
					this.webMask="";
				else if(presentationMask.length()>15)
					this.webMask="";
				else if(presentationMask.length()>12)
					this.webMask="";
				else if(presentationMask.length()>9)
					this.webMask="";
			}
			if(this.webMask==null || this.webMask.trim().length()==0)
				this.webMask="";
			varType=15;
			maskType=MASK_DATE;
		}else if(this.isDate()){
			this.dateMask=true;
			varType=13;
			maskType=MASK_DATE;
			this.webMask="";
		}else if(this.isBoolean()){
			varType=11;
		}else if(this.isNumeric() && isNumberMask(this.presentationMask)){
			char mask='#';//contains the mask character depending datatype
			if(this.presentationMask.length()>0){
				int dcimal=this.decimal(this.presentationMask);
				if(dcimal>0){
					dSize=dcimal;
					mask='0';
				}
			}
			if(isDouble())
				this.webMask=(this.presentationMask.indexOf(a.a(""))>0? a.a(""): a.a(""))+repeat(""+mask,dSize);
			else if(isSQLInteger(sqlType))
				this.webMask="";			
			// For masks with this prefix, the raw mask becomes the web mask and the presentation
			// mask is rebuilt with fixSize repeats, using 2 when the rest of the mask is not a
			// number.
			if(this.presentationMask.startsWith(a.a(""))){
				this.webMask=this.presentationMask;
				int fixSize=2;
				if(Functions.isNumeric(this.presentationMask.replace(a.a(""),"")))
					fixSize=Integer.parseInt(this.presentationMask.replace(a.a(""),""));
				this.presentationMask=a.a("")+repeat("",fixSize);
			}
			// Numeric columns with no mask get a default: decimals repeated dSize times for
			// doubles, NUMBER_MASK_CHARS for integers.
			if(presentationMask.length()==0){
				if(isSQLDouble(sqlType))
					presentationMask=a.a("")+repeat("",dSize);
				if(isSQLInteger(sqlType))
					presentationMask=NUMBER_MASK_CHARS;
			}
			maskType=MASK_NUMBER;
			// Numeric input is not limited by a fixed width.
			size=-1;
		}else{
			// Any other type converts its presentation mask to a web mask, unless a web mask was
			// already set.
			if(this.webMask.length()==0)
				if(this.presentationMask!=null && this.presentationMask.equalsIgnoreCase(""))
					this.webMask="";
				else
					this.webMask=this.convertToJsMask(this.presentationMask);			
		}
		// Literal characters in a non-number mask widen the field; for numeric columns the size
		// instead becomes the mask length after the stripped characters are removed.
		if(maskType!=MASK_NUMBER && !isDate() && this.presentationMask!=null && this.presentationMask.length()>0 && this.presentationMask.indexOf(a.a(""))!=-1){
			size+=maskFixedSize(this.presentationMask);
			if(isNumeric())
				this.size=this.presentationMask.replaceAll(a.a(""), "").replaceAll(a.a(""),"").replaceAll(a.a(""), "").trim().length();
		}
		// Date and time fields are exactly as wide as their web mask.
		if(isTime() || isDate())
			this.size=this.webMask.length();
	}
	private boolean isSQLDate(int sqlTypeParam){
		return Functions.isSQLDate(sqlTypeParam) && !type.startsWith("");
	}
	/**
	 * True for SQL TIME or when the type name carries the matching prefix, so a TIMESTAMP column
	 * can also count as time.
	 */
	public boolean isTime(){
		return sqlType==Types.TIME || type.startsWith("");
	}
	public int getMaskType(){
		return maskType;
	}
	/**
	 * Collects the mask's literal characters (non-placeholders, plus placeholders escaped by a
	 * backslash) and removes every occurrence of them from the value. For example, a mask with a
	 * literal '/' between placeholders strips every '/' from the input.
	 */
	public String extractStringMask(String mask,String value){
		String noMaskChar="";
		for(int i=0;i<mask.length();i++){
			char maskChar=mask.charAt(i);
			if(STRING_MASK_CHARS.indexOf(maskChar)!=-1){
				if (i>0 && mask.charAt(i-1)=='\\')
					noMaskChar+=maskChar;
			}else if (maskChar!='\\')
				noMaskChar+=maskChar;
		}
		return Functions.removeChars(value, noMaskChar);
	}
	public boolean isDate(){
		return isSQLDate(sqlType);
	}
	/**
	 * Uses Object.clone, so references such as sys are shared with the copy.
	 */
	public WFRDataType cloneObj()throws CloneNotSupportedException{
		return (WFRDataType)clone();
	}
	/**
	 * Date pattern, a separator, then the time pattern at the requested precision.
	 */
	public String getDateTimePattern(int style){
		return getDatePattern()+a.a("")+getTimePattern(style);
	}
	/**
	 * Wraps a value in a Variant according to its runtime class. Timestamp and Time are tested
	 * before java.util.Date because they are subclasses of it. An Oracle TIMESTAMP is converted
	 * through timestampValue, which can throw SQLException. Anything unmatched becomes its string
	 * form, or null.
	 */
	private Variant getVariant(Object dtime)throws SQLException{
		Variant var=new Variant();
		if(dtime instanceof Timestamp){
			var.setTimestamp(Timestamp.class.cast(dtime));
		}else if(dtime instanceof TIMESTAMP){
			var.setTimestamp(TIMESTAMP.class.cast(dtime).timestampValue());
		}else if(dtime instanceof Time){
			var.setTime(Time.class.cast(dtime));
		}else if(dtime instanceof java.util.Date){
			var.setDate(java.util.Date.class.cast(dtime).getTime());
		}else if(dtime instanceof Double){
			var.setDouble(Double.class.cast(dtime));
		}else if(dtime instanceof Float){
			// For the matching driver, a Float is widened through its decimal text, so 0.1f
			// becomes 0.1 rather than 0.10000000149011612.
			if(sys.db.getDriverName().equals(""))
				var.setDouble(Double.valueOf(Float.class.cast(dtime).toString()));
			else
				var.setFloat(Float.class.cast(dtime));
		}else if(dtime instanceof Long){
			var.setLong(Long.class.cast(dtime));
		}else if(dtime instanceof Integer){
			var.setInt(Integer.class.cast(dtime));
		}else if(dtime instanceof BigDecimal){
			var.setBigDecimal(BigDecimal.class.cast(dtime));
		}else if(dtime instanceof Boolean){
			var.setBoolean(Boolean.class.cast(dtime));
		}else
			var.setString(dtime!=null?dtime.toString():null);
		return var;
	}
	public boolean isTimestamp(){
		return isSQLTimestamp(sqlType);
	}
	public int getCode() {
		return code;
	}
	/**
	 * Turns an edited display string into SQL-ready text. Dates and plain times are reformatted
	 * with the mask. Times stored in TIMESTAMP columns are rebuilt with the date-time pattern.
	 * String masks have their literals stripped and number masks their formatting. Blank values,
	 * booleans and quoting are handled last.
	 */
	public String getUpdateValue(String sqlValue,boolean nonThenEmpty,String mask,boolean quotateStrings){
		String fValue=sqlValue;
		if(this.isDate() || (this.isTime() && this.sqlType!=Types.TIMESTAMP))
			fValue=getMasked(sqlValue,mask);
		else if(isTime() && this.sqlType==Types.TIMESTAMP){
			// Empty input is skipped because getTimestamp returns null for it.
			if(sqlValue.length()>0)
				fValue=new SimpleDateFormat(this.getDateTimePattern()).format(getTimestamp(sqlValue).getTime());
		}else if(maskType!=MASK_NUMBER){
			if(this.presentationMask.length()>0 && this.presentationMask.indexOf(a.a(""))!=-1)
				fValue=extractStringMask(this.presentationMask,sqlValue);
		}else
			fValue=extractNumberMask(sqlValue);
		// With nonThenEmpty, a blank result is replaced before any boolean or quoting step runs.
		if(nonThenEmpty && fValue.trim().length()==0)
			fValue="";
		else if(this.isBoolean())
			fValue=(Functions.stringToBoolean(fValue)?"":"");
		else if(!isNumeric() && quotateStrings)
			fValue=a.a("")+fValue.replaceAll(a.a(""),a.a(""))+a.a("");
		return fValue;
	}
	/**
	 * Depends on dSize and iSize, so the same SQL type can classify differently after setSQLType
	 * changes the sizes.
	 */
	public boolean isSQLDouble(int type){
		return Functions.isSQLDouble(type,this.dSize,this.iSize);
	}
	public String getMaskedValue(Object value,String mask){
		return getMasked(value,mask);
	}
	public int getIntegerSize() {
		return iSize;
	}
	/**
	 * Blank or null input yields null; anything else is parsed by getObject.
	 */
	public Object getMaskedObject(String value,boolean justLeft)throws Exception{
		Object object=null;
		if(value!=null && value.trim().length()>0)
			object=getObject(value,justLeft);
		return object;
	}
	public String getMaskedValue(Object value){
		return getMasked(value,this.presentationMask);
	}
	/**
	 * Clears the web mask and reruns setSQLType with the current type and sizes, so every derived
	 * field is recomputed for the new mask.
	 */
	public void setFormatMask(String mask)throws Exception{
		this.presentationMask=mask;
		this.webMask="";
		this.setSQLType(this.sqlType,this.dSize,this.iSize,this.size,this.sys);
	}
	public int getDecimalSize(){
		return dSize;
	}
	/**
	 * Applies the same replacement chain as the string branch of convertToJsMask; the order
	 * matters because each step sees the previous step's output.
	 */
	public static String convertStringMask(String mask){
		return mask
				.replaceAll(a.a(""),a.a(""))
				.replaceAll(a.a(""),"")
				.replaceAll(a.a(""),"")
				.replaceAll(a.a(""),"")
				.replaceAll(a.a(""),"")
				.replaceAll(a.a(""),"")
				.replaceAll("","")
				.replaceAll(a.a(""),"")
				.replaceAll(a.a(""),"")
				.replaceAll("",a.a(""))
				.replaceAll(a.a(""),a.a(""))
				.replaceAll(a.a(""),a.a(""))
				.trim();
	}
	/**
	 * Builds a string-coded type with no default or user mask; sqlType stays Types.OTHER until
	 * setSQLType is called.
	 */
	public static WFRDataType getDataType(String type,WFRSystem sys){
		return new WFRDataType(MASK_STRING,type,"","",sys);
	}
	/**
	 * Parses edited text into a typed value wrapped in Data with this column's sqlType; null or
	 * empty input gives a Data holding null.
	 */
	public Object getUpdateObjectValue(String sqlValue,boolean justLeft) throws Exception{
		Object value=null;
		if(sqlValue!=null && !sqlValue.equals("")){
			if(this.isDate() || (this.isTime() && this.sqlType!=Types.TIMESTAMP)){
				if(this.isTimestamp() && isFullTimestampFormat())
					value=getFullTimestamp(sqlValue);
				else
					value=getMaskedObject(sqlValue);
			}else if(isBoolean())
				value=Functions.stringToBoolean(sqlValue);
			else if(isTime() && this.sqlType==Types.TIMESTAMP)
				value=getTimestamp(sqlValue);
			else{
				String fValue=sqlValue;
				if(maskType!=MASK_NUMBER){
					// The mask is chosen using the value's length when no explicit mask exists, so
					// partial date-time input picks a shorter pattern.
					String stringMask=this.getPresentationMask(sqlValue);
					if(stringMask!=null && stringMask.indexOf(a.a(""))!=-1)
						fValue=extractNonDigitMask(sqlValue);
					else if(stringMask!=null && stringMask.indexOf(a.a(""))!=-1)
						fValue=extractStringMask(stringMask,fValue);
				}else
					fValue=extractNumberMask(sqlValue);
				value=this.getMaskedObject(fValue,justLeft);
			}
		}
		return new Data(value,this.sqlType);
	}
	public String getDateTimePattern(){
		return getDateTimePattern(Calendar.SECOND);
	}
	/**
	 * Returns "" when times is zero or negative.
	 */
	private static String repeat(String sequence,int times){
		String result="";
		for(int i=1;i<=times;i++)result+=sequence;
		return result;
	}
	/**
	 * The mask is uppercased first, so every following replacement sees uppercase text.
	 */
	public static String convertDateMask(String mask){
		mask=mask.toUpperCase().trim();
		mask=mask.replaceAll(a.a(""),"");
		mask=mask.replaceAll(a.a(""),"");
		mask=mask.replaceAll(a.a(""),"");
		mask=mask.replaceAll(a.a(""),"");
		mask=mask.replaceAll(a.a(""),"");
		mask=mask.replaceAll(a.a(""),"");
		mask=mask.replaceAll("","");
		mask=mask.replaceAll(a.a(""),"");
		mask=mask.replaceAll(a.a(""),"");
		mask=mask.replaceAll("","");
		mask=mask.replaceAll(a.a(""),"");
		mask=mask.replaceAll(a.a(""),"");
		mask=mask.replaceAll(a.a(""),"");
		mask=mask.replaceAll(a.a(""),"");
		mask=mask.replaceAll(a.a(""),"");
		mask=mask.replaceAll("","");
		mask=mask.replaceAll(a.a(""),"");
		return mask.trim();		
	}
	/**
	 * Formats a value for display. Special masks change the case. Another marker triggers
	 * phone-style grouping. Anything else is formatted through VariantFormatStr with a pattern
	 * chosen by type and mask length. A null value gives "".
	 */
	public String getMasked(Object var,String mask){
		String value=null;
		boolean usingDefault=false;
		if(var==null)
			return "";
		if(mask==null || mask.length()==0){
			String webMask=getPresentationMask();
			if(webMask.length()>0)
				mask=webMask;
			else{
				// usingDefault records that the mask came from the type rather than the caller,
				// which stops the date branch below from recomputing it.
				usingDefault=true;
				if(isDouble())
					mask=a.a("");
				else if(isInteger())
					mask="";
				else if(this.isTime())
					mask=getTimePattern();
				else if(isTimestamp())
					if(isFullTimestampFormat())
						mask=getDateTimePattern(Calendar.MILLISECOND);
					else
						mask=getDateTimePattern();
				else if(this.isDate())
					mask=getDatePattern();
				else
					mask="";
			}
		}
		// Numeric masks lose '%', so "#0.00%" formats as "#0.00".
		if(isNumeric())
			mask=mask.replace('%',' ').trim();
		String m_=mask;
		if(m_!=null && m_.equals(a.a("")))
			value=var.toString().toUpperCase();
		else if(m_!=null && m_.equals(a.a("")))
			value=var.toString().toLowerCase();
		else if (m_!=null && m_.indexOf(a.a(""))!=-1){
			String fone=var.toString().replaceAll(a.a(""), "");
			String twoDigitAreaCodes=a.a("");
			if(fone.length()>0){
				value=a.a("");
				value+=fone;
				if (fone.length()>1){
					value=a.a("");
					value+=fone.substring(0,2);
					value+=a.a("");
					value+=fone.substring(2,fone.length());
					if ((fone.length()>6) && (twoDigitAreaCodes.indexOf(fone.substring(0,3))==-1)){
						value=a.a("");
						value+=fone.substring(0,2);
						value+=a.a("");
						value+=fone.substring(2,6);
						value+=a.a("");
						value+=fone.substring(6,fone.length());
					}else if(fone.length()>6){
						value=a.a("");
						value+=fone.substring(0,2);
						value+=a.a("");
						value+=fone.substring(2,7);
						value+=a.a("");
						value+=fone.substring(7,fone.length());
					}
				}
			}
		}else if(mask!=null && !mask.equals("")){
			// A local copy lets string inputs be formatted as text without changing the field.
			int varType=this.varType;
			// A time mask that matches none of the three patterns is stripped, and its length
			// picks the precision: above 7 seconds, above 4 minutes, above 2 hours; strings
			// instead use the stripped mask as text.
			if(this.isTime() && !mask.matches(a.a("")) && !mask.matches(a.a("")) && !mask.matches(a.a(""))){
				String stripMask=mask;
				stripMask=stripMask.replaceAll(a.a(""),"");
				stripMask=stripMask.replaceAll(a.a(""),"");
				stripMask=stripMask.replaceAll(a.a(""),"");
				mask=getTimePattern();
				if(var instanceof String){
					varType=16;
					mask=stripMask;
				}else{
					if(stripMask.length()>7)
						mask=getTimePattern();
					else if(stripMask.length()>4)
						mask=getTimePattern(Calendar.MINUTE);
					else if(stripMask.length()>2)
						mask=getTimePattern(Calendar.HOUR_OF_DAY);
				}
			}else if(this.isDate() && !usingDefault){
				String stripMask=mask;
				stripMask=stripMask.replaceAll(a.a(""),"");
				stripMask=stripMask.replaceAll(a.a(""),"");
				stripMask=stripMask.replaceAll(a.a(""),"");
				if(this.isTimestamp() && this.isFullTimestampFormat())
					mask=getDateTimePattern(Calendar.MILLISECOND);
				else if(stripMask.length()>18)
					mask=getDateTimePattern();
				else if(stripMask.length()>15)
					mask=getDateTimePattern(Calendar.MINUTE);
				else if(stripMask.length()>12)
					mask=getDateTimePattern(Calendar.HOUR);
				else
					mask=getDatePattern();
				if(var instanceof String)
					var=Functions.toDate(var.toString(), sys.getResources());
			}else{
				String stripMask=mask;
				stripMask=stripMask.replaceAll(a.a(""),"");
				stripMask=stripMask.replaceAll(a.a(""),"");
				mask=stripMask;
			}
			VariantFormatStr formr=new VariantFormatStr(mask,varType,getLocale());
			try{
				value=formr.format(getVariant(var));
			}catch(SQLException e){
				logger.error(e);
				value="";
			}
		}else
			value=var.toString();
		if(value==null) value="";
		// Unless the advanced property is set, date output has up to three leading patterns
		// removed after trimming.
		if(isDate() && !(Functions.stringToBoolean(sys.getAdvancedProperty(a.a(""))))){
			value=value.trim().replaceFirst(a.a(""),"").replaceFirst(a.a(""),"").replaceFirst(a.a(""),"");
		}
		return value;
	}
	public String getWebMask() {
		return webMask;
	}
	/**
	 * Counts the literal characters that remain after two patterns are removed, using the same
	 * placeholder and escape rule as extractStringMask.
	 */
	private int maskFixedSize(String mask){
		int totalSize=0;
		mask=mask.replaceAll(a.a(""), "");
		mask=mask.replaceAll(a.a(""),"");
		for(int i=0;i<mask.length();i++){
			char maskChar=mask.charAt(i);
			if(STRING_MASK_CHARS.indexOf(maskChar)!=-1){
				if (i>0 && mask.charAt(i-1)=='\\')
					totalSize++;
			}else if(maskChar!='\\')
				totalSize++;
		}
		return totalSize;
	}
	public String getTimePattern(){
		return getTimePattern(Calendar.SECOND);
	}
	/**
	 * Builds a web number mask; the number of decimals repeated equals the length of text after
	 * the last separator in the cleaned mask.
	 */
	public static String convertNumberMask(String mask){
		String formatMask=mask;
		formatMask=formatMask.replaceAll(a.a(""),"");
		formatMask=formatMask.replaceAll(a.a(""),"");
		formatMask=formatMask.replaceAll(a.a(""),"");
		formatMask=formatMask.replaceAll(a.a(""),"");
		formatMask=formatMask.trim();
		int pointIndex=formatMask.lastIndexOf(a.a(""));
		String jsMask=a.a("");
		if(mask.indexOf(a.a(""))==-1)
			jsMask="";
		if(pointIndex!=-1){
			jsMask+=a.a("");
			jsMask+=repeat("",formatMask.substring(pointIndex+1, formatMask.length()).length());			
		}
		formatMask=jsMask;
		return formatMask;
	}
	/**
	 * When the mask has no match, the previous regular expression is kept.
	 */
	public void setRegularExpression(String mask){
		Matcher matcher=REGULAR_EXPRESSION_PATTERN.matcher(mask);
		if(matcher.find()){
			regularExpression=matcher.group(1);
		}
	}
	/**
	 * Pads the fraction to three digits, then parses with the millisecond pattern; blank input
	 * returns null.
	 */
	private Timestamp getFullTimestamp(String value){
		Timestamp ts=null;
		value=completeMilliseconds(value);
		if(value!=null && value.length()>0)
			ts=new Timestamp(Functions.toDate(value, getDateTimePattern(Calendar.MILLISECOND)).getTime());
		return ts;
	}
	/**
	 * The user mask wins; the default mask is used only when the user mask is blank and the
	 * default does not match the excluded pattern.
	 */
	public WFRDataType(int code,String type,String defaultMask,String userMask,WFRSystem sys){
		STRING_MASK_CHARS="";
		NUMBER_MASK_CHARS="";
		this.sys=sys;
		this.code=code;
		this.type=type;
		presentationMask=userMask;
		if(defaultMask==null) defaultMask="";
		if((presentationMask==null || presentationMask.trim().length()==0) && defaultMask.trim().length()!=0 && !defaultMask.matches(a.a("")))
			presentationMask=defaultMask;
	}
	/**
	 * Sets masks straight from the SQL type for DATE, TIME and TIMESTAMP; other types keep empty
	 * masks and string handling.
	 */
	public WFRDataType(int typeParam,WFRSystem sys){
		STRING_MASK_CHARS="";
		NUMBER_MASK_CHARS="";
		this.sys=sys;
		this.adjustOracleTimestamp(typeParam);
		this.code=99999;
		this.maskType=MASK_STRING;
		switch(sqlType){
			case Types.DATE:
				this.dateMask=true;
				this.presentationMask=sys.getResources().getDatePattern();
				this.webMask="";
				this.varType=13;
				this.maskType=MASK_DATE;
				break;
			case Types.TIME:
				this.presentationMask=this.getTimePattern();
				this.webMask="";
				this.varType=14;
				this.maskType=MASK_DATE;
				break;
			case Types.TIMESTAMP:
				this.presentationMask=sys.getResources().getDateTimePattern();
				this.webMask="";
				this.varType=15;
				this.maskType=MASK_DATE;
				break;
			default:
				break;
		}
	}
	public void setFullTimestampFormat(boolean value){
		fullTimestampFormat=value;
	}
	/**
	 * Checks a Variant type code against the integer-like set 10, 2, 4, 5 and 3.
	 */
	private boolean isInteger(int type){
		boolean is=true;
		if(type!=10 
				&& type!=2
				&& type!=4
				&& type!=5
				&& type!=3)
			is=false;
		return is;
	}
	public String getUpdateValue(String sqlValue,boolean nonThenEmpty,String mask){
		return getUpdateValue(sqlValue, nonThenEmpty, mask,true);
	}
	public char getGroupingSeparator(){
		return sys.getResources().getDecimalSymbols().getGroupingSeparator();
	}
	/**
	 * With no explicit mask, the value's length picks the pattern. For example, a 16-character
	 * timestamp value falls in the 15 to 18 band and gets the minute pattern. Values of 9
	 * characters or fewer fall back to the full seconds pattern.
	 */
	public String getPresentationMask(String value){
		if(presentationMask!=null && presentationMask.trim().length()>0) return presentationMask;
		if(value==null || value.trim().length()==0)
			return getPresentationMask();
		if(isTime())
			if(value.length()>5)
				return getTimePattern();
			else
				return this.getTimePattern(Calendar.MINUTE);
		if(isTimestamp())
			if(isFullTimestampFormat())
				return getDateTimePattern(Calendar.MILLISECOND);
			else if(value.length()>18)
				return getDateTimePattern();
			else if(value.length()>15)
				return this.getDateTimePattern(Calendar.MINUTE);
			else if(value.length()>12)
				return this.getDateTimePattern(Calendar.HOUR_OF_DAY);
			else if(value.length()>9)
				return getDatePattern();
			else
				return this.getDateTimePattern();
		if(isDate())
			return getDatePattern();
		return "";
	}
	/**
	 * Counts the characters after the first separator, provided the second marker is absent; the
	 * result is 0 when there is no separator.
	 */
	private int decimal(String mask){
		int dSize=0;
		if(mask.indexOf(a.a(""))!=-1){
			mask=mask.substring(mask.indexOf(a.a(""))+1);
			if(mask.indexOf(a.a(""))==-1){
				mask=mask.replaceAll(a.a(""),"");
				mask=mask.replaceAll(a.a(""),"");
				mask=mask.replaceAll(a.a(""),"");
				dSize=mask.length();
			}
		}
		return dSize;
	}
	public String getUpdateValue(String sqlValue,boolean nonThenEmpty,boolean quotateStrings){
		return getUpdateValue(sqlValue, nonThenEmpty, this.presentationMask,quotateStrings);
	}
	/**
	 * Writes display text into a ResultSet column. Autoincrement columns are skipped and blank
	 * values become SQL NULL. A value wrapped in single quotes is unwrapped first, so 'abc' is
	 * stored as abc.
	 */
	public void updateResultSet(String fieldName,String value,ResultSet rs)throws Exception{
		if(rs.getObject(fieldName) instanceof Criteria.AutoincValue)return;
		if(value==null || value.trim().length()<=0 || value.compareTo("")==0)
			rs.updateNull(fieldName);
		else{
			if(value.charAt(0)=='\'' && value.charAt(value.length()-1)=='\'')
				value=value.substring(1,value.length()-1);
			if(this.isDate()){
				java.util.Date date=Functions.toDate(value,getDatePattern());
				if(date==null)
					throw new WFRException(ExceptionMessage.ERROR_INVALID_DATE_FORMAT,value);
				rs.updateDate(fieldName,new java.sql.Date(date.getTime()));
			}else if(this.isTime() && this.sqlType==Types.TIMESTAMP){
				String datePattern="";
				if(value.length()>5)
					datePattern=this.getDateTimePattern();
				else
					datePattern=this.getDateTimePattern(Calendar.MINUTE);
				DateFormat format=new SimpleDateFormat(datePattern);
				try{
					java.util.Date date=format.parse(value);
					rs.updateTimestamp(fieldName,new Timestamp(date.getTime()));
				}catch(ParseException e){
					logger.error("",sys.getCode(),e);
					throw new WFRException(ExceptionMessage.ERROR_INVALID_HOUR_FORMAT,value);
				}
			}else if(this.isTimestamp()){
				String datePattern="";
				if(isFullTimestampFormat())
					datePattern=this.getDateTimePattern(Calendar.MILLISECOND);
				else
					datePattern=this.getDateTimePattern();
				java.util.Date date=Functions.toDate(value,datePattern);
				if(date==null)
					throw new WFRException(ExceptionMessage.ERROR_INVALID_DATE_FORMAT,value);
				rs.updateTimestamp(fieldName,new Timestamp(date.getTime()));
			}else if(this.isInteger())
				rs.updateLong(fieldName,toNumber(value).longValue());
			else if(this.isDouble())
				rs.updateBigDecimal(fieldName,toNumber(value));
			else if(WFRData.isBinary(rs, fieldName))
				rs.updateBytes(fieldName,value.getBytes());
			else if(WFRData.isBoolean(rs,fieldName))
				rs.updateBoolean(fieldName,Functions.stringToBoolean(value));
			else
				rs.updateString(fieldName,value);
		}
	}
	private boolean isSQLBoolean(int sqlType1){
		return Functions.isSQLBoolean(sqlType1);
	}
	public char getDecimalSeparator(){
		return sys.getResources().getDecimalSymbols().getDecimalSeparator();		
	}
	public int getSize() {
		return size;
	}
	public boolean isNumeric(){
		return isSQLInteger(sqlType) || isSQLDouble(sqlType);
	}
	/**
	 * Writes an object into a ResultSet column after unwrapping Data. A plain java.util.Date
	 * becomes java.sql.Date, while Timestamp and Time go through updateObject and keep their time
	 * part. Empty strings become NULL.
	 */
	public void updateObjectResultSet(String fieldName,Object value,ResultSet rs)throws Exception{
		value=Data.getObject(value);
		if(rs.getObject(fieldName) instanceof Criteria.AutoincValue)return;
		if(value==null)
			rs.updateNull(fieldName);
		else if(value instanceof String){
			if(((String)value).length()<=0 || ((String)value).equals(""))
				rs.updateNull(fieldName);
			else
				rs.updateString(fieldName,(String)value);
		}else if(value instanceof java.util.Date && !(value instanceof Timestamp) && !(value instanceof Time))
			rs.updateDate(fieldName,new java.sql.Date(java.util.Date.class.cast(value).getTime()));
		else
			rs.updateObject(fieldName,value);
	}
	/**
	 * Appends padding once per missing fractional digit up to three, so a single-digit fraction
	 * triggers two appends; blank input returns "".
	 */
	private String completeMilliseconds(String timestamp){
		if(timestamp==null || timestamp.length()==0)return "";
		Matcher matcher=MILLISECONDS_PATTERN.matcher(timestamp);
		if(matcher.find()){
			int tsLength=matcher.group(1).length();
			int diff=3-tsLength;
			while(diff>0){
				timestamp+="";
				diff--;
			}
		}
		return timestamp;
	}
	/**
	 * Date types and blank masks give an empty web mask. Number masks keep one repeat per decimal
	 * after the last separator. Other masks pass through a replacement chain.
	 */
	private String convertToJsMask(String fo){
		String jsMask="";
		if(!isDate() && fo!=null && fo.length()>0){
			jsMask=fo;
			if(maskType==MASK_NUMBER){
				jsMask=jsMask.replaceAll(a.a(""),"");
				jsMask=jsMask.replaceAll(a.a(""),"");
				jsMask=jsMask.replaceAll(a.a(""),"");
				jsMask=jsMask.replaceAll(a.a(""),"");
				jsMask=jsMask.trim();
				int pointIndex=jsMask.lastIndexOf(a.a(""));
				String numberMask=a.a("");
				if(fo.indexOf(a.a(""))==-1)
					numberMask="";
				if(pointIndex!=-1){
					numberMask+=a.a("");
					numberMask+=repeat("",jsMask.substring(pointIndex+1, jsMask.length()).length());
				}
				jsMask=numberMask;
			}else{
				jsMask=jsMask.replaceAll(a.a(""),a.a(""));
				jsMask=jsMask.replaceAll(a.a(""),"");
				jsMask=jsMask.replaceAll(a.a(""),"");
				jsMask=jsMask.replaceAll(a.a(""),"");
				jsMask=jsMask.replaceAll(a.a(""),"");
				jsMask=jsMask.replaceAll(a.a(""),"");
				jsMask=jsMask.replaceAll("","");
				jsMask=jsMask.replaceAll(a.a(""),"");
				jsMask=jsMask.replaceAll(a.a(""),"");
				jsMask=jsMask.replaceAll("",a.a(""));
				jsMask=jsMask.replaceAll(a.a(""),a.a(""));
				jsMask=jsMask.replaceAll(a.a(""),a.a(""));
				jsMask=jsMask.trim();
			}
		}
		return jsMask;
	}
	public Object getUpdateObjectValue(String sqlValue)throws Exception{
		return getUpdateObjectValue(sqlValue,false);
	}
	/**
	 * HOUR and HOUR_OF_DAY share the hour-only pattern; SECOND and any unlisted style fall to the
	 * default pattern.
	 */
	public String getTimePattern(int style){
		String timePattern=null;
		switch(style){
			case Calendar.HOUR:
			case Calendar.HOUR_OF_DAY: {
				timePattern=a.a("");
				break;
			}
			case Calendar.MINUTE: {
				timePattern=a.a("");
				break;
			}
			case Calendar.MILLISECOND: {
				timePattern=a.a("");
				break;		
			}
			default:
				timePattern=a.a("");
		}
		return timePattern;
	}
	public String getTypeName(){
		if(isDate())
			return a.a("");
		else if(isTime())
			return a.a("");
		else if(isInteger())
			return a.a("");
		else if(isDouble())
			return "";
		return a.a("");
	}
	public boolean isDouble(){
		return isSQLDouble(sqlType);
	}
	public String getRegularExpression() {
		return regularExpression;
	}
	/**
	 * Parses text into a typed object. Date and time text uses a pattern picked by its length:
	 * above 18, 15, 12 or 9 characters selects seconds, minutes, hours or date only. Numbers go
	 * through toNumber and booleans through Functions.stringToBoolean. A CHAR value with justLeft
	 * is padded on the right up to iSize; for example, "ab" with iSize 5 gets three repeats, and a
	 * value longer than iSize gets none.
	 */
	private Object getObject(String value,boolean justLeft)throws Exception{
		Object obj=null;
		if(value!=null && value.trim().length()>0){
			if(this.isDate() || (this.isTime() && this.sqlType!=Types.CHAR && this.sqlType!=Types.VARCHAR)){
				String dF=this.getDateTimePattern();
				if(this.isTimestamp() && isFullTimestampFormat())
					dF=this.getDateTimePattern(Calendar.MILLISECOND);
				else if(value.length()>18)
					dF=getDateTimePattern();
				else if(value.length()>15)
					dF=this.getDateTimePattern(Calendar.MINUTE);
				else if(value.length()>12)
					dF=this.getDateTimePattern(Calendar.HOUR_OF_DAY);
				else if(value.length()>9)
					dF=this.getDatePattern();
				if(this.isTime())
					obj=new Time(Functions.toDate(value,dF).getTime());
				else if(this.isTimestamp())
					obj=new Timestamp(Functions.toDate(value,dF).getTime());
				else
					obj=new java.sql.Date(Functions.toDate(value,dF).getTime());
			}else if(isDouble())
				obj=toNumber(value);
			else if(isInteger())
				obj=toNumber(value).longValue();
			else if(isBoolean())
				obj=Functions.stringToBoolean(value);
			else if(justLeft && this.sqlType==Types.CHAR){
				int leftSpaces=iSize-value.length();
				obj=value+repeat(a.a(""),leftSpaces);
			}else
				obj=value;
		}
		return obj;
	}
	public int getSQLType() {
		return sqlType;
	}
	private boolean isSQLInteger(int type){
		return Functions.isSQLInteger(type,this.dSize,this.iSize);
	}
	public boolean isDateMask(){
		return dateMask;
	}
	public boolean isInteger(){
		return isSQLInteger(sqlType);
	}
	/**
	 * Keeps digits, 'E', '-' and the locale decimal separator (rewritten as '.') unless a
	 * backslash precedes them, so with ',' as separator "1.234,5" becomes "1234.5".
	 */
	private String extractNumberMask(String value){
		String content="";
		boolean mask=value.indexOf(a.a(""))!=-1;
		char[] chars=toCharArray(value);
		for(int i=0;i<chars.length;i++){
			char data=chars[i];
			char previous=' ';
			if(i>0)
				previous=chars[i-1];
			boolean isDecimalSep=data==this.getDecimalSeparator();			
			if((Character.isDigit(data) || isDecimalSep || data=='E' || data=='-') && previous!='\\')
				if(isDecimalSep)
					content+='.';
				else
					content+=data;
		}
		// When the marker is present, the value is treated as having two implied decimals: a
		// double 1234.5 becomes 12.345, and an integer 1234 becomes 12 after rounding.
		if(mask){
			double k=0;
			if(isDouble(varType)){
				k=Double.parseDouble(content);
				k=k/100;
				content=String.valueOf(k);
			}else if(isInteger(varType)){
				k=Long.parseLong(content);
				k=k/100;
				k=Math.round(k);
				content=String.valueOf(Math.round(k));
			}
		}
		return content;
	}
	public String getFormatMask(){
		return presentationMask;
	}
	public void adjustOracleTimestamp(int sqlTypeParam) {
		switch(sqlTypeParam){
			// Oracle timestamp types with time zone
			case -101:
			case -102:
				this.sqlType=Types.TIMESTAMP;
				break;
			default:
				this.sqlType=sqlTypeParam;
		}
	}
	public String getType(){
		return this.type;
	}
	private String extractNonDigitMask(String value){
		return value.replaceAll(a.a(""),"");
	}
	public boolean isFullTimestampFormat() {
		return fullTimestampFormat;
	}
	public Object getMaskedObject(String value)throws Exception{
		return this.getMaskedObject(value,false);
	}
	public void setType(String type){
		this.type=type;
	}
	/**
	 * Reads type, scale, precision and display size from metadata and then runs the main
	 * setSQLType; a failure reading precision is logged and iSize keeps its previous value.
	 */
	public void setSQLType(int columnIndex,ResultSet rs,WFRSystem system)throws Exception{
		this.sqlType=rs.getMetaData().getColumnType(columnIndex);
		this.dSize=rs.getMetaData().getScale(columnIndex);
		try{
		 this.iSize=rs.getMetaData().getPrecision(columnIndex);
		}catch(Exception e){
			 logger.error(e);
		}
		this.size=rs.getMetaData().getColumnDisplaySize(columnIndex);
		this.setSQLType(sqlType,dSize,iSize,size,system);
	}
	public String getDatePattern(){
		return this.sys.getResources().getDatePattern();
	}
	public boolean isBoolean() {
		return isSQLBoolean(sqlType);
	}
	/**
	 * True for codes 7 and 6, or for integer-set codes when dSize is positive; for example, code
	 * 10 with dSize 2 counts as a double.
	 */
	private boolean isDouble(int type){
		boolean is=true;
		if(type!=7 && type!=6 && (!isInteger(type) || dSize<=0))
			is=false;
		return is;
	}
	/**
	 * Parses content with VariantFormatStr, using varType for number masks and 16 otherwise, and
	 * unwraps a Variant result into a plain object; empty content or mask gives null.
	 */
	public Object extractMask(String mask,String content)throws Exception{
		Object var=null;
		if(content!=null && content.length()>0 && mask.length()>0){
			VariantFormatStr formatter=new VariantFormatStr(mask,this.isNumberMask(mask)?varType:16,getLocale());
			var=formatter.parse(content);
		}
		if(var instanceof Variant){
			return Variant.class.cast(var).getAsObject();
		}
		return var;
	}
}
