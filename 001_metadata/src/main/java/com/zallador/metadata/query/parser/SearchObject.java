/*
 * Collects parsed search terms in three groups: single terms, single negated terms, and sets of
 * terms that belong together. Callers fill the groups through the add methods, read the live sets
 * through the getters, and toString renders every group for display. The sets are raw HashSets, so
 * iteration order is unspecified. SearchTerm keeps identity equality, so two terms with the same
 * text both stay.
 */
package com.zallador.metadata.query.parser;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SearchObject {
	private Set singleTermSet;
	private Set singleNegatedTermSet;
	/**
	 * Each element must be a Set of SearchTerm, read as terms joined by AND. toString casts
	 * elements that way, so any other element makes it throw ClassCastException.
	 */
	private Set multipleTermsSets;

	
	public SearchObject() {
		this.singleTermSet = new HashSet();
		this.singleNegatedTermSet = new HashSet();
		this.multipleTermsSets = new HashSet();

	}
	
	public void addSingleTerm(SearchTerm term) {
		this.singleTermSet.add(term);
	}	
	
	
	public void addSingleNegatedTerm(SearchTerm term) {
		this.singleNegatedTermSet.add(term);
	}
	
	public void addMultipleTermsSet(Set terms) {
		this.multipleTermsSets.add(terms);
	}
	
	/**
	 * Returns the live set, not a copy, so a caller's changes alter this object.
	 */
	public Set getSingleTermSet() {
		return this.singleTermSet;
	}
	
	public Set getSingleNegatedTermSet() {
		return this.singleNegatedTermSet;
	}
	
	public Set getMultipleTermsSets() {
		return this.multipleTermsSets;
	}

	
	/**
	 * Each term is printed in braces followed by a space, so terms a and b give "OR terms: \n{a}
	 * {b} \n". The two single-term headers always print, even when empty, while each AND set gets
	 * its own "AND terms:" header and line.
	 */
	public String toString() {
		StringBuilder searchStrBuilder = new StringBuilder();
		searchStrBuilder.append("OR terms: \n");
	    Iterator it = this.singleTermSet.iterator();
	    
	    while (it.hasNext()){
	    	searchStrBuilder.append('{');	
	    	SearchTerm sTerm = (SearchTerm) it.next();
		   	searchStrBuilder.append(sTerm.getTerm());
		   	searchStrBuilder.append('}');
		   	searchStrBuilder.append(' ');	   	
	    }
	    
	    searchStrBuilder.append('\n');
	    searchStrBuilder.append("Negated OR terms: \n");
	    
	    Iterator it1 = this.singleNegatedTermSet.iterator();
	    
	    while (it1.hasNext()){
	    	searchStrBuilder.append('{');	
	    	SearchTerm sTerm = (SearchTerm) it1.next();
		   	searchStrBuilder.append(sTerm.getTerm());
		   	searchStrBuilder.append('}');
		   	searchStrBuilder.append(' ');	   	
	    }
	    
	    searchStrBuilder.append('\n');
	   
	    Iterator it2 = this.multipleTermsSets.iterator();
	    
	    while (it2.hasNext()) {
			searchStrBuilder.append("AND terms: \n");
		   	Set andSet = (Set) it2.next();
		   	Iterator iter = andSet.iterator();
		   	
		   	while (iter.hasNext()){
		   		searchStrBuilder.append('{');	
		   		SearchTerm sTerm = (SearchTerm) iter.next();
		   		searchStrBuilder.append(sTerm.getTerm());
		      	searchStrBuilder.append('}');
		      	searchStrBuilder.append(' ');	   	
		   	}
		   	    
		   	searchStrBuilder.append('\n');
	    }
	    
	    return searchStrBuilder.toString();
	}
}
