/*
 * Lets an external caller run a system rule by name. The caller's login and password open a
 * session on the system, the rule runs inside a transaction with each string parameter wrapped as
 * a Variant, and its result is returned as text. A rule not listed as external, and any failure,
 * comes back as an <!--ERROR:...--> comment instead of an exception.
 */
package wfr.web;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WebrunException;
import wfr.rules.Variant;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRLoader;
import wfr.util.Resources;

public class WFRWebService {
	
	private static final String[] EMPTY_ARRAY_STRING = new String[] {};

	public String test(){
		return "";
	}
	
	public String callRuleWithoutParams(String wfreSystemCode,
			String login,
			String wfreSystemPassword,
			String ruleClassName){
		// Passes the shared empty array, so the rule starts with no Variants.
		return this.callRule(wfreSystemCode,login,wfreSystemPassword,ruleClassName,EMPTY_ARRAY_STRING);
	}
	
	public String callRule(String wfreSystemCode,
						   String login,
						   String wfreSystemPassword,
						   String ruleClassName, 
						   String[] params) {
		
		Resources resources = Resources.getThreadResources();
		String result = "";		
		WFRData wfrData = null;
		try{
			WFRSystem wfrSystem = WFRLoader.getWFR(wfreSystemCode).getSystem();
			// only rules published for external access may be called
			if(wfrSystem.getExternalRules().contains(ruleClassName)){
				// Output written during logon and by the rule goes to an in-memory buffer that is
				// never returned.
				PrintWriter out = new PrintWriter(new CharArrayWriter());
				HttpServletRequest request = HTMLInterface.CURRENT_REQUEST.get();
				request.setAttribute("",wfreSystemCode);
				HTMLInterface htmlInterface = HTMLInterface.getInstance(request);
				wfrData = wfrSystem.logon(login,
								 wfreSystemPassword, 
								 null ,
								 true ,
								 "", 
								 "", 
								 false , 
								 out, 
								 request, 
								 htmlInterface);
				WFRRuleClient wfrRuleClient = new WFRRuleClient(wfrSystem,wfrData,out,request); 
				WFRRule wfrRule = wfrSystem.getRuleManager().getRuleClass(ruleClassName,wfrRuleClient,wfrData.connection(),new WFRFormData(),false);
				
				Variant[] variants = new Variant[params.length];
				for(int i = 0; i < params.length; i++)
					variants[i] = new Variant(params[i]);
				try{
					// Commits only after start returns; any exception rolls the transaction back
					// and is rethrown to the outer handler.
					wfrData.connection().startTransactionIfNecessary();
					result = wfrRule.start(variants).toString();
					wfrData.connection().commitTransaction();
				}catch (Exception re) {
					wfrData.connection().rollbackTransaction();
					throw re; 
				}
			}else throw new Exception(resources.getString(ExceptionMessage.ERROR_RULE_EXTERNAL_ACCESS_FORBIDDEN,ruleClassName));
		}catch(Exception e){
			String errorMessage = null;
			if(e instanceof WebrunException){
				errorMessage = 
					((WebrunException)e).getShowMessage(resources);
			}else{
				// A plain exception with no message yields the text null inside the comment.
				errorMessage = e.getMessage();
			}
			return ("<!--ERROR:" + errorMessage + "-->");
		}finally{
			// wfrData stays null if logon did not complete, so only an opened session is closed,
			// on success and on error alike.
			if(wfrData!=null)
				wfrData.close();
		}
		return result;
	}	

}
