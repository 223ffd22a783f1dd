/*
 * Translates between the query layer's ISearchTypes enum values and the type-name strings used on
 * the JAXR side, in both directions. It also folds those names down to a smaller set of object
 * types. searchTypeToJAXRType produces one fixed name per enum constant. jaxrTypeToSearchType
 * reads a name back, often accepting both a bare spelling and an "Asset"-suffixed spelling.
 * conceptToObjType and hasEquivObjType work only on strings: the first collapses related names to
 * a shared object type, and the second checks a fixed list to see whether a name has a searchable
 * equivalent. All methods are static and share no mutable state apart from the constant lookup
 * list.
 */
package com.zallador.metadata.query.parser;

import com.zallador.metadata.query.api.IQueryConstants.ISearchTypes;
import com.zallador.metadata.query.api.QueryException;

import java.util.Arrays;
import java.util.List;

/**
 * maps MSPS search types to jaxr types.
 * Mapper of search types to the jaxr search types, back and forth.
 */
public class SearchTypeMapper {
	public static int iAllTypes = 0;
	/**
	 * Will return jaxr type.
	 * Changes the search type into a jaxr type.
	 * 
	 * @param st
	 *            the search type.
	 * @return the jaxr search type.
	 * @throws QueryException
	 *             for "bad" search type.
	 */
	public static String searchTypeToJAXRType(ISearchTypes st) throws QueryException {
		
		// Switching on a null enum throws NullPointerException before any case runs. Each listed
		// constant returns one fixed string that jaxrTypeToSearchType maps back to the same
		// constant; for example, Processes gives "BPMProcess", which returns Processes.
		switch(st) {
			case Services				: return "IS Service"; 
			case Documents				: return "IS Type Definition"; 
			case TNDocType				: return "TNDocumentType"; 
			case Processes				: return "BPMProcess"; 
			case Rules					: return "ESBRuleServiceAsset"; 
			case Tasks					: return "CAFTaskType"; 
			case Portlets				: return "CAFPortlet"; 
			case Views					: return "CAFView"; 
			case CAFApp					: return "CAFApplication"; 

			case Step					: return "BPMStep"; 
			case Pool					: return "BPMPool"; 

			case SearchBarPortlet		: return "CAFSearchBarPortletAsset";
			case SearchResultPortlet	: return "CAFSearchResultPortletAsset";
			case TaskPortlet			: return "CAFTaskPortletAsset";
			case InboxBarPortlet		: return "CAFInboxSearchBarPortletAsset";
			case InboxResultPortlet		: return "CAFInboxSearchResultsPortletAsset";

			case TaskRule				: return "CAFTaskRule"; 
			case AdapterService			: return "ESBAdapterServiceAsset"; 
			case Folder					: return "ESBFolderAsset"; 
			case Package				: return "IS Package"; 
			case Specification			: return "IS Specification"; 
			case ISFlowService			: return "ESBFlowServiceAsset"; 

			case ISJavaService			: return "ESBJavaServiceAsset"; 
			case ISCService				: return "ESBCServiceAsset"; 
			case ISDotNetService		: return "ESBDotNetServiceAsset"; 
			// JAXRService maps to the lowercase "service", and the reverse lookup accepts that
			// name in any letter case.
			case JAXRService			: return "service"; 
			case ISWSConnector			: return "ESBWSConnectorServiceAsset"; 
			case IntegrationServer		: return "ESBInstanceAsset";
			case JDBCDataSource			: return "JDBCDatasource"; 
			case PortletPreference		: return "CAFPortletPreference"; 
			case Swimlane				: return "BPMSwimLane"; 
			case SecurityRole			: return "CAFRole"; 
			case EForm					: return "BPMEForm";
			case ISXSLTService			: return "ESBXSLTServiceAsset"; 

			// Concept and user are plain lowercase JAXR names rather than product-prefixed asset
			// names, and both reverse methods match them exactly.
			case JAXRConcept			: return "concept"; 
			case JAXRUser				: return "user"; 
			case ApplicationServer		: return "ApplicationServer"; 

			case CustomDocField			: return "CustomDocFieldAsset"; 
 
			case DataModel				: return "RuleDataModel";
			case Action					: return "RuleAction";

			case Metaphor					: return "DecisionEntity";
			case DecisionTable				: return "RuleDecisionTableAsset";
			case DecisionTree				: return "RuleDecisionTreeAsset";
			case EventRule					: return "RuleEventRuleAsset";
			case RuleSet					: return "RuleSet";

			case Parameter				: return "RuleParameter";
			case EventType				: return "EventType";

		// Any constant not listed above ends here. The exception carries a message key, the
		// offending value, the name of the resource bundle, and this class's loader, so the
		// message text is resolved from that bundle.
		default: throw new QueryException("MetadataQuery.BadSearchType", st, "com.zallador.metadata.query.api.messages",SearchTypeMapper.class.getClassLoader());
		}
	}

	/**
	 * Will convert JAXR type into a search type.
	 * 
	 * @param type
	 *            the jaxr type.
	 * @return the search type, or null if the type is unknown.
	 */
	public static ISearchTypes jaxrTypeToSearchType(String type) {
		// Branches are tested top to bottom and the first match wins. A null argument throws
		// NullPointerException at this first equals call. Many branches accept both the bare name
		// and the "Asset" form; for example, "BPMStepAsset" and "BPMStep" both give Step.
		if (type.equals("IS Service")) {
			return ISearchTypes.Services;
		}
		else if (type.equals("IS Type Definition")) {
			return ISearchTypes.Documents;
		}
		else if (type.equals("IS Specification")) {
			return ISearchTypes.Specification;
		}
		else if (type.equals("TNDocumentTypeAsset") || type.equals("TNDocumentType")) {
			return ISearchTypes.TNDocType;
		}
		else if (type.equals("BPMProcessAsset") || type.equals("BPMProcess")) {
			return ISearchTypes.Processes;
		}
		else if (type.equals("ESBRuleServiceAsset")) {
			return ISearchTypes.Rules;
		}
		else if (type.equals("CAFTaskTypeAsset") || type.equals("CAFTaskType")) {
			return ISearchTypes.Tasks;
		}
		else if (type.equals("CAFTaskRuleAsset") || type.equals("CAFTaskRule")) {
			return ISearchTypes.TaskRule;
		}
		else if (type.equals("CAFPortletAsset") || type.equals("CAFPortlet")) {
			return ISearchTypes.Portlets;
		}
		else if (type.equals("CAFViewAsset") || type.equals("CAFView")) {
			return ISearchTypes.Views;
		}
		else if (type.equals("CAFAppAsset") || type.equals("CAFApplication")) {
			return ISearchTypes.CAFApp;
		}
		else if (type.equals("ApplicationServer")) {
			return ISearchTypes.ApplicationServer;
		}
		else if (type.equals("BPMStepAsset") || type.equals("BPMStep")) {
			return ISearchTypes.Step;
		}
		else if (type.equals("BPMPoolAsset") || type.equals("BPMPool")) {
		return ISearchTypes.Pool;
		}
		else if (type.equals("CAFSearchBarPortletAsset")) {
			return ISearchTypes.SearchBarPortlet;
		}
		else if (type.equals("CAFSearchResultPortletAsset")) {
			return ISearchTypes.SearchResultPortlet;
		}
		else if (type.equals("CAFTaskPortletAsset")) {
			return ISearchTypes.TaskPortlet;
		}
		else if (type.equals("CAFInboxSearchBarPortletAsset")) {
			return ISearchTypes.InboxBarPortlet;
		}
		else if (type.equals("CAFInboxSearchResultsPortletAsset")) {
			return ISearchTypes.InboxResultPortlet;
		}
		else if (type.equals("ESBAdapterServiceAsset")) {
			return ISearchTypes.AdapterService;
		}
		else if (type.equals("ESBFolderAsset")) {
			return ISearchTypes.Folder;
		}
		else if (type.equals("ESBPackageAsset") || type.equals("IS Package")) {
			// Both "ESBPackageAsset" and "IS Package" give Package, and searchTypeToJAXRType turns
			// Package back into "IS Package".
			return ISearchTypes.Package;
		}
		else if (type.equals("ESBSpecificationAsset") || type.equals("IS Specification")) {
			return ISearchTypes.Specification;
		}
		else if (type.equals("ESBFlowServiceAsset")) {
			return ISearchTypes.ISFlowService;
		}
		else if (type.equals("ESBJavaServiceAsset")) {
			return ISearchTypes.ISJavaService;
		}
		else if (type.equals("ESBCServiceAsset")) {
			return ISearchTypes.ISCService;
		}
		else if (type.equals("ESBDotNetServiceAsset")) {
			return ISearchTypes.ISDotNetService;
		}
		else if (type.equalsIgnoreCase("service")) {
			return ISearchTypes.JAXRService;
		}
		else if (type.equals("ESBWSConnectorServiceAsset")) {
			return ISearchTypes.ISWSConnector;
		}
		else if (type.equals("ESBInstanceAsset")) {
			return ISearchTypes.IntegrationServer;
		}
		else if (type.equals("JDBCDatasourceAsset") || type.equals("JDBCDatasource")) {
			return ISearchTypes.JDBCDataSource;
		}
		else if (type.equals("CAFPortletPreferenceAsset") || type.equals("CAFPortletPreference") ) {
			return ISearchTypes.PortletPreference;
		}
		else if (type.equals("BPMSwimLaneAsset") || type.equals("BPMSwimLane")) {
			return ISearchTypes.Swimlane;
		}
		else if (type.equals("CAFRole")) {
			return ISearchTypes.SecurityRole;
		}
		else if (type.equals("BPMEForm")) {
			return ISearchTypes.EForm;
		}
		else if (type.equals("ESBXSLTServiceAsset")) {
			return ISearchTypes.ISXSLTService;
		}
		else if (type.equals("concept")) {
			return ISearchTypes.JAXRConcept;
		}
		else if (type.equals("user")) {
			return ISearchTypes.JAXRUser;
		}
		else if (type.equals("RuleDataModelAsset") || type.equals("RuleDataModel"))
		{
			return ISearchTypes.DataModel;
		}
		else if (type.equals("RuleActionAsset") || type.equals("RuleAction"))
		{
			return ISearchTypes.Action;
		}
		else if (type.equals("DecisionEntityAsset") || type.equals("DecisionEntity"))
		{
			return ISearchTypes.Metaphor;
		}
		else if (type.equals("RuleDecisionTableAsset"))
		{
			return ISearchTypes.DecisionTable;
		}
		else if (type.equals("RuleDecisionTreeAsset"))
		{
			return ISearchTypes.DecisionTree;
		}
		else if (type.equals("RuleEventRuleAsset"))
		{
			return ISearchTypes.EventRule;
		}
		else if (type.equals("RuleSetAsset") || type.equals("RuleSet"))
		{
			return ISearchTypes.RuleSet;
		}
		else if (type.equals("RuleParameterAsset") || type.equals("RuleParameter"))
		{
			return ISearchTypes.Parameter;
		}
		else if (type.equals("EventType")) {
			return ISearchTypes.EventType;
		}
		else if (type.equals("CustomDocFieldAsset")) {
			return ISearchTypes.CustomDocField;
		}
		else {
			// Null means the name is unknown, so callers must check for it before using the
			// result.
			return null;
		}
	}
	/**
	 * Maps a jaxr object type to its asset type.
	 * 
	 * @param type	the jaxr object type
	 * @return the asset type, or null if the type is unknown
	 */
	public static String conceptToObjType(String type) {
		// Several different names map to one shared object type here, so the mapping cannot be
		// reversed. Branches run in order with the first match winning, and a null argument throws
		// NullPointerException at this first equals call.
		if (type.equals("ESBServiceAsset") || type.equals("IS Service")) {
			// Services and every ESB service variant (rule, adapter, flow, Java, C, .NET, WS
			// connector, XSLT) map to "Operation".
			return "Operation";
		}
		else if (type.equals("ESBDocumentTypeAsset") || type.equals("IS Type Definition")) {
			// Document types, specifications ("ESBSpecificationAsset" or "IS Specification") and
			// e-forms ("BPMEFormAsset" or "BPMEForm") all map to "XMLSchema".
			return "XMLSchema";
		}
		else if (type.equals("TNDocumentTypeAsset") || type.equals("TNDocumentType")) {
			return "TNDocumentType";
		}
		else if (type.equals("BPMProcessAsset") || type.equals("BPMProcess")) {
			return "BPMProcess";
		}
		else if (type.equals("ESBRuleServiceAsset")) {
			return "Operation";
		}
		else if (type.equals("CAFTaskTypeAsset") || type.equals("CAFTaskType")) {
			return "CAFTaskType";
		}
		else if (type.equals("CAFTaskRuleAsset") || type.equals("CAFTaskRule")) {
			return "CAFTaskRule";
		}
		else if (type.equals("CAFPortletAsset") || type.equals("CAFPortlet")) {
			return "CAFPortlet";
		}
		else if (type.equals("CAFViewAsset") || type.equals("CAFView")) {
			return "CAFView";
		}
		else if (type.equals("CAFAppAsset") || type.equals("CAFApplication")) {
			return "CAFApplication";
		}
		else if (type.equals("ApplicationServer")) {
			return "ApplicationServer";
		}
		else if (type.equals("BPMStepAsset") || type.equals("BPMStep")) {
			return "BPMStep";
		}
		else if (type.equals("BPMPoolAsset") || type.equals("BPMPool")) {
		return "BPMPool";
		}
		else if (type.equals("CAFSearchBarPortletAsset")) {
			// The search-bar, search-result and task portlet assets all fall back to the general
			// "CAFPortlet". The two inbox portlet names are not listed, so they reach the final
			// null.
			return "CAFPortlet";
		}
		else if (type.equals("CAFSearchResultPortletAsset")) {
			return "CAFPortlet";
		}
		else if (type.equals("CAFTaskPortletAsset")) {
			return "CAFPortlet";
		}
		else if (type.equals("ESBAdapterServiceAsset")) {
			return "Operation";
		}
		else if (type.equals("ESBPackageAsset") || type.equals("IS Package")) {
			// Packages become "registryPackage" rather than keeping a product-specific name.
			return "registryPackage";
		}
		else if (type.equals("ESBSpecificationAsset") || type.equals("IS Specification")) {
			return "XMLSchema";
		}
		else if (type.equals("ESBFlowServiceAsset")) {
			return "Operation";
		}
		else if (type.equals("ESBJavaServiceAsset")) {
			return "Operation";
		}
		else if (type.equals("ESBCServiceAsset")) {
			return "Operation";
		}
		else if (type.equals("ESBDotNetServiceAsset")) {
			return "Operation";
		}
		else if (type.equalsIgnoreCase("service")) {
			return "service";
		}
		else if (type.equals("ESBWSConnectorServiceAsset")) {
			return "Operation";
		}
		else if (type.equals("ESBInstanceAsset")) {
			// An integration-server instance is treated as the same object type as
			// "ApplicationServer".
			return "ApplicationServer";
		}
		else if (type.equals("JDBCDatasourceAsset") || type.equals("JDBCDatasource")) {
			return "JDBCDatasource";
		}
		else if (type.equals("CAFPortletPreferenceAsset") || type.equals("CAFPortletPreference")) {
			return "CAFPortletPreference";
		}
		else if (type.equals("BPMSwimLaneAsset") || type.equals("BPMSwimLane")) {
			return "BPMSwimLane";
		}
		else if (type.equals("CAFRoleAsset") || type.equals("CAFRole")) {
			return "CAFRole";
		}
		else if (type.equals("BPMEFormAsset") || type.equals("BPMEForm")) {
			return "XMLSchema";
		}
		else if (type.equals("ESBXSLTServiceAsset")) {
			return "Operation";
		}
		else if (type.equals("concept")) {
			return "concept";
		}
		else if (type.equals("user")) {
			return "user";
		}

		else if (type.equals("RuleDataModelAsset") || type.equals("RuleDataModel"))
		{
			return "RuleDataModel";
		}
		else if (type.equals("RuleActionAsset") || type.equals("RuleAction"))
		{
			return "RuleAction";
		}
		else if (type.equals("DecisionEntityAsset") || type.equals("DecisionEntity"))
		{
			return "DecisionEntity";
		}
		else if (type.equals("RuleDecisionTableAsset"))
		{
			// Decision tables, decision trees and event rules are folded into "DecisionEntity",
			// the same type as the decision entity itself.
			return "DecisionEntity";
		}
		else if (type.equals("RuleDecisionTreeAsset"))
		{
			return "DecisionEntity";
		}
		else if (type.equals("RuleEventRuleAsset"))
		{
			return "DecisionEntity";
		}
		else if (type.equals("RuleSetAsset") || type.equals("RuleSet"))
		{
			return "RuleSet";
		}
		else if (type.equals("RuleParameterAsset") || type.equals("RuleParameter"))
		{
			return "RuleParameter";
		}
		else if (type.equals("EventType")) {
			return "EventType";
		}
		else {
			// Null means no object type is known for the name. This includes "ESBFolderAsset",
			// which jaxrTypeToSearchType does map.
			return null;
		}
	}



	/**
	 * This function checks to see if a type has an equivalent
	 * handling in jaxr, or the jaxr concept, type.
	 * 
	 * @param concept
	 *            the jaxr type
	 * @return if has a search equivalent.
	 */
	public static boolean hasEquivObjType(String concept) {
		// The lookup uses exact, case-sensitive List.contains over the constant list below, and a
		// null argument simply returns false. For example, "BPMProcessAsset" returns true but
		// "BPMProcess" returns false, and "Service" returns false even though conceptToObjType
		// accepts any case of "service".
		return hasSearchableObjTypes.contains(concept);
	}

	/**
	 * The entries are mostly "Asset"-suffixed names plus the plain JAXR names "service",
	 * "concept", "user", "ApplicationServer" and "EventType". Static initialisation fills the list
	 * when the class loads, so it is ready before any call to hasEquivObjType even though it is
	 * declared after that method.
	 */
	private static final List<String> hasSearchableObjTypes = Arrays.asList(new String[]{
		"BPMProcessAsset",
		"BPMStepAsset",
		"BPMPoolAsset",
		"CAFTaskTypeAsset",
		"CAFTaskRuleAsset",
		"CAFPortletAsset",
		"CAFViewAsset",
		"CAFAppAsset",
		"TNDocumentTypeAsset",
		"service",
		"JDBCDatasourceAsset",
		"CAFPortletPreferenceAsset",
		"BPMSwimLaneAsset",
		"CAFRoleAsset",
		"BPMEFormAsset",
		"concept",
		"user",
		"ApplicationServer",
		"RuleDataModelAsset",
		"RuleActionAsset",
		"DecisionEntityAsset",
		"RuleParameterAsset",
		"EventType"
	});
}
