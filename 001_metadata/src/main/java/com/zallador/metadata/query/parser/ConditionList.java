/*
 * Groups search conditions under one match type, which defaults to match_all. It reports itself as
 * a LIST pattern, so a list can be nested inside another list.
 */
package com.zallador.metadata.query.parser;

import com.zallador.metadata.query.parser.ConditionConstants.MatchType;
import com.zallador.metadata.query.parser.ConditionConstants.PatternType;

import java.util.ArrayList;
import java.util.List;

public class ConditionList implements SearchCondition {
	
	private List<SearchCondition> conditions;
	private MatchType matchType;
		
	public ConditionList () {
		this.init();
		this.setConditions(new ArrayList<SearchCondition>());	
	}
	
	/**
	 * The given list is stored as is, not copied, so addCondition writes into the caller's list. A
	 * null list makes later add, remove and filter calls throw NullPointerException.
	 */
	public ConditionList (List<SearchCondition> conditions) {
		this.init();
		this.setConditions(conditions);
	}
	
	private void init(){
		this.matchType=MatchType.match_all;
	}
	
	public void setConditions(List<SearchCondition> conds){
		this.conditions= conds;
	}
	
	public PatternType getPatternType() {
		return PatternType.LIST;
	}
	
	public List<SearchCondition> getConditions(){
		return this.conditions;
	}
	
	/**
	 * Returns a new list of the direct members whose pattern type equals patternType; members of
	 * nested lists are not examined.
	 */
	public List<SearchCondition> getConditions(PatternType patternType){
		List<SearchCondition> result= new ArrayList<SearchCondition>();
		
		for (SearchCondition c : this.conditions){
			if (c.getPatternType()==patternType){
				result.add(c);
			}
		}
		return result;
	}
	
	public void addCondition(SearchCondition c){
		this.conditions.add(c);
	}
	
	public void removeCondition(SearchCondition c){
		this.conditions.remove(c);
	}
	
	public void setMatchType(MatchType mType){
		this.matchType=mType;
	}
	
	public MatchType getMatchType(){
		return this.matchType;
	}
}
