package com.zallador.metadata.publisher.centrasite;

import com.zallador.metadata.publisher.api.Asset;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.RegistryEntry;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;

/**
 * Used to hold the objects to be saved and deleted during a publish operation,
 * together with whether the operation should be committed.
 */
class PublishSetInfo {
	
	private Map<Asset, RegistryEntry> addedAssetMap = null;
	
	private Map<Asset, RegistryObject> deletedAssetMap = null;
	
	private Collection<RegistryObject> assetsToSave = null;
	
	private Collection<RegistryObject> associationsToRemove = null;
	
	private Collection<RegistryObject> serviceObjectsToRemove = null;
	
	private Collection<Service> servicesToDelete = null;
	
	private Collection<String> repositoryObjectsToRemove = null;
	
	/**
	 * Defaults to committing until setCommit(false) is called.
	 */
	private boolean commit = true;
	
	PublishSetInfo() {
		addedAssetMap = new HashMap<Asset, RegistryEntry>();
		deletedAssetMap = new HashMap<Asset, RegistryObject>();
		// Sets drop duplicate additions, so an object queued twice is saved or removed once.
		assetsToSave = new HashSet<RegistryObject>();
		associationsToRemove = new HashSet<RegistryObject>();
		serviceObjectsToRemove = new HashSet<RegistryObject>();
		servicesToDelete = new HashSet<Service>();
		repositoryObjectsToRemove = new HashSet<String>();
	}
	
	/**
	 * Adds the specified collection of assets to the saved assets collection.
	 * @param saveObjects Collection of assets to be stored and associated
	 */
	void addSaveAssets(Collection saveObjects) {
		for(Iterator i =saveObjects.iterator(); i.hasNext();) {
			Object saveObject = i.next();
			// Entries that are not RegistryObject are skipped without error.
			if(saveObject instanceof RegistryObject)
				addSaveAsset((RegistryObject)saveObject);
		}
	}

	/**
	 * Adds the specified asset to the saved assets collection.
	 * @param saveObject Asset to be stored and associated
	 */
	void addSaveAsset(RegistryObject saveObject) {
		this.assetsToSave.add(saveObject);
	}

	/**
	 * Returns the collection of assets to be saved (i.e. stored and associated).
	 * @return A collection of assets to be saved
	 */
	Collection<RegistryObject> getAssetsToSave() {
		// Returns the live set; callers adding to it change this publish set.
		return this.assetsToSave;
	}

	/**
	 * Adds the specified collection of associations to the delete associations collection.
	 * @param deleteAssociations Collection of associations to be deleted
	 */
	void addDeletedAssociations(Collection<Association> deleteAssociations) {
		for(Iterator<Association> i =deleteAssociations.iterator(); i.hasNext();) {
			Association deleteAssn = i.next();
			addDeletedAssociation(deleteAssn);
		}
	}

	/**
	 * Adds the specified association to the delete associations collection.
	 * @param deleteAssn An association to be removed
	 */
	void addDeletedAssociation(Association deleteAssn) {
		this.associationsToRemove.add(deleteAssn);
	}

	/**
	 * Returns the collection of associations to be removed.
	 * @return A collection of associations to be deleted
	 */
	Collection<RegistryObject> getAssociationsToRemove() {
		return this.associationsToRemove;
	}
	
	/**
	 * Adds the specified map of assets to the new assets map.
	 * @param newAssets Map of new assets keyed by the asset definitions
	 */
	void addNewAssets(Map<Asset, RegistryEntry> newAssets) {
		// A null map is ignored; entries for an existing definition overwrite the previous entry.
		if(newAssets != null) {
			addedAssetMap.putAll(newAssets);
		}
	}
	
	/**
	 * Adds the specified asset key/value combination to the new assets map.
	 * @param asset The asset definition
	 * @param entry The asset that was registered based on the definition
	 */
	void addNewAsset(Asset asset, RegistryEntry entry) {
		// Null definitions or entries are dropped silently, so the map never holds a null key or
		// value from here.
		if(asset != null && entry != null) {
			addedAssetMap.put(asset, entry);
		}
	}

	/**
	 * Returns the entire map of newly registered assets
	 * @return Map of new assets
	 */
	Map<Asset, RegistryEntry> getNewAssetsMap() {
		return this.addedAssetMap;
	}

	/**
	 * Adds the specified map of assets to be deleted to the existing map
	 * @param deletedObjects Map of assets to be deleted keyed by their definitions 
	 */
	void addDeletedAssets(Map<Asset, RegistryObject> deletedObjects) {
		if(deletedObjects != null)
			this.deletedAssetMap.putAll(deletedObjects);
	}
	

	/**
	 * Adds the specified asset to the map of assets to be deleted
	 * @param asset A definition of an asset to be deleted (keyed to the asset)
	 * @param object The actual asset to be deleted
	 */
	void addDeletedAsset(Asset asset, RegistryObject object) {
		if(asset != null && object != null)
			this.deletedAssetMap.put(asset, object);
	}

	/**
	 * Returns the collection of all objects in the repository to be deleted.
	 * @return A collection of objects to be deleted
	 */
	Collection<RegistryObject> getRegistryObjectsToDelete() {
		// Live view of the map values; it reflects later additions and removals, including those
		// made by reconcileDeleteAndAddAssets.
		return this.deletedAssetMap.values();
	}

	/**
	 * Returns the collection of asset definitions for the objects to be deleted. 
	 * @return A collection of asset definitions (keys to the asset mapping)
	 */
	Collection<Asset> getAssetsToDelete() {
		// Live key view; the same rule applies as for getRegistryObjectsToDelete.
		return this.deletedAssetMap.keySet();
	}

	void addServiceObjectToDelete(RegistryObject deleteObj) {
		this.serviceObjectsToRemove.add(deleteObj);
	}
	void addServiceObjectsToDelete(Collection<RegistryObject> deleteObjs) {
		this.serviceObjectsToRemove.addAll(deleteObjs);
	}
	Collection<RegistryObject> getServiceObjectsToDelete() {
		return this.serviceObjectsToRemove;
	}
	
	void addDeletedService(Service deleteService) {
		this.servicesToDelete.add(deleteService);
	}

	Collection<Service> getServicesToDelete() {
		return this.servicesToDelete;
	}
	

	void addRepositoryObjectsToDelete(Collection<String> repObjs) {
		this.repositoryObjectsToRemove.addAll(repObjs);
	}

	Collection<String> getRepositoryObjectsToDelete() {
		return this.repositoryObjectsToRemove;
	}
	
	void setCommit(boolean commit) {
		this.commit = commit;
	}
	
	boolean shouldBeCommitted() {
		return this.commit;
	}
	
	/**
	 * Keeps objects marked for deletion that are associated with any newly added asset.
	 */
	void reconcileDeleteAndAddAssets() {
		List<RegistryObject> assetsToNotDelete = new LinkedList<RegistryObject>();
		// Spares any object marked for deletion whose key equals the key of an object associated
		// with a newly added asset.
		if(deletedAssetMap != null && deletedAssetMap.size() > 0) {
			for(RegistryObject o : deletedAssetMap.values()) {
				try {
					for(RegistryObject o2 : addedAssetMap.values()) {
						Iterator iter = o2.getAssociatedObjects().iterator();
						while(iter.hasNext()) {
							RegistryObject assoc = (RegistryObject) iter.next();
							if(o.getKey().equals(assoc.getKey()))
								assetsToNotDelete.add(o);
						}
					}
				}catch(Exception e) {
					// A failure while checking one deleted object only skips that object; the
					// others are still checked.
					e.printStackTrace();
				}
			}
		}
		for(RegistryObject o : assetsToNotDelete) {
			//determine the URI of the asset to remove
			try {
				// Matches deleted definitions by the first value of the hasURI slot; a missing
				// slot or empty value throws and leaves that object marked for deletion.
				String uri = o.getSlot("{http://namespaces.zallador.com/webMethods/metadata}hasURI").getValues().iterator().next().toString();
				Asset assetToRemove = null;
				// With several definitions sharing the URI, only the last one seen is removed.
				for(Asset a : deletedAssetMap.keySet()) {
					if(a.getURI().toString().equals(uri)) {
						assetToRemove = a;
					}
				}
				// If no definition matched the URI, this removes the null key, which leaves the
				// map unchanged.
				deletedAssetMap.remove(assetToRemove);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}		
	}
}
