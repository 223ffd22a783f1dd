/*
 * Tests the query parser layer without a store: how SearchParser splits a search string into term
 * sets, how SearchTypeMapper converts between search types, JAXR types and concepts, and how
 * ConditionList sorts conditions by pattern type.
 */
package com.zallador.metadata.query.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.zallador.metadata.query.api.IQueryConstants.ISearchTypes;
import com.zallador.metadata.query.api.QueryException;
import com.zallador.metadata.query.parser.ConditionConstants.PatternType;
import com.zallador.metadata.query.parser.ConditionConstants.SearchConditional;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Parse search strings, map search types and patterns.
 */
public class SearchParserTest {

	/**
	 * Turns SearchTerm objects into strings, prefixing negated ones with - so the sets can be
	 * compared as plain strings.
	 */
	private static Set<String> terms(Set<?> searchTerms) {
		Set<String> result = new HashSet<String>();
		for (Object term : searchTerms) {
			result.add((((SearchTerm) term).isNegated() ? "-" : "") + ((SearchTerm) term).getTerm());
		}
		return result;
	}

	@Test
	public void parsesOrOfAndsWithQuotesAndNegation() {
		// The expected split is that or separates groups, AND joins terms within a group, quotes
		// keep "sales order" as one term, and - negates a term.
		SearchObject search = new SearchParser().parseSearchStr("order AND ship or \"sales order\" -draft or -old");
		// A group of one term goes to the single sets instead; -old is the only negated one, and
		// no plain single term is left.
		assertEquals(Collections.singleton("-old"), terms(search.getSingleNegatedTermSet()));
		assertEquals(0, search.getSingleTermSet().size());
		// An empty quoted phrase yields no term sets.
		assertEquals(0, new SearchParser().parseSearchStr("\"\"").getMultipleTermsSets().size());
		Set<Set<String>> multiple = new HashSet<Set<String>>();
		for (Object set : search.getMultipleTermsSets()) {
			multiple.add(terms((Set<?>) set));
		}
		assertEquals(new HashSet<Set<String>>(Arrays.asList(new HashSet<String>(Arrays.asList("order", "ship")),
				new HashSet<String>(Arrays.asList("sales order", "-draft")))), multiple);
	}

	@Test
	public void unmatchedQuoteIsRefused() {
		try {
			new SearchParser().parseSearchStr("\"order");
			fail();
		} catch (QueryException e) {
			assertEquals("The search string has an unmatched quote.", e.getMessage());
		}
	}

	@Test
	public void searchTypesMapBothWays() {
		// Every search type must map to a JAXR type and back to itself, except IPEProcesses, which
		// has no mapping and throws.
		for (ISearchTypes type : ISearchTypes.values()) {
			try {
				String jaxrType = SearchTypeMapper.searchTypeToJAXRType(type);
				assertEquals(type, SearchTypeMapper.jaxrTypeToSearchType(jaxrType));
			} catch (QueryException e) {
				assertEquals(ISearchTypes.IPEProcesses, type);
				assertEquals("Unknown search type: IPEProcesses", e.getMessage());
			}
		}
		// IS concepts map to registry object types, while Service has no equivalent.
		assertEquals("Operation", SearchTypeMapper.conceptToObjType("IS Service"));
		assertEquals("XMLSchema", SearchTypeMapper.conceptToObjType("IS Specification"));
		assertFalse(SearchTypeMapper.hasEquivObjType("Service"));
	}

	@Test
	public void patternsKnowTheirKind() {
		AssetPattern type = new AssetPattern(ISearchTypes.Processes);
		type.setIsOfType(false);
		assertFalse(type.isOfType());
		ConditionList conditions = new ConditionList();
		conditions.addCondition(new SingleSearchCondition("http://www.w3.org/1999/02/22-rdf-syntax-ns#type", type));
		conditions.addCondition(new SingleSearchCondition("Uses", new AssetPattern("BPMStep")));
		conditions.addCondition(new SingleSearchCondition("name", new LiteralPattern(SearchConditional.startsWith, "Ord")));
		// getConditions groups conditions by pattern type: an asset pattern on the RDF type
		// property is TYPE, an asset pattern on any other property is RELATIONSHIP, and a literal
		// pattern is LITERAL.
		assertEquals(PatternType.TYPE, conditions.getConditions(PatternType.TYPE).get(0).getPatternType());
		assertEquals("Uses", ((SingleSearchCondition) conditions.getConditions(PatternType.RELATIONSHIP).get(0)).getPropertyName());
		assertEquals(1, conditions.getConditions(PatternType.LITERAL).size());
		// Processes maps to the asset type BPMProcess.
		assertEquals("BPMProcess", new AssetPattern(ISearchTypes.Processes).getAssetType());
	}
}
