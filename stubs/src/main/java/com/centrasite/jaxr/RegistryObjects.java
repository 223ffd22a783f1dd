/*
 * Part of the registry server stand-in, written from the project's calls only.
 */
package com.centrasite.jaxr;

import com.centrasite.jaxr.infomodel.CentraSiteAssociation;
import com.centrasite.jaxr.infomodel.CentraSiteInternationalString;
import com.centrasite.jaxr.infomodel.CentraSiteRegistryEntry;
import com.centrasite.jaxr.infomodel.CentraSiteRegistryObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.JAXRException;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.RegistryPackage;

import org.apache.ws.scout.registry.infomodel.AssociationImpl;
import org.apache.ws.scout.registry.infomodel.ClassificationImpl;
import org.apache.ws.scout.registry.infomodel.ClassificationSchemeImpl;
import org.apache.ws.scout.registry.infomodel.ConceptImpl;
import org.apache.ws.scout.registry.infomodel.KeyImpl;
import org.apache.ws.scout.registry.infomodel.RegistryEntryImpl;
import org.apache.ws.scout.registry.infomodel.RegistryObjectImpl;
import org.apache.ws.scout.registry.infomodel.ServiceImpl;

/**
 * The objects the stand-in hands out, built on Scout's in-memory JAXR infomodel. Each knows its
 * object type and the life cycle manager (and so the registry) it came from; references to other
 * objects (association ends, concept parents, package members) are read from the registry when
 * first asked for. toString gives the object type and the key.
 */
final class RegistryObjects {

	static final String JAXR = "{http://namespaces.CentraSite.com/Schema/jaxr}";

	private RegistryObjects() {
	}

	/** Gives a new object its key and an empty name and description. */
	static <T extends RegistryObjectImpl> T init(T o, String key) {
		o.setKey(new KeyImpl(key));
		o.setName(new CentraSiteInternationalString());
		o.setDescription(new CentraSiteInternationalString());
		return o;
	}

	static RegistryStore store(RegistryObjectImpl o) {
		return ((CentraSiteLifeCycleManager) o.getLifeCycleManager()).store;
	}

	static Concept type(RegistryObjectImpl o, String type) throws JAXRException {
		return (Concept) store(o).objectType(type, (CentraSiteLifeCycleManager) o.getLifeCycleManager());
	}

	static RegistryObject load(RegistryObjectImpl o, String key) throws JAXRException {
		return key == null ? null : store(o).load(key, (CentraSiteLifeCycleManager) o.getLifeCycleManager());
	}

	/** The object type and the key. */
	static String describe(String type, Key key) {
		try {
			return type + " " + key.getId();
		} catch (JAXRException e) {
			return type;
		}
	}

	/** A registry entry of any object type but service and package. */
	static class Entry extends RegistryEntryImpl implements CentraSiteRegistryEntry {
		final String type;
		private String version;

		Entry(LifeCycleManager lcm, String type) {
			super(lcm);
			this.type = type;
		}

		@Override
		public String getUserVersion() {
			return version;
		}

		@Override
		public void setUserVersion(String version) {
			this.version = version;
		}

		@Override
		public Concept getObjectType() throws JAXRException {
			return type(this, type);
		}

		@Override
		public String getVirtualObjectType() throws JAXRException {
			return store(this).baseType(type).equals(type) ? null : type;
		}

		@Override
		public String toString() {
			return describe(type, getKey());
		}
	}

	/** A service. */
	static class ServiceEntry extends ServiceImpl implements CentraSiteRegistryEntry {
		private String version;

		ServiceEntry(LifeCycleManager lcm) {
			super(lcm);
		}

		@Override
		public String getUserVersion() {
			return version;
		}

		@Override
		public void setUserVersion(String version) {
			this.version = version;
		}

		@Override
		public Concept getObjectType() throws JAXRException {
			return type(this, JAXR + "service");
		}

		@Override
		public String toString() {
			return describe(JAXR + "service", getKey());
		}
	}

	/** A package; its members are kept by key and read when first asked for. */
	static class Package extends RegistryEntryImpl implements RegistryPackage, CentraSiteRegistryEntry {
		final Map<String, RegistryObject> members = new LinkedHashMap<>();
		private String version;

		Package(LifeCycleManager lcm) {
			super(lcm);
		}

		@Override
		public String getUserVersion() {
			return version;
		}

		@Override
		public void setUserVersion(String version) {
			this.version = version;
		}

		@Override
		public void addRegistryObject(RegistryObject ro) throws JAXRException {
			members.put(ro.getKey().getId(), ro);
		}

		@Override
		public void addRegistryObjects(Collection objects) throws JAXRException {
			for (Object o : objects) {
				addRegistryObject((RegistryObject) o);
			}
		}

		@Override
		public void removeRegistryObject(RegistryObject ro) throws JAXRException {
			members.remove(ro.getKey().getId());
		}

		@Override
		public void removeRegistryObjects(Collection objects) throws JAXRException {
			for (Object o : objects) {
				removeRegistryObject((RegistryObject) o);
			}
		}

		@Override
		public Set getRegistryObjects() throws JAXRException {
			Set<RegistryObject> result = new LinkedHashSet<>();
			for (Map.Entry<String, RegistryObject> member : members.entrySet()) {
				if (member.getValue() == null) {
					member.setValue(load(this, member.getKey()));
				}
				if (member.getValue() != null) {
					result.add(member.getValue());
				}
			}
			return result;
		}

		@Override
		public Concept getObjectType() throws JAXRException {
			return type(this, JAXR + "registryPackage");
		}

		@Override
		public String toString() {
			return describe(JAXR + "registryPackage", getKey());
		}
	}

	/** An association; its ends are kept by key and read when first asked for. */
	static class Association extends AssociationImpl implements CentraSiteAssociation {
		private Key key;
		String sourceKey;
		String targetKey;
		private RegistryObject source;
		private RegistryObject target;

		Association(LifeCycleManager lcm) {
			super(lcm);
		}

		@Override
		public void setKey(Key key) {
			super.setKey(key);
			this.key = key;
		}

		@Override
		public Key getKey() {
			return key;
		}

		@Override
		public RegistryObject getSourceObject() throws JAXRException {
			if (source == null) {
				source = load(this, sourceKey);
			}
			return source;
		}

		@Override
		public void setSourceObject(RegistryObject ro) throws JAXRException {
			source = ro;
			sourceKey = ro == null ? null : ro.getKey().getId();
		}

		@Override
		public RegistryObject getTargetObject() throws JAXRException {
			if (target == null) {
				target = load(this, targetKey);
			}
			return target;
		}

		@Override
		public void setTargetObject(RegistryObject ro) throws JAXRException {
			target = ro;
			targetKey = ro == null ? null : ro.getKey().getId();
		}

		@Override
		public Concept getObjectType() throws JAXRException {
			return type(this, JAXR + "association");
		}

		@Override
		public String toString() {
			return describe(JAXR + "association", key);
		}
	}

	/** A concept; its parent and scheme are kept by key. */
	static class ConceptEntry extends ConceptImpl implements CentraSiteRegistryObject {
		final String parentKey;
		final String schemeKey;

		ConceptEntry(LifeCycleManager lcm, String parentKey, String schemeKey) {
			super(lcm);
			this.parentKey = parentKey;
			this.schemeKey = schemeKey;
		}

		@Override
		public RegistryObject getParent() {
			try {
				return load(this, parentKey);
			} catch (JAXRException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Concept getParentConcept() {
			RegistryObject parent = getParent();
			return parent instanceof Concept ? (Concept) parent : null;
		}

		@Override
		public ClassificationScheme getClassificationScheme() {
			try {
				return (ClassificationScheme) load(this, schemeKey);
			} catch (JAXRException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Concept getObjectType() throws JAXRException {
			return type(this, JAXR + "concept");
		}

		@Override
		public String toString() {
			return describe(JAXR + "concept", getKey());
		}
	}

	/** A classification scheme. */
	static class Scheme extends ClassificationSchemeImpl implements CentraSiteRegistryObject {
		Scheme(LifeCycleManager lcm) {
			super(lcm);
		}

		@Override
		public Concept getObjectType() throws JAXRException {
			return type(this, JAXR + "classificationScheme");
		}

		@Override
		public String toString() {
			return describe(JAXR + "classificationScheme", getKey());
		}
	}

	/** A classification of an object with a concept. */
	static class Classification extends ClassificationImpl implements CentraSiteRegistryObject {
		Classification(LifeCycleManager lcm) {
			super(lcm);
		}

		@Override
		public Concept getObjectType() throws JAXRException {
			return type(this, JAXR + "classification");
		}

		@Override
		public String toString() {
			return describe(JAXR + "classification", getKey());
		}
	}

	/** The answer of a find: the objects found, no exceptions. */
	static class Response implements BulkResponse {
		private final Collection<?> objects;

		Response(Collection<?> objects) {
			this.objects = objects;
		}

		@Override
		public Collection getCollection() {
			return objects;
		}

		@Override
		public Collection getExceptions() {
			return null;
		}

		@Override
		public boolean isPartialResponse() {
			return false;
		}

		@Override
		public String getRequestId() {
			// Always null in this stub, where a JAXR response gives the unique id of the request
			// it answers.
			return null;
		}

		@Override
		public int getStatus() {
			return STATUS_SUCCESS;
		}

		@Override
		public boolean isAvailable() {
			return true;
		}
	}
}
