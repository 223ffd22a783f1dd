/*
 * Stand-in for the registry server's client class of this name, written from the project's calls only.
 */
package com.centrasite.jaxr.webservice;

import com.centrasite.jaxr.JAXRAccessor;
import com.centrasite.jaxr.RegistryStore;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.registry.InvalidRequestException;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.Slot;

/**
 * Removes registered web services.
 */
public class WebServiceAdministrator {

	private final JAXRAccessor accessor;

	/**
	 * @param accessor the accessor of the connection to work through
	 */
	public WebServiceAdministrator(JAXRAccessor accessor) {
		this.accessor = accessor;
	}

	/**
	 * Removes the service of this key with everything registered from the same WSDL and the WSDL
	 * document kept for it; a key that is no service gives InvalidRequestException.
	 */
	public void removeServiceByID(String id) throws JAXRException {
		RegistryObject service = accessor.getConnection().getRegistryService().getBusinessQueryManager().getRegistryObject(id);
		if (!(service instanceof Service)) {
			throw new InvalidRequestException("No service " + id);
		}
		RegistryStore store = RegistryStore.of(accessor);
		Collection<Key> keys = new ArrayList<>();
		for (String key : store.keysWithSlot(WebServiceRegistrator.WSDL_SLOT, WebServiceRegistrator.getServiceURI((Service) service))) {
			keys.add(accessor.getConnection().getRegistryService().getBusinessLifeCycleManager().createKey(key));
		}
		Slot path = service.getSlot(WebServiceRegistrator.PATH_SLOT);
		accessor.getConnection().getRegistryService().getBusinessLifeCycleManager().deleteObjects(keys);
		if (path != null) {
			store.removeDocument((String) path.getValues().iterator().next());
		}
	}
}
