/*
 * Holds a rule's parameter types in order, plus its return type, each converted from a string by
 * WFRRuleType.get; add appends a type and get reads one by position.
 */
package wfr.rules;

import java.util.ArrayList;
import java.util.List;

public class WFRRuleMetaData 
{
	private List <WFRRuleType> types ;
	private WFRRuleType returnType ;
	
	public WFRRuleMetaData(){
		types = new ArrayList<WFRRuleType>();
	}
	



	public WFRRuleType getReturnType(){
		return this.returnType;
	}
	
	
	public WFRRuleType get(int index){
		return this.types.get(index);
	}
	
	public void add(String type){
		this.types.add(WFRRuleType.get(type));
	}

	public void setReturnType(String returnType) {
		this.returnType = WFRRuleType.get(returnType);
	}

	public int size(){
		return this.types.size();
	}
}
