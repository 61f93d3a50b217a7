package wfr.rules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.util.StAXUtils;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRRuleException;
import wfr.sys.Data;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WebrunClassLoader;

/**
 * class Variant holds a typed rule value
 */
public class Variant implements Comparable<Variant>
{
  /**
   * static constants
   */
  private final static Boolean BOOLEAN_FALSE = false;
  private final static Boolean BOOLEAN_TRUE = true;

	private final static Double DOUBLE_ZERO = 0.0D;
	
	private final static Long LONG_ZERO = 0L;
	
	private final static Date DATE_1980 = Functions.toDate(a.a(""), a.a(""));
	
	private final static StringBuilder STRING_CLEAN = new StringBuilder();
	
	public static final String TABX = "  ";	

	public static final Variant VARIANT_NULL = new Variant((Object)null);

	public static final Variant VARIANT_TRUE = new Variant(BOOLEAN_TRUE);

	public static final Variant VARIANT_FALSE = new Variant(BOOLEAN_FALSE);
	
	public static final Variant VARIANT_STRING_EMPTY = new Variant("");
	
	public static final Variant VARIANT_LONG_ZERO = new Variant(LONG_ZERO);
	
	public static final Variant VARIANT_DOUBLE_ZERO = new Variant(DOUBLE_ZERO);
	
	public static final Variant VARIANT_DATE_1980 = new Variant(DATE_1980);
	
	// the shared constants cannot be modified
	static
	{
	  VARIANT_LONG_ZERO.setStatic(true);
	  VARIANT_DOUBLE_ZERO.setStatic(true);
	  VARIANT_DATE_1980.setStatic(true);
	  VARIANT_TRUE.setStatic(true);
	  VARIANT_FALSE.setStatic(true);
	  VARIANT_NULL.setStatic(true);
	  VARIANT_STRING_EMPTY.setStatic(true);
	}
	
	private static final String DEBUG_XML_FIELD =
	    "<FIELD NAME=\"{0}\" ISNULL=\"{1}\">{2}</FIELD>";

	private static final String DEBUG_XML_ATTRIBUTE =
	    "<ATTRIBUTE NAME=\"{0}\" FRIENDLY_NAME=\"{1}\" TYPE=\"{2}\"{3}{4}{5}/>";

	private static final String DEBUG_XML_ENTITY =
	    "<ENTITY NAME=\"{0}\" FRIENDLY_NAME=\"{1}\">";

  private static final String DEBUG_XML_HEADER = a.a("") + Settings.CHARSET + a.a("");
  
  private static final String DEBUG_XML_VARIABLE = DEBUG_XML_HEADER
      + a.a("");

  private static final String NATIVE_TYPE_CHAR = "char";
  
  private static final String NATIVE_TYPE_CHARARRAY = "char*";
  
  private static final String NATIVE_TYPE_TCHAR = "TCHAR";
  
  private static final String NATIVE_TYPE_LPCSTR = "";
  
  private static final String NATIVE_TYPE_DWORD = "DWORD";

  private static final String NATIVE_TYPE_INT = "int";
  
  private static final String NATIVE_TYPE_WORD = "WORD";
  
  private static final String NATIVE_TYPE_WCHAR = "wchar";
  
  private static final String NATIVE_TYPE_BOOL = "bool";
  
  private static final String NATIVE_TYPE_LPVOID = "";

  private static final String NATIVE_TYPE_POINTER = "void*";

  private static final String NATIVE_TYPE_LONG64 = "long64";
  
  private static final String NATIVE_TYPE_FLOAT = "float";
  
  private static final String NATIVE_TYPE_DOUBLE = "double";
  
  private static final String NATIVE_TYPE_HANDLE = "HANDLE";
  
  private static final String NATIVE_TYPE_LONG = "long";
  
  private static final String NATIVE_TYPE_SHORT = "short";    

  private static final String NATIVE_TYPE_BYTE = "BYTE";
  
  /**
	 * static variable logger
	 */
	private static Logger logger = Logger.getLogger(Variant.class);
	
	/**
	 * the type of this variant
	 */
	private WFRRuleType type;
	
	/**
	 * the double value of this variant (if any)
	 */
	private Double vdouble = DOUBLE_ZERO;
	
	/**
	 * the long value of this variant (if any)
	 */
	private Long vlong = LONG_ZERO;	
	
	/**
	 * the string value of this variant (if any)
	 */
	private StringBuilder vstr = STRING_CLEAN;
	
	/**
	 * the date value of this variant (if any)
	 */
	private Date vdate = DATE_1980;
	
	/**
	 * the boolean value of this variant (if any)
	 */
	private Boolean vbool = BOOLEAN_FALSE;	

  /**
   * the non convertible class object
   */
  private Object vobject;
  
	/**
	 * the resultset value of this variant (if any)
	 */
	private ResultSet vrset;

	private boolean staticVariant;
	
	private final static int VALUE_MAX_CHARS = 100;
	
	private final static int MAX_OBJECT_XML_LEVEL = 2; 	
	
	/**
	 * constructor that instantiate a new empty variable
	 */
	public Variant()
	{
		setNull();
	}

	public Variant(WFRRuleType type, String s, boolean trimValue) throws WFRRuleException
	{
		if (s == null || trimValue && s.trim().length() == 0)
			setNull();
		else
			switch(type)
			{
			case DOUBLE:
				try
				{
				  Resources res = Resources.getThreadResources();
				  
			    String groupingSeparatorSymbol = String.valueOf(res.getDecimalSymbols().getGroupingSeparator());
			    String decimalSeparatorSymbol = String.valueOf(res.getDecimalSymbols().getDecimalSeparator());
				  
			    // first replace all the grouping (thousands) separators 
					s = s.replaceAll(a.a("") + groupingSeparatorSymbol, "");

					// then replace the property decimal symbols (normally just one )
          s = s.replaceAll(a.a("") + decimalSeparatorSymbol, a.a(""));

          // set the value
          setValue(Double.valueOf(s));						
				}
				catch (NumberFormatException e)
				{				  
					throw new WFRRuleException(ExceptionMessage.ERROR_DOUBLE_CONVERSION, s);
				} 
				break;
			case LONG:
				try
				{
					setValue(Long.valueOf(s));					
				}
				catch (NumberFormatException e)
				{
					throw new WFRRuleException(ExceptionMessage.ERROR_LONG_CONVERSION, s);
				}
				break;
			case STRING:
				setValue(s);
				break;
			case DATE:
			  manageDate(s);
			  break;
			case BOOLEAN:
			  setValue(Boolean.valueOf( s ) );
			  break;
			default:
			  setValue((Object)s);
			}
	}
	
	public Variant(WFRRuleType type, String s) throws WFRRuleException
  {
	  this( type, s, true);
  }
	
	public Variant(Object o)
	{
	  // first process the data objects
	  // which encapsulate a value object
	  if (o instanceof Data)
  	  o = ((Data)o).getValue();

	  // now manage the value object
	  if (o == null)
	    setNull();
		else if (o instanceof String) 
		  setValue( o.toString() );
		else if (o instanceof Character) 
      setValue( o.toString() );
		else if (o instanceof StringBuilder) 
      setValue( (StringBuilder)o );
		else if (o instanceof StringBuffer) 
      setValue( (StringBuffer) o );
		else if (o instanceof Double) 
      setValue( (Double)o );
		else if (o instanceof Float) 
      setValue( (Float)o );
		else if (o instanceof Long) 
      setValue( (Long)o );
		else if (o instanceof Date) 
      setValue( (Date)o );
    else if (o instanceof Integer) 
      setValue(((Integer)o).longValue()  );
    else if (o instanceof BigDecimal) 
    {
      if(((BigDecimal)o).scale() == 0)
        setValue(((BigDecimal)o).longValue());
      else
        setValue(((BigDecimal)o).doubleValue());
    }
    else if (o instanceof BigInteger) 
      setValue(((BigInteger)o).longValue());
		else if (o instanceof java.sql.Date)
		  setValue((Date)o);
		else if (o instanceof Calendar) 
      setValue( (Calendar)o );
		else if (o instanceof Timestamp) 
		{
		  long timeInMillis = ((Timestamp)o).getTime();
		  setValue( new Date( timeInMillis ) );
		}
    else if (o instanceof Boolean)
      setValue((Boolean) o);
    else if (o instanceof ResultSet)
      setValue((ResultSet) o);
		else if(Blob.class.isAssignableFrom( o.getClass() ) )
			setValue( (Blob)o );
    else if(Clob.class.isAssignableFrom( o.getClass() ) )
      setValue( (Clob)o );
    else if ( o instanceof JsonElement ) 
      setValue( (JsonElement) o );		
		else
		{
		  vobject = checkObjectType( o ); 		  
		  type = WFRRuleType.OBJECT;
		}		
	}

	/**
	 * utility method checkObjectType convert any array into a list of
	 * objects and return them
	 * @param o
	 * @return
	 */
  private Object checkObjectType(Object o)
  {
    if (o == null)
      return null;
	
    // if this is an array,
    if (o.getClass().isArray() && !(o instanceof byte[]))
	    return convertToList(o);
	
    return o;
  }
  
  /**
   * method convertToList converts any kind of array into a list
   * 
   * @param o
   * @return
   */
  private List<Object> convertToList(Object o)
  {    
    List<Object> list = new ArrayList<Object>( Array.getLength( o ) );
    
    for(int i = 0; i < Array.getLength( o ); i++ )
      list.add( Array.get( o, i ) );
    
    return list;
  }

	/**
	 * method setObject sets the variable to a java object
	 * 
	 * @param object
	 */
	public void setObject(Object object)
	{
	  if(object == null)
	    setNull();
	  else
  	{
      vobject = checkObjectType( object ); 		  
      type = WFRRuleType.OBJECT;
  	}		
	}
	
	/**
	 * constructor that instantiate a new variable related to a Boolean value
	 * @param v
	 */
	public Variant(Boolean v)
	{
		setValue(v);
	}	
	
  /**
   * constructor that instantiate a new variable related to a boolean value
   * @param v
   */
  public Variant(boolean v)
  {
    this(Boolean.valueOf(v));
  }
	
	/**
	 * constructor that instantiate a new variable related to a date value
	 * 
	 * @param date
	 */
  public Variant(Date date)
  {
    setValue(date);
  }
  
  /**
   * constructor that instantiate a new variable related to a calendar value
   * 
   * @param calendar
   */
  public Variant(Calendar calendar)
  {
    setValue(calendar.getTime());
  }

	/**
	 * constructor that instantiate a new variable related to a double value
	 * @param number
	 */
	public Variant(Double number)
	{
		setValue(number);
	}

  /**
   * constructor that instantiate a new variable related to a double value
   * @param number
   */
  public Variant(double number)
  {
    this(Double.valueOf(number));
  }	

  /**
   * constructor that instantiate a new variable related to a float value
   * @param number
   */
  public Variant(Float number)
  {
    if (number == null)
      setNull();
    else
      setValue(number.doubleValue());
  }

  /**
   * constructor that instantiate a new variable related to a float value
   * @param number
   */
  public Variant(float number)
  {
    this(Float.valueOf(number));
  }
	
	/**
	 * constructor that instantiate a new variable related to a long value
	 * @param number
	 */
	public Variant(Long number)
	{
		setValue(number);
	}

  /**
   * constructor that instantiate a new variable related to a long value
   * @param number
   */
  public Variant(long number)
  {
    this(Long.valueOf(number));
  }
  
	/**
	 * constructor that instantiate a new variable related to a string value
	 * @param string
	 */
	public Variant(String string)
	{
		setValue(string);
	}	
	
	/**
	 * constructor that instantiate a new variable related to a StringBuilder value
	 * @param string
	 */
	public Variant(StringBuilder string)
	{
		setValue(string);
	}
	
	/**
	 * constructor that instantiate a new variable related to a StringBuffer value
	 * @param string
	 */
	public Variant(StringBuffer string)
	{
		setValue(new StringBuilder(string));
	}	
	
	/**
	 * instantiate a new variant related to a resultset
	 * @param resultset
	 */
	public Variant(ResultSet resultset)
	{
		setValue(resultset);
	}
	
	/**
	 * constructor that instantiate a new variable by cloning it
	 * @param v
	 * @throws WFRRuleException
	 */
	public Variant(Variant v) throws WFRRuleException	
	{
		if (v == null)
			setNull();
		else
		switch(v.getType())
		{
		  case DOUBLE : setValue(v.getDouble());
        break;
      case LONG : setValue(v.getLong());
        break;
		  case STRING : setValue(v.getStringBuilder());
    		break;
      case DATE : setValue( v.getDate());
        break;
      case RESULTSET : setValue( v.getResultSet());
        break;
      case BOOLEAN : setValue( v.getBoolean() );
        break; 		  
      case OBJECT : setValue( v.getObject() );
        break;
      default:
          setNull();   		  
		}
	}
		
	public Boolean isNull()
	{
	  return type == WFRRuleType.NULL;
	}
	
	/**
	 * method setNull set all the fields to null
	 */
	private void setNull()
	{
		this.type = WFRRuleType.NULL;
		this.vdouble = DOUBLE_ZERO;
		this.vlong = LONG_ZERO;
		this.vstr = STRING_CLEAN;
		this.vdate = DATE_1980;
		this.vrset = null;
		this.vbool = BOOLEAN_FALSE;
		vobject = null;
	}
	
	/**
	 * method setValue sets the value to a instance of a calendar
	 * 
	 * @param calendar
	 */
  private void setValue(Calendar calendar)
  {
    if (calendar == null)
      setNull();
    else
    {
      vdate = calendar.getTime();
      type = WFRRuleType.DATE;
    }
  }	
	
  /**
   * method setValue sets the value to a double value
   * 
   * @param value
   */
	private void setValue(Double value)
	{
	  if (value == null)
      setNull();
    else
    {
      vdouble = value;
      type = WFRRuleType.DOUBLE;
    } 
	}	
	
	/**
   * method setValue sets the value to a long value
   * 
   * @param value
   */
  private void setValue(Long value)
  {
    if (value == null)
      setNull();
    else
    {
      vlong = value;
      type = WFRRuleType.LONG;
    } 
  }	
	
	/**
   * method setValue sets the value to a boolean value
   * 
   * @param value
   */
  private void setValue(Boolean value)
  {
    if (value == null)
      setNull();
    else
    {
      vbool = value;
      type = WFRRuleType.BOOLEAN;
    } 
  } 	
	
  private void setValue(String value)
	{
    if ( value == null )
      setNull();
    else    
    {
      if ( value.length() == 0 )
        vstr = STRING_CLEAN;
      else
        vstr = new StringBuilder( value );
        
      type = WFRRuleType.STRING;        
    }  	
	}
	
	/**
	 * method setValue sets the value to the StringBuilder instance
	 * @param value
	 */
  private void setValue(StringBuilder value)
  {
    if (value == null)
      setNull();
    else
    {
      if (value.length() == 0 )
        vstr = STRING_CLEAN;
      else
        vstr = new StringBuilder( value );      
    
      type = WFRRuleType.STRING;
    }
  }	
	
	private void setValue(StringBuffer value)
  {
    if (value == null)
      setNull();
    else
      setValue( new StringBuilder( value ) );
  }	
	
  /**
   * method setValue sets the value to a resultset
   * @param resultset
   */
	private void setValue(ResultSet resultset)
	{
		if (resultset == null)
			setNull();
		else
		{
			vrset = resultset;
			type = WFRRuleType.RESULTSET;
		}
	}
	
	private void setValue(Date d)
	{
	  if (d == null)
	    setNull();
	  else
	  {
	    vdate = d;
	    type = WFRRuleType.DATE;
	  }
	}
	
	private void setValue(Clob blob )
	{
	  if (blob == null){
	    setNull();
	  }
	  else
	  {
	    try 
	    {
	      if ( blob instanceof oracle.sql.CLOB )
	      {
	    	oracle.sql.CLOB blob1 = (oracle.sql.CLOB) blob;
	        Reader st = blob1.getCharacterStream();
	        int i = -1;
	    	CharArrayWriter caw = new CharArrayWriter();
	        while(  (i = st.read())  != -1)
	        {
	          caw.write( i );
	        }
	        
	        vstr = new StringBuilder( new String(caw.toCharArray()) );
	        type = WFRRuleType.STRING;
	        
	        
	      }
	      else
	      {
	        vobject = blob.getSubString( 1, (int)blob.length() ).getBytes();

	        type = WFRRuleType.OBJECT;
	      }
	    } 
	    catch (SQLException e)
	    {
	      logger.error( e );	      
	    } catch (IOException e) 
	    {
		  logger.error( e );	      
		}
	  }
	} 	
	
	private void setValue(Blob blob )
	{
		if ( blob == null ){
            setNull();
		}
		
		else
		{
            try 
            {
                vobject = blob.getBytes( 1, (int)blob.length() );
            } 
            catch (SQLException e)
            {
                logger.error( e );
            }
            
            type = WFRRuleType.OBJECT;
		}
	} 
	
  /**
   * method setValue set the value to (mainly) a java regular object
   *  it also convert any array instance into a list
   * 
   * 
   * @param o the object that will be set
   * 
   */
	private void setValue(Object o)
	{	  
	  // first process the data objects
	  // which encapsulate a value object
	  if (o instanceof Data)
  	  o = ((Data)o).getValue();
	  
	  if (o == null)
	    setNull();
	  else
		if (o instanceof String)
		{
  		  if ( !checkJSObject(o) )
  		    setValue((String)o);
		}
    else if ( o instanceof Double )
      setValue((Double) o);
    else if ( o instanceof Long )
      setValue((Long) o);
    else if ( o instanceof Float )
      setValue(Double.valueOf( ((Float) o).doubleValue() ) );
    else if ( o instanceof Date )
    {
      setValue( (Date) o );		
    }		
    else if ( o instanceof ResultSet )
    {
      setValue( (ResultSet) o );
    }		  
		else if(o instanceof Boolean)
		  setValue( (Boolean)o );
		else if (o instanceof StringBuilder)
    {
      if ( !checkJSObject( o ) )
        setValue((StringBuilder)o);
    }
		else if(o instanceof StringBuffer)
		{
		  if ( !checkJSObject(o) )
	        setValue((StringBuffer)o);
		}			
		else
		{
	      vobject = checkObjectType( o );     
		  
		  type = WFRRuleType.OBJECT;
		}
	}
	
	/**
	 * method checkJSObject parses the value as json when it carries
	 * one of the recognized prefixes
	 * 
	 * @param o the value to check
	 * @return true if the value has been loaded as json
	 */
	private boolean checkJSObject(Object o)
	{
	  String s = o.toString();
	  
	  if ( s.startsWith( a.a( "" ) ) && s.endsWith( a.a( "" ) ) )
	  {
	    s = s.substring( 13, s.length() - 1 );
	    JsonElement element = new JsonParser().parse( s );
	    setValue( element );
	    return true;
	  }
	  
	  if ( s.startsWith( a.a( "" ) ) && s.endsWith( a.a( "" ) ) )
	  {
	    s = s.substring( 14, s.length() - 1 );
	    JsonElement element = new JsonParser().parse( s );
	    setValue( element );
	    return true;
	  }
	  
	  return false;
	}
	
	/**
	 * method manageDate sets the value to the date described by the string
	 * 
	 * @param s the date as a string
	 */
	private void manageDate(String s)
	{
	  Date d;
	  
	  if ( s.matches( a.a( "" ) ) )
	  {
	    s = s.substring( 9, s.length() - 1 );
	    d = new Timestamp( Long.parseLong( s ) );
	  }
	  else if ( Functions.isTime( s ) )
	    d = Functions.getTimeAsDate( s );
	  else
	    d = Functions.toDate( s, Resources.getThreadResources() );
	  
	  setValue( d );
	}
	
	public Variant append(Variant ... decimal) throws Exception
	{
	    if ( this == Variant.VARIANT_NULL )
            throw new Exception( a.a( "" ) );		
	    
		if ( isStatic() )
			throw new Exception(a.a(""));
		
		if ( type != WFRRuleType.STRING && 
		        type != WFRRuleType.NULL)
			throw new Exception(a.a(""));
		
		for ( Variant v : decimal )
		{
	          if ( type != WFRRuleType.NULL && vstr != STRING_CLEAN)
	            vstr.append( v.getStringBuilder() );
	          else          
	          {		    
	            setValue( v.getStringBuilder() );
	          }		    		    
		}
		
		return this;
	}
	
	/**
	 * method replaceAll replaces the matching occurrence of a string within the value
	 * 
	 * @param match
	 * 				the string that must be matched	
	 *
	 * @param replacement
	 * 			the string that must be used to replace the matches string
	 * 
	 * @throws Exception 
	 * 				when the variant is the null constant or is static		
	 * */
	public Variant replaceAll(String match, String replacement ) throws Exception
	{
	    if ( this == Variant.VARIANT_NULL )
            throw new Exception( a.a( "" ) );		
		
		if ( isStatic() )
			throw new Exception(a.a(""));
		
		StringBuilder v = getStringBuilder();
		int begIndex = 0;
		int beg, end;
		while (match.length() > 0 && (beg=v.indexOf(match, begIndex)) != -1 )
		{ 
			end = beg+match.length();
			begIndex = beg+replacement.length();
			
			if(beg >= 0 && end <= v.length())
				v.replace(beg, end, replacement);
		}
		
		if ( type != WFRRuleType.STRING )
		    setValue( v );		
		
		return this;
	}
	
	/**
     * method replaceFirst replaces the matching occurrence of a string within the value
     * 
     * @param match
     *          the string that must be matched 
     *
     * @param replacement
     *      the string that must be used to replace the matches string
     * 
     * @throws Exception 
     *          when the variant is the null constant or is static       
     * */
    public Variant replaceFirst(String match, String replacement ) throws Exception
    {
        if ( this == Variant.VARIANT_NULL )
            throw new Exception( a.a( "" ) );       
        
        if ( isStatic() )
            throw new Exception(a.a(""));
        
        StringBuilder v = getStringBuilder();

        int beg, end;
        beg = v.indexOf(match);
        end = beg+match.length();

        if(beg >= 0 && end <= v.length())
            v.replace(beg, end, replacement);
        
        if ( type != WFRRuleType.STRING )
            setValue( v );      
        
        return this;
    }
    
    /**
     * method getReducedString
     * 
     * @return the reduced representation of this variant
     */
    public VariantReducedInfo getReducedString()
    {
      return getReducedString(this, VALUE_MAX_CHARS);
    }
    
    /**
     * method getReducedString
     * 
     * @param maxAcceptableLength
     *      the maximum number of characters that are acceptable for 
     *      not generate an expanded element
     * @return the reduced representation of this variant
     */
    public VariantReducedInfo getReducedString(int maxAcceptableLength)
    {
      return getReducedString(this, maxAcceptableLength);
    }
    	
    /**
	 * method getReducedString
	 *
	 * @param v
	 * 			the source variant
	 * @return the reduced representation of the variant
	 * */	
	public VariantReducedInfo getReducedString(Variant v)
	{
		return getReducedString(v, VALUE_MAX_CHARS);
	}
	
  /**
   * method getReducedString
   * 
   *
   * @param value
   *      the source variant
   * @param maxAcceptableLength
   *      the maximum number of characters that are acceptable for 
   *      not generate an expanded element
   * @return the reduced representation of the variant
   * */ 
  public VariantReducedInfo getReducedString(Variant value, 
                                              int maxAcceptableLength)
  {
    VariantReducedInfo info = new VariantReducedInfo();

    // prepare the value object
    if(value.isNull())
    {
      info.value = "";
    }
    else
    {
      info.value = "";
      switch(value.type)
      {
        case DOUBLE : 
        case LONG : 
        case STRING : 
        case DATE : 
        case BOOLEAN : 
          info.value = value.getString();
          break;		    
        case OBJECT : 
          if (    value.vobject instanceof byte[] 
               || value.vobject instanceof Blob)
          {
            info.value = "[Binary]";
            info.reduced = true;
          }
          else if (    value.vobject instanceof Iterable<?>
                    || value.vobject.getClass().isArray())
          {
            info.value = "[Collection]";
      	    info.reduced = true;
          }
          else if (    value.vobject instanceof Map<?,?>)
          {
            info.value = "[Map]";
            info.reduced = true;
          }
          else if(value.vobject instanceof Clob)
          {
            info.value = value.getString();
          }
          else
          {
            info.value = a.a("") + value.vobject.getClass().getSimpleName() + "";
            info.reduced = true;	              
          }
          break;      
        case RESULTSET : 
          info.value = "[Table]";
          info.reduced = true;
          break;		    
      }
    }
    
    // check if maximum acceptable size must be taken care
    if(    !info.reduced
        && maxAcceptableLength > -1
        && info.value.length() > maxAcceptableLength)
    {	  
      info.reduced = true;
      info.value = info.value.substring(0, maxAcceptableLength) + a.a("");
    }    
    
    return info;
  } 	
	
	/**
	 * method getXMLString converts the variant into an XML readable string
	 * 
	 * @return the converted string 
	 * */	
	public String getXMLString()
	{
		return getXMLString(1);
	}

	/**
	 * method getXMLString converts the variant into an XML readable string
	 * 
	 * @param level the level
	 * 
	 * @return the converted string 
	 * */	
	private String getXMLString(int level)
	{
    // prepare the value object
		String value = "";
		String valueFormat = a.a( "" );
		String flowType = getType().getFlowName();
		String objectType = "";
    if(!this.isNull())
    {        
      switch(type)
      {
        case DOUBLE : 
        case LONG : 
        case STRING : 
        case DATE : 
        case BOOLEAN : 
          value = getString();
          break;		    
        case OBJECT : 
          objectType = vobject.getClass().getSimpleName();
          if(level > MAX_OBJECT_XML_LEVEL)
            value = this.getString();
          else if (vobject instanceof byte[])
          {

            value = Functions.encodeStringToBase64((byte[]) vobject);
            objectType = a.a( "" );
            valueFormat = a.a( "" );
          }
          else if(vobject.getClass().isArray())
          {
            value = getXMLIterable( (Object[])vobject, level );
            objectType = a.a( "" );
            valueFormat = a.a( "" );
          }
          else if(vobject instanceof Iterable<?>)
          {
            value = getXMLIterable((Iterable<?>)vobject, level);
            objectType = a.a( "" );
            valueFormat = a.a( "" );
          }
          else if(vobject instanceof Map<?,?>)
          {
            value = getXMLMap((Map<?,?>) vobject, 
                              vobject.getClass().getSimpleName(),
                              level);
            objectType = a.a( "" );
            valueFormat = a.a( "" );
          }
          else if (vobject instanceof Blob)
          {
          	Blob blob = (Blob) vobject;
            try 
            {
              value = Functions.encodeStringToBase64( 
                          blob.getBytes(1, (int)blob.length()) );
            }
            catch (SQLException e)
            {
              logger.error(e );
            }          	
            objectType = a.a( "" );
            valueFormat = a.a( "" );
          }
          else if(vobject instanceof Clob)
          {
          	Clob clob = (Clob) vobject;
            try 
            {
              value = clob.getSubString(1, (int)clob.length());
            }
            catch (SQLException e)
            {
              logger.error(e );
            }          	
            objectType = "";
          }
          else
      	  {
      	    value = getXMLMap( Functions.objectToMap( vobject ), 
      	                       vobject.getClass().getSimpleName(),
      	                       level );
      	    objectType = a.a( "" );
      	    valueFormat = a.a( "" );
      	  }
          break;      
        case RESULTSET : 
          String rowXml = getXMLResultSetCurrentRow();
          if(rowXml != null)
          {
            value = rowXml;
            valueFormat = a.a( "" );
            objectType = a.a( "" );
          }
          else
            value = "[Table]";	      
          break;		    
      }
    }           
		
		return Functions.formatMessage(DEBUG_XML_VARIABLE, 
		                                this.isNull(),
		                                valueFormat,
		                                flowType,
		                                objectType,
		                                // the hash code
		                                String.valueOf(hashCode()),
                                    // escape the value object                                                                              
		                                Functions.stringToXMLString(value));
	}
	
	
	private String getXMLMap(Map<?,?> anArray, String name, int level)
  {
    StringBuilder sb = new StringBuilder();
     
    sb.append(  DEBUG_XML_HEADER );
    
    sb.append( a.a( "" ) )
      .append( name )
      .append( a.a( "" ) );    

    if(anArray != null)
    {
  	  Set<?> keys = anArray.keySet();
  	  
      int i = 1;
      for(Object k : keys)
      {
    	if( (k != null) && (k instanceof String) && ((String) k).equals( a.a( "" ) ) )
    		continue;
    	
        Object o = anArray.get( k );
        
        sb.append( a.a( "" ) );
        
        sb.append( a.a( "" ) )
          .append( Functions.stringToXMLString( getReducedString(VariantPool.get(k)).value ) )
          .append( a.a( "" ) );
        // the key is a variant
  	    if(k instanceof Variant)
  	    {  	
  	      sb.append(  Functions.stringToXMLString(Variant.class.cast(k)
  	          									  .getXMLString(level+1)) );
  	    }
  	    else
  	    {
  	      sb.append(  Functions.stringToXMLString(VariantPool.get(k).getXMLString(level+1)) );
  	    }

  	    
        sb.append( a.a( "" ) );
      
        
        sb.append( a.a( "" ) )
          .append( Functions.stringToXMLString( getReducedString(VariantPool.get(o)).value ) )
          .append( a.a( "" ) );
  	    if(o instanceof Variant)
  	    {  	
  	      sb.append(  Functions.stringToXMLString(Variant.class.cast(o)
  	          									  .getXMLString(level+1)) );
  	    }
  	    else
  	    {
  	      sb.append(  Functions.stringToXMLString(VariantPool.get(o).getXMLString(level+1)) );
  	    }

        sb.append( a.a( "" ) );
        
        sb.append( a.a( "" ) );
        
        i++;
      }
    }
    
    sb.append( a.a( "" ) );
    return sb.toString();
  }	
	
	private String getXMLIterable(Iterable<?> collection, int level)
  {
    StringBuilder sb = new StringBuilder();
    
    sb.append(  DEBUG_XML_HEADER );
    
    sb.append( a.a( "" ) );
    
    if(collection != null)
    {
      int i = 1;
      for(Object o : collection)
      {
        sb.append( a.a( "" ) )
          .append( Functions.stringToXMLString( getReducedString(VariantPool.get(o)).value ) )
          .append( a.a( "" ) );
        if(o instanceof Variant)
        {
          sb.append(  Functions.stringToXMLString(Variant.class.cast(o)
                                                  .getXMLString(level+1)) );
        }
        else
        {
          sb.append(  Functions.stringToXMLString(VariantPool.get(o).getXMLString(level+1)) );
        }
        
        sb.append( a.a( "" ) );
        
        i++;
      }
    }
    
    sb.append( a.a( "" ) );
    return sb.toString();
  }
	
	private String getXMLIterable(Object[] anArray, int level)
  {
    if(anArray == null)
      return null;
    
    return getXMLIterable(Arrays.asList(anArray), level);
  }
	
	/**
	 * method setValue sets the value to a json element
	 * 
	 * @param element
	 */
  private void setValue(JsonElement element)
  {
    if ( element == null )
      setNull();
    else if ( element.isJsonNull() )
      setNull();
    else if ( element.isJsonArray() )
    {
      JsonArray array = element.getAsJsonArray();
      
      ArrayList<Object> list = new ArrayList<Object>(array.size())
        {
        private static final long serialVersionUID = -5842769661952492603L;

        @Override
        public String toString()
        {
          String s = super.toString();
          s = s.substring(1, s.length() - 1);
          return s;
        }
        
      };
      
      for( int i = 0; i < array.size(); i++)
        try
        {
          list.add( new Variant(array.get( i )).getObject() );
        }
        catch (WFRRuleException e)
        {
          logger.error(e);
        }
      
      setValue(list);
    }
    else if ( element.isJsonPrimitive() )
    {
      JsonPrimitive jsonPrimitive = element.getAsJsonPrimitive();
      
      if ( jsonPrimitive.isBoolean() )
        setValue(Boolean.valueOf( jsonPrimitive.getAsBoolean() ) );
      else if ( jsonPrimitive.isNumber() )
      {
        if ( jsonPrimitive.getAsDouble() == jsonPrimitive.getAsInt() )
          setValue(Long.valueOf(jsonPrimitive.getAsLong()) );
        else
          setValue(Double.valueOf( jsonPrimitive.getAsDouble() ) );
      }
      else
      {
        String s = jsonPrimitive.getAsString();
        
        if ( s.matches(a.a("") ) )
          manageDate( s );
        else
          setValue( s );      
      }
        
    }
    else
    {
      JsonObject jsonObject = element.getAsJsonObject();
      
      TreeMap<Object, Variant> map = new TreeMap<Object, Variant>();
      
      Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
      for (Iterator<Map.Entry<String, JsonElement>> iterator = entrySet.iterator(); iterator.hasNext();)
      {
        Map.Entry<String, JsonElement> entry = iterator.next();
        try
        {
          map.put(new Variant(entry.getKey()).getObject(), new Variant(entry.getValue()));
        }
        catch (WFRRuleException e)
        {
          logger.error(e);
        }
      }
      
      setValue(map);
    }    
  }	
  
  public Object toObject() throws ClassCastException, WFRRuleException
  {
    Object o = null;
    
    switch(type)
    {
      case DOUBLE : o = getDouble();
          break;
      case LONG :  o = getLong();
          break;          
      case DATE : o = getDate();
          break;
      case BOOLEAN : o = getBoolean();
          break;
      case RESULTSET: o = getResultSet();
          break;
      case STRING : 
    		  o = getString();
          break;
      case OBJECT :
    	  o = vobject;
    		  break;
    }    
    
    return o;
  }

  public Object toObject(Class<?> returnClass) throws Exception
  {
    // any value fits a general target: it keeps its own type
    if(returnClass == Object.class)
    {
      return toObject();
    }
    // the string will be managed as the standard constructors
    else if(returnClass.isAssignableFrom( String.class ))
    {
          return getString();
    }    
    // big integer
    else if(BigInteger.class.isAssignableFrom(returnClass))
    {
      return new BigInteger(toString());
    }
    // big decimal
    else if(BigDecimal.class.isAssignableFrom(returnClass))
    {
      return new BigDecimal(getDouble().doubleValue());
    }        
    // byte
    else if(returnClass.isAssignableFrom( byte.class ))
    {
      return new Byte(getLong().byteValue());
    }
    // boolean    
    else if(returnClass.isAssignableFrom( boolean.class ))
    {
      return getBoolean();
    }
    // double
    else if(returnClass.isAssignableFrom( double.class ))
    {
      return getDouble();
    }    
    // float
    else if(returnClass.isAssignableFrom( float.class ))
    {
      return new Float(getDouble().floatValue());
    }
    // int    
    else if(returnClass.isAssignableFrom( int.class ))
    {
      return new Integer(getLong().intValue());
    }
    // long    
    else if(returnClass.isAssignableFrom( long.class ))
    {
      return getLong();
    }
    // short    
    else if(returnClass.isAssignableFrom( short.class ))
    {
      return new Short(getLong().shortValue());
    }
    // number    
    else if(returnClass.isAssignableFrom( Number.class ))
    {
      if(type  == WFRRuleType.LONG)
        return getLong();
      else
        return getDouble();
    }
    // date
    else if(returnClass.isAssignableFrom( Date.class ))
    {
      return getDate();
    }
    // boolean
    else if(returnClass.isAssignableFrom( Boolean.class ))
    {
      return getBoolean();
    }
    // calendar
    else if(returnClass.isAssignableFrom( Calendar.class ))
    {
      Calendar c = Calendar.getInstance();
      c.setTime( getDate() );
      return c;
    }            
    else if(returnClass.isArray())
    {
      return toArray(returnClass, false);
    }    
    else if(   vobject instanceof Map<?,?>
            && !Map.class.isAssignableFrom(returnClass))
    {
      try
      {
        Object instance;
        Map<?,?> values = (Map<?,?>)vobject;
        
        // so this variable contains a map, but the result class is not a descendant of map
        // so this map will be converted into a java object
        Map<String, Method> methods = new TreeMap<String, Method>(String.CASE_INSENSITIVE_ORDER);
        
        // pick up all the possible methods
        for(Method m : returnClass.getMethods())
        {
          // keep the matching methods that take exactly one parameter
          if(    m.getName().startsWith(a.a( "" ))
              && m.getParameterTypes().length == 1)
              methods.put(m.getName().substring(3), m);
        }
        
        Constructor<?> constructor = returnClass.getConstructor();
        instance =  constructor.newInstance();
        
        Iterator<?> it = values.keySet().iterator();
        
        while(it.hasNext())
        {
          String key = (String) it.next(); 
          
          if(methods.containsKey( key ))
          {
            Variant v = new Variant(values.get(key));
            
            // get the argument
            methods.get( key ).invoke( instance, v.toObject(methods.get( key ).getParameterTypes()[0]) );                  
          }
        }    
        
        return instance;     
      }
      catch (Exception e) 
      {
        logger.error(e);
      } 
    }        
    // not basic types, it is probably  a factory object
    else if(type == WFRRuleType.STRING && hasFactory(returnClass.getName()))
    {
    	Method method = getFactoryParser(returnClass.getName());
        XMLStreamReader reader = StAXUtils.createXMLStreamReader(new ByteArrayInputStream(getString().getBytes()));
         
         return method.invoke(null, reader);
    }
    // byte
    else if(returnClass.isAssignableFrom( Byte.class))
    {
      return new Byte(getLong().byteValue());
    }
    // double
    else if(returnClass.isAssignableFrom( Double.class))
    {
      return getDouble();
    }
    //float
    else if(returnClass.isAssignableFrom(Float.class))
    {
      return getDouble().floatValue();
    }    
    // integer
    else if(returnClass.isAssignableFrom(Integer.class))
    {
      return getLong().intValue();
    }
    // long
    else if(returnClass.isAssignableFrom( Long.class))
    {
      return new Long(getLong().longValue());
    }
    else if(returnClass.isAssignableFrom(Short.class))
    {
      return getLong().shortValue();
    }
    
    // else use a common approach
    return toObject();
  }
  
  public static Method getFactoryParser(String methodName) throws NoSuchMethodException, ClassNotFoundException
  {
	  Class<?> factory = getFactory(methodName);
	  
	  return factory.getMethod(a.a(""), XMLStreamReader.class);
  }
  
  public static Class<?> getFactory(String methodName) throws ClassNotFoundException
  {
    return WebrunClassLoader.forName(methodName + a.a( "" ));    
  }
  
  public static boolean hasFactory(String methodName)
  {
	try{
		getFactoryParser(methodName);
	} catch (Exception e){
		return false;
	}
	return true;
  }
  
  public Object toArray(Class<?> returnClass) throws Exception
  {
    return toArray(returnClass, true);
  }  
  
  /**
   * method toArray converts a possible arrayed class into an object that contains
   * all the elements of the arrayed variable
   *  
   * @param returnClass
   * @return
   * @throws Exception
   */
  public Object toArray(Class<?> returnClass, boolean forceEcapsulation) throws Exception
  {
    // so if this is an array for example
    // String[].class (not String.class)
    // returnClass must be converted to the 
    // internal object class  
    if(returnClass.isArray())
    {
      returnClass = returnClass.getComponentType();
    }
    
    Object array = null;
    
    // now I want to create an arry
    // with the same array class and size
    // of the collection object
    Object value = getObject();
    
    // the value is null,
    // so returns an empty array
    if(value == null)
    {
      array = Array.newInstance( returnClass, 0 );
    }
    else
    {
      // the data is already contained into an array,
      // so I can return it 
      // without any additional manipulation
      if(value.getClass().isArray())
      {
        array = value;
      }
      // this is a list of objects,
      // so I create an array of the desired size
      else if(value instanceof List<?>)
      {
        List<?> list = (List<?>)value;
        
        array = Array.newInstance( returnClass, list.size() );
        
        for(int i = 0; i < list.size(); i++)
        {
          // now I need to put each element into an array 
          if(forceEcapsulation)
          {
            Array.set( array, i, VariantPool.get( list.get( i ) ) );
          }
          else
          {
            if(list.get( i ) instanceof Variant)
              Array.set( array, i, ((Variant)list.get( i )).toObject(returnClass) );
            else
              Array.set( array, i, list.get( i ) );
          }
        }
      }
      // now you can be sure that the object you are managing is single
      else
      {                  
        // create the instance           
        array = Array.newInstance( returnClass, 1);             
        
        // set the object
        Array.set( array, 0, value );
      }     
    }
    
    return array;
  }  
  
  public Object getObject() throws WFRRuleException
  {
    return toObject();
  }  
	
	/**
	 * method getType gets the type of the variable
	 * 
	 * @return the returned wfr rule type
	 * */	
	public WFRRuleType getType()
	{
		return type;
	}
	
	/**
	 * method setType sets the type of the variable
	 * 
	 * @param type
	 * the new wfr rule type
	 * 
	 * */	
	public void setType(WFRRuleType type)
	{
		this.type = type; 
	}	
  
  /**
   * method getXMLResultSetCurrentRow returns an xml version of the current 
   * row contained into the resultset
   * 
   * @return
   */
  public String getXMLResultSetCurrentRow()
  {
    boolean hasData = false;
    
    String value = null;
    
    // it is not a resulset
    if(this.type != WFRRuleType.RESULTSET || vrset == null)
      return null;

    hasData = DBConnection.resultSetHasData(vrset);
    
    StringBuilder header = new StringBuilder();
    StringBuilder fields = new StringBuilder();
    
    StringBuilder sb = new StringBuilder();
    
    sb.append( a.a( "" ) );    
    
    // now extract some info about the resultset
    try
    {
      ResultSetMetaData rsmd = vrset.getMetaData();
      String tableName = Functions.stringToXMLString(rsmd.getTableName(1));
      if(   tableName == null 
         || tableName.trim().length() == 0)
        tableName = a.a( "" );
      
      String entityName = Functions.stringToXMLString(rsmd.getCatalogName(1));
      if(   entityName == null 
         || entityName.trim().length() == 0)
        entityName = a.a( "" );            
      
      // create the table headers
      String tableHeader = Functions.formatMessage(DEBUG_XML_ENTITY, tableName, entityName);    
      
      header.append( a.a( "" ) );      
      header.append( tableHeader );      
      
      fields.append( a.a( "" ) );
      if(hasData)
      {
        fields.append( a.a( "" ) );
      }      
      
      // for each column of the table
      for(int i = 1; i <= rsmd.getColumnCount(); i++)
      {
        String columnName = Functions.stringToXMLString(rsmd.getColumnName(i));
        String columnLabel = Functions.stringToXMLString(rsmd.getColumnLabel(i));
        String columnType = rsmd.getColumnTypeName(i);
        int jdbcColumnType = rsmd.getColumnType( i );
        int precision = 0;
        int scale = rsmd.getScale( i );
        try
        {
          precision = rsmd.getPrecision( i );
        }
        catch (Exception e)
        {
          logger.error(e );
        }
        
        String s = "";
        String p = "";
        String sc = "";
        boolean isDate = Functions.isSQLDate(jdbcColumnType);
        boolean isTimestamp = Functions.isSQLTimestamp(jdbcColumnType);
        boolean isTime = Functions.isSQLTime(jdbcColumnType);
      
        if(columnType.equalsIgnoreCase( a.a( "" ) ) || jdbcColumnType == Types.CLOB)
        {
          s = a.a( "" );
          columnType = a.a( "" );
        }
        else
        if(Functions.isSQLInteger(jdbcColumnType, scale, precision))
        {
          s = a.a( "" );
          columnType = a.a( "" );
        }
        else if(Functions.isSQLDouble(jdbcColumnType, scale, precision))
        {
          s = a.a( "" );
          sc = a.a( "" );
          columnType = NATIVE_TYPE_FLOAT;
        }
        else if(Functions.isSQLNumeric(jdbcColumnType, scale, precision))
        {
          p = a.a( "" ) + precision + a.a( "" );
          sc = a.a( "" ) + scale + a.a( "" );
          columnType = NATIVE_TYPE_FLOAT;
        }
        else if(Functions.isSQLBoolean(jdbcColumnType))
        {
          columnType = a.a( "" );
        }
        else if(isDate)
        {
          columnType = a.a( "" );
        }
        else if(isTimestamp)
        {
          columnType = a.a( "" );
        }
        else if(isTime)
        {
          columnType = a.a( "" );
        }        
        else if (   jdbcColumnType != Types.BINARY 
                 && jdbcColumnType != Types.BLOB
                 && jdbcColumnType != Types.VARBINARY
                 && jdbcColumnType != Types.LONGVARBINARY)
        {
          columnType = a.a( "" );
          s = a.a( "" ) + rsmd.getColumnDisplaySize(i) + a.a( "" );
        }
        else
        {
          columnType = a.a( "" );
        }
        
        
        String attribute = Functions.formatMessage(DEBUG_XML_ATTRIBUTE,
                                                    columnName,
                                                    columnLabel,
                                                    columnType,
                                                    s,
                                                    p,
                                                    sc);

        header.append( attribute );
        
        // if there is at least a row
        if(hasData)
        {
          String f = "";

          Object o = vrset.getObject(i);
          
          boolean isnull = (o == null);
      
          // now manage the field and create it
          if(!isnull)
          {
            if( o instanceof byte[] )
              f = Functions.encodeStringToBase64( (byte[]) o );
            else if( isDate )
              f = new SimpleDateFormat( a.a( "" ) ).format( vrset.getDate(i));
            else if( isTimestamp )
              f = new SimpleDateFormat( a.a( "" ) ).format( vrset.getTimestamp(i));
            else if( isTime )
              f = new SimpleDateFormat(a.a( "" )).format(vrset.getTime(i));
            else
              f = Functions.stringToXMLString(o.toString());
          }
  
          String field = Functions.formatMessage(DEBUG_XML_FIELD, 
                                                    columnName,
                                                    isnull,
                                                    f);       
          
          fields.append( field );
        }
      }
      
      if(hasData)
      {
        fields.append( a.a( "" ) );      
      }        
      
      fields.append( a.a( "" ) );
      
      header.append( a.a( "" ) );
      header.append( a.a( "" ) );
      sb.append( header ); 
      sb.append( fields );      
    }
    catch(SQLException sqle)
    {
      
    }

    sb.append( a.a( "" ) );   
    
    value = sb.toString();
    
    return value;
  }
	
	/**
	 * method getString gets the value of the wfrvariable converted to a string
	 * 
	 * @return the value of the variable converted into a string
	 * */	
	public String getString()
	{
		String str = null;
		switch(type)
		{
		  case DOUBLE:
		  {
        Resources res = Resources.getThreadResources();
        NumberFormat nf = NumberFormat.getNumberInstance(res.getLocale());
        nf.setGroupingUsed(false);
        nf.setMaximumFractionDigits(Integer.MAX_VALUE);
        
		    str = nf.format(vdouble); 
		  }
      break;
		  case LONG : str = String.valueOf(vlong);
				break;
			case STRING : str = vstr.toString();
				break; 
			case DATE :	
        if ( vdate != null )
        {
          Calendar calendar = Calendar.getInstance();            
          calendar.setTime(vdate);
          
          Resources res = Resources.getThreadResources();
            
          SimpleDateFormat dateFormat = new SimpleDateFormat( res.getDateTimePattern());
          str = dateFormat.format(calendar.getTime());              
        }
        else
          str = "";
   				break;
     case RESULTSET :
        str = a.a( "" );
        break;					 
     case BOOLEAN : str = (vbool ? "true" : a.a( "" ));
      break;     
      
     case OBJECT : 
     if(vobject instanceof Blob)
     {
    	 Blob blob = (Blob) vobject;
    	 
    	 try {
			return new String(blob.getBytes(1, (int)blob.length()));
		} catch (SQLException e) {
			logger.error(e );
		}
     }
     else if(vobject instanceof Clob)
     {
	 Clob blob = (Clob) vobject;

    	 try {
			return blob.getSubString(1, (int)blob.length());
		} catch (SQLException e) {
			logger.error(e );
		}       
     }
     str = vobject.toString();
     break;
										
		 default:
			 str = "";
		}
		
		return str;
	}
	
	/**
	 * method getStringBuilder gets the value of the wfrvariable as a StringBuilder,
	 * the internal one when the variable is a string
	 * 
	 * @return the value of the variable as a StringBuilder
	 * */
	public StringBuilder getStringBuilder()
	{
	  if(type == WFRRuleType.STRING)
	    return vstr;
	  
	  return new StringBuilder(getString());
	}
	
	/**
	 * method appendTo appends the value of the wfrvariable to the given builder
	 * 
	 * @param sb the builder
	 * @return the builder
	 * */
	public StringBuilder appendTo(StringBuilder sb)
	{
	  if(type == WFRRuleType.STRING)
	  {
	    if ( vstr != null )
	      return sb.append( vstr );
	    else
	      return sb;
	  }
	  return sb.append( toString() );
	}
	
	/**
	 * method getTrimString gets the value of the wfrvariable converted to a string with
	 * leading and trailing space characters removed
	 * 
	 * @return 
	 * 			the value of the variable converted into a string and trimmed
	 * */	
	public String getTrimString()
	{
		return getString().trim();
	}	
	
	/**
	 * method toString gets the value of the wfrvariable converted to a string
	 * 
	 * @return 
	 * 			the value of the variable converted into a string
	 * */	
	@Override
  public String toString()
	{
    return getString();		
	}
	
	/**
   * method isNumeric returns true if the variable is a number
	 * 
	 * @return true if the variable is a number
	 * */		
	public Boolean isNumeric()
	{
		return type == WFRRuleType.DOUBLE 
		        || type == WFRRuleType.LONG 
		        || (type == WFRRuleType.OBJECT && vobject instanceof Number);
	}	
	
	/**
	 * method getStringSize gets the length of the string
	 * 
	 * @return the string size
	 * */	
  public int getStringSize()
  {
    if(type == WFRRuleType.STRING)    
    {
      if ( vstr != null )
        return vstr.length();
      else
        return 0;
    }
    return toString().length();
  }	
	
	/**
	 * method getBoolean gets the value of the wfrvariable converted to a boolean if possible
	 * 
	 * @return the value of the variable converted into a boolean
	 * 			with possible value : true, false
	 * 
	 * @throws WFRRuleException
	 * 			if the conversion is not possible
	 * */	  
  public Boolean getBoolean() throws WFRRuleException
  {
          Boolean bln = false;
          switch(type)
          {
            case DOUBLE:
              bln = vdouble > 0;
              break;
            case LONG : bln = vlong > 0;
              break;
            case STRING : 
              String str = vstr.toString();
              str = ((str.equals( "" )
                    || str.equalsIgnoreCase( "" )
                    || str.equalsIgnoreCase( a.a( "" ) )
                    || str.equalsIgnoreCase( a.a( "" )  )
                    || str.equalsIgnoreCase( a.a( "" ) )
                    || str.equalsIgnoreCase( "true" )) ? a.a( "" ) : a.a( "" ));
              bln = Boolean.valueOf(str);
              break;            
            case BOOLEAN :
              bln = vbool;
              break;
            case OBJECT :
              if(vobject instanceof Boolean)
                bln = (Boolean) vobject;
              else
          		 bln = false;
              break;
            case RESULTSET :
              throw new WFRRuleException(ExceptionMessage.ERROR_BOOLEAN_CONVERSION, ExceptionMessage.LABEL_TABLE);
          }
          
          return bln;
  } 		
	
	/**
	 * method getLong gets the value of the wfrvariable converted to a long if possible
	 * 
	 * @return the value of the variable converted into a long
	 * 
	 * @throws WFRRuleException
	 * 			if the conversion is not possible
	 * */
	public Long getLong() throws WFRRuleException
	{
		Long l;
		switch(type)
		{
			case DOUBLE: l = getDouble().longValue(); 
				break;
			case LONG : l = vlong; 
				break;
			case STRING :
				Number number = Functions.toNumber(vstr.toString());
				if (number == null)
					throw new WFRRuleException(ExceptionMessage.ERROR_LONG_CONVERSION, vstr);				
				l = number.longValue();
				break;
			case DATE: l = vdate.getTime(); 
				break;		
			case RESULTSET:
				throw new WFRRuleException(ExceptionMessage.ERROR_DOUBLE_CONVERSION, ExceptionMessage.LABEL_TABLE);
			case BOOLEAN : l = (vbool ? 1L : 0L);
				break;
			case OBJECT :
		       if(vobject instanceof Number)
		        l = ((Number)vobject).longValue();
		       else
		    	   l = 0L;
	            break;
      default:
          l = 0L;  			
		}
		return l; 
	}	
		
	
	
	/**
	 * method getDouble gets the value of the wfrvariable converted to a double if possible
	 * 
	 * @return the value of the variable converted into a double
	 * 
	 * @throws WFRRuleException
	 * 			if the conversion is not possible
	 * */
	public Double getDouble() throws WFRRuleException
	{
		Double d;	
		switch(type)
		{
			case DOUBLE : d = vdouble;
				break;
			case LONG : d = vlong.doubleValue();
			  break;
			case STRING : Number number = Functions.toNumber(vstr.toString());
				if (number == null)
					throw new WFRRuleException(ExceptionMessage.ERROR_DOUBLE_CONVERSION, vstr);				
				d = number.doubleValue();
				break;
			case DATE: d = Double.valueOf(vdate.getTime()); 
				break;
			case BOOLEAN : d =  vbool ? 1D : 0D;
				break;				
			case RESULTSET:
				throw new WFRRuleException(ExceptionMessage.ERROR_DOUBLE_CONVERSION, ExceptionMessage.LABEL_TABLE);
			case OBJECT :
		       if(vobject instanceof Number)
		        d = ((Number)vobject).doubleValue();
		       else
            d = 0D;
              break;
			default:
				d = 0D;
		}
		return d;
	}	
	
	/**
	 * method getDate gets the value of the wfrvariable converted to a date if possible
	 * 
	 * @return the date retrieved from the variable
	 * */	
  public Date getDate() throws WFRRuleException
  {
    Date d;
    switch(type)
    {
      case DOUBLE :
        d = new Date(Math.round(vdouble));
        break;
      case LONG :
        d = new Date(vlong);
        break;
      case STRING :
        d = Functions.toDate(vstr.toString(), Resources.getThreadResources());
        break;
      case DATE:
        d = vdate;
        break;      
      case RESULTSET:
        throw new WFRRuleException(ExceptionMessage.ERROR_DOUBLE_CONVERSION, ExceptionMessage.LABEL_TABLE);
      case OBJECT :
         if(vobject instanceof Date)
          d = (Date) vobject;
         else
           d = Functions.toDate(vobject.toString(), Resources.getThreadResources());
         
         if(d == null)
           throw new WFRRuleException(ExceptionMessage.ERROR_VALUE_MUST_BE_DATE, vobject.toString());
            
         break;
        
      default:
        throw new WFRRuleException(ExceptionMessage.ERROR_NULL_CONVERSION_NOT_ALLOWED);
    }
    return d;  
  } 	
	
	/**
	 * method setDate sets the variable related to variable
	 * 
	 * @param date
	 * 			the new date value
	 * */		
	public void setDate(Date date)
	{
	  VariantPool.remove( this.vdate );
	  
		if ( date == null )
		{
			setNull();
		}
		else
		{
			vdate = date;
			type = WFRRuleType.DATE;			
		}
	}
	
	/**
	 * method setString sets the variable related to string
	 * 
	 * @param string
	 * 			the new string value
	 * */		
	public void setString(String string)
	{
	  VariantPool.remove( vstr.toString() );
	  
    if ( string == null )
    {
      setNull();
    }
    else
    {
      vstr = new StringBuilder( string );
      type = WFRRuleType.STRING;      
    }		
	}	
	
	/**
	 * method setLong sets the variable related to long
	 * 
	 * @param l
	 * 			the new long value
	 * */	
	public void setLong(Long l)
	{
	  VariantPool.remove( vlong );
	  
		if ( l == null )
		{
			setNull();
		}
		else
		{
			vlong = l;
			type = WFRRuleType.LONG;			
		}		
	}
	
	/**
	 * method setDouble sets the variable related to double
	 * 
	 * @param d
	 * 			the new double value
	 * */		
	public void setDouble(Double d)
	{
	  VariantPool.remove( vdouble );
	  
		if ( d == null )
		{
			setNull();
		}
		else
		{
			vdouble = d;
			type = WFRRuleType.DOUBLE;			
		}		
	}
	
	/**
   * method setResultSet sets the variable related to a resultset
   * 
   * @param rset
   *      the new resultset instance
   */ 
  public void setResultSet(ResultSet rset)
  {
    if(rset == null)
      setNull();
    else
    {
      vrset = rset;
      type = WFRRuleType.RESULTSET;     
    }   
  }	
	
  /**
   * method getResultSet returns a result set instance if
   * the variant is a result set type 
   * 
   * @return
   * @throws WFRRuleException
   */
  public ResultSet getResultSet() throws WFRRuleException
  {
    if(type != WFRRuleType.RESULTSET)
    {
      throw new WFRRuleException(ExceptionMessage.ERROR_DEFINE_VALUE_TABLE_OBJECT );
    }
  
    return vrset;
  
  }
	
	/**
	 * method not, negates the value related to this variable
	 * 
	 * @throws WFRRuleException
	 * if the value cannot be converted
	 * */	  	
	public void not() throws WFRRuleException
	{
		switch(type)
		{
			case DOUBLE : setValue(-getDouble());
					break;
			case LONG : setValue(-getLong());
			  break;
			case STRING : setValue(Double.valueOf(-getDouble().doubleValue()));
					break;
			case BOOLEAN : setValue(!getBoolean());
					 break;	
			case DATE:
			case RESULTSET : // do nothing
			default:			
		}
	}
	
  /**
   * method compareTo compares the values of a variant and another
   * 
   * @param v
   *      the other variant   
   * @return
   *      an index that represents the position of the object compared to another
   * */
	@Override
  public int compareTo(Variant v) throws ClassCastException
	{
		int result = -1;
      
		try
		{
		  if(type == WFRRuleType.NULL && v == null)
        result = 0;
      else if(type == WFRRuleType.NULL && v != null)
      {
        if(v.getType() == WFRRuleType.NULL)
          result = 0;
        else
          result = -1;
      }
      else if(type != WFRRuleType.NULL && v == null)
        result = -1;
      // none of the objects is null					
			else
			switch(type)
			{
				case DOUBLE :					
					if ( vdouble.doubleValue() == v.getDouble().doubleValue() )
						result = 0;
					else if ( vdouble > v.getDouble() )
						result = 1;
					else result = -1;
					break;
				case LONG :					
          if ( vlong.longValue() == v.getLong().longValue() )
            result = 0;
          else if ( vlong > v.getLong() )
            result = 1;
          else result = -1;          
				  break;
				case STRING :			
					result = vstr.toString().compareTo( v.getString() );
					break;
				case DATE:
				  try
				  {
				    result = vdate.compareTo( v.getDate() );
				  }
				  catch(Exception e)
				  {
				    result = -1;
				  }
				  break;
				case BOOLEAN :
					result = (vbool.booleanValue() == v.getBoolean().booleanValue()) ? 0 : -1; 
					break;
				case RESULTSET:									
					result = vrset == v.getResultSet() ? 0 : -1;		
					break;
        case OBJECT:
    			if ( vobject.equals( v.getObject() ) )
    				result = 0;
    			else if(vobject instanceof Comparable)
    			{
    			  result = Comparable.class.cast(vobject).compareTo( v.getObject() );
    			}
    			else result = -1;
    			break;  
			}
		}
		catch ( Exception e)
		{				
			logger.error("SYSTEM", "", e);
		}
		return result;
	}
  
  public void setStatic( boolean staticVariant ) {
    this.staticVariant = staticVariant;
  }
  
  public boolean isStatic() {
    return this.staticVariant;
  }
  
  public String mapToJs(Map<?,?> anArray)
  {
    StringBuilder vctBuffer = new StringBuilder();
    
    if ( anArray == null || anArray.size() == 0 )
      vctBuffer.append(a.a( "" ) );
    else
    {

      vctBuffer.append( a.a( "" ) );
      
      for( Iterator<?> it = anArray.keySet().iterator(); it.hasNext();)
      {
          Object key = it.next();
          vctBuffer.append( a.a( "" ) );
          // print the first
          if(key instanceof Variant)
        	  vctBuffer.append( ((Variant)key).toJS() );
          else 
        	  vctBuffer.append( new Variant(key).toJS() );
          vctBuffer.append( a.a( "" ) );
          // print the other
          Object value = anArray.get( key );
          if(value instanceof Variant)
        	  vctBuffer.append( ((Variant)value).toJS() );
          else 
        	  vctBuffer.append( new Variant(value).toJS() );
          vctBuffer.append( a.a( "" ) );
      }    
      
      return vctBuffer.toString();
    }          
    
    return vctBuffer.toString();
  }  
  
  public String iterableToJs(Object[] anArray)
  {
    if(anArray == null)
      return a.a( "" );
    
    return iterableToJs(Arrays.asList(anArray));
  }
  
  public String iterableToJs(Iterable<?> anArray)
  {
    StringBuilder vctBuffer = new StringBuilder();
    
    vctBuffer.append( "" );
    
    if ( anArray != null )
    {
      boolean first = true;

      for( Iterator<?> it = anArray.iterator(); it.hasNext();)
      {
          Object value = it.next();
          
          if(!first)
            vctBuffer.append(a.a("") );
          else
            first = false;
          
          if(value instanceof Variant)
          	vctBuffer.append( ((Variant)value).toJS() );
          else 
          	vctBuffer.append( new Variant(value).toJS() );
      }    
      
      return vctBuffer.toString();
          
    }
    
    vctBuffer.append( "" );
    
    return vctBuffer.toString();
  }  
  
  /**
   * method getJNAType returns the correct class type related to the
   * java class objecxt type
   * 
   * @param classType
   * @return
   * @throws WFRException 
   */
  public static Class<?> getJNAType(String classType) throws WFRException
  {
    Class<?> type = null;
    
    if(   classType.equals(NATIVE_TYPE_CHARARRAY)
       || classType.equals(NATIVE_TYPE_LPCSTR))  
    {
      type = String.class;
    }
    else if(   classType.equals( NATIVE_TYPE_INT )
            || classType.equals( NATIVE_TYPE_DWORD ))
    {
      type = Integer.class;
    }
    else if(classType.equals( NATIVE_TYPE_BOOL ))
    {
      type = Boolean.class;
    }
    else if(   classType.equals( NATIVE_TYPE_CHAR )
            || classType.equals(NATIVE_TYPE_BYTE )
            || classType.equals(NATIVE_TYPE_TCHAR ))
    {
      type = Byte.class;
    }  
    else if(   classType.equals(NATIVE_TYPE_SHORT)
            || classType.equals(NATIVE_TYPE_WORD))
    {
      type = Short.class;
    }      
    else if(classType.equals( NATIVE_TYPE_WCHAR ))
    {
      type = Character.class;
    }        
    else if(classType.equals( NATIVE_TYPE_LONG))
    {
      type = NativeLong.class;
    }
    else if(classType.equals( NATIVE_TYPE_LONG64))
    {
      type = Long.class;
    }      
    else if(classType.equals( NATIVE_TYPE_FLOAT ))
    {
      type = Float.class;
    }
    else if(classType.equals( NATIVE_TYPE_DOUBLE ))
    {
      type = Double.class;
    }
    else if(   classType.equals( NATIVE_TYPE_POINTER ) 
            || classType.equals( NATIVE_TYPE_LPVOID )
            || classType.equals( NATIVE_TYPE_HANDLE )
           )
    {
      type = Pointer.class;
    }
    else
    {
      throw new WFRException(ExceptionMessage.ERROR_UNSUPPORTED_NATIVE_TYPE, classType);
    }
    
    return type;
  }
  
  public Object getJNAValue(String type) throws Exception
  {
    if(   type.equals(NATIVE_TYPE_CHARARRAY)
       || type.equals(NATIVE_TYPE_LPCSTR))    
    {
      return getString();
    }
    else if(   type.equals( NATIVE_TYPE_INT )
            || type.equals( NATIVE_TYPE_DWORD ))
    {
      return Integer.valueOf(getDouble().intValue());
    }
    else if(type.equals( NATIVE_TYPE_BOOL ))
    {
      return getBoolean();
    }
    else if(   type.equals( NATIVE_TYPE_CHAR )
            || type.equals(NATIVE_TYPE_BYTE )
            || type.equals(NATIVE_TYPE_TCHAR ))
    {
      return Byte.valueOf(getDouble().byteValue());
    }      
    else if(   type.equals(NATIVE_TYPE_SHORT)
            || type.equals(NATIVE_TYPE_WORD))
    {
      return Short.valueOf(getDouble().shortValue());
    }        
    else if(type.equals( NATIVE_TYPE_WCHAR ))
    {
      return Character.valueOf(getString().charAt(0));
    }          
    else if(type.equals( NATIVE_TYPE_LONG))
    {
      return new NativeLong(getLong().longValue());
    }
    else if(type.equals( NATIVE_TYPE_LONG64))
    {
      return getLong();
    }          
    else if(type.equals( NATIVE_TYPE_FLOAT ))
    {
      return Float.valueOf(getDouble().floatValue());
    }
    else if(type.equals( NATIVE_TYPE_DOUBLE ))
    {
      return getDouble();
    }
    else if(   type.equals( NATIVE_TYPE_POINTER ) 
            || type.equals( NATIVE_TYPE_LPVOID )
            || type.equals( NATIVE_TYPE_HANDLE )
           )
    {
      return Pointer.createConstant(getLong().longValue());
    }
    else
    {
      throw new WFRException(ExceptionMessage.ERROR_UNSUPPORTED_NATIVE_TYPE, type);
    }
  }
  
  public class VariantReducedInfo
  {
    String value;
    boolean reduced;
  }
  
  public String toJS()
  {
    StringBuilder sb = new StringBuilder();
      switch(this.type)
      {
	    case DOUBLE :
	      sb.append( this.vdouble.doubleValue() );
	      break;
        case LONG : sb.append( this.vlong.longValue() );
          break;
        case STRING :
          sb.append( a.a( "" ) ).append(Functions.stringToJs( this.vstr.toString()))
          .append( a.a( "" ));
          break;	
        
        case RESULTSET :
          Map<String, Variant> m = new HashMap<String, Variant>();
          
          ResultSetMetaData meta;
          try
          {
            meta = this.vrset.getMetaData();
            for(int i = 1; i <= meta.getColumnCount(); i++)
            {
              m.put( meta.getColumnName( i ), new Variant(vrset.getObject( i )) );
            }
          }
          catch (SQLException e)
          {
            logger.error( e );
          }
          
          sb.append( mapToJs( m ) );
          
          break;    
          
        case DATE :
          if ( this.vdate != null )
          {
            Calendar calendar = Calendar.getInstance();            
            calendar.setTime(this.vdate);
            
            sb.append( a.a( ""  ) );
            sb.append(calendar.get(Calendar.YEAR)).append( a.a( ""  ) );
            sb.append(calendar.get(Calendar.MONTH)).append( a.a( ""  ) );
            sb.append(calendar.get(Calendar.DATE)).append( a.a( ""  ) );
            sb.append(calendar.get(Calendar.HOUR_OF_DAY)).append( a.a( ""  ) );
            sb.append(calendar.get(Calendar.MINUTE)).append( a.a( ""  ) );
            sb.append(calendar.get(Calendar.SECOND)).append( a.a( ""  ) );
          }  
          else
            sb.append( a.a( ""  ) );
          break;
        case BOOLEAN :
          sb.append( this.vbool );
          break;
        case OBJECT :
        	
          if(vobject instanceof Time)
          {
          	Time time = (Time) vobject;
            
          	if ( time != null )
            {
              Calendar calendar = Calendar.getInstance();            
              calendar.setTimeInMillis(time.getTime());
              
              sb.append( a.a( ""  ) );
              sb.append(calendar.get(Calendar.HOUR_OF_DAY)).append( a.a( ""  ) );
              sb.append(calendar.get(Calendar.MINUTE)).append( a.a( ""  ) );
              sb.append(calendar.get(Calendar.SECOND)).append( a.a( ""  ) );
              sb.append(calendar.get(Calendar.MILLISECOND)).append( a.a( ""  ) );
            }  
            else
              sb.append( a.a( ""  ) );          
          }          
          else if(vobject instanceof List<?>)
        	  sb.append( this.iterableToJs( (List) vobject ) );
          else if(vobject instanceof Object[])
        	  sb.append( this.iterableToJs( (Object[]) vobject ) );
          else if(vobject instanceof Map<?,?>)
        	  sb.append( this.mapToJs( (Map<?,?>) vobject ) );
          else
          {      		  
            sb.append( a.a( ""  ) );   
            if(this.vobject != null)
              sb.append(Functions.stringToJs(this.vobject.toString()));
            sb.append( a.a( ""  )  );          
          }
          
          break;
      default : sb.append(a.a( ""  ));
      } 
   
    return sb.toString(); 
  }
	
	
}
