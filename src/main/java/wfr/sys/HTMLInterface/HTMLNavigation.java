/*
 * Pages through a JDBC ResultSet taken from WFRData and renders one page of rows plus navigation
 * controls. navigateResults positions the cursor according to the navigation name, passes each row
 * of the page to an HTMLNavigationShow between its top and bottom callbacks, and then writes
 * either an HTML bar or XML entries depending on navType. The four boolean flags are recomputed
 * from the cursor on each call and can be read or overridden through the accessors.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

public class HTMLNavigation {

	public final static int NAV_TYPE_TABLE = 1;
    public final static int NAV_TYPE_XML = 2;
    public final static int NAV_TYPE_CUST = 3;
	private int navType;
	private String id;
	private String cid;
	/**
	 * Rows per page; it is used as a divisor, so it must be positive.
	 */
	private int PAGE_SIZE;
	private HTMLNavigationShow show;
	private HTMLInterface htmli;
	private WFRSystem sys;
	private PrintWriter out;
	private WFRData data;
	private boolean first;
	private boolean previous;
	private boolean next;
	private boolean last;
	
	public boolean next() { 
		return next;
	}
	
	/**
	 * Stores the negation of the argument, as do setPrevious, setNext and setLast.
	 */
	public void setFirst(boolean first) {
		this.first = !first;
	}
	
	
	/**
	 * Moves the cursor so the next rs.next() returns the first row of the page holding the current
	 * row. With PAGE_SIZE 10, row 25 gives page 2 and absolute(20), so row 21 comes next. Row 20
	 * divides exactly, so the page drops to 1 and absolute(10). A null set, a cursor before the
	 * first row, or any exception leaves the cursor unchanged.
	 */
	public void gotoFirstFromPage(ResultSet rs) {
		int srow = -10; //estado não setado;
		
		try{
			if (rs == null) 
				return;
			if (rs.isAfterLast())
				rs.last();
			
			if (rs.isBeforeFirst())
				srow = -1;
			else
			if (rs.isAfterLast()) 
				srow = -9;
			else
				srow  = rs.getRow();
			
			if (srow > 0) {
				int itens_last_page = rs.getRow() % PAGE_SIZE;
				int current_page = (rs.getRow()) / PAGE_SIZE;
				if (itens_last_page == 0) 
					current_page--;
				if (current_page == 0) {
					rs.beforeFirst();
				}
				else
					rs.absolute(current_page*PAGE_SIZE);
			}
		}
		catch(Exception e) {
		}
	}
	
	
	public void setPrevious(boolean previous) {
		this.previous = !previous;
	}
	
	public HTMLInterface getHtmli(){
		return htmli;
	}
	
	public void navigateResults(String operation, String navigationName, int dataManagerType, HttpServletRequest req) throws Exception{
		ResultSet rs = null;
		// 1: form data manager
		if (dataManagerType == 1){
			rs = data.getFormResultSet(operation, req);
		}
		// 2: object data manager
		if (dataManagerType == 2){
			rs = data.getObjectResultSet(operation);
		}
		if(navigationName.compareToIgnoreCase(a.a("")) == 0 || navigationName.compareToIgnoreCase(a.a("")) == 0) 
			gotoFirstFromPage(rs);
		if (rs != null && navigationName.compareToIgnoreCase(a.a("")) == 0) {
			rs.beforeFirst();
		}
		// Positions on the start of the last page. With 25 rows and PAGE_SIZE 10, rows_back is 5
		// and absolute(20) makes the loop show rows 21 to 25. With 20 rows it backs up a whole
		// page to absolute(10).
		if ( rs != null && navigationName.compareToIgnoreCase(a.a("")) == 0){
			rs.last();
			int rows_back = rs.getRow() % PAGE_SIZE;
			if(rows_back == 0)
				rows_back = PAGE_SIZE;
			rs.absolute(rs.getRow() - rows_back);
		}	
		// Steps back one page from the cursor, which sits on the last row shown. At row 20 the new
		// row is 20-20-0=0, so the first page follows. At row 25 on a partial last page it is
		// 25-10-5=10, so rows 11 to 20 follow.
		if ( rs != null && navigationName.compareToIgnoreCase(a.a("")) == 0){
			if (rs.isAfterLast())
				rs.last();
			int itens_last_page = rs.getRow() % PAGE_SIZE;
			int back = 2;
			if (itens_last_page > 0) {
				back = 1;
			}
			int new_row = rs.getRow() - PAGE_SIZE * back - itens_last_page;
			if (new_row <= 0) 
				rs.beforeFirst();
			else {
				rs.beforeFirst();
				rs.absolute(new_row);
			}
		}
		// For multi-row pages the start flags are read before the loop, while the cursor still
		// marks where the page begins. For one-row pages they are read after the loop, on the row
		// just shown.
		if (PAGE_SIZE > 1)
			try{
				if(rs!=null) first = (rs.isBeforeFirst() || rs.isFirst());
				previous = first;
			}
			catch(Exception e){}
			
		if (navType == NAV_TYPE_TABLE)
			out.println(a.a(""));
		show.showResultsTop();
		int item_cont = 0;
		try{
			if(rs!=null)
				while (rs.next()) {
					item_cont++;
					show.showResult(rs);
					// Stops after PAGE_SIZE rows, leaving the cursor on the last row shown.
					if (item_cont >= PAGE_SIZE)
						break;
				}
		} catch(Exception e){}

		if (PAGE_SIZE == 1)
			try{
				if(rs!=null) 	first = (rs.isBeforeFirst() || rs.isFirst());
				previous = first;
			}
			catch(Exception e){}			
		try {   
			if(rs!=null) 
			{      
				// Probes for a further row. If one exists, the cursor moves back so a later
				// previous-page step starts from the last shown row. A failure counts as no
				// further row, and with a null set next keeps its earlier value.
				next = !(rs.next());                 
				if(!next) rs.previous();              
			}
		}catch(Exception e){
			next = true;         
		}       
		last = next;
		
		show.showResultsDown() ;    
		
		// Navegação abaixo
		if (navType == NAV_TYPE_TABLE) {
			// The bar is written only when at least one flag is false.
			if (!first || !previous || !next || !last) {
	           out.println(a.a("")) ;
	           out.println("") ;
	           designNavigation(first,previous,next,last) ;
	           out.println("") ;
	           out.println(a.a("")) ;
			}
	     }
	     else if (navType == NAV_TYPE_XML) {
	    	out.print(a.a(""));
			xmlNavigation(a.a(""),first);
			xmlNavigation(a.a(""),previous);
			xmlNavigation(a.a(""),next);
			xmlNavigation(a.a(""),last);
			out.print(a.a(""));
	     }
	     else if (navType == NAV_TYPE_CUST) {
	     }
	}
	
	
	public void setNavigationType(int navType) {
		this.navType = navType;
	}
		
	public HTMLNavigation	(	
			HTMLInterface htmli,
			HTMLNavigationShow show,
			int pageSize,
			WFRData data,
			WFRSystem wfrSystem,
			Object wfrContainer,
			ResultSet resultSet,
			String actionURL,
			PrintWriter out
			) throws Exception
	{
		setNavigationType(NAV_TYPE_TABLE);
		this.first  = false;
		this.previous = false;
		this.next = false;
		this.last = false;
		this.htmli = htmli;
		this.data = data;
		this.sys = wfrSystem;
		this.show = show;
		this.out = out;
		this.PAGE_SIZE = pageSize;
		if (actionURL.length() == 0)
			actionURL = a.a("");
			
		// The container must be a WFRForm or a WFRComponent, or the cast fails. A component stores
		// its form's code as id and its own code as cid.
		if (wfrContainer instanceof WFRForm){
			this.id = String.valueOf(((WFRForm)wfrContainer).getCode());
			this.cid = "";
		}
		else{
			this.id = String.valueOf(((WFRComponent)wfrContainer).getForm().getCode());
			this.cid = String.valueOf(((WFRComponent)wfrContainer).getCode());
		}
		
	}
	
	public boolean previous() {
		return previous;
	}
	
	public void setNext(boolean next) {
		this.next = !next;
	}
	
	public void setLast(boolean last) {
		this.last =  !last;
	}
	
	private void designNavigation(boolean first, boolean previous, boolean next, boolean last) throws Exception { 
		out.println(a.a("")+sys+a.a("")+id+a.a("")+first+a.a("")+previous+a.a("")+next+a.a("")+last+a.a("")) ;
	}

	public boolean first(){
		return first;
	}


	public boolean last(){
		return last;
	}

	private void xmlNavigation(String nav_type, boolean b) {
		String s="";
		if (b) s = a.a("");
		this.out.print(a.a("")+nav_type+a.a("")+s+a.a("")+sys.getCode()+a.a("")+id+a.a("")+cid+a.a("")+nav_type+a.a("")+nav_type+a.a(""));
	}

	public void setPrintWriter(PrintWriter out) {
		this.out = out;
	}
	
}
