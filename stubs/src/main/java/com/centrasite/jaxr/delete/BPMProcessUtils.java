/*
 * Stand-in for the registry server's client class of this name, written from the project's calls only.
 */
package com.centrasite.jaxr.delete;

import com.centrasite.jaxr.CentraSiteConnection;
import com.centrasite.jaxr.CentraSiteQueryManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.RegistryObject;

/**
 * Clean-up of BPM processes.
 */
public final class BPMProcessUtils {

	private static final String ASSOCIATION_TYPES = "uddi:d612efe1-f11f-3bf2-f899-e0e21e952a87";

	private BPMProcessUtils() {
	}

	/**
	 * Deletes the children of a process: the objects with a HasParent association to it (its
	 * pools and steps), with their associations.
	 */
	public static void deleteProcessChildren(String processKey, CentraSiteConnection connection) throws JAXRException {
		CentraSiteQueryManager qm = (CentraSiteQueryManager) connection.getRegistryService().getBusinessQueryManager();
		Concept hasParent = qm.findConceptByPath("/" + ASSOCIATION_TYPES + "/HasParent");
		Collection<Key> children = new ArrayList<>();
		for (Object child : qm.findObjectsByAssociation(null, null, processKey, Collections.singleton(hasParent)).getCollection()) {
			children.add(((RegistryObject) child).getKey());
		}
		if (!children.isEmpty()) {
			connection.getRegistryService().getBusinessLifeCycleManager().deleteObjects(children);
		}
	}
}
