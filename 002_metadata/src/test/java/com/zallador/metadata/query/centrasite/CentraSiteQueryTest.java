/*
 * Publishes one fixture once for the whole class, then runs every query that QueryFactory hands
 * out for StoreTypes.Shared against it. Each query gets an IMetaStore holding the host and a
 * reading user under its connection-properties key. The tests only read, so they depend on the
 * fixture but not on each other's order. Small helpers build search conditions and patterns and
 * reduce results to URI sets, so assertions ignore result order.
 */
package com.zallador.metadata.query.centrasite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.zallador.metadata.publisher.centrasite.CentrasitePublisherTest.asset;

import com.zallador.metadata.api.IMetadataAsset;
import com.zallador.metadata.publisher.api.Asset;
import com.zallador.metadata.publisher.api.AssetExtraction;
import com.zallador.metadata.publisher.api.AssetExtractionFactory;
import com.zallador.metadata.publisher.api.AssetPublisher;
import com.zallador.metadata.publisher.api.AssetPublisherFactory;
import com.zallador.metadata.publisher.api.PublisherConstants;
import com.zallador.metadata.publisher.centrasite.CentrasitePublisherTest;
import com.zallador.metadata.query.api.IAdvancedSearchQuery;
import com.zallador.metadata.query.api.IAssetQuery;
import com.zallador.metadata.query.api.IISAssetQuery;
import com.zallador.metadata.query.api.IMetaStore;
import com.zallador.metadata.query.api.IQueryConstants.QueryHints;
import com.zallador.metadata.query.api.IQueryConstants.QueryTypes;
import com.zallador.metadata.query.api.IQueryConstants.StoreTypes;
import com.zallador.metadata.query.api.IRelatedAssetQuery;
import com.zallador.metadata.query.api.ISimpleSearchQuery;
import com.zallador.metadata.query.api.QueryFactory;
import com.zallador.metadata.query.api.StoreNotFoundException;
import com.zallador.metadata.query.parser.AssetPattern;
import com.zallador.metadata.query.parser.ConditionConstants.MatchType;
import com.zallador.metadata.query.parser.ConditionConstants.SearchConditional;
import com.zallador.metadata.query.parser.ConditionList;
import com.zallador.metadata.query.parser.LiteralPattern;
import com.zallador.metadata.query.parser.SingleSearchCondition;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Every query QueryFactory hands out for the Shared store, run the way a caller does
 * against one extraction published to the registry stand-in: a process with two steps (one with
 * a subFlowID), the IS service a step uses, deployed on two servers, a referenced asset without
 * types the other step uses, and a service registered from a WSDL.
 */
public class CentraSiteQueryTest {

	/**
	 * One fixed host for the whole class, unlike the per-method hosts of the publisher test; the
	 * bare name registry-q1 also appears as an unreachable host in the last test.
	 */
	private static final String HOST = "http://localhost/registry-q1";
	private static final String WM = "{http://namespaces.zallador.com/webMethods/metadata}";
	/**
	 * Used as a condition property that filters the results by asset type.
	 */
	private static final String RDF_TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";
	private static final URI PROCESS = URI.create("urn:q:process");
	private static final URI CHECK = URI.create("urn:q:process/check");
	private static final URI SHIP = URI.create("urn:q:process/ship");
	private static final URI SERVICE = URI.create("urn:q:is/shipIt");
	private static final URI SERVER1 = URI.create("urn:q:is/server1");
	private static final URI SERVER2 = URI.create("urn:q:is/server2");
	private static final URI PROVIDER = URI.create("urn:q:ws/orders");
	private static final URI EXTERNAL = URI.create("urn:q:is/external");

	/**
	 * Lives for the whole class, so the WSDL file exists for every test.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The WSDL file's URI, set by the fixture and compared with what the WSDL query returns.
	 */
	private static String wsdl;

	private static void publish(AssetExtraction x) throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put(AssetPublisherFactory.ASSET_PUBLISHER_CLASS, PublisherConstants.CENTRASITE_PUBLISHER_CLASS_NAME);
		params.put(PublisherConstants.CENTRASITE_USERNAME, "tester");
		params.put(PublisherConstants.CENTRASITE_PASSWORD, "secret");
		params.put(PublisherConstants.CENTRASITE_HOSTNAME, HOST);
		AssetPublisher publisher = AssetPublisherFactory.getAssetPublisher(params);
		publisher.connectToBackend();
		publisher.publishAssetExtraction(x);
		// Disconnect must return an empty collection, or the fixture fails before any test runs.
		assertTrue(publisher.disconnectFromBackend().isEmpty());
	}

	@BeforeClass
	public static void publishFixture() throws Exception {
		AssetExtraction x = AssetExtractionFactory.getAssetExtraction(PROCESS);
		Asset process = asset(x, PROCESS, "Order process", "BPMProcess", "BPMProcessAsset");
		CentrasitePublisherTest.literal(process, "description", "Handles incoming orders");
		Asset check = asset(x, CHECK, "Check order", "BPMStep", "BPMStepAsset");
		check.addAttribute("HasParent", process);
		// The namespaced subFlowID literal is what the subflow query and the slot condition search
		// for.
		CentrasitePublisherTest.literal(check, WM + "subFlowID", "sf-42");
		// EXTERNAL is created as referenced, with no type or name.
		check.addAttribute("Uses", x.createAsset(EXTERNAL, true));
		Asset ship = asset(x, SHIP, "Ship order", "BPMStep", "BPMStepAsset");
		ship.addAttribute("HasParent", process);
		Asset service = asset(x, SERVICE, "shipIt", "IS Service", "ESBFlowServiceAsset");
		ship.addAttribute("Uses", service);
		service.addAttribute("DeployedOn", asset(x, SERVER1, "Server one", "ApplicationServer", "ESBInstanceAsset"));
		// Two DeployedOn attributes, so the service has two servers.
		service.addAttribute("DeployedOn", asset(x, SERVER2, "Server two", "ApplicationServer", "ESBInstanceAsset"));
		publish(x);

		File file = folder.newFile("orders.wsdl");
		Files.write(file.toPath(), ("<definitions name='Orders' targetNamespace='urn:orders' xmlns='http://schemas.xmlsoap.org/wsdl/'"
				+ " xmlns:tns='urn:orders' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
				+ "<message name='request'><part name='id' type='xsd:string'/></message>"
				+ "<portType name='OrderPort'><operation name='getOrder'><input message='tns:request'/></operation></portType>"
				+ "<service name='OrderService'/></definitions>").getBytes(StandardCharsets.UTF_8));
		wsdl = file.toURI().toString();
		AssetExtraction w = AssetExtractionFactory.getAssetExtraction(PROVIDER);
		// The provider is published as an extraction of its own root, with the WSDL location as a
		// literal.
		CentrasitePublisherTest.literal(asset(w, PROVIDER, "Orders", "ESBWSDProviderAsset"), "wsdlSourceURI", wsdl);
		publish(w);
	}

	/**
	 * Builds a new store on each call; the host varies only in the unreachable-store test.
	 */
	private static IMetaStore store(String host) {
		IMetaStore store = new IMetaStore(StoreTypes.Shared);
		Map<String, String> properties = new HashMap<>();
		properties.put("centrasite.hostname", host);
		properties.put("centrasite.username", "reader");
		properties.put("centrasite.password", "x");
		// The properties map goes into the store under CONNECTION_PROPERTIES_KEY, which is where
		// the queries read it from.
		store.put(IMetaStore.CONNECTION_PROPERTIES_KEY, properties);
		return store;
	}

	private static IMetadataAsset get(URI uri) {
		return QueryFactory.getAssetQueryImpl(StoreTypes.Shared).getAsset(uri, store(HOST));
	}

	/**
	 * Collects into a set, so order and duplicates in the results do not matter.
	 */
	private static Set<URI> uris(Collection<IMetadataAsset> assets) {
		Set<URI> uris = new HashSet<>();
		for (IMetadataAsset asset : assets) {
			uris.add(asset.getURI());
		}
		return uris;
	}

	private static Set<URI> set(URI... uris) {
		return new HashSet<>(Arrays.asList(uris));
	}

	private static SingleSearchCondition literal(String property, SearchConditional conditional, String text) {
		return new SingleSearchCondition(property, new LiteralPattern(conditional, text));
	}

	/**
	 * The match type decides whether all the conditions or any one of them must hold; with no
	 * conditions the list is empty.
	 */
	private static AssetPattern pattern(String type, MatchType match, SingleSearchCondition... conditions) {
		ConditionList list = new ConditionList();
		list.setMatchType(match);
		for (SingleSearchCondition condition : conditions) {
			list.addCondition(condition);
		}
		return new AssetPattern(type, list);
	}

	private static Set<URI> search(AssetPattern pattern) {
		IAdvancedSearchQuery query = QueryFactory.getAdvancedSearchQueryImpl(StoreTypes.Shared);
		return uris(query.advancedSearch(pattern, store(HOST)));
	}

	private static Set<URI> steps(SingleSearchCondition condition) {
		// Narrows to BPMStepAsset with a single condition, so match_all and match_any would give
		// the same result.
		return search(pattern("BPMStepAsset", MatchType.match_all, condition));
	}

	@Test
	public void simpleSearchFindsAssetsOfTheTypeByNameOrDescription() {
		ISimpleSearchQuery query = QueryFactory.getSimpleSearchQueryImpl(StoreTypes.Shared);
		// Matching ignores case and also covers the description: INCOMING finds "Handles incoming
		// orders".
		assertEquals(set(PROCESS), uris(query.simpleSearch("BPMProcessAsset", "INCOMING", store(HOST))));
		assertEquals(set(CHECK, SHIP), uris(query.simpleSearch("BPMStepAsset", "order", store(HOST))));
		// Only assets of the given type are searched, so a step's name never matches a process
		// search.
		assertTrue(query.simpleSearch("BPMProcessAsset", "Check", store(HOST)).isEmpty());
	}

	@Test
	public void advancedSearchLiteralConditions() {
		// contain ignores case, so ORDER matches both step names.
		assertEquals(set(CHECK, SHIP), steps(literal("name", SearchConditional.contain, "ORDER")));
		// doesNotContain also ignores case: "check" rules out "Check order".
		assertEquals(set(SHIP), steps(literal("name", SearchConditional.doesNotContain, "check")));
		assertEquals(set(CHECK), steps(literal("name", SearchConditional.is, "Check order")));
		assertEquals(set(SHIP), steps(literal("name", SearchConditional.isNot, "Check order")));
		assertEquals(set(SHIP), steps(literal("name", SearchConditional.startsWith, "Ship")));
		assertEquals(set(CHECK, SHIP), steps(literal("name", SearchConditional.endsWith, "order")));
		// Conditions work on namespaced slots as well as on name.
		assertEquals(set(CHECK), steps(literal(WM + "subFlowID", SearchConditional.is, "sf-42")));
		assertEquals(set(PROCESS), search(pattern("BPMProcessAsset", MatchType.match_all,
				literal("description", SearchConditional.startsWith, "Handles"))));
	}

	@Test
	public void advancedSearchMatchTypesRelationshipsAndTypes() {
		SingleSearchCondition ship = literal("name", SearchConditional.startsWith, "Ship");
		SingleSearchCondition check = literal("name", SearchConditional.is, "Check order");
		assertEquals(set(CHECK, SHIP), search(pattern("BPMStepAsset", MatchType.match_any, ship, check)));
		// No step's name both starts with Ship and equals Check order, so match_all finds nothing.
		assertTrue(search(pattern("BPMStepAsset", MatchType.match_all, ship, check)).isEmpty());

		AssetPattern orderProcess = pattern("BPMProcessAsset", MatchType.match_all, literal("name", SearchConditional.contain, "Order"));
		// A condition whose value is a pattern follows HasParent to a target that must match that
		// pattern.
		assertEquals(set(CHECK, SHIP), steps(new SingleSearchCondition("HasParent", orderProcess)));
		AssetPattern checkStep = pattern("BPMStepAsset", MatchType.match_all, check);
		// The INVERSE. prefix follows the association backwards, from the step that points to the
		// process.
		assertEquals(set(PROCESS), search(pattern("BPMProcessAsset", MatchType.match_all,
				new SingleSearchCondition("INVERSE.JAXRVocab.CSHasParent", checkStep))));
		// The nested pattern finds no step, so the inverse condition matches no process.
		assertTrue(search(pattern("BPMProcessAsset", MatchType.match_all, new SingleSearchCondition("INVERSE.JAXRVocab.CSHasParent",
				pattern("BPMStepAsset", MatchType.match_all, literal("name", SearchConditional.is, "Pack order"))))).isEmpty());

		// "IS Service" searches every operation: the IS service and the WSDL's operation
		Set<URI> operations = search(new AssetPattern("IS Service"));
		// Two results: the IS service and the operation of the registered WSDL.
		assertEquals(2, operations.size());
		assertTrue(operations.contains(SERVICE));
		assertEquals(set(SERVICE), search(pattern("IS Service", MatchType.match_all,
				new SingleSearchCondition(RDF_TYPE, new AssetPattern("ESBServiceAsset")))));
		AssetPattern notService = new AssetPattern("ESBServiceAsset");
		// Turns the type condition around: only operations not of this type pass.
		notService.setIsOfType(false);
		operations.remove(SERVICE);
		// After removing SERVICE, operations holds just the WSDL operation, which is what the
		// negated filter should return.
		assertEquals(operations, search(pattern("IS Service", MatchType.match_all, new SingleSearchCondition(RDF_TYPE, notService))));
		assertEquals(set(SERVICE), search(new AssetPattern("ESBServiceAsset")));
		assertEquals(set(SERVER1, SERVER2), search(new AssetPattern("ESBInstanceAsset")));
	}

	@Test
	public void getAssetByUriAndByUuid() {
		IAssetQuery query = QueryFactory.getAssetQueryImpl(StoreTypes.Shared);
		IMetadataAsset ship = query.getAsset(SHIP, store(HOST));
		assertEquals("Ship order", ship.getDisplayName());
		// The types include BPMStep both with and without the namespace prefix, plus BPMStepAsset.
		assertTrue(ship.getTypes().containsAll(Arrays.asList(WM + "BPMStep", "BPMStep", "BPMStepAsset")));
		assertEquals(Collections.singletonList(PROCESS), ship.getAssociatedAssets("HasParent"));
		assertEquals(Collections.singletonList(SERVICE), ship.getAssociatedAssets("Uses"));
		assertEquals("sf-42", get(CHECK).getAttribute(WM + "subFlowID"));

		// The overload that takes a UUID string returns the same asset with the same associations.
		IMetadataAsset byUuid = query.getAsset(ship.getUUID(), store(HOST));
		assertEquals(SHIP, byUuid.getURI());
		assertEquals(ship.getAssociatedAssets(), byUuid.getAssociatedAssets());
		assertNull(query.getAsset(URI.create("urn:q:none"), store(HOST)));
		// Both an unknown URI and an unknown UUID give null rather than an exception.
		assertNull(query.getAsset("uddi:none", store(HOST)));

		// a helper built from a store leaves the connection the store keeps open for later queries
		IMetaStore store = store(HOST);
		assertEquals(SHIP, new CentraSiteHelper(store).getMetadataAssetByURI(SHIP, StoreTypes.Shared).getURI());
		// The same store object is reused for a second query right after the helper.
		assertEquals(SHIP, query.getAsset(SHIP, store).getURI());
	}

	@Test
	public void relatedAssetsFollowAssociationsForwardForDependenciesAndBackForReferences() {
		IRelatedAssetQuery query = QueryFactory.getRelatedAssetQueryImpl(StoreTypes.Shared);
		IMetadataAsset ship = get(SHIP);
		IMetadataAsset process = get(PROCESS);
		// CHECK's outgoing associations are HasParent to the process and Uses to EXTERNAL.
		assertEquals(set(PROCESS, EXTERNAL), uris(query.getRelatedAssets(get(CHECK), QueryTypes.directDependencies, store(HOST))));
		for (QueryTypes type : Arrays.asList(QueryTypes.directDependencies, QueryTypes.indirectDependencies)) {
			// Direct and indirect dependencies of SHIP are both PROCESS and SERVICE; the servers
			// reached through SERVICE's DeployedOn are not expected.
			assertEquals(type.name(), set(PROCESS, SERVICE), uris(query.getRelatedAssets(ship, type, store(HOST))));
			// The process has no outgoing associations in the fixture, so both results are empty.
			assertTrue(type.name(), query.getRelatedAssets(process, type, store(HOST)).isEmpty());
		}
		CentraSiteQueryFactory factory = CentraSiteQueryFactory.getInstance();
		// The result is dropped; this call only gives the factory an earlier query before the next
		// one is checked.
		factory.toQuery(ship, QueryTypes.directDependencies, false);
		IMetadataAsset check = get(CHECK);
		// The second query's body must contain CHECK's UUID.
		assertTrue("a second query of the factory is for its own asset", factory.toQuery(check, QueryTypes.directDependencies, false).xqueryBody.contains(check.getUUID()));
		for (QueryTypes type : Arrays.asList(QueryTypes.directReferences, QueryTypes.indirectReferences)) {
			// References run backwards: both steps point at the process through HasParent, and
			// only SHIP points at SERVICE.
			assertEquals(type.name(), set(CHECK, SHIP), uris(query.getRelatedAssets(process, type, store(HOST))));
			assertEquals(type.name(), set(SHIP), uris(query.getRelatedAssets(get(SERVICE), type, store(HOST))));
		}
	}

	@Test
	public void serversAssociationTargetsAndWsdlOfAService() {
		IISAssetQuery is = QueryFactory.getISAssetQueryImpl(StoreTypes.Shared);
		IMetadataAsset service = get(SERVICE);
		// Either of the two servers is accepted, because which one is returned is not fixed.
		assertTrue(set(SERVER1, SERVER2).contains(is.findISDeployedOn(service, store(HOST)).getURI()));
		assertEquals(set(SERVER1, SERVER2), uris(is.findAllISDeployedOn(service, store(HOST))));
		// SHIP has no DeployedOn, so the result is empty.
		assertTrue(is.findAllISDeployedOn(get(SHIP), store(HOST)).isEmpty());

		assertEquals(SERVICE, QueryFactory.getAssociationAssetQueryImpl(StoreTypes.Shared).getAssociationAsset(get(SHIP), "Uses", store(HOST)).getURI());
		// Implements on the provider leads to the service registered from the WSDL.
		IMetadataAsset registered = QueryFactory.getAssociationAssetQueryImpl(StoreTypes.Shared).getAssociationAsset(get(PROVIDER), "Implements",
				store(HOST));
		assertEquals("OrderService", registered.getDisplayName());
		// The WSDL query takes the registered service's UUID and returns the file URI the fixture
		// stored.
		assertEquals(wsdl, QueryFactory.getAssetWSDLQueryImpl(StoreTypes.Shared).getAssetWSDL(registered.getUUID(), store(HOST)));
	}

	@Test
	public void processesThatInvokeASubflowAreTheParentsOfItsSteps() {
		assertEquals(set(PROCESS), uris(QueryFactory.getBPMAssetQueryImpl(StoreTypes.Shared).findProcessesThatInvokeArisSubflow("sf-42", store(HOST))));
		// sf-4 is only a prefix of sf-42, and the lookup expects no match for it.
		assertTrue(QueryFactory.getBPMAssetQueryImpl(StoreTypes.Shared).findProcessesThatInvokeArisSubflow("sf-4", store(HOST)).isEmpty());
	}

	@Test
	public void noAssociationsHintLeavesAssociationsOut() {
		ISimpleSearchQuery query = QueryFactory.getSimpleSearchQueryImpl(StoreTypes.Shared);
		// Without hints, SHIP carries two associations: HasParent and Uses.
		assertEquals(2, query.simpleSearch("BPMStepAsset", "Ship", store(HOST)).get(0).getAssociatedAssets().size());
		// The hint is set on the query object and applies to its later calls.
		query.setQueryHints(Collections.singleton(QueryHints.HINT_NO_ASSOCIATIONS));
		IMetadataAsset ship = query.simpleSearch("BPMStepAsset", "Ship", store(HOST)).get(0);
		assertEquals("Ship order", ship.getDisplayName());
		assertTrue(ship.getAssociatedAssets().isEmpty());
	}

	@Test
	public void unreachableStoreThrowsStoreNotFoundExceptionWithItsMessage() {
		// Both host values are expected to fail with the same message prefix.
		for (String host : Arrays.asList("!hostName!", "registry-q1")) {
			try {
				QueryFactory.getAssetQueryImpl(StoreTypes.Shared).getAsset(PROCESS, store(host));
				// Names the host that did not fail.
				fail(host);
			} catch (StoreNotFoundException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("No registry store could be reached"));
			}
		}
	}
}
