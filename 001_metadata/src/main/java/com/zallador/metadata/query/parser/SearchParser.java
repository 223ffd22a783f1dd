package com.zallador.metadata.query.parser;

import com.zallador.metadata.query.api.QueryException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
This class is used for parsing the search string into a search object 
@see com.zallador.metadata.query.parser.SearchObject
*/
public class SearchParser {
	private static String OR_STR = "\u0002";
	private static String AND_STR = "\u0003";
	
	/**
	Creates a SearchObject from the passed in search string.
	The terms are parsed and organized in the search object according
	to the following priority: single OR terms, single negated OR terms,
	multi-term AND terms. A term can be preceded by '+' or '-' to 
	indicate positive or negative inclusion. Quoted strings are treated as 
	a single search term. Quotes must come in pairs.
	@return the SearchObject containing the passed in search string.
	@see com.zallador.metadata.query.parser.SearchObject
	*/  
	public SearchObject parseSearchStr(String searchStr) throws QueryException {
		if (searchStr==null) {
			return new SearchObject();
		}
		
		//No nested quotes are allowed, and the passed in quoted part of searchStr will be treated
		//as one search term. A quote must be matched by another quote
		StringTokenizer strTokenizer = new StringTokenizer(searchStr, "\""); 
	    int qCnt = this.countOccurences(searchStr,"\"");
	    
	    if (qCnt%2!=0){
	    	throw new QueryException("SearchParser.UnmatchedQuotes",
					"com.zallador.metadata.query.api.messages",
					this.getClass().getClassLoader());
	    }
	    
	    
	    StringBuilder interSearchStrBuilder = new StringBuilder();
	    String interSearchStr = "";
	    int cnt=0;
	    Set orOfAndsSet = new HashSet();
	    
	    if (qCnt > 0) {
	    	//Empty tokens are skipped, so which tokens are quoted depends on the first character
	    	boolean startsQuoted = searchStr.startsWith("\"");
	    	while(strTokenizer.hasMoreTokens()) {
	    		String token = strTokenizer.nextToken();
	    		//Only the unquoted parts are split into terms
	    		if ((cnt % 2 == 0) != startsQuoted) {
	    			Pattern orPattern = Pattern.compile(" or ", Pattern.CASE_INSENSITIVE);
	    			token = orPattern.matcher(token).replaceAll(OR_STR);
	    			Pattern andPattern = Pattern.compile(" and ",Pattern.CASE_INSENSITIVE);
	    			token  = andPattern.matcher(token).replaceAll(AND_STR);
	    			Pattern spacePattern = Pattern.compile(" +",Pattern.CASE_INSENSITIVE);
	    			token  = spacePattern.matcher(token).replaceAll(AND_STR);
	    		}		    
	    		cnt++;
	    		interSearchStrBuilder.append(token);
	        	interSearchStr = interSearchStrBuilder.toString();
	    	} 
	    } else {
	    	interSearchStr = interSearchStrBuilder.toString();
			Pattern orPattern = Pattern.compile(" or ", Pattern.CASE_INSENSITIVE);
			searchStr = orPattern.matcher(searchStr).replaceAll(OR_STR);
			Pattern andPattern = Pattern.compile(" and ",Pattern.CASE_INSENSITIVE);
			searchStr  = andPattern.matcher(searchStr).replaceAll(AND_STR);
			Pattern spacePattern = Pattern.compile(" +",Pattern.CASE_INSENSITIVE);
			searchStr  = spacePattern.matcher(searchStr).replaceAll(AND_STR);
			
			interSearchStr = searchStr;
	    }
	    
	    StringTokenizer orTokenizer = new StringTokenizer(interSearchStr, OR_STR);
	   
	    while(orTokenizer.hasMoreTokens()) {
	    	String orToken = orTokenizer.nextToken();
	    	orToken = orToken.trim();
	        
	        Set andSet = new HashSet();
	        StringTokenizer andTokenizer = new StringTokenizer(orToken,AND_STR);
	        while (andTokenizer.hasMoreTokens()) {
	        	String andToken = andTokenizer.nextToken();
	        	//Bare connective words are not search terms
	        	if (andToken.equals("and") || andToken.equals("or"))
	        		continue;
	        	if (andToken.startsWith("+")) {
	        		andToken = andToken.substring(1, andToken.length());
	        		//made sure the length > 0	        				        	
	        		if (andToken.length()>0) {
	        			SearchTerm sTerm = new SearchTerm(andToken, false);
	        			andSet.add(sTerm);
	        		}
	        	} else if (andToken.startsWith("-")) {
	        		andToken = andToken.substring(1, andToken.length());
	        		//made sure the length > 0
	        		if (andToken.length()>0) {
	        			SearchTerm sTerm = new SearchTerm(andToken, true);
	        			andSet.add(sTerm);
	        		}
	        	} else {
	        		SearchTerm sTerm = new SearchTerm(andToken, false);
 	        		andSet.add(sTerm);
	        	}
	        } 
	        orOfAndsSet.add(andSet);
		}
	
		return this.convertSetsToSearchObject(orOfAndsSet);
	}
	
	//Assigns the sets read from the search query to the right place in the search object
	private SearchObject convertSetsToSearchObject(Set orOfAndsSet) {
		SearchObject searchObj = new SearchObject();
		Iterator it = orOfAndsSet.iterator();
	    while (it.hasNext()){
	       	Set andSet = (Set) it.next();
	       	if (andSet.size()==1) {
	       		Iterator iter = andSet.iterator();
	       		while (iter.hasNext()){
	       			SearchTerm sTerm = (SearchTerm) iter.next();
	       			if (sTerm.isNegated()) {
	       				searchObj.addSingleNegatedTerm(sTerm);
	       			} else {
	       				searchObj.addSingleTerm(sTerm);	
	       			}
	       		}
	       	} else {
	       		searchObj.addMultipleTermsSet(andSet);
	       	}
		}
	    
	    return searchObj;
	}
	
	int countOccurences(String base, String searchFor) {
        
        int len = searchFor.length();
        
        int result = 0;
        
        if (len > 0) {
            int start = base.indexOf(searchFor);
            
            while (start != -1) {
                result++;
                start = base.indexOf(searchFor, start + len);
            }
        }
        return result;
    }
	
}
