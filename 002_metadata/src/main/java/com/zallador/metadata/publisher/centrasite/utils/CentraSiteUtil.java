/*
 * Finds and inspects the JAXR registry objects that correspond to published assets, and logs its
 * own progress. findRegistryEntries resolves an asset by URI through getRegistryEntry, then falls
 * back to a unique-ID query, a namespace-name query filtered by getObjectType, or a hasURI slot
 * scan; the query helpers build XQuery prologs and bodies, pass looked-up values through
 * escapeXQueryLiteral, and call CentraSiteQueryManager.findObjects. Concept lookups funnel into
 * getConcept, which reads and fills CentraSiteCache. deletePools, collectSteps,
 * isAssociatedWithOtherObject, collectLanes and collectLaneAssociation gather the keys of objects
 * tied to one process and remove them with one deleteObjects call. The logging methods share the
 * static logLevel and writer, so createFileWriter must run before anything is written to a file,
 * and closeLogWriter ends file output.
 */
package com.zallador.metadata.publisher.centrasite.utils;

import com.centrasite.jaxr.CentraSiteLifeCycleManager;
import com.centrasite.jaxr.CentraSiteQueryManager;
import com.centrasite.jaxr.common.JAXRBasics;
import com.centrasite.jaxr.infomodel.CentraSiteInternationalString;
import com.centrasite.jaxr.infomodel.CentraSiteRegistryEntry;
import com.centrasite.jaxr.infomodel.CentraSiteRegistryObject;
import com.zallador.metadata.publisher.api.Asset;
import com.zallador.metadata.publisher.api.AssetAttribute;
import com.zallador.metadata.publisher.api.AssetExtraction;
import com.zallador.metadata.publisher.api.AttributeValue;
import com.zallador.metadata.publisher.centrasite.Messages;
import com.zallador.metadata.publisher.impl.AssetImpl;
import com.zallador.metadata.publisher.impl.Literal;
import com.zallador.metadata.publisher.impl.Util;
import com.zallador.metadata.query.centrasite.CentraSiteQueryFactory;
import com.zallador.metadata.vocab.JAXRVocab;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.Connection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.LocalizedString;
import javax.xml.registry.infomodel.RegistryEntry;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.Slot;

/**
 * Holds no instance state: every method and field is static, and the logging fields below are
 * shared by all callers in the JVM.
 */
public class CentraSiteUtil {
	
	
	
	/*
	 * 
	 * @param asset
	 * 
	 * @return -an Asset's owning extraction
	 */
	public static AssetExtraction getOwningAssetExtraction(Asset asset){
		// The cast requires the asset to be an AssetImpl; any other Asset implementation throws
		// ClassCastException here.
		AssetImpl assetImpl = (AssetImpl)asset;
		return assetImpl.getOwningExtraction();
	}
	
	/**
	 * 
	 * @param asset
	 * @param attributeName
	 * @return -a Collection of AttributeValues for an asset with the given
	 *         attribute name
	 */
	public static Collection<AttributeValue> getAttributeValue(AssetImpl asset,
			String attributeName) {
		// Matching ignores case, so "Name" and "name" both match. An asset with two attributes of
		// that name yields both values, in the order getAttributes returns them.
		ArrayList<AttributeValue> values = new ArrayList<AttributeValue>();
		for (AssetAttribute attribute : asset.getAttributes()) {
			if (attribute.getAttributeName().equalsIgnoreCase(attributeName)) {
				values.add(attribute.getValue());
			}

		}
		// No match is reported as null rather than as an empty list, so callers must check for
		// null.
		if (values.isEmpty()) {
			return null;
		}
		return values;
	}
	
	/**
	 * 
	 * @param e
	 * @param attributeName
	 * @return the string attribute with the given name from a RegistryEntry
	 */
	public static String getStringAttributeValue(RegistryEntry e,
			String attributeName) {
		// The cast only selects the RegistryObject overload. Without it, overload resolution would
		// pick this same method and it would recurse until the stack overflows.
		return getStringAttributeValue((RegistryObject)e, attributeName);
	}
	
	/**
	 * 
	 * @param registryObject
	 * @param attributeName
	 * @return the string value of the named attribute, or null if it is missing
	 */
	
	public static String getStringAttributeValue(RegistryObject registryObject,
			String attributeName) {
		String value = null;
		try {
			// name and description are read from the object's international strings. Any other
			// attribute name is treated as a slot name, and the first slot value is returned as
			// text.
			if ("name".equals(attributeName)) {
				CentraSiteInternationalString strValue = (CentraSiteInternationalString) registryObject
						.getName();
				// The cast requires the name to be the registry's own
				// CentraSiteInternationalString implementation.
				value = strValue.getLocalStringValue(null);
			} else if ("description".equals(attributeName)) {
				CentraSiteInternationalString strValue = (CentraSiteInternationalString) registryObject
						.getDescription();
				value = strValue.getLocalStringValue(null);
			} else {
				// Only the first value of a multi-valued slot is returned. If getSlot yields null
				// for a missing slot, the NullPointerException is caught below and the method
				// returns null.
				value = registryObject.getSlot(attributeName).getValues()
						.iterator().next().toString();
			}
		} catch (NullPointerException npe) {
			// missing attribute: return null
		} catch (JAXRException jre) {
			// A registry failure is printed, and the method returns null because value is still
			// unset.
			jre.printStackTrace();
		}
		return value;
	}
	
	
	/**
	 * Reads the URI from the hasURI slot in the metadata namespace and falls back to the HasURI
	 * slot in the schema namespace. If neither slot exists, hasURISlot stays null and the caught
	 * NullPointerException makes the method return null. Only the first slot value is used.
	 */
	public static URI getURI(RegistryEntry regObject) throws JAXRException{
		URI assetURI = null;
		try{
			Slot hasURISlot = regObject.getSlot("{http://namespaces.zallador.com/webMethods/metadata}hasURI");
			if(hasURISlot == null){
				hasURISlot = regObject.getSlot("{http://namespaces.CentraSite.com/Schema}HasURI");
			}
			Collection values = hasURISlot.getValues();
			// The first slot value must be a String, or this cast fails.
			String uri_str = (String)values.iterator().next();
			assetURI = Util.createURI(uri_str);
		}catch(NullPointerException npe){
			// no URI slot: return null
		}

		return assetURI;
	}
	
	/**
	 * To find a corresponding RegistryEntry by queriying the hasUri slot of the deployed RegistryObject object
	 * in CentraSite with the asset uri.
	 *
	 *@param : asset - represents the Asset/deployed RegistryObject
	 *@param : conn -  the endpoint to communicate with the CentraSite Registry
	 *@return : Collection<RegistryEntry> - entries corresponding to the matched Asset being deployed  
	 *@throws JAXRException if error occurs
	 */
	public static Collection<RegistryEntry> findRegistryEntries(Asset asset, Connection conn) throws JAXRException {
		
		trace("csutil.findRegistryEntries");
		// The first attempt is an exact match on the asset URI through getRegistryEntry, which
		// returns a single entry or null.
		RegistryEntry regEntry = getRegistryEntry(asset.getURI(), conn);
		if (regEntry == null && asset.getTypes().contains("TNDocumentType")) {
			//if registry entry is null then look it up by unique ID
			//retrieving all the attributes for the asset 
			Collection<AssetAttribute> attributes = asset.getAttributes();
			String uniqueId = null;
			// Only TNDocumentType assets get the unique-ID fallback. If several uniqueID
			// attributes are present, the last one in the attribute list wins.
			for (AssetAttribute attr : attributes) {
				//retrieving attribute of unique ID
				if(attr.getAttributeName().equals("{http://namespaces.zallador.com/webMethods/metadata}uniqueID")) {
					uniqueId =  attr.getValue().getValue();
				}
			}
			if(uniqueId != null) {
				regEntry = getRegistryEntryWithUniqueID(uniqueId, conn);	
			}
		}

		// A HashSet, so an entry is held only once. The returned collection is never null but may
		// be empty.
		Collection<RegistryEntry> regEntries = new HashSet<RegistryEntry>();

		if (regEntry == null) {
			trace("csutil.findRegistryEntriesIsNull");
			Collection<String> types = asset.getTypes();
			Collection<AssetAttribute> attributes = ((AssetImpl) asset).getAttributes();
				// With no URI or unique-ID match, these four types are found by namespace name and
				// then narrowed to the entries whose object type equals getObjectType's qualified
				// name. For example, an asset with nsName a.b:svc keeps every entry whose nsName
				// slot is a.b:svc and whose object type value equals that qualified name.
				if (types.contains("IS Service") || 
						types.contains("IS Type Definition") || 
						types.contains("TNDocumentType") || 
						types.contains("BPMEForm"))  
				{
					// retrieving namespace name for the given asset  
					String nsname = null;
					for (AssetAttribute attribute : attributes) {
						if (attribute.getAttributeName().equals("{http://namespaces.zallador.com/webMethods/metadata}nsName")) {
							// The cast requires the nsName attribute value to be a Literal.
							nsname = ((Literal) attribute.getValue()).getValue();
						}
					}
					if (nsname != null) {
						//retrieving all registry entries with this namespace name
						
						Collection<RegistryEntry> matchingEntries = getRegistryEntryWithNSName(nsname, conn);
						// If getObjectType recognises none of the asset's types, wmType is null
						// and nothing is added.
						String wmType = getObjectType(asset);
						if (wmType != null) {
							for (RegistryEntry entry : matchingEntries) {
								// getObjectType returns a namespace in braces followed by the
								// type, so the entry's object-type concept value is compared with
								// that exact string, case included.
								String conceptName = entry.getObjectType().getValue();
								if (conceptName.equals(wmType)) {
									regEntries.add(entry);
								}
							}
						}
					}
			} else if(types.contains("ApplicationServer")){
				regEntries.addAll(getRegistryEntryWithSlotURI(asset, conn));
					//find for all entries that matching SlotUri property
			} else if(types.contains("service")){
			}
		} else {
			// A direct match is returned on its own, and none of the fallback searches above run.
			regEntries.add(regEntry);
		}
		trace("csutil.findRegistryEntriesDone");
		return regEntries;
	}
	
	/**
	 * Returns every ApplicationServer entry whose hasURI instance slot equals the asset URI,
	 * ignoring case. The query text does not contain the asset URI, so each returned entry is
	 * compared with it here in Java.
	 */
	private static Collection<RegistryEntry> getRegistryEntryWithSlotURI(Asset asset, Connection conn) throws JAXRException {
		trace("csutil.getRegistryEntryWithSlotURI");
		BusinessQueryManager bqManager = conn.getRegistryService().getBusinessQueryManager();
		CentraSiteQueryManager cbqManager = (CentraSiteQueryManager) bqManager;
		printCallStack();
		// The same two find qualifiers are passed to every findObjects query in this class.
		ArrayList findQualifiers = new ArrayList();
		findQualifiers.add("noImplicitSortByDate");
		findQualifiers.add("noImplicitSortByName");
		BulkResponse response = cbqManager.findObjects(findQualifiers, "{http://namespaces.CentraSite.com/Schema}ApplicationServer", 
				"declare namespace dt=\"http://namespaces.CentraSite.com/Schema\";" +
				"declare namespace p1=\"http://namespaces.zallador.com/webMethods/metadata\";",
				"$ro/cs:instanceSlots/p1:hasURI[tf:containsText(.,\"" + '*' + "\")]");
		Collection responseCollection = response.getCollection();
		Collection<RegistryEntry> regEntries = new HashSet<RegistryEntry>();
		for(Object object :responseCollection) {
			RegistryEntry e = (RegistryEntry) object;
			// Assumes each result carries the metadata-namespace hasURI slot with at least one
			// value; only its first value is compared.
			String hasUri =  (String) e.getSlot("{http://namespaces.zallador.com/webMethods/metadata}hasURI").getValues().iterator().next();
			String assetURI = asset.getURI().toString();
			if(assetURI.equalsIgnoreCase(hasUri)) {
				regEntries.add((RegistryEntry) object);
			}
			
			
		}
		trace("csutil.getRegistryEntryWithSlotURIDone");
		return regEntries;
	}

	/*
	 * 
	 * @param asset
	 * 
	 * @return deployed entry's object type
	 */
	public static String getObjectType(Asset asset) {
		// Types are checked in the asset's iteration order, and the first recognised type wins.
		// Within one type, the checks run in this order: service, then the schema, metadata, jaxr
		// and virtual lists, so a type present in several lists gets the earliest prefix. For
		// example, "SERVICE" gives the unqualified "Service", and a virtual type is returned
		// without any namespace. Returns null if no type matches.
		Collection<String> types = asset.getTypes();
		for (String type : types) {
			if(type.toString().equalsIgnoreCase("service")) {
				return "Service";
			} else if (JAXRVocab.getCSObjectTypes().contains(type)) {
				return "{http://namespaces.CentraSite.com/Schema}" + type;
			} else if (JAXRVocab.getWMObjectTypes().contains(type)) {
				return "{http://namespaces.zallador.com/webMethods/metadata}" + type;
			} else if (JAXRVocab.getJAXRObjectTypes().contains(type)) {
				return "{http://namespaces.CentraSite.com/Schema/jaxr}" + type;
			} else if(JAXRVocab.getVirtualObjectTypes().contains(type)) {
				return type;
			}
		}
		return null;
	}

	public static Service getJAXRServiceEntry(URI assetURI, Connection conn)
			throws JAXRException {
		trace("csutil.getJAXRServiceEntry");
		Service serviceEntry = null;
		// Takes the first of possibly several entries for the URI. getRegistryEntries returns a
		// HashSet, so when there are several entries, which one comes first is not defined.
		Collection<RegistryEntry> regEntries = getRegistryEntries(assetURI,
				conn);
		if (regEntries != null && regEntries.size() > 0) {
			BusinessQueryManager bqManager = conn.getRegistryService()
					.getBusinessQueryManager();
			// Passing the entry key as the second argument of findAssociations selects
			// associations whose source is this entry.
			BulkResponse response = bqManager.findAssociations(null,
					regEntries.iterator().next().getKey().getId().toString(),
					null, null);
			Collection<Association> assocs = response.getCollection();
			if (assocs != null) {
				for (Association association : assocs) {
					if (association.getAssociationType().getValue()
							.equalsIgnoreCase("Implements")) {
						// The first association whose type value is Implements, in any case, ends
						// the loop. Its target must be a Service, or the cast fails.
						serviceEntry = (Service) association.getTargetObject();
						break;
					} else {
						continue;
					}

				}
			}
		}
		trace("csutil.getJAXRServiceEntryDone");
		return serviceEntry;
	}

	public static RegistryEntry getRegistryEntry(URI assetURI,
			Connection jaxrCon) throws JAXRException {
		trace("csutil.getRegistryEntry");

		BusinessQueryManager bqManager = jaxrCon.getRegistryService()
				.getBusinessQueryManager();
		CentraSiteQueryManager cbqManager = (CentraSiteQueryManager) bqManager;
		ArrayList findQualifiers = new ArrayList();
		findQualifiers.add("noImplicitSortByDate");
		findQualifiers.add("noImplicitSortByName");

		// The wm, cs and sc prefixes are bound to the metadata, jaxr and schema namespaces, so one
		// query can test all three spellings of the URI slot.
		String queryProlog = "declare namespace wm='http://namespaces.zallador.com/webMethods/metadata';\n"
				+ "declare namespace cs='http://namespaces.CentraSite.com/Schema/jaxr';"
				+ "declare namespace sc='http://namespaces.CentraSite.com/Schema';";

		// Escaped for a single-quoted literal, which matches the quotes placed around it in
		// queryBody.
		String uriLiteral = escapeXQueryLiteral(assetURI.toString(), '\'');
		// The containsText test uses the URI after encodeSpecialCharacters, while the equality
		// tests use the plain escaped URI, and an entry must pass both. For URI a:b the body reads
		// tf:containsText($ro/cs:typeSlots,'<encoded a:b>') and ($ro/cs:typeSlots/wm:hasURI='a:b'
		// or the cs and sc forms).
		String queryBody = "tf:containsText($ro/cs:typeSlots,'"
				+ escapeXQueryLiteral(CentraSiteQueryFactory.encodeSpecialCharacters(assetURI
						.toString()), '\'') + "') and \n"
				+ "($ro/cs:typeSlots/wm:hasURI='" + uriLiteral + "'\n"
				+ " or $ro/cs:typeSlots/cs:HasURI='" + uriLiteral + "'\n"
				+ " or $ro/cs:typeSlots/sc:HasURI='" + uriLiteral + "')";

		// Searches registry objects of the jaxr objectInfo type.
		BulkResponse response = cbqManager.findObjects(findQualifiers,
				"{http://namespaces.CentraSite.com/Schema/jaxr}objectInfo",
				queryProlog, queryBody);

		Collection responseCollection = response.getCollection();

		Collection<RegistryEntry> regEntries = new HashSet<RegistryEntry>();

		for (Object object : responseCollection) {
			regEntries.add((RegistryEntry) object);
		}
		printCallStack();
		trace("csutil.getRegistryEntryDone");

		// Only one entry is returned, and with several matches the HashSet iteration order decides
		// which. Use getRegistryEntries when all matches are needed.
		if (regEntries.isEmpty()) {
			return null;
		}
		return regEntries.iterator().next();

	}

	/**
	 * Runs the same query as getRegistryEntry but returns every match, and returns an empty set
	 * instead of null when nothing matches.
	 */
	public static Collection<RegistryEntry> getRegistryEntries(URI assetURI,
			Connection jaxrCon) throws JAXRException {
		trace("csutil.getRegistryEntries");

		BusinessQueryManager bqManager = jaxrCon.getRegistryService()
				.getBusinessQueryManager();
		CentraSiteQueryManager cbqManager = (CentraSiteQueryManager) bqManager;
		ArrayList findQualifiers = new ArrayList();
		findQualifiers.add("noImplicitSortByDate");
		findQualifiers.add("noImplicitSortByName");

		String queryProlog = "declare namespace wm='http://namespaces.zallador.com/webMethods/metadata';\n"
				+ "declare namespace cs='http://namespaces.CentraSite.com/Schema/jaxr';"
				+ "declare namespace sc='http://namespaces.CentraSite.com/Schema';";

		String uriLiteral = escapeXQueryLiteral(assetURI.toString(), '\'');
		String queryBody = "tf:containsText($ro/cs:typeSlots,'"
				+ escapeXQueryLiteral(CentraSiteQueryFactory.encodeSpecialCharacters(assetURI
						.toString()), '\'') + "') and \n"
				+ "($ro/cs:typeSlots/wm:hasURI='" + uriLiteral + "'\n"
				+ " or $ro/cs:typeSlots/cs:HasURI='" + uriLiteral + "'\n"
				+ " or $ro/cs:typeSlots/sc:HasURI='" + uriLiteral + "')";

		BulkResponse response = cbqManager.findObjects(findQualifiers,
				"{http://namespaces.CentraSite.com/Schema/jaxr}objectInfo",
				queryProlog, queryBody);

		Collection responseCollection = response.getCollection();

		Collection<RegistryEntry> regEntries = new HashSet<RegistryEntry>();

		for (Object object : responseCollection) {
			regEntries.add((RegistryEntry) object);
		}

		trace("csutil.getRegistryEntryDone");

		return regEntries;

	}

	/**
	 * Same query shape as getRegistryEntry, applied to the nsName slot in each of the three
	 * namespaces. Returns all matches as a set, which may be empty.
	 */
	private static Collection<RegistryEntry> getRegistryEntryWithNSName(String nsname,
			Connection conn) throws javax.xml.registry.JAXRException {
		trace("csutil.getRegistryEntryWithNsName");
		BusinessQueryManager bqManager = conn.getRegistryService()
				.getBusinessQueryManager();
		CentraSiteQueryManager cbqManager = (CentraSiteQueryManager) bqManager;
		printCallStack();
		ArrayList findQualifiers = new ArrayList();
		findQualifiers.add("noImplicitSortByDate");
		findQualifiers.add("noImplicitSortByName");

		String queryProlog = "declare namespace wm='http://namespaces.zallador.com/webMethods/metadata';\n"
				+ "declare namespace cs='http://namespaces.CentraSite.com/Schema/jaxr';"
				+ "declare namespace sc='http://namespaces.CentraSite.com/Schema';";

		String nsLiteral = escapeXQueryLiteral(nsname, '\'');
		String queryBody = "tf:containsText($ro/cs:typeSlots,'"
				+ escapeXQueryLiteral(CentraSiteQueryFactory.encodeSpecialCharacters(nsname), '\'') + "') and \n"
				+ "($ro/cs:typeSlots/wm:nsName='" + nsLiteral +  "'\n"
				+ " or $ro/cs:typeSlots/cs:nsName='"
				+ nsLiteral + "'\n" + " or $ro/cs:typeSlots/sc:nsName='" + nsLiteral
				+ "')";

		BulkResponse response = cbqManager.findObjects(findQualifiers,
				"{http://namespaces.CentraSite.com/Schema/jaxr}objectInfo",
				queryProlog, queryBody);

		Collection responseCollection = response.getCollection();

		Collection<RegistryEntry> regEntries = new HashSet<RegistryEntry>();

		for (Object object : responseCollection) {
			regEntries.add((RegistryEntry) object);
		}

		trace("csutil.getRegistryEntryWithNsNameDone");
		return regEntries;

	}

	/**
	 * Same query shape, applied to the uniqueID slot. Only the first result is kept, and null is
	 * returned when there is none.
	 */
	private static RegistryEntry getRegistryEntryWithUniqueID(String uniqueId,
			Connection conn) throws javax.xml.registry.JAXRException {
		trace("csutil.getRegistryEntryWithUniqueID");
		BusinessQueryManager bqManager = conn.getRegistryService()
				.getBusinessQueryManager();
		CentraSiteQueryManager cbqManager = (CentraSiteQueryManager) bqManager;
		printCallStack();
		ArrayList findQualifiers = new ArrayList();
		findQualifiers.add("noImplicitSortByDate");
		findQualifiers.add("noImplicitSortByName");

		String queryProlog = "declare namespace wm='http://namespaces.zallador.com/webMethods/metadata';\n"
				+ "declare namespace cs='http://namespaces.CentraSite.com/Schema/jaxr';"
				+ "declare namespace sc='http://namespaces.CentraSite.com/Schema';";

		String idLiteral = escapeXQueryLiteral(uniqueId, '\'');
		String queryBody = "tf:containsText($ro/cs:typeSlots,'"
				+ escapeXQueryLiteral(CentraSiteQueryFactory.encodeSpecialCharacters(uniqueId), '\'') + "') and \n"
				+ "($ro/cs:typeSlots/wm:uniqueID='" + idLiteral +  "'\n"
				+ " or $ro/cs:typeSlots/cs:uniqueID='"
				+ idLiteral + "'\n" + " or $ro/cs:typeSlots/sc:uniqueID='"
				+ idLiteral + "')";

		BulkResponse response = cbqManager.findObjects(findQualifiers,
				"{http://namespaces.CentraSite.com/Schema/jaxr}objectInfo",
				queryProlog, queryBody);

		Collection responseCollection = response.getCollection();

		RegistryEntry regEntry = null;

		// The body breaks after the first element, so this loop just takes the first result if one
		// exists.
		for (Iterator iterator = responseCollection.iterator(); iterator
				.hasNext();) {
			Object object = iterator.next();
			regEntry = (RegistryEntry) object;
			break;

		}

		
		trace("csutil.getRegistryEntryWithUniqueIDDone");
		return regEntry;

	}

	/**
	 * Returns the BPMProcess objects that are targets of associations of one fixed type whose
	 * source is a BPMStep with the given subFlowID slot. The inner XQuery finds those steps and
	 * gathers the association targets, and the outer test keeps the processes whose key is among
	 * those targets.
	 */
	public static Collection<RegistryEntry> findProcessesThatInvokeArisSubflow(
			String subflowId, Connection conn) throws JAXRException {

		ArrayList findQualifiers = new ArrayList();
		findQualifiers.add("noImplicitSortByDate");
		findQualifiers.add("noImplicitSortByName");

		String queryProlog = "declare namespace cs=\"http://namespaces.CentraSite.com/Schema/jaxr\";\n"
				+ "declare namespace wm = \"http://namespaces.zallador.com/webMethods/metadata\";\n";

		// The subflow ID is placed inside a double-quoted literal, so it is escaped with '"' as
		// the delimiter. The containsText test and the exact subFlowID equality must both hold for
		// a step to count.
		String queryBody = "$ro/cs:key = \n"
				+ "(\n"
				+ "let $subFlowID := \""
				+ escapeXQueryLiteral(subflowId, '"')
				+ "\"\n"
				+ "for $oi in collection(\"CentraSite\")/cs:objectInfo\n"
				+ "where tf:containsText($oi/cs:instanceSlots,$subFlowID)\n"
				+ "and $oi/cs:instanceSlots/wm:subFlowID = $subFlowID\n"
				+ "and $oi/@objecttype=\"" + "{http://namespaces.zallador.com/webMethods/metadata}BPMStep"
				+ "\"\n"
				+ "return\n"
				+ "(\n"
				+ "for $assoc in collection(\"CentraSite\")/cs:objectInfo\n"
				+ "where $assoc/@objecttype=\"" + "{http://namespaces.CentraSite.com/Schema/jaxr}association"
				+ "\"\n" + "and $assoc/cs:associationType=\""
				+ "uddi:37dc820f-4b03-e05d-8d9b-ef4c47c3d816" + "\"\n"
				+ "and $assoc/cs:sourceObject = $oi/@v3Key\n"
				+ "return $assoc/cs:targetObject\n" + ")\n" + ")\n";

		CentraSiteQueryManager cqm = (CentraSiteQueryManager) conn
				.getRegistryService().getBusinessQueryManager();
		BulkResponse response = cqm.findObjects(findQualifiers,
				"{http://namespaces.zallador.com/webMethods/metadata}BPMProcess", queryProlog, queryBody);
		// A null collection from the response is replaced with an empty set, so callers always
		// receive a collection.
		Collection<RegistryEntry> processes = response.getCollection();

		if (processes == null) {
			processes = new HashSet<RegistryEntry>();
		}
		return processes;
	}

	public static String getConceptName(Classification classification)
			throws JAXRException {

		// This default is returned when the classification has no concept, and also when every
		// localized name is empty.
		String sName = "WMAssetType";

		trace("csutil.getConceptName");

		Concept concept = classification.getConcept();
		if (concept == null) {
			return sName;
		}

		String value = concept.getValue();
		// For a value not in the namespaced object-type list, the name comes from the concept's
		// localized strings; each non-empty value overwrites the previous one, so the last
		// non-empty one in iteration order wins. For a listed value, removeNS strips the namespace
		// instead.
		if (!JAXRVocab.getNSObjectTypes().contains(value)) {
			InternationalString intString = concept.getName();
			Collection<LocalizedString> sNames = intString
					.getLocalizedStrings();
			for (LocalizedString lName : sNames) {
				if ((lName.getValue()) != null
						&& (lName.getValue().length() > 0)) {
					sName = lName.getValue();
				}
			}
		} else {
			sName = JAXRVocab.removeNS(value);
		}
		trace("csutil.getConceptNameDone");
		return sName;
	}

	public static Concept getConcept(String conceptName, String typeId,
			BusinessQueryManager bqm) throws JAXRException {
		Concept concept = null;
		trace("csutil.getConcept");

		try {
			// A cached key for the concept name is tried first. A cache miss arrives as
			// KeyNotFoundException and starts the registry search below. A cached key whose object
			// is not a Concept returns null without any search.
			String conceptKey = (String) CentraSiteCache.getCachedValue(
					CentraSiteCache.CacheType.CONCEPT_KEY, conceptName);
			RegistryObject o = bqm.getRegistryObject(conceptKey);
			if ((o instanceof Concept)) {
				concept = (Concept) o;
			}
		} catch (CentraSiteCache.KeyNotFoundException e) {
			// With a type ID the concept is found by path, so typeId T and name N give /T/N.
			// Without one, an exact name match is used and the first result is taken.
			if ((typeId != null) && (typeId.length() > 0)) {
				concept = bqm
						.findConceptByPath('/' + typeId + '/' + conceptName);
				if (concept != null) {
					// Only concepts that are found get cached, so a name that is not found is
					// searched for again on every call.
					CentraSiteCache.cache(
							CentraSiteCache.CacheType.CONCEPT_KEY, conceptName,
							concept.getKey().getId());
				}

			} else {
				Collection<String> findQualifiers = Arrays
						.asList(new String[] { "exactNameMatch" });
				Collection<String> namePatterns = Arrays
						.asList(new String[] { conceptName });
				BulkResponse response = bqm.findConcepts(findQualifiers,
						namePatterns, null, null, null);
				Collection concepts = response.getCollection();
				if (!concepts.isEmpty()) {
					concept = (Concept) concepts.iterator().next();
					CentraSiteCache.cache(
							CentraSiteCache.CacheType.CONCEPT_KEY, conceptName,
							concept.getKey().getId());
				}
			}
		}

		trace("csutil.getConceptDone");
		return concept;
	}

	public static Concept getAssociationConcept(String conceptName,
			BusinessQueryManager bqManager) throws JAXRException {
		trace("csutil.getAssociationConcept");
		// Each of these wrappers fixes the typeId that getConcept uses to build the path
		// /typeId/conceptName and to cache the concept key.
		Concept assocConcept = getConcept(conceptName,
				"uddi:d612efe1-f11f-3bf2-f899-e0e21e952a87", bqManager);
		trace("csutil.getAssociationConceptDone");
		return assocConcept;
	}

	public static Concept getProductConcept(String conceptName,
			BusinessQueryManager bqManager) throws JAXRException {
		trace("csutil.getProductConcept");
		Concept concept = getConcept(conceptName,
				"uddi:2dafcee0-8991-11d9-8457-f2038ed2fcd0", bqManager);
		trace("csutil.getProductConceptDone");
		return concept;
	}

	public static Concept getWMClassificationConcept(String conceptName,
			BusinessQueryManager bqManager) throws JAXRException {
		trace("csutil.getWmClassificationConcept");
		trace("csutil.conceptName", conceptName);
		printCallStack();
		Concept concept = null;

		// Object types come first: a name found in the object-type lists is qualified and looked
		// up under the object-type path. Otherwise asset types are tried, then products, including
		// the literal suite name. If none apply, the method returns null.
		String qualifiedName = getObjectTypeConceptName(conceptName);
		trace("csutil.qualifiedName", qualifiedName);
		if (qualifiedName != null) {
			concept = getObjectTypeConcept(qualifiedName, bqManager);
		} else if (JAXRVocab.getWMAssetTypes().contains(conceptName)) {
			concept = getWMAssetTypeConcept(conceptName, bqManager);
		} else if (JAXRVocab.getProducts().contains(conceptName) || "webMethods Product Suite".equals(conceptName) ) {
			concept = getProductConcept(conceptName, bqManager);
		}

		trace("csutil.getWmClassificationConceptDone");
		return concept;
	}

	public static String getObjectTypeConceptName(String conceptName) {
		String qualifiedName = null;

		// Names from the schema and IS object-type lists share the schema namespace prefix. The
		// lists are tested in order, so a name in several lists gets the first matching prefix,
		// and a name in none gives null.
		if ((JAXRVocab.getCSObjectTypes().contains(conceptName))
				|| (JAXRVocab.getISObjectTypes().contains(conceptName))) {
			qualifiedName = "{http://namespaces.CentraSite.com/Schema}" + conceptName;
		} else if (JAXRVocab.getJAXRObjectTypes().contains(conceptName)) {
			qualifiedName = "{http://namespaces.CentraSite.com/Schema/jaxr}" + conceptName;
		} else if (JAXRVocab.getWMObjectTypes().contains(conceptName)) {
			qualifiedName = "{http://namespaces.zallador.com/webMethods/metadata}" + conceptName;
		}
		return qualifiedName;
	}

	public static Concept getObjectTypeConcept(String qualifiedName,
			BusinessQueryManager bqManager) throws JAXRException {
		trace("csutil.getObjectTypeConcept");
		Concept concept = getConcept(qualifiedName,
				"uddi:474e1904-69ad-9a6b-11c2-fc8e41c64350", bqManager);
		trace("csutil.getObjectTypeConceptDone");
		return concept;
	}

	public static Concept getWMAssetTypeConcept(String conceptName,
			BusinessQueryManager bqManager) throws JAXRException {
		trace("csutil.getWmAssetTypeConcept");
		// An empty name returns null before any cache or registry access.
		if (conceptName.equals("")) {
			return null;
		}
		Concept concept = getConcept(conceptName, "uddi:c089bdd9-c269-11dd-8fdb-d4741a2e7f3c",
				bqManager);
		trace("csutil.getWmAssetTypeConceptDone");
		return concept;
	}

	public static Collection<Association> getAssociationsToTargetEntry(
			RegistryEntry target, Connection conn) throws JAXRException {
		trace("csutil.getAssociationsToTargetEntry");

		BusinessQueryManager bqManager = conn.getRegistryService()
				.getBusinessQueryManager();
		CentraSiteQueryManager cbqManager = (CentraSiteQueryManager) bqManager;

		// Passing the key as the third argument selects associations whose target is this entry,
		// the reverse of getJAXRServiceEntry. The collection is returned as the response gives it,
		// with no null check.
		BulkResponse br = cbqManager.findAssociations(null, null, target
				.getKey().getId(), null);
		Collection<Association> associations = br.getCollection();

		trace("csutil.getAssociationsToTargetEntryDone");
		return associations;
	}

	public static Collection<RegistryEntry> getTargetsOfAssociation(
			RegistryObject entry, String associationName) throws JAXRException {
		trace("csutil.getTargetsOfAssociation");
		Collection<RegistryEntry> results = new ArrayList<RegistryEntry>();

		Collection<Association> associations = entry.getAssociations();
		Iterator<Association> iter = associations.iterator();
		while (iter.hasNext()) {
			Association assn = iter.next();
			// This is a substring match on the type value, so any type value that contains
			// associationName is accepted. Every target must be a RegistryEntry, or the cast
			// fails.
			if (assn.getAssociationType().getValue().contains(associationName)) {
				results.add((RegistryEntry) assn.getTargetObject());
			}
		}
		trace("csutil.getTargetsOfAssociationDone");
		return results;
	}

	public static RegistryEntry getFirstTargetOfAssociation(
			RegistryObject entry, String associationName) throws JAXRException {

		Collection<RegistryEntry> results = getTargetsOfAssociation(entry,
				associationName);
		if (results.isEmpty()) {
			return null;
		}
		return results.iterator().next();
	}

	public static RegistryEntry getISServerAssociatedWithEntry(
			RegistryEntry entry, Connection conn) {
		RegistryEntry serverEntry = null;
		trace("csutil.getISServerAssociatedWithEntry");

		try {
			Collection<String> ids = new HashSet<String>();
			ids.add(entry.getKey().getId());

			BusinessQueryManager bqManager = conn.getRegistryService()
					.getBusinessQueryManager();
			CentraSiteRegistryEntry csre = (CentraSiteRegistryEntry) entry;
			String sVirtualObjectType = csre.getVirtualObjectType();
			// The server is the first DeployedOn target. Any exception, including a failed cast to
			// CentraSiteRegistryEntry, is printed and leaves null.
			serverEntry = CentraSiteUtil.getFirstTargetOfAssociation(
					entry, "DeployedOn");

		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		trace("csutil.getISServerAssociatedWithEntryDone");
		return serverEntry;
	}

	public static Collection<RegistryEntry> getAllISServersAssociatedWithEntry(
			RegistryEntry entry, Connection conn) {
		Collection<RegistryEntry> serverEntries = new ArrayList<RegistryEntry>();
		trace("csutil.getAllISServersAssociatedWithEntry");

		try {
			Collection<String> ids = new HashSet<String>();
			ids.add(entry.getKey().getId());

			BusinessQueryManager bqManager = conn.getRegistryService()
					.getBusinessQueryManager();
			CentraSiteRegistryEntry csre = (CentraSiteRegistryEntry) entry;
			String sVirtualObjectType = csre.getVirtualObjectType();

			// the servers are the targets of the DeployedOn associations
			serverEntries = CentraSiteUtil.getTargetsOfAssociation(entry,
					"DeployedOn");

		} catch (Exception e) {
			// If anything fails before the assignment above, the empty list created at the start
			// is returned.
			e.printStackTrace(System.out);
		}
		trace("csutil.getAllISServersAssociatedWithEntryDone");
		return serverEntries;
	}

	public static RegistryEntry getISWSDAssociatedWithEntry(RegistryEntry entry,
			Connection conn) {
		RegistryEntry wsdEntry = null;

		try {

			// Scans the associations that point at the entry and stops at the first Implements
			// association whose source's string form contains "IS Service Interface". Registry
			// errors are printed and give null.
			Collection associations = getAssociationsToTargetEntry(entry, conn);
			Iterator ir = associations.iterator();
			while (ir.hasNext() && wsdEntry == null) {

				Association association = (Association) ir.next();
				if (association.getAssociationType().getValue()
						.equalsIgnoreCase("Implements")) {
					RegistryObject ro = association.getSourceObject();
					// The match depends on the text of the source object's toString, not on a
					// typed check.
					if (ro.toString().contains("IS Service Interface")) {
						wsdEntry = (RegistryEntry) association
								.getSourceObject();
					}
				}
			}
		} catch (JAXRException e) {
			e.printStackTrace(System.out);
		}
		return wsdEntry;
	}

	/*
	 * Extract uri from error message. Use case would be reporting an error. The
	 * message has to have a JAXR ID in it for this to work.
	 */
	public static String getUriFromErrorMessage(String message, Connection conn) {
		String uri = null;
		String uddiKey = null;
		String uddiPrefix = "uddi:";

		// Find the uddi key
		int uddiStart = message.indexOf(uddiPrefix);
		if (uddiStart >= 0) {
			StringBuffer key = new StringBuffer();
			key.append(uddiPrefix); // include the uddi prefix
			boolean stop = false;
			for (int i = uddiStart + uddiPrefix.length(); !stop
					&& (i < message.length()); i++) {
				char c = message.charAt(i);
				// uuids contain letters, digits and -
				if (Character.isLetterOrDigit(c) || (c == '-')) {
					key.append(c);
				} else {
					stop = true;
				}
			}
			uddiKey = key.toString();
		}

		// Now lookup the uri
		if (uddiKey != null) {
			try {
				// A message ending right after uddi: still yields the bare prefix, which is looked
				// up like any other key. Lookup errors are swallowed and give null.
				RegistryObject ro = conn.getRegistryService()
						.getBusinessQueryManager().getRegistryObject(uddiKey);
				if ((ro != null) && (ro instanceof RegistryEntry)) {
					// An entry without a URI slot gives null.
					uri = Objects.toString(CentraSiteUtil.getURI((RegistryEntry) ro), null);
				}
			} catch (JAXRException e) {
				// Just eat the exception
				// force it to return null;

			}
		}
		return uri;
	}

	public static void deletePools(String processKey, Connection conn)
			throws JAXRException {

		// Keys from pools, steps and lanes are gathered first. They are then deleted together in
		// one deleteObjects call at the end, and only if any were found.
		Collection<Key> objectsToBeDeleted = new ArrayList<Key>();
		CentraSiteQueryManager cqm = (CentraSiteQueryManager) conn
				.getRegistryService().getBusinessQueryManager();
		CentraSiteLifeCycleManager lcm = (CentraSiteLifeCycleManager) conn
				.getRegistryService().getBusinessLifeCycleManager();
		// get the BPM Process Pools
		Concept hasParentConcept = (Concept) cqm.getRegistryObject(
				"uddi:37dc820f-4b03-e05d-8d9b-ef4c47c3d816", "Concept");
		// Finds BPMPool objects linked to the process by the association type fetched above,
		// passed as a collection of one. getAsCollection gives an empty collection if that concept
		// lookup returned null.
		BulkResponse br = cqm.findObjectsByAssociation(JAXRBasics
				.getDefaultFindQualifier(), "{http://namespaces.zallador.com/webMethods/metadata}BPMPool", processKey,
				getAsCollection(hasParentConcept));
		Collection<CentraSiteRegistryObject> pools = br.getCollection();

		// if there are pools associated with the process
		if (!isEmpty(pools)) {
			Iterator<CentraSiteRegistryObject> iter = pools.iterator();
			while (iter.hasNext()) {
				CentraSiteRegistryObject csRo = iter.next();
				// A pool that is also tied by that association type to an object with the checked
				// classification and a different key is kept.
				boolean isAssociatedWithOtherObject = isAssociatedWithOtherObject(
						csRo, processKey);
				// delete the pool unless another process uses it
				if (!isAssociatedWithOtherObject) {
					objectsToBeDeleted.add(csRo.getKey());
				}
			}
		}

		// Steps and their lanes come from collectSteps, which applies the same shared-use check.
		Collection<Key> stepsAndLanes = collectSteps(processKey, cqm, lcm);
		// if there are steps associated with the process
		if (isNotEmpty(stepsAndLanes)) {
			objectsToBeDeleted.addAll(stepsAndLanes);
		}

		if (isNotEmpty(objectsToBeDeleted)) {
			lcm.deleteObjects(objectsToBeDeleted);
		}
	}

	private static Collection<Key> collectSteps(String processKey,
			CentraSiteQueryManager cqm, CentraSiteLifeCycleManager lcm)
			throws JAXRException {

		// Returns the keys of the steps tied to the process, plus whatever collectLanes gathers
		// for each one. A step used by another process is skipped along with its lanes.
		Collection<Key> collectStepsLanes = new ArrayList<Key>();

		Concept hasParentConcept = (Concept) cqm.getRegistryObject(
				"uddi:37dc820f-4b03-e05d-8d9b-ef4c47c3d816", "Concept");
		BulkResponse br = cqm
				.findObjectsByAssociation(JAXRBasics.getDefaultFindQualifier(),
						"{http://namespaces.zallador.com/webMethods/metadata}BPMStep", processKey,
						getAsCollection(hasParentConcept));
		Collection<CentraSiteRegistryObject> steps = br.getCollection();
		Collection<Key> collectLanes = new ArrayList<Key>();
		// if there are steps associated with the process
		if (!isEmpty(steps)) {

			Iterator<CentraSiteRegistryObject> iter = steps.iterator();
			while (iter.hasNext()) {
				CentraSiteRegistryObject csRo = iter.next();
				boolean isAssociatedWithOtherObject = isAssociatedWithOtherObject(
						csRo, processKey);
				// collect the step and its lanes unless another process uses the step
				if (!isAssociatedWithOtherObject) {
					collectStepsLanes.add(csRo.getKey());
					collectLanes.addAll(collectLanes(csRo, processKey));
				}
			}
		}
		// if there are lanes with the process
		if (isNotEmpty(collectLanes)) {
			collectStepsLanes.addAll(collectLanes);
		}
		return collectStepsLanes;
	}

	private static boolean isAssociatedWithOtherObject(
			CentraSiteRegistryObject csRo, String processKey)
			throws JAXRException {

		// Scans the object's own associations for the fixed association type. Returns true at the
		// first one whose target carries the classification key below and has a key different from
		// processKey; otherwise returns false, which includes the case of no associations.
		Collection<Association> associations = csRo.getAssociations();
		boolean isAssociatedWithOtherObject = false;
		// if the object has any associations
		if (!isEmpty(associations)) {
			Iterator<Association> iter = associations.iterator();
			while (iter.hasNext()) {
				Association asso = iter.next();
				String assoTypeId = asso.getAssociationType().getKey().getId();
				// check if there is a parent association to any other object
				if ("uddi:37dc820f-4b03-e05d-8d9b-ef4c47c3d816".equals(assoTypeId)) {
					// The target must be a CentraSiteRegistryObject, or the cast fails.
					CentraSiteRegistryObject targetObject = (CentraSiteRegistryObject) asso
							.getTargetObject();
					// check if the target object is a process and if it is
					// a different process
					if (targetObject
							.isClassifiedWith("uddi:a2031423-c261-11dd-a7a4-86e32315f487")
							&& !processKey.equals(targetObject.getKey().getId())) {
						// used in other process
						isAssociatedWithOtherObject = true;
						return isAssociatedWithOtherObject;
					}

				}

			}
		}//End of if (!isEmpty(associations))
		return isAssociatedWithOtherObject;
	}

	private static Collection<Key> collectLanes(CentraSiteRegistryObject csRo, String processKey)
			throws JAXRException {

		Collection<Key> objectsToBeDeleted = new ArrayList<Key>();
		// For each association of the fixed type on the step, the target's own associations go to
		// collectLaneAssociation, and the keys it returns are always added. The target itself is
		// added only if it has the classification tested below and is not used by another process.
		Collection<Association> associations = csRo.getAssociations();
		// check if the step is associated with any association
		if (!isEmpty(associations)) {

			Iterator<Association> iter = associations.iterator();
			while (iter.hasNext()) {
				Association asso = iter.next();
				// getting the type of the association between the step and
				// other object
				String assoTypeId = asso.getAssociationType().getKey().getId();
				// if a step is associated with a parent
				if ("uddi:37dc820f-4b03-e05d-8d9b-ef4c47c3d816".equals(assoTypeId)) {
					CentraSiteRegistryObject targetObject = (CentraSiteRegistryObject) asso
							.getTargetObject();
					Collection<Association> laneAssos = targetObject
							.getAssociations();
					Collection<Key> laneAssociations = collectLaneAssociation(laneAssos);
					objectsToBeDeleted.addAll(laneAssociations);
					// check if the target object is a Lane
					if (targetObject
							.isClassifiedWith("uddi:e07831e6-c256-11dd-a7a4-afda2b462837")
							&& !isAssociatedWithOtherObject(targetObject,
									processKey)) {
						objectsToBeDeleted.add(targetObject.getKey());
					}
				}
			}
			return objectsToBeDeleted;
		}//end of if (!isEmpty(associations))
		return objectsToBeDeleted;
	}
	
	private static Collection<Key> collectLaneAssociation(Collection<Association> laneAssos)
			throws JAXRException {

			Collection<Key> deleteAsso = new ArrayList<Key>();

			trace("csutil.gettingLaneAssociation");
			// Collects the keys of the associations themselves, not of their targets: those of the
			// fixed type whose target carries the classification also tested in
			// isAssociatedWithOtherObject.
			for (Association asso : laneAssos) {

				CentraSiteRegistryObject cro = (CentraSiteRegistryObject) asso
						.getTargetObject();

				String assoTypeKey = asso.getAssociationType().getKey().getId();
				// check if target is a process and the association is a parent association
				if (cro.isClassifiedWith("uddi:a2031423-c261-11dd-a7a4-86e32315f487")
						&& "uddi:37dc820f-4b03-e05d-8d9b-ef4c47c3d816".equals(assoTypeKey)) {
					deleteAsso.add(asso.getKey());
				}
			}
			trace("csutil.doneLaneAssociation");
			return deleteAsso;
	}


	private static String escapeXQueryLiteral(String value, char delimiter) {
		String quote = String.valueOf(delimiter);
		// Ampersands are escaped first so the entity introduced here is not escaped a second time,
		// and then the delimiter is doubled, which is how a quote is written inside an XQuery
		// string literal. Example: with delimiter ' the value O'Neil & Co becomes O''Neil &amp;
		// Co. The caller must pass the same delimiter that surrounds the literal in the query.
		return value.replace("&", "&amp;").replace(quote, quote + quote);
	}

	public static Collection getAsCollection(Object obj) {
		// Returns a new mutable list of size 0 or 1, so a null object gives an empty collection
		// rather than one holding null.
		Collection col = new ArrayList(1);
		if (obj != null) {
			col.add(obj);
		}
		return col;
	}

	public static boolean isEmpty(Collection col) {
		// null counts as empty, so isNotEmpty(null) is false.
		return col == null || col.isEmpty() ? true : false;
	}
	public static boolean isNotEmpty(Collection col) {
		return ! isEmpty(col);
	}
	

	/** The logging levels */
	public static int printStackTraceLevel = 4;
	/**
	 * Levels are cumulative: a message is written when logLevel is at or above its level.
	 * traceLevel 3 therefore also enables debug and info output, and printStackTraceLevel 4 adds
	 * call stacks.
	 */
	public static int traceLevel = 3;
	public static int debugLevel = 2;
	public static int infoLevel = 1;
	public static int noLevel = 0;
	/**
	 * Starts at noLevel, so nothing is printed until setLoggingLevel raises it. The value is
	 * shared by every caller in the JVM.
	 */
	public static int logLevel = noLevel;
	/**
	 * Date and time are separated by two spaces, and milliseconds follow a colon.
	 */
	static DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd  HH:mm:ss:SSS");
	
	/**
	 * Null means console-only output; createFileWriter sets it and closeLogWriter clears it.
	 */
	static Writer writer = null;  

	public static void createFileWriter(String filePath) {

		try {
			// The name is the current epoch milliseconds followed by CSPublisher.log, appended to
			// filePath with no separator, so filePath should end with a path separator.
			String fileName = System.currentTimeMillis() + "CSPublisher.log"; 
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(filePath + fileName), "utf-8"));
		} catch (IOException ex) {
			ex.printStackTrace(System.out);
			// The failed assignment never happened, so writer still holds any earlier writer, and
			// that earlier file is closed. It is then reset to null so logging carries on to the
			// console only.
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			writer = null;
		}
	}

	/**
	 * Closes the log file; later log calls write to the console only.
	 */
	public static void closeLogWriter() {
		// The writes are buffered, so lines may not reach the file until this close flushes them.
		try {
			if (writer != null)
				writer.close();
			writer = null;
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}

	/**
	 * Any int is accepted. Values above 4 behave like 4, and negative values behave like 0.
	 */
	public static void setLoggingLevel(int i) {
		logLevel = i;
	}

	/**
	 * Logs a message at the TRACE level to the console and the log file.
	 * 
	 * @param messageKey
	 *            the name of the message to log (a key in the Messages
	 *            resource bundle)
	 */
	public static void trace(String messageKey) {
		if (logLevel >= traceLevel) {
			// The text is formatted twice, once for the console and once for the file, so the two
			// timestamps can differ by a few milliseconds.
			System.out.println(msgfmt(messageKey));
			if (writer != null) {
				try {
					writer.write(msgfmt(messageKey));
					writer.write("\n");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Logs a message at the TRACE level to the console and the log file.
	 * 
	 * @param messageKey
	 *            the name of the message to log (a key in the Messages
	 *            resource bundle)
	 * @param arg
	 *            argument for the message text.
	 */
	public static void trace(String messageKey, Object arg) {
		if (logLevel >= traceLevel) {
			System.out.println(msgfmt(messageKey, arg));
			if (writer != null) {
				try {
					writer.write(msgfmt(messageKey, arg));
					writer.write("\n");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Logs a message at the DEBUG level to the console and the log file.
	 * 
	 * @param messageKey
	 *            the name of the message to log (a key in the Messages
	 *            resource bundle)
	 */
	public static void debug(String messageKey) {
		if (logLevel >= debugLevel) {
			System.out.println(msgfmt(messageKey));
			if (writer != null) {
				try {
					writer.write(msgfmt(messageKey));
					writer.write("\n");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Logs a message at the DEBUG level to the console and the log file.
	 * 
	 * @param messageKey
	 *            the name of the message to log (a key in the Messages
	 *            resource bundle)
	 * @param arg
	 *            argument for the message text.
	 */
	public static void debug(String messageKey, Object arg) {
		if (logLevel >= debugLevel) {
			System.out.println(msgfmt(messageKey, arg));
			if (writer != null) {
				try {
					writer.write(msgfmt(messageKey, arg));
					writer.write("\n");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Logs a message at the INFO level to the console and the log file.
	 * 
	 * @param messageKey
	 *            the name of the message to log (a key in the Messages
	 *            resource bundle)
	 */
	public static void info(String messageKey) {
		if (logLevel >= infoLevel) {
			System.out.println(msgfmt(messageKey));
			if (writer != null) {
				try {
					writer.write(msgfmt(messageKey));
					writer.write("\n");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Logs a message at the INFO level to the console and the log file.
	 * 
	 * @param messageKey
	 *            the name of the message to log (a key in the Messages
	 *            resource bundle)
	 * @param arg
	 *            argument for the message text.
	 */
	public static void info(String messageKey, Object arg) {
		if (logLevel >= infoLevel) {
			System.out.println(msgfmt(messageKey, arg));
			if (writer != null) {
				try {
					writer.write(msgfmt(messageKey, arg));
					writer.write("\n");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Format a message by retrieving the internationalized message text from
	 * the resource bundle.
	 * 
	 * @param msgKey
	 *            the name of the message to format (a key in the Messages
	 *            resource bundle).
	 */
	public static String msgfmt(String msgKey) {
		// Unlike the overload with an argument, the bundle text is used as it is, without
		// MessageFormat, so braces and quotes in it are printed literally.
		return dateFormat.format(new Date(System.currentTimeMillis())) + " "
				+ Messages.getString(msgKey);
	}

	public static void printCallStack() {
		if (logLevel >= printStackTraceLevel) {
			StackTraceElement[] stackTraceElements = Thread.currentThread()
					.getStackTrace();
			// Starts at index 2 to skip the getStackTrace and printCallStack frames, so the first
			// frame printed is the caller. Output goes to the console only, never to the log file.
			for (int i = 2; i < stackTraceElements.length; i++) {
				StackTraceElement ste = stackTraceElements[i];
				String classname = ste.getClassName();
				String methodName = ste.getMethodName();
				int lineNumber = ste.getLineNumber();
				System.out.println(classname + "." + methodName + ":"
						+ lineNumber);
			}
		}
	}

	/**
	 * Format a message by retrieving the internationalized message text from
	 * the resource bundle.
	 * 
	 * @param msgKey
	 *            the name of the message to format (a key in the Messages
	 *            resource bundle).
	 * @param arg
	 *            the message argument
	 */
	public static String msgfmt(String msgKey, Object arg) {
		// The bundle text is a MessageFormat pattern, and arg fills placeholder {0}. Single quotes
		// in the text follow MessageFormat's quoting rules.
		MessageFormat form = new MessageFormat(Messages.getString(msgKey));
		return dateFormat.format(new Date(System.currentTimeMillis())) + " "
				+ form.format(new Object[] { arg });
	}
	
	
	public static void debugMessage(String s)
    {
    	// The text is logged as it is, not looked up as a message key.
    	if (logLevel >= debugLevel) {
			// The console line has no timestamp, while the file line does.
			System.out.println(s);
			if (writer != null) {
				try {
					writer.write(dateFormat.format(new Date(System.currentTimeMillis())) + " " + s);
					writer.write("\n");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }

}
