/*
 * Carries one registry query to CentraSiteHelper.executeQuery: when xqueryProlog is null, the four
 * JAXR fields go to findObjects; otherwise the prolog, a newline and xqueryBody run as one XQuery
 * whose results are object keys.
 */
package com.zallador.metadata.query.centrasite;

import java.util.Collection;

public class CentraSiteQueryDesc {

	public Collection findQualifiers;
	public String objectType;
	public String queryPrologExtension;
	public String queryPredicate;

	public String xqueryProlog=null;
	public String xqueryBody=null;

	public CentraSiteQueryDesc() {
	}
	
	CentraSiteQueryDesc(Collection findQualifiers, String objectType, String queryPrologExtension, String queryPredicate) {
		super();
		this.findQualifiers = findQualifiers;
		this.objectType = objectType;
		this.queryPrologExtension = queryPrologExtension;
		this.queryPredicate = queryPredicate;
		this.xqueryProlog = null;
		this.xqueryBody = null;
	}
}
