/*
 * Checks a serial key against a system code and a customer name and derives an expiry date from
 * it. Callers set the system code with setCodigoSistema and the name with setNomeEntidade before
 * calling setChaveSerial, because validation compares against fCodigoSistema and the digest-based
 * fEntidadeAbreviada stored by those setters. setChaveSerial checks the key's length and alphabet,
 * then reverses the shift scheme in ascToAlpha. It splits the result into fixed-width fields,
 * verifies check digits built by calcNumChk and calcdig, and compares the system and customer
 * fields. Only after every check passes does it fill fDataValidade.
 */
package wfr.com;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.List;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRSystemExpired;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;

public class WFRSerial {
	
	private String fCodigoSistema;
	private String fNomeEntidade;
	private String fEntidadeAbreviada;
	
	private static Logger logger = Logger.getLogger(WFRSerial.class);
	
	/**
	 * Stays null until setChaveSerial passes every check.
	 */
	private Calendar fDataValidade;
	
	private final String ALPHA_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	
	private final int TAM_DATA_VALIDADE           = 4;
	private final int TAM_CODIGO_SISTEMA          = 3;
	private final int TAM_ABREV_ENTIDADE          = 15;
	private final int TAM_NUM_CHECK               = 2;	
	private final int TAM_RANDOMICO               = 1;
	
	
	/**
	 * 1 + 4 + 3 + 15 + 2 = 25 characters; the first one is the shift prefix that decoding removes.
	 */
	private final int TAM_CHAVE_SERIAL = TAM_RANDOMICO + 
		                                 TAM_DATA_VALIDADE + 
		                                 TAM_CODIGO_SISTEMA + 
		                                 TAM_ABREV_ENTIDADE + 
		                                 TAM_NUM_CHECK;	
	
	private int[] convertBytes( byte[] bytes ) {
		
		int[] result = new int[ bytes.length ];

		for ( int i = 0; i < bytes.length; i++ ) {
			// Masks off sign extension so each value is in 0..255, e.g. byte -1 becomes 255.
			result[ i ] = 0xff & bytes[ i ];
		}
		
		return result;
		
	}
	
	private int iif( boolean condition, int valueTrue, int valueFalse ) {
		
		if ( condition ) {
			return valueTrue;
		} else {
			return valueFalse;
		}
		
	}
	
	/**
	 * Every failure, including format errors, is thrown as WFRSystemExpired carrying the key and
	 * the current customer name.
	 */
	private void makeErrorIf( boolean condition, ExceptionMessage messageKey ) throws Exception {
		
		if ( condition ) {
			throw new WFRSystemExpired( messageKey, fNomeEntidade );
		}
		
	}
	
	private String calcdig( String acum ) {
		
		int tot = 0;

		for ( int i = acum.length() - 1; i >= 0; i-- ) {
			// Weights run 2 for the rightmost digit, rising to 9 and then wrapping back to 2.
			// Every character must be a decimal digit or parseInt throws. Example "12": '2'×2 +
			// '1'×3 = 7.
			tot += ( ( ( acum.length() - ( i + 1 ) ) % 8 ) + 2 ) * Integer.parseInt( acum.charAt( i ) + "" );
		}

		// A remainder of 0 or 1 gives an empty string, otherwise one digit 1..9; for "12", 7 % 11
		// = 7 gives "4". Both arguments are evaluated before iif chooses.
		return iif( tot % 11 <= 1, "", String.valueOf( 11 - ( tot % 11 ) ) );
		
	}
	
	public Calendar getDataValidade() {
		return fDataValidade;
	}
	
	private String formatNum( int num, int tamanho ) {
		
		String result = String.valueOf( num );

		int atual = result.length();

		// Left-pads with zeros; values already tamanho long or longer come back unchanged.
		for ( int i = 1; i <= tamanho - atual; i++ ) {
			result = "0" + result;
		}

		return result;
		
	}
	
	/**
	 * pos must lie inside pstring, or substring throws StringIndexOutOfBoundsException.
	 */
	private String setCharAt( int pos, char ch, String pstring ) {
		
		String before = pstring.substring( 0, pos );
		String after = pstring.substring( pos + 1 );

		return before + ch + after;
		
	}
	
	private String deleteCharAt( int pos, String pstring ) {
		
		String before = pstring.substring( 0, pos );
		String after = pstring.substring( pos + 1 );

		return before + after;
		
	}
	
	public void setCodigoSistema( String codigoSistema ) {
		fCodigoSistema = codigoSistema;
	}
	
	private String iif( boolean condition, String valueTrue, String valueFalse ) {
		
		if ( condition ) {
			return valueTrue;
		} else {
			return valueFalse;
		}
		
	}
	
	private String stringOfChar( char ch, int num ) {
		
		String result = "";
		
		for ( int i = 1; i <= num; i++ ) {
			result = result + ch;
		}
		
		return result;
		
	}
	
	/**
	 * Each digest byte becomes one character of ALPHA_CHARS by value modulo 36. Any exception
	 * yields an empty string.
	 */
	private String MD5AsString( String str ) {
		
		String result = "";

		try {

			MessageDigest md = MessageDigest.getInstance( a.a( "" ) );

			md.update( str.getBytes( Settings.CHARSET ) );
			
			byte[] digestBytes = md.digest();
			
			int[] digestInts = convertBytes( digestBytes );
			
			for ( int i = 0; i < digestInts.length; i++ ) {
				result = result + ALPHA_CHARS.charAt( digestInts[ i ] % ALPHA_CHARS.length() );
			}
			
		} catch (Exception e) {
			result = "";
		}

		return result;
		
	}
	
	private String codificaNomeEntidade() {
		
		// Needs at least 15 digest characters; an empty digest string makes substring throw.
		String codificado = MD5AsString( fNomeEntidade ).substring( 0, TAM_ABREV_ENTIDADE );

		return codificado;
		
	}
	
	private boolean odd( int num ) {
		return num % 2 != 0;
	}
	
	private String calcNumChk( String str ) {
		
		String chk1 = ""; 
		String chk2 = "";

		for ( int i = 0; i < str.length(); i++ ) {
			
			// The char widens to its code point, e.g. 'A' → "065". chk1 takes the units digit '5'
			// and chk2 the tens digit '6'. The two digit strings each go through calcdig, so the
			// result is 0 to 2 characters.
			String x = formatNum( str.charAt( i ), 3 );
			
			chk1 = chk1 + x.charAt( 2 );
			chk2 = chk2 + x.charAt( 1 );
			
		}

		return calcdig( chk1 ) + calcdig( chk2 );
		
	}
	
	private String ascToAlpha( String str, char ed ) {
		
		String result = "";

		String x = str;
		
		int pos;
		int xpos;
		int ype;

		int chr;

		// Encoding picks a random shift and prepends its character. Decoding reads the shift from
		// the first character and drops it. Either way chr is then one more than that character's
		// index.
		if ( ed == 'E' ) {
			chr = (int) ( Math.random() * ( ALPHA_CHARS.length() - 1 ) );
			pos = 1;
		} else {
			chr = ALPHA_CHARS.indexOf( x.charAt( 0 ) );
			x = deleteCharAt( 0, x );
			pos = -1;
		}

		++chr;

		for ( int i = 0; i < x.length(); i++ ) {

			xpos = ALPHA_CHARS.indexOf( x.charAt( i ) );
			// At 1-based position p the shift is p+chr when p is odd and p−chr when even. It is
			// added when encoding and subtracted when decoding. Example: with chr 2, 'A' encodes
			// to 'D' with prefix 'B', and "BD" decodes back to "A".
			ype = xpos + ( pos * iif( odd( i + 1 ), i + 1 + chr, i + 1 - chr ) );

			// Looped because Java's % keeps the sign. -40 becomes 36 + (-4) = 32 in one pass, but
			// -36 becomes 36 and needs a second pass to reach 0.
			do {
				if ( ype > ALPHA_CHARS.length() - 1 ) {
					ype = ype % ALPHA_CHARS.length();
				}
				if ( ype < 0 ) {
					ype = (int) ALPHA_CHARS.length() + ( ype % ALPHA_CHARS.length() );
				}
			} while ( ype > ALPHA_CHARS.length() - 1 || ype < 0 );
			
			++ype;

			result = result + ALPHA_CHARS.charAt( ype - 1 );
			
		}

		if ( ed == 'E' ) {
			result = ALPHA_CHARS.charAt( chr - 1 ) + result;
		}

		return result;
		
	}
	
	private boolean charsInSet( String str, String chars ) {
		
		boolean result = true;

		// An empty str returns true.
		for ( int i = 0; i < str.length(); i++ ) {
			if ( chars.indexOf( str.charAt( i ) ) == -1 ) {
				result = false;
				break;
			}
		}

		return result;
		
	}
	
	protected String abreviaNomeEntidade() {
		
		String acentos = a.a( "" );

		String[] strip = { "", a.a( "" ), a.a( "" ), a.a( "" ), a.a( "" ), a.a( "" ), a.a( "" ) };

		String result = "";

		String ent = fNomeEntidade.toUpperCase();

		ent = translateAcentos( ent );

		// Scans from the end so deleting a character never shifts positions still to be visited.
		for ( int i = ent.length() - 1; i >= 0; i-- ) {
			if ( acentos.indexOf( ent.charAt( i ) ) != -1 ) {
				ent = setCharAt( i, ' ', ent );
			} else if ( ent.charAt( i ) != ' ' && ALPHA_CHARS.indexOf( ent.charAt( i ) ) == -1 ) {
				ent = deleteCharAt( i, ent );
			}
		}

		try {

			List<String> listaEnt = Functions.stringToList( ent, a.a( "" ) );

			for ( int i = listaEnt.size() - 1; i >= 0; i-- ) {
				// Word matching against strip ignores case.
				if ( indexOfString( listaEnt.get( i ), strip, false ) != -1 ) {
					listaEnt.remove( i );
					i--;
				}
			}

			for ( int i = 0; i < listaEnt.size(); i++ ) {

				int tamanho = TAM_ABREV_ENTIDADE - result.length();
				// Splits the remaining room evenly. With three words each gets 15/3, 10/2 and 5,
				// i.e. five characters. A word shorter than its share makes substring throw; the
				// catch logs it and keeps the partial result.
				int pedaco = tamanho / ( listaEnt.size() - i );

				result = result + listaEnt.get( i ).substring( 0, pedaco );
				
			}
			
		} catch (Exception e) {
			logger.error("", getCodigoSistema(), e);
		}

		// Short results are right-filled with '0', e.g. "ABC" becomes "ABC" plus twelve zeros.
		result = padr( result, TAM_ABREV_ENTIDADE, '0' );

		return result;
		
	}
	
	private String padr( String str, int tam, char car ) {
		
		String result = str;

		// Pads or truncates to exactly tam characters, e.g. "12345" with tam 3 gives "123".
		result = ( result + stringOfChar( car, tam ) ).substring( 0, tam );

		return result;
		
	}
	
	public void setNomeEntidade( String pNomeEntidade ) throws Exception {
		
		if ( pNomeEntidade == null || pNomeEntidade.length() == 0 ) {
			throw new WFRException( ExceptionMessage.ERROR_EMPTY_CUSTOMER_NAME_NOT_ALLOWED );
		}
		
		// Uppercased before digesting, so names differing only in case match the same serial.
		fNomeEntidade = pNomeEntidade.toUpperCase();
		fEntidadeAbreviada = codificaNomeEntidade();
		
	}
	
	public void setChaveSerial( String chaveSerial ) throws Exception {
		
		String check = "";
		
		// A null key throws here, so the later checks never dereference null.
		makeErrorIf( chaveSerial == null || chaveSerial.length() == 0, ExceptionMessage.ERROR_SERIAL_NUMBER_NOT_FOUND );
		makeErrorIf( chaveSerial.length() != TAM_CHAVE_SERIAL, ExceptionMessage.ERROR_INVALID_OR_MODIFIED_SERIAL_NUMBER );
		makeErrorIf( !charsInSet( chaveSerial, ALPHA_CHARS ), ExceptionMessage.ERROR_SERIAL_NUMBER_FAILED );

		// The decoded string has 24 characters because the shift prefix is dropped.
		String y = ascToAlpha( chaveSerial, 'D' );

		int momento = 0;

		// The left argument reads momento before the assignment in the right one, giving offsets
		// 0–4, 4–7, 7–22 and 22–24.
		String dataValidadeStr = y.substring( momento, momento = momento + TAM_DATA_VALIDADE );
		String cs              = y.substring( momento, momento = momento + TAM_CODIGO_SISTEMA );                        
		String nomeCriptograf  = y.substring( momento, momento = momento + TAM_ABREV_ENTIDADE );                          
		String numCheck        = y.substring( momento, momento = momento + TAM_NUM_CHECK );

		// The check digits cover the first 22 decoded characters: date, system code and customer.
		check = calcNumChk( y.substring( 0, y.length() - TAM_NUM_CHECK ) );
		
		makeErrorIf( !check.equals( numCheck ), ExceptionMessage.ERROR_INVALID_OR_MODIFIED_SERIAL_NUMBER );
		
		// The stored system code is right-padded with '0', e.g. "7" must match "700".
		makeErrorIf( !cs.equals( padr( fCodigoSistema, TAM_CODIGO_SISTEMA, '0' ) ), ExceptionMessage.ERROR_SERIAL_NUMBER_INVALID_SYSTEM );
		makeErrorIf( !nomeCriptograf.equals( fEntidadeAbreviada ), ExceptionMessage.ERROR_SERIAL_NUMBER_INVALID_CUSTOMER );
		
		// getInstance leaves the current milliseconds in place, and set takes a 0-based month, so
		// 11 is December.
		fDataValidade = Calendar.getInstance();
		
		/*
		 * A data base é 01/dez/1899 às 23:59:59; a ela se somam os dias
		 *  (em hexadecimal) definidos no campo dataValidadeStr 
		 */
		fDataValidade.set( 1899, 11, 1, 23, 59, 59 );
		// A date field with letters beyond F makes parseInt throw NumberFormatException instead of
		// a WFR exception.
		fDataValidade.add( Calendar.DATE, Integer.parseInt( dataValidadeStr, 16 ) );
		
	}
	
	public String getCodigoSistema() {
		return fCodigoSistema;
	}
	
	private int indexOfString( String str, String[] strArray, boolean caseSensitive ) {
		
		int result = -1;

		for ( int i = 0; i < strArray.length; i++ ) {
			// Returns the index of the first match, case-sensitive or not as requested, or -1.
			if ( caseSensitive && str.compareTo( strArray[ i ] ) == 0 ? true : !caseSensitive ? str.equalsIgnoreCase( strArray[ i ] ) : false ) {
				result = i;
				break;
			}
		}

		return result;
		
	}
	
	public String getNomeEntidade() {
		return fNomeEntidade;
	}
	
	private String translateAcentos( String str ) {
		
		String de = a.a( "" );
		String para = a.a( "" );
		
		String result = "";
		int post = -1;

		for ( int i = 0; i < str.length(); i++ ) {

			// Characters found in de are replaced by the character at the same index in para; all
			// others are copied unchanged.
			post = de.indexOf( str.charAt( i ) );

			if ( post != -1 ) {
				result += para.charAt( post );
			} else {
				result += str.charAt( i );
			}

		}

		return result;
		
	}
	
}
