/*
 * Computes the changes that turn one asset extraction into another, as six sets: whole assets,
 * type pairs and attribute triples, each to add and to delete. buildDelta treats a null extraction
 * as empty and runs four passes in a fixed order: assets to delete, assets to add, types and
 * attributes to remove, then types and attributes to add. Assets flagged as referenced are checked
 * against the registry through the JAXR connection, using CentraSiteUtil lookups and association
 * queries, so those already present or still referenced elsewhere are kept. Callers read the
 * results through the getters, for example in a DeltaPublisher implementation.
 */
package com.zallador.metadata.publisher.centrasite;

import com.zallador.metadata.publisher.api.Asset;
import com.zallador.metadata.publisher.api.AssetAttribute;
import com.zallador.metadata.publisher.api.AttributeValue;
import com.zallador.metadata.publisher.centrasite.utils.CentraSiteUtil;
import com.zallador.metadata.publisher.impl.AssetExtractionImpl;
import com.zallador.metadata.publisher.impl.AssetFactory;
import com.zallador.metadata.publisher.impl.AssetImpl;
import com.zallador.metadata.publisher.impl.Util;
import com.webmethods.sc.logging.log4j2.logger.WmJournalLogger;

import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.Connection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.RegistryEntry;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Slot;

public class AssetExtractionDelta {
   protected static final String LOGGER_COMPONENT_NAME = "metadataToolkit";
   protected static final String LOGGER_FACILITY_NAME = "AssetExtractionDelta";
   private WmJournalLogger logger;
   
   /**
    * A subject, predicate and value triple naming one attribute of one asset. equals and hashCode
    * use all three fields, so all must be non-null, and a triple must not be changed through its
    * setters while it sits in one of the HashSets or it can no longer be found there.
    */
   public class Attribute
   {
      private Asset subject;
      private String predicate;
      private AttributeValue value;
      
      public Attribute(Asset subject, String predicate, AttributeValue value)
      {
         this.subject = subject;
         this.predicate = predicate;
         this.value = value;
      }
      
      public boolean equals(Object obj) {
         if (obj == this) {
            return true;
         }
         if (!(obj instanceof Attribute)) {
            return false;
         } else {
            Attribute t = (Attribute) obj;
            if (t.subject.equals(this.subject) &&
                t.predicate.equals(this.predicate) &&
                t.value.equals(this.value)) {
                  return true;
         } else {
                  return false;
            }
         }
      }
      
      public String getPredicate() {
         return predicate;
      }
      public Asset getSubject() {
         return subject;
      }
      public AttributeValue getValue() {
         return value;
      }
      /**
       * Sum of the three hashes, consistent with equals: equal triples give equal sums.
       */
      public int hashCode() {
         return this.subject.hashCode() + this.predicate.hashCode() + this.value.hashCode();
      }
      public void setPredicate(String arg) {
         predicate = arg;
      }
      public void setSubject(Asset arg) {
         subject = arg;
      }
      public void setValue(AttributeValue arg) {
         value = arg;
      }
      
      public String toString() {
         return getSubject() + " " + getPredicate() + " " + getValue();
      }

   }
 
   /**
    * An asset paired with one type name; equal when both asset and name are equal, hashed as the
    * sum of their hashes, with the same non-null and no-mutation rules as Attribute.
    */
   public class Type
   {
      private Asset asset;
      private String type;
      
      public Type(Asset asset, String type)
      {
         this.asset = asset;
         this.type = type;
      }
      
      public boolean equalsIgnoreCase(Object o) {
         return equals(o);
      }
      
      public boolean equals(Object obj) {
         if (obj == this) {
            return true;
         }
         if (!(obj instanceof Type)) {
            return false;
         } else {
            Type p = (Type) obj;
            if (p.asset.equals(this.asset) && p.type.equals(this.type)) {
                  return true;
         } else {
                  return false;
            }
         }
      }
      
      public Asset getAsset() {
         return asset;
      }
      public String getType() {
         return type;
      }
      public int hashCode() {
         return this.asset.hashCode() + this.type.hashCode();
      }
      public void setAsset(Asset arg) {
         asset = arg;
      }
      public void setType(String arg) {
         type = arg;
      }
      public String toString() {
         return "<" + getAsset() + "->" + getType() + ">";
      }
   }
   
   /**
    * Result sets, filled by buildDelta and read through the getters; being HashSets, adding the
    * same asset, triple or pair twice keeps one copy.
    */
   private Collection<Asset> assetsToDelete;
   private Collection<Asset> assetsToAdd;
   private Collection<Attribute> attributesToAdd;
   private Collection<Attribute> attributesToDelete;
   
   private Collection<Type> typesToAdd;
   private Collection<Type> typesToDelete;
   /**
    * Set by buildDelta before any pass runs; getReferencingAccoiations dereferences it to read the
    * publish set's assets to delete.
    */
   private PublishSetInfo info;
   
   public AssetExtractionDelta()
   {
      this.assetsToDelete = new HashSet<Asset>();
      this.assetsToAdd = new HashSet<Asset>();
      this.attributesToAdd = new HashSet<Attribute>();
      this.attributesToDelete = new HashSet<Attribute>();
      this.typesToAdd = new HashSet<Type>();
      this.typesToDelete = new HashSet<Type>();
      this.info = null;
   }
   
   /**
    * The order matters: findAssetsToAdd takes referenced assets that already exist in the registry
    * out of updatedAssets, so the two type and attribute passes never see them, and the removal
    * pass reads assetsToDelete, so findAssetsToDelete must run before it. The sets are created
    * only in the constructor, so a second call adds to the first call's results.
    */
   public void buildDelta(AssetExtractionImpl current, AssetExtractionImpl updated, Connection conn, PublishSetInfo info)
      throws JAXRException
   {
      this.info = info;
      Collection<Asset> currentAssets = null;
      Collection<Asset> updatedAssets = null;
      
      // With current null every updated asset becomes an addition; with updated null every current
      // asset becomes a deletion candidate.
      if (current == null) {
         currentAssets = new HashSet<Asset>();
      } else {
         currentAssets = current.getAssets();
      }
      
      if (updated == null) {
         updatedAssets = new HashSet<Asset>();
      } else {
         updatedAssets = updated.getAssets();   
      }
      
      findAssetsToDelete(currentAssets, updatedAssets, conn);
      findAssetsToAdd(currentAssets, updatedAssets,conn);
      
      findAssetTypesAndAttributesToRemove(currentAssets, updatedAssets);      
      findAssetTypesAnAttributesToAdd(currentAssets, updatedAssets);
   
      
   }
   
   /**
    * Additions are updated minus current. An asset flagged as referenced is dropped from additions
    * when CentraSiteUtil finds registry entries for it, and it is also taken out of updated;
    * otherwise the add pass, finding no current asset with its URI, would queue all its types and
    * attributes. Removal goes through the iterator to avoid a ConcurrentModificationException.
    */
   private void findAssetsToAdd(Collection<Asset> current, Collection<Asset> updated, Connection con) throws JAXRException
   {
      assetsToAdd.addAll(setDifference(updated, current));
      Iterator<Asset> iterator = assetsToAdd.iterator();
      while (iterator.hasNext())
      {
         AssetImpl asset = (AssetImpl) iterator.next();
         if (asset.isReferencedAsset())
         {
            Collection<RegistryEntry> refRegEntries = CentraSiteUtil.findRegistryEntries(asset,con);
            if (!refRegEntries.isEmpty()) {
                     iterator.remove();
               //Need to remove asset from the updated collection too (if present), so it will not be added in the other method
               updated.remove(asset);
            }
         }   
      }
   }
   
   /**
    * Deletions are current minus updated. Assets not flagged as referenced are always deleted. A
    * referenced asset is kept when it has type PublishedAsset or an attribute named
    * extractedAsset; only a referenced asset that matches none of the keep rules stays in
    * assetsToDelete.
    */
   private void findAssetsToDelete(Collection<Asset> current, Collection<Asset> updated, Connection conn)
   throws JAXRException
   {
      assetsToDelete.addAll(setDifference(current, updated));
      Iterator<Asset> assetsToDeleteIterator = assetsToDelete.iterator();
      while (assetsToDeleteIterator.hasNext())
      {
         AssetImpl asset = (AssetImpl) assetsToDeleteIterator.next();
         //If an asset is referenced and has referencing associations - do not delete it.
         if (asset.isReferencedAsset())
         {
            if (isReferencedAssetWithReferencingAssociations(current, conn, asset)) {
               assetsToDeleteIterator.remove();
            } else if (asset.getTypes().contains("PublishedAsset")) {
               assetsToDeleteIterator.remove();
            } else {
               //IF In any case the asset has extractedAsset attribute remove it
               Iterator iterator = asset.getAttributes().iterator();
               while(iterator.hasNext()){
                  AssetAttribute attribute = (AssetAttribute) iterator.next();
                  if(attribute.getAttributeName().equals("extractedAsset")){
                     assetsToDeleteIterator.remove();
                     // Stops at the first match: the asset has already left the set, and a second
                     // remove on the same element would throw IllegalStateException.
                     break;
                  }
               }
            }
         }
      }
   }
   
   /**
    * Only whether the collected list is empty matters; the associations themselves are discarded.
    */
   private boolean isReferencedAssetWithReferencingAssociations(
      Collection<Asset> current, Connection conn, AssetImpl asset)
      throws JAXRException {
      Collection<Association> referencingAssociations = getReferencingAccoiations(current, conn, asset);
      if (referencingAssociations.isEmpty()) {
         return false;
      }
      return true;
   }

   /**
    * Pairs each updated asset with the current asset that has the same URI. Types and attributes
    * in the updated asset but not in the current one are queued for adding, and an asset with no
    * current match gets all of its types and attributes queued. Example: current types {A, B} and
    * updated types {B, C} queue only (asset, C).
    */
   private void findAssetTypesAnAttributesToAdd(Collection<Asset> currentAssets, Collection<Asset>updatedAssets)
   {    
      Iterator<Asset> updatedAssetsIterator = updatedAssets.iterator();
      while (updatedAssetsIterator.hasNext())
      {
         Asset updatedAsset = updatedAssetsIterator.next();
         Collection<String> updatedTypes = updatedAsset.getTypes();
         Collection<AssetAttribute> updatedAttributes = updatedAsset.getAttributes();
         
         Asset currentAsset = getAsset(currentAssets, updatedAsset.getURI());
         
         if (currentAsset != null)
         {
            //we do not want to add any type or attribute for referenced assets;
            //this is an optimization in order to avoid unnecessary API calls to CentraSite for 
            //checking if a type or an attribute exists - since the referenced asset is present in registry.
            if (((AssetImpl)updatedAsset).isReferencedAsset() && ((AssetImpl)currentAsset).isReferencedAsset()) {
               continue;
            }
            Collection<String> currentTypes = currentAsset.getTypes();
            Set<String> typesDifference = setDifference(updatedTypes,currentTypes);
            Iterator<String> iterator = typesDifference.iterator();
            while (iterator.hasNext())
            {
               String assetType = iterator.next();
               Type pair = new Type(updatedAsset, assetType);
               typesToAdd.add(pair);
            }
            
            Collection<AssetAttribute> currentAttributes = currentAsset.getAttributes();
            Set<AssetAttribute> attributeDifference = setDifference(updatedAttributes,currentAttributes);
            Iterator<AssetAttribute> attributeIterator = attributeDifference.iterator();
            while (attributeIterator.hasNext())
            {   
               AssetAttribute attribute = attributeIterator.next();
               // The subject is the updated asset object; which attributes count as new depends on
               // AssetAttribute equality in the difference above.
               Attribute triple = new Attribute(updatedAsset, attribute.getAttributeName(), attribute.getValue());
               attributesToAdd.add(triple);
            }
         }
         else 
         {
            //all it's types and attributes need to be created
            Iterator<String> iterator = updatedTypes.iterator();
            while (iterator.hasNext())
            {
               String assetType = iterator.next();
               Type pair = new Type(updatedAsset, assetType);
               typesToAdd.add(pair);
            }
            
            Iterator<AssetAttribute> attributeIterator = updatedAttributes.iterator();
            while (attributeIterator.hasNext())
            {   
               AssetAttribute attribute = attributeIterator.next();
               Attribute triple = new Attribute(updatedAsset, attribute.getAttributeName(), attribute.getValue());
               attributesToAdd.add(triple);
            }
         }
      }
   }
   
   /**
    * Mirror of the add pass: only assets present in both extractions by URI are compared, and
    * types and attributes found in current but not in updated are queued for deletion with the
    * updated asset as subject. Whole assets being deleted are handled by the loop at the end
    * instead.
    */
   private void findAssetTypesAndAttributesToRemove(Collection<Asset> current, Collection<Asset> updated)
   {
      Iterator<Asset> updatedAssetsIterator = updated.iterator();
      while(updatedAssetsIterator.hasNext())
      {
         Asset updatedAsset = updatedAssetsIterator.next();
         Collection<String> updatedTypes = updatedAsset.getTypes();
         Collection<AssetAttribute> updatedAttributes = updatedAsset.getAttributes();
         Asset currentAsset = getAsset(current, updatedAsset.getURI());
         
         if (currentAsset != null)
         {
            if (((AssetImpl)updatedAsset).isReferencedAsset() && ((AssetImpl)currentAsset).isReferencedAsset()) {
               continue;
            }
            Collection<String> currentTypes = currentAsset.getTypes();
            // Example: current {BPMProcess, PublishedAsset} and updated {BPMProcess} give the
            // difference {PublishedAsset}, which the check below skips, so nothing is queued.
            Set<String> typeDifference = setDifference(currentTypes,updatedTypes);
            Iterator<String> iterator = typeDifference.iterator();
            while (iterator.hasNext())
            {
               String assetType = iterator.next();
               Type pair = new Type(updatedAsset, assetType);
               // the PublishedAsset type is kept while the asset is still a BPMProcess
               if (assetType.equals("PublishedAsset") && updatedAsset.getTypes().contains("BPMProcess")) {
                  continue;
               }
               typesToDelete.add(pair);                  
            }
   
            //check attributes here
            Collection<AssetAttribute> currentAttributes = currentAsset.getAttributes();
            Set<AssetAttribute> attributeDifference = setDifference(currentAttributes,updatedAttributes);
            Iterator<AssetAttribute> attributeIterator = attributeDifference.iterator();
            while (attributeIterator.hasNext())
            {
               AssetAttribute attribute = attributeIterator.next();
               //filter out namespaces helper attributes
               if (isfilteredAttribute(attribute)==false) {
                  Attribute triple = new Attribute(updatedAsset, attribute.getAttributeName(), attribute.getValue());   
                  attributesToDelete.add(triple);
               }      
            } 
         }
      }
      
      //rm attributes for assets to be deleted
      Iterator<Asset> assetsToDeleteIterator = assetsToDelete.iterator();
      // For each asset to delete that is not flagged as referenced, only attributes whose value is
      // itself an AssetImpl, that is links to other assets, are queued as deletions; plain-valued
      // attributes are not.
      while (assetsToDeleteIterator.hasNext())
      {
         Asset asset = assetsToDeleteIterator.next();
         Collection<AssetAttribute> attributes = null;
		if( !((AssetImpl) asset).isReferencedAsset() )
        	 attributes =  ((AssetImpl) asset).getAttributes();
		else
			continue;
         Iterator<AssetAttribute> attributesIterator = attributes.iterator();
         while (attributesIterator.hasNext())
         {
            AssetAttribute attribute = attributesIterator.next();
            if (attribute.getValue() instanceof AssetImpl)
            {
               Attribute triple = new Attribute(asset, attribute.getAttributeName(), attribute.getValue());
               attributesToDelete.add(triple);
            }
         }
      }
   }
   
   /**
    * Linear scan returning the first asset with an equal URI, or null; every asset in the
    * collection needs a non-null URI, since equals is called on it.
    */
   private Asset getAsset(Collection<Asset> assets, java.net.URI uri)
   {
      Iterator<Asset> iterator = assets.iterator();
      while (iterator.hasNext())
      {
         Asset asset = iterator.next();
         if (asset.getURI().equals(uri))
         {
            return asset;
         }
      }
      return null;
   }
   
   /**
    * The getters return the live sets, not copies, so callers share the delta's state.
    */
   public Collection<Asset> getAssetsToAdd() {
      return assetsToAdd;
   }

   public Collection<Asset> getAssetsToDelete() {
      return assetsToDelete;
   }

   public Collection<Attribute> getAttributesToAdd() {
      return attributesToAdd;
   } 

   public Collection<Attribute> getAttributesToDelete() {
      return attributesToDelete;
   }

   /**
    * Collects the registry associations that point at this asset and still count as references.
    * For each registry entry found for the asset, it queries associations whose target is that
    * entry's key, with null qualifiers and association types meaning no filter. An association
    * counts when its target's first own association leads to an asset not in current, when its
    * source asset is outside current and not among the publish set's assets to delete, or, for a
    * BPMProject, when the source is in current but is not the root of the asset's own extraction.
    */
   private Collection<Association> getReferencingAccoiations(Collection<Asset> current, Connection conn, Asset asset) throws JAXRException {

      Collection<Association> ref_asoc = new HashSet<Association>();
      BusinessQueryManager bqManager = conn.getRegistryService().getBusinessQueryManager();
      Collection<RegistryEntry> regEntries = CentraSiteUtil.findRegistryEntries(asset,conn);

      for (RegistryEntry regEntry:regEntries) {
         BulkResponse response = bqManager.findAssociations(null,null,regEntry.getKey().getId(), null);
         Collection<Association> associations=response.getCollection();
         Iterator iterator =associations.iterator();
         while (iterator.hasNext()) {
            Association association = (Association) iterator.next();
            RegistryObject subjectEntry = association.getSourceObject();
            RegistryObject targetEntry = association.getTargetObject();
            //Check here if the target asset is a nested asset(BPMSubProcess)
            if(targetEntry.getAssociations().iterator().hasNext()){
               Association assoc = (Association) targetEntry.getAssociations().iterator().next();
               if(assoc != null){
                  // A probe asset built from the URI, used only for the contains check against
                  // current.
                  Asset targetAsset = AssetFactory.createAsset(getURI(assoc.getTargetObject()), false, null);
                  // a nested target that is not among the current assets counts as a referencing association
                  if(!current.contains(targetAsset))
                     ref_asoc.add(association);
               }
            }
            // getURI returns null when the source has no URI slot, and such sources are not
            // counted by the checks below.
            URI	subjectEntry_URI=getURI(subjectEntry);
            if (subjectEntry_URI!=null) {
               Asset subjectAsset =AssetFactory.createAsset(subjectEntry_URI, false, null);
               if (!current.contains(subjectAsset)){ 
                  //if an association subject is the deleted assset then do not include the association in the reffering assciations list.
                  if (!info.getAssetsToDelete().contains(subjectAsset))
                     ref_asoc.add(association);
            } else if (current.contains(subjectAsset)){
                  // If a Bpm Sub-project is nested in two BPM projects and we are deleting an asset only from one of the projects then the other one(nested fail)
                  //Should not be deleted here.
                  if(asset.getTypes().contains("BPMProject") && 
                  !subjectAsset.equals(((AssetImpl) asset).getOwningExtraction().getRootAsset())){
                  ref_asoc.add(association);
               }
               }
            }
         }
      }
      return ref_asoc;
   }

   public Collection<Type> getTypesToAdd() {
      return typesToAdd;
   }

   public Collection<Type> getTypesToDelete() {
      return typesToDelete;
   }
   
   
   /**
    * Reads the first value of the metadata hasURI slot, falling back to the CentraSite HasURI
    * slot. When neither exists the slot is null, and the caught NullPointerException yields null.
    */
   private URI getURI(RegistryObject regObject) throws JAXRException {
      URI assetURI=null;

      try {
         String slotName = "{http://namespaces.zallador.com/webMethods/metadata}hasURI";
         Slot hasURISlot = regObject.getSlot(slotName);
         if (hasURISlot==null){
           slotName = "{http://namespaces.CentraSite.com/Schema}HasURI";
           hasURISlot = regObject.getSlot(slotName);
         }
         Collection values = hasURISlot.getValues();
         String uri_str=(String)values.iterator().next();
         assetURI=Util.createURI(uri_str);
      } catch (NullPointerException e) {
            return assetURI;
      }
      return assetURI;
   }
   
   /**
    * True for the URI slot under either of its names (metadata hasURI, CentraSite HasURI), which
    * deletion never removes.
    */
   private boolean isfilteredAttribute(AssetAttribute attribute){
      String attributeString = attribute.getAttributeName().toString();
      if(attributeString.equals("{http://namespaces.zallador.com/webMethods/metadata}hasURI")
            || attributeString.equals("{http://namespaces.CentraSite.com/Schema}HasURI")){
         return true;
      }else{
         return false;
      }
   }
   
   /*just a utility method to print assets*/
   private void printAssets(Collection<AssetImpl> assets) {
        Iterator<AssetImpl> iterator = assets.iterator();
        while (iterator.hasNext())
        {
           AssetImpl asset = iterator.next();
           System.out.println(asset.getURI() + " " + asset.isReferencedAsset());
        }
   }
   
   /**
    * Prints the updated list, then the current list, each under a heading, using the URI and
    * referenced flag of each asset.
    */
   private void printAssets(Collection<AssetImpl> updatedAssets,
      Collection<AssetImpl> currentAssets) {
      System.out.println("Updated Assets");
      printAssets(updatedAssets);
      System.out.println("current Assets");
      printAssets(currentAssets);
   }
   
   /**
    * Same output as printAssets, but for Collection<Asset> instead of Collection<AssetImpl>.
    */
   private void printAssets2(Collection<Asset> assets) {
      Iterator<Asset> iterator = assets.iterator();
     while (iterator.hasNext())
     {
        Asset asset = iterator.next();
        System.out.println(asset.getURI() + " " +
           asset.isReferencedAsset());
     }
}

private void printAssets2(Collection<Asset> updatedAssets,
      Collection<Asset> currentAssets) {
   System.out.println("Updated Assets");
   printAssets2(updatedAssets);
   System.out.println("current Assets");
   printAssets2(currentAssets);
}

   // Common set operations.
   /**
    * @param a
    *           a collection
    * @param b
    *           another collection
    * @return a - b.
    */
   private Set setDifference(Collection a, Collection b) { // Consider adding
                                                           // this generic
                                                           // method to
                                                           // Utils/Util?
      HashSet difference = new HashSet();

      if (a == null) {
         return difference; // a is null; return empty set
      }

      if (b == null) {
         return new HashSet(a); // b is null; return a copy of a
      }

      Iterator itr = a.iterator();

      while (itr.hasNext()) {
         Object o = itr.next();

         // Null elements of a are dropped, and membership is decided by b.contains, so for a
         // HashSet b it relies on the elements' equals and hashCode. Example: a = {x, y, null} and
         // b = {y} give {x}.
         if ((o != null) && (!b.contains(o)))
            difference.add(o);
      }

      return difference;
   }
   
}
