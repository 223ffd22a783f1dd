/*
 * Part of the registry server stand-in, written from the project's calls only.
 */
package com.centrasite.jaxr;

import com.centrasite.jaxr.exceptions.LockNotAvailableException;
import com.centrasite.jaxr.infomodel.CentraSiteInternationalString;
import com.saxonica.xqj.SaxonXQDataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.xml.registry.InvalidRequestException;
import javax.xml.registry.JAXRException;
import javax.xml.registry.UnsupportedCapabilityException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.RegistryEntry;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.RegistryPackage;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.Slot;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQExpression;
import javax.xml.xquery.XQResultSequence;
import javax.xml.xquery.XQStaticContext;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.lib.Resource;
import net.sf.saxon.lib.ResourceCollection;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.SpaceStrippingRule;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.resource.XmlResource;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.SequenceExtent;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

import org.apache.ws.scout.registry.infomodel.KeyImpl;
import org.apache.ws.scout.registry.infomodel.RegistryObjectImpl;
import org.apache.ws.scout.registry.infomodel.SlotImpl;

/**
 * The registry of the stand-in: all objects of one queryManagerURL, held in memory in this JVM and
 * seeded from seed.txt at first use. Objects are kept as plain records; every read builds fresh
 * objects from them. Changes come only through save, delete and retract. A deleted or retracted
 * key stays gone: saving the same object again later does not bring it back, and with it go the
 * associations it is source or target of and its place in packages.
 * <p>
 * The XQuery view: collection("CentraSite") holds for each record one document rooted at
 * cs:objectInfo and one rooted at an element named by its (base) object type, both with the same
 * content (slot values as children of the root, as attribute conditions read them, and under
 * cs:typeSlots and cs:instanceSlots); queries run in Saxon-HE's XQJ with the prefixes cs, jaxr, sc, wm and tf bound, the
 * functions tf:containsText and cs:descendantConceptKeys, and "{?inline?}" dropped from the text.
 */
public final class RegistryStore {

	static final String OBJECT_TYPES = "uddi:474e1904-69ad-9a6b-11c2-fc8e41c64350";
	static final String CS = "http://namespaces.CentraSite.com/Schema/jaxr";
	static final String TF = "urn:registry-stand-in:functions";
	private static final String[][] PREFIXES = {{"cs", CS}, {"jaxr", CS}, {"sc", "http://namespaces.CentraSite.com/Schema"},
			{"wm", "http://namespaces.zallador.com/webMethods/metadata"}, {"tf", TF}};
	private static final String INLINE = "{?inline?}";
	private static final Map<String, RegistryStore> STORES = new HashMap<>();

	/** One stored object. */
	private static final class Rec {
		final String key;
		final char kind; // E entry, S service, P package, A association, C concept, K scheme
		final String type;
		String name;
		String desc;
		String version;
		final List<String[]> slots = new ArrayList<>(); // name, slot type, values...
		final Map<String, String> classes = new LinkedHashMap<>(); // classification key to concept key
		String source;
		String target;
		String assocType;
		String value;
		String parent;
		String scheme;
		final List<String> members = new ArrayList<>();
		NodeInfo[] docs;

		Rec(String key, char kind, String type) {
			this.key = key;
			this.kind = kind;
			this.type = type;
		}
	}

	private final Map<String, Rec> recs = new LinkedHashMap<>();
	private final Set<String> gone = new HashSet<>();
	private final Map<String, Object> locks = new HashMap<>();
	private final Map<String, String> documents = new HashMap<>();
	private final Configuration config = new Configuration();
	private final SaxonXQDataSource xqSource;

	private RegistryStore() {
		seed();
		config.setCollectionFinder((context, uri) -> new ResourceCollection() {
			public String getCollectionURI() {
				return uri;
			}

			public Iterator<String> getResourceURIs(XPathContext c) {
				return new ArrayList<>(recs.keySet()).iterator();
			}

			public Iterator<? extends Resource> getResources(XPathContext c) throws XPathException {
				List<Resource> resources = new ArrayList<>();
				for (NodeInfo doc : documents()) {
					resources.add(new XmlResource(doc));
				}
				return resources.iterator();
			}

			public boolean isStable(XPathContext c) {
				return true;
			}

			public boolean stripWhitespace(SpaceStrippingRule rule) {
				return false;
			}
		});
		config.registerExtensionFunction(function("tf", TF, "containsText", SequenceType.SINGLE_BOOLEAN, args -> {
			Pattern pattern = textPattern(args[1].head().getStringValue());
			SequenceIterator nodes = args[0].iterate();
			for (Item item = nodes.next(); item != null; item = nodes.next()) {
				if (pattern.matcher(item.getStringValue()).find()) {
					return BooleanValue.TRUE;
				}
			}
			return BooleanValue.FALSE;
		}, SequenceType.ANY_SEQUENCE, SequenceType.SINGLE_STRING));
		config.registerExtensionFunction(function("cs", CS, "descendantConceptKeys", SequenceType.STRING_SEQUENCE, args -> {
			List<StringValue> keys = new ArrayList<>();
			for (String key : descendants(args[0].head().getStringValue())) {
				keys.add(new StringValue(key));
			}
			return new SequenceExtent(keys);
		}, SequenceType.SINGLE_STRING));
		xqSource = new SaxonXQDataSource(config);
	}

	/**
	 * The registry of a queryManagerURL, made and seeded at first use. The URL must be an absolute
	 * URI naming a host, or the registry cannot be reached.
	 */
	static synchronized RegistryStore forUrl(String url) throws JAXRException {
		try {
			if (url == null || !new URI(url).isAbsolute() || new URI(url).getHost() == null) {
				throw new InvalidRequestException("Cannot reach a registry at " + url);
			}
		} catch (java.net.URISyntaxException e) {
			throw new InvalidRequestException("Cannot reach a registry at " + url, e);
		}
		return STORES.computeIfAbsent(url, u -> new RegistryStore());
	}

	/**
	 * The registry an accessor's connection works on.
	 */
	public static RegistryStore of(JAXRAccessor accessor) {
		return accessor.connection.store;
	}

	static String newKey() {
		return "uddi:" + UUID.randomUUID();
	}

	private static String derivedKey(String seed) {
		return "uddi:" + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
	}

	private void seed() {
		Map<String, String> byName = new HashMap<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				RegistryStore.class.getResourceAsStream("seed.txt"), StandardCharsets.UTF_8))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String[] f = line.split("\t");
				if (line.startsWith("scheme")) {
					Rec r = put(new Rec("-".equals(f[1]) ? derivedKey(f[2]) : f[1], 'K', RegistryObjects.JAXR + "classificationScheme"));
					r.name = f[2];
					byName.put(f[2], r.key);
				} else if (line.startsWith("concept")) {
					String parent = f[1].startsWith("@") ? byName.get(f[1].substring(1)) : f[1];
					Rec up = recs.get(parent);
					Rec r = put(new Rec("-".equals(f[2]) ? derivedKey(parent + "/" + f[3]) : f[2], 'C', RegistryObjects.JAXR + "concept"));
					r.name = r.value = f[3];
					r.parent = parent;
					r.scheme = up.kind == 'K' ? up.key : up.scheme;
					byName.put(f[3], r.key);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private Rec put(Rec r) {
		Rec old = recs.put(r.key, r);
		touch(old == null ? null : old.source);
		touch(r.source);
		return r;
	}

	private void touch(String key) {
		Rec r = key == null ? null : recs.get(key);
		if (r != null) {
			r.docs = null;
		}
	}

	// ---- concepts and object types

	private synchronized Rec concept(String scheme, String value, boolean exact) {
		for (Rec r : recs.values()) {
			if (r.kind == 'C' && scheme.equals(r.scheme) && (value.equals(r.value)
					|| !exact && value.equals(r.value.substring(r.value.indexOf('}') + 1)))) {
				return r;
			}
		}
		return null;
	}

	/**
	 * The object-type concept with this value, added under the object-type scheme when missing.
	 */
	synchronized RegistryObject objectType(String type, CentraSiteLifeCycleManager lcm) throws JAXRException {
		Rec r = concept(OBJECT_TYPES, type, true);
		if (r == null) {
			r = put(new Rec(derivedKey(OBJECT_TYPES + "/" + type), 'C', RegistryObjects.JAXR + "concept"));
			r.name = r.value = type;
			r.parent = r.scheme = OBJECT_TYPES;
		}
		return load(r.key, lcm);
	}

	/**
	 * True when the object type is known to the registry.
	 */
	synchronized boolean isObjectType(String type) {
		return concept(OBJECT_TYPES, type, true) != null;
	}

	/**
	 * The stored base type of a type: for a virtual type (a concept under another object type) the
	 * topmost object type above it, else the type itself.
	 */
	synchronized String baseType(String type) {
		Rec r = concept(OBJECT_TYPES, type, true);
		while (r != null && recs.get(r.parent).kind == 'C') {
			r = recs.get(r.parent);
			type = r.value;
		}
		return type;
	}

	/**
	 * The concept at "/schemeKey/value" (at any depth under the scheme; a value written without its
	 * {ns} part matches too), or null.
	 */
	synchronized RegistryObject conceptByPath(String path, CentraSiteLifeCycleManager lcm) throws JAXRException {
		int slash = path.indexOf('/', 1);
		Rec r = slash < 0 ? null : concept(path.substring(1, slash), path.substring(slash + 1), false);
		return r == null ? null : load(r.key, lcm);
	}

	/**
	 * Concepts whose name matches one of the patterns: exactly, or with % standing for any run,
	 * case ignored.
	 */
	synchronized List<RegistryObject> concepts(Collection<String> patterns, boolean exact, CentraSiteLifeCycleManager lcm) throws JAXRException {
		List<RegistryObject> found = new ArrayList<>();
		for (Rec r : new ArrayList<>(recs.values())) {
			for (String p : patterns) {
				if (r.kind == 'C' && (exact ? p.equals(r.name) : Pattern.compile(Pattern.quote(p).replace("%", "\\E.*\\Q"),
						Pattern.CASE_INSENSITIVE).matcher(r.name).matches())) {
					found.add(load(r.key, lcm));
					break;
				}
			}
		}
		return found;
	}

	private synchronized List<String> descendants(String key) {
		List<String> keys = new ArrayList<>(Arrays.asList(key));
		for (int i = 0; i < keys.size(); i++) {
			for (Rec r : recs.values()) {
				if (r.kind == 'C' && keys.get(i).equals(r.parent)) {
					keys.add(r.key);
				}
			}
		}
		return keys;
	}

	// ---- reading

	/**
	 * A fresh object built from the record of key, or null when there is none.
	 */
	synchronized RegistryObject load(String key, CentraSiteLifeCycleManager lcm) throws JAXRException {
		Rec r = recs.get(key);
		if (r == null) {
			return null;
		}
		RegistryObjectImpl o;
		switch (r.kind) {
			case 'S':
				o = new RegistryObjects.ServiceEntry(lcm);
				break;
			case 'P':
				RegistryObjects.Package p = new RegistryObjects.Package(lcm);
				for (String member : r.members) {
					p.members.put(member, null);
				}
				o = p;
				break;
			case 'A':
				RegistryObjects.Association a = new RegistryObjects.Association(lcm);
				a.sourceKey = r.source;
				a.targetKey = r.target;
				a.setAssociationType(r.assocType == null ? null : (javax.xml.registry.infomodel.Concept) load(r.assocType, lcm));
				o = a;
				break;
			case 'C':
				RegistryObjects.ConceptEntry c = new RegistryObjects.ConceptEntry(lcm, r.parent, r.scheme);
				c.setValue(r.value);
				o = c;
				break;
			case 'K':
				o = new RegistryObjects.Scheme(lcm);
				break;
			default:
				o = new RegistryObjects.Entry(lcm, r.type);
		}
		RegistryObjects.init(o, key);
		o.setName(r.name == null ? new CentraSiteInternationalString() : new CentraSiteInternationalString(r.name));
		o.setDescription(r.desc == null ? new CentraSiteInternationalString() : new CentraSiteInternationalString(r.desc));
		for (String[] s : r.slots) {
			SlotImpl slot = new SlotImpl();
			slot.setName(s[0]);
			slot.setSlotType(s[1]);
			slot.setValues(new ArrayList<>(Arrays.asList(s).subList(2, s.length)));
			o.addSlot(slot);
		}
		for (Map.Entry<String, String> c : r.classes.entrySet()) {
			Classification classification = lcm.createClassification((javax.xml.registry.infomodel.Concept) load(c.getValue(), lcm));
			classification.setKey(new KeyImpl(c.getKey()));
			o.addClassification(classification);
		}
		if ("ESP".indexOf(r.kind) >= 0) {
			((RegistryEntry) o).setUserVersion(r.version);
			for (Rec assoc : new ArrayList<>(recs.values())) {
				if (assoc.kind == 'A' && key.equals(assoc.source)) {
					o.addAssociation((Association) load(assoc.key, lcm));
				}
			}
		}
		return o;
	}

	/**
	 * Fresh copies of the associations from sourceKey to targetKey of one of the types (concepts or
	 * keys); a null argument matches any.
	 */
	synchronized List<RegistryObject> associations(String sourceKey, String targetKey, Collection<?> types, CentraSiteLifeCycleManager lcm) throws JAXRException {
		Set<String> typeKeys = keys(types);
		List<RegistryObject> found = new ArrayList<>();
		for (Rec r : new ArrayList<>(recs.values())) {
			if (r.kind == 'A' && (sourceKey == null || sourceKey.equals(r.source)) && (targetKey == null || targetKey.equals(r.target))
					&& (typeKeys == null || typeKeys.contains(r.assocType))) {
				found.add(load(r.key, lcm));
			}
		}
		return found;
	}

	/**
	 * Fresh copies of the objects of a type (any when null) that are the source of an association
	 * of one of the types to targetKey.
	 */
	synchronized List<RegistryObject> sourcesOf(String type, String targetKey, Collection<?> types, CentraSiteLifeCycleManager lcm) throws JAXRException {
		Set<RegistryObject> found = new LinkedHashSet<>();
		for (RegistryObject a : associations(null, targetKey, types, lcm)) {
			Rec source = recs.get(((RegistryObjects.Association) a).sourceKey);
			if (source != null && (type == null || type.equals(source.type))) {
				found.add(load(source.key, lcm));
			}
		}
		return new ArrayList<>(found);
	}

	private static Set<String> keys(Collection<?> items) throws JAXRException {
		if (items == null) {
			return null;
		}
		Set<String> keys = new HashSet<>();
		for (Object item : items) {
			keys.add(item instanceof RegistryObject ? ((RegistryObject) item).getKey().getId() : String.valueOf(item));
		}
		return keys;
	}

	/**
	 * The keys of the objects with a slot of this name holding this value.
	 */
	public synchronized List<String> keysWithSlot(String name, String value) {
		List<String> keys = new ArrayList<>();
		for (Rec r : recs.values()) {
			for (String[] s : r.slots) {
				if (s[0].equals(name) && Arrays.asList(s).subList(2, s.length).contains(value)) {
					keys.add(r.key);
				}
			}
		}
		return keys;
	}

	// ---- changes

	/**
	 * Stores each object (entries, services, packages, associations) by key, replacing what was
	 * there, with the slots, classifications and associations it holds; associations it no longer
	 * holds are dropped. Deleted keys are skipped; an object locked by another holder is refused.
	 */
	synchronized void save(Collection<?> objects, Object holder) throws JAXRException {
		for (Object o : objects) {
			if (o != null) {
				checkLock(((RegistryObject) o).getKey().getId(), holder);
			}
		}
		for (Object o : objects) {
			if (o == null || gone.contains(((RegistryObject) o).getKey().getId())) {
				continue;
			}
			RegistryObject ro = (RegistryObject) o;
			Rec r = put(record(ro));
			if (r.kind != 'A') {
				Set<String> held = new HashSet<>();
				for (Object a : ro.getAssociations()) {
					String key = ((Association) a).getKey().getId();
					if (!gone.contains(key)) {
						held.add(put(record((Association) a)).key);
					}
				}
				for (Rec a : new ArrayList<>(recs.values())) {
					if (a.kind == 'A' && r.key.equals(a.source) && !held.contains(a.key)) {
						recs.remove(a.key);
					}
				}
			}
			r.docs = null;
		}
	}

	private Rec record(RegistryObject o) throws JAXRException {
		char kind = o instanceof Association ? 'A' : o instanceof RegistryPackage ? 'P' : o instanceof Service ? 'S'
				: o instanceof RegistryObjects.Entry ? 'E' : 0;
		if (kind == 0) {
			throw new UnsupportedCapabilityException("Cannot save " + o);
		}
		String type = kind == 'E' ? ((RegistryObjects.Entry) o).type : RegistryObjects.JAXR
				+ (kind == 'A' ? "association" : kind == 'P' ? "registryPackage" : "service");
		Rec r = new Rec(o.getKey().getId(), kind, type);
		r.name = text(o.getName());
		r.desc = text(o.getDescription());
		for (Object s : o.getSlots()) {
			Slot slot = (Slot) s;
			List<String> fields = new ArrayList<>(Arrays.asList(slot.getName(), slot.getSlotType()));
			fields.addAll(slot.getValues());
			r.slots.add(fields.toArray(new String[0]));
		}
		for (Object c : o.getClassifications()) {
			Classification classification = (Classification) c;
			if (classification.getConcept() != null) {
				if (classification.getKey() == null) {
					classification.setKey(new KeyImpl(newKey()));
				}
				r.classes.put(classification.getKey().getId(), classification.getConcept().getKey().getId());
			}
		}
		if (kind == 'A') {
			Association a = (Association) o;
			r.source = ((RegistryObjects.Association) a).sourceKey;
			r.target = ((RegistryObjects.Association) a).targetKey;
			r.assocType = a.getAssociationType() == null ? null : a.getAssociationType().getKey().getId();
		} else {
			r.version = ((RegistryEntry) o).getUserVersion();
		}
		if (kind == 'P') {
			r.members.addAll(((RegistryObjects.Package) o).members.keySet());
		}
		return r;
	}

	private static String text(InternationalString s) throws JAXRException {
		return s instanceof CentraSiteInternationalString ? ((CentraSiteInternationalString) s).getLocalStringValue(null)
				: s == null ? null : s.getValue();
	}

	/**
	 * Removes the objects of these keys for good, with the associations they are source or target
	 * of and their place in packages. An object locked by another holder is refused.
	 */
	synchronized void delete(Collection<String> keys, Object holder) throws JAXRException {
		for (String key : keys) {
			checkLock(key, holder);
		}
		for (String key : keys) {
			gone.add(key);
			recs.remove(key);
			for (Rec r : new ArrayList<>(recs.values())) {
				if (r.kind == 'A' && (key.equals(r.source) || key.equals(r.target))) {
					gone.add(r.key);
					recs.remove(r.key);
					touch(r.source);
				}
				if (r.members.remove(key)) {
					r.docs = null;
				}
			}
		}
	}

	private void checkLock(String key, Object holder) throws LockNotAvailableException {
		Object owner = locks.get(key);
		if (owner != null && owner != holder) {
			throw new LockNotAvailableException("The object " + key + " is locked by another connection");
		}
	}

	/**
	 * Locks the objects for the holder, all or none.
	 */
	synchronized void lock(Collection<? extends RegistryObject> objects, Object holder) throws JAXRException {
		for (RegistryObject o : objects) {
			checkLock(o.getKey().getId(), holder);
		}
		for (RegistryObject o : objects) {
			locks.put(o.getKey().getId(), holder);
		}
	}

	/**
	 * Releases every lock of the holder.
	 */
	synchronized void release(Object holder) {
		locks.values().removeIf(owner -> owner == holder);
	}

	// ---- repository documents

	/**
	 * Keeps a document under a repository path.
	 */
	public synchronized void putDocument(String path, String text) {
		documents.put(path, text);
	}

	/**
	 * Removes the document under a repository path.
	 */
	public synchronized void removeDocument(String path) throws JAXRException {
		if (documents.remove(path) == null) {
			throw new InvalidRequestException("No document at " + path);
		}
	}

	// ---- the XQuery view

	/**
	 * A connection to the XQuery view with the prefixes bound, dropping "{?inline?}" from the text
	 * of its expressions.
	 */
	XQConnection xqConnection() throws XQException {
		XQConnection c = xqSource.getConnection();
		XQStaticContext context = c.getStaticContext();
		for (String[] prefix : PREFIXES) {
			context.declareNamespace(prefix[0], prefix[1]);
		}
		c.setStaticContext(context);
		return inlineDropping(c, XQConnection.class);
	}

	private static <T> T inlineDropping(T target, Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			if (args != null && args.length > 0 && args[0] instanceof String && method.getName().matches("execute.*|prepareExpression")) {
				args[0] = ((String) args[0]).replace(INLINE, "");
			}
			try {
				Object result = method.invoke(target, args);
				return result instanceof XQExpression ? inlineDropping((XQExpression) result, XQExpression.class) : result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}));
	}

	/**
	 * Runs "prolog for $ro in collection("CentraSite")/type where predicate return
	 * xs:string($ro/@v3Key)" and gives fresh copies of the objects found.
	 */
	synchronized List<RegistryObject> findObjects(String type, String prolog, String predicate, CentraSiteLifeCycleManager lcm) throws JAXRException {
		String step = type.startsWith("{") ? "Q" + type : type;
		String query = (prolog == null ? "" : prolog) + "\nfor $ro in collection(\"CentraSite\")/" + step
				+ (predicate == null ? "" : "\nwhere " + predicate) + "\nreturn xs:string($ro/@v3Key)";
		Set<String> keys = new LinkedHashSet<>();
		try {
			XQConnection c = xqConnection();
			try {
				XQResultSequence result = c.createExpression().executeQuery(query);
				while (result.next()) {
					keys.add(result.getItemAsString(null));
				}
			} finally {
				c.close();
			}
		} catch (XQException e) {
			throw new JAXRException("XQuery failed: " + e.getMessage() + "\n" + query, e);
		}
		List<RegistryObject> found = new ArrayList<>();
		for (String key : keys) {
			RegistryObject o = load(key, lcm);
			if (o != null) {
				found.add(o);
			}
		}
		return found;
	}

	private synchronized List<NodeInfo> documents() throws XPathException {
		List<NodeInfo> docs = new ArrayList<>();
		for (Rec r : recs.values()) {
			if (r.docs == null) {
				r.docs = build(r);
			}
			docs.addAll(Arrays.asList(r.docs));
		}
		return docs;
	}

	private NodeInfo[] build(Rec r) throws XPathException {
		StringBuilder x = new StringBuilder();
		element(x, "cs:key", r.key);
		if (r.name != null) {
			x.append("<cs:name>");
			element(x, "cs:localString", r.name);
			x.append("</cs:name>");
		}
		if (r.desc != null) {
			x.append("<cs:description>");
			element(x, "cs:localString", r.desc);
			x.append("</cs:description>");
		}
		StringBuilder slots = new StringBuilder();
		for (String[] s : r.slots) {
			String[] name = qname(s[0]);
			for (int i = 2; i < s.length && name != null; i++) {
				slots.append('<').append(name[1]).append(" xmlns=\"").append(name[0] == null ? "" : escape(name[0])).append("\">")
						.append(escape(s[i])).append("</").append(name[1]).append('>');
			}
		}
		x.append(slots).append("<cs:typeSlots>").append(slots).append("</cs:typeSlots><cs:instanceSlots>").append(slots).append("</cs:instanceSlots>");
		x.append("<cs:classifications>");
		for (String concept : r.classes.values()) {
			x.append("<cs:classification>");
			element(x, "cs:concept", concept);
			x.append("</cs:classification>");
		}
		x.append("</cs:classifications>");
		if (r.kind == 'A') {
			element(x, "cs:associationType", r.assocType);
			element(x, "cs:sourceObject", r.source);
			element(x, "cs:targetObject", r.target);
		} else {
			x.append("<cs:associations>");
			for (Rec a : recs.values()) {
				if (a.kind == 'A' && r.key.equals(a.source)) {
					x.append("<cs:association>");
					element(x, "cs:associationType", a.assocType);
					element(x, "cs:targetObject", a.target);
					x.append("</cs:association>");
				}
			}
			x.append("</cs:associations>");
		}
		if (r.kind == 'P') {
			x.append("<cs:registryObjects>");
			for (String member : r.members) {
				element(x, "cs:registryObject", member);
			}
			x.append("</cs:registryObjects>");
		}
		List<NodeInfo> docs = new ArrayList<>();
		docs.add(document("cs:objectInfo", null, r, x));
		String[] root = qname(r.kind == 'E' ? baseType(r.type) : r.type);
		if (root != null) {
			docs.add(document(root[1], root[0], r, x));
		}
		return docs.toArray(new NodeInfo[0]);
	}

	private NodeInfo document(String element, String namespace, Rec r, CharSequence content) throws XPathException {
		String xml = "<" + element + " xmlns:cs=\"" + CS + "\"" + (namespace == null ? "" : " xmlns=\"" + escape(namespace) + "\"")
				+ " v3Key=\"" + escape(r.key) + "\" objecttype=\"" + escape(r.type) + "\">" + content + "</" + element + ">";
		return config.buildDocumentTree(new StreamSource(new StringReader(xml), r.key)).getRootNode();
	}

	private static void element(StringBuilder x, String name, String text) {
		x.append('<').append(name).append('>').append(text == null ? "" : escape(text)).append("</").append(name).append('>');
	}

	/** Namespace (or null) and local name of "{ns}local" or "local"; null when not an XML name. */
	private static String[] qname(String name) {
		int close = name.startsWith("{") ? name.indexOf('}') : -1;
		String local = name.substring(close + 1);
		return local.matches("[\\p{L}_][\\p{L}\\p{N}._-]*") ? new String[] {close < 0 ? null : name.substring(1, close), local} : null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The text pattern of tf:containsText: * any run, ? one character, \ the next one as it is. */
	private static Pattern textPattern(String pattern) {
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '*' || c == '?') {
				regex.append(c == '*' ? ".*" : ".");
			} else {
				regex.append(Pattern.quote(String.valueOf(c == '\\' && i + 1 < pattern.length() ? pattern.charAt(++i) : c)));
			}
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
	}

	private interface Body {
		Sequence<?> call(Sequence<?>[] args) throws XPathException;
	}

	private static ExtensionFunctionDefinition function(String prefix, String uri, String name, SequenceType result, Body body, SequenceType... args) {
		return new ExtensionFunctionDefinition() {
			public StructuredQName getFunctionQName() {
				return new StructuredQName(prefix, uri, name);
			}

			public SequenceType[] getArgumentTypes() {
				return args;
			}

			public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
				return result;
			}

			public ExtensionFunctionCall makeCallExpression() {
				return new ExtensionFunctionCall() {
					public Sequence<?> call(XPathContext context, Sequence[] arguments) throws XPathException {
						return body.call(arguments);
					}
				};
			}
		};
	}
}
