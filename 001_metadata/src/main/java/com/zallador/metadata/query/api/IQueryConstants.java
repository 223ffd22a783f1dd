package com.zallador.metadata.query.api;

public interface IQueryConstants {
	
	/**
	 * StoreType:
	 *	<ul>
	 *  <li> Local
	 *  <li> Shared 
	 *  <li> LocalAndShared    
	 *  </ul> 
	 */
	public enum StoreTypes{ 
		/**
		 * Local is served by the Lucene implementation in QueryFactory.
		 */
		Local, 
		/**
		 * Shared is served by the CentraSite implementation and is the store whose IMetaStore
		 * carries a Connection under CONNECTION_KEY.
		 */
		Shared, 
		/**
		 * QueryFactory has no case for LocalAndShared, so every getter returns null for it.
		 */
		LocalAndShared 
	};
	
	/**
	 * Type of relation between micro/macro nodes:
	 * <ul>
	 * 	<li> directDependencies
	 * 	<li> indirectDependencies
	 *  <li> directReferences   
	 *  <li> indirectReferences 
	 * </ul>
	 */
	public enum QueryTypes{ 
		directDependencies, 
		indirectDependencies, 
		directReferences, 
		indirectReferences 
	};
	
	/**
	 * Completion status of the results delivered for a query:
	 * <ul>
	 * 	<li> Complete
	 * 	<li> Partial
	 * </ul> 
	 */
	public enum Status{
		/**
		 * Status for indicating complete channeling of the query should result
		 */
		Complete, 
		/**
		 * Status for indicating partial channeling of the query should 
		 * result. Useful to send the partial results back to the UI
		 */
		Partial
	};
	
	/**
	 * In Webmethods ontology, name property is ":name". Convert this into xpath with rectifying colon for 
	 * URI in ontology. Should be changed to URI in ontology later so as to reflect the reserved character colon is 
	 * actually specified without prefixing '\'. 
	 * Refer http://www.ietf.org/rfc/rfc3986.txt for more.
	 */
	public static String NAME_PROPERTY = "http://www.webmethods.com/ontology/core#name";
	
	/**
	 * Plain property name used as the display name, unlike NAME_PROPERTY which is a full ontology
	 * URI.
	 */
	public static String RDFS_LABEL = "name";
	
	public static String RDFS_COMMENT = "description";
	
	/**
	 * Display name and label are the same property; changing RDFS_LABEL changes both.
	 */
	public static String DISPLAY_NAME_PROPERTY = RDFS_LABEL;				  
	
	/**
	 * Hints passed through ISimpleSearchQuery.setQueryHints to shape what simple searches return.
	 */
	public enum QueryHints{
		HINT_ASSERTED_TYPES, 
		HINT_DISPLAY_NAME, 
		HINT_DESCRIPTION, 
		HINT_NO_REMOTE_ASSET, 
		HINT_NSNAME,
		HINT_NO_ASSOCIATIONS
	}
	
	/**
	 * Asset categories a search can target; the order is significant to anything that relies on
	 * ordinal().
	 */
	public enum ISearchTypes{
		Processes,
		IPEProcesses,
		Step,
		Pool,
		Swimlane,
		CustomDocField,
		Tasks,
		Views,
		CAFApp,
		SearchBarPortlet,
		SearchResultPortlet,
		TaskPortlet,
		InboxBarPortlet,
		InboxResultPortlet,
		PortletPreference,
		SecurityRole,
		TaskRule,
		Documents,
		Portlets,
		Rules,
		Services,
		AdapterService,
		Folder,
		Package,
		Specification,
		ISFlowService,
		ISJavaService,
		ISCService,
		ISDotNetService,
		ISWSConnector,
		ISXSLTService,
		IntegrationServer,
		TNDocType,
		JDBCDataSource,
		JAXRService,
		JAXRConcept,
		JAXRUser,
		ApplicationServer,
		EForm,
		DataModel,
		Action,
		Metaphor,
		DecisionTable,
		DecisionTree,
		EventRule,
		RuleSet, 
		Parameter,
		EventType
	};
}
