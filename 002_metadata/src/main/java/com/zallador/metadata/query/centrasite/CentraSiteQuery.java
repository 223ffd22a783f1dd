/*
 * Answers the store-neutral query interfaces against a CentraSite registry by building a
 * CentraSiteHelper from the given store on each call and delegating to it. Search-style calls turn
 * their input into a CentraSiteQueryDesc through CentraSiteQueryFactory and run it with the
 * helper's executeQuery. UUID lookups go straight to the helper's query manager, and server and
 * association lookups use the helper's dedicated methods. The helper constructor puts a new
 * connection into the store, so later calls with the same store reuse that connection instead of
 * opening another.
 */
package com.zallador.metadata.query.centrasite;

import com.centrasite.jaxr.webservice.WebServiceRegistrator;
import com.zallador.metadata.api.IMetadataAsset;
import com.zallador.metadata.query.api.IAdvancedSearchQuery;
import com.zallador.metadata.query.api.IAssetQuery;
import com.zallador.metadata.query.api.IAssetWSDLQuery;
import com.zallador.metadata.query.api.IAssociationAssetQuery;
import com.zallador.metadata.query.api.IBPMAssetQuery;
import com.zallador.metadata.query.api.IISAssetQuery;
import com.zallador.metadata.query.api.IMetaStore;
import com.zallador.metadata.query.api.IQueryConstants;
import com.zallador.metadata.query.api.IRelatedAssetQuery;
import com.zallador.metadata.query.api.ISimpleSearchQuery;
import com.zallador.metadata.query.parser.AssetPattern;
import com.zallador.metadata.query.parser.ConditionConstants;
import com.zallador.metadata.query.parser.ConditionList;
import com.zallador.metadata.query.parser.LiteralPattern;
import com.zallador.metadata.query.parser.SingleSearchCondition;

import java.net.URI;
import java.util.Collection;
import java.util.List;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Service;

/**
 * Class with functions to perform operations like advanced search; simple search; find dependencies of an asset; find WSDL of an asset etc. in CentraSite.
 */
public class CentraSiteQuery implements ISimpleSearchQuery, IAssetQuery, IISAssetQuery, IBPMAssetQuery, IRelatedAssetQuery, IAdvancedSearchQuery, IAssetWSDLQuery,
		IAssociationAssetQuery {

	/**
	 * Hints for every later search on this instance until replaced; while null, converted assets
	 * also carry their associations.
	 */
	Collection<IQueryConstants.QueryHints> hints = null;

	/**
	 * Finds the asset through a query on its URI slot and returns only the first match, or null
	 * when nothing matches; hints are not passed here, so associations are always converted.
	 */
	public IMetadataAsset getAsset(URI uri, IMetaStore store) {
		CentraSiteHelper csh = new CentraSiteHelper(store);
		CentraSiteQueryDesc q = CentraSiteQueryFactory.getInstance().hasURIQuery(uri.toString());
		List<IMetadataAsset> result = csh.executeQuery(q, store.getStoreType());
		if (result != null && result.size() != 0) {
			return result.get(0);
		}
		return null;
	}

	/**
	 * The helper constructor has already set up bqManager from the store's connection, so the
	 * object is read directly by key; a JAXRException gives null.
	 */
	public IMetadataAsset getAsset(String uuid, IMetaStore store) {
		try {
			CentraSiteHelper csh = new CentraSiteHelper(store);
			return CentraSiteHelper.toMetadataAsset(csh.bqManager.getRegistryObject(uuid), store.getStoreType());
		} catch (JAXRException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The two conditions form an OR through match_any, so type "Service" with text "Order" matches
	 * a service named "OrderService" or one whose description contains "Order"; it runs as an
	 * advanced search, so the instance hints apply.
	 */
	@Override
	public List<IMetadataAsset> simpleSearch(String type, String namedesc, IMetaStore store) {
		AssetPattern pattern = new AssetPattern(type);
		ConditionList cl = new ConditionList();
		cl.setMatchType(ConditionConstants.MatchType.match_any);
		cl.addCondition(new SingleSearchCondition("name", new LiteralPattern(ConditionConstants.SearchConditional.contain, namedesc))); //$NON-NLS-1$
		cl.addCondition(new SingleSearchCondition("description", new LiteralPattern(ConditionConstants.SearchConditional.contain, namedesc))); //$NON-NLS-1$
		pattern.setConditionsList(cl);
		return advancedSearch(pattern, store);
	}

	/**
	 * The given collection replaces any earlier hints rather than being merged with them, and it
	 * is kept by reference.
	 */
	@Override
	public void setQueryHints(Collection<IQueryConstants.QueryHints> queryHints) {
		hints = queryHints;
	}

	/**
	 * The factory turns the pattern into a query description; the helper then runs a JAXR
	 * findObjects call or an XQuery, depending on whether that description has an XQuery prolog.
	 */
	@Override
	public List<IMetadataAsset> advancedSearch(AssetPattern pattern, IMetaStore store) {
		CentraSiteQueryDesc q = CentraSiteQueryFactory.getInstance().toQuery(pattern);
		CentraSiteHelper csh = new CentraSiteHelper(store);
		return csh.executeQuery(q, store.getStoreType(), hints);
	}

	/**
	 * The factory builds the dependency or reference query for this asset and query type; the
	 * instance hints apply to each converted result.
	 */
	public List<IMetadataAsset> getRelatedAssets(IMetadataAsset asset, IQueryConstants.QueryTypes queryType, IMetaStore store) {
		CentraSiteQueryDesc q = CentraSiteQueryFactory.getInstance().toQuery(asset, queryType, false);
		CentraSiteHelper csh = new CentraSiteHelper(store);
		return csh.executeQuery(q, store.getStoreType(), hints);
	}

	/**
	 * The registry object is cast to Service, so a UUID for any other kind of object ends in a
	 * ClassCastException instead of null; only a JAXRException gives null.
	 */
	@Override
	public String getAssetWSDL(String uuid, IMetaStore store) {
		try {
			CentraSiteHelper csh = new CentraSiteHelper(store);
			Service service = (Service) csh.bqManager.getRegistryObject(uuid);
			return WebServiceRegistrator.getServiceURI(service);
		} catch (JAXRException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The lookup goes by the asset's URI; the helper gives null when no server is associated or
	 * the registry call fails.
	 */
	@Override
	public IMetadataAsset findISDeployedOn(IMetadataAsset asset, IMetaStore store) {
		CentraSiteHelper csh = new CentraSiteHelper(store);
		return csh.getISServerAssociatedWithAsset(asset.getURI(), store);
	}

	/**
	 * Gives an empty collection, not null, when no server is found or the lookup fails.
	 */
	public Collection<IMetadataAsset> findAllISDeployedOn(IMetadataAsset asset, IMetaStore store) {
		CentraSiteHelper csh = new CentraSiteHelper(store);
		return csh.getAllISServersAssociatedWithAsset(asset.getURI(), store);
	}

	/**
	 * The lookup goes by UUID, not URI, and yields only the first target of the named association,
	 * or null when there is none.
	 */
	public IMetadataAsset getAssociationAsset(IMetadataAsset asset, String association, IMetaStore store) {
		CentraSiteHelper csh = new CentraSiteHelper(store);
		return csh.getFirstAssociationAsset(asset.getUUID(), association, store);
	}

	public Collection<IMetadataAsset> findProcessesThatInvokeArisSubflow(String subflowId, IMetaStore store) {
		CentraSiteHelper csh = new CentraSiteHelper(store);
		return csh.getProcessesThatInvokeArisSubflow(subflowId, store);
	}

}
