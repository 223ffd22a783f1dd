/*
 * Holds the shared vocabulary of a metadata model as string constants: namespace URIs, product
 * names, object and asset type names, association names, classification schemes and slot names.
 * Qualified slot names carry their namespace in a leading "{uri}" prefix. Static getters group the
 * constants into lists, and each cached getter builds its list once under the class lock and keeps
 * it in a package-private static field. Composite getters such as getObjectTypes,
 * getAssociationTypes and getVocab copy the smaller lists when they are first built, so later
 * changes to a sublist never reach them. checkNamespaces and removeNS test and strip the braced
 * prefix, and getVirtualTypeForObjectType maps two object type names onto others.
 */
package com.zallador.metadata.vocab;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field and method is static, so callers reach everything through the class name. Apart from
 * getIconTypes, each list getter hands out one live, shared instance.
 */
public class JAXRVocab {

    /**
     * The four braced constants are the exact prefixes of the qualified names declared below. Each
     * equals "{" plus the matching plain string plus "}", so NSCSSchema + "Digest" and
     * ISSlotDigest name the same slot. getNSObjectTypes uses these braced forms as prefixes.
     */
    public static final String NSCSSchema = "{http://namespaces.CentraSite.com/Schema}";
    public static final String NSJAXRSchema = "{http://namespaces.CentraSite.com/Schema/jaxr}";
    public static final String NSWMSchema = "{http://namespaces.zallador.com/webMethods/metadata}";
    public static final String NSWMDoc = "{http://namespaces.zallador.com/webMethods/metadata/doc}";
    /**
     * The plain URIs feed getNamespaces and so checkNamespaces, which matches by substring.
     * NSJAXRSchemaString begins with NSCSSchemaString and NSWMDocString begins with
     * NSWMSchemaString, so a URI that contains the longer form also contains the shorter one.
     */
    public static final String NSCSSchemaString = "http://namespaces.CentraSite.com/Schema";
    public static final String NSJAXRSchemaString = "http://namespaces.CentraSite.com/Schema/jaxr";
    public static final String NSWMSchemaString = "http://namespaces.zallador.com/webMethods/metadata";
    public static final String NSWMDocString = "http://namespaces.zallador.com/webMethods/metadata/doc";

    /**
     * WMProduct is the root that getRootProduct returns, and getProducts does not list it.
     * getProducts holds only the four products below plus WMRULEProduct, which is declared further
     * down.
     */
    public static final String WMProduct = "webMethods Product Suite";
    public static final String WMBPMProduct = "webMethods BPM";
    public static final String WMCAFProduct = "webMethods Composite Application Framework";
    public static final String WMISProduct = "webMethods Integration Server";
    public static final String WMTNProduct = "webMethods Trading Networks";

    /**
     * These are the scheme names. getClassificationSchemes returns all four, and
     * getWMClassificationSchemes returns only AssetSource and WMAssetType.
     */
    public static final String ApplicationServerType = "ApplicationServerType";
    public static final String AssetSource = "AssetSource";
    public static final String ObjectType = "ObjectType";
    public static final String WMAssetType = "WMAssetType";
    
    // CS object types--------------------------------------------------------------------------
    public static final String CSApplicationServer = "ApplicationServer";
    /**
     * These values go unprefixed into getCSObjectTypes and getJAXRObjectTypes. CSApplicationServer
     * holds the same string as ApplicationServer further down, so a string comparison cannot tell
     * the two constants apart. The last four values are lower-case, and since list lookups use
     * equals, "Service" would not match JAXRService.
     */
    public static final String JAXROperation = "Operation";
    public static final String JAXRXMLSchema = "XMLSchema";
    public static final String JAXRService = "service";
    public static final String JAXRConcept = "concept";
    public static final String JAXRPackage = "registryPackage";
    public static final String JAXRUser = "user";
    
    // BPM object types----------------------------------------------------------------------
    public static final String BPMEForm = "BPMEForm";
    /**
     * getWMObjectTypes takes all six BPM names unprefixed, and getNSObjectTypes prefixes each with
     * NSWMSchema. For example BPMPool becomes NSWMSchema + "BPMPool".
     */
    public static final String BPMPool = "BPMPool";
    public static final String BPMProcess = "BPMProcess";
    public static final String BPMProject = "BPMProject";
    public static final String BPMStep = "BPMStep";
    public static final String BPMSwimLane = "BPMSwimLane";

    // CAF object types---------------------------------------------------------------------
    public static final String CAFApplication = "CAFApplication";
    /**
     * getWMObjectTypes takes the CAF names together with JDBCDatasource. JDBCDatasource is also
     * one of the search types from getSearchTypes.
     */
    public static final String CAFPortlet = "CAFPortlet";
    public static final String CAFPortletPreference = "CAFPortletPreference";
    public static final String CAFRole = "CAFRole";
    public static final String CAFTaskRule = "CAFTaskRule";
    public static final String CAFTaskType = "CAFTaskType";
    public static final String CAFView = "CAFView";
    public static final String JDBCDatasource = "JDBCDatasource";

    // IS object types---------------------------------------------------------------------
    public static final String ISDocument = "ESBDocument";
    /**
     * The annotation only brings compiler warnings for uses outside this class. The deprecated
     * values here are still added to getWMObjectTypes, and ISDocumentField also to
     * getTransientTypes, so removing a constant means removing those list entries as well.
     */
    @Deprecated
    public static final String ISDocumentField = "ESBDocumentField";
    public static final String ISDocumentType = "IS Type Definition";
    /**
     * Both input and output names are built from NSWMSchemaString, so BPMProcessInputs equals
     * NSWMSchema + "BPMProcessInputs". removeNS turns it back into "BPMProcessInputs".
     */
    public static final String BPMProcessInputs = "{" + NSWMSchemaString + "}" + "BPMProcessInputs";
    public static final String BPMProcessOutputs = "{" + NSWMSchemaString + "}" + "BPMProcessOutputs";
    @Deprecated
    public static final String ISFolder = "ESBFolder";
    /**
     * ISPackage, ISService, ISSpecification and ISWSD hold values with spaces in them. ISPackage
     * is grouped as a JAXR object type by getJAXRObjectTypes, while ISService and ISSpecification
     * sit in getCSObjectTypes. ISWSD is the only entry of getVirtualObjectTypes.
     */
    public static final String ISPackage = "IS Package";
    public static final String ISService = "IS Service";
    public static final String ISSpecification = "IS Specification";
    public static final String ISWSD = "IS Service Interface";
    public static final String ISRoutingRule = "ISRoutingRule";
    @Deprecated
    public static final String ISWSOperation = "ESBWSOperation";
    
    // TN object types-------------------------------------------------------------------------
    public static final String TNDocumentType = "TNDocumentType";   
    /**
     * Both TN names go to getWMObjectTypes. TNDocumentType is also listed by getReusableTypes,
     * getIconTypes and getSearchTypes.
     */
    public static final String TNGroup = "TNGroup";
    
    // EDA object types
    public static final String EDAEventType = "EventType";
    
    // classification schemes-----------------------------------------------------------------
    public static final String ClassificationNameSpace = "uddi:uddi.org:xml:namespace";
    /**
     * These classification keys use colons, not braces. removeNS returns them unchanged because
     * they contain no "}".
     */
    public static final String ClassificationLocalName = "uddi:uddi.org:xml:localname";
    // application servers
    public static final String ASIntegrationServer = "webMethods ESB";
    /**
     * getApplicationServerTypes returns the six server names, from ASIntegrationServer through
     * ASWebsphere, in the order they are declared here.
     */
    public static final String ASJboss = "JBoss";
    public static final String ASMwS = "My webMethods Server";
    public static final String ASTomcat = "Tomcat";
    public static final String ASWeblogic = "Weblogic Server";
    public static final String ASWebsphere = "Websphere Application Server";
    public static final String FileSystem = "FileSystem";

    // webMethods Product asset types------------------------------------------------------
    public static final String ApplicationServer = "ApplicationServer";
    
    // BPM Asset Types-----------------------------------------------------------------------
    public static final String BPMPackage = "BPM Package";
    /**
     * BPMPackage holds two words separated by a space, while BPMPackageString further down holds
     * the same words without the space. The two values never compare equal.
     */
    public static final String BPMAsset = "BPMAsset";
    public static final String BPMEFormAsset = "BPMEFormAsset";
    public static final String BPMPoolAsset = "BPMPoolAsset";
    public static final String BPMPoolStepAsset = "BPMPoolStepAsset";
    public static final String BPMProcessAsset = "BPMProcessAsset";
    public static final String BPMProjectAsset = "BPMProjectAsset";
    public static final String BPMStepAsset = "BPMStepAsset";
    public static final String BPMSwimLaneAsset = "BPMSwimLaneAsset";
    
    // CAF Asset Types------------------------------------------------------------------------
    public static final String CAFAppAsset = "CAFAppAsset";
    /**
     * Each CAF asset constant here except CAFAsset's neighbours listed later ends up in
     * getWMAssetTypes. That list takes CAFJDBCDatasourceAsset near its end, after the IS asset
     * types.
     */
    public static final String CAFAsset = "CAFAsset";
    public static final String CAFJDBCDatasourceAsset = "CAFJDBCDatasourceAsset";
    public static final String CAFPortletAsset = "CAFPortletAsset";
    public static final String CAFPortletPreferenceAsset = "CAFPortletPreferenceAsset";
    public static final String CAFRoleAsset = "CAFRoleAsset";
    public static final String CAFSearchBarPortletAsset = "CAFSearchBarPortletAsset";
    public static final String CAFSearchResultPortletAsset = "CAFSearchResultPortletAsset";
    public static final String CAFServerAsset = "CAFServerAsset";
    public static final String CAFTaskNotificationAsset = "CAFTaskNotificationAsset";
    public static final String CAFTaskPortletAsset = "CAFTaskPortletAsset";
    public static final String CAFTaskRuleAsset = "CAFTaskRuleAsset";
    public static final String CAFTaskTypeAsset = "CAFTaskTypeAsset";
    public static final String CAFViewAsset = "CAFViewAsset";
   
    // IS Asset Types-----------------------------------------------------------------------------
    public static final String DatasourceAsset = "DatasourceAsset";
    /**
     * The IS asset constants keep an IS prefix in Java, but their values begin with "ESB";
     * ISAsset, for example, is "ESBAsset". Code that compares raw stored strings must go through
     * these constants rather than the Java names.
     */
    public static final String ISAdapterServiceAsset = "ESBAdapterServiceAsset";
    public static final String ISAsset = "ESBAsset";
    public static final String ISCServiceAsset = "ESBCServiceAsset";
    public static final String ISDocumentAsset = "ESBDocumentAsset";
    @Deprecated
    public static final String ISDocumentFieldAsset = "ESBDocumentFieldAsset";
    @Deprecated
    public static final String ISDocumentTypeAsset = "ESBDocumentTypeAsset";
    /**
     * ISAnonDocumentTypeAsset holds the same string as ISDocumentAsset, and
     * ISNamedDocumentTypeAsset the same as ISDocumentTypeAsset. A value read back cannot show
     * which constant produced it. A string switch naming both constants of a pair would not
     * compile, because the case labels would be duplicates.
     */
    public static final String ISAnonDocumentTypeAsset = "ESBDocumentAsset";
    public static final String ISDotNetServiceAsset = "ESBDotNetServiceAsset";
    public static final String ISFlowServiceAsset = "ESBFlowServiceAsset";
    public static final String ISFolderAsset = "ESBFolderAsset";
    public static final String ISInstanceAsset = "ESBInstanceAsset";
    public static final String ISJavaServiceAsset = "ESBJavaServiceAsset";
    @Deprecated
    public static final String ISNamedDocumentTypeAsset = "ESBDocumentTypeAsset";
    public static final String ISNonPublishableDocumentTypeAsset = "ESBNonPublishableDocumentTypeAsset";
    @Deprecated
    public static final String ISPackageAsset = "ESBPackageAsset";
    public static final String ISProcessStepWrapperServiceAsset = "ESBProcessStepMapServiceAsset";
    public static final String ISPublishableDocumentTypeAsset = "ESBPublishableDocumentTypeAsset";
    public static final String ISRuleServiceAsset = "ESBRuleServiceAsset";
    public static final String ISRuntimeNotificationDocumentTypeAsset = "ESBRuntimeNotificationDocumentTypeAsset";
    public static final String ISServiceAsset = "ESBServiceAsset";
    public static final String ISSpecificationAsset = "ESBSpecificationAsset";
    public static final String ISWSConnectorServiceAsset = "ESBWSConnectorServiceAsset";
    public static final String ISWSDAsset = "ESBWSDAsset";
    public static final String ISWSDConsumerAsset = "ESBWSDConsumerAsset";
    public static final String ISWSDProviderAsset = "ESBWSDProviderAsset";
    public static final String ISWSOperationAsset = "ESBWSOperationAsset";
    public static final String ISXSLTServiceAsset = "ESBXSLTServiceAsset";
    public static final String JDBCDatasourceAsset = "JDBCDatasourceAsset";
    
    // generic asset types
    public static final String PublishedAsset = "PublishedAsset";
    /**
     * getWMAssetTypes lists PublishedAsset, ReusableAsset, SearchAsset, TNAsset, the two TN asset
     * types and TransientAsset.
     */
    public static final String ReusableAsset = "ReusableAsset";
    public static final String SearchAsset = "SearchAsset";
    public static final String TNAsset = "TNAsset";
    public static final String TNDocumentTypeAsset = "TNDocumentTypeAsset";
    public static final String TNGroupAsset = "TNGroupAsset";
    public static final String TransientAsset = "TransientAsset";
    public static final String CustomDocFieldAsset = "CustomDocFieldAsset";

    /**
     * The value of CAFInboxSearchResultPortletAsset contains "Results" with an s, unlike the
     * constant name. Refer to it through the constant instead of retyping the string.
     */
    public static final String CAFInboxSearchBarPortletAsset = "CAFInboxSearchBarPortletAsset";
    public static final String CAFInboxSearchResultPortletAsset = "CAFInboxSearchResultsPortletAsset";
    
    // these are non-namespace names
    
    // CS Association Types------------------------------------------------------------
    public static final String CSHasChild = "HasChild";
    /**
     * The association names are plain, without braces, and their case is mixed: CSSubscribesTo and
     * CSMemberOf start lower-case, the rest upper-case. Because list lookups use equals,
     * "SubscribesTo" would not match CSSubscribesTo.
     */
    public static final String CSHasMember = "HasMember";
    public static final String CSHasParent = "HasParent";
    public static final String CSImplements = "Implements";
    public static final String CSUses = "Uses";
    public static final String CSSubscribesTo = "subscribesTo";
    public static final String CSTriggers = "Triggers";
    public static final String CSMemberOf = "memberOf";
    public static final String CSHasInOut = "HasInOut";
    public static final String CSDeployedOn = "DeployedOn";
    
    // WM Association Types----------------------------------------------------------------
    public static final String WMExtractedAsset = "extractedAsset";
    /**
     * getWMAssociationTypes groups these five names, and getAssociationTypes appends them after
     * its ten CS association names.
     */
    public static final String WMHasDocumentField = "HasDocumentField";
    public static final String WMHasInput = "HasInput";
    public static final String WMHasOutput = "HasOutput";
    public static final String WMHasParticipant = "HasParticipant";
    
    // JAXR object types with virtual WM literal for associations
    public static final String BPMPackageHasURI = "{" + NSJAXRSchemaString + "}" + "HasURI";
    public static final String BPMPackageString = "BPMPackage";
    
    // CS slots
    public static final String ISSlotDigest = "{" + NSCSSchemaString + "}" + "Digest";
    /**
     * Every CS slot name is braced with NSCSSchemaString and listed in getSlots. For example,
     * ISSlotDigest equals NSCSSchema + "Digest", and removeNS returns "Digest".
     */
    public static final String ISSlotDocumentField = "{" + NSCSSchemaString + "}" + "DocumentField";
    public static final String ISSlotHasURI = "{" + NSCSSchemaString + "}" + "HasURI";
    public static final String ISSlotModifiable = "{" + NSCSSchemaString + "}" + "Modifiable";
    public static final String ISSlotNSName = "{" + NSCSSchemaString + "}" + "NSName";
    public static final String ISSlotOriginURI = "{" + NSCSSchemaString + "}" + "OriginURI";
    public static final String ISSlotSchemaDomain = "{" + NSCSSchemaString + "}" + "SchemaDomain";
    public static final String ISSlotXMLNamespace = "{" + NSCSSchemaString + "}" + "XMLNamespace";
    
    // ISInstance slots
    public static final String ISSlotIPAddress = "{" + NSCSSchemaString + "}" + "IPAddress";
    /**
     * The instance slots follow the same pattern, and all five are in getSlots.
     * ISSlotServerVersion has the lower-case local part "version", and string comparison is
     * case-sensitive.
     */
    public static final String ISSlotJVMName = "{" + NSCSSchemaString + "}" + "JVMName";
    public static final String ISSlotOSName = "{" + NSCSSchemaString + "}" + "OSName";
    public static final String ISSlotOSRelease = "{" + NSCSSchemaString + "}" + "OSRelease";
    public static final String ISSlotServerVersion = "{" + NSCSSchemaString + "}" + "version";
    /**
     * Unlike its neighbours, this slot is braced with NSWMSchemaString, and its local part
     * contains a hyphen.
     */
    public static final String ISSlotISElement = "{" + NSWMSchemaString + "}is-element";
    
    // CS optional fields for Application servers
    public static final String CSHostName = "{" + NSCSSchemaString + "}" + "Hostname";
    /**
     * CSHostName and CSPortNumber appear in both getSlots and getRequiredSlots.
     */
    public static final String CSPortNumber = "{" + NSCSSchemaString + "}" + "Port";
    
    // CS associations
    public static final String CSAttributeKey = "{" + NSCSSchemaString + "}" + "attributeKey";
    /**
     * Both association attribute names are braced with NSCSSchemaString.
     */
    public static final String CSForwardLabel = "{" + NSCSSchemaString + "}" + "ForwardLabel";
    
    // WM slots
    public static final String WMAssetName = "{" + NSWMSchemaString + "}" + "assetName";
    /**
     * The three blaze slots are braced with NSWMSchemaString and listed in getSlots. WMStepType,
     * WMBPMStepType and the step names below have no braces, so removeNS returns them unchanged.
     */
    public static final String WMBlazeRepository = "{" +NSWMSchemaString + "}"  + "blazeRepository";
    public static final String WMBlazeProject = "{" + NSWMSchemaString + "}"  + "blazeProject";
    public static final String WMBlazeProjectFolder = "{" +NSWMSchemaString  + "}"  + "blazeProjectFolder";
    public static final String WMStepType = "stepType";
    public static final String WMBPMStepType = "bpmStepType";
    // for regular steps, both of these values are same. For event steps, they are different.
    public static final String WMBPMNoneEventType = "noneEventType";
    public static final String WMBPMMessageEventType = "messageEventType";
    public static final String WMReceiveStep = "ReceiveStep";
    public static final String WMNoneEventStep = "NoneEventStep";
    public static final String WMContainerStep = "ContainerStep";
    public static final String WMReplyStep = "ReplyStep";
    public static final String WMPublishStep = "PublishStep";
    public static final String WMInvokeStep = "InvokeStep";
    public static final String WMTerminateStep = "TerminateStep";
    public static final String WMGatewayStep = "GatewayStep";
    public static final String WMConditionalEventStep = "ConditionalEventStep";
    public static final String WMTimerEventStep = "TimerEventStep";
    public static final String WMErrorEventStep= "ErrorEventStep";

    /**
     * These flag and type names are plain strings. WMIPEProcessType is the one name among them
     * that getIconTypes lists, while WMCreator below is braced and required by getRequiredSlots.
     */
    public static final String WMIsStart = "isStart";
    public static final String WMIsArisProcess = "isArisProcess";
    public static final String WMProcessRuntimeType = "wmProcessRuntimeType";
    public static final String WMIPEProcessType = "IPEProcessType";
    public static final String WMCreator = "{" +NSWMSchemaString  + "}"  + "creator";
    public static final String WMReceiveStepProtocol = "wmReceiveStepProtocol";
    //WMDocField type slot

    @Deprecated
    public static final String WMDocumentFieldNumber = "{" + NSWMSchemaString + "}" + "documentFieldNumber";    
    /**
     * The deprecated document-field slots are still entries of both getRequiredSlots and getSlots.
     */
    @Deprecated
    public static final String WMDocumentFieldType = "{" + NSWMSchemaString + "}" + "documentFieldType";
    @Deprecated
    public static final String WMDocumentFieldIsNillable = "{" + NSWMSchemaString + "}" + "documentFieldIsNillable";
    @Deprecated
    public static final String WMDocumentFieldWrapperType = "{" + NSWMSchemaString + "}" + "documentFieldWrapperType";
    @Deprecated
    public static final String WMDocumentFieldDimension= "{" + NSWMSchemaString + "}" + "documentFieldDimension";    
    /**
     * WMHasURI and WMWorkspaceHasURI share a namespace and differ only in their local part. Only
     * WMHasURI is listed by getRequiredSlots and getSlots.
     */
    public static final String WMHasURI = "{" + NSWMSchemaString + "}" + "hasURI";    
    public static final String WMWorkspaceHasURI = "{" + NSWMSchemaString + "}" + "workspaceHasURI";    

    
    // BPM Slots
    public static final String WMJDBCConnectionDatabaseName = "{" + NSWMSchemaString + "}" + "jdbcConnectionDatabaseName";
    /**
     * The JDBC connection slots are braced with NSWMSchemaString and their local parts start
     * lower-case. getSlots lists five of them.
     */
    public static final String WMJDBCConnectionDatasourceClass = "{" + NSWMSchemaString + "}" + "jdbcConnectionDatasourceClass";
    public static final String WMJDBCConnectionDriverClass = "{" + NSWMSchemaString + "}" + "jdbcConnectionDriverClass";
    public static final String WMJDBCConnectionProviderURL = "{" + NSWMSchemaString + "}" + "jdbcConnectionProviderURL";
    public static final String WMJDBCConnectionServerType = "{" + NSWMSchemaString + "}" + "jdbcConnectionServerType";
    public static final String WMJDBCConnectionUser = "{" + NSWMSchemaString + "}" + "jdbcConnectionUser";
    public static final String WMNSName = "{" + NSWMSchemaString + "}" + "nsName";
    public static final String WMStepActor = "{" + NSWMSchemaString + "}" + "stepActor";
    public static final String WMStepInvokeType = "{" + NSWMSchemaString + "}" + "stepInvokeType";
    public static final String WMARISSubFlowID = "{" + NSWMSchemaString + "}" + "subFlowID";
    public static final String WMARISChildProcessCentrasSiteID = "{" + NSWMSchemaString + "}" + "centraSiteID";
    public static final String WMUniqueID = "{" + NSWMSchemaString + "}" + "uniqueID";  
    /**
     * WMUniqueID is in getRequiredSlots and getSlots, and WMGUID is in neither. The two are braced
     * names that differ only in their local part.
     */
    public static final String WMGUID = "{" + NSWMSchemaString + "}" + "GUID";
    public static final String WMProcessVersion = "{" + NSWMSchemaString + "}" + "processVersion";
    public static final String WMEFormPath = "{" + NSWMSchemaString + "}" + "sourcePath";

    // jaxr fields
    public static final String JAXRDescription = "description";
    /**
     * JAXRDescription, JAXRName, JAXRWSDL and JAXRWSDLString are plain, while JAXROwner,
     * JAXRStatus and JAXRUserVersion are braced. getMappings mixes both forms, so a name only
     * matches it in its declared form: removeNS(JAXRUserVersion) gives "userVersion", which is not
     * in getMappings.
     */
    public static final String JAXRName = "name";
    public static final String JAXROwner = "{" + NSCSSchemaString + "}" + "owner";
    public static final String JAXRStatus = "{" + NSJAXRSchemaString + "}" + "status";
    public static final String JAXRUserVersion = "{" + NSCSSchemaString + "}" + "userVersion";  
    public static final String JAXRWSDL = "wsdlSourceURI";
    public static final String JAXRWSDLString = "wsdlSourceString";

    

    // webMethods Business Rule Asset Types
    public static final String RuleProject = "RuleProject";
    /**
     * RuleMetaphor and RuleMetaphorAsset hold values that differ from their constant names.
     * getWMObjectTypes lists RuleMetaphor, while getWMAssetTypes lists RuleMetaphorAsset.
     */
    public static final String RuleProjectAsset = "RuleProjectAsset";
    public static final String RuleSet = "RuleSet";
    public static final String RuleSetAsset = "RuleSetAsset";
    public static final String RuleAsset = "RuleAsset";
    public static final String RuleDataModel = "RuleDataModel";
    public static final String RuleDataModelAsset = "RuleDataModelAsset";
    public static final String RuleESBDocumentTypeDataModel = "RuleESBDocumentTypeDataModel";
    public static final String RuleAction = "RuleAction";
    public static final String RuleActionAsset = "RuleActionAsset";
    public static final String RuleESBServiceAction = "RuleESBServiceAction";
    public static final String RuleMetaphor = "DecisionEntity";
    public static final String RuleMetaphorAsset = "DecisionEntityAsset";
    public static final String RuleDecisionTableAsset = "RuleDecisionTableAsset";
    public static final String RuleDecisionTreeAsset = "RuleDecisionTreeAsset";
    public static final String RuleEventRuleAsset = "RuleEventRuleAsset";
    public static final String RuleParameter = "RuleParameter";
    public static final String RuleParameterAsset = "RuleParameterAsset";

    /**
     * getProducts uses WMRULEProduct although it is declared this far down. This works because
     * every constant here is a compile-time constant, including the concatenated braced ones, and
     * the compiler inlines such constants at their uses.
     */
    public static final String WMRULEProduct = "webMethods Business Rules";
    public static final String WMRULEDataModelClass = "{" + NSWMSchemaString + "}" + "RULEDataModelClass";
    public static final String WMProcessStepProtocol = "ProcessStepProtocol";

    /**
     * Returns the one product name that getProducts leaves out.
     */
    public static String getRootProduct () {
        return WMProduct;
    }

    /**
     * The alOrgs cache is package-private and not final, so code in the same package can assign
     * it. Setting it to null makes the next getProducts call rebuild it, but getVocab keeps the
     * entries it copied earlier.
     */
    static List<String>  alOrgs = null;
    /**
     * The first call fills and caches the list, and later calls return that same mutable instance.
     * A caller that adds to or removes from it changes the result for every other caller. Like every
     * cached getter here, it is synchronized, so a list is built once and read only when full.
     */
    public static synchronized List<String> getProducts() {
        // The null check and the build both run under the class lock taken by the synchronized
        // static method, so two threads cannot both see null and build two lists.
        if (alOrgs == null) {
            alOrgs = new ArrayList<String>();
            alOrgs.add(WMBPMProduct);
            alOrgs.add(WMCAFProduct);
            alOrgs.add(WMISProduct);
            alOrgs.add(WMTNProduct);
            alOrgs.add(WMRULEProduct);
        }
        return alOrgs;
    }

    static List<String> namespaces = null;
    /**
     * Caches the four plain namespace URIs, without braces, in the same way getProducts caches its
     * list.
     */
    public static synchronized List<String> getNamespaces() {
        if (namespaces == null) {
            namespaces = new ArrayList<String>();
            namespaces.add(NSCSSchemaString);
            namespaces.add(NSJAXRSchemaString);
            namespaces.add(NSWMSchemaString);
            namespaces.add(NSWMDocString);
        }
        return namespaces;
    }

    /**
     * Answers whether uri contains any known namespace URI as a substring, walking getNamespaces
     * and stopping at the first hit. A null or empty uri returns false without throwing. Because
     * it uses contains, a braced name such as ISSlotDigest, or NSWMSchemaString + "/x", returns
     * true, while a URI that differs only in letter case returns false.
     */
    public static boolean checkNamespaces(String uri) {
        boolean inNamespaces = false;
        // This local variable shadows the static field of the same name. Reading through the
        // synchronized getter ensures the list is built before the loop, even on the first call;
        // the loop itself runs outside the lock.
        List<String> namespaces = JAXRVocab.getNamespaces();
        for (String s : namespaces) {
            // The null and empty checks sit inside the loop. A null or empty uri therefore fails
            // on every pass and never reaches contains, so no NullPointerException is thrown.
            if (uri != null && !"".equals(uri) && uri.contains(s)) {
                inNamespaces = true;
                break;
            }
        }
        // Returns false both when no namespace matched and when uri was null or empty.
        return inNamespaces;
    }

    static List<String>  alSchemes = null;
    /**
     * Caches all four scheme names declared near the top.
     */
    public static synchronized List<String>  getClassificationSchemes() {
        if (alSchemes == null) {
            alSchemes = new ArrayList<String>();
            alSchemes.add(ApplicationServerType);
            alSchemes.add(AssetSource);
            alSchemes.add(ObjectType);
            alSchemes.add(WMAssetType);
        }
        return alSchemes;
    }

    static List<String>  wmSchemes = null;
    /**
     * The two WM schemes are also in getClassificationSchemes, but this is a separate list
     * instance, so changing one list does not change the other.
     */
    public static synchronized List<String> getWMClassificationSchemes () {
        if (wmSchemes == null) {
            wmSchemes = new ArrayList<String>();
            wmSchemes.add(AssetSource);
            wmSchemes.add(WMAssetType);
        }
        return wmSchemes;
    }


    static List<String>  alObjectTypes = null;
    /**
     * Concatenates the CS, JAXR and WM object types in that order, 6 + 5 + 26 = 37 entries.
     * getNSObjectTypes walks the same three lists in the same order, so index i names the same
     * type in both lists when both are built from unchanged sublists.
     */
    public static synchronized List<String> getObjectTypes() {
        if (alObjectTypes == null) {
            alObjectTypes = new ArrayList<String>();
            // The nested getters synchronize on the class monitor this method already holds. Java
            // monitors are reentrant, so the nested calls do not block.
            alObjectTypes.addAll(getCSObjectTypes());
            alObjectTypes.addAll(getJAXRObjectTypes());
            alObjectTypes.addAll(getWMObjectTypes());
        }
        return alObjectTypes;
    }

    static List<String>  alNSObjectTypes = null;
    /**
     * Builds qualified forms of the object types, prefixing each CS name with NSCSSchema, each
     * JAXR name with NSJAXRSchema and each WM name with NSWMSchema. BPMProcess, for example,
     * becomes NSWMSchema + "BPMProcess", and removeNS of that gives back "BPMProcess".
     */
    public static synchronized List<String> getNSObjectTypes() {
        if (alNSObjectTypes == null) {
            alNSObjectTypes = new ArrayList<String>();
            // alTypes points at each shared cached list in turn and is only read from, so the
            // source lists are not modified.
            List<String> alTypes =  getCSObjectTypes();
            for (String s : alTypes) {
                String ns = NSCSSchema + s;
                alNSObjectTypes.add(ns);
            }
            alTypes = getJAXRObjectTypes();
            for (String s : alTypes) {
                String ns = NSJAXRSchema + s;
                alNSObjectTypes.add(ns);
            }
            alTypes = getWMObjectTypes();
            for (String s : alTypes) {
                String ns = NSWMSchema + s;
                alNSObjectTypes.add(ns);
            }            
        }
        return alNSObjectTypes;
    }

    // these are objects types that are not stored
    static List<String>  jaxrObjectTypes = null;
    /**
     * These are the five JAXR object types. Because ISPackage is listed here, getNSObjectTypes
     * prefixes it with NSJAXRSchema rather than NSCSSchema.
     */
    public static synchronized List<String> getJAXRObjectTypes () {
        if (jaxrObjectTypes == null) {
            jaxrObjectTypes = new ArrayList<String>();
            jaxrObjectTypes.add(JAXRService);
            jaxrObjectTypes.add(JAXRConcept);
            jaxrObjectTypes.add(JAXRPackage);
            jaxrObjectTypes.add(JAXRUser);
            jaxrObjectTypes.add(ISPackage);
        }
        return jaxrObjectTypes;
    }
    
 // these are objects types that are not stored as actual asset types
    static List<String>  virtualObjectTypes = null;
    /**
     * Caches a one-entry list holding ISWSD, which getSearchTypes also lists.
     */
    public static synchronized List<String> getVirtualObjectTypes () {
        if (virtualObjectTypes == null) {
            virtualObjectTypes = new ArrayList<String>();
            virtualObjectTypes.add(ISWSD);
        }
        return virtualObjectTypes;
    }

    // note about these: some of these are also asset types, some are not
    static List<String>  csObjectTypes = null;
    /**
     * ISService and ISDocumentType are listed here; they are the targets to which
     * getVirtualTypeForObjectType maps JAXROperation and JAXRXMLSchema, both also in this list.
     */
    public static synchronized List<String> getCSObjectTypes() {
        if (csObjectTypes == null) {
            csObjectTypes = new ArrayList<String>();
            csObjectTypes.add(CSApplicationServer);
            csObjectTypes.add(JAXROperation);
            csObjectTypes.add(JAXRXMLSchema);
            csObjectTypes.add(ISService);
            csObjectTypes.add(ISDocumentType);
            csObjectTypes.add(ISSpecification);
        }
        return csObjectTypes;
    }
    // note about these: some of these are also asset types, some are not
    static List<String>  wmObjectTypes = null;
    /**
     * Caches 26 names, from BPM through rule object types, all stored without a namespace.
     */
    public static synchronized List<String> getWMObjectTypes() {
        if (wmObjectTypes == null) {
            wmObjectTypes= new ArrayList<String>();
            // bpm object types
            wmObjectTypes.add(BPMEForm);
            wmObjectTypes.add(BPMPool);
            wmObjectTypes.add(BPMProcess);
            wmObjectTypes.add(BPMProject);
            wmObjectTypes.add(BPMStep);
            wmObjectTypes.add(BPMSwimLane);
            wmObjectTypes.add(CAFApplication);
            wmObjectTypes.add(CAFPortlet);
            wmObjectTypes.add(CAFPortletPreference);
            wmObjectTypes.add(CAFRole);
            wmObjectTypes.add(CAFTaskRule);
            wmObjectTypes.add(CAFTaskType);
            wmObjectTypes.add(CAFView);
            wmObjectTypes.add(JDBCDatasource);
            wmObjectTypes.add(ISDocument);
            // The deprecated ISDocumentField, ISFolder and ISWSOperation are still included in
            // this list.
            wmObjectTypes.add(ISDocumentField);
            wmObjectTypes.add(ISFolder);


            wmObjectTypes.add(ISWSOperation);
            wmObjectTypes.add(TNDocumentType);
            wmObjectTypes.add(TNGroup);
            
            wmObjectTypes.add(RuleProject);
            wmObjectTypes.add(RuleSet);
            wmObjectTypes.add(RuleDataModel);
            wmObjectTypes.add(RuleAction);
            wmObjectTypes.add(RuleParameter);
            wmObjectTypes.add(RuleMetaphor);
        }
        return wmObjectTypes;
    }
    
    static List<String>  isObjectTypes = null;
    /**
     * Combines ISPackage from the JAXR group with three CS object types. It is a separate list,
     * not a view over the other two.
     */
    public static synchronized List<String> getISObjectTypes() {
        if (isObjectTypes == null) {
            isObjectTypes= new ArrayList<String>();
            isObjectTypes.add(ISDocumentType);
            isObjectTypes.add(ISPackage);
            isObjectTypes.add(ISService);
            isObjectTypes.add(ISSpecification);
        }
        return isObjectTypes;
    }

    /**
     * Matches type case-insensitively: "operation" or "OPERATION" returns ISService, and
     * "xmlschema" returns ISDocumentType. Any other value comes back as it was. type must not be
     * null, since equalsIgnoreCase is called on it. The method is not synchronized, but it reads
     * only constants.
     */
    public static String getVirtualTypeForObjectType(String type) {
        if (type.equalsIgnoreCase(JAXROperation)) {
            return ISService;
        }
        else  if (type.equalsIgnoreCase(JAXRXMLSchema)) {
            return ISDocumentType;
        }
        // Because the results are returned unchanged too, applying the method twice gives the same
        // result as applying it once.
        return type;
    }

    static List<String>  alAppServerTypes = null;
    /**
     * Caches the six server names in the order they are declared.
     */
    public static synchronized List<String> getApplicationServerTypes() {
        if (alAppServerTypes== null) {
            alAppServerTypes= new ArrayList<String>();
            alAppServerTypes.add(ASIntegrationServer);
            alAppServerTypes.add(ASJboss);
            alAppServerTypes.add(ASMwS);
            alAppServerTypes.add(ASTomcat);
            alAppServerTypes.add(ASWeblogic);          
            alAppServerTypes.add(ASWebsphere);
        }
        return alAppServerTypes;
    }

    static List<String>  alWMAssetTypes = null;
    /**
     * Caches the asset type names. The deprecated ISDocumentFieldAsset, ISDocumentTypeAsset and
     * ISPackageAsset are included, and so are RuleESBDocumentTypeDataModel and
     * RuleESBServiceAction, whose values have no Asset suffix.
     */
    public static synchronized List<String> getWMAssetTypes() {
        if (alWMAssetTypes == null) {
            alWMAssetTypes = new ArrayList<String>();
            alWMAssetTypes.add(BPMAsset);
            alWMAssetTypes.add(BPMPoolAsset);
            alWMAssetTypes.add(BPMPoolStepAsset);
            alWMAssetTypes.add(BPMProcessAsset);
            alWMAssetTypes.add(BPMProjectAsset);
            alWMAssetTypes.add(BPMStepAsset);
            alWMAssetTypes.add(BPMSwimLaneAsset);
            alWMAssetTypes.add(CAFAppAsset);
            alWMAssetTypes.add(CAFAsset);

            alWMAssetTypes.add(CAFPortletAsset);
            alWMAssetTypes.add(CAFPortletPreferenceAsset);
            alWMAssetTypes.add(CAFRoleAsset);
            alWMAssetTypes.add(CAFSearchBarPortletAsset);
            alWMAssetTypes.add(CAFSearchResultPortletAsset);
            alWMAssetTypes.add(CAFServerAsset);
            alWMAssetTypes.add(CAFTaskNotificationAsset);
            alWMAssetTypes.add(CAFTaskPortletAsset);
            alWMAssetTypes.add(CAFTaskRuleAsset);
            alWMAssetTypes.add(CAFTaskTypeAsset);
            alWMAssetTypes.add(CAFViewAsset);
            alWMAssetTypes.add(DatasourceAsset);
            alWMAssetTypes.add(ISAdapterServiceAsset);
            alWMAssetTypes.add(ISAsset);
            alWMAssetTypes.add(ISCServiceAsset);
            alWMAssetTypes.add(ISDocumentAsset);
            // Deprecated values in this list still match stored strings, because the annotation
            // changes nothing at runtime.
            alWMAssetTypes.add(ISDocumentFieldAsset);
            alWMAssetTypes.add(ISDocumentTypeAsset);
            alWMAssetTypes.add(ISWSConnectorServiceAsset);
            alWMAssetTypes.add(ISDotNetServiceAsset);
            alWMAssetTypes.add(ISFlowServiceAsset);
            alWMAssetTypes.add(ISFolderAsset);
            alWMAssetTypes.add(ISInstanceAsset);
            alWMAssetTypes.add(ISJavaServiceAsset);           
            alWMAssetTypes.add(ISNonPublishableDocumentTypeAsset);
            alWMAssetTypes.add(ISPackageAsset);
            alWMAssetTypes.add(ISProcessStepWrapperServiceAsset);            
            alWMAssetTypes.add(ISPublishableDocumentTypeAsset);
            
            alWMAssetTypes.add(ISRuleServiceAsset);
            alWMAssetTypes.add(ISRuntimeNotificationDocumentTypeAsset);
            alWMAssetTypes.add(ISServiceAsset);
            alWMAssetTypes.add(ISSpecificationAsset);

            alWMAssetTypes.add(ISWSDAsset);
            alWMAssetTypes.add(ISWSDConsumerAsset);
            alWMAssetTypes.add(ISWSDProviderAsset);            
            alWMAssetTypes.add(ISWSOperationAsset);
            alWMAssetTypes.add(ISXSLTServiceAsset);
            alWMAssetTypes.add(JDBCDatasourceAsset);
            alWMAssetTypes.add(CAFJDBCDatasourceAsset);

            alWMAssetTypes.add(PublishedAsset);
            alWMAssetTypes.add(ReusableAsset);
            alWMAssetTypes.add(TransientAsset);
            alWMAssetTypes.add(SearchAsset);
            alWMAssetTypes.add(TNAsset);            
            alWMAssetTypes.add(TNDocumentTypeAsset);
            alWMAssetTypes.add(TNGroupAsset);
            
            alWMAssetTypes.add(RuleProjectAsset);
            alWMAssetTypes.add(RuleSetAsset);
            alWMAssetTypes.add(RuleAsset);
            alWMAssetTypes.add(RuleDataModelAsset);
            alWMAssetTypes.add(RuleESBDocumentTypeDataModel);
            alWMAssetTypes.add(RuleActionAsset);
            alWMAssetTypes.add(RuleESBServiceAction);
            alWMAssetTypes.add(RuleMetaphorAsset);
            alWMAssetTypes.add(RuleDecisionTableAsset);
            alWMAssetTypes.add(RuleDecisionTreeAsset);
            alWMAssetTypes.add(RuleEventRuleAsset);
            alWMAssetTypes.add(RuleParameterAsset);
            
        }
        return alWMAssetTypes;
    }

    static List<String>  alAssociationTypes = null;
    /**
     * Caches ten CS association names followed by the five WM ones, 15 in total.
     */
    public static synchronized List<String> getAssociationTypes() {
        if (alAssociationTypes == null) {
            alAssociationTypes = new ArrayList<String>();
            alAssociationTypes.add(CSHasChild);
            alAssociationTypes.add(CSHasMember);
            alAssociationTypes.add(CSHasParent);
            alAssociationTypes.add(CSImplements);
            alAssociationTypes.add(CSUses);
            alAssociationTypes.add(CSDeployedOn);
            alAssociationTypes.add(CSTriggers);
            alAssociationTypes.add(CSSubscribesTo);
            alAssociationTypes.add(CSMemberOf);
            alAssociationTypes.add(CSHasInOut);
            // This step copies the WM entries. Changes made to the WM list after this list is
            // built do not show up here.
            alAssociationTypes.addAll(getWMAssociationTypes());
        }
        return alAssociationTypes;
    }

    /**
     * Caches the five WM association names in the order they are declared.
     */
    static List<String>  wmAssociationTypes = null;
    public static synchronized List<String> getWMAssociationTypes() {
        if (wmAssociationTypes == null) {
            wmAssociationTypes = new ArrayList<String>();
            wmAssociationTypes.add(WMExtractedAsset);
            wmAssociationTypes.add(WMHasDocumentField);
            wmAssociationTypes.add(WMHasInput);
            wmAssociationTypes.add(WMHasOutput);
            wmAssociationTypes.add(WMHasParticipant);

        }
        return wmAssociationTypes;
    }

    static List<String>  alRequiredSlots = null;
    /**
     * Every entry here is also in getSlots, except JAXRUserVersion and JAXRName, which are in
     * getMappings. So every required name also appears in getVocab, although getVocab does not
     * call this method.
     */
    public static synchronized List<String>  getRequiredSlots() {
        if (alRequiredSlots == null) {
            alRequiredSlots = new ArrayList<String>();
            alRequiredSlots.add(WMAssetName);
            alRequiredSlots.add(WMCreator);
            alRequiredSlots.add(WMHasURI);
            alRequiredSlots.add(WMNSName);
            alRequiredSlots.add(WMUniqueID);

            // The deprecated document-field slots still count as required.
            alRequiredSlots.add(WMDocumentFieldNumber);
            alRequiredSlots.add(WMDocumentFieldType);
            alRequiredSlots.add(WMDocumentFieldIsNillable);
            alRequiredSlots.add(WMDocumentFieldWrapperType);
            alRequiredSlots.add(WMDocumentFieldDimension);
            alRequiredSlots.add(JAXRUserVersion);
            alRequiredSlots.add(CSHostName);
            alRequiredSlots.add(CSPortNumber);


            // JAXRName is the plain "name", the only unbraced entry in this list.
            alRequiredSlots.add(JAXRName);
        }
        return alRequiredSlots;
    }

    // these names MUST be namespaced
    static List<String>  alSlots = null;
    /**
     * Caches 36 slot names, each one braced with NSCSSchemaString or NSWMSchemaString.
     */
    public static synchronized List<String>  getSlots() {
        if (alSlots== null) {
            alSlots= new ArrayList<String>();
            alSlots.add(CSHostName);
            alSlots.add(CSPortNumber);
            alSlots.add(WMAssetName);
            alSlots.add(WMCreator);
            alSlots.add(WMDocumentFieldNumber);
            alSlots.add(WMDocumentFieldType);
            alSlots.add(WMDocumentFieldIsNillable);
            alSlots.add(WMDocumentFieldWrapperType);
            alSlots.add(WMDocumentFieldDimension);

            alSlots.add(WMHasURI);
            alSlots.add(WMJDBCConnectionDatabaseName);
            alSlots.add(WMJDBCConnectionDatasourceClass);
            alSlots.add(WMJDBCConnectionProviderURL);
            alSlots.add(WMJDBCConnectionServerType);
            alSlots.add(WMJDBCConnectionUser);
            alSlots.add(WMNSName);
            alSlots.add(WMStepActor);
            alSlots.add(WMStepInvokeType);
            alSlots.add(WMUniqueID);
            alSlots.add(WMEFormPath);


            alSlots.add(WMBlazeProject);
            alSlots.add(WMBlazeProjectFolder);
            alSlots.add(WMBlazeRepository);
            alSlots.add(ISSlotDigest);
            alSlots.add(ISSlotDocumentField);
            alSlots.add(ISSlotHasURI);
            alSlots.add(ISSlotModifiable);
            alSlots.add(ISSlotNSName);
            alSlots.add(ISSlotOriginURI);
            alSlots.add(ISSlotSchemaDomain);
            alSlots.add(ISSlotXMLNamespace);
            alSlots.add(ISSlotIPAddress);
            alSlots.add(ISSlotJVMName);
            alSlots.add(ISSlotOSName);
            alSlots.add(ISSlotOSRelease);
            alSlots.add(ISSlotServerVersion);
        }
        return alSlots;
    }

    /**
     * Caches five names: JAXRUserVersion is braced and the other four are plain.
     */
    static List<String>  alMappings = null;
    public static synchronized List<String>  getMappings() {
        if (alMappings == null) {
            alMappings = new ArrayList<String>();
            alMappings.add(JAXRDescription);
            alMappings.add(JAXRName);
            alMappings.add(JAXRUserVersion);
            alMappings.add(JAXRWSDL);
            alMappings.add(JAXRWSDLString);
        }
        return alMappings;
    }

    static List<String>  nonReusableTypes = null;
    /**
     * Mixes one asset type with object types. The list shares no entry with getReusableTypes, so a
     * type found in neither list gets no answer from either. JAXRService and ISService are
     * different strings, and only JAXRService is reusable.
     */
    public static synchronized List<String>  getNonReusableTypes() {
        if (nonReusableTypes == null) {
            nonReusableTypes = new ArrayList<String>();

            // ISProcessStepWrapperServiceAsset is the only asset-type value in this list.
            nonReusableTypes.add(ISProcessStepWrapperServiceAsset);
            nonReusableTypes.add(ISDocument);
            nonReusableTypes.add(ISDocumentType);
            nonReusableTypes.add(ISService);
            nonReusableTypes.add(JAXROperation);
            nonReusableTypes.add(JAXRXMLSchema);
        }
        return nonReusableTypes;
    }


    static List<String>  reusableTypes = null;
    /**
     * Caches six object types: BPM, CAF and TN types plus JAXRService and BPMEForm.
     */
    public static synchronized List<String>  getReusableTypes() {
        if (reusableTypes == null) {
            reusableTypes = new ArrayList<String>();
            reusableTypes.add(BPMProcess);
            reusableTypes.add(CAFPortlet);
            reusableTypes.add(CAFTaskType);
            reusableTypes.add(TNDocumentType);
            reusableTypes.add(JAXRService);
            reusableTypes.add(BPMEForm);
        }
        return reusableTypes;
    }


    static List<String>  alVocab = null;
    /**
     * Concatenates eight lists in the order shown, copying each at the moment of first build.
     * Duplicates are not removed, so the size is the sum of the eight sizes. Plain and braced
     * names are mixed, so a lookup must use the name in its declared form.
     */
    public static synchronized List<String>  getVocab() {
        if (alVocab== null) {
            alVocab= new ArrayList<String>();

            // Each nested getter may build its own cache first. The order of these calls fixes the
            // order of entries in the result.
            alVocab.addAll(getProducts());
            alVocab.addAll(getClassificationSchemes());
            alVocab.addAll(getObjectTypes());
            alVocab.addAll(getApplicationServerTypes());
            alVocab.addAll(getWMAssetTypes());
            alVocab.addAll(getAssociationTypes());
            alVocab.addAll(getSlots());
            alVocab.addAll(getMappings());
        }
        return alVocab;
    }


    static List<String>  subjRefObjAssocTypes = null;
    /**
     * Caches twelve association names. Together with getObjectReferencesSubjectAssociationTypes,
     * they cover every name of getAssociationTypes except WMExtractedAsset, and no name is in both
     * lists. A lookup in the two lists therefore finds no direction for extractedAsset.
     */
    public static synchronized List<String> getSubjectReferencesObjectAssociationTypes() {
        if (subjRefObjAssocTypes == null) {
            subjRefObjAssocTypes = new ArrayList<String>();
            subjRefObjAssocTypes.add(CSHasChild);
            subjRefObjAssocTypes.add(CSHasMember);
            subjRefObjAssocTypes.add(CSDeployedOn);
            subjRefObjAssocTypes.add(CSUses);
            subjRefObjAssocTypes.add(CSTriggers);
            subjRefObjAssocTypes.add(CSSubscribesTo);
            subjRefObjAssocTypes.add(CSMemberOf);
            subjRefObjAssocTypes.add(CSHasInOut);
            subjRefObjAssocTypes.add(WMHasDocumentField);
            subjRefObjAssocTypes.add(WMHasParticipant);
            subjRefObjAssocTypes.add(WMHasInput);
            subjRefObjAssocTypes.add(WMHasOutput);

        }
        return subjRefObjAssocTypes;
    }

    static List<String>  objRefSubjAssocTypes = null;
    /**
     * Caches the two remaining CS associations, CSHasParent and CSImplements.
     */
    public static synchronized List<String> getObjectReferencesSubjectAssociationTypes() {
        if (objRefSubjAssocTypes == null) {
            objRefSubjAssocTypes = new ArrayList<String>();
            objRefSubjAssocTypes.add(CSHasParent);
            objRefSubjAssocTypes.add(CSImplements);
        }
        return objRefSubjAssocTypes;
    }


    static List<String>  transientTypes = null;
    /**
     * Caches three names. ISDocumentField is deprecated, and ISDocument also appears in
     * getNonReusableTypes.
     */
    public static synchronized List<String>  getTransientTypes() {
        if (transientTypes == null) {
            transientTypes = new ArrayList<String>();
            transientTypes.add(BPMStep);
            transientTypes.add(ISDocumentField);
            transientTypes.add(ISDocument);
        }
        return transientTypes;
    }

    static List<String>  iconTypes = null;
    /**
     * This method is neither cached nor synchronized. Each call builds a new list and stores it in
     * iconTypes before returning it, so each caller gets its own list, and changing one list
     * affects no other caller. The static field holds only the most recently built list.
     */
    public static List<String>  getIconTypes() {
        // Replacing the field on every call discards the previous reference, so the last call
        // decides what iconTypes holds.
        iconTypes = new ArrayList<String>();
        iconTypes.add(BPMProcess);
        iconTypes.add(WMIPEProcessType);
        iconTypes.add(BPMProject);
        iconTypes.add(CAFServerAsset);
        iconTypes.add(CAFPortlet);
        iconTypes.add(CAFTaskType);
        iconTypes.add(TNDocumentType);
        iconTypes.add(ISInstanceAsset);
        iconTypes.add(ISPackage);
        iconTypes.add(ISFolder);

        iconTypes.add(ISService);
        iconTypes.add(ISDotNetServiceAsset);
        iconTypes.add(ISCServiceAsset);
        iconTypes.add(ISJavaServiceAsset);
        iconTypes.add(ISRuleServiceAsset);
        iconTypes.add(ISFlowServiceAsset);
        iconTypes.add(ISWSConnectorServiceAsset);
        iconTypes.add(ISXSLTServiceAsset);
        iconTypes.add(ISAdapterServiceAsset);

        iconTypes.add(ISSpecification);
        iconTypes.add(ISDocumentType);
        iconTypes.add(ISWSDAsset);
        iconTypes.add(BPMEForm);

        iconTypes.add(RuleSet);
        iconTypes.add(RuleDataModel);
        iconTypes.add(RuleDecisionTableAsset);
        iconTypes.add(RuleDecisionTreeAsset);
        iconTypes.add(RuleEventRuleAsset);
        iconTypes.add(RuleParameter);
        iconTypes.add(RuleAction);
        return iconTypes;
    }

    static List<String>  searchTypes = null;
    /**
     * Mixes object type names with asset type names such as ISDocumentTypeAsset and
     * ISInstanceAsset. It also holds the virtual type ISWSD and lower-case JAXR names, so lookups
     * must use the exact declared strings.
     */
    public static synchronized List<String>  getSearchTypes() {
        if (searchTypes == null) {
            searchTypes = new ArrayList<String>();
            searchTypes.add(BPMProcess);
            searchTypes.add(CAFApplication);
            searchTypes.add(CAFPortlet);
            searchTypes.add(CAFRole);
            searchTypes.add(CAFTaskRule);
            searchTypes.add(CAFTaskType);
            searchTypes.add(CAFView);
            searchTypes.add(JDBCDatasource);

            // ISDocumentTypeAsset is deprecated but is still a search type here.
            searchTypes.add(ISDocumentTypeAsset);
            searchTypes.add(ISPackage);
            searchTypes.add(ISService);
            searchTypes.add(ISSpecification);

            searchTypes.add(ISInstanceAsset);

            searchTypes.add(ISWSD);

            searchTypes.add(TNDocumentType);

            searchTypes.add(JAXRService);
            searchTypes.add(BPMEForm);

            searchTypes.add(RuleDataModel);
            searchTypes.add(RuleAction);
            searchTypes.add(RuleMetaphor);
            searchTypes.add(RuleSet);
            searchTypes.add(RuleParameter);

            searchTypes.add(JAXROperation);
            searchTypes.add(JAXRService);
            searchTypes.add(JAXRXMLSchema);
        }
        return searchTypes;
    }

    /**
     * Strips the namespace by keeping whatever follows the last "}". null gives "". A name with no
     * "}" comes back whole, because lastIndexOf returns -1 and substring(0) returns the entire
     * string.
     */
    public static String removeNS(String s){

        if(s==null)
            return "";
        // Searching for the last "}" rather than the first means a name such as "a}b}c" yields
        // "c", and "x}" yields the empty string.
        int start = s.lastIndexOf("}");
        return s.substring(start + 1);

    }

}
