/*
 * Stand-in for the registry server's client class of this name, written from the project's calls only.
 */
package com.centrasite.jaxr;

import com.centrasite.jaxr.type.CentraSiteTypeDescription;

import java.util.Collection;
import java.util.Collections;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.FindQualifier;
import javax.xml.registry.JAXRException;
import javax.xml.registry.RegistryService;
import javax.xml.registry.UnsupportedCapabilityException;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.RegistryObject;

/**
 * Finds objects in the connection's registry; every answer is a fresh copy of what was saved.
 */
public class CentraSiteQueryManager implements BusinessQueryManager {

	private final CentraSiteRegistryService service;

	CentraSiteQueryManager(CentraSiteRegistryService service) {
		this.service = service;
	}

	private RegistryStore store() {
		return service.connection.store;
	}

	private CentraSiteLifeCycleManager lcm() {
		return service.lifeCycleManager;
	}

	/**
	 * Runs "prolog for $ro in collection("CentraSite")/objectType where predicate return
	 * xs:string($ro/@v3Key)" in the XQuery view (a type written {ns}local stands for
	 * Q{ns}local; no where clause when the predicate is null) and answers the objects found.
	 * The find qualifiers are not used.
	 */
	public BulkResponse findObjects(Collection findQualifiers, String objectType, String prologExtension, String predicate) throws JAXRException {
		return new RegistryObjects.Response(store().findObjects(objectType, prologExtension, predicate, lcm()));
	}

	/**
	 * The objects of objectType (any when null) that are the source of an association of one of
	 * the types (concepts or keys; any when null) to the object of targetKey.
	 */
	public BulkResponse findObjectsByAssociation(Collection findQualifiers, String objectType, String targetKey, Collection associationTypes) throws JAXRException {
		return new RegistryObjects.Response(store().sourcesOf(objectType, targetKey, associationTypes, lcm()));
	}

	/**
	 * The description of an object type known to the registry, or null. Its relationship
	 * attributes are none.
	 */
	public CentraSiteTypeDescription getTypeDescription(String type) throws JAXRException {
		return store().isObjectType(type) ? new CentraSiteTypeDescription(type) : null;
	}

	/**
	 * The object of this key if it is of the named infomodel interface (e.g. "Concept"), else null.
	 */
	@Override
	public RegistryObject getRegistryObject(String id, String objectType) throws JAXRException {
		RegistryObject o = getRegistryObject(id);
		try {
			return o != null && Class.forName("javax.xml.registry.infomodel." + objectType).isInstance(o) ? o : null;
		} catch (ClassNotFoundException e) {
			return o;
		}
	}

	/**
	 * The object of this key, or null.
	 */
	@Override
	public RegistryObject getRegistryObject(String id) throws JAXRException {
		return store().load(id, lcm());
	}

	/**
	 * The associations from sourceObjectId to targetObjectId of one of the types (concepts or
	 * keys); a null argument matches any.
	 */
	@Override
	public BulkResponse findAssociations(Collection findQualifiers, String sourceObjectId, String targetObjectId, Collection associationTypes) throws JAXRException {
		return new RegistryObjects.Response(store().associations(sourceObjectId, targetObjectId, associationTypes, lcm()));
	}

	/**
	 * The concepts whose name matches a pattern: exactly with the exactNameMatch qualifier, else
	 * with % for any run, case ignored.
	 */
	@Override
	public BulkResponse findConcepts(Collection findQualifiers, Collection namePatterns, Collection classifications,
			Collection externalIdentifiers, Collection externalLinks) throws JAXRException {
		boolean exact = findQualifiers != null && findQualifiers.contains(FindQualifier.EXACT_NAME_MATCH);
		return new RegistryObjects.Response(store().concepts(namePatterns == null ? Collections.emptyList() : namePatterns, exact, lcm()));
	}

	/**
	 * The concept at "/schemeKey/value", or null.
	 */
	@Override
	public Concept findConceptByPath(String path) throws JAXRException {
		return (Concept) store().conceptByPath(path, lcm());
	}

	@Override
	public RegistryService getRegistryService() throws JAXRException {
		return service;
	}

	// Not used by the project.

	private static UnsupportedCapabilityException unsupported() {
		return new UnsupportedCapabilityException("Not supported by the registry stand-in");
	}

	@Override
	public BulkResponse getRegistryObjects(Collection objectKeys) throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse getRegistryObjects(Collection objectKeys, String objectType) throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse getRegistryObjects() throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse getRegistryObjects(String objectType) throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse findCallerAssociations(Collection findQualifiers, Boolean confirmedByCaller, Boolean confirmedByOtherParty,
			Collection associationTypes) throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse findOrganizations(Collection findQualifiers, Collection namePatterns, Collection classifications,
			Collection specifications, Collection externalIdentifiers, Collection externalLinks) throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse findServices(Key orgKey, Collection findQualifiers, Collection namePatterns, Collection classifications,
			Collection specifications) throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse findServiceBindings(Key serviceKey, Collection findQualifiers, Collection classifications,
			Collection specifications) throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse findClassificationSchemes(Collection findQualifiers, Collection namePatterns, Collection classifications,
			Collection externalLinks) throws JAXRException {
		throw unsupported();
	}

	@Override
	public ClassificationScheme findClassificationSchemeByName(Collection findQualifiers, String namePattern) throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse findRegistryPackages(Collection findQualifiers, Collection namePatterns, Collection classifications,
			Collection externalLinks) throws JAXRException {
		throw unsupported();
	}
}
