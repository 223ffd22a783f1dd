/*
 * Stand-in for the registry server's client class of this name, written from the project's calls only.
 */
package com.centrasite.jaxr.infomodel;

import com.centrasite.jaxr.type.CentraSiteRelationShipAttribute;

import java.util.Collection;

import javax.xml.registry.InvalidRequestException;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.RegistryObject;

/**
 * A registry object as the stand-in hands it out. The stand-in's types define no relationship
 * attributes, so reading or setting one is refused and callers fall back to plain associations.
 */
public interface CentraSiteRegistryObject extends RegistryObject {

	/**
	 * True when one of this object's classifications has the concept with the given key.
	 */
	default boolean isClassifiedWith(String conceptKey) throws JAXRException {
		for (Object o : getClassifications()) {
			Concept concept = ((Classification) o).getConcept();
			if (concept != null && concept.getKey() != null && concept.getKey().getId().equals(conceptKey)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The targets of a relationship attribute; always refused, as no type defines one.
	 */
	default Collection<RegistryObject> getRelationShipValue(CentraSiteRelationShipAttribute attribute) throws JAXRException {
		throw new InvalidRequestException("No relationship attribute " + attribute + " on " + this);
	}

	/**
	 * Sets the targets of a relationship attribute; always refused, as no type defines one.
	 */
	default void setRelationShipValue(CentraSiteRelationShipAttribute attribute, Collection<RegistryObject> targets) throws JAXRException {
		throw new InvalidRequestException("No relationship attribute " + attribute + " on " + this);
	}
}
