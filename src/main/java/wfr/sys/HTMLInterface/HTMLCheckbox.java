package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;

/**
 * Porta para javascript do WFRCheckbox
 * 
 * Caixa de seleção que pode estar vinculado a uma consulta de dados
 * 
 */
public class HTMLCheckbox extends HTMLElement {
	private static final long serialVersionUID = 2769074306566322486L;
	
	boolean executeEventsOnGrid;
		
	/**
	 * @return String
	 */
	@Override
	public String getShowValue(){		
		return super.getShowValue().trim();
	}	
	
	/**
	 * Cria o objeto
	 * 
	 * @param htmli
	 * @param perm
	 * @param sys
	 * @param com
	 * @param rs
	 * @param out
	 * @throws Exception
	 */
	public HTMLCheckbox(HTMLInterface htmli,WFRData perm,WFRSystem sys,WFRComponent com,ResultSet rs,PrintWriter out) throws Exception{
		super(htmli, perm, sys, com, rs, out);		
		executeEventsOnGrid=Functions.stringToBoolean(sys.getAdvancedProperty(a.a(""), ""));		
	}		
	/**
	 * Retorna em formato JSONString os eventos de click e change
	 * 
	 * @return String
	 */	
	public String getGridClickAndChangeCommand(HTMLElement com,int col,int rs,boolean insertJSON) throws Exception{
		//modifica o tipo de execução para execução dentro do grid
		action.setExecuteRuleType(1);
		
		//Preenche um array com as acoes de change e click
		ArrayList<String> al=new ArrayList<String>();
		al.addAll(action.getAction(a.a("")));
		al.addAll(action.getAction(a.a("")));
		al.trimToSize();
		
		//retorna o tipo de execução para o default
		action.setExecuteRuleTypeAsDefault();
		
		return getGridCommand(com,al,col,rs,insertJSON);
	}

	/**
	 * Gera o html para utilizacao em tela
	 */
	@Override
	public void innerHTML(WFRPrintWriter w, String callerForm) throws Exception {
		if(com.isDBAware()){
			out.println(a.a("")+com.getCode()+a.a("")+getJsShowValue()+a.a(""));
		}
	}

	/**
	 * Gera o html para utilizacao pelo designer
	 */
	@Override
	public void designJsObject() throws Exception {
		StringBuilder str=new StringBuilder();
		
		str.append(a.a("")).append(com.getCode()).append(a.a("")).append(getClass().getSimpleName()).append(a.a(""));
		str.append(com.getForm().getSystem().getCode()).append(a.a(""));
		str.append(com.getForm().getCode()).append(a.a(""));
		str.append(com.getCode()).append(a.a(""));
		str.append(getX()).append(a.a(""));
		str.append(getY()).append(a.a(""));
		str.append(getWidth()).append(a.a(""));
		str.append(getHeight()).append(a.a(""));
		str.append(Functions.stringToJs(com.getDescription())).append(a.a(""));
		str.append(getJsShowValue()).append(a.a(""));
		str.append(com.getProperty(ComponentProperty.VALOR_CHECK)).append(a.a(""));
		str.append(com.getProperty(ComponentProperty.VALOR_UNCHECK)).append(a.a(""));
		str.append(a.a(""));		
		
		out.println(str);
	}
	
	/**
	 * Retorna numero do registro do resultSet ativo. Caso o registro não exista (nao existe foco no grid) retorna -1.
	 * @return int
	 */
	public int getRow(){
		int rx=-1;
		try{
			if(rs!=null) rx=rs.getRow();
		}catch(Exception e){}
		return rx;
	}

	/**
	 * Retorna em formato JSONString os eventos changeAction e clickAction
	 * 
	 * @return String
	 */
	public String getGridClickAndChangeCommand(HTMLElement com,int col,int rs) throws Exception {
		return getGridClickAndChangeCommand(com, col, rs,true);
	}

	/**
	 * @return String
	 */
	@Override
	public String getOldShowValue(){		
		return super.getOldShowValue().trim();
	}		

	/**
	 * Retorna a propriedade showValue do componente para utilizacao no grid. 
	 */
	@Override
	public String getGridShowValue(HTMLElement com,int col,int rs){
		int checkVal=2;//null
		
		if(this.com.getProperty(ComponentProperty.VALOR_CHECK).equalsIgnoreCase(getShowValue())){
			checkVal=1;
		}else if(this.com.getProperty(ComponentProperty.VALOR_UNCHECK).equalsIgnoreCase(getShowValue())){
			checkVal=0;
		}
		
		String events="";
		
		//Retorno dos eventos change e click
		if(executeEventsOnGrid) events=a.a("")+com.getComponent().getCode()+a.a("")+this.com.getCode()+a.a("")+col+a.a("")+rs+a.a("");
		
		return a.a("")+com.getComponent().getCode()+a.a("")+checkVal+a.a("")+
		a.a("")+Functions.stringToJs(this.com.getProperty(ComponentProperty.VALOR_CHECK))+a.a("")+
		a.a("")+Functions.stringToJs(this.com.getProperty(ComponentProperty.VALOR_UNCHECK))+a.a("")+
		this.com.getCode()+a.a("")+
		getRow()+a.a("")+
		getGridJSONProperties()+events+a.a("");
	}	
}
