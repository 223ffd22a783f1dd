/*
 * Publishes an asset extraction (a root asset with its extracted and referenced assets) into a
 * CentraSite registry through JAXR, and retracts it again. A publish first rebuilds the extraction
 * the registry currently holds for the root URI. It then diffs that against the new extraction
 * into an AssetExtractionDelta and applies the delta: removals of attributes, types and assets,
 * then additions of assets, types and attributes. These steps take locks on the connection but
 * write nothing directly; saves, deletions and new entries are recorded in a PublishSetInfo, which
 * disconnectFromBackend retracts and saves together or rolls back. connectToBackend must run
 * first, because it opens the connection and creates that PublishSetInfo. A per-call map from
 * asset URI to registry entry avoids repeated lookups and is cleared at the start of each publish
 * and retract.
 */
package com.zallador.metadata.publisher.centrasite;

import com.centrasite.jaxr.CentraSiteConnection;
import com.centrasite.jaxr.CentraSiteLifeCycleManager;
import com.centrasite.jaxr.CentraSiteQueryManager;
import com.centrasite.jaxr.CentraSiteRegistryService;
import com.centrasite.jaxr.JAXRAccessor;
import com.centrasite.jaxr.common.XMLWebDAVAccess;
import com.centrasite.jaxr.delete.BPMProcessUtils;
import com.centrasite.jaxr.exceptions.LockNotAvailableException;
import com.centrasite.jaxr.exceptions.ObjectOutdatedException;
import com.centrasite.jaxr.infomodel.CentraSiteInternationalString;
import com.centrasite.jaxr.infomodel.CentraSiteRegistryObject;
import com.centrasite.jaxr.type.CentraSiteRelationShipAttribute;
import com.centrasite.jaxr.type.CentraSiteTypeDescription;
import com.centrasite.jaxr.webservice.WebServiceAdministrator;
import com.centrasite.jaxr.webservice.WebServiceObjects;
import com.centrasite.jaxr.webservice.WebServiceRegistrator;
import com.zallador.metadata.api.centrasite.CentraSiteConnectionManager;
import com.zallador.metadata.publisher.api.Asset;
import com.zallador.metadata.publisher.api.AssetAttribute;
import com.zallador.metadata.publisher.api.AssetExtraction;
import com.zallador.metadata.publisher.api.AssetExtractionFactory;
import com.zallador.metadata.publisher.api.AssetPublisher;
import com.zallador.metadata.publisher.api.AttributeValue;
import com.zallador.metadata.publisher.api.METException;
import com.zallador.metadata.publisher.centrasite.utils.CentraSiteCache;
import com.zallador.metadata.publisher.centrasite.utils.CentraSiteUtil;
import com.zallador.metadata.publisher.impl.AssetExtractionImpl;
import com.zallador.metadata.publisher.impl.AssetImpl;
import com.zallador.metadata.publisher.impl.Literal;
import com.zallador.metadata.publisher.impl.Util;
import com.zallador.metadata.vocab.IXsdTypeConstants;
import com.zallador.metadata.vocab.JAXRVocab;
import com.webmethods.sc.logging.log4j2.logger.WmJournalLogger;

import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.wsdl.WSDLException;
import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.Connection;
import javax.xml.registry.InvalidRequestException;
import javax.xml.registry.JAXRException;
import javax.xml.registry.RegistryService;
import javax.xml.registry.UnsupportedCapabilityException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryEntry;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.RegistryPackage;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.Slot;
import javax.xml.registry.infomodel.User;
import javax.xml.xquery.XQException;

/**
 * Holds state for one connect, publish or retract, disconnect cycle: the connection, the
 * PublishSetInfo, the URI cache and the package root entry. Each publish or retract resets and
 * mutates these fields without synchronization, so calls on one instance run one after another.
 */
public class CentrasitePublisher implements AssetPublisher {
	
	protected static final String LOGGER_COMPONENT_NAME = "MetadataPublisher";
	
	protected static final String LOGGER_FACILITY_NAME = "CentrasitePublisher";	
	/**
	 * Asset types that are registered as web services.
	 */
	private static final List<String> JAXR_SERVICE_TYPES = Arrays.asList(new String[] {
		"ESBWSDProviderAsset",
		"ESBWSDConsumerAsset",
		});


	/**
	 * Shared through CentraSiteCache under the single key centrasite.connection, so instances
	 * created with the same user and host reuse one manager.
	 */
	private CentraSiteConnectionManager ccManager = null;

	/**
	 * Open connection between connectToBackend and disconnectFromBackend; disconnectFromBackend
	 * releases it to ccManager and sets it back to null.
	 */
	private CentraSiteConnection conn = null;

	/**
	 * The information from a publish set is accumulated
	 * here.  Information from here includes all of the
	 * changes made, and the whether to abort the transaction
	 * on commit or not.
	 */
	private PublishSetInfo info = null;
	
	
	/**
	 * Maps asset URIs to the registry entries fetched or created during the current publish or
	 * retract. It is filled while the current extraction is read, by findAsset and by
	 * writeAssetsToAdd, and it is checked before any registry search. Entries created by
	 * writeAssetsToAdd are not stored here; they live only in the new-asset map of info.
	 */
	private Map<URI,RegistryEntry> registryEntryCache = new HashMap<URI, RegistryEntry>();

	
	/**
	 * Reads centrasite.username, centrasite.password and centrasite.hostname from params. A cached
	 * manager is reused only if it is a CentraSiteConnectionManager with the same user name and
	 * host name. In every other case a new manager is built and replaces the cache entry, so the
	 * next instance sees the latest settings.
	 */
	public CentrasitePublisher(Map params) {
		String user = (String) params.get("centrasite.username");
		String pass = (String) params.get("centrasite.password");
		String hostName = (String) params.get("centrasite.hostname");
		
		
		Object ccMGR = null;
        // getCachedValue reports an absent key with KeyNotFoundException; it is swallowed so ccMGR
        // stays null and the first branch below creates the manager.
        try {
          ccMGR = CentraSiteCache.getCachedValue(CentraSiteCache.CacheType.CONN_MANAGER, "centrasite.connection");
        }
        catch(CentraSiteCache.KeyNotFoundException e)  {}
          
        if(ccMGR == null) {
        	ccManager = new CentraSiteConnectionManager(user, pass, hostName);             
            CentraSiteCache.cache(CentraSiteCache.CacheType.CONN_MANAGER, "centrasite.connection", ccManager);
        }
        else {
        	if(ccMGR instanceof CentraSiteConnectionManager ) {
        		ccManager = (CentraSiteConnectionManager)ccMGR;
        		// check whether CS host name and user name is same
        		if(!ccManager.getUserName().equals(user) || !ccManager.getHostName().equals(hostName)){
        			// the cached connection manager is only reused for the same host and user
        			ccManager = new CentraSiteConnectionManager(user, pass, hostName);
        			CentraSiteCache.cache(CentraSiteCache.CacheType.CONN_MANAGER, "centrasite.connection", ccManager);
        		}
        	}
        	else {
        		// Reached when the cache key holds an object of another type; the object is
        		// overwritten instead of being cast.
        		ccManager = new CentraSiteConnectionManager(user, pass, hostName); 
        		CentraSiteCache.cache(CentraSiteCache.CacheType.CONN_MANAGER, "centrasite.connection", ccManager);
        	}
		}
		
		
	}

	/**
	 * The store needs no further setup.
	 */
	@Override
	public boolean isStoreSetUp() {
		return true;
	}

	
	/**
	 * Loads the debug resource bundle from the classpath and passes an integer debugLevel to
	 * CentraSiteUtil.setLoggingLevel. When createLog is true it opens a log writer at filePath.
	 * Any failure, such as a missing bundle or key or a non-numeric level, is logged and printed
	 * and publishing carries on. Settings applied before the failure stay in effect.
	 */
	private void readDebugLevelFromProperties() {
		try {
			ResourceBundle bundle = ResourceBundle.getBundle("debug");
			String debugLevel = bundle.getString("debugLevel");
			// An empty debugLevel leaves the level unchanged; a missing key does not arrive here
			// as null, because ResourceBundle.getString throws instead.
			if(debugLevel != null && !"".equals(debugLevel))
				CentraSiteUtil.setLoggingLevel(Integer.parseInt(debugLevel));
			// A missing createLog key throws into the catch below, so no log file is opened.
			String createLog = bundle.getString("createLog");
			if(createLog.equalsIgnoreCase("true")) {
				String filePath = bundle.getString("filePath");
				CentraSiteUtil.createFileWriter(filePath);
			}
				
		} catch (Exception e) {
			CentraSiteUtil.debug("csp.couldNotLoadDebugProperties");			
			e.printStackTrace(System.out);
		}
	}
	

	/**
	 * This is the key method.
	 */
	@Override
	public void publishAssetExtraction(AssetExtraction assetExtraction)
			throws METException {
		// Runs the publish pipeline: reset the per-publish state, validate the new extraction,
		// read what the registry holds for the root URI, diff the two and record the delta's
		// changes in info. The registry itself is changed only when disconnectFromBackend commits.
		try {
			// Both resets must come first. getPackageAssets sets packageRootEntry when a stored
			// package is found, and buildAssetExtractionDelta creates a new package only while the
			// field is still null, so a leftover value from an earlier call would skip that
			// decision.
			resetRegistryEntryCache();
			packageRootEntry = null;
			readDebugLevelFromProperties();
			CentraSiteUtil.info("csp.PublishRootAsset", assetExtraction.getRootAsset().getURI());
			
				CentraSiteUtil.debug("csp.FullExtraction", assetExtraction);
			
			((AssetExtractionImpl) assetExtraction).validate();
			
			// Delete the children of an existing Aris process before it is loaded again.
			if(isArisProcess(assetExtraction)) {
				// No stored root entry means a first publish of this process, so there are no
				// children to delete.
				RegistryEntry regObj = CentraSiteUtil.getRegistryEntry(assetExtraction.getRootAsset().getURI(),conn);
				if(regObj != null)
					try {
						CentraSiteUtil.debug("csp.deletingPoolsForArisProcess");
						// The process is addressed by its registry key; any Throwable from the
						// deletion is swallowed, so publishing continues even if the old children
						// remain.
						BPMProcessUtils.deleteProcessChildren(regObj.getKey().toString(), conn);
					} catch (Throwable e) {
						// ignore this
					}
			}

			CentraSiteUtil.debug("csp.RetrievingCurrentExtraction");

			// Null when the registry holds neither an entry for the root URI nor a package under
			// the root's BPMPackage URI; the delta is then built against null.
			AssetExtraction currentExtraction = getCurrentAssetExtraction(assetExtraction.getRootAsset().getURI(), conn);
			
			CentraSiteUtil.debug("csp.retrievedCurrentExtraction");
			if(currentExtraction == null)
				CentraSiteUtil.debug("csp.NoExistingExtraction");

			CentraSiteUtil.debug("csp.BuildingDelta");

			AssetExtractionDelta delta = buildAssetExtractionDelta(currentExtraction, assetExtraction, conn);
			CentraSiteUtil.debug("csp.PublishingDelta");

			// Applies removals before additions; see publishAssetExtractionDelta for the order and
			// its reason.
			publishAssetExtractionDelta(delta, conn);

			CentraSiteUtil.info("csp.PublishCompleteSuccesful", assetExtraction.getRootAsset().getURI());

			return;
		} catch (Exception e) {
			e.printStackTrace();

			// Marking the set as not to be committed makes the next disconnectFromBackend roll
			// back all changes recorded so far instead of saving a partial publish.
			info.setCommit(false);
			throw new METException("MetadataExtractorToolkit.CentrasitePublisher.PublishFailed", new Object[] { e.getMessage() }, e, "com.zallador.metadata.publisher.centrasite.messages", getClass().getClassLoader());
		}
	}

	/**
	 * Scans every root attribute named isArisProcess and returns true once any value's string form
	 * contains true, for example a literal true. Later attributes cannot reset the flag. No such
	 * attribute gives false.
	 */
	private boolean isArisProcess(AssetExtraction assetExtraction) {
		Asset rootAsset = assetExtraction.getRootAsset();
		boolean isAris = false;

		
		Collection<AssetAttribute> attributes = rootAsset.getAttributes();

		Iterator<AssetAttribute> iter = attributes.iterator();

		while (iter.hasNext()) {
			AssetAttribute attr = iter.next();

			if (attr.getAttributeName().equals("isArisProcess")) {
				String val = attr.getValue().toString();
				if (val.contains("true")) {
					isAris = true;
				}
			}		
		}
		

		return isAris;
	}

	/**
	 * Rebuilds what the registry holds for assetURI as an AssetExtraction. The assets are the root
	 * plus either its extractedAsset targets or the members of its BPM package. Each asset is
	 * filled with types, name, description, typed slots and associations from the cached registry
	 * entries. Association targets outside that set become referenced assets, and their own
	 * associations are read one more level. Targets first met on that level are created as assets
	 * in a separate set, which is not part of the result.
	 */
	public AssetExtraction getCurrentAssetExtraction(URI assetURI, Connection conn) throws METException, JAXRException, XQException {
		AssetExtraction currentExtraction = AssetExtractionFactory.getAssetExtraction(assetURI);
		
		Collection<Asset> extractedAssets = getExtractedAssets(currentExtraction, conn);
		
		// When a package exists, its member list replaces the extractedAsset set. Asset objects
		// already built in the first step are kept for members that appear in both.
		extractedAssets = getPackageAssets(currentExtraction, extractedAssets, conn);
		
		CentraSiteUtil.debug("csp.CurrentExtractedAssets", extractedAssets);

		// Empty only when neither the root entry nor its package was found, because each of those
		// paths adds the root asset.
		if (extractedAssets.isEmpty())
			return null;

		Collection<Asset> referencedAssets = new HashSet<Asset>();

		Iterator<Asset> extractedAssetsIter = extractedAssets.iterator();
		while (extractedAssetsIter.hasNext()) {
			Asset extractedAsset = extractedAssetsIter.next();

			if (extractedAsset != null) {
				// The entries were cached by getExtractedAssets or getPackageAssets, so no
				// registry call happens here. An asset without a cached entry gets no types or
				// attributes.
				RegistryEntry regObj = getRegistryEntryFromCache(extractedAsset.getURI());
				if (regObj != null) {
					fillAssetTypes(extractedAsset, regObj);
					// May add newly met targets to referencedAssets, which is a different
					// collection from the one this loop iterates.
					fillAssetAttributes(currentExtraction, extractedAssets, referencedAssets, extractedAsset, regObj);
				}
			}
		}

		CentraSiteUtil.debug("csp.CurrentReferencedAssets", referencedAssets);
		
		// Collects targets first seen from a referenced asset; they let the second pass resolve
		// references, but they are not returned.
		Collection<Asset> referenced_referenceAssets = new HashSet<Asset>();
		Iterator<Asset> referencedAssetsIter = referencedAssets.iterator();

		while (referencedAssetsIter.hasNext()) {
			Asset referencedAsset = referencedAssetsIter.next();
			// findAsset cached the entry of every asset it added to referencedAssets, so this
			// lookup finds each referenced asset's entry.
			RegistryObject regObj = getRegistryEntryFromCache(referencedAsset.getURI());
			fillAssetTypes(referencedAsset, regObj);
			fillAssetAttributes(currentExtraction, referencedAssets, referenced_referenceAssets, referencedAsset, regObj);
		}

		Collection<Asset> allAssets = new HashSet<Asset>();
		allAssets.addAll(extractedAssets);
		allAssets.addAll(referencedAssets);
		((AssetExtractionImpl) currentExtraction).setAssets(allAssets);
		

		return currentExtraction;
	}

	/**
	 * Looks up the registry package stored at the root URI plus /BPMPackage. If it exists, the
	 * package is cached under that URI and kept as packageRootEntry. The result is then the root
	 * asset plus one asset per member with a readable URI, reusing the Asset from extractedAssets
	 * when the member was already seen there. If it does not exist, the assets of extractedAssets
	 * are returned in a new set.
	 */
	private Collection<Asset> getPackageAssets(AssetExtraction assetExtraction, Collection<Asset> extractedAssets, Connection conn) throws JAXRException {
		Set<Asset> assets = new HashSet<Asset>();
		Asset rootAsset = assetExtraction.getRootAsset();	
		
		Map<URI, Asset> assetMap = new HashMap<URI, Asset>();
		for(Asset asset : extractedAssets) {
			assetMap.put(asset.getURI(), asset);
		}
		// For a root URI of a/b, the package URI is a/b/BPMPackage, as built by
		// createBPMPackageURI.
		RegistryEntry rootRegEntry = CentraSiteUtil.getRegistryEntry(URI.create(createBPMPackageURI(rootAsset)),conn);
		
		// An entry at the package URI that is not a RegistryPackage is treated as if no package
		// were stored.
		if (rootRegEntry != null && rootRegEntry instanceof RegistryPackage) {
			updateRegistryEntryCache(URI.create(createBPMPackageURI(rootAsset)),rootRegEntry);
			packageRootEntry = rootRegEntry;
			
			assets.add(rootAsset);

			Set<RegistryEntry> packageObjects = ((RegistryPackage)rootRegEntry).getRegistryObjects();

			if (packageObjects != null && packageObjects.size() > 0) {
				Iterator<RegistryEntry> packageObjectsIter = packageObjects
						.iterator();

				while (packageObjectsIter.hasNext()) {
					RegistryEntry entry = packageObjectsIter.next();
					URI entryURI = CentraSiteUtil.getURI(entry);
					if (entryURI != null && entry !=null) {
						// The root and the package itself are not added as members: the root is
						// already in the set and the package has no asset of its own. Their
						// entries are still cached below.
						if(entryURI.equals(rootAsset.getURI()) || entryURI.equals(URI.create(createBPMPackageURI(rootAsset)))) {
							;
						}
						else {
							// A member that getExtractedAssets did not cache gets a new asset from
							// the extraction instead of one from extractedAssets.
							if(getRegistryEntryFromCache(entryURI)== null) {
								assets.add(assetExtraction.createAsset(entryURI,
										false));
							}
							else {
								if(assetMap.get(entryURI) != null ) {
									assets.add(assetMap.get(entryURI));
								}
								else {
									assets.add(assetExtraction.createAsset(entryURI,
											false));
								}
							}
						}
						// Caching after the check above matters: the check must tell whether
						// getExtractedAssets found the member, not see the entry this loop just
						// stored.
						updateRegistryEntryCache(entryURI,entry);
					}
				}
			}
		} else
			assets.addAll(assetMap.values());

		CentraSiteUtil.debug("csp.packageAssets", assets);

		return assets;
	}

	/**
	 * Looks up the root entry by URI. If it is found, the entry is cached and the result is the
	 * root plus one new asset per target of an association whose type value is extractedAsset,
	 * compared ignoring case. Each target entry is cached under its URI. An unstored root gives an
	 * empty set.
	 */
	private Collection<Asset> getExtractedAssets(AssetExtraction assetExtraction, Connection conn) throws JAXRException, XQException {
		Set<Asset> assets = new HashSet<Asset>();

		Asset rootAsset = assetExtraction.getRootAsset();
		RegistryEntry rootRegEntry = CentraSiteUtil.getRegistryEntry(rootAsset.getURI(),conn);

		if (rootRegEntry != null) {
			updateRegistryEntryCache(rootAsset.getURI(),rootRegEntry);
			assets.add(rootAsset);

			Collection<Association> associations = rootRegEntry
					.getAssociations();

			Iterator<Association> associationIter = associations.iterator();

			while (associationIter.hasNext()) {
				Association association = associationIter.next();

				if (association.getAssociationType().getValue()
						.equalsIgnoreCase("extractedAsset")) {
					RegistryEntry targetEntry = (RegistryEntry) association.getTargetObject();

					URI targetURI = CentraSiteUtil.getURI(targetEntry);
					// An extractedAsset association from the root back to itself is not added
					// again, because the root Asset is already in the set.
					if(!targetURI.equals(rootAsset.getURI()))
					{
						assets.add(assetExtraction.createAsset(targetURI, false));
					}
					updateRegistryEntryCache(targetURI,targetEntry);
				}			
			}
		}

		return assets;
	}

	/**
	 * Groups the assets related to assetURI by kind, using keys such as BPMProcess, CAFView or
	 * RuleSet, each with a list of URIs taken from the first value of a hasURI slot. Uses and
	 * HasParent associations that target the entry are queried. A source's kind is found by
	 * searching its toString text for a type word, in the order written, and the first match wins.
	 * For example, a source whose text holds both CAFTaskType and RuleSet is filed under
	 * CAFTaskType.
	 */
	@Override
	public Map<String, List<URI>> getAssociatedAssets(URI assetURI) throws METException {
		Map<String,List<URI>>assetMap = new HashMap<String,List<URI>>();
		try {
			CentraSiteUtil.trace("csp.AssociatedAssetsUri",assetURI);
			BusinessQueryManager qm = conn.getRegistryService().getBusinessQueryManager();
			if (assetURI == null) {
				return assetMap;
			}
			// A null URI, or a URI with no stored entry, gives an empty map.
			RegistryEntry rootRegEntry = CentraSiteUtil.getRegistryEntry(assetURI,conn);

			if (rootRegEntry == null) {
				return assetMap;
			}
					
			Collection conceptUses = new HashSet();
			conceptUses.add(CentraSiteUtil.getAssociationConcept("Uses", qm));
			
			// In findAssociations the third argument is the target object ID, so this returns Uses
			// associations that point at the entry.
			BulkResponse br = qm.findAssociations(null, null, rootRegEntry.getKey().getId(), conceptUses);
			
			Collection<Association> associationsUses = br.getCollection();
			
			for(Association uses : associationsUses) {
				// Reads info, so connectToBackend must have run. Associations already queued for
				// removal in this publish set are treated as gone.
				if(info.getAssociationsToRemove().contains(uses))
					continue;
				
				CentraSiteUtil.trace("csp.AssociatedAssetsSource",uses.getSourceObject().getName().getValue());
				CentraSiteUtil.trace("csp.AssociatedAssetsSourceType",uses.getSourceObject().getObjectType().getValue());
				CentraSiteUtil.trace("csp.AssociatedAssetsAssociationType",uses.getAssociationType().getValue());
				
				RegistryObject source = uses.getSourceObject();						
				
				// Only a BPMStep that uses a BPMProcess entry counts, and then the queried URI
				// itself is added, once for each such association, so the list can contain
				// repeats.
				if( source.toString().contains("BPMStep") && (rootRegEntry.toString().contains("BPMProcess"))) {
					List<URI> uris = assetMap.get("BPMProcess");							
					if(uris == null) {
						uris = new LinkedList<URI>();
					}							
					uris.add(assetURI);								
					assetMap.put("BPMProcess", uris);	
				}	
			}
			
			Collection conceptHasParent = new HashSet();
			conceptHasParent.add(CentraSiteUtil.getAssociationConcept("HasParent", qm));
			
			// Reuses br for HasParent associations whose target is the entry; their sources name
			// this entry as their parent.
			br = qm.findAssociations(null, null, rootRegEntry.getKey().getId(), conceptHasParent);
			
			Collection<Association> associationsHasParent = br.getCollection();
			
			for(Association hasParent : associationsHasParent) {
				if(info.getAssociationsToRemove().contains(hasParent))
					continue;
				
				CentraSiteUtil.trace("csp.AssociatedAssetsSource",hasParent.getSourceObject().getName().getValue());
				CentraSiteUtil.trace("csp.AssociatedAssetsSourceType",hasParent.getSourceObject().getObjectType().getValue());
				CentraSiteUtil.trace("csp.AssociatedAssetsAssociationType",hasParent.getAssociationType().getValue());
				
				RegistryObject source = hasParent.getSourceObject();
				
				// For a BPMStep child of a process, the step's own Uses targets that are processes
				// are recorded under BPMStep, with their URIs taken from each target's hasURI
				// slot.
				if( source.toString().contains("BPMStep") && (rootRegEntry.toString().contains("BPMProcess"))) {
					// Get Step's Uses (which points to a BPMProcess).
					Collection stepAssocs = source.getAssociations();
					
					Iterator stepIter = stepAssocs.iterator();
					
					while(stepIter.hasNext()) {
						Association stepAssoc = (Association)stepIter.next();
						
						if(stepAssoc.getAssociationType().getValue().equalsIgnoreCase("Uses")) {
							RegistryObject stepTarget = stepAssoc.getTargetObject();
							
							if(stepTarget.toString().contains("BPMProcess")) {
								List<URI> uris = assetMap.get("BPMStep");							
								if(uris == null) {
									uris = new LinkedList<URI>();
								}
								uris.add(Util.createURI((String)stepTarget.getSlot("{http://namespaces.zallador.com/webMethods/metadata}hasURI").getValues().iterator().next()));										
								assetMap.put("BPMStep", uris);									
							}
						}
					}
				}
				else  if( source.toString().contains("CAFView") ) {																
					// Each branch below appends to the list already in the map for its kind,
					// creating the list on first use and putting it back.
					List<URI> uris = assetMap.get("CAFView");							
					if(uris == null) {
						uris = new LinkedList<URI>();
					}							
					uris.add(Util.createURI((String)source.getSlot("{http://namespaces.zallador.com/webMethods/metadata}hasURI").getValues().iterator().next()));
					assetMap.put("CAFView", uris);																
				}
				else if((source.toString().contains("JDBCDatasource"))) {
					List<URI> jdbcUris = assetMap.get("JDBCDatasource");							
					if(jdbcUris == null) {
						jdbcUris = new LinkedList<URI>();
					}
					jdbcUris.add(Util.createURI((String)source.getSlot("{http://namespaces.zallador.com/webMethods/metadata}hasURI").getValues().iterator().next()));										
					assetMap.put("JDBCDatasource", jdbcUris);
				} 
				else if( source.toString().contains("CAFTaskType") ) {														
					List<URI> uris = assetMap.get("CAFTaskType");
					if(uris == null) {
						uris = new LinkedList<URI>();
					}							
					URI uri = Util.createURI((String)source.getSlot("{http://namespaces.zallador.com/webMethods/metadata}hasURI").getValues().iterator().next());
					uris.add(uri);
					assetMap.put("CAFTaskType", uris);
					
					List<URI> ruleURIs = assetMap.get("CAFTaskRule");
					if(ruleURIs == null) {
						ruleURIs = new LinkedList<URI>();
					}
					
					// Besides the task type itself, the sources of its own HasParent associations
					// that are CAFTaskRule objects are added, one level below the task type.
					RegistryEntry entry = CentraSiteUtil.getRegistryEntry(uri,conn);
					
					
					// Overwrites br, which is safe because the outer loop took its collection
					// before this point and does not read br again.
					br = qm.findAssociations(null, null, entry.getKey().getId(), conceptHasParent);							
					
					Collection assocs= br.getCollection();
					
					for(Iterator it = assocs.iterator();it.hasNext();){
						Association assoc = (Association)it.next();
						RegistryObject obj = assoc.getSourceObject();								
						if (obj.toString().contains("CAFTaskRule")) {									
							ruleURIs.add(Util.createURI((String)obj.getSlot("{http://namespaces.zallador.com/webMethods/metadata}hasURI").getValues().iterator().next()));
						}
					}
					assetMap.put("CAFTaskRule", ruleURIs);
				}
				else if( source.toString().contains("CAFPortlet")) {																
					List<URI> uris = assetMap.get("CAFPortlet");							
					if(uris == null) {
						uris = new LinkedList<URI>();
					}
					String portletUri = (String)source.getSlot("{http://namespaces.zallador.com/webMethods/metadata}hasURI").getValues().iterator().next();
					uris.add(Util.createURI(portletUri));
					assetMap.put("CAFPortlet", uris);
					
					// A portlet's HasParent children are split into CAFView and CAFTaskRule lists,
					// which are merged into any lists that earlier sources built.
					List<URI> rulesURIs = assetMap.get("CAFTaskRule");
					if(rulesURIs == null) {
						rulesURIs = new LinkedList<URI>();
					}
					List<URI> viewURIs = assetMap.get("CAFView");
					if(viewURIs == null) {
						viewURIs = new LinkedList<URI>();
					}
					

												
					RegistryEntry entry = CentraSiteUtil.getRegistryEntry(Util.createURI(portletUri),conn);
					
					
					br = qm.findAssociations(null, null, entry.getKey().getId(), conceptHasParent);							
					
					
					Collection assocs= br.getCollection();
					
					for(Iterator it = assocs.iterator();it.hasNext();){
						Association assoc = (Association)it.next();
						RegistryObject obj = assoc.getSourceObject();		
						if (obj.toString().contains("CAFView")) {									
							viewURIs.add(Util.createURI((String)obj.getSlot("{http://namespaces.zallador.com/webMethods/metadata}hasURI").getValues().iterator().next()));
						}
						else if (obj.toString().contains("CAFTaskRule")) {
							rulesURIs.add(Util.createURI((String)obj.getSlot("{http://namespaces.zallador.com/webMethods/metadata}hasURI").getValues().iterator().next()));
						}
					}
					
					assetMap.put("CAFView", viewURIs);
					assetMap.put("CAFTaskRule", rulesURIs);
				}
				else if( source.toString().contains("RuleDataModel") ) {																
					List<URI> uris = assetMap.get("RuleDataModel");							
					if(uris == null) {
						uris = new LinkedList<URI>();
					}							
					uris.add(Util.createURI((String)source.getSlot("{http://namespaces.zallador.com/webMethods/metadata}hasURI").getValues().iterator().next()));
					assetMap.put("RuleDataModel", uris);								
				}
				else if( source.toString().contains("RuleEventModel") ) {																
					List<URI> uris = assetMap.get("RuleEventModel");							
					if(uris == null) {
						uris = new LinkedList<URI>();
					}							
					uris.add(Util.createURI((String)source.getSlot("{http://namespaces.zallador.com/webMethods/metadata}hasURI").getValues().iterator().next()));
					assetMap.put("RuleEventModel", uris);								
				} 
				else if( source.toString().contains("DecisionEntity") ) {																
					List<URI> uris = assetMap.get("DecisionEntity");							
					if(uris == null) {
						uris = new LinkedList<URI>();
					}														
					uris.add(Util.createURI((String)source.getSlot("{http://namespaces.zallador.com/webMethods/metadata}hasURI").getValues().iterator().next()));
					assetMap.put("DecisionEntity", uris);																	
			 	} 
				else if( source.toString().contains("RuleAction") ) { 
					List<URI> uris = assetMap.get("RuleAction");							
					if(uris == null) {
						uris = new LinkedList<URI>();
					}														
					uris.add(Util.createURI((String)source.getSlot("{http://namespaces.zallador.com/webMethods/metadata}hasURI").getValues().iterator().next()));
					assetMap.put("RuleAction", uris);
				} 
				else if( source.toString().contains("RuleSet") ) { 
					// RuleSet is tested last, so a source whose text also holds an earlier word,
					// such as RuleAction, is filed under that word instead.
					List<URI> uris = assetMap.get("RuleSet");							
					if(uris == null) {
						uris = new LinkedList<URI>();
					}														
					uris.add(Util.createURI((String)source.getSlot("{http://namespaces.zallador.com/webMethods/metadata}hasURI").getValues().iterator().next()));
					assetMap.put("RuleSet", uris);
				} 
			}
		} catch (JAXRException e) {
            // Only JAXRException is turned into a METException here; runtime failures propagate
            // unchanged.
            e.printStackTrace();
            throw new METException("CentrasitePublisher.2", new Object[] { e.getMessage() }, e, "com.zallador.metadata.publisher.centrasite.messages", getClass().getClassLoader());
		}
		
		CentraSiteUtil.trace(new StringBuilder().append("csp.AssociatedAssetsAssetMap").append(assetMap).toString());
		return assetMap;
	}

	/**
	 * Creates a classification for concept and adds it to entry in memory; a null concept does
	 * nothing. A JAXRException from adding, for example when the classification already exists, is
	 * ignored. Callers lock before calling and save afterwards.
	 */
	private void addClassification(Concept concept, RegistryEntry entry,
			Connection conn) throws JAXRException, InvalidRequestException 
     {
     
		BusinessLifeCycleManager lcManager = conn
				.getRegistryService().getBusinessLifeCycleManager();

		if (concept == null) 

			return;

		Classification classification = lcManager	.createClassification(concept);

		try {
			entry.addClassification(classification);
		}

		catch (JAXRException e) {
			// ignored, e.g. when the classification already exists
		}
	}

	/**
	 * Registry package holding the extracted assets of the current root. getPackageAssets sets it
	 * when a package is stored; otherwise createPackageRootEntry creates it during a publish.
	 * writeAssetAttributes adds extractedAsset targets to it, and retractAssetExtraction empties
	 * it and queues it for deletion. It is reset at the start of each publish and retract.
	 */
	private RegistryEntry packageRootEntry = null;
	

	/**
	 * When publishing (newExtraction not null), makes sure a package root exists, then lets
	 * AssetExtractionDelta compare the current and new extractions, with the connection and info
	 * passed along. For a retract, newExtraction is null and no package is created.
	 */
	private AssetExtractionDelta buildAssetExtractionDelta(AssetExtraction currentExtraction, AssetExtraction newExtraction, Connection conn) throws METException, JAXRException {
		AssetExtractionDelta delta = new AssetExtractionDelta();
		if (newExtraction != null)
		 {
			if (packageRootEntry == null) {
				try {
					// Failure to create the package aborts the publish and marks info for
					// rollback; the message gets the URI that CentraSiteUtil finds in it appended.
					createPackageRootEntry(newExtraction,conn);
				} catch (Exception e) {
					e.printStackTrace(System.out);

					info.setCommit(false);
					throw new METException("MetadataExtractorToolkit.CentrasitePublisher.PublishFailed",
					        new Object[] { modifyErrorMessage(e.getMessage()) }, e,
					        "com.zallador.metadata.publisher.centrasite.messages", getClass()
					                .getClassLoader());
				}
			}

		}
		
			CentraSiteUtil.info("Diffing extractions...");			
			
		delta.buildDelta((AssetExtractionImpl)currentExtraction, (AssetExtractionImpl)newExtraction, conn, info);

			CentraSiteUtil.info("Diffing extractions complete...");
			

		return delta;
	}

	/**
	 * Builds a new BPM Package object named after the root's name attribute, with a HasURI slot
	 * holding rootURI/BPMPackage. It also builds a matching asset with the same name. Both are
	 * recorded as a new entry in info and cached under the package URI, so later steps find the
	 * entry in memory before anything is saved.
	 */
	private void createPackageRootEntry(AssetExtraction newExtraction, Connection conn) throws JAXRException, InvalidRequestException, UnsupportedCapabilityException {
		BusinessLifeCycleManager lcManager = conn.getRegistryService()
				.getBusinessLifeCycleManager();
		RegistryEntry entry =(RegistryEntry)lcManager.createObject("BPM Package");
		
		String value = newExtraction.getRootAsset().getLiteralAttribute(
				"name");
		InternationalString name = lcManager.createInternationalString(value);
		entry.setName(name);
		
		// Uses the CentraSite jaxr namespace for the slot; writeAssetsToAdd falls back to this
		// slot name when an existing entry has no metadata hasURI slot.
		Slot slot= lcManager.createSlot( "{http://namespaces.CentraSite.com/Schema/jaxr}HasURI",
				createBPMPackageURI(newExtraction.getRootAsset()),
				IXsdTypeConstants.XSD_ANYURI.toString());
		entry.addSlot(slot);
		
		// The package asset is created in the new extraction, so it takes part in the diff like
		// any other asset.
		Asset newAsset = newExtraction.createAsset(URI.create(createBPMPackageURI(newExtraction.getRootAsset())), false);
		newAsset.addAttribute("name", IXsdTypeConstants.XSD_STRING, Locale.getDefault().toString(), value);
		
		packageRootEntry = entry;
		
		saveNewEntry(newAsset, packageRootEntry);
		updateRegistryEntryCache(newAsset.getURI(),packageRootEntry);
		
	}

	/**
	 * Copies a registry object's content onto an asset. Name and description become strings in the
	 * default locale, with null values replaced by empty strings. Each value of every slot that
	 * has a data type becomes an attribute. Each association whose target is a non-package entry
	 * becomes one asset-valued attribute, named after the association type's local name, and only
	 * when that type's scheme passes JAXRVocab.checkNamespaces. findAsset resolves the targets and
	 * may create referenced assets.
	 */
	private void fillAssetAttributes(AssetExtraction extraction, 
			Collection<Asset> extractedAssets, Collection<Asset> referencedAssets,
			Asset extractedAsset, RegistryObject regObj) throws METException, JAXRException {

		String jaxrName = regObj.getName().getValue();
		if(jaxrName==null) jaxrName="";
		
		String jaxrDescription = regObj.getDescription().getValue();
		if(jaxrDescription==null) jaxrDescription="";
		
		extractedAsset.addAttribute("name", IXsdTypeConstants.XSD_STRING, Locale.getDefault().toString(), jaxrName);
		extractedAsset.addAttribute("description", IXsdTypeConstants.XSD_STRING, Locale.getDefault().toString(), jaxrDescription);
		
		Collection<Association> associations = regObj.getAssociations();
	
		Collection<Slot> slots = regObj.getSlots();
		for ( Slot slot : slots ) {
			String slotName = slot.getName();
			String dataType = slot.getSlotType();
			// Slots without a data type are skipped because the type URI is needed for the
			// attribute; a slot with values a and b gives two attributes with the same name.
			if(dataType != null && !("".equals(dataType))) {
                Collection<String> values = slot.getValues();
                for(String value : values) {
                	   if(value==null) value="";
                	   extractedAsset.addAttribute(slotName, Util.createURI(dataType), Locale.getDefault().toString(), value);
                }
			}
		}
		
		Iterator<Association> associationsIter = associations.iterator();
		while (associationsIter.hasNext()) {
			Association association = associationsIter.next();
			RegistryObject targetEntry = association.getTargetObject();
			
			try {
				// Package targets are excluded, so BPM package membership never turns into an
				// attribute.
				if (targetEntry instanceof RegistryEntry && (!(targetEntry instanceof RegistryPackage)) /*= not a package object*/) {
					Asset rhs = findAsset(extraction, extractedAssets, referencedAssets, (RegistryEntry)targetEntry);
					if(rhs != null) {
						Concept associationRelation = association.getAssociationType();
						if (associationRelation != null && associationRelation.getClassificationScheme() != null && association.getName() != null) {
							boolean inNamespaces = JAXRVocab.checkNamespaces(associationRelation.getClassificationScheme().toString());
							if (inNamespaces) {
								String val = ((CentraSiteInternationalString)associationRelation.getName()).getLocalStringValue(null);
								if(val != null && !"".equals(val)) { // the name may be missing for unknown types
									extractedAsset.addAttribute(val, rhs);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// A failure on one association is printed and skipped, so the remaining
				// associations are still read.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds one type per classification whose scheme passes JAXRVocab.checkNamespaces and whose
	 * concept name CentraSiteUtil can resolve; other classifications are ignored.
	 */
	private void fillAssetTypes(Asset extractedAsset, RegistryObject regObj) throws JAXRException {
		Collection<Classification> classifications = regObj
				.getClassifications();

		Iterator<Classification> iter = classifications.iterator();
		while (iter.hasNext()) {
			Classification classification = iter.next();
			if (classification != null && classification.getClassificationScheme() != null) {
				String sName = CentraSiteUtil.getConceptName(classification);
				boolean inNamespaces = JAXRVocab.checkNamespaces(classification.getClassificationScheme().toString());
				if (inNamespaces && sName != null) {
					extractedAsset.addType(sName);
				}
			}
		}
	}
	
	/**
	 * Removes every asset found in both collections from both, so an asset the delta would delete
	 * and add again is neither retracted nor recreated. Example: deleting {A,B} and adding {B,C}
	 * becomes deleting {A} and adding {C}.
	 */
	private void filterOutDuplicateAssets(Collection<Asset> assetsToDelete, Collection<Asset> assetsToAdd) {
		Collection<Asset> assetsInBothAddAndDelete = new HashSet<Asset>();
		
		for (Asset asset : assetsToAdd) {
			if(assetsToDelete.contains(asset)) {
				assetsInBothAddAndDelete.add(asset);
			}
		}
		
		// Removal happens in a second loop, because removing from assetsToAdd while iterating it
		// would break the iteration.
		for (Asset asset : assetsInBothAddAndDelete) {
			
			assetsToDelete.remove(asset);
			assetsToAdd.remove(asset);
		}		
	}

	/**
	 * Turns a registry entry into an asset. It returns null when the entry has no readable URI.
	 * Otherwise it returns the matching asset from extractedAssets, then from referencedAssets,
	 * and failing both it creates a referenced asset in the extraction, adds it to
	 * referencedAssets and caches its entry. If creation throws, the exception is swallowed and
	 * null is returned.
	 */
	private Asset findAsset(AssetExtraction extraction, Collection<Asset> extractedAssets,
			Collection<Asset> referencedAssets, RegistryEntry entry) throws JAXRException {
		
		URI uri = CentraSiteUtil.getURI(entry);

		if (uri == null) {
			return null;
		}
		Asset asset = getAsset(extractedAssets, uri);
		if (asset == null) {
			asset = getAsset(referencedAssets, uri);
			if (asset == null) {
				try {
					asset = extraction.createAsset(uri, true);
					referencedAssets.add(asset);
					updateRegistryEntryCache(uri, entry);
				} catch (Exception e) {
					// the asset cannot be created; it is skipped
				}
			}
		}
		return asset;
	}

	/**
	 * Linear search by URI equality that skips null assets and assets without a URI; returns the
	 * first match or null.
	 */
	private Asset getAsset(Collection<Asset> extractedAssets, URI uri) {
		Iterator<Asset> iter = extractedAssets.iterator();
		while (iter.hasNext()) {
			Asset asset = iter.next();
			
			if (asset != null && asset.getURI() != null && asset.getURI().equals(uri)) {
				return asset;
			}
		}
		return null;
	}

	/**
	 * True when any of the asset's types is listed in JAXR_SERVICE_TYPES.
	 */
	private boolean isService(Collection<String> types) {
		
		Iterator<String> iter = types.iterator();
		while (iter.hasNext()) {
			String type = iter.next();
			if (JAXR_SERVICE_TYPES.contains(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removal runs as attributes, types, then assets, and addition as assets, types, then
	 * attributes. New entries must be in the new-asset map of info before types and attributes can
	 * be attached to them, and removals clear old content before anything is written again.
	 */
	private void publishAssetExtractionDelta(AssetExtractionDelta delta, Connection conn) throws Exception {
		Collection<AssetExtractionDelta.Attribute> attributesToDelete = delta.getAttributesToDelete();
		Collection<AssetExtractionDelta.Type> typesToDelete = delta.getTypesToDelete();
		Collection<Asset> assetsToDelete = delta.getAssetsToDelete();
		Collection<AssetExtractionDelta.Attribute> attributesToAdd = delta.getAttributesToAdd();
		Collection<AssetExtractionDelta.Type> typesToAdd = delta.getTypesToAdd();
		Collection<Asset> assetsToAdd = delta.getAssetsToAdd();
		
		// Assets that appear in both sets are dropped from both first, so no entry is retracted
		// and recreated in the same publish.
		filterOutDuplicateAssets(assetsToDelete, assetsToAdd);
		
			CentraSiteUtil.debug("csp.removingAttributesTypesAssets");
		
		removeAssetAttributes(attributesToDelete, conn);
		removeAssetTypes(typesToDelete, conn);
		removeAssets(assetsToDelete, conn);
		
			CentraSiteUtil.debug("csp.writingAttributesTypesAssets");
		
		writeAssetsToAdd(assetsToAdd, conn);
		writeAssetTypesToAdd(typesToAdd, conn);
		writeAssetAttributes(attributesToAdd, conn);
		
			CentraSiteUtil.debug("csp.completedWrite");
		
	}

	/**
	 * Classifies each target entry with the concept for its type name. The entry comes from the
	 * new-asset map when it was created in this publish, otherwise from the cache. An entry
	 * already classified with that concept is left alone; otherwise it is locked, classified and
	 * queued for saving.
	 */
	private void writeAssetTypesToAdd(Collection<AssetExtractionDelta.Type> typesToAdd, Connection conn) throws JAXRException {
		
		Map<Asset, RegistryEntry> addedAssetMap = info.getNewAssetsMap();
						
			
		Iterator<AssetExtractionDelta.Type> iter = typesToAdd.iterator();
		
		while (iter.hasNext()) {
			
			AssetExtractionDelta.Type type = iter.next();
			
			
				CentraSiteUtil.trace("csp.AssetTypesToAdd", type);
			
			// Types named service, ignoring case, are not added as classifications.
			if(type.equalsIgnoreCase("service")){
				continue;
			}
			
			

			// we are either adding the type to a "new" entry, or to a pre-existing entry.
			RegistryEntry entry = addedAssetMap.get(type.getAsset());
			// An existing entry is queued for saving even when no classification is added below.
			if (entry == null) {
				entry = getRegistryEntryFromCache(type.getAsset().getURI());
				save(entry);
			}

			Concept concept = CentraSiteUtil.getWMClassificationConcept(type.getType(),conn.getRegistryService().getBusinessQueryManager());

			if (concept != null) {
				String conceptId = concept.getKey().getId();
				// The check uses the concept key, so publishing the same type again adds no second
				// classification.
				if (entry != null && !((CentraSiteRegistryObject)entry).isClassifiedWith(conceptId)) {
					lock(entry);
					addClassification(concept, entry, conn);	
					save(entry);
				} 
			}
					
		}

	}

	/**
	 * For each asset that has a cached entry, the entry is locked and its associations and the
	 * entry itself are queued for deletion. For an ESBWSDProviderAsset, the JAXR service
	 * registered under its URI is queued as well. Assets without a cached entry are skipped. The
	 * actual retraction happens in disconnectFromBackend.
	 */
	private void removeAssets(Collection<Asset> assetsToDelete, Connection conn) throws JAXRException  {
		
		
			CentraSiteUtil.debug("csp.AssetsToDelete", assetsToDelete);
		

		Iterator<Asset> iter = assetsToDelete.iterator();

		while (iter.hasNext()) {
			Asset asset = iter.next();
			
			
				CentraSiteUtil.trace("csp.DeletingAsset", asset);
			

			
			RegistryEntry regEntry = getRegistryEntryFromCache(asset.getURI());
			
			if (regEntry != null) {
				// lock throws METException and marks info for rollback when the entry cannot be
				// locked, which stops the whole delta.
				lock(regEntry);
				Collection<Association> assocsToDelete = regEntry.getAssociations();
				
				deleteAssociations(assocsToDelete);
				deleteObject(asset, regEntry);				
				
				if (asset.getTypes().contains("ESBWSDProviderAsset")) {					
					Service entry = CentraSiteUtil.getJAXRServiceEntry(asset.getURI(), conn);
					if (entry != null) {
						
							CentraSiteUtil.trace("csp.DeletingAssociatedService", entry.getKey().getId());
						
						deleteService(entry);			    
					}
				}
			}
		}
	}

	/**
	 * For each type to delete, removes the first classification on the cached entry whose value
	 * equals the type name. Types that JAXRVocab lists as object types are kept. The entry is
	 * locked and queued for saving even when no classification matches or the removal is skipped.
	 */
	private void removeAssetTypes(Collection<AssetExtractionDelta.Type> typesToDelete, Connection conn) throws JAXRException {
		
		Iterator<AssetExtractionDelta.Type> iter = typesToDelete.iterator();
		while (iter.hasNext()) {
			AssetExtractionDelta.Type type = iter.next();
			
			// The RegistryObject base types are not removed.
			if (isRegistryObjectType(type)) {
				continue;
			}
			
				CentraSiteUtil.trace("csp.AssetTypesToDelete", type);
			
			Asset asset = type.getAsset();
			RegistryEntry entry = getRegistryEntryFromCache(asset.getURI());
			
			lock(entry);
			
			CentraSiteUtil.debugMessage(Messages.getString("CentrasitePublisher.26") + type + Messages.getString("CentrasitePublisher.27") + type.getType());	
			
			
			// Find the existing classification of the entry and remove that one
			Collection classifications = entry.getClassifications();
			
			Iterator iter2 = classifications.iterator();
			
			Classification classification = null;
				
			while(iter2.hasNext()){
				Classification c = (Classification)iter2.next();
			
				// Stops at the first match, so at most one classification is removed per type.
				if (c!= null && c.getValue()!= null && c.getValue().equals(type.getType())) {
				    classification=c;
				    break;
				} 		
				
				CentraSiteUtil.debugMessage(Messages.getString("CentrasitePublisher.0") + c.getValue() + Messages.getString("CentrasitePublisher.1") + CentraSiteUtil.getConceptName(c));
			}
				
			
			// A matching classification that is itself classified with this fixed concept key is
			// kept.
			if(classification != null && !((CentraSiteRegistryObject)classification).isClassifiedWith("uddi:054b1e91-0160-11dd-a6f1-98ffe58bead2")) {

				entry.removeClassification(classification);												
			}
			save(entry);	
			
			
		}
	}

	/**
	 * Types found here are base object types, which removeAssetTypes never strips from an entry.
	 */
	private boolean isRegistryObjectType(AssetExtractionDelta.Type type) {
		return JAXRVocab.getObjectTypes().contains(type);
	}

	
	
	/**
	 * Undoes each attribute to delete on the subject's cached entry. A literal value removes the
	 * slot named by the predicate, but only for slots JAXRVocab knows and does not mark as
	 * required. An asset value removes the first association of the source whose type value equals
	 * the predicate and whose target equals the target's cached entry.
	 */
	private void removeAssetAttributes(Collection<AssetExtractionDelta.Attribute> attributes, Connection conn) throws JAXRException {
		
		Iterator<AssetExtractionDelta.Attribute> iter = attributes.iterator();

		
		while (iter.hasNext()) {
			AssetExtractionDelta.Attribute attribute = iter.next();
			
				CentraSiteUtil.trace("csp.AttributesToDelete", attribute);
			
			Asset sourceAsset = attribute.getSubject();
			RegistryEntry sourceEntry = getRegistryEntryFromCache(sourceAsset.getURI());
			String predicateName = attribute.getPredicate();

			AttributeValue targetValue = attribute.getValue();
			
			if (targetValue instanceof Literal) {
				String slotName = predicateName;
				
				// Name, description, unknown predicates and required slots are kept even when the
				// new extraction no longer has them.
				if (JAXRVocab.getSlots().contains(slotName) && !JAXRVocab.getRequiredSlots().contains(slotName)) {
					lock(sourceEntry);
					sourceEntry.removeSlot(slotName);
					save(sourceEntry);
				}
			} else {
				RegistryEntry targetEntry = getRegistryEntryFromCache(((Asset)targetValue).getURI());
				
				CentraSiteUtil.debugMessage(Messages.getString("CentrasitePublisher.29") + predicateName);	
				
				if (sourceEntry != null) {
					Collection<Association> associations = sourceEntry.getAssociations();
				
					Iterator<Association> iter2 = associations.iterator();
					
					while(iter2.hasNext()){

						Association association = iter2.next();
						Concept assocConcept = association.getAssociationType();
						
						CentraSiteUtil.debugMessage(Messages.getString("CentrasitePublisher.30") + assocConcept.getValue() + " " + assocConcept + Messages.getString("CentrasitePublisher.32") + assocConcept.getValue());	
						
						RegistryObject assocTargetEntry = association.getTargetObject();
						
						// The loop breaks after the first match, so one attribute removes at most
						// one association, and the entry is locked only when something is removed.
						if (predicateName.equals(assocConcept.getValue()) && (targetEntry != null) && targetEntry.equals(assocTargetEntry)) {							
							lock(sourceEntry);
							deleteAssociation(association);
							save(sourceEntry);
							break;
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Replaces the map instead of clearing it, dropping every entry from the previous publish or
	 * retract.
	 */
	private void resetRegistryEntryCache() {
		registryEntryCache = new HashMap<URI, RegistryEntry>();	
	}

	
	/**
	 * Removes what is stored for assetURI. It rebuilds the current extraction, diffs it against a
	 * null new extraction, detaches and queues the BPM package if one exists, and applies the
	 * delta to info. It returns the retracted extraction, or null when assetURI is null or nothing
	 * is stored. The changes take effect in disconnectFromBackend.
	 */
	@Override
	public AssetExtraction retractAssetExtraction(URI assetURI)
           throws METException {   

    	CentraSiteUtil.info("csp.RetractRootAsset", assetURI);

        AssetExtraction currentExtraction = null;

        try {        	
        	resetRegistryEntryCache();
        	// Cleared so that it holds only a package found by getCurrentAssetExtraction below;
        	// with a null new extraction, buildAssetExtractionDelta never creates one.
        	packageRootEntry = null;
        	CentraSiteUtil.debug("csp.RetrievingCurrentExtraction");
        	if(assetURI != null)
        		currentExtraction = getCurrentAssetExtraction(assetURI,conn);

            if (currentExtraction == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            info.setCommit(false);
            throw new METException("MetadataExtractorToolkit.CentrasitePublisher.RetractFailed", new Object[] { e.getMessage() },
                    e, "com.zallador.metadata.publisher.centrasite.messages", getClass().getClassLoader());
        }

        try {
            if (currentExtraction == null)

            	CentraSiteUtil.debug("csp.NoExistingExtraction");

            CentraSiteUtil.debug("csp.BuildingDelta");


            AssetExtractionDelta delta = buildAssetExtractionDelta(currentExtraction, null, conn);
            // add package root asset to the set to be deleted
            if (packageRootEntry != null) {
                
                // The package's members are detached and the emptied package is queued for saving.
                // The package asset, created with the package URI, then joins the delta's
                // deletions; removeAssets finds its entry because getPackageAssets cached the
                // package under that URI.
                Set<RegistryEntry> packageObjects = ((RegistryPackage)packageRootEntry).getRegistryObjects();
                ((RegistryPackage)packageRootEntry).removeRegistryObjects(packageObjects);
                save(packageRootEntry);
                Collection<Asset> toDelete = delta.getAssetsToDelete();
                
                Asset packageRootAsset = currentExtraction.createAsset(
                        URI.create(createBPMPackageURI(currentExtraction.getRootAsset())), false);
                
                toDelete.add(packageRootAsset);
            }

            CentraSiteUtil.debug("csp.PublishingDelta");

            publishAssetExtractionDelta(delta, conn);

            CentraSiteUtil.info("csp.PublishCompleteSuccessful", assetURI);

            return currentExtraction;
        } catch (Exception e) {
            e.printStackTrace();
            info.setCommit(false);
            throw new METException("MetadataExtractorToolkit.CentrasitePublisher.RetractFailed", new Object[] { e.getMessage() },
                    e, "com.zallador.metadata.publisher.centrasite.messages", getClass().getClassLoader());
        }

    }
	
	/**
	 * Sets the entry's name and description from the asset's name and description literals.
	 * Without a name attribute, an entry whose current local name is empty gets the asset URI as
	 * its name. A CAFAsset without an assetName attribute gets an assetName slot holding its URI,
	 * unless the entry already has a non-empty one.
	 */
	private void setRegistryEntryName(AssetImpl asset, RegistryEntry entry, BusinessLifeCycleManager lcManager) throws JAXRException {
		
		Collection<AssetAttribute> attributes = asset.getAttributes();

        boolean nameSet=false;
        boolean hasAssetName = false;
        
		Iterator<AssetAttribute> iter = attributes.iterator();
		
		while (iter.hasNext()) {
			AssetAttribute attribute = iter.next();
			String attrName = attribute.getAttributeName().toString();
			if (attrName.equals("name")) {
                // Casts to Literal, so name and description attributes must hold literal values.
                String value = ((Literal) attribute.getValue()).getValue();                                
                InternationalString name = lcManager.createInternationalString(value);
                entry.setName(name);
                nameSet=true;
			}
			else if(attrName.equals("description")) {
				entry.setDescription(
						lcManager.createInternationalString(((Literal) attribute.getValue()).getValue())
						);
			} else if (attrName.equals("{http://namespaces.zallador.com/webMethods/metadata}assetName")) {
                hasAssetName = true;
            } else if (attrName.equals("{http://namespaces.zallador.com/webMethods/metadata}nsName")) {
            } 
                		
		}
        // An existing non-empty name is kept, so an entry is renamed to its URI only when it has
        // no name at all.
        if(!nameSet) {
            CentraSiteInternationalString csPrevName = (CentraSiteInternationalString)entry.getName();
            String prevName =   csPrevName.getLocalStringValue(null);
            if(prevName==null || prevName.length()==0)
                entry.setName(lcManager.createInternationalString(asset.getURI().toString()));
        }
        if (!hasAssetName && asset.getTypes().contains("CAFAsset")) {       
            // Add an assetName slot unless the entry already has one
            String prevAssetName = null;
            try {
                // getSlot returns null for a missing slot and the chained call then throws
                // NullPointerException; catching it leaves prevAssetName null.
                prevAssetName = (String)entry.getSlot("{http://namespaces.zallador.com/webMethods/metadata}assetName").getValues().iterator().next();
                } catch (NullPointerException e) {}
                
            if(prevAssetName == null || prevAssetName.length()==0) {
                String val = asset.getURI().toString();
                Slot slot = lcManager.createSlot("{http://namespaces.zallador.com/webMethods/metadata}assetName", val, IXsdTypeConstants.XSD_ANYURI.toString());
                entry.addSlot(slot);
            }
        }

	}
	
	/**
	 * Adds a slot typed anyURI, named slotName, holding uriStr.
	 */
	private void setHasURISlot(String uriStr, String slotName, RegistryEntry entry, BusinessLifeCycleManager lcManager) throws JAXRException {
		Slot slot = lcManager.createSlot(slotName, uriStr, IXsdTypeConstants.XSD_ANYURI.toString());
		entry.addSlot(slot);
	}
	
	/**
	 * Chooses the slot that holds the asset's URI. Packages get none here. Assets whose object
	 * type, without namespace, is listed by getISObjectTypes or getCSObjectTypes use the
	 * CentraSite Schema HasURI name. All others use the metadata hasURI name.
	 */
	private void setHasURISlot(AssetImpl asset, RegistryEntry entry, BusinessLifeCycleManager lcManager) throws JAXRException {
		String slotName = "{http://namespaces.zallador.com/webMethods/metadata}hasURI";
		if(entry instanceof RegistryPackage) {
			return;
		} else if(JAXRVocab.getISObjectTypes().contains(JAXRVocab.removeNS(CentraSiteUtil.getObjectType(asset)))
				|| JAXRVocab.getCSObjectTypes().contains(JAXRVocab.removeNS(CentraSiteUtil.getObjectType(asset)))) {
			slotName = "{http://namespaces.CentraSite.com/Schema}HasURI";
		}
		
		setHasURISlot(asset.getURI().toString(), slotName, entry, lcManager);
	}

	/**
	 * Writes each attribute to add onto its subject's entry; subjects with no entry are skipped.
	 * Literals set the name, description or user version, are ignored for Implements and Uses, and
	 * otherwise become a slot typed with the literal's data type. Asset values are first tried as
	 * a CentraSite relationship attribute of the subject's object type. If that fails, one
	 * association per matching target is created instead, except for extractedAsset, whose targets
	 * become members of the package root.
	 */
	private void writeAssetAttributes(Collection<AssetExtractionDelta.Attribute> attributes, Connection conn) throws Exception {
		BusinessLifeCycleManager lcManager = conn.getRegistryService().getBusinessLifeCycleManager();

		Map<Asset, RegistryEntry> addedAssetMap = info.getNewAssetsMap();
		Iterator<AssetExtractionDelta.Attribute> iter = attributes.iterator();

		while (iter.hasNext()) {
			AssetExtractionDelta.Attribute attribute = iter.next();
			
			CentraSiteUtil.trace("csp.AttributesToAdd", attribute);
			
			AssetImpl sourceAsset = (AssetImpl) attribute.getSubject();
			String predicateName = attribute.getPredicate();
			AttributeValue targetValue = attribute.getValue();
			// Entries created by writeAssetsToAdd are found only in the new-asset map, so it is
			// checked before the cache.
			RegistryEntry sourceEntry = addedAssetMap.get(sourceAsset);
			
			if (sourceEntry == null)
				sourceEntry = getRegistryEntryFromCache(sourceAsset.getURI());

			if(sourceEntry == null)
				continue;
			if (targetValue instanceof Literal) {
				String slotName = predicateName;
				if (slotName.equals("name")) {
					lock(sourceEntry);
					sourceEntry.setName(
							lcManager.createInternationalString(((Literal) targetValue).getValue().toString())
					);
					save(sourceEntry);
				}
				else if (slotName.equals("description")) {
					lock(sourceEntry);
					sourceEntry.setDescription(
							lcManager.createInternationalString(((Literal) targetValue).getValue().toString())
					);
					save(sourceEntry);
				}
				else if (slotName.equals("{http://namespaces.CentraSite.com/Schema}userVersion")) {
					lock(sourceEntry);
					sourceEntry.setUserVersion(((Literal) targetValue).getValue().toString());
					save(sourceEntry);
				}				
				else if (slotName.equals("Implements") || slotName.equals("Uses")) {
					; // literal Implements and Uses values are not written as slots
				}
				else {					
					// Any other predicate becomes a slot of that name; for example, predicate p
					// with literal 5 of type xsd:int gives slot p holding 5 typed with the xsd:int
					// URI.
					Slot slot = lcManager.createSlot(slotName, 
							((Literal) targetValue).getValue(), 
							((Literal) targetValue).getDataType().toString()
					);
					lock(sourceEntry);
					sourceEntry.addSlot(slot);
					save(sourceEntry);
				}
			} else {
				// Resolves targets in this order: entry created in this publish, cached entry,
				// then a registry search by asset through findRegistryEntries, which can return
				// several matches.
				RegistryEntry targetEntry = addedAssetMap.get((AssetImpl)targetValue);
				Collection<RegistryEntry> matchingTargetEntries = new HashSet<RegistryEntry>();
				if (targetEntry == null) {
					targetEntry = getRegistryEntryFromCache(((AssetImpl)targetValue).getURI());
					if(targetEntry == null) {						
						matchingTargetEntries = CentraSiteUtil.findRegistryEntries((Asset)targetValue, conn);
					}
					else {
						matchingTargetEntries.add(targetEntry);
					}
				}
				else {
					matchingTargetEntries.add(targetEntry);
				}
				
				Collection<RegistryObject> targets = new LinkedList<RegistryObject>();
				CentraSiteRelationShipAttribute csAttribute = null;
				
				for(RegistryObject o : matchingTargetEntries) {
					targets.add(o);
				}
				
				// Locked before the relationship attempt, because createRelationshipAttribute
				// changes the source object in place.
				lock(sourceEntry);

				// keepExisting is true, so the targets are appended to the current relationship
				// values; an exception or a null result leads to plain associations below.
				try {
					/*
					 * Try creating relationship to see if this 
					 * predicate is 'relationShipfied'.
					 */
					csAttribute = createRelationshipAttribute((CentraSiteRegistryObject)sourceEntry, sourceEntry.getObjectType().getValue(), predicateName, targets, true);
				} catch (Exception ex) {
					// Ignore.
				}
				
				if (csAttribute != null) {
					save(sourceEntry);
				}
				else {	
					// Looked up once per attribute from the predicate name and shared by all
					// matching targets.
					Concept assocConcept = CentraSiteUtil.getAssociationConcept(predicateName, conn.getRegistryService().getBusinessQueryManager());

					/*
					 * The predicate is no relationship attribute of the source type,
					 * so plain associations are created instead.
					 */
					
					for (RegistryEntry matchingRegEntry : matchingTargetEntries) {
						 Association assoc = lcManager.createAssociation(matchingRegEntry, assocConcept);			
						
						 // extractedAsset links are expressed as membership in the BPM package,
						 // not as associations.
						 if (predicateName.equals("extractedAsset")) {
							 // Target entries that are packages themselves are not added, so no
							 // package is placed inside the package root.
							 if(!(matchingRegEntry instanceof RegistryPackage)) {
								 ((RegistryPackage)packageRootEntry).addRegistryObject(matchingRegEntry);
								 save(packageRootEntry);
								 save(sourceEntry);
							 }
						 } else { 
							 // Both the source entry and the new association are queued for
							 // saving.
							 sourceEntry.addAssociation(assoc);
							 save(sourceEntry);
							 save(assoc);
						 }
					}					
				}
			}
		}
	}
	
	/**
	 * Sets the relationship attribute named relationshipName of the given
	 * CentraSite object to the target objects, optionally keeping the
	 * existing values.
	 * @param ro the source object
	 * @param type the object type of the source object
	 * @param relationshipName the name of the relationship attribute
	 * @param targetROs the target objects
	 * @param keepExisting whether the current targets are kept
	 * @return the relationship attribute, or null if it could not be set
	 * @throws JAXRException 
	 */
	public CentraSiteRelationShipAttribute createRelationshipAttribute(
			CentraSiteRegistryObject ro, String type, String relationshipName,
			Collection<RegistryObject> targetROs, boolean keepExisting)	throws JAXRException {
		// Reads the type description for type and returns null when the registry has none. The
		// relationship attribute is matched by exact name; when none matches, attribute stays null
		// and is passed on to the get and set calls below.
		RegistryService regService = conn.getRegistryService();
		CentraSiteQueryManager cqm = (CentraSiteQueryManager) regService.getBusinessQueryManager();
		CentraSiteTypeDescription td = cqm.getTypeDescription(type);
		
		if (td == null)
			return null;
		CentraSiteRelationShipAttribute attribute = null;
		
		for (CentraSiteRelationShipAttribute ca : (Collection<CentraSiteRelationShipAttribute>) td.getRelationShipAttributes()) {
			if (ca.getName().equals(relationshipName)) {
				attribute = ca;
				break;
			}
		}
		
		// Copies targetROs into a new list, so appending the existing values does not change the
		// caller's collection.
		Collection<RegistryObject> tros = new ArrayList<RegistryObject>();
		tros.addAll(targetROs);
		
		if (keepExisting) {
			try {
				tros.addAll(ro.getRelationShipValue(attribute));
			} catch (Exception ex) {
				// A failure to read the current values returns null instead of overwriting them
				// with only the new targets.
				return null;
			}
		}
		try {
			ro.setRelationShipValue(attribute, tros);
			return attribute;
		} catch (Exception ex) {
			CentraSiteUtil.debug("csp.errorAddingRelationshipValue", ex);
			ex.printStackTrace(System.out);
			return null;
		}
	}

	// Given an association concept, get the "forward" label of the association,
	// i.e. the name of the classifying concept below the forward label node.
		
	private String getForwardLabel(Concept associationTypeConcept)
			throws JAXRException {
		// Returns the local name of the first classifying concept whose parent has this fixed key,
		// or null when no classification has one.
		Collection<Classification> classifications = associationTypeConcept.getClassifications();
		
		
		Iterator<Classification> iter = classifications.iterator();
		
		while(iter.hasNext()){
			Classification classification = iter.next();
			Concept concept = classification.getConcept();
			if ((concept != null) && 
			 "uddi:e3105ca4-8659-11de-bcfb-c46151519f95".equals(concept.getParent().getKey().getId())) {
			 CentraSiteInternationalString name = (CentraSiteInternationalString) concept.getName();
			 return name.getLocalStringValue(null);
			}
		}
		return null;
	}




	/**
	 * Finds the key of the association on the source's object type concept that is named
	 * attributeName and points at targetType, then stores it in CentraSiteCache. The cache key is
	 * the object type value and attributeName joined by a colon, for example Service:uses.
	 * Associations whose target has one fixed key are searched one level deeper, through that
	 * target's associations. A miss is stored as well, with a null value.
	 */
	private String getAttributeKey(RegistryObject source, String attributeName, Concept targetType) throws JAXRException {
		Concept sourceConcept = source.getObjectType();	
		String cacheKey = new StringBuilder().append(sourceConcept.getValue()).append(":").append(attributeName).toString();
		Collection assocCollection = sourceConcept.getAssociations();
		Iterator assocIterator = assocCollection.iterator();
		String attributeKey = null;

		try { 
			attributeKey = (String)CentraSiteCache.getCachedValue(CentraSiteCache.CacheType.ATTRIBUTE_KEY, cacheKey);
		} catch (CentraSiteCache.KeyNotFoundException ex) {
			// Stops at the first match, because attributeKey is no longer null once it is found.
			while(assocIterator.hasNext() && attributeKey == null) {
				Association assoc = (Association)assocIterator.next();
				RegistryObject targetObject = assoc.getTargetObject();
				
				if("uddi:474e1904-69ad-9a6b-11c2-fc8e41c64350".equals(targetObject.getKey().getId())) { // try children
					Collection childAssociations = targetObject.getAssociations();
					Iterator childIter = childAssociations.iterator();
				
					while(childIter.hasNext() && attributeKey == null) {
						Association childRo = (Association)childIter.next();
						CentraSiteInternationalString csAssocName = (CentraSiteInternationalString)assoc.getName();
						String assocName = csAssocName.getLocalStringValue(null);
						
						if(assocName != null && assocName.length()>0 && assocName.equals(attributeName) && (targetType.getKey().getId().equals(childRo.getTargetObject().getKey().getId()))) {
							attributeKey = childRo.getKey().getId();
							CentraSiteCache.cache(CentraSiteCache.CacheType.ATTRIBUTE_KEY, cacheKey, attributeKey);
						}
						
					}
				} else {
					CentraSiteInternationalString csAssocName = (CentraSiteInternationalString)assoc.getName();
					String assocName = csAssocName.getLocalStringValue(null);
					if(assocName != null && assocName.length()>0 && assocName.equals(attributeName) && (targetType.getKey().getId().equals(targetObject.getKey().getId()))) {
						attributeKey = assoc.getKey().getId();
						CentraSiteCache.cache(CentraSiteCache.CacheType.ATTRIBUTE_KEY, cacheKey, attributeKey);
					}
				}
			}
			
			// Stores the miss under the same key, so the result of the search is recorded whether
			// or not a key was found.
			if(attributeKey == null) {
				CentraSiteCache.cache(CentraSiteCache.CacheType.ATTRIBUTE_KEY, cacheKey, attributeKey);
			}
		}
		return attributeKey;
	}


	/**
	 * Creates or reuses a registry entry for each asset to add, registers the WSDL of service
	 * assets, then sets the entry's name and URI slot. Existing entries come from the cache or,
	 * for referenced assets, from a registry search. The first match is reused, locked and its URI
	 * slot rewritten, unless it has one fixed classification. Without a match, an entry made
	 * earlier in this publish is reused, or else a new one is created. At the end, extracted WS
	 * operations and connector services are linked by name to the JAXR operations from the WSDL
	 * registration.
	 */
	private void writeAssetsToAdd(Collection<Asset> assetsToAdd, Connection conn) throws JAXRException, WSDLException, IOException {
		

		Iterator<Asset> iter = assetsToAdd.iterator();
		RegistryService rservice = conn.getRegistryService();
		BusinessLifeCycleManager lcManager = rservice
				.getBusinessLifeCycleManager();
		BusinessQueryManager bqManager = rservice
		.getBusinessQueryManager();
		/*
		 * Keeps the list of JAXR Operations that were registered during creation of 
		 * JAXR equivalents for WSDL Operations. These will be used to link WS* Operation
		 * assets to those JAXR Operations.
		 */
		Collection<RegistryObject> svcOperations = new HashSet();
		// Taken from the first asset; it supplies the asset list for the operation-linking pass
		// after the loop.
		AssetExtraction  parentExtraction = null;
		
		while (iter.hasNext()) {
			AssetImpl asset = (AssetImpl) iter.next();
			if (parentExtraction == null) {
				parentExtraction = asset.getOwningExtraction();
			}
			
			CentraSiteUtil.debug("csp.AssetsToAdd", asset);

			Collection<String> types = asset.getTypes();
			RegistryEntry entry = null;
			String type = CentraSiteUtil.getObjectType(asset);
			
			// An asset that CentraSiteUtil cannot map to an object type is created as a plain
			// RegistryEntry.
			if(type==null) type = "RegistryEntry";

            /* 
             * match based on URI.
             */
            
            
            Collection<RegistryEntry> prevRegEntries = new LinkedList<RegistryEntry>();
            RegistryEntry regEntryFromCache = getRegistryEntryFromCache(asset.getURI());
			if (regEntryFromCache != null) {
				prevRegEntries.add(regEntryFromCache);
			} else if (regEntryFromCache == null && asset.isReferencedAsset()) {
				// Only referenced assets are searched for in the registry; a non-referenced asset
				// without a cached entry is treated as new.
				prevRegEntries = CentraSiteUtil.findRegistryEntries(asset, conn);
			}
			
            if (!prevRegEntries.isEmpty()) {

            	Iterator iterator = prevRegEntries.iterator();
				if (iterator.hasNext()) {
					RegistryEntry pre = (RegistryEntry) iterator.next();
					// A match with this classification is not overwritten; the asset gets a
					// separate new entry instead.
					if (((CentraSiteRegistryObject) pre).isClassifiedWith("uddi:c1200a69-c269-11dd-8fdb-fa7b17b5b180")) {
						// These are objects that shouldn't be overwritten.
						entry =  (RegistryEntry) lcManager.createObject(type);
						saveNewEntry(asset, entry);
					}
					else {
						CentraSiteUtil.debug(Messages.getString("CentrasitePublisher.35"));
						lock(pre);
						
						// Uses the metadata hasURI slot if present, otherwise the CentraSite jaxr
						// HasURI slot, and replaces its values with just the asset URI; if neither
						// slot exists, no URI is written here.
						Slot slotURI = pre.getSlot( "{http://namespaces.zallador.com/webMethods/metadata}hasURI");
						if (slotURI == null) {
							slotURI = pre.getSlot( "{http://namespaces.CentraSite.com/Schema/jaxr}HasURI");
						}						 					
											
						String assetURI = asset.getURI().toString();						
						ArrayList<String> slotValues = new ArrayList<String>();
						slotValues.clear();
						slotValues.add(assetURI);
						if(slotURI != null)
							slotURI.setValues(slotValues);
						save(pre);
						// Caching lets later type and attribute writes in this publish find the
						// reused entry.
						updateRegistryEntryCache(asset.getURI(), pre);
						entry = pre;
					}
				}

			} else {
				/*
				 * See whether something has been added already.
				 */
                entry = info.getNewAssetsMap().get(asset);
                
				// A URI that contains BPMPackage anywhere gets no entry here, because the package
				// root is found or created separately; entry then stays null and the name and URI
				// steps below are skipped.
				if(entry == null && !asset.getURI().toString().contains("BPMPackage")){

					entry =  (RegistryEntry) lcManager.createObject(type);
					saveNewEntry(asset, entry);
					// The new entry is both recorded as new and queued for saving.
					save(entry);
				} 
            }
				
			if (isService(types)) {
				CentraSiteUtil.debug(Messages.getString("CentrasitePublisher.37"));
				boolean isProvider = true;
				
				// An ESBWSDConsumerAsset is registered but gets no Implements association; every
				// other service type counts as a provider.
				if (types.contains("ESBWSDConsumerAsset")) {
					isProvider = false;
				}
				
				// Without a wsdlSourceURI literal, no service is registered for the asset.
				String wsdlURI = getWSDLURI(asset);
				if (wsdlURI != null) {
					JAXRAccessor jaxrAccessor = new JAXRAccessor((CentraSiteConnection)conn);
					
					try {
						WebServiceRegistrator wr = new WebServiceRegistrator(wsdlURI, jaxrAccessor);
						wr.setOrganization(this.getUsersOrganization(rservice));
						
						CentraSiteUtil.trace("csp.AssetsToAddRegisteringService");
						
						WebServiceObjects objs = wr.getObjects();
						// The registrator's results are queued like any other change: import
						// objects to save, remove objects and WebDAV resources to delete at
						// commit.
						save(objs.getImportObjects());
						deleteObjects(objs.getRemoveObjects());
						deleteRepositoryObjects(objs.getRemoveWebdav());
						Collection<Service> regObjs = wr.getRegisteredServiceObjects();
						// Uses the first registered service and reloads it by key, so the
						// association targets the registry's copy of the service.
						RegistryEntry serviceEntry = regObjs.iterator().next();
						Key key = serviceEntry.getKey();
						serviceEntry = (RegistryEntry) bqManager.getRegistryObject(key.getId());
						
						if (isProvider) {
							Concept assocConcept = CentraSiteUtil.getAssociationConcept("Implements", bqManager);
							Association assoc = lcManager.createAssociation(serviceEntry, assocConcept);
							entry.addAssociation(assoc);
							save(assoc);
							save(entry);
						}
						
						/*
						 * Now need to save info about all JAXR operations
						 * for later, so we can associate the WSDL operations
						 * that were extracted to the appropriate operations 
						 * registered by the registrar.
						 */
						Concept jaxrOp = CentraSiteUtil.getObjectTypeConcept("Operation", bqManager);
						// Only import objects classified with the Operation object type concept
						// are kept for the linking pass.
						for (RegistryObject obj : objs.getImportObjects()) {
							if (((CentraSiteRegistryObject)obj).isClassifiedWith(jaxrOp.getKey().getId())) {
								svcOperations.add(obj);
							}
						}
						
					} finally {
						// The accessor is closed even when registration throws; the exception then
						// leaves this method.
						jaxrAccessor.close();
					}
				}
			} 
			
			
			// Name and URI slot are applied after any service registration, to whichever entry was
			// chosen or created.
			if (entry != null) {
				setRegistryEntryName(asset, entry, lcManager);
				setHasURISlot(asset, entry, lcManager);
							
			}
				

		}
		
		/*
		 * Now associate any WS Operations to the appropriate 
		 * JAXR Operation that was created.
		 */
		if (!svcOperations.isEmpty()) {
			// The linking pass runs only when some WSDL registration produced operations, and it
			// looks at all assets of the owning extraction, not only those added now.
			Collection<Asset> allAssets;
			if (parentExtraction != null) {
				allAssets = parentExtraction.getAssets();
			} else {
				allAssets = new HashSet<Asset>();
			}
			
			for (Asset childAsset : allAssets) {
				boolean isWSOperation = false;
				Collection<String> types = childAsset.getTypes();
				
				if(types.contains("ESBWSOperationAsset")) {
					isWSOperation = true;
				}
				
				if (!(isWSOperation || types.contains("ESBWSConnectorServiceAsset"))) {
					continue;
				}
				
				// The JAXR operation name is the first literal value of Implements for an
				// operation asset, or of Uses for a connector service. Without one it stays empty
				// and matches only an operation whose name is empty.
				String jaxrOpName = "";
				Collection<AttributeValue> values;

				if (isWSOperation) {
					values = CentraSiteUtil.getAttributeValue((AssetImpl)childAsset, "Implements");
				} else {
					values = CentraSiteUtil.getAttributeValue((AssetImpl)childAsset, "Uses");
				}
				
				for (AttributeValue value : values) {
					if (value.isLiteral()) {
						jaxrOpName = ((Literal)value).getValue();
						break;
					}
				}
				
				Iterator opsIt = svcOperations.iterator();
				
				while (opsIt.hasNext()) {
					RegistryEntry jaxrOpEntry = (RegistryEntry)opsIt.next();
					
					if (jaxrOpName.equals(jaxrOpEntry.getName().getValue())) {
						Concept assocConcept;
						
						if (isWSOperation) {
							assocConcept= CentraSiteUtil.getAssociationConcept("Implements", conn.
									getRegistryService().getBusinessQueryManager());
						} else {							
							assocConcept = CentraSiteUtil.getAssociationConcept("Uses", conn.getRegistryService().getBusinessQueryManager());
						}
						// Checks the cache before the new-asset map, and skips child assets found
						// in neither.
						RegistryEntry wsOpEntry = getRegistryEntryFromCache(childAsset.getURI());
						if(wsOpEntry == null) {
							wsOpEntry = info.getNewAssetsMap().get(childAsset);
						}
						if (wsOpEntry != null) {
							lock(wsOpEntry);
							Association assoc = lcManager.createAssociation(jaxrOpEntry, assocConcept);
							wsOpEntry.addAssociation(assoc);
							save(wsOpEntry);
							save(assoc);
							// Each child asset is linked to at most one JAXR operation: the first
							// one whose name matches.
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the literal value of the first wsdlSourceURI attribute, or null when the asset has
	 * none.
	 */
	private String getWSDLURI(AssetImpl asset) {
		
		Collection<AssetAttribute> attributes = asset.getAttributes();
		
		Iterator<AssetAttribute> iter = attributes.iterator();
		
		while (iter.hasNext()) {
			
			AssetAttribute attribute = iter.next();
			if (attribute.getAttributeName().equals("wsdlSourceURI")) {
				return ((Literal)attribute.getValue()).getValue();
			}
		}
		
		return null;
	}

	/**
	 * Creates the map if needed and overwrites any entry already stored for the URI.
	 */
	private void updateRegistryEntryCache(URI regEntryURI, RegistryEntry regEntry) {
		if(registryEntryCache == null) {
			registryEntryCache = new HashMap<URI, RegistryEntry>();
		}
		
		registryEntryCache.put(regEntryURI, regEntry);
	}

	private RegistryEntry getRegistryEntryFromCache(URI regEntryURI) {
		if(registryEntryCache != null) 			
			return registryEntryCache.get(regEntryURI);
			
		return null;
	}

	/**
	 * Returns the organization of the user the connection runs as; requires a CentraSite registry
	 * service. writeAssetsToAdd assigns it to services registered from a WSDL.
	 */
	protected Organization getUsersOrganization(RegistryService rservice)
			throws JAXRException {
		/*
		 * Gets the users's organization.
		 */
		CentraSiteRegistryService csservice = (CentraSiteRegistryService)rservice;
		User user = csservice.getCaller();
		return user.getOrganization();
	}
	
	/**
	 * Checks every registry object queued for deletion for incoming associations that are not
	 * themselves queued for removal. It throws ObjectIsReferenced for the first one found, naming
	 * target and source by name, URI or registry key, and object type, plus the association type.
	 * JAXR failures become ValidationFailed.
	 */
	private void validateDeleteObjects() throws METException {
		Collection<RegistryObject> deleteObjs = info.getRegistryObjectsToDelete();
		Collection<RegistryObject> allAssocsToDelete = info.getAssociationsToRemove();
		
			CentraSiteUtil.trace(Messages.getString("CentrasitePublisher.39"));
		
		for (RegistryObject deleteObj : deleteObjs) {
			RegistryEntry deleteEntry = (RegistryEntry)deleteObj;
			
				CentraSiteUtil.trace("csp.ValidationEntry", deleteEntry);
			
			String targetObjName;
			
			try {
				Collection<Association> deleteEntryAssocs = CentraSiteUtil.getAssociationsToTargetEntry(deleteEntry, conn);
				if (deleteEntryAssocs != null) {
					Iterator iterator = deleteEntryAssocs.iterator();

					while (iterator.hasNext()) {
						Association deleteEntryAssoc = (Association) iterator.next();
						
						CentraSiteUtil.trace("csp.ValidationKey", deleteEntryAssoc.getKey());
						
						if (!allAssocsToDelete.contains(deleteEntryAssoc)) {
							
								CentraSiteUtil.trace("csp.ValidationKeyNotDeleted");
							
							RegistryObject sourceObj = deleteEntryAssoc.getSourceObject();
							
							String sourceObjName = CentraSiteUtil.getStringAttributeValue(sourceObj, "name");
							String sourceObjId = CentraSiteUtil.getStringAttributeValue(sourceObj, "{http://namespaces.zallador.com/webMethods/metadata}hasURI");
							// Falls back to the registry key when the object has no hasURI value;
							// the same applies to the target below.
							if (sourceObjId == null) {
								sourceObjId = sourceObj.getKey().getId();
							}
							String sourceObjType = CentraSiteUtil.getStringAttributeValue(sourceObj.getObjectType(), "name");
							
							targetObjName = CentraSiteUtil.getStringAttributeValue(deleteEntry, "name");
							String targetObjId = CentraSiteUtil.getStringAttributeValue(deleteEntry, "{http://namespaces.zallador.com/webMethods/metadata}hasURI");
							if (targetObjId == null) {
								targetObjId = deleteEntry.getKey().getId();
							}
							String targetObjType = CentraSiteUtil.getStringAttributeValue(deleteEntry.getObjectType(), "name");
							
							String assocName = deleteEntryAssoc.getAssociationType().getValue();
							throw new METException("MetadataExtractorToolkit.CentrasitePublisher.ObjectIsReferenced",
									new Object[] {targetObjName, targetObjId, targetObjType, sourceObjName, sourceObjId, sourceObjType, assocName},
									null, "com.zallador.metadata.publisher.centrasite.messages", getClass().getClassLoader());
						}
					}
				}
			} catch (JAXRException ex) {
				ex.printStackTrace();
				throw new METException("MetadataExtractorToolkit.CentrasitePublisher.ValidationFailed", new Object[] { ex.getMessage() }, ex, "com.zallador.metadata.publisher.centrasite.messages", getClass().getClassLoader());
			}
		}
		return;
	}

	/**
	 * Passed unchanged to every conn.lock call; static, so all instances share it.
	 */
	private static Collection<String> lockQualifiers = Arrays.asList("n");
	private WmJournalLogger logger;
	
	private void lock(RegistryObject regObj) throws METException, JAXRException {
		lock(Arrays.asList(regObj));
	}
	
	/**
	 * Locks objects on the connection for the current publish set. An ObjectOutdatedException gets
	 * one retry. If the lock is taken, on the first try or the retry, info is marked for rollback
	 * and PublishFailed is thrown with the message's URI appended. Any other JAXRException,
	 * including a second ObjectOutdatedException, propagates unchanged.
	 */
	private void lock(Collection<RegistryObject> regObjs) throws METException, JAXRException {
		try {
			 CentraSiteUtil.debug("csp.Lock", regObjs);
			
			conn.lock(regObjs, lockQualifiers);
		} catch (ObjectOutdatedException e) {
			CentraSiteUtil.info("csp.LockOutdated", regObjs);
			
			try {
				conn.lock(regObjs, lockQualifiers);
			} catch (LockNotAvailableException e1) {
				e1.printStackTrace();
				CentraSiteUtil.info("csp.LockFailedInRetry");
				info.setCommit(false);
				
		        throw new METException("MetadataExtractorToolkit.CentrasitePublisher.PublishFailed", new Object[] { modifyErrorMessage(e1.getMessage()) }, e1, "com.zallador.metadata.publisher.centrasite.messages", getClass().getClassLoader());
			}
		} catch (LockNotAvailableException e) {
			e.printStackTrace();
			CentraSiteUtil.info("csp.LockFailed", regObjs);
			info.setCommit(false);
			
	        throw new METException("MetadataExtractorToolkit.CentrasitePublisher.PublishFailed", new Object[] { modifyErrorMessage(e.getMessage()) }, e, "com.zallador.metadata.publisher.centrasite.messages", getClass().getClassLoader());
		}
	}
	
	/**
	 * Appends the URI that CentraSiteUtil finds for the message in angle brackets; for example,
	 * message m with URI u becomes m <u>.
	 */
	private String modifyErrorMessage(String message) {
		String uri = CentraSiteUtil.getUriFromErrorMessage(message, conn);
		return new StringBuilder().append(message).append(" <").append(uri).append(">").toString();
	}
		
	/**
	 * This helper and those below only record work in info; nothing reaches the registry until
	 * disconnectFromBackend commits.
	 */
	private void save(Collection regObjs) {
		info.addSaveAssets(regObjs);
	}
	
	private void save(RegistryObject obj) {
		info.addSaveAsset(obj);
	}
	
	/**
	 * Records the asset and its entry in the new-asset map of info, which later steps check before
	 * the cache.
	 */
	private void saveNewEntry(Asset newAsset, RegistryEntry newEntry) {
		info.addNewAsset(newAsset, newEntry);		
	}
	
	private void deleteObject(Asset deleteAsset, RegistryObject deleteObject) {
		info.addDeletedAsset(deleteAsset, deleteObject);
	}
	
	private void deleteObjects(Collection<RegistryObject> deleteObjects) {
		info.addServiceObjectsToDelete(deleteObjects);
	}
	
	private void deleteAssociations(Collection<Association> deleteAssocs) {
		info.addDeletedAssociations(deleteAssocs);
	}
	
	private void deleteAssociation(Association deleteAssoc) {
		info.addDeletedAssociation(deleteAssoc);
	}
	
	private void deleteService(Service deleteService) {
		info.addDeletedService(deleteService);
	}
	
	private void deleteRepositoryObjects(Collection<String> keys) {
		info.addRepositoryObjectsToDelete(keys);
	}

	/**
	 * Opens a connection from ccManager and starts a fresh PublishSetInfo. An existing connection
	 * is first disconnected, which commits its pending changes unless info was marked not to be
	 * committed.
	 */
	@Override
	public void connectToBackend() throws METException {
		CentraSiteUtil.info("csp.Connect");
		try {
		if (this.conn != null) {
			
			CentraSiteUtil.info("csp.ConnectConnectionExisted");

			disconnectFromBackend();
		}
			conn = ccManager.getConnection();
			// A new PublishSetInfo per connection, so changes recorded under an earlier connection
			// are not carried over.
			info = new PublishSetInfo();

		
		} catch (JAXRException e) {
        	throw new METException("CentrasitePublisher.noConnection", new Object[] { e.getMessage() }, e, "com.zallador.metadata.publisher.centrasite.messages", getClass().getClassLoader());
       } 
	}

	
	@Override

	public Collection<Exception> disconnectFromBackend() throws METException  {
		// Commits by default; the overload decides between commit and rollback.
		return disconnectFromBackend(true);
	}
	
	/**
	 * Commits the collected changes when requested and publishing has not failed,
	 * otherwise rolls them back, and releases the connection.
	 * Failures while deleting services or repository objects are returned as warnings.
	 */
	@Override

	public Collection<Exception> disconnectFromBackend(boolean commit) throws METException {
		// Tracks whether the commit or an explicit rollback has already ended the transaction, so
		// the finally block knows whether it must still roll back.
		boolean locks_released=false;
		
		CentraSiteUtil.info("csp.Disconnect");

		Collection<Exception> returnWarnings = new HashSet<Exception>();
			
		try {
			// When commit is false or a step marked info not to be committed, control goes
			// straight to finally, which rolls back.
			if (info.shouldBeCommitted() && commit) {
				/*
				 * This assumes that the lcm is a CentraSiteLifeCycleManager.
				 */
				CentraSiteLifeCycleManager lcm = (CentraSiteLifeCycleManager)conn.getRegistryService()
						.getBusinessLifeCycleManager();

				// Associations to remove, queued entries and service objects are gathered into one
				// set and retracted in a single call, before the single saveObjects call.
				Collection<RegistryObject> allObjs = new HashSet<RegistryObject>();
				
				allObjs.addAll(info.getAssociationsToRemove());
				allObjs.addAll(info.getRegistryObjectsToDelete());
				allObjs.addAll(info.getServiceObjectsToDelete());


				info("csp.DisconnectObjectDeletes", (Integer)allObjs.size());
				
				lcm.retract(allObjs);
															
				CentraSiteUtil.info("csp.DisconnectCommits", (Integer)info.getAssetsToSave().size());


				lcm.saveObjects(info.getAssetsToSave());
						
				// Set once saveObjects returns; service and WebDAV deletions after this point
				// never cause a rollback, and their failures are returned as warnings.
				locks_released=true;
				
				JAXRAccessor ja = new JAXRAccessor(conn);

				try {
					Collection<Service> svcsToDelete = info.getServicesToDelete();
					
					if (svcsToDelete.size() > 0) {
						
							CentraSiteUtil.info("csp.DisconnectServiceDeletes", (Integer)svcsToDelete.size());
						
						WebServiceAdministrator admin = new WebServiceAdministrator(ja);
						
						// Each service is removed by its key separately; a failure is printed and
						// added to the warnings, and the remaining services are still processed.
						for (Service svcToDelete : svcsToDelete) {
							try {
								admin.removeServiceByID(svcToDelete.getKey().getId());
							} catch (JAXRException ex) {
								ex.printStackTrace();
								returnWarnings.add(ex);
							}
						}
					}

					Collection<String> webdavUrisToDelete = info.getRepositoryObjectsToDelete();
					
					if (webdavUrisToDelete.size() > 0) {						
							CentraSiteUtil.info("csp.DisconnectWebdavDeletes", (Integer)webdavUrisToDelete.size());
						XMLWebDAVAccess xwa = new XMLWebDAVAccess(ja);					
						for (String webdavURI : info.getRepositoryObjectsToDelete()) {
							try {
								xwa.remove(webdavURI);				
							} catch (Exception e) {
								e.printStackTrace();
								returnWarnings.add(e);
							}
						}
					}
					
				} finally {
					// Closed even if a removal throws something other than the exceptions caught
					// above.
					ja.close();
				}
			} 
		} catch (JAXRException e) {
			e.printStackTrace();
			// A JAXR failure during retract or save rolls back and rethrows as PublishFailed only
			// while info still asks for a commit; otherwise the exception is swallowed.
			if (info.shouldBeCommitted()) {
				
					CentraSiteUtil.info("csp.DisconnectCommitFailed");
				
				try {
					conn.rollback();
					// A successful rollback marks the transaction as ended, so the finally block
					// does not roll back a second time.
					locks_released=true;
				} catch (JAXRException e1) {
					CentraSiteUtil.info("csp.DisconnectRollbackFailed");
					
				}

				throw new METException("MetadataExtractorToolkit.CentrasitePublisher.PublishFailed", new Object[] { e.getMessage() }, e, "com.zallador.metadata.publisher.centrasite.messages", getClass().getClassLoader());
			}
		} finally {
			// Rolls back whenever neither the commit nor a rollback completed, for example when
			// commit was false, the first rollback failed, or a runtime exception escaped.
			if (!locks_released && conn!=null) {
				
					CentraSiteUtil.info("csp.DisconnectRollback");
				
				try {
					conn.rollback();
				} catch (JAXRException e) {
					CentraSiteUtil.info("csp.DisconnectRollbackFailed");					
				}					
			}
			CentraSiteUtil.info("csp.DisconnectRelease");
			// The connection is returned to the manager and the field cleared, so the next
			// connectToBackend opens a fresh one; info is left unchanged until then.
			ccManager.releaseConnection(conn);
			CentraSiteUtil.closeLogWriter();
			
			conn = null;
		}
		
		return returnWarnings;
	}


	/**
	 * Null outside a connectToBackend and disconnectFromBackend cycle.
	 */
	public Connection getBackendConnection() {
		return conn;
	}

	
	/**
	 * Example: root URI a/b gives a/b/BPMPackage. The package lookup, the package asset and the
	 * package's HasURI slot all use this form.
	 */
	private String createBPMPackageURI(Asset rootAsset) {
		return new StringBuilder().append(rootAsset.getURI().toString()).append("/").append("BPMPackage").toString();
	}

    // Minimal log levels.
    private int traceLevel=3;
    private int debugLevel = 2;
    private int infoLevel=1;
    private int noLevel=0;

    /**
     * With logLevel at noLevel (0), every helper below compares 0 against a threshold of 1 to 3
     * and prints nothing; the only call to these helpers is the info call in
     * disconnectFromBackend.
     */
    private int logLevel = noLevel;
    
    /**
     * Each helper prints to standard output once logLevel reaches its threshold: trace at 3, debug
     * at 2, info at 1.
     */
    private void trace(String messageKey) {
        if(logLevel >= traceLevel)
            System.out.println(msgfmt(messageKey));
    }

    private void trace(String messageKey, Object arg0) {
        if(logLevel >= traceLevel)
            System.out.println(msgfmt(messageKey, arg0));
    }

    private void debug(String messageKey)
    {
    	if (logLevel >= debugLevel)
    	{
    		System.out.println(msgfmt(messageKey));
    	}
    }
    
    private void debug(String messageKey, Object arg0)
    {
    	if (logLevel >= debugLevel)
    	{
    		System.out.println(msgfmt(messageKey, arg0));
    	}
    }
    
    private void info(String messageKey)
    {
    	if (logLevel >= infoLevel)
    	{
    		System.out.println(msgfmt(messageKey));
    	}
    }
    
    private void info(String messageKey, Object arg0)
    {
    	if (logLevel >= infoLevel)
    	{
    		System.out.println(msgfmt(messageKey, arg0));
    	}
    }
    
    private String msgfmt(String msgKey) {        
        return Messages.getString(msgKey);
    }
    
    /**
     * Formats the message text with arg as placeholder {0}; for example, text Deleting {0} objects
     * with 5 gives Deleting 5 objects.
     */
    private String msgfmt(String msgKey, Object arg) {
        MessageFormat form = new MessageFormat(Messages.getString(msgKey));
        return form.format(new Object[] { arg });
    }
}
