package wfr.com;

/**
 * The interfaces is used in all the class that may be shown on the screen 
 * and actually have functionalities of clonning, get and set gridshow, gridwidth and description
 *
 */
public interface WFRGridShowInterface {
	public void setGridWidth(int width);

	public int getGridWidth();
	
	public Object clone() throws CloneNotSupportedException;
	
	public String getDescription();

	public boolean getGridShow();

	public void setGridShow(boolean show);
	
	public String getGridField();
}
