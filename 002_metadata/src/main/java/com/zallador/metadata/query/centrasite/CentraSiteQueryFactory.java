/*
 * Translates parsed asset search patterns and asset dependency requests into XQuery text over the
 * registry collection. toQuery(AssetPattern) sends each condition through translate and
 * translateSingleCondition, which append helper-function declarations to a prolog list and boolean
 * tests to a predicate list, and then joins the tests with and or or. At construction the template
 * bundle is read into associationTemplates, which holds one prebuilt query per asset type and
 * direction; toQuery(IMetadataAsset, ...) copies one of these and fills in the asset UUID.
 * hasURIQuery builds a standalone lookup by URI. Search values are entity-escaped before they go
 * into literals, and braces in the templates are quoted for MessageFormat.
 */
package com.zallador.metadata.query.centrasite;

import com.zallador.metadata.api.IMetadataAsset;
import com.zallador.metadata.query.api.IQueryConstants.QueryTypes;
import com.zallador.metadata.query.parser.AssetPattern;
import com.zallador.metadata.query.parser.ConditionConstants.MatchType;
import com.zallador.metadata.query.parser.ConditionConstants.PatternType;
import com.zallador.metadata.query.parser.ConditionConstants.SearchConditional;
import com.zallador.metadata.query.parser.ConditionList;
import com.zallador.metadata.query.parser.LiteralPattern;
import com.zallador.metadata.query.parser.SearchCondition;
import com.zallador.metadata.query.parser.SearchTypeMapper;
import com.zallador.metadata.query.parser.SingleSearchCondition;
import com.zallador.metadata.vocab.JAXRVocab;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/**
 * The only instance state is associationTemplates; every other field is static and is either a
 * constant template or a namespace table.
 */
public class CentraSiteQueryFactory {
	private static final boolean DEBUG = false;
	private static final String INVERSE = "INVERSE";
	private static final String CLASSIFIEDAS = "CLASSIFIEDAS";
	private static final String REFERENCES = "References";
	private static final String DEPENDENTS = "Dependents";
	/**
	 * These literal-condition templates are for MessageFormat: {0} is the variable holding the
	 * node, {1} the attribute path from convertToCSAttr and {2} the escaped search value. The
	 * trailing space keeps joined predicates apart. Example: is with $ro, cs:name/cs:localString
	 * and abc gives $ro/cs:name/cs:localString = xs:string("abc").
	 */
	private static String contains = "tf:containsText({0}/{1},\"{2}\") ";
	private static String doesNotContain = "not(tf:containsText({0}/{1},\"{2}\")) ";
	private static String is = "{0}/{1} = xs:string(\"{2}\") ";
	private static String isNot = "{0}/{1} != xs:string(\"{2}\") ";
	private static String startsWith = "starts-with({0}/{1},\"{2}\") ";
	private static String endsWith = "ends-with({0}/{1},\"{2}\") ";
	/**
	 * Every getInstance call overwrites this field.
	 */
	private static CentraSiteQueryFactory instance;
	/**
	 * Maps an asset type name from the bundle, or DEFAULT_TEMPLATE_KEY, to its queries keyed by
	 * REFERENCES or DEPENDENTS. The constructor fills it once, and afterwards it is only read.
	 */
	private Map<String,Map<String,CentraSiteQueryDesc>> associationTemplates = new HashMap<String,Map<String,CentraSiteQueryDesc>>();

	/**
	 * The ResourceBundle named here holds values that are comma-separated
	 * subject-association-object triples.
	 */
	public static final String BUNDLE_NAME = "com.zallador.metadata.query.centrasite.cstemplates";
	public static final String DEFAULT_TEMPLATE_KEY = "default";

    /**
     * Helper declarations like this one go into a prolog list at most once, because callers check
     * list.contains on the exact string before adding; relatedBy calls findConcept, so the two are
     * added together.
     */
    public static final String findConcept = 
        "{?inline?} declare function wm:findConcept($name as xs:string) as node()* { \n"+
        "for $c in collection(\"CentraSite\")/cs:concept \n"+
        "where $c/cs:name/cs:localString = $name \n"+
        "return $c \n" +
    	"}; \n";
    
    /**
     * True when any classification concept of $sub equals the key of one of the given concept
     * nodes; CLASSIFIEDAS relationships use it.
     */
    public static final String memberOf =
    	"{?inline?} declare function wm:memberOf($sub as node(), $concept as node()* ) as xs:boolean { \n" +
    		"let $result :=  for $s in $sub/cs:classifications/cs:classification/cs:concept, \n" +
         		"$c in $concept \n" +
         		"where $s = $c/cs:key \n" +
         		"return $s \n" +
    		"return if ( $result ) then true() else false() \n" +
    	"}; \n";

    /**
     * This is a general comparison against a sequence, so it is true when any classification
     * concept matches any of the keys produced by getTypeClassifications.
     */
    public static final String memberOfWithKey = 
    	"{?inline?} declare function wm:memberOfWithKey($sub as node(), $conceptKeys as xs:string* ) as xs:boolean { \n" +
        	"$sub/cs:classifications/cs:classification/cs:concept = $conceptKeys \n" +
    	"}; \n";
    
    /**
     * True when $s has an association whose type is the key of a concept named $p and whose target
     * is the key of $o.
     */
    public static final String relatedBy = 
    	"{?inline?} declare function wm:relatedBy( $s as node(), $p as xs:string, $o as node()) as xs:boolean { \n" +
    		"let $hasResult := \n" +
            	"for $i in $s/cs:associations/cs:association, \n" +
	            "$c in wm:findConcept($p) \n" +
	            "where  \n" +
	            	"$i/cs:associationType = $c/cs:key and \n" +
	            	"$i/cs:targetObject    = $o/cs:key \n" +
	            "return $i \n" +
            "return if ($hasResult) then true() else false() \n" +
        "}; \n";
        
    /**
     * This MessageFormat template declares a per-relationship boolean function: {0} is the
     * function name, {1} the element path searched and {2} the joined predicates. The quoted
     * '{?inline?}', '{' and '}' come out as literal text, because unquoted braces would be read as
     * format arguments, so the formatted text starts with {?inline?} like the other helpers.
     */
    public static final String satisfies = 
        "'{?inline?}' declare function {0} ( $subject as node() ) as xs:boolean '{' \n" +
	        "let $hasResult := \n" +
		    	"for $i in collection(\"CentraSite\")/{1} \n" +
			    	"where \n" +
					"{2} \n" +
					"return $i \n" +
			    "return if ($hasResult) then true() else false() \n" +
		"'}'; \n";
    
	/**
	 * Reads the template bundle on every construction, so a missing bundle makes the constructor
	 * throw MissingResourceException.
	 */
	protected CentraSiteQueryFactory() {
		buildTemplateFromConfig();
	}

	/**
	 * Each call constructs a new factory, which rereads the bundle, and stores it in instance
	 * before returning it.
	 */
	public static CentraSiteQueryFactory getInstance() {
		instance = new CentraSiteQueryFactory();
		return instance;
	}

	/**
	 * Maps a braced namespace URI, as found at the start of expanded property names, to the prefix
	 * used in generated paths. Each key ends with its closing brace, so no key is a prefix of
	 * another and HashMap iteration order does not change which key matches.
	 */
	private static Map<String, String> namespaces = new HashMap<String, String>();

	/**
	 * These prefixes pair with the namespace declarations written into the query prologs.
	 */
	private static String CentraSitePrefix = "sc:";
	private static String WebMethodsPrefix = "wm:";
	private static String JAXRPrefix = "jaxr:";
	static {
		namespaces.put("{http://namespaces.CentraSite.com/Schema/jaxr}",
				JAXRPrefix);
		namespaces.put("{http://namespaces.zallador.com/webMethods/metadata}",
				WebMethodsPrefix);
		namespaces.put("{http://namespaces.CentraSite.com/Schema}",
				CentraSitePrefix);
	}

	/**
	 * Maps an asset type to a prefixed element name. When the mapped name is in several vocabulary
	 * sets, the later checks win: the WM set beats JAXR, which beats CS. A name in none of the
	 * sets comes back unprefixed.
	 */
	private String convertToCSTypes(String type) {
		String result = SearchTypeMapper.conceptToObjType(type);
		if (result == null) // return an arbitrary CentraSite type that will not cause xquery exceptions
			return WebMethodsPrefix + "*";
		String qualifiedName = result;
		if (JAXRVocab.getCSObjectTypes().contains(result)) {
			qualifiedName = CentraSitePrefix + result;
		}
		if (JAXRVocab.getJAXRObjectTypes().contains(result)) {
			qualifiedName = JAXRPrefix + result;
		}
		if (JAXRVocab.getWMObjectTypes().contains(result)) {
			qualifiedName = WebMethodsPrefix + result;
		}
		return qualifiedName;
	}

	/**
	 * Turns a property name into a path relative to a node. A braced namespace name has the
	 * namespace swapped for its prefix; for example, the schema namespace followed by owner
	 * becomes sc:owner. The plain names name and description become localized-string paths, and
	 * any other name passes through unchanged.
	 */
	private String convertToCSAttr(String type, String tableType) {
		// The nsName property of IS types is handled before namespace mapping: IS Service
		// Interface gets the cs prefix, and every other IS type gets the sc prefix held in
		// CentraSitePrefix.
		if (isISType(tableType)) {
			if (type.equals("{http://namespaces.zallador.com/webMethods/metadata}nsName")) {
				if (tableType.equals("IS Service Interface")) {
					return "cs:NSName";
				} else {
					return CentraSitePrefix+"NSName";
				}
			}
		}
		
		for (String key : namespaces.keySet()) {
			if (type.startsWith(key)) {
				type = type.replace(key, namespaces.get(key));
				return type;
			}
		}
		if (type.equals("name")) {
			type = "cs:name/cs:localString";
		} else if (type.equals("description")) {
			type = "cs:description/cs:localString";
		} 
		return type;
	}

	/**
	 * Picks the template for the pattern's search conditional and formats it with the node
	 * variable, the converted property path and the escaped search string. A conditional that
	 * matches none of the six branches leaves phrase empty, so the result is an empty string. The
	 * type argument only feeds the nsName case in convertToCSAttr.
	 */
	private String getLiteralCondition(String var, SingleSearchCondition ssc, String type) {
		LiteralPattern litPattern = (LiteralPattern) ssc.getPattern();
		litPattern.getPropertyType();
		String searchStr = litPattern.getSearchStr();
		SearchConditional srchCon = litPattern.getSearchCondition();
		String phrase = "";
		if (srchCon.equals(SearchConditional.contain)) {
			phrase = contains;
		} else
			if (srchCon.equals(SearchConditional.doesNotContain)) {
				phrase = doesNotContain;
				// Only the doesNotContain case wraps the search string in asterisks before
				// escaping, so abc becomes *abc*.
				searchStr = "*" + searchStr + "*";
			} else
				if (srchCon.equals(SearchConditional.is)) {
					phrase = is;
				} else
					if (srchCon.equals(SearchConditional.isNot)) {
						phrase = isNot;
					} else
						if (srchCon.equals(SearchConditional.startsWith)) {
							phrase = startsWith;
						} else
							if (srchCon.equals(SearchConditional.endsWith)) {
								phrase = endsWith;
							}
		return MessageFormat.format(phrase, var, convertToCSAttr(
				ssc.getPropertyName(),type), escapeXQueryStringLiteral(searchStr));
	}

	/**
	 * Replaces &, " and ' with their XML entity references so the value can sit inside either kind
	 * of XQuery string quote, e.g. a"b becomes a&quot;b. A null input returns null.
	 */
	private static String escapeXQueryStringLiteral(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch == '&') {
				sb.append("&amp;");
			} else if (ch == '"') {
				sb.append("&quot;");
			} else if (ch == '\'') {
				sb.append("&apos;");
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Wraps each predicate in parentheses, joins them with and, and formats the result into the
	 * function template. Example: predicates A and B give ( A ) and, a newline, then ( B ) as {2}.
	 * An empty list gives an empty where clause.
	 */
	private String declareBooleanFunction(String name, String function,
			String type, List<String> predicates) {
		String spStr = "";
		for (String p : predicates) {
			if (spStr.length() > 0) {
				spStr += " and \n";
			}
			spStr += "( " + p + " )";
		}
		return MessageFormat.format(function, name, type, spStr);
	}

	/**
	 * Appends at most one predicate for the condition, plus any helper declarations it needs, and
	 * returns the next free function number. The number only grows in the relationship branch,
	 * which declares a wm:satisfies_N function; passing it back through the caller keeps every
	 * generated name distinct.
	 */
	private int translateSingleCondition(String subjectVar, int functionCount,
			SingleSearchCondition ssc, List<String> prologs, List<String> predicates, AssetPattern ap) {
		if (ssc.getPatternType() == PatternType.LITERAL) {
			// Literal conditions test the subject node directly, and the outer pattern's asset
			// type is passed on for attribute mapping.
			predicates.add(getLiteralCondition(subjectVar, ssc, ap.getAssetType()));
		} else
			if (ssc.getPatternType() == PatternType.TYPE) {
				AssetPattern ap2 = (AssetPattern) ssc.getPattern();				
				String assetType = ap2.getAssetType();		
				// A type pattern without a type, or whose type has no classification keys, adds no
				// predicate.
				if (assetType == null) {
					return functionCount;
				}
				String[] keys = getTypeClassifications(assetType);
				String clause = "";
				String andOp = "";
				if (keys == null) {
					return functionCount;
				}
				// All keys must match, so keys k1 and k2 give wm:memberOfWithKey($ro, k1) and
				// wm:memberOfWithKey($ro, k2).
				for (String key: keys) {
					clause += andOp + "wm:memberOfWithKey(" + subjectVar + ", " + key + ")";
					andOp = " and ";
				}
				// A negated type pattern wraps the whole conjunction in not.
				if (!ap2.isOfType()) {
					clause = "not (" + clause + ") "; 
				}
				predicates.add(clause);
			if (!prologs.contains(memberOfWithKey)) prologs.add(memberOfWithKey);
			} else
				if (ssc.getPatternType() == PatternType.RELATIONSHIP) {
					String propertyName = ssc.getPropertyName();
					boolean inverse = false;
					// An INVERSE name loses the prefix plus the one separator character after it,
					// and the rest is resolved through getURI; a name without the prefix is used
					// as given.
					if ((inverse = propertyName.startsWith(INVERSE))) {
						propertyName = getURI(propertyName.substring(INVERSE
								.length() + 1));
					}
					// When getURI returned null, the condition is dropped and no predicate is
					// added.
					if (propertyName != null) { // if we have a JAXR equivalent then... 
						AssetPattern ap1 = (AssetPattern) ssc.getPattern();
						String innerType = convertToCSTypes(ap1.getAssetType());
						// Only the first condition of the inner pattern is used, and it must be a
						// SingleSearchCondition. It becomes a literal test on $i, the loop
						// variable inside the satisfies template.
						SingleSearchCondition ssc1 = (SingleSearchCondition) ap1.getConditionsList().getConditions().iterator().next();
						List<String> sps = new ArrayList<String>();
						sps.add(getLiteralCondition("$i", ssc1, ap1.getAssetType()));
						// Inside the generated function $subject is the parameter, so each clause
						// relates the outer node to a candidate $i; for ownership, the owner
						// reference is compared with the key of $i.
						if (propertyName.equals("{http://namespaces.CentraSite.com/Schema}owner")) {
							String clause = "$subject/"+convertToCSAttr(propertyName,null) + " = $i/" + "cs:key";
							sps.add(clause);							
						} else
							if (propertyName.equals(CLASSIFIEDAS)) {
								String clause = "wm:memberOf($subject, $i)";
								sps.add(clause);							
								if (!prologs.contains(memberOf)) prologs.add(memberOf);							
							} else {								
								// For inverse relationships the association is read from the
								// candidate to the subject rather than the other way round.
								String first = inverse ? "$i" : "$subject";
								String second = inverse ? "$subject" : "$i";
								sps.add("wm:relatedBy(" + first + ", \"" + propertyName + "\", " + second + ") ");
								if (!prologs.contains(relatedBy)) prologs.add(relatedBy);	
								if (!prologs.contains(findConcept)) prologs.add(findConcept);	
							}
						// Takes the current number and then increments it: with functionCount 0
						// this declares wm:satisfies_0 and the method returns 1.
						String functionStr = "wm:satisfies_" + functionCount++;
						prologs.add(declareBooleanFunction(functionStr, satisfies, innerType, sps));
						String pre = functionStr + "(" + subjectVar + ")";
						predicates.add(pre);
					} 
				}
		return functionCount;
	}

	/**
	 * Tests membership in the JAXRVocab IS object type set.
	 */
	private boolean isISType(String assetType) {
		return JAXRVocab.getISObjectTypes().contains(assetType);
	}
	private String[] getTypeClassifications(String type) {
		// These basically match up the xs types that are used in CS that
		// correspond to URIs (e.g. ESBServiceAsset) and return a list of the keys that we want
		// elements of that type to match.
		if (type.equals("ESBServiceAsset")) {
			String[] result = {"'uddi:3a2f74a7-022c-11e0-9cbe-bd24b3b0f735'"};
			return result;
		}
		if (type.equals("ESBDocumentTypeAsset")) {
			// Entries are pasted verbatim as XQuery expressions, so string keys carry their own
			// single quotes, while this first entry is a sequence expression rather than a
			// literal.
			String[] result = {"(cs:descendantConceptKeys('uddi:3a2d2ab7-022c-11e0-9cbe-eeb8bede1307'))[position()>=1]", "'uddi:c1200a69-c269-11dd-8fdb-fa7b17b5b180'"};
			return result;
		}
		if (type.equals("ESBAdapterServiceAsset")) {
			String[] result = {"'uddi:3a2f74a7-022c-11e0-9cbe-bd24b3b0f735'", "'uddi:182ec637-022c-11e0-9cbe-87b0e6fbb536'"};
			return result;
		}
		if (type.equals("ESBPackageAsset")) {
			String[] result = {"'uddi:3ba10607-022c-11e0-9cbe-a404703cdb70'"};
			return result;
		}
		if (type.equals("ESBSpecificationAsset")) {
			String[] result = {"'uddi:3b6312a7-022c-11e0-9cbe-a7a42c5fe1a5'"};
			return result;
		}
		if (type.equals("ESBFlowServiceAsset")) {
			String[] result = {"'uddi:3a2f74a7-022c-11e0-9cbe-bd24b3b0f735'", "'uddi:182ec637-022c-11e0-9cbe-87b0e6fbb536'"};
			return result;
		}
		if (type.equals("ESBJavaServiceAsset")) {
			String[] result = {"'uddi:3a2f74a7-022c-11e0-9cbe-bd24b3b0f735'", "'uddi:182ec637-022c-11e0-9cbe-ea95fac00364'"};
			return result;
		}
		if (type.equals("ESBCServiceAsset")) {
			String[] result = {"'uddi:3a2f74a7-022c-11e0-9cbe-bd24b3b0f735'", "'uddi:182ec637-022c-11e0-9cbe-c2cc1059e671'"};
			return result;
		}
		if (type.equals("ESBDotNetServiceAsset")) {
			String[] result = {"'uddi:3a2f74a7-022c-11e0-9cbe-bd24b3b0f735'", "'uddi:182ec637-022c-11e0-9cbe-b21376d9d4c8'"};
			return result;
		}
		if (type.equals("ESBWSConnectorServiceAsset")) {
			String[] result = {"'uddi:3a2f74a7-022c-11e0-9cbe-bd24b3b0f735'", "'uddi:182ec637-022c-11e0-9cbe-b0899de2a647'"};
			return result;
		}
		if (type.equals("ESBXSLTServiceAsset")) {
			String[] result = {"'uddi:3a2f74a7-022c-11e0-9cbe-bd24b3b0f735'", "'uddi:182ec637-022c-11e0-9cbe-8998a03f137b'"};
			return result;
		}
		if (type.equals("RuleSetAsset")) {
			String[] result = {"'uddi:5bbf020d-94b7-11df-9d51-8ce9cb79ad2d'"};
			return result;
		}	
		if (type.equals("BPMEFormAsset")) {
			String[] result = {"'uddi:c1227b69-c269-11dd-8fdb-f9363b5cb2dd'", "'uddi:3a2d2ab7-022c-11e0-9cbe-eeb8bede1307'"};
			return result;
		}
		// Any other type yields null, which translateSingleCondition treats as meaning no type
		// predicate.
		return null;
	}

	/**
	 * Translates every condition of the pattern against the node variable $ro; every condition
	 * must be a SingleSearchCondition, because each one is cast to that type.
	 */
	private int translate(int functionCount, AssetPattern ap,
			List prologs, List predicates) {
		ConditionList cl = ap.getConditionsList();
		int count = functionCount;
		for (Iterator it = cl.getConditions().iterator(); it.hasNext();) {
			SearchCondition cond = (SearchCondition) it.next();
			SingleSearchCondition ssc = (SingleSearchCondition) cond;
			// Note iterator maintains the count returned from the
			// translateSingleCondition: yuk!
			count = translateSingleCondition("$ro", count, ssc, prologs, predicates, ap);
		}
		return count;
	}

	/**
	 * Builds a lookup that returns the v3Key attribute of each object record whose type slots hold
	 * the URI. The text search narrows the candidates, and the equality tests then require an
	 * exact hasURI value under any of the three namespaces.
	 */
	public CentraSiteQueryDesc hasURIQuery(String uri) {
		CentraSiteQueryDesc result = new CentraSiteQueryDesc();
		result.xqueryProlog ="declare namespace wm='http://namespaces.zallador.com/webMethods/metadata';\n"
				+"declare namespace cs='http://namespaces.CentraSite.com/Schema/jaxr';"
				+"declare namespace sc='http://namespaces.CentraSite.com/Schema';";

		String uriLiteral = escapeXQueryStringLiteral(uri);
		// Only the text-search argument goes through encodeSpecialCharacters; the equality tests
		// use the plain escaped URI. All values sit in single quotes, which
		// escapeXQueryStringLiteral turns into &apos; inside the value.
		result.xqueryBody = "for $a in collection('CentraSite')/cs:objectInfo where tf:containsText($a/cs:typeSlots,'"+escapeXQueryStringLiteral(encodeSpecialCharacters(uri))+"') and \n"
				+ "($a/cs:typeSlots/wm:hasURI='" + uriLiteral + "'\n" 
				+ " or $a/cs:typeSlots/cs:HasURI='" + uriLiteral + "'\n" 
				+ " or $a/cs:typeSlots/sc:HasURI='" + uriLiteral + "')\n"
				+ "return xs:string($a/@v3Key)\n";
		return result;
	}
	/**
	 * Puts a backslash before ?, *, control characters below 32 and characters above 126, so a*b
	 * becomes a\*b. When no character needed a backslash, the same string instance is returned;
	 * null returns null.
	 */
	public static String encodeSpecialCharacters(String originalUnprotectedString) {
		if(originalUnprotectedString == null) {
			return null;
		}
		boolean anyCharactersProtected = false;
		StringBuffer stringBuffer = new StringBuffer();
		for(int i=0;i<originalUnprotectedString.length();i++) {
			char ch = originalUnprotectedString.charAt(i);
			
			boolean controlCharacter = ch < 32;
			boolean unicodeButNotAscii = ch > 126;
			boolean characterWithSpecialMeaningInXML	= (ch=='?')||(ch=='*'); 

			if( characterWithSpecialMeaningInXML || unicodeButNotAscii	|| controlCharacter ) {
				stringBuffer.append("\\"+ch);
				anyCharactersProtected = true;
			} else {
				stringBuffer.append(ch);
			}
		}
		if(!anyCharactersProtected) return originalUnprotectedString; 
		return stringBuffer.toString();

	}
	
	/**
	 * Takes the template map for the first of the asset's types that has one, falling back to the
	 * default entry, then picks the query by direction. Direct and indirect dependencies use
	 * DEPENDENTS, and direct and indirect references use REFERENCES. Any other query type leaves
	 * qKey null, which finds no query, so the method returns null.
	 */
	public CentraSiteQueryDesc toQuery(IMetadataAsset asset, QueryTypes qType, boolean useDefault) {
		Map<String, CentraSiteQueryDesc> template = null;
		CentraSiteQueryDesc q = null;
		String qKey = null;
		Collection<String> list = asset.getTypes();
		for (String r:list) {
			template = associationTemplates.get(r);
			if (template != null) break;
		}
		useDefault = false;
		if (qType.equals(QueryTypes.directDependencies) || qType.equals(QueryTypes.indirectDependencies)) { 
			qKey = DEPENDENTS;
		} else if (qType.equals(QueryTypes.directReferences) || qType.equals(QueryTypes.indirectReferences)) {
			qKey = REFERENCES;
		}
		if ( !useDefault && template != null) {
			q = template.get(qKey);
		}
		// The default map is used when no type matched, and also when the asset's own map lacks
		// this direction.
		if (q == null) {
			template = associationTemplates.get(DEFAULT_TEMPLATE_KEY);
			q = template.get(qKey);
		}
		if (q != null) {
			// A copy of the cached template gets the asset UUID in {0}; the template keeps it.
			CentraSiteQueryDesc formatted = new CentraSiteQueryDesc(q.findQualifiers, q.objectType, q.queryPrologExtension, q.queryPredicate);
			formatted.xqueryProlog = q.xqueryProlog;
			// Only the body is formatted, because the prolog holds braces and single quotes that
			// MessageFormat would read as syntax, while the body's only placeholder is {0}.
			// Example: UUID abc turns getAssociationFwd("{0}", ...) into getAssociationFwd("abc",
			// ...).
			formatted.xqueryBody = MessageFormat.format(q.xqueryBody, asset.getUUID());
			q = formatted;
		}
		return q;
	}
	
	/**
	 * Builds the search query for an asset pattern. Namespace declarations and the helpers needed
	 * go into queryPrologExtension, the element type goes into objectType, and the combined
	 * condition goes into queryPredicate.
	 */
	public CentraSiteQueryDesc toQuery(AssetPattern ap) {
		CentraSiteQueryDesc result = new CentraSiteQueryDesc();
		List<String> prologs = new ArrayList<String>();
		List<String> predicates = new ArrayList<String>();
		List<String> extra_predicates = new ArrayList<String>();
		
		prologs.add("declare namespace wm=\"http://namespaces.zallador.com/webMethods/metadata\";");
		prologs.add("declare namespace jaxr=\"http://namespaces.CentraSite.com/Schema/jaxr\";");
		prologs.add("declare namespace sc=\"http://namespaces.CentraSite.com/Schema\";");
	
		result.objectType = convertToCSTypes(ap.getAssetType());
		
		int functionCount = translate(0, ap, prologs, predicates);
		// Types without an equivalent object type, and BPMEFormAsset, get a synthetic rdf type
		// condition so that results are filtered by classification keys. Its returned count is
		// discarded, since the type branch declares no functions.
		if (!SearchTypeMapper.hasEquivObjType(ap.getAssetType()) || ap.getAssetType().equals("BPMEFormAsset") ) {
			String TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";
			SingleSearchCondition ssc = new SingleSearchCondition(TYPE, new AssetPattern(ap.getAssetType()));
			translateSingleCondition("$ro", functionCount, ssc, prologs, extra_predicates, ap);
		}
		String prolog = "";
		for (String p : prologs) {
			prolog += p + "\n";
		}
		result.queryPrologExtension = prolog;
		ConditionList cl = ap.getConditionsList();
		// match_any joins the user predicates with or; any other match type joins them with and.
		String op = cl.getMatchType() == MatchType.match_any ? " or " : " and ";
		String predicate = "";
		
		for (String p : predicates) {
			if (predicate.length() > 0) {
				predicate += op + "\n";
			}
			predicate += "	( " + p + " )";
		}

		// The type predicates are ANDed with the user predicates as a whole. With match_any, user
		// predicates A and B and type test T, the result is (T) and ((A) or (B)); with no user
		// predicates, T stands alone.
		if (extra_predicates.size() > 0) {
			String extra_predicate = "";
			for (String p : extra_predicates) {
				if (extra_predicate.length() > 0) {
					extra_predicate += " and \n";
				}
				extra_predicate += "	( " + p + " )";
			}
			if (predicate.length() == 0) {
				predicate = extra_predicate;
			} else {
				predicate = "(\n" + extra_predicate + "\n) and (\n" + predicate
					    + " \n)\n";
			}	
		}
			
		result.queryPredicate = predicate;
		result.queryPrologExtension = prolog;
		// An empty predicate is reported as null so callers can tell that no condition applies.
		if (result.queryPredicate.length() == 0) {	
			result.queryPredicate = null;
		}

		return result;
	}
	/**
	 * Resolves a dotted name to the value of the public static JAXRVocab field named by the text
	 * after the first dot. A name without a dot, or any reflection failure, gives null after a
	 * printed stack trace.
	 */
	public String getURI(String fieldName) {
		try {
			if (fieldName.indexOf(".") == -1) return null;
			Field field = JAXRVocab.class.getField(fieldName.substring(fieldName.indexOf(".")+1));
			return (String) field.get(JAXRVocab.class);
		} catch (SecurityException e) {	
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Splits each bundle value into comma-separated triples and each triple on hyphens. The
	 * subject collects the association as written and the object the flipped one, where a leading
	 * apostrophe marks the inverse: A-Uses-B adds Uses to A and 'Uses to B, while A-'Uses-B adds
	 * 'Uses to A and Uses to B. The bundle keys only drive iteration.
	 */
	private void buildTemplateFromConfig() {
		ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);
		Map<String,Set<String>> refs = new HashMap<String, Set<String>>();
		Map<String,Set<String>> deps = new HashMap<String, Set<String>>();
		Enumeration<String> e=bundle.getKeys();
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			String value = bundle.getString(key);
			String[] entries = value.split(",");
			for (String s: entries) {
				// A triple with fewer than three hyphen-separated parts throws
				// ArrayIndexOutOfBoundsException, and any parts after the third are ignored.
				String[] components = s.trim().split("-");
				String sub = components[0].trim();
				String obj = components[2].trim();
				String rAssoc = components[1].trim();
				boolean inv = rAssoc.startsWith("'");
				String dAssoc = inv ? rAssoc.substring(1): "'" + rAssoc;
				// TreeSet keeps each asset's associations sorted and free of duplicates, so the
				// generated association lists come out in a stable order.
				Set<String> list = (Set<String>) getEntry(sub, refs, TreeSet.class);
				list.add(rAssoc);
				list = (Set<String>) getEntry(obj, deps, TreeSet.class);
				list.add(dAssoc);
		}
	}
		// The subject-side sets become the DEPENDENTS templates and the object-side sets the
		// REFERENCES templates. The fallback in toQuery finds a default entry only if some triple
		// names default.
		generateQueryTemplate(refs,DEPENDENTS);
		generateQueryTemplate(deps,REFERENCES);
	}
	
	/**
	 * Builds one query per asset from its association set and stores it under qType in that
	 * asset's map, which is created on first use.
	 */
	private void generateQueryTemplate(Map<String, Set<String>> entries, String qType) {
		for (Map.Entry<String, Set<String>> entry : entries.entrySet()) {
		    String asset = entry.getKey();
		    CentraSiteQueryDesc q = toQuery(entry.getValue());
			Map<String, CentraSiteQueryDesc> assetTemplate = (Map<String, CentraSiteQueryDesc>) getEntry(asset, associationTemplates, HashMap.class);
			assetTemplate.put(qType,q);
		}
	}
	
	
	/**
	 * Returns the map's value for key, first creating and storing a new entryClass instance
	 * through its no-argument constructor when the key is absent. If instantiation fails, it
	 * prints the error and returns null.
	 */
	@SuppressWarnings("unchecked")
	private Object getEntry(String key, Map map, Class entryClass) {
		Object result = map.get(key);
		try {
			if (result == null) {
				result = entryClass.newInstance();
				map.put(key, result);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/*
	 * @param configs
	 *            The association names collected from the template bundle,
	 *            a leading ' marking the inverse direction, e.g. "HasInput", "'Uses".
	 */
	private CentraSiteQueryDesc toQuery(Set<String> configs) {
		// All four helpers below are written to the prolog whether or not the body calls them. The
		// forward lookup returns the targets of associations whose source is the asset and whose
		// type is in the list; the backward lookup returns the sources of those whose target is
		// the asset.
		String getAssociationFwd = 
			"{?inline?} declare function wm:getAssociationFwd( $assetKey as xs:string, $associationTypes as xs:string*) as xs:string* \n" + 
			"{ \n" +
			  "  for $a in collection('CentraSite')/cs:objectInfo \n" + 
			  "   where $a/cs:sourceObject = $assetKey \n" + 
			  "    and $a/cs:associationType = $associationTypes \n" + 
			  "  return $a/cs:targetObject \n" + 
			"};\n";
	
    	String getAssociationBwd = 
    		"{?inline?} declare function wm:getAssociationBwd( $assetKey as xs:string, $associationTypes as xs:string*) as xs:string* \n" + 
    			"{ \n" +
    			  "  for $a in collection('CentraSite')/cs:objectInfo \n" +
    			  "   where $a/cs:targetObject = $assetKey \n" +
    			  "   and $a/cs:associationType = $associationTypes \n" +
    			  "  return $a/cs:sourceObject \n" +
    		    "};\n";

    	// The package helpers follow registry package membership instead of association records:
    	// forward lists the package's member objects, and backward lists the packages that contain
    	// the asset.
    	String getAssociationFwdPackage = 
    		"{?inline?} declare function wm:getAssociationFwdPackage( $assetKey as xs:string) as xs:string* \n" +
    		    "{ \n" + 
    		    " for $a in collection('CentraSite')/cs:registryPackage \n" +
    		    "  where $a/cs:key = $assetKey \n" + 
    		    " return $a/cs:registryObjects/cs:registryObject \n" + 
    		"};\n";

    	String getAssociationBwdPackage = 
    		"{?inline?} declare function wm:getAssociationBwdPackage( $assetKey as xs:string) as xs:string* \n" + 
    		    "{ \n" + 
    		    "  for $a in collection('CentraSite')/cs:registryPackage \n" +
    		    "   where $a/cs:registryObjects/cs:registryObject = $assetKey \n" + 
    		    "  return $a/cs:key\n" + 
    		"};\n";

		CentraSiteQueryDesc result = new CentraSiteQueryDesc();
		List<String> fwdStrings = new ArrayList<String>();
		List<String> bwdStrings = new ArrayList<String>();
		String fwdPackageString = null;
		String bwdPackageString = null;
		// A leading apostrophe sends the association to the backward list. PackageRelationship is
		// not looked up as a key; it switches on a package clause, with a non-null empty string
		// serving as the flag.
		for (String config:configs) {
			config = config.trim();
		    if (config.startsWith("'")) {
		    	config = config.substring(1);
		    	if ("PackageRelationship".equals(config)) {
			    	bwdPackageString = "";
		    	} else {
			    	String aString = getAssociationKey(config);
			    	bwdStrings.add(aString);
		    	}
		    } else {
		    	if ("PackageRelationship".equals(config)) {
			    	fwdPackageString = "";
		    	} else {
			    	String aString = getAssociationKey(config);
			    	fwdStrings.add(aString);
		    	}
		    }
		}
		// Each non-empty group becomes one call with {0} left for the asset UUID, so HasInput and
		// 'Uses give a forward call with the HasInput key and a backward call with the Uses key.
		List<String> clauses = new ArrayList<String>();
		if (fwdStrings.size() > 0) {
			StringBuffer aStr = new StringBuffer();
			aStr.append("wm:getAssociationFwd(\"{0}\", (");
			String comma = "";
			for (String aString : fwdStrings) {
				aStr.append(comma);
				aStr.append(aString);
				comma = ", ";
			}
			aStr.append("))\n");
			clauses.add(aStr.toString());	
		}
		if (bwdStrings.size() > 0) {
			StringBuffer aStr = new StringBuffer();
			aStr.append("wm:getAssociationBwd(\"{0}\", (");
			String comma = "";
			for (String aString : bwdStrings) {
				aStr.append(comma);
				aStr.append(aString);
				comma = ", ";
			}
			aStr.append("))\n");
			clauses.add(aStr.toString());	
		}
		if (fwdPackageString != null) {
			clauses.add("wm:getAssociationFwdPackage(\"{0}\")");				
		}
		if (bwdPackageString != null) {
			clauses.add("wm:getAssociationBwdPackage(\"{0}\")");				
		}
		StringBuffer unions = new StringBuffer();
		String comma = "";
		for (String clause : clauses) {
			unions.append(comma);
			unions.append(clause);
			comma = ", ";
		}
		
		// The clauses form one sequence inside distinct-values, so a key reached through several
		// associations appears only once.
		result.xqueryBody = "\nfn:distinct-values(\n(" + unions.toString() +"))";
		
		StringBuffer prolog = new StringBuffer();
		prolog.append("declare namespace wm='http://namespaces.zallador.com/webMethods/metadata';\n");
		prolog.append("declare namespace jaxr='http://namespaces.CentraSite.com/Schema/jaxr';\n");
		prolog.append("declare namespace cs='http://namespaces.CentraSite.com/Schema/jaxr';\n");
		prolog.append("declare namespace sc='http://namespaces.CentraSite.com/Schema';\n");
		
		prolog.append(getAssociationFwd);
		prolog.append(getAssociationBwd);
		prolog.append(getAssociationFwdPackage);
		prolog.append(getAssociationBwdPackage);
		result.xqueryProlog = prolog.toString();
		return result;
	}
	
	/**
	 * Returns the association type key as a double-quoted XQuery literal; a name not listed here
	 * prints a message and returns null.
	 */
	private String getAssociationKey(String config) {
		String key = null;
		if ("HasParent".equals(config)) {
			key = "\"uddi:37dc820f-4b03-e05d-8d9b-ef4c47c3d816\"";
		} else if ("HasInput".equals(config)) {
			key = "\"uddi:75b0d9c4-c241-11dd-a7a4-9c990b882237\"";
		} else if ("HasOutput".equals(config)) {
			key = "\"uddi:79d33344-c241-11dd-a7a4-be75dca90116\"";
		} else if ("Uses".equals(config)) {
			key = "\"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87\"";
		} else if ("HasParticipant".equals(config)) {
			key = "\"uddi:80b289e4-c241-11dd-a7a4-a3e1f0e53f6d\"";
		} else if ("DeployedOn".equals(config)) {
			key = "\"uddi:7dc955c0-0f80-11dd-9334-d5944079e387\"";
		} else if ("HasMember".equals(config)) {
			key = "\"uddi:b221c749-84a3-f4d8-a679-a2fadf6c45ff\"";
		} else if ("HasInOut".equals(config)) {
			key = "\"uddi:120b93a7-022c-11e0-9cbe-ccd80d2c3dce\"";
		} else if ("HasDocumentField".equals(config)) {
			key = "\"uddi:890a4fb4-c241-11dd-a7a4-c73bf0e440fe\"";
		}
		else {
			System.out.println("Whoops: JAXR association key not found: " + config); 
		}
		return key;
	}
}
