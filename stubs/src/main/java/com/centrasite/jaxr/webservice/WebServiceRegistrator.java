/*
 * Stand-in for the registry server's client class of this name, written from the project's calls only.
 */
package com.centrasite.jaxr.webservice;

import com.centrasite.jaxr.CentraSiteQueryManager;
import com.centrasite.jaxr.JAXRAccessor;
import com.centrasite.jaxr.RegistryStore;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.PortType;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryEntry;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.Slot;

/**
 * Registers the services of a WSDL document: reads it with wsdl4j and saves a Service per
 * wsdl:service and an Operation entry per portType operation, each with a slot naming the WSDL,
 * and keeps the document in the repository.
 */
public class WebServiceRegistrator {

	static final String WSDL_SLOT = "{http://namespaces.CentraSite.com/Schema}wsdlURI";
	static final String PATH_SLOT = "{http://namespaces.CentraSite.com/Schema}wsdlDocument";
	private static final String OPERATION = "{http://namespaces.CentraSite.com/Schema}Operation";

	private final String wsdlUri;
	private final JAXRAccessor accessor;
	private Organization organization;
	private WebServiceObjects objects;
	private final Collection<Service> services = new ArrayList<>();

	/**
	 * @param wsdlUri the URI of the WSDL document
	 * @param accessor the accessor of the connection to register through
	 */
	public WebServiceRegistrator(String wsdlUri, JAXRAccessor accessor) {
		this.wsdlUri = wsdlUri;
		this.accessor = accessor;
	}

	/**
	 * The organization providing the services.
	 */
	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	/**
	 * Registers the WSDL's services at the first call and tells what was registered and what
	 * an earlier registration of the same WSDL left.
	 */
	public WebServiceObjects getObjects() throws JAXRException {
		if (objects == null) {
			objects = register();
		}
		return objects;
	}

	/**
	 * The services registered.
	 */
	public Collection<Service> getRegisteredServiceObjects() throws JAXRException {
		getObjects();
		return services;
	}

	/**
	 * The URI of the WSDL a service was registered from, or null.
	 */
	public static String getServiceURI(Service service) throws JAXRException {
		Slot slot = service.getSlot(WSDL_SLOT);
		return slot == null ? null : (String) slot.getValues().iterator().next();
	}

	private WebServiceObjects register() throws JAXRException {
		CentraSiteQueryManager qm = (CentraSiteQueryManager) accessor.getConnection().getRegistryService().getBusinessQueryManager();
		BusinessLifeCycleManager lcm = accessor.getConnection().getRegistryService().getBusinessLifeCycleManager();
		RegistryStore store = RegistryStore.of(accessor);
		Definition definition;
		StringWriter text = new StringWriter();
		try {
			WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
			reader.setFeature("javax.wsdl.verbose", false);
			definition = reader.readWSDL(wsdlUri);
			WSDLFactory.newInstance().newWSDLWriter().writeWSDL(definition, text);
		} catch (WSDLException e) {
			throw new JAXRException("Cannot read the WSDL " + wsdlUri + ": " + e.getMessage(), e);
		}
		Collection<RegistryObject> earlier = new ArrayList<>();
		Collection<String> earlierPaths = new ArrayList<>();
		for (String key : store.keysWithSlot(WSDL_SLOT, wsdlUri)) {
			RegistryObject o = qm.getRegistryObject(key);
			earlier.add(o);
			if (o.getSlot(PATH_SLOT) != null) {
				earlierPaths.addAll(o.getSlot(PATH_SLOT).getValues());
			}
		}
		String path = "/wsdl/" + UUID.randomUUID() + "/" + wsdlUri.substring(wsdlUri.lastIndexOf('/') + 1);
		Collection<RegistryObject> registered = new ArrayList<>();
		for (Object s : definition.getAllServices().values()) {
			Service service = (Service) lcm.createObject("Service");
			service.setName(lcm.createInternationalString(((javax.wsdl.Service) s).getQName().getLocalPart()));
			service.setProvidingOrganization(organization);
			service.addSlot(lcm.createSlot(PATH_SLOT, path, "xs:string"));
			services.add(service);
			registered.add(service);
		}
		Concept operationType = qm.findConceptByPath("/uddi:474e1904-69ad-9a6b-11c2-fc8e41c64350/Operation");
		for (Object p : definition.getAllPortTypes().values()) {
			for (Object o : ((PortType) p).getOperations()) {
				RegistryEntry operation = (RegistryEntry) lcm.createObject(OPERATION);
				operation.setName(lcm.createInternationalString(((Operation) o).getName()));
				operation.addClassification(lcm.createClassification(operationType));
				registered.add(operation);
			}
		}
		for (RegistryObject o : registered) {
			o.addSlot(lcm.createSlot(WSDL_SLOT, wsdlUri, "xs:anyURI"));
		}
		lcm.saveObjects(registered);
		store.putDocument(path, text.toString());
		return new WebServiceObjects(registered, earlier, earlierPaths);
	}
}
