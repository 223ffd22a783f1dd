/*
 * One search word or phrase plus a flag saying whether it is excluded; both fields stay mutable,
 * and equality stays by identity.
 */
package com.zallador.metadata.query.parser;

public class SearchTerm {
	private String mTerm;
	private boolean mIsNegated;
	
	
	public SearchTerm(String term, boolean isNegated){
		this.mTerm = term;
		this.mIsNegated = isNegated;
	}
	
	public void setTerm(String term) {
		this.mTerm = term;
	}
	
	public void setIsNegated(boolean isNegated) {
		this.mIsNegated = isNegated;
	}
	
	public String getTerm() {
		return this.mTerm;
	}
	
	public boolean isNegated() {
		return this.mIsNegated;
	}
}
