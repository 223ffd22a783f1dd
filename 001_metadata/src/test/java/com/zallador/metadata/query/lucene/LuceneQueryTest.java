/*
 * Publishes two process extractions into a temporary Local store before each test, then runs every
 * query type that QueryFactory hands out for StoreTypes.Local against it. The queries cover simple
 * text search, advanced pattern search, lookup by URI or UUID, related assets, associations,
 * subflow and WSDL lookups, query hints and the error cases. Results are mostly compared as sorted
 * sets of display names built by names(), so order and duplicates don't matter. The helpers build
 * AssetPattern trees from ConditionList and SingleSearchCondition, which search() passes to the
 * advanced search.
 */
package com.zallador.metadata.query.lucene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zallador.metadata.api.IMetadataAsset;
import com.zallador.metadata.api.IMetadataConstants;
import com.zallador.metadata.publisher.api.Asset;
import com.zallador.metadata.publisher.api.AssetExtraction;
import com.zallador.metadata.publisher.api.AssetExtractionFactory;
import com.zallador.metadata.publisher.api.AssetPublisher;
import com.zallador.metadata.publisher.lucene.LucenePublisherTest;
import com.zallador.metadata.query.api.IMetaStore;
import com.zallador.metadata.query.api.IQueryConstants.ISearchTypes;
import com.zallador.metadata.query.api.IQueryConstants.QueryHints;
import com.zallador.metadata.query.api.IQueryConstants.QueryTypes;
import com.zallador.metadata.query.api.IQueryConstants.StoreTypes;
import com.zallador.metadata.query.api.ISimpleSearchQuery;
import com.zallador.metadata.query.api.QueryFactory;
import com.zallador.metadata.query.api.StoreNotFoundException;
import com.zallador.metadata.query.parser.AssetPattern;
import com.zallador.metadata.query.parser.ConditionConstants.MatchType;
import com.zallador.metadata.query.parser.ConditionConstants.SearchConditional;
import com.zallador.metadata.query.parser.ConditionList;
import com.zallador.metadata.query.parser.LiteralPattern;
import com.zallador.metadata.query.parser.SearchCondition;
import com.zallador.metadata.query.parser.SingleSearchCondition;
import com.zallador.metadata.vocab.IXsdTypeConstants;
import com.zallador.metadata.vocab.JAXRVocab;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LuceneQueryTest {

	static final URI ORDER = URI.create("local:/order.process");
	static final URI CHECK = URI.create("local:/order.process#check");
	static final URI SERVICE = URI.create("local:/is/stock:check");
	static final URI DOC = URI.create("local:/is/stock:doc");
	/**
	 * This is the RDF type predicate; when used as a condition's property name, it makes the
	 * condition a type condition.
	 */
	static final String TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * One store handle is used for all queries; it is built from the store type alone, and the
	 * folder comes from the system property.
	 */
	final IMetaStore store = new IMetaStore(StoreTypes.Local);

	/**
	 * Order Process (root, a BPMProcessAsset) with steps Check stock (subflow sub-1, uses the flow
	 * service checkStock, which uses the referenced document StockDoc) and Ship; Invoice Process
	 * (a BPMProcess) with step Bill (subflow sub-2).
	 */
	@Before
	public void publish() {
		// Must be set before publishing, since both the publisher and every later query read the
		// store folder from it.
		System.setProperty(IMetadataConstants.LOCAL_RDF_STORE_LOCATION_PROPERTY, folder.getRoot().getPath());
		AssetExtraction order = AssetExtractionFactory.getAssetExtraction(ORDER);
		Asset process = asset(order, null, "BPMProcessAsset", "Order Process");
		literal(process, "description", "Handles customer orders");
		literal(process, JAXRVocab.JAXRWSDL, "http://host/order?wsdl");
		Asset check = asset(order, CHECK, "BPMStepAsset", "Check stock");
		literal(check, JAXRVocab.WMARISSubFlowID, "sub-1");
		Asset service = asset(order, SERVICE, "ESBFlowServiceAsset", "checkStock");
		// DOC is referenced, not extracted, and is reached only through the service's Uses
		// attribute; the queries below don't return it.
		Asset doc = order.createAsset(DOC, true);
		literal(doc, "name", "StockDoc");
		check.addAttribute("HasParent", process);
		check.addAttribute("Uses", service);
		service.addAttribute("Uses", doc);
		asset(order, URI.create("local:/order.process#ship"), "BPMStepAsset", "Ship").addAttribute("HasParent", process);

		AssetExtraction invoice = AssetExtractionFactory.getAssetExtraction(URI.create("local:/invoice.process"));
		Asset bill = asset(invoice, URI.create("local:/invoice.process#bill"), "BPMStepAsset", "Bill");
		literal(bill, JAXRVocab.WMARISSubFlowID, "sub-2");
		// The invoice root is a BPMProcess while the order root is a BPMProcessAsset, so searches
		// can tell the two types apart.
		bill.addAttribute("HasParent", asset(invoice, null, "BPMProcess", "Invoice Process"));

		AssetPublisher publisher = LucenePublisherTest.publisher();
		publisher.connectToBackend();
		publisher.publishAssetExtraction(order);
		publisher.publishAssetExtraction(invoice);
		// Disconnecting commits both publishes, so every test starts from the same stored data.
		publisher.disconnectFromBackend();
	}

	@After
	public void clearStoreFolder() {
		System.clearProperty(IMetadataConstants.LOCAL_RDF_STORE_LOCATION_PROPERTY);
	}

	/**
	 * An extracted asset, or the root when uri is null, with a type and a name.
	 */
	static Asset asset(AssetExtraction extraction, URI uri, String type, String name) {
		// The root asset already exists in the extraction, and any other URI becomes a new
		// extracted asset.
		Asset asset = uri == null ? extraction.getRootAsset() : extraction.createAsset(uri, false);
		asset.addType(type);
		literal(asset, "name", name);
		return asset;
	}

	static void literal(Asset asset, String name, String value) {
		// Every literal here is an English xsd:string.
		asset.addAttribute(name, IXsdTypeConstants.XSD_STRING, "en", value);
	}

	/**
	 * Collects display names in a TreeSet so the comparison ignores result order and duplicates;
	 * the tests expect the display name to be the name attribute.
	 */
	static Set<String> names(Collection<IMetadataAsset> assets) {
		Set<String> names = new TreeSet<String>();
		for (IMetadataAsset asset : assets) {
			names.add(asset.getDisplayName());
		}
		return names;
	}

	static Set<String> names(String... names) {
		return new TreeSet<String>(Arrays.asList(names));
	}

	static AssetPattern pattern(String type, MatchType matchType, SearchCondition... conditions) {
		// Copies the conditions into a mutable list, and the match type decides whether all or any
		// of them must hold.
		ConditionList list = new ConditionList(new ArrayList<SearchCondition>(Arrays.asList(conditions)));
		list.setMatchType(matchType);
		return new AssetPattern(type, list);
	}

	static AssetPattern pattern(String type, SearchCondition... conditions) {
		// Conditions default to match_all, so a pattern with two conditions needs both to hold.
		return pattern(type, MatchType.match_all, conditions);
	}

	static SingleSearchCondition literal(String name, SearchConditional conditional, String value) {
		// Builds a condition on a literal attribute, compared against the given value by the
		// conditional.
		return new SingleSearchCondition(name, new LiteralPattern(conditional, value));
	}

	Set<String> search(AssetPattern pattern) {
		// Runs a new advanced search on the Local store on each call and reduces the hits to
		// display names.
		return names(QueryFactory.getAdvancedSearchQueryImpl(StoreTypes.Local).advancedSearch(pattern, store));
	}

	/**
	 * Search the Local store and look the result up again by URI and by id.
	 */
	@Test
	public void searchesAndLooksUpThroughTheFactory() {
		ISimpleSearchQuery query = QueryFactory.getSimpleSearchQueryImpl(StoreTypes.Local);
		// In a simple search term, ? stands for one character and matching ignores case, so ord?r
		// finds Order Process.
		assertEquals(ORDER, query.simpleSearch("BPMProcessAsset", "ord?r", store).get(0).getURI());
		IMetadataAsset check = query.simpleSearch("BPMStepAsset", "stock", store).get(0);
		assertEquals(CHECK, check.getURI());
		// Each hit carries the store it came from, its types, its literal attributes and its
		// associated URIs per attribute name.
		assertEquals(StoreTypes.Local, check.getOriginatingStoreType());
		assertEquals(Arrays.asList("BPMStepAsset"), check.getTypes());
		assertEquals("sub-1", check.getAttribute(JAXRVocab.WMARISSubFlowID));
		assertEquals(Arrays.asList(ORDER), check.getAssociatedAssets("HasParent"));
		assertEquals(Arrays.asList(SERVICE), check.getAssociatedAssets("Uses"));
		// Looking up by URI gives an asset equal to the search hit, and looking up by its UUID
		// leads back to the same URI.
		assertEquals(check, QueryFactory.getAssetQueryImpl(StoreTypes.Local).getAsset(CHECK, store));
		assertEquals(CHECK, QueryFactory.getAssetQueryImpl(StoreTypes.Local).getAsset(check.getUUID(), store).getURI());
	}

	/**
	 * simpleSearch looks in name and description; the type is mapped through SearchTypeMapper.
	 */
	@Test
	public void simpleSearchMatchesNameOrDescriptionOfTheType() {
		ISimpleSearchQuery query = QueryFactory.getSimpleSearchQueryImpl(StoreTypes.Local);
		// Uppercase CUSTOMER matches the description "Handles customer orders", so the description
		// is searched and case is ignored.
		assertEquals(names("Order Process"), names(query.simpleSearch("BPMProcessAsset", "CUSTOMER", store)));
		// The BPMProcess type also finds the BPMProcessAsset root, and the leading * matches any
		// prefix before process.
		assertEquals(names("Invoice Process", "Order Process"), names(query.simpleSearch("BPMProcess", "*process", store)));
		// No step name contains process, and the process names don't count because the type limits
		// the hits.
		assertEquals(names(), names(query.simpleSearch("BPMStepAsset", "process", store)));
		// An empty term with BPMStep returns every step, including those typed BPMStepAsset.
		assertEquals(names("Bill", "Check stock", "Ship"), names(query.simpleSearch("BPMStep", "", store)));
	}

	@Test
	public void advancedSearchLiteralConditions() {
		String step = "BPMStepAsset";
		// The contain conditional ignores case, so STOCK matches Check stock.
		assertEquals(names("Check stock"), search(pattern(step, literal("name", SearchConditional.contain, "STOCK"))));
		assertEquals(names("Bill", "Ship"), search(pattern(step, literal("name", SearchConditional.doesNotContain, "stock"))));
		// The is conditional compares exactly and is case-sensitive, so Ship matches and ship does
		// not.
		assertEquals(names("Ship"), search(pattern(step, literal("name", SearchConditional.is, "Ship"))));
		assertEquals(names(), search(pattern(step, literal("name", SearchConditional.is, "ship"))));
		assertEquals(names("Bill", "Check stock"), search(pattern(step, literal("name", SearchConditional.isNot, "Ship"))));
		// Ship has no subflow id and is not returned, so isNot only matches assets that have the
		// attribute with a different value.
		assertEquals(names("Check stock"), search(pattern(step, literal(JAXRVocab.WMARISSubFlowID, SearchConditional.isNot, "sub-2"))));
		assertEquals(names("Check stock"), search(pattern(step, literal("name", SearchConditional.startsWith, "Che"))));
		// The startsWith conditional is case-sensitive as well.
		assertEquals(names(), search(pattern(step, literal("name", SearchConditional.startsWith, "che"))));
		assertEquals(names("Check stock"), search(pattern(step, literal("name", SearchConditional.endsWith, "stock"))));
		// A * in an endsWith value is taken literally here, and no name ends with it.
		assertEquals(names(), search(pattern(step, literal("name", SearchConditional.endsWith, "*"))));
		SearchCondition ship = literal("name", SearchConditional.is, "Ship");
		SearchCondition bill = literal("name", SearchConditional.is, "Bill");
		// match_any joins the two conditions with or, while under match_all on the next line no
		// name is both Ship and Bill.
		assertEquals(names("Bill", "Ship"), search(pattern(step, MatchType.match_any, ship, bill)));
		assertEquals(names(), search(pattern(step, ship, bill)));
		// A condition list can be nested as a condition: Ship and (Ship or Bill) leaves only Ship.
		assertEquals(names("Ship"), search(pattern(step, ship, pattern(null, MatchType.match_any, ship, bill).getConditionsList())));
	}

	@Test
	public void advancedSearchTypeAndRelationshipConditions() {
		// The Processes search type covers both process roots, BPMProcess and BPMProcessAsset.
		assertEquals(names("Invoice Process", "Order Process"), search(new AssetPattern(ISearchTypes.Processes)));
		AssetPattern notStep = new AssetPattern("BPMStepAsset");
		// With isOfType set to false, the pattern selects assets that are not steps: the two
		// processes and the extracted service, but not the referenced document.
		notStep.setIsOfType(false);
		assertEquals(names("Invoice Process", "Order Process", "checkStock"), search(notStep));
		// This is a type condition inside a BPMProcess pattern, and both roots are expected to
		// pass the check against BPMProcessAsset.
		assertEquals(names("Invoice Process", "Order Process"), search(pattern("BPMProcess", new SingleSearchCondition(TYPE, new AssetPattern("BPMProcessAsset")))));
		assertEquals(names(), search(pattern("BPMProcess", new SingleSearchCondition(TYPE, new AssetPattern("ESBFlowServiceAsset")))));
		assertEquals(names("Invoice Process", "Order Process"), search(pattern("BPMProcess", new SingleSearchCondition(TYPE, notStep))));

		AssetPattern checkStock = pattern("ESBFlowServiceAsset", literal("name", SearchConditional.is, "checkStock"));
		// A relationship condition finds a step whose Uses target matches the nested pattern for
		// the checkStock service.
		assertEquals(names("Check stock"), search(pattern("BPMStepAsset", new SingleSearchCondition("Uses", checkStock))));
		AssetPattern bill = pattern("BPMStepAsset", literal("name", SearchConditional.is, "Bill"));
		// The INVERSE. prefix follows the association backwards and finds the process that Bill
		// names as its parent; the forward HasParent and an inverse Uses find nothing.
		assertEquals(names("Invoice Process"), search(pattern("BPMProcessAsset", new SingleSearchCondition("INVERSE.JAXRVocab.CSHasParent", bill))));
		assertEquals(names(), search(pattern("BPMProcessAsset", new SingleSearchCondition("HasParent", bill))));
		assertEquals(names(), search(pattern("BPMProcessAsset", new SingleSearchCondition("INVERSE.JAXRVocab.CSUses", bill))));
	}

	/**
	 * Dependencies follow an asset's associations, references the associations to it; extracted
	 * assets are associated with their root, referenced ones are not answered.
	 */
	@Test
	public void relatedAssetsInAllFourDirections() {
		IMetadataAsset check = QueryFactory.getAssetQueryImpl(StoreTypes.Local).getAsset(CHECK, store);
		IMetadataAsset service = QueryFactory.getAssetQueryImpl(StoreTypes.Local).getAsset(SERVICE, store);
		// A lookup does not answer the referenced document.
		assertNull(QueryFactory.getAssetQueryImpl(StoreTypes.Local).getAsset(DOC, store));
		// The step's direct dependencies are its HasParent and Uses targets; the referenced
		// document behind checkStock is left out.
		assertEquals(names("Order Process", "checkStock"), names(QueryFactory.getRelatedAssetQueryImpl(StoreTypes.Local).getRelatedAssets(check, QueryTypes.directDependencies, store)));
		// Indirect dependencies go further and also reach Ship.
		assertEquals(names("Order Process", "Ship", "checkStock"), names(QueryFactory.getRelatedAssetQueryImpl(StoreTypes.Local).getRelatedAssets(check, QueryTypes.indirectDependencies, store)));
		// The direct references to the service are the step that uses it and the root.
		assertEquals(names("Check stock", "Order Process"), names(QueryFactory.getRelatedAssetQueryImpl(StoreTypes.Local).getRelatedAssets(service, QueryTypes.directReferences, store)));
		// Indirect references also add Ship.
		assertEquals(names("Check stock", "Order Process", "Ship"), names(QueryFactory.getRelatedAssetQueryImpl(StoreTypes.Local).getRelatedAssets(service, QueryTypes.indirectReferences, store)));
	}

	@Test
	public void associationSubflowWsdlAndHints() {
		IMetadataAsset check = QueryFactory.getAssetQueryImpl(StoreTypes.Local).getAsset(CHECK, store);
		// "Parent" resolves the step's HasParent association to the order process.
		IMetadataAsset order = QueryFactory.getAssociationAssetQueryImpl(StoreTypes.Local).getAssociationAsset(check, "Parent", store);
		assertEquals(ORDER, order.getURI());
		// The process has no Uses association, so the result is null.
		assertNull(QueryFactory.getAssociationAssetQueryImpl(StoreTypes.Local).getAssociationAsset(order, "Uses", store));
		// Finds the processes that hold a step with the given subflow id; an unknown id gives an
		// empty collection.
		assertEquals(names("Order Process"), names(QueryFactory.getBPMAssetQueryImpl(StoreTypes.Local).findProcessesThatInvokeArisSubflow("sub-1", store)));
		assertEquals(names(), names(QueryFactory.getBPMAssetQueryImpl(StoreTypes.Local).findProcessesThatInvokeArisSubflow("sub-3", store)));
		// Reads the asset's WSDL literal by UUID; an asset without one gives null.
		assertEquals("http://host/order?wsdl", QueryFactory.getAssetWSDLQueryImpl(StoreTypes.Local).getAssetWSDL(order.getUUID(), store));
		assertNull(QueryFactory.getAssetWSDLQueryImpl(StoreTypes.Local).getAssetWSDL(check.getUUID(), store));
		ISimpleSearchQuery query = QueryFactory.getSimpleSearchQueryImpl(StoreTypes.Local);
		// With HINT_NO_ASSOCIATIONS set, hits come back without associated assets.
		query.setQueryHints(Arrays.asList(QueryHints.HINT_NO_ASSOCIATIONS));
		assertTrue(query.simpleSearch("BPMStepAsset", "stock", store).get(0).getAssociatedAssets().isEmpty());
	}

	/**
	 * Queries see committed changes only; a republished asset keeps its id.
	 */
	@Test
	public void committedChangesOnlyAndIdsKept() {
		// The UUID is taken before the republish so the test can check that it survives.
		String uuid = QueryFactory.getAssetQueryImpl(StoreTypes.Local).getAsset(CHECK, store).getUUID();
		AssetExtraction order = AssetExtractionFactory.getAssetExtraction(ORDER);
		// Republishing the root with only the renamed step replaces everything stored under ORDER.
		asset(order, CHECK, "BPMStepAsset", "Check stock again");
		AssetPublisher publisher = LucenePublisherTest.publisher();
		publisher.connectToBackend();
		publisher.publishAssetExtraction(order);
		// Until disconnect commits, queries still see the old name.
		assertEquals("Check stock", QueryFactory.getAssetQueryImpl(StoreTypes.Local).getAsset(uuid, store).getDisplayName());
		publisher.disconnectFromBackend();
		// After the commit, the same UUID gives the new name, and the service, which is no longer
		// published, is gone.
		assertEquals("Check stock again", QueryFactory.getAssetQueryImpl(StoreTypes.Local).getAsset(uuid, store).getDisplayName());
		assertNull(QueryFactory.getAssetQueryImpl(StoreTypes.Local).getAsset(SERVICE, store));
	}

	@Test
	public void missingStoreThrowsStoreNotFound() {
		// A folder that was never created holds no store, so the lookup throws
		// StoreNotFoundException.
		System.setProperty(IMetadataConstants.LOCAL_RDF_STORE_LOCATION_PROPERTY, folder.getRoot().getPath() + "/empty");
		try {
			QueryFactory.getAssetQueryImpl(StoreTypes.Local).getAsset(CHECK, store);
			fail();
		} catch (StoreNotFoundException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("No local store was found"));
		}
		// With no property at all, the message names the property to set.
		System.clearProperty(IMetadataConstants.LOCAL_RDF_STORE_LOCATION_PROPERTY);
		try {
			QueryFactory.getSimpleSearchQueryImpl(StoreTypes.Local).simpleSearch("BPMStepAsset", "stock", store);
			fail();
		} catch (StoreNotFoundException e) {
			assertTrue(e.getMessage().contains(IMetadataConstants.LOCAL_RDF_STORE_LOCATION_PROPERTY));
		}
	}
}
