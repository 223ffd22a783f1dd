/*
 * Static helpers that classify assets by type names and tag them with derived types. createURI
 * wraps URI parsing so that syntax errors surface as METException. The reusable, transient and
 * search checks compare an asset's types with vocabulary collections from JAXRVocab and, in update
 * mode, add a marker type. addModelClassification runs all three checks in update mode, then maps
 * a classification name to repository types, recursing through parent names until a root case
 * returns true. setPublishedAsset walks an extraction's asset map and adds or removes the
 * published marker on each asset that is not a referenced one.
 */
package com.zallador.metadata.publisher.impl;

import com.zallador.metadata.publisher.api.Asset;
import com.zallador.metadata.publisher.api.AssetExtraction;
import com.zallador.metadata.publisher.api.METException;
import com.zallador.metadata.vocab.JAXRVocab;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Holds no fields; every method is static and works only on its arguments plus the JAXRVocab
 * lookups.
 */
public class Util {

	/**
	 * URI util method
	 * 
	 * @param s
	 * @throws METException if the string is not a valid URI
	 */
	public static URI createURI(String s) throws METException {
		// uri is never returned as null: either the constructor succeeds or the method throws.
		URI uri = null;

		try {
			// Parsing follows java.net.URI rules. A null string makes the constructor throw
			// NullPointerException, which is not caught here and so is not turned into
			// METException.
			uri = new URI(s);
		} 
		catch (URISyntaxException e) {
			// The rejected string is passed as the only message argument, together with the
			// message key, the bundle name and this class's loader, so METException can build its
			// text.
			throw new METException("MetadataExtractorToolkit.Util.InvalideURI", new Object[] {s}, 
					"com.zallador.metadata.api.messages", Util.class.getClassLoader());
		}

		return uri;
	}
	
	/**
	 * Check the asset should be of reusable type.
	 * 
	 * @param asset
	 * @return true if the asset should be of reusable type.
	 */
	public static boolean isOfReusableType(Asset asset) {
		// Read-only form: with update false the ReusableAsset marker is never added.
		return isOfReusableType(asset, false);
	}

	/**
	 * Check the asset should be of reusable type.
	 * 
	 * @param asset
	 * @param update
	 * @return true if the asset should be of reusable type.
	 */
	public static boolean isOfReusableType(Asset asset, boolean update) {
		
		boolean result = false;
		// getTypes is read once and reused by both loops below; an empty collection falls through
		// both loops and returns false.
		Collection<String> assetTypes = asset.getTypes();
		
		/*
		 * First check to ensure that it is not of type Non-Reusable
		 */
		for(String type : assetTypes) {
			// Returns on the first hit, so any single non-reusable type vetoes the asset even if
			// another type is reusable. Example: types {X, Y} with X non-reusable and Y reusable
			// give false, and no marker is added.
			if (JAXRVocab.getNonReusableTypes().contains(type))
				return result;
		}
			
		for(String type : assetTypes) {
			// The nested scan is a linear membership test of each asset type against the reusable
			// list. A null entry among the asset's types would throw NullPointerException at
			// equals.
			for(String ret : JAXRVocab.getReusableTypes()){
				if (type.equals(ret)){
					if (update){
						// addType runs inside the loop, but the method returns right after it, so
						// iteration never continues over a changed type collection, and the marker
						// is added at most once per call.
						asset.addType("ReusableAsset");
					}
					return true;
				}
			}
		}

		// Reached when no type is in the reusable list, including an asset with no types.
		return result;
	}

	/**
	 * Check the asset should be of transient type.
	 * 
	 * @param asset
	 * @return true if the asset should be of transient type.
	 */
	public static boolean isOfTransientType(Asset asset) {
		// Read-only form: the TransientAsset marker is never added.
		return isOfTransientType(asset, false);
	}

	/**
	 * Check the asset should be of transient type.
	 * 
	 * @param asset
	 * @param update
	 * @return true if the asset should be of transient type.
	 */
	public static boolean isOfTransientType(Asset asset, boolean update) {
		boolean result = false;

		// Unlike the reusable check, there is no exclusion list: any one type in the transient
		// collection is enough. An empty type collection returns false.
		for(String type : asset.getTypes()){
			if (!JAXRVocab.getTransientTypes().contains(type))
				continue;
			
			result = true;
			
			// The break right after addType stops the loop before it advances over the modified
			// types, and keeps the marker to one add per call.
			if (update)
				asset.addType("TransientAsset");
			
			break;
		}

		return result;
	}

	/**
	 * Check the asset should be of search type.
	 * 
	 * @param asset
	 * @return true if the asset should be of search type.
	 */
	public static boolean isOfSearchType(Asset asset) {
		// Read-only form: the SearchAsset marker is never added.
		return isOfSearchType(asset, false);
	}

	/**
	 * Check the asset should be of search type.
	 * 
	 * @param asset
	 * @param update
	 * @return true if the asset should be of search type.
	 */
	public static boolean isOfSearchType(Asset asset, boolean update) {
		boolean result = false;

		// Same pattern as the transient check, against the search vocabulary and with the
		// SearchAsset marker, again stopping at the first match.
		for(String type : asset.getTypes()){
			if (!JAXRVocab.getSearchTypes().contains(type))
				continue;

			result = true;
			
			if (update)
				asset.addType("SearchAsset");
			
			break;
		}
			
		return result;
	}

	/**
	 * add or remove published type for each non-referenced asset
	 * @param result extracted assets result
	 * @param isPublished added if true, or removed.
	 */
	public static void setPublishedAsset(AssetExtraction result, boolean isPublished){
		
		// The cast requires the extraction to be an AssetExtractionImpl; any other AssetExtraction
		// implementation throws ClassCastException here.
		Map<URI, Asset> assetMap = ((AssetExtractionImpl)result).getAssetMap();
		 
		Set<URI> keys = assetMap.keySet();
		// Only the asset objects' types change during the loop, not the map's keys, so iterating
		// the key set while updating stays valid.
		for(URI key : keys){
			Asset asset = assetMap.get(key);
			// Referenced assets are skipped in both directions, so this method never gives them
			// the published marker or takes it away.
			if (asset.isReferencedAsset())
				continue;
			
			// Removal goes through a cast to AssetImpl, so unpublishing throws ClassCastException
			// for an asset of any other class; adding uses the Asset interface directly.
			if (isPublished)
				asset.addType("PublishedAsset");
			else
				((AssetImpl)asset).removeType("PublishedAsset");
		}
			
		((AssetExtractionImpl)result).setAssetMap(assetMap);
		
	}
		
	/**
	 * add repository type based on the specified model classification
	 * @param asset
	 * @param classification name of the new repository type
	 * @return true if the specified model classification is handled, 
	 * otherwise false.
	 */
	public static boolean addModelClassification(Asset asset, String classification){		
		
		// Stays false when the name matches no branch; in that case only the marker types from the
		// checks below may have been added to the asset.
		boolean rtn = false;

		// make sure structure is already created. These methods must have no effect if those types have been added 
		if (!asset.getTypes().contains("ReusableAsset"))
			isOfReusableType(asset, true);
		// Each recursive call repeats these checks. Once a marker is present its check is skipped,
		// and for an asset that qualifies for none of them the checks run again without changing
		// it.
		if (!asset.getTypes().contains("TransientAsset"))
			isOfTransientType(asset, true);
		if (!asset.getTypes().contains("SearchAsset"))
			isOfSearchType(asset, true);
		
		// BPM
		if ("BPMAsset".equalsIgnoreCase(classification)){		
			// Roots (BPMAsset, CAFAsset, ESBAsset, TNAsset, DatasourceAsset, service, RuleAsset)
			// add their family type and return true. Every other branch adds its own types and
			// recurses with a parent name, so the result is true only if the chain reaches a root.
			// Names are matched case-insensitively.
			asset.addType("webMethods BPM");
			rtn = true;
		}
		else if ("BPMPoolAsset".equalsIgnoreCase(classification)
				|| "BPMPool".equalsIgnoreCase(classification)){				
			asset.addType("BPMPool");
			// Example: "bpmpool" matches here, adds BPMPool, then recurses with BPMAsset, which
			// adds "webMethods BPM" and returns true.
			rtn = addModelClassification(asset, "BPMAsset");
		}
		else if ("BPMPoolStepAsset".equalsIgnoreCase(classification)){			
			// BPMPool is added here and again by the recursive BPMPool branch, so
			// addType("BPMPool") is called twice on this path before the chain reaches BPMAsset.
			asset.addType("BPMPool");
			asset.addType("BPMPoolStepAsset");
			rtn = addModelClassification(asset, "BPMPool");
		}
		else if ("BPMProcessAsset".equalsIgnoreCase(classification)
				|| "BPMProcess".equalsIgnoreCase(classification)){			
			asset.addType("BPMProcess");
			rtn = addModelClassification(asset, "BPMAsset");
		}
		else if ("BPMProjectAsset".equalsIgnoreCase(classification)
				|| "BPMProject".equalsIgnoreCase(classification)){					
			asset.addType("BPMProject");
			rtn = addModelClassification(asset, "BPMAsset");	
		}
		else if ("BPMStepAsset".equalsIgnoreCase(classification)
				|| "BPMStep".equalsIgnoreCase(classification)){					
			asset.addType("BPMStep");
			rtn = addModelClassification(asset, "BPMAsset");	
		}		
		else if ("BPMSwimLaneAsset".equalsIgnoreCase(classification)
				|| "BPMSwimLane".equalsIgnoreCase(classification)){				
			asset.addType("BPMSwimLane");
			rtn = addModelClassification(asset, "BPMAsset");	
		}
		else if ("BPMEFormAsset".equalsIgnoreCase(classification)
				|| "BPMEForm".equalsIgnoreCase(classification)){			
			asset.addType("BPMEForm");
			rtn = addModelClassification(asset, "BPMAsset");			
		}
		// CAF
		else if ("CAFAppAsset".equalsIgnoreCase(classification)
				|| "CAFApplication".equalsIgnoreCase(classification)){				
			asset.addType("CAFApplication");
			rtn = addModelClassification(asset, "CAFAsset");
		}		
		else if ("CAFAsset".equalsIgnoreCase(classification)){
			asset.addType("webMethods Composite Application Framework");
			rtn = true;
		}
		else if ("CAFPortletAsset".equalsIgnoreCase(classification)
				|| "CAFPortlet".equalsIgnoreCase(classification)){			
			asset.addType("CAFPortlet");
			rtn = addModelClassification(asset, "CAFAsset");			
		}
		else if ("CAFPortletPreferenceAsset".equalsIgnoreCase(classification) 
				|| "CAFPortletPreference".equalsIgnoreCase(classification)){					
			asset.addType("CAFPortletPreference");
			rtn = addModelClassification(asset, "CAFAsset");			
		}		
		else if ("CAFRoleAsset".equalsIgnoreCase(classification)
				|| "CAFRole".equalsIgnoreCase(classification)){		
			asset.addType("CAFRole");	
			rtn = addModelClassification(asset, "CAFAsset");
		}
		else if ("CAFSearchBarPortletAsset".equalsIgnoreCase(classification)){			
			asset.addType("CAFSearchBarPortletAsset");	
			// Three levels: this type, then CAFPortletAsset (adds CAFPortlet), then CAFAsset (adds
			// "webMethods Composite Application Framework" and returns true).
			rtn = addModelClassification(asset, "CAFPortletAsset");			
		}		
		else if ("CAFSearchResultPortletAsset".equalsIgnoreCase(classification)){			
			asset.addType("CAFSearchResultPortletAsset");	
			rtn = addModelClassification(asset, "CAFPortletAsset");		
		}		
		else if ("CAFServerAsset".equalsIgnoreCase(classification)){			
			asset.addType("CAFServerAsset");	
			// Server assets also get the generic ApplicationServer type, as ESBInstanceAsset does
			// further down.
			asset.addType("ApplicationServer");
			rtn = addModelClassification(asset, "CAFAsset");				
		}		
		else if ("CAFTaskNotificationAsset".equalsIgnoreCase(classification)){			
			asset.addType("CAFTaskNotificationAsset");		
			// The chain runs through CAFViewAsset, adding CAFView, before ending at CAFAsset.
			rtn = addModelClassification(asset, "CAFViewAsset");		
		}		
		else if ("CAFTaskPortletAsset".equalsIgnoreCase(classification)){			
			asset.addType("CAFTaskPortletAsset");	
			rtn = addModelClassification(asset, "CAFPortletAsset");	
		}		
		else if ("CAFTaskRuleAsset".equalsIgnoreCase(classification)
				|| "CAFTaskRule".equalsIgnoreCase(classification)){		
			asset.addType("CAFTaskRule");				
			rtn = addModelClassification(asset, "CAFAsset");		
		}
		else if ("CAFTaskTypeAsset".equalsIgnoreCase(classification)
				|| "CAFTaskType".equalsIgnoreCase(classification)){		
			asset.addType("CAFTaskType");		
			rtn = addModelClassification(asset, "CAFAsset");	
		}
		else if ("CAFViewAsset".equalsIgnoreCase(classification)
				|| "CAFView".equalsIgnoreCase(classification)){	
			asset.addType("CAFView");
			rtn = addModelClassification(asset, "CAFAsset");
		}		
		else if ("CAFJDBCDatasourceAsset".equalsIgnoreCase(classification)){			
			asset.addType("CAFJDBCDatasourceAsset");
			rtn = addModelClassification(asset, "CAFAsset");			
			// The second parent chain is followed only if the CAF chain succeeded. The final
			// result is that of the JDBCDatasourceAsset chain, which adds JDBCDatasource and ends
			// at DatasourceAsset.
			if (rtn)
				rtn = addModelClassification(asset, "JDBCDatasourceAsset");
		}
		// ESB				
		else	if ("ESBAdapterServiceAsset".equalsIgnoreCase(classification)){			
			asset.addType("ESBAdapterServiceAsset");
			// ESB service kinds funnel through "IS Service", which adds IS Service and Operation
			// before reaching ESBAsset.
			rtn = addModelClassification(asset, "IS Service");			
		}		
		else if ("ESBAsset".equalsIgnoreCase(classification)){		
			asset.addType("webMethods Integration Server");						
			rtn = true;
		}
		else if ("ESBCServiceAsset".equalsIgnoreCase(classification)){			
			asset.addType("ESBCServiceAsset");			
			rtn = addModelClassification(asset, "IS Service");			
		}
		else if ("ESBDocumentTypeAsset".equalsIgnoreCase(classification)
				||"IS Type Definition".equalsIgnoreCase(classification)){		
			
			// Matches both the ESB document type name and "IS Type Definition" itself; the
			// publishable, non-publishable and runtime-notification document types recurse into
			// this branch.
			asset.addType("IS Type Definition");
			asset.addType("XMLSchema");
			rtn = addModelClassification(asset, "ESBAsset");
		}
		else if ("ESBDocumentAsset".equalsIgnoreCase(classification)
				||"ESBDocument".equalsIgnoreCase(classification)){	
			
			asset.addType("IS Type Definition");
			asset.addType("XMLSchema");
			rtn = addModelClassification(asset, "ESBAsset");
		}
		else if ("ESBDocumentAsset".equalsIgnoreCase(classification)){	
			rtn = addModelClassification(asset, "IS Type Definition");
		}	
		else if ("ESBDocumentTypeAsset".equalsIgnoreCase(classification)){	
			rtn = addModelClassification(asset, "IS Type Definition");
		}	
		else if ("ESBWSConnectorServiceAsset".equalsIgnoreCase(classification)){	
			asset.addType("ESBWSConnectorServiceAsset");			
			rtn = addModelClassification(asset, "IS Service");
		}	
		else if ("ESBDotNetServiceAsset".equalsIgnoreCase(classification)){	
			asset.addType("ESBDotNetServiceAsset");			
			rtn = addModelClassification(asset, "IS Service");
		}	
		else if ("ESBFlowServiceAsset".equalsIgnoreCase(classification)){			
			asset.addType("ESBFlowServiceAsset");			
			rtn = addModelClassification(asset, "IS Service");			
		}		
		else if ("ESBInstanceAsset".equalsIgnoreCase(classification)){			
			asset.addType("ESBInstanceAsset");
			asset.addType("ApplicationServer");
			rtn = addModelClassification(asset, "ESBAsset");			
		}					
		else if ("ESBJavaServiceAsset".equalsIgnoreCase(classification)){			
			asset.addType("ESBJavaServiceAsset");			
			rtn = addModelClassification(asset, "IS Service");			
		}		
		else if ("ESBNonPublishableDocumentTypeAsset".equalsIgnoreCase(classification)){
			asset.addType("ESBNonPublishableDocumentTypeAsset");			
			rtn = addModelClassification(asset, "IS Type Definition");			
		}
		else if ("ESBPackageAsset".equalsIgnoreCase(classification)
				|| "IS Package".equalsIgnoreCase(classification)){			
			asset.addType("IS Package");
			asset.addType("registryPackage");
			rtn = addModelClassification(asset, "ESBAsset");			
		}
		else if ("ESBProcessStepMapServiceAsset".equalsIgnoreCase(classification)){			
			asset.addType("ESBProcessStepMapServiceAsset");			
			rtn = addModelClassification(asset, "IS Service");			 		
		}		
		else if ("ESBPublishableDocumentTypeAsset".equalsIgnoreCase(classification)){
			asset.addType("ESBPublishableDocumentTypeAsset");			
			rtn = addModelClassification(asset, "IS Type Definition");			
		}
		else if ("ESBRuleServiceAsset".equalsIgnoreCase(classification)){			
			asset.addType("ESBRuleServiceAsset");			
			rtn = addModelClassification(asset, "IS Service");			
		}		
		else if ("ESBRuntimeNotificationDocumentTypeAsset".equalsIgnoreCase(classification)){
			asset.addType("ESBRuntimeNotificationDocumentTypeAsset");			
			rtn = addModelClassification(asset, "IS Type Definition");			
		}		
		else if ("ESBServiceAsset".equalsIgnoreCase(classification)
				|| "IS Service".equalsIgnoreCase(classification)){			
			asset.addType("IS Service");
			asset.addType("Operation");
			rtn = addModelClassification(asset, "ESBAsset");			
		}
		else	if ("ESBSpecificationAsset".equalsIgnoreCase(classification)
				|| "IS Specification".equalsIgnoreCase(classification)){			
			asset.addType("IS Specification");
			asset.addType("XMLSchema");			
			rtn = addModelClassification(asset, "ESBAsset");			
		}
		else	if ("ESBWSDAsset".equalsIgnoreCase(classification)){							
			// The WSD provider and consumer branches below recurse into this one, so they also
			// receive "IS Service Interface".
			asset.addType("IS Service Interface");
			rtn = addModelClassification(asset, "ESBAsset");			
		}	
		else if ("ESBWSDConsumerAsset".equalsIgnoreCase(classification)){			
			asset.addType("ESBWSDConsumerAsset");
			rtn = addModelClassification(asset, "ESBWSDAsset");			
		}		
		else if ("ESBWSDProviderAsset".equalsIgnoreCase(classification)){			
			asset.addType("ESBWSDProviderAsset");			
			rtn = addModelClassification(asset, "ESBWSDAsset");			
		}
		else	if ("ESBWSOperationAsset".equalsIgnoreCase(classification)){							
			asset.addType("ESBWSOperation");
			rtn = addModelClassification(asset, "ESBAsset");
		}			
		else	if ("ESBXSLTServiceAsset".equalsIgnoreCase(classification)){			
			asset.addType("ESBXSLTServiceAsset");
			rtn = addModelClassification(asset, "IS Service");			
		}	
		// TRAN NET
		else if ("TNAsset".equalsIgnoreCase(classification)){				
			// This root adds its own name as a type besides the family type, unlike the BPM, CAF
			// and ESB roots.
			asset.addType("TNAsset");
			asset.addType("webMethods Trading Networks");
			rtn = true;
		}		
		else if ("TNDocumentTypeAsset".equalsIgnoreCase(classification)){			
			asset.addType("TNDocumentType");
			rtn = addModelClassification(asset, "TNAsset");	
		}	
		else if ("TNGroupAsset".equalsIgnoreCase(classification)){			
			asset.addType("TNGroup");			
			rtn = addModelClassification(asset, "TNAsset");	
		}
		// Datasources and services
		else if ("DatasourceAsset".equalsIgnoreCase(classification)){		
			// A root that adds no type at all; it only makes datasource chains return true.
			rtn = true;
		}
		else if ("service".equalsIgnoreCase(classification)){	
			// Root for the plain service name: it adds "service" and recurses nowhere.
			asset.addType("service");
			rtn = true;
		}
		else if ("JDBCDatasourceAsset".equalsIgnoreCase(classification)
				||"JDBCDatasource".equalsIgnoreCase(classification)){	
			asset.addType("JDBCDatasource");
			rtn = addModelClassification(asset, "DatasourceAsset");	
		}		
		// Business Rules
		else if ("RuleAsset".equalsIgnoreCase(classification)){
			asset.addType("RuleAsset");
			asset.addType("webMethods Business Rules");
			rtn = true;
		}
		else if ("RuleProjectAsset".equalsIgnoreCase(classification)
				|| "RuleProject".equalsIgnoreCase(classification)){
			asset.addType("RuleProject");
			rtn = addModelClassification(asset, "RuleAsset");			
		}										  					
		else if ("RuleESBDocumentTypeDataModel".equalsIgnoreCase(classification)){
			asset.addType("RuleESBDocumentTypeDataModel");
			// Two levels: RuleDataModelAsset adds RuleDataModel, then RuleAsset adds "webMethods
			// Business Rules" and returns true.
			rtn = addModelClassification(asset, "RuleDataModelAsset");			
		}
		else if ("RuleDataModelAsset".equalsIgnoreCase(classification)
				|| "RuleDataModel".equalsIgnoreCase(classification)){
			asset.addType("RuleDataModel");
			rtn = addModelClassification(asset, "RuleAsset");					
		}			
		else if ("RuleDecisionTableAsset".equalsIgnoreCase(classification)){
			asset.addType("RuleDecisionTableAsset");
			// Decision tables, decision trees and event rules all pass through
			// DecisionEntityAsset, which adds DecisionEntity before reaching RuleAsset.
			rtn = addModelClassification(asset, "DecisionEntityAsset");						
		}
		else if ("RuleDecisionTreeAsset".equalsIgnoreCase(classification)){
			asset.addType("RuleDecisionTreeAsset");
			rtn = addModelClassification(asset, "DecisionEntityAsset");
		}
		else if ("RuleEventRuleAsset".equalsIgnoreCase(classification)){
			asset.addType("RuleEventRuleAsset");
			rtn = addModelClassification(asset, "DecisionEntityAsset");
		}
		else	if ("DecisionEntityAsset".equalsIgnoreCase(classification)
				|| "DecisionEntity".equalsIgnoreCase(classification)){
			asset.addType("DecisionEntity");
			rtn = addModelClassification(asset, "RuleAsset");
		}
		else if ("RuleParameterAsset".equalsIgnoreCase(classification)
				|| "RuleParameter".equalsIgnoreCase(classification)){
			asset.addType("RuleParameter");
			rtn = addModelClassification(asset, "RuleAsset");
		}
		else if ("RuleSetAsset".equalsIgnoreCase(classification)
				|| "RuleSet".equalsIgnoreCase(classification)){
			asset.addType("RuleSet");
			rtn = addModelClassification(asset, "RuleAsset");					
		}
		else if ("RuleActionAsset".equalsIgnoreCase(classification)
				|| "RuleAction".equalsIgnoreCase(classification)){
			asset.addType("RuleAction");
			rtn = addModelClassification(asset, "RuleAsset");
		}			
	
		// True only if the name matched and its chain reached a root; results of nested calls are
		// passed up unchanged.
		return rtn;
	}	
}
