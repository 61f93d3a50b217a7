/*
 * Callbacks through which HTMLNavigation renders a page: showResultsTop once, showResult for each
 * row on the page, then showResultsDown.
 */
package wfr.sys.HTMLInterface;

import java.sql.ResultSet;
import java.util.List;

public interface HTMLNavigationShow {
	
	void showResultsDown() throws Exception;
	ResultSet getNavigationResultSet() throws Exception;
	void showResult(ResultSet rs) throws Exception;
	
	void navigateResults(String operation, boolean appendData, boolean purgeData) throws Exception;

	void showResultsTop() throws Exception;
	boolean searchResults(List<String> searchType_vectorI, List<String> searchDesc_vectorI, List<String> searchKeyword_vectorI, boolean bycase, boolean byexactmatch) throws Exception;
	
}
