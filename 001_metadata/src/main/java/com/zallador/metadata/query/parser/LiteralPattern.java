/*
 * Holds a literal comparison made of a value type, an operator and a search string. While the
 * operator is contain, the stored string is wrapped in asterisks, so "abc" is kept as "*abc*".
 */
package com.zallador.metadata.query.parser;

import com.zallador.metadata.query.parser.ConditionConstants.Property_XSD_Type;
import com.zallador.metadata.query.parser.ConditionConstants.SearchConditional;

public class LiteralPattern implements Pattern {
	
	private  Property_XSD_Type mPropertyType=Property_XSD_Type.str_property;

	private SearchConditional mCondition;
	
	private String mSearchStr;
		
	/**
	 * The condition is assigned before setSearchStr so that setSearchStr already sees contain and
	 * wraps the string.
	 */
	public LiteralPattern (SearchConditional condition, String searchString) {
		this.mCondition = condition;
		this.setSearchStr(searchString);
	}
	
	public LiteralPattern (Property_XSD_Type propertyType, SearchConditional condition, String searchString) {
		this.mPropertyType = propertyType;
		this.mCondition = condition;
		this.setSearchStr(searchString);
	}
	
	public void setProperyType(Property_XSD_Type prType) {
		this.mPropertyType = prType;
	}
	
	/**
	 * Each call with contain wraps the current string again, so "*abc*" becomes "**abc**"; other
	 * operators leave the string as it is.
	 */
	public void setSearchCondition(SearchConditional srchCondition) {
		this.mCondition = srchCondition;
		if (srchCondition==SearchConditional.contain) {
			this.mSearchStr="*"+this.mSearchStr+"*";
		}
	}
	
	public void setSearchStr(String searchString) {
		this.mSearchStr = searchString;
		if (this.mCondition==SearchConditional.contain){
			this.mSearchStr="*"+this.mSearchStr+"*";
		}
	}
		
	public Property_XSD_Type getPropertyType() {
		return this.mPropertyType;
	}
	
	public SearchConditional getSearchCondition() {
		return this.mCondition;
	}
	
	public String getSearchStr() {
		return this.mSearchStr;
	}
}
