/*
 * Each test builds asset extractions in memory, publishes or retracts them through an
 * AssetPublisher from AssetPublisherFactory, then reads the registry back over a separate JAXR
 * connection with CentraSiteUtil. Every publisher is used in the order connectToBackend, then
 * publish or retract, then disconnectFromBackend, and successful runs require disconnect to return
 * an empty collection. The registry URL carries the test method's name, so each test writes to and
 * reads from its own address. Several tests publish processWithStep or changedProcess first and
 * then check how a later publish, retract or lock changes what the registry holds.
 */
package com.zallador.metadata.publisher.centrasite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.centrasite.jaxr.CentraSiteConnection;
import com.centrasite.jaxr.infomodel.CentraSiteRegistryObject;
import com.centrasite.jaxr.webservice.WebServiceRegistrator;
import com.zallador.metadata.publisher.api.Asset;
import com.zallador.metadata.publisher.api.AssetExtraction;
import com.zallador.metadata.publisher.api.AssetExtractionFactory;
import com.zallador.metadata.publisher.api.AssetPublisher;
import com.zallador.metadata.publisher.api.AssetPublisherFactory;
import com.zallador.metadata.publisher.api.METException;
import com.zallador.metadata.publisher.api.PublisherConstants;
import com.zallador.metadata.publisher.centrasite.utils.CentraSiteUtil;
import com.zallador.metadata.vocab.IXsdTypeConstants;

import java.io.File;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.registry.Connection;
import javax.xml.registry.ConnectionFactory;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.RegistryEntry;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.RegistryPackage;
import javax.xml.registry.infomodel.Service;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestName;

/**
 * Publishing to, retracting from and reading associated assets of the registry, through
 * AssetPublisherFactory and the registry stand-in; what the registry then holds is read back
 * through JAXR and CentraSiteUtil.
 */
public class CentrasitePublisherTest {

	/**
	 * Prefix in {namespace} form; the types BPMProcess and BPMStep are added bare but come back
	 * from the registry with this prefix, while the ...Asset types stay bare.
	 */
	private static final String WM = "{http://namespaces.zallador.com/webMethods/metadata}";
	/**
	 * Read once when the class loads, e.g. en_US, and used as the language of every string
	 * literal.
	 */
	private static final String LANG = Locale.getDefault().toString();
	/**
	 * The step URIs sit below the process URI; SUBPROCESS and IS_SERVICE are separate roots that
	 * the process only points to.
	 */
	private static final URI PROCESS = URI.create("urn:test:process/P1");
	private static final URI STEP1 = URI.create("urn:test:process/P1/step1");
	private static final URI STEP2 = URI.create("urn:test:process/P1/step2");
	private static final URI SUBPROCESS = URI.create("urn:test:process/P2");
	private static final URI IS_SERVICE = URI.create("urn:test:is/svc");

	/**
	 * Supplies the running method's name for host().
	 */
	@Rule
	public TestName test = new TestName();

	/**
	 * Holds the WSDL file written by the service test and is cleared after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A registry of its own for each test. */
	private String host() {
		return "http://localhost/registry/" + test.getMethodName();
	}

	/**
	 * A new publisher on each call, set up with the publisher class name, a writing user and the
	 * per-test host; callers must connect it before use.
	 */
	private AssetPublisher publisher() throws METException {
		Map<String, String> params = new HashMap<>();
		params.put(AssetPublisherFactory.ASSET_PUBLISHER_CLASS, PublisherConstants.CENTRASITE_PUBLISHER_CLASS_NAME);
		params.put(PublisherConstants.CENTRASITE_USERNAME, "tester");
		params.put(PublisherConstants.CENTRASITE_PASSWORD, "secret");
		params.put(PublisherConstants.CENTRASITE_HOSTNAME, host());
		return AssetPublisherFactory.getAssetPublisher(params);
	}

	private void publish(AssetExtraction extraction) throws METException {
		AssetPublisher publisher = publisher();
		publisher.connectToBackend();
		publisher.publishAssetExtraction(extraction);
		// Disconnect must return an empty collection, or the test fails here.
		assertTrue(publisher.disconnectFromBackend().isEmpty());
	}

	/**
	 * Returns a JAXR connection that is separate from every publisher, so assertions read the
	 * registry through a connection of their own.
	 */
	private Connection registry() throws Exception {
		// This JVM-wide property chooses the factory class that ConnectionFactory.newInstance
		// loads, so it has to be set before that call.
		System.setProperty("javax.xml.registry.ConnectionFactoryClass", "com.centrasite.jaxr.ConnectionFactoryImpl");
		ConnectionFactory factory = ConnectionFactory.newInstance();
		Properties properties = new Properties();
		// Queries go to the same per-test host that the publisher wrote to.
		properties.setProperty("javax.xml.registry.queryManagerURL", host());
		factory.setProperties(properties);
		Connection connection = factory.createConnection();
		connection.setCredentials(Collections.singleton(new PasswordAuthentication("reader", "x".toCharArray())));
		return connection;
	}

	/** Adds a string literal in the default locale's language. */
	public static void literal(Asset asset, String name, String value) {
		// The value is tagged with LANG and typed as an XSD string.
		asset.addAttribute(name, IXsdTypeConstants.XSD_STRING, LANG, value);
	}

	/** The root or a new extracted asset, with its types and a name. */
	public static Asset asset(AssetExtraction x, URI uri, String name, String... types) throws METException {
		// The extraction already holds its root asset, so the root is reused rather than created;
		// any other URI becomes a new asset with false as the second argument, where the
		// referenced assets below use true.
		Asset asset = uri.equals(x.getRootAsset().getURI()) ? x.getRootAsset() : x.createAsset(uri, false);
		for (String type : types) {
			asset.addType(type);
		}
		// The 'name' literal is what the registry shows as the entry's name, as the first test
		// checks.
		literal(asset, "name", name);
		return asset;
	}

	/** A process with one step (HasParent to the process, a stepActor slot). */
	private static AssetExtraction processWithStep() throws METException {
		AssetExtraction x = AssetExtractionFactory.getAssetExtraction(PROCESS);
		Asset process = asset(x, PROCESS, "Order process", "BPMProcess", "BPMProcessAsset");
		Asset step = asset(x, STEP1, "Check order", "BPMStep", "BPMStepAsset");
		// HasParent turns into a JAXR association from the step to the process.
		step.addAttribute("HasParent", process);
		// A namespaced literal becomes a slot of the same name on the step's entry.
		literal(step, WM + "stepActor", "clerk");
		return x;
	}

	/** The process renamed, step1 gone, step2 in its place using a referenced subprocess. */
	private static AssetExtraction changedProcess() throws METException {
		// Same root as processWithStep, so publishing this afterwards must update the process
		// entry, drop STEP1 and add STEP2.
		AssetExtraction x = AssetExtractionFactory.getAssetExtraction(PROCESS);
		Asset process = asset(x, PROCESS, "Order process v2", "BPMProcess", "BPMProcessAsset");
		Asset step = asset(x, STEP2, "Ship order", "BPMStep", "BPMStepAsset");
		step.addAttribute("HasParent", process);
		// Created as referenced (true), with a type but no name; only the step's Uses attribute
		// ties it into the extraction.
		Asset subprocess = x.createAsset(SUBPROCESS, true);
		subprocess.addType("BPMProcess");
		step.addAttribute("Uses", subprocess);
		return x;
	}

	/**
	 * A set, so duplicate classification values collapse into one.
	 */
	private static Set<String> classifications(RegistryObject o) throws Exception {
		Set<String> values = new HashSet<>();
		for (Object c : o.getClassifications()) {
			values.add(((Classification) c).getValue());
		}
		return values;
	}

	/**
	 * Returns the first association of the source whose type value equals type, or null if there
	 * is none; with several matches, the one returned depends on the collection's iteration order.
	 */
	private static Association association(RegistryObject source, String type) throws Exception {
		for (Object a : source.getAssociations()) {
			if (((Association) a).getAssociationType().getValue().equals(type)) {
				return (Association) a;
			}
		}
		return null;
	}

	/**
	 * The cast throws ClassCastException if pkg is not a RegistryPackage; each member's URI is
	 * read back through CentraSiteUtil.
	 */
	private static Set<URI> members(RegistryObject pkg) throws Exception {
		Set<URI> uris = new HashSet<>();
		for (Object member : ((RegistryPackage) pkg).getRegistryObjects()) {
			uris.add(CentraSiteUtil.getURI((RegistryEntry) member));
		}
		return uris;
	}

	/**
	 * The removal assertions depend on this returning null when no entry has the URI.
	 */
	private static RegistryEntry entry(URI uri, Connection c) throws Exception {
		return CentraSiteUtil.getRegistryEntry(uri, c);
	}

	private static RegistryEntry packageOf(URI root, Connection c) throws Exception {
		// The package's URI is the root URI plus /BPMPackage, e.g. urn:test:process/P1/BPMPackage.
		return entry(URI.create(root + "/BPMPackage"), c);
	}

	@Test
	public void publishWritesEntriesWithSlotsClassificationsAssociationsAndPackage() throws Exception {
		publish(processWithStep());

		Connection c = registry();
		RegistryEntry process = entry(PROCESS, c);
		RegistryEntry step = entry(STEP1, c);
		assertEquals("Order process", process.getName().getValue());
		assertEquals(WM + "BPMProcess", process.getObjectType().getValue());
		// The BPMProcess classification gets the namespace prefix, while BPMProcessAsset keeps its
		// bare name.
		assertEquals(new HashSet<>(Arrays.asList(WM + "BPMProcess", "BPMProcessAsset")), classifications(process));
		assertEquals("Check order", step.getName().getValue());
		assertEquals(Collections.singleton("clerk"), new HashSet<>(step.getSlot(WM + "stepActor").getValues()));
		// Keys are compared because the association's target is a separate object from the entry
		// read by URI.
		assertEquals(process.getKey(), association(step, "HasParent").getTargetObject().getKey());
		RegistryEntry pkg = packageOf(PROCESS, c);
		assertTrue(pkg instanceof RegistryPackage);
		// The package holds the two assets of the extraction: the process and its step.
		assertEquals(new HashSet<>(Arrays.asList(PROCESS, STEP1)), members(pkg));
	}

	@Test
	public void republishWithChangesUpdatesWhatChangedAndRemovesWhatWent() throws Exception {
		AssetExtraction x = processWithStep();
		// The root now also uses an IS service, whose entry already exists from an earlier publish
		// when the extraction is published again.
		x.getRootAsset().addAttribute("Uses", asset(x, IS_SERVICE, "svc", "IS Service"));
		publish(x);
		publish(x);
		Connection c = registry();
		assertNotNull("an unchanged republish keeps the CentraSite HasURI slot", entry(IS_SERVICE, c));
		// The key is saved before the change so the test can show the entry was updated in place
		// rather than recreated.
		String processKey = entry(PROCESS, c).getKey().getId();

		publish(changedProcess());

		RegistryEntry process = entry(PROCESS, c);
		assertEquals("the entry is updated, not replaced", processKey, process.getKey().getId());
		assertEquals("Order process v2", process.getName().getValue());
		// STEP1 is missing from the changed extraction, so republishing deletes its entry.
		assertNull("the dropped step is removed", entry(STEP1, c));
		RegistryEntry step = entry(STEP2, c);
		assertEquals(processKey, association(step, "HasParent").getTargetObject().getKey().getId());
		assertEquals(SUBPROCESS, CentraSiteUtil.getURI((RegistryEntry) association(step, "Uses").getTargetObject()));
		// The referenced SUBPROCESS is not a member of the package, only the process and STEP2.
		assertEquals(new HashSet<>(Arrays.asList(PROCESS, STEP2)), members(packageOf(PROCESS, c)));
		// The third argument of findAssociations is the target object id, so this counts the
		// associations pointing at the process; exactly one remains, step2's HasParent.
		assertEquals(1, c.getRegistryService().getBusinessQueryManager().findAssociations(null, null, processKey, null).getCollection().size());
	}

	@Test
	public void republishRemovesDroppedTypesAttributesAndAssociations() throws Exception {
		// Starts from the changed state, where STEP2 has HasParent and Uses and the process has
		// both of its types.
		publish(changedProcess());
		AssetExtraction x = AssetExtractionFactory.getAssetExtraction(PROCESS);
		// Only BPMProcess this time, so the BPMProcessAsset classification must go.
		asset(x, PROCESS, "Order process v2", "BPMProcess");
		// STEP2 comes back with neither HasParent nor Uses and with a new stepActor value.
		Asset step = asset(x, STEP2, "Ship order", "BPMStep", "BPMStepAsset");
		literal(step, WM + "stepActor", "packer");

		publish(x);

		Connection c = registry();
		assertEquals(Collections.singleton(WM + "BPMProcess"), classifications(entry(PROCESS, c)));
		RegistryEntry changed = entry(STEP2, c);
		assertNull(association(changed, "HasParent"));
		assertNull(association(changed, "Uses"));
		// The slot holds only the new value, not the old one added to it.
		assertEquals(Collections.singleton("packer"), new HashSet<>(changed.getSlot(WM + "stepActor").getValues()));
		assertNull("the subprocess no step uses any more is removed", entry(SUBPROCESS, c));
	}

	@Test
	public void retractRemovesTheExtractionAndReturnsIt() throws Exception {
		publish(changedProcess());
		AssetPublisher publisher = publisher();
		publisher.connectToBackend();

		AssetExtraction retracted = publisher.retractAssetExtraction(PROCESS);
		publisher.disconnectFromBackend();

		// retractAssetExtraction hands back an extraction rooted at the URI that was retracted.
		assertEquals(PROCESS, retracted.getRootAsset().getURI());
		Set<URI> uris = new HashSet<>();
		for (Asset a : retracted.getAssets()) {
			uris.add(a.getURI());
		}
		// containsAll rather than equals, so the returned extraction may also hold assets beyond
		// these three.
		assertTrue(uris.containsAll(Arrays.asList(PROCESS, STEP2, SUBPROCESS)));
		Connection c = registry();
		// The package entry is removed along with the assets.
		for (URI uri : Arrays.asList(PROCESS, STEP2, SUBPROCESS, URI.create(PROCESS + "/BPMPackage"))) {
			assertNull(uri.toString(), entry(uri, c));
		}
		publisher.connectToBackend();
		// A second retract of the same root returns null.
		assertNull("nothing left to retract", publisher.retractAssetExtraction(PROCESS));
		publisher.disconnectFromBackend();
	}

	@Test
	public void retractAfterAPublishOnTheSamePublisherTouchesOnlyItsOwnRoot() throws Exception {
		publish(changedProcess());
		AssetPublisher publisher = publisher();
		publisher.connectToBackend();
		// Publishing again on this publisher comes right before a retract of another root on the
		// same publisher.
		publisher.publishAssetExtraction(changedProcess());
		// the referenced subprocess is in the registry as a root without a package of its own
		assertEquals(SUBPROCESS, publisher.retractAssetExtraction(SUBPROCESS).getRootAsset().getURI());
		assertTrue(publisher.disconnectFromBackend().isEmpty());

		Connection c = registry();
		assertNull(entry(SUBPROCESS, c));
		// Retracting the subprocess leaves the process package untouched.
		assertEquals(new HashSet<>(Arrays.asList(PROCESS, STEP2)), members(packageOf(PROCESS, c)));
	}

	@Test
	public void deletingAProcessesPoolsRemovesItsStepsAndTheirLanes() throws Exception {
		AssetExtraction x = AssetExtractionFactory.getAssetExtraction(PROCESS);
		Asset process = asset(x, PROCESS, "Order process", "BPMProcess", "BPMProcessAsset");
		// Indices 0 and 1 are the steps and 2 and 3 the lanes; in the loop, step i belongs to lane
		// i + 2.
		List<URI> children = Arrays.asList(STEP1, STEP2, URI.create(PROCESS + "/lane1"), URI.create(PROCESS + "/lane2"));
		for (int i = 0; i < 2; i++) {
			Asset lane = asset(x, children.get(i + 2), "Lane " + i, "BPMSwimLane", "BPMSwimLaneAsset");
			lane.addAttribute("HasParent", process);
			Asset step = asset(x, children.get(i), "Step " + i, "BPMStep", "BPMStepAsset");
			step.addAttribute("HasParent", process);
			// Each step has two HasParent targets: the process and its lane.
			step.addAttribute("HasParent", lane);
		}
		publish(x);
		Connection c = registry();

		// deletePools takes the process's key id and a connection; afterwards every step and lane
		// must be gone while the process stays.
		CentraSiteUtil.deletePools(entry(PROCESS, c).getKey().getId(), c);

		for (URI child : children) {
			assertNull(child.toString(), entry(child, c));
		}
		assertNotNull(entry(PROCESS, c));
	}

	@Test
	public void associatedAssetsAreReadFromTheRegistry() throws Exception {
		publish(changedProcess());
		AssetPublisher publisher = publisher();
		publisher.connectToBackend();

		Map<String, List<URI>> ofProcess = publisher.getAssociatedAssets(PROCESS);
		Map<String, List<URI>> ofSubprocess = publisher.getAssociatedAssets(SUBPROCESS);
		// A URI with no entry in the registry, used to check the empty result.
		Map<String, List<URI>> ofUnknown = publisher.getAssociatedAssets(URI.create("urn:test:none"));
		publisher.disconnectFromBackend();

		// For the process, the map has the single key BPMStep listing only the subprocess; for the
		// subprocess, the key is BPMProcess.
		assertEquals(Collections.singletonMap("BPMStep", Collections.singletonList(SUBPROCESS)), ofProcess);
		assertEquals(Collections.singletonMap("BPMProcess", Collections.singletonList(SUBPROCESS)), ofSubprocess);
		// The unknown URI gives an empty map, not null.
		assertTrue(ofUnknown.isEmpty());
	}

	@Test
	public void serviceAssetRegistersItsWsdlAndRetractRemovesTheService() throws Exception {
		File wsdl = folder.newFile("orders.wsdl");
		// A minimal WSDL: one message, a port type with the getOrder operation, and a service
		// named OrderService.
		Files.write(wsdl.toPath(), ("<definitions name='Orders' targetNamespace='urn:orders' xmlns='http://schemas.xmlsoap.org/wsdl/'"
				+ " xmlns:tns='urn:orders' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
				+ "<message name='request'><part name='id' type='xsd:string'/></message>"
				+ "<portType name='OrderPort'><operation name='getOrder'><input message='tns:request'/></operation></portType>"
				+ "<service name='OrderService'/></definitions>").getBytes(StandardCharsets.UTF_8));
		URI interfaceUri = URI.create("urn:test:is/orders");
		URI operationUri = URI.create("urn:test:is/orders/getOrder");
		Connection c = registry();
		AssetExtraction x = null;
		String earlierService = null;
		// a second interface registering the same WSDL replaces the services of the first
		for (URI root : new URI[] {URI.create("urn:test:is/old"), interfaceUri}) {
			x = AssetExtractionFactory.getAssetExtraction(root);
			Asset provider = asset(x, root, "Orders", "ESBWSDProviderAsset");
			literal(provider, "wsdlSourceURI", wsdl.toURI().toString());
			Asset operation = asset(x, URI.create(root + "/getOrder"), "getOrder", "ESBWSOperationAsset");
			literal(operation, "Implements", "getOrder");
			publish(x);
			// Only the first pass records a key, so after the loop it names the service that the
			// old interface registered.
			if (earlierService == null) {
				earlierService = association(entry(root, c), "Implements").getTargetObject().getKey().getId();
			}
		}
		// That earlier service no longer exists once the second interface has registered the same
		// WSDL.
		assertNull(c.getRegistryService().getBusinessQueryManager().getRegistryObject(earlierService));

		RegistryObject service = association(entry(interfaceUri, c), "Implements").getTargetObject();
		assertTrue(service instanceof Service);
		assertEquals("OrderService", service.getName().getValue());
		// The service's URI is the location of the WSDL file it was registered from.
		assertEquals(wsdl.toURI().toString(), WebServiceRegistrator.getServiceURI((Service) service));
		// The message text carries the service key; the expected null means no URI is found for
		// that key.
		assertNull("the service has no URI slot", CentraSiteUtil.getUriFromErrorMessage("Cannot save " + service.getKey().getId() + ".", c));
		RegistryObject jaxrOperation = association(entry(operationUri, c), "Implements").getTargetObject();
		assertEquals("getOrder", jaxrOperation.getName().getValue());
		// The registered operation is classified with the Operation object type concept.
		assertTrue(((CentraSiteRegistryObject) jaxrOperation).isClassifiedWith(CentraSiteUtil.getObjectTypeConcept("Operation",
				c.getRegistryService().getBusinessQueryManager()).getKey().getId()));

		AssetPublisher publisher = publisher();
		publisher.connectToBackend();
		publisher.retractAssetExtraction(interfaceUri);
		assertTrue(publisher.disconnectFromBackend().isEmpty());
		// Retracting the interface removes the registered service and its operation as well.
		assertNull(c.getRegistryService().getBusinessQueryManager().getRegistryObject(service.getKey().getId()));
		assertNull(c.getRegistryService().getBusinessQueryManager().getRegistryObject(jaxrOperation.getKey().getId()));
	}

	@Test
	public void invalidExtractionFailsAndWritesNothing() throws Exception {
		AssetExtraction x = processWithStep();
		// Adds a referenced asset that no other asset points to, which makes the extraction
		// invalid.
		x.createAsset(SUBPROCESS, true).addType("BPMProcess");
		AssetPublisher publisher = publisher();
		publisher.connectToBackend();
		try {
			publisher.publishAssetExtraction(x);
			fail("a referenced asset that nothing references must fail");
		} catch (METException e) {
			// The message must begin with the fixed prefix; it is also passed as the assertion
			// text, so a failure shows it.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Publishing failed"));
		}
		publisher.disconnectFromBackend();
		// The failed publish leaves nothing behind, not even the root.
		assertNull(entry(PROCESS, registry()));
	}

	@Test
	public void publishFailsOnAnEntryLockedByAnotherConnectionAndNamesIt() throws Exception {
		publish(processWithStep());
		CentraSiteConnection other = (CentraSiteConnection) registry();
		// The lock belongs to another connection, so the publisher cannot write the process entry.
		other.lock(Collections.singleton(entry(PROCESS, other)), Collections.emptyList());
		AssetPublisher publisher = publisher();
		publisher.connectToBackend();
		try {
			publisher.publishAssetExtraction(changedProcess());
			fail("the locked process must not be written");
		} catch (METException e) {
			// The error names the locked entry by its URI in angle brackets.
			assertTrue(e.getMessage(), e.getMessage().contains("<" + PROCESS + ">"));
		}
		publisher.disconnectFromBackend();
		other.close();

		Connection c = registry();
		// The earlier state is intact: the old name, STEP1 still present, and STEP2 not added to
		// the package.
		assertEquals("Order process", entry(PROCESS, c).getName().getValue());
		assertNotNull(entry(STEP1, c));
		assertFalse(members(packageOf(PROCESS, c)).contains(STEP2));
	}
}
