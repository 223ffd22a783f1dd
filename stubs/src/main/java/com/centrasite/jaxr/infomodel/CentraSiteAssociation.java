/*
 * Stand-in for the registry server's client class of this name, written from the project's calls only.
 */
package com.centrasite.jaxr.infomodel;

import javax.xml.registry.infomodel.Association;

/**
 * An association as the stand-in hands it out.
 */
public interface CentraSiteAssociation extends Association, CentraSiteRegistryObject {
}
