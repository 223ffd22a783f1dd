/*
 * Stand-in for the registry server's client class of this name, written from the project's calls only.
 */
package com.centrasite.jaxr;

import com.centrasite.jaxr.infomodel.CentraSiteInternationalString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.InvalidRequestException;
import javax.xml.registry.JAXRException;
import javax.xml.registry.RegistryService;
import javax.xml.registry.UnsupportedCapabilityException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.EmailAddress;
import javax.xml.registry.infomodel.ExternalIdentifier;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.ExtrinsicObject;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.LocalizedString;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.PersonName;
import javax.xml.registry.infomodel.PostalAddress;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.RegistryPackage;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;
import javax.xml.registry.infomodel.Slot;
import javax.xml.registry.infomodel.SpecificationLink;
import javax.xml.registry.infomodel.TelephoneNumber;
import javax.xml.registry.infomodel.User;

import org.apache.ws.scout.registry.infomodel.KeyImpl;
import org.apache.ws.scout.registry.infomodel.SlotImpl;

/**
 * Makes new objects and writes changes to the connection's registry. New objects get a key
 * "uddi:" plus a random UUID; they reach the registry only when saved.
 */
public class CentraSiteLifeCycleManager implements BusinessLifeCycleManager {

	private final CentraSiteRegistryService service;
	final RegistryStore store;

	CentraSiteLifeCycleManager(CentraSiteRegistryService service) {
		this.service = service;
		this.store = service.connection.store;
	}

	/**
	 * "Service" gives a Service, "BPM Package" a RegistryPackage, any other type name (a {ns}local
	 * name, or RegistryEntry) a RegistryEntry of that object type, which the registry adds to its
	 * object types when missing.
	 */
	@Override
	public Object createObject(String type) throws JAXRException {
		String key = RegistryStore.newKey();
		// JAXR's createObject builds the infomodel interface named by its argument, so
		// "Organization" gives an Organization. This stub makes a Service only for "Service" and a
		// package only for "BPM Package", and gives a RegistryEntry for any other name, interface
		// names included.
		if ("Service".equals(type)) {
			return RegistryObjects.init(new RegistryObjects.ServiceEntry(this), key);
		}
		if ("BPM Package".equals(type)) {
			return RegistryObjects.init(new RegistryObjects.Package(this), key);
		}
		store.objectType(type, this);
		return RegistryObjects.init(new RegistryObjects.Entry(this, type), key);
	}

	/**
	 * A new association to the target; its source is set when an object adds it.
	 */
	@Override
	public Association createAssociation(RegistryObject target, Concept type) throws JAXRException {
		RegistryObjects.Association association = RegistryObjects.init(new RegistryObjects.Association(this), RegistryStore.newKey());
		association.setTargetObject(target);
		association.setAssociationType(type);
		return association;
	}

	/**
	 * A new classification with the concept, in the concept's scheme.
	 */
	@Override
	public Classification createClassification(Concept concept) throws JAXRException {
		if (concept == null) {
			throw new InvalidRequestException("A classification needs a concept");
		}
		RegistryObjects.Classification classification = RegistryObjects.init(new RegistryObjects.Classification(this), RegistryStore.newKey());
		classification.setConcept(concept);
		classification.setClassificationScheme(concept.getClassificationScheme());
		return classification;
	}

	@Override
	public InternationalString createInternationalString() throws JAXRException {
		return new CentraSiteInternationalString();
	}

	@Override
	public InternationalString createInternationalString(String value) throws JAXRException {
		return new CentraSiteInternationalString(value);
	}

	@Override
	public InternationalString createInternationalString(Locale locale, String value) throws JAXRException {
		CentraSiteInternationalString s = new CentraSiteInternationalString();
		s.setValue(locale, value);
		return s;
	}

	@Override
	public Key createKey(String id) throws JAXRException {
		return new KeyImpl(id);
	}

	@Override
	public Slot createSlot(String name, String value, String slotType) throws JAXRException {
		Collection<String> values = new ArrayList<>();
		values.add(value);
		return createSlot(name, values, slotType);
	}

	@Override
	public Slot createSlot(String name, Collection values, String slotType) throws JAXRException {
		SlotImpl slot = new SlotImpl();
		slot.setName(name);
		slot.setValues(new ArrayList<Object>(values));
		slot.setSlotType(slotType);
		return slot;
	}

	/**
	 * Stores or replaces each object by key, with the slots, classifications and associations it
	 * holds; nulls and objects deleted before are skipped. An object locked by another connection
	 * gives LockNotAvailableException and nothing is saved.
	 */
	@Override
	public BulkResponse saveObjects(Collection objects) throws JAXRException {
		store.save(objects, service.connection);
		return new RegistryObjects.Response(new ArrayList<>(objects));
	}

	/**
	 * Removes the objects of these keys for good, with the associations they are source or target
	 * of and their place in packages.
	 */
	@Override
	public BulkResponse deleteObjects(Collection keys) throws JAXRException {
		Collection<String> ids = new ArrayList<>();
		for (Object key : keys) {
			ids.add(((Key) key).getId());
		}
		store.delete(ids, service.connection);
		return new RegistryObjects.Response(keys);
	}

	/**
	 * Removes the objects from the registry for good, as deleteObjects does; a later save of the
	 * same objects does not bring them back.
	 */
	public void retract(Collection<RegistryObject> objects) throws JAXRException {
		Collection<String> ids = new ArrayList<>();
		for (RegistryObject o : objects) {
			ids.add(o.getKey().getId());
		}
		store.delete(ids, service.connection);
	}

	@Override
	public RegistryService getRegistryService() throws JAXRException {
		return service;
	}

	// Not used by the project.

	private static UnsupportedCapabilityException unsupported() {
		// Every method below throws this exception. JAXR counts several of them as level 0
		// capabilities that each provider must support, among them createOrganization,
		// createService, createConcept, saveOrganizations and deleteServices, so the stub refuses
		// calls that a JAXR registry accepts.
		return new UnsupportedCapabilityException("Not supported by the registry stand-in");
	}

	@Override
	public Classification createClassification(ClassificationScheme a0, String a1, String a2) throws JAXRException {
		throw unsupported();
	}

	@Override
	public Classification createClassification(ClassificationScheme a0, InternationalString a1, String a2) throws JAXRException {
		throw unsupported();
	}

	@Override
	public ClassificationScheme createClassificationScheme(String a0, String a1) throws JAXRException {
		throw unsupported();
	}

	@Override
	public ClassificationScheme createClassificationScheme(InternationalString a0, InternationalString a1) throws JAXRException {
		throw unsupported();
	}

	@Override
	public ClassificationScheme createClassificationScheme(Concept a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public Concept createConcept(RegistryObject a0, String a1, String a2) throws JAXRException {
		throw unsupported();
	}

	@Override
	public Concept createConcept(RegistryObject a0, InternationalString a1, String a2) throws JAXRException {
		throw unsupported();
	}

	@Override
	public EmailAddress createEmailAddress(String a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public EmailAddress createEmailAddress(String a0, String a1) throws JAXRException {
		throw unsupported();
	}

	@Override
	public ExternalIdentifier createExternalIdentifier(ClassificationScheme a0, String a1, String a2) throws JAXRException {
		throw unsupported();
	}

	@Override
	public ExternalIdentifier createExternalIdentifier(ClassificationScheme a0, InternationalString a1, String a2) throws JAXRException {
		throw unsupported();
	}

	@Override
	public ExternalLink createExternalLink(String a0, String a1) throws JAXRException {
		throw unsupported();
	}

	@Override
	public ExternalLink createExternalLink(String a0, InternationalString a1) throws JAXRException {
		throw unsupported();
	}

	@Override
	public ExtrinsicObject createExtrinsicObject(javax.activation.DataHandler a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public LocalizedString createLocalizedString(Locale a0, String a1) throws JAXRException {
		throw unsupported();
	}

	@Override
	public LocalizedString createLocalizedString(Locale a0, String a1, String a2) throws JAXRException {
		throw unsupported();
	}

	@Override
	public Organization createOrganization(String a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public Organization createOrganization(InternationalString a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public PersonName createPersonName(String a0, String a1, String a2) throws JAXRException {
		throw unsupported();
	}

	@Override
	public PersonName createPersonName(String a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public PostalAddress createPostalAddress(String a0, String a1, String a2, String a3, String a4, String a5, String a6) throws JAXRException {
		throw unsupported();
	}

	@Override
	public RegistryPackage createRegistryPackage(String a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public RegistryPackage createRegistryPackage(InternationalString a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public Service createService(String a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public Service createService(InternationalString a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public ServiceBinding createServiceBinding() throws JAXRException {
		throw unsupported();
	}

	@Override
	public SpecificationLink createSpecificationLink() throws JAXRException {
		throw unsupported();
	}

	@Override
	public TelephoneNumber createTelephoneNumber() throws JAXRException {
		throw unsupported();
	}

	@Override
	public User createUser() throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse deprecateObjects(Collection a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse unDeprecateObjects(Collection a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse deleteObjects(Collection a0, String a1) throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse saveOrganizations(Collection a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse saveServices(Collection a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse saveServiceBindings(Collection a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse saveConcepts(Collection a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse saveClassificationSchemes(Collection a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse saveAssociations(Collection a0, boolean a1) throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse deleteOrganizations(Collection a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse deleteServices(Collection a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse deleteServiceBindings(Collection a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse deleteConcepts(Collection a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse deleteClassificationSchemes(Collection a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public BulkResponse deleteAssociations(Collection a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public void confirmAssociation(Association a0) throws JAXRException {
		throw unsupported();
	}

	@Override
	public void unConfirmAssociation(Association a0) throws JAXRException {
		throw unsupported();
	}
}
