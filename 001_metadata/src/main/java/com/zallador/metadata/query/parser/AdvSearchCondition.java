/*
 * Holds one search criterion against a named property: the property name, its value type, the
 * comparison to apply and the string to compare with. The constructors and setters only store
 * their arguments and check nothing, so any field may be null and must be handled by whoever reads
 * the condition.
 */
package com.zallador.metadata.query.parser;

public class AdvSearchCondition {
	private String mPropertyName;
	
	/**
	 * The three-argument constructor leaves this at str_property, so a condition built that way
	 * compares as a string until setProperyType changes it.
	 */
	private ConditionConstants.Property_XSD_Type mPropertyType=ConditionConstants.Property_XSD_Type.str_property;
		
	private ConditionConstants.SearchConditional mCondition;
	
	private String mSearchStr;
	
	public AdvSearchCondition (String propertyName, ConditionConstants.SearchConditional condition, String searchString) {
	    	mPropertyName = propertyName;
	    	mCondition = condition;
	    	mSearchStr = searchString;
	}
	
	public AdvSearchCondition (String propertyName, ConditionConstants.Property_XSD_Type propertyType, ConditionConstants.SearchConditional condition, String searchString) {
		mPropertyName = propertyName;
		mPropertyType = propertyType;
    	mCondition = condition;
    	mSearchStr = searchString;
	}
	
	public void setPropertyName(String prName) {
		mPropertyName = prName;
	}
	
	public void setProperyType(ConditionConstants.Property_XSD_Type prType) {
		mPropertyType = prType;
	}
	
	public void setSearchCondition(ConditionConstants.SearchConditional srchCondition) {
		mCondition = srchCondition;
	}
	
	public void setSearchStr(String searchString) {
		mSearchStr = searchString;
	}
	
		
	public String getPropertyName() {
		return mPropertyName;
	}
		
	public ConditionConstants.Property_XSD_Type getPropertyType() {
		return mPropertyType;
	}
	
	public ConditionConstants.SearchConditional getSearchCondition() {
		return mCondition;
	}
	
	public String getSearchStr() {
		return mSearchStr;
	}
}
