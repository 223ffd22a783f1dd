/*
 * Keeps three process-wide, string-keyed maps and picks one by a CacheType value, so keys and
 * connection objects found once can be reused by later calls. The concept-key map is pre-filled
 * when the class loads, mapping fixed names to registry key strings. The attribute-key and
 * connection-manager maps start empty and fill only through cache. A lookup that misses throws the
 * unchecked KeyNotFoundException instead of returning null. A caller can catch it, find the value
 * some other way and store it with cache, so the next lookup hits.
 */
package com.zallador.metadata.publisher.centrasite.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so all callers in the process share the same three maps, and the class
 * has no instance state.
 */
public class CentraSiteCache {
    /**
     * Starts empty. Each single call on it is synchronized by the Collections wrapper. The String
     * value type is not enforced on writes: cache goes through an unchecked view and can store a
     * value of any type here.
     */
    private static Map<String, String>attributeKeyCache = Collections.synchronizedMap(new HashMap());
    /**
     * Pre-filled by the static initializer below. Clearing it removes those entries for the rest
     * of the process, because that initializer runs only once.
     */
    private static Map<String, String> conceptKeyCache = Collections.synchronizedMap(new HashMap());
    /**
     * Values are stored as Object. getCachedValue casts them to whatever type the caller's
     * assignment asks for, so a wrong type only fails where the caller uses the result, with a
     * ClassCastException.
     */
    private static Map<String, Object> connManagerCache = Collections.synchronizedMap(new HashMap());

    /**
     * Each constant selects exactly one of the three map fields through the switch in getCache.
     */
    public static enum CacheType {
        ATTRIBUTE_KEY,
        CONCEPT_KEY,
        CONN_MANAGER;

    }

    static {
        conceptKeyCache.put("{http://namespaces.CentraSite.com/Schema}IS Service", "uddi:3a2f74a7-022c-11e0-9cbe-bd24b3b0f735");
        conceptKeyCache.put("{http://namespaces.CentraSite.com/Schema}IS Specification", "uddi:3b6312a7-022c-11e0-9cbe-a7a42c5fe1a5");
        conceptKeyCache.put("{http://namespaces.CentraSite.com/Schema}IS Type Definition", "uddi:3a2d2ab7-022c-11e0-9cbe-eeb8bede1307");
        conceptKeyCache.put("{http://namespaces.CentraSite.com/Schema}IS Package", "uddi:3ba10607-022c-11e0-9cbe-a404703cdb70");
        conceptKeyCache.put("{http://namespaces.CentraSite.com/Schema}IS Service Interface", "uddi:397a5577-022c-11e0-9cbe-a617bc7d61bc");
        conceptKeyCache.put("{http://namespaces.zallador.com/webMethods/metadata}BPMProcess", "uddi:a2031423-c261-11dd-a7a4-86e32315f487");
        conceptKeyCache.put("{http://namespaces.zallador.com/webMethods/metadata}BPMProject", "uddi:823bc513-c245-11dd-a7a4-bc24d0cabcf3");
        conceptKeyCache.put("{http://namespaces.zallador.com/webMethods/metadata}BPMPool", "uddi:4b865a76-c257-11dd-a7a4-d2aab5879191");
        conceptKeyCache.put("{http://namespaces.zallador.com/webMethods/metadata}BPMStep", "uddi:29b786e6-c256-11dd-a7a4-84d7ed30f501");
        conceptKeyCache.put("{http://namespaces.zallador.com/webMethods/metadata}BPMSwimLane", "uddi:e07831e6-c256-11dd-a7a4-afda2b462837");
        conceptKeyCache.put("{http://namespaces.zallador.com/webMethods/metadata}BPMEForm", "uddi:93a92676-c257-11dd-a7a4-83352a302c2d");
        conceptKeyCache.put("{http://namespaces.zallador.com/webMethods/metadata}CAFApplication", "uddi:dca821a6-c257-11dd-a7a4-ea3478cfde4f");
        conceptKeyCache.put("{http://namespaces.zallador.com/webMethods/metadata}CAFPortlet", "uddi:1d716886-c259-11dd-a7a4-f6d3ad9f6e8c");
        conceptKeyCache.put("{http://namespaces.zallador.com/webMethods/metadata}CAFPortletPreference", "uddi:5cdb8a06-c259-11dd-a7a4-ba649127b0ed");
        conceptKeyCache.put("{http://namespaces.zallador.com/webMethods/metadata}CAFRole", "uddi:3fe4e3b6-c25e-11dd-a7a4-9358e83f3250");
        conceptKeyCache.put("{http://namespaces.zallador.com/webMethods/metadata}CAFTaskRule", "uddi:367f0616-c25a-11dd-a7a4-d1b70278e1fc");
        conceptKeyCache.put("{http://namespaces.zallador.com/webMethods/metadata}CAFTaskType", "uddi:dbc0bcf6-c259-11dd-a7a4-e5e70ba6eac9");
        conceptKeyCache.put("{http://namespaces.zallador.com/webMethods/metadata}CAFView", "uddi:98a94ae6-c259-11dd-a7a4-8d54f36a61a8");
        conceptKeyCache.put("{http://namespaces.zallador.com/webMethods/metadata}TNDocumentType", "uddi:b13729c6-c25d-11dd-a7a4-e475f521f149");
        // This entry's value is the same qualified name as its key, not a "uddi:" key, so a lookup
        // of it returns the name string unchanged.
        conceptKeyCache.put("{http://namespaces.CentraSite.com/Schema}Operation", "{http://namespaces.CentraSite.com/Schema}Operation");
        conceptKeyCache.put("{http://namespaces.CentraSite.com/Schema/jaxr}service", "uddi:cd906138-59f5-4d7f-4f5f-6115adfa8d9c");
        conceptKeyCache.put("{http://namespaces.CentraSite.com/Schema/jaxr}RuleProject", "uddi:8ac747ed-94a5-11df-9d51-9bd3492ab70c");
        conceptKeyCache.put("{http://namespaces.CentraSite.com/Schema/jaxr}RuleSet", "uddi:7e0d8abd-94a9-11df-9d51-c6ca931511dd");
        conceptKeyCache.put("{http://namespaces.CentraSite.com/Schema/jaxr}RuleDataModel", "uddi:545e595d-94aa-11df-9d51-f5de5011af20");
        conceptKeyCache.put("{http://namespaces.CentraSite.com/Schema/jaxr}RuleAction", "uddi:13c4a69d-94ac-11df-9d51-a24c13b1f0cd");
        conceptKeyCache.put("{http://namespaces.CentraSite.com/Schema/jaxr}RuleParameter", "uddi:f6de0d3d-94ad-11df-9d51-92fbdf43ff72");
        conceptKeyCache.put("{http://namespaces.CentraSite.com/Schema/jaxr}DecisionEntity", "uddi:34edc44d-94ad-11df-9d51-89fef1477aca");
        // Bare names from here on carry no namespace, so callers must pass them without braces.
        // For example, getCachedValue(CacheType.CONCEPT_KEY, "BPMAsset") returns the string on
        // this line.
        conceptKeyCache.put("BPMAsset", "uddi:c1200a69-c269-11dd-8fdb-a54cb975a406");
        conceptKeyCache.put("BPMEFormAsset", "uddi:c1227b69-c269-11dd-8fdb-f9363b5cb2dd");
        conceptKeyCache.put("BPMPoolAsset", "uddi:c1227b69-c269-11dd-8fdb-b90b84581faf");
        conceptKeyCache.put("BPMPoolStepAsset", "uddi:c124ec69-c269-11dd-8fdb-8837f1239ed4");
        conceptKeyCache.put("BPMProcessAsset", "uddi:c124ec69-c269-11dd-8fdb-cc69d01cbae0");
        conceptKeyCache.put("BPMProjectAsset", "uddi:c124ec69-c269-11dd-8fdb-855d8904ed14");
        conceptKeyCache.put("BPMStepAsset", "uddi:c1227b69-c269-11dd-8fdb-b5c135fb336c");
        conceptKeyCache.put("BPMSwimLaneAsset", "uddi:c124ec69-c269-11dd-8fdb-fbc9875964ad");
        conceptKeyCache.put("CAFAppAsset", "uddi:c124ec69-c269-11dd-8fdb-8a29efa9d468");
        conceptKeyCache.put("CAFAsset", "uddi:c1200a69-c269-11dd-8fdb-b9b42e6a34b3");
        conceptKeyCache.put("CAFJDBCDatasourceAsset", "uddi:c1227b69-c269-11dd-8fdb-a3405ca76046");
        conceptKeyCache.put("CAFPortletAsset", "uddi:c124ec69-c269-11dd-8fdb-d0b39080b510");
        conceptKeyCache.put("CAFPortletPreferenceAsset", "uddi:c124ec69-c269-11dd-8fdb-bbfd318a1d71");
        conceptKeyCache.put("CAFRoleAsset", "uddi:c124ec69-c269-11dd-8fdb-f823f20c4dee");
        conceptKeyCache.put("CAFServerAsset", "uddi:c1273659-c269-11dd-8fdb-d49821bf2e3c");
        conceptKeyCache.put("CAFTaskNotificationAsset", "uddi:c1273659-c269-11dd-8fdb-892b89a2684d");
        conceptKeyCache.put("CAFTaskPortletAsset", "uddi:c1273659-c269-11dd-8fdb-d79c9e345ffe");
        conceptKeyCache.put("CAFTaskRuleAsset", "uddi:c1273659-c269-11dd-8fdb-c8f7079fc591");
        conceptKeyCache.put("CAFTaskTypeAsset", "uddi:c1273659-c269-11dd-8fdb-e1deecbd0f42");
        conceptKeyCache.put("CAFViewAsset", "uddi:c1273659-c269-11dd-8fdb-f3be48be00de");
        conceptKeyCache.put("DatasourceAsset", "uddi:c1227b69-c269-11dd-8fdb-c4608e0dc84a");
        conceptKeyCache.put("ReusableAsset", "uddi:c1200a69-c269-11dd-8fdb-fe97ea4459be");
        conceptKeyCache.put("PublishedAsset", "uddi:c1200a69-c269-11dd-8fdb-fa7b17b5b180");
        conceptKeyCache.put("SearchAsset", "uddi:c1200a69-c269-11dd-8fdb-a76cd27b3cba");
        conceptKeyCache.put("TransientAsset", "uddi:c1227b69-c269-11dd-8fdb-ce6f1563af44");
        conceptKeyCache.put("ESBAdapterServiceAsset", "uddi:c12c1859-c269-11dd-8fdb-c56d05006012");
        conceptKeyCache.put("ESBAsset", "uddi:c1200a69-c269-11dd-8fdb-c641776e580e");
        conceptKeyCache.put("ESBCServiceAsset", "uddi:c12c1859-c269-11dd-8fdb-8a7373e97466");
        conceptKeyCache.put("ESBDocumentAsset", "uddi:2a139d65-9399-11de-a4da-d61e2bb01a3b");
        conceptKeyCache.put("ESBDocumentFieldAsset", "uddi:c129a759-c269-11dd-8fdb-c8bb3e8614e4");
        conceptKeyCache.put("ESBDocumentTypeAsset", "uddi:c129a759-c269-11dd-8fdb-e77e52670a07");
        conceptKeyCache.put("ESBDotNetServiceAsset", "uddi:c12c1859-c269-11dd-8fdb-e1df9c08b3a4");
        conceptKeyCache.put("ESBFlowServiceAsset", "uddi:c12c1859-c269-11dd-8fdb-cbfe8ebb756c");
        conceptKeyCache.put("ESBInstanceAsset", "uddi:c129a759-c269-11dd-8fdb-b0a49f439d05");
        conceptKeyCache.put("ESBJavaServiceAsset", "uddi:c12c1859-c269-11dd-8fdb-e6a1495367e5");
        conceptKeyCache.put("ESBNonPublishableDocumentTypeAsset", "uddi:c129a759-c269-11dd-8fdb-9ea8b647fefa");
        conceptKeyCache.put("ESBPackageAsset", "uddi:c129a759-c269-11dd-8fdb-93c27fa6029b");
        conceptKeyCache.put("ESBProcessStepMapServiceAsset", "uddi:c12c1859-c269-11dd-8fdb-ffbee1e6ee8a");
        conceptKeyCache.put("ESBRuleServiceAsset", "uddi:c12c1859-c269-11dd-8fdb-84dcb4460756");
        conceptKeyCache.put("ESBRuntimeNotificationDocumentTypeAsset", "uddi:c12c1859-c269-11dd-8fdb-b733725c7648");
        conceptKeyCache.put("ESBServiceAsset", "uddi:c129a759-c269-11dd-8fdb-a7b1fc692c17");
        conceptKeyCache.put("ESBSpecificationAsset", "uddi:c129a759-c269-11dd-8fdb-d9bd1e8a3b7d");
        conceptKeyCache.put("ESBWSConnectorServiceAsset", "uddi:c12c1859-c269-11dd-8fdb-ae945fb22c90");
        conceptKeyCache.put("ESBWSDAsset", "uddi:c129a759-c269-11dd-8fdb-c1b932a1cc46");
        conceptKeyCache.put("ESBWSDConsumerAsset", "uddi:c12c1859-c269-11dd-8fdb-cdae50795f60");
        conceptKeyCache.put("ESBWSDProviderAsset", "uddi:c12c1859-c269-11dd-8fdb-8ba3d205cba4");
        conceptKeyCache.put("ESBWSOperationAsset", "uddi:c6aa642f-d771-11dd-a6d9-fb7492ad65dc");
        conceptKeyCache.put("ESBXSLTServiceAsset", "uddi:c12c1859-c269-11dd-8fdb-b8ca34a93189");
        conceptKeyCache.put("RuleProjectAsset", "uddi:524180ed-94b7-11df-9d51-94501f7a2fa4");
        conceptKeyCache.put("RuleSetAsset", "uddi:5bbf020d-94b7-11df-9d51-8ce9cb79ad2d");
        conceptKeyCache.put("RuleAsset", "uddi:dfd5d10d-94b6-11df-9d51-c2a97a97cd97");
        conceptKeyCache.put("RuleDataModelAsset", "uddi:080f0ecd-94b7-11df-9d51-8257cd26a5b9");
        conceptKeyCache.put("RuleESBDocumentTypeDataModel", "uddi:134cb67d-94b7-11df-9d51-9ccc2cbac429");
        conceptKeyCache.put("RuleActionAsset", "uddi:f11c6c8d-94b6-11df-9d51-8986c1c33161");
        conceptKeyCache.put("RuleESBServiceAction", "uddi:fb621fad-94b6-11df-9d51-ccb49cdba479");
        conceptKeyCache.put("RuleDecisionTableAsset", "uddi:3610b4ed-94b7-11df-9d51-8c76899efc5d");
        conceptKeyCache.put("RuleDecisionTreeAsset", "uddi:a26994b4-8e28-4b10-b7dd-4704d53efe26");
        conceptKeyCache.put("RuleEventRuleAsset", "uddi:4106f35d-94b7-11df-9d51-8f9d12e04c1f");
        conceptKeyCache.put("RuleParameterAsset", "uddi:ef32f502-aab9-11df-a295-e1cb31be2f9e");
        conceptKeyCache.put("RuleEventModelAsset", "uddi:e66e10e0-9830-11e0-b0ce-da0618767111");
        conceptKeyCache.put("DecisionEntityAsset", "uddi:2a630d5d-94b7-11df-9d51-b2cd92dff467");
        // These keys contain spaces and are matched with the spaces exactly as written.
        conceptKeyCache.put("webMethods Product Suite", "uddi:dbb45ab9-c243-11dd-aa8d-aedbdee58ff8");
        conceptKeyCache.put("webMethods BPM", "uddi:dbb45ab9-c243-11dd-aa8d-efda1240aadf");
        conceptKeyCache.put("webMethods Trading Networks", "uddi:dbb915a9-c243-11dd-aa8d-90cf5c574a9c");
        conceptKeyCache.put("webMethods Composite Application Framework", "uddi:dbb45ab9-c243-11dd-aa8d-88fcd157176e");
        conceptKeyCache.put("webMethods Integration Server", "uddi:dbb915a9-c243-11dd-aa8d-e8ced0a9b984");
        conceptKeyCache.put("webMethods Business Rules", "uddi:e251bb9d-94b8-11df-9d51-a8b582c8c65b");
        conceptKeyCache.put("{http://namespaces.CentraSite.com/Schema}ApplicationServer", "uddi:a053366a-74b1-2cfb-330a-91b01da5797c");
        conceptKeyCache.put("extractedAsset", "uddi:6c3af9c4-c241-11dd-a7a4-d99e30997afa");
        // The names from here to the end of the block have no "Asset" suffix and are stored the
        // same way as the others: one exact name to one key string.
        conceptKeyCache.put("HasDocumentField", "uddi:890a4fb4-c241-11dd-a7a4-c73bf0e440fe");
        conceptKeyCache.put("HasInput", "uddi:75b0d9c4-c241-11dd-a7a4-9c990b882237");
        conceptKeyCache.put("HasOutput", "uddi:79d33344-c241-11dd-a7a4-be75dca90116");
        conceptKeyCache.put("HasParticipant", "uddi:80b289e4-c241-11dd-a7a4-a3e1f0e53f6d");
        conceptKeyCache.put("DeployedOn", "uddi:7dc955c0-0f80-11dd-9334-d5944079e387");
        conceptKeyCache.put("HasChild", "uddi:a539e23d-f04c-bdc8-4fd2-57017679d0b5");
        conceptKeyCache.put("HasMember", "uddi:b221c749-84a3-f4d8-a679-a2fadf6c45ff");
        conceptKeyCache.put("HasParent", "uddi:37dc820f-4b03-e05d-8d9b-ef4c47c3d816");
        conceptKeyCache.put("Implements", "uddi:9d603f99-257d-8909-86f2-bbe9f3396ea8");
        // "memberOf" holds the same value as "HasMember" two lines above, so both names resolve to
        // one key.
        conceptKeyCache.put("memberOf", "uddi:b221c749-84a3-f4d8-a679-a2fadf6c45ff");
        conceptKeyCache.put("Uses", "uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");
    }

    /**
     * Finds the map through getCache, then checks containsKey before reading. A key stored with a
     * null value is therefore returned as null, not treated as a miss. The generic T comes from
     * the caller's assignment target, and the cast is unchecked. For example,
     * getCachedValue(CacheType.CONCEPT_KEY, "HasInput") returns the string set in the initializer,
     * while an unknown key goes to the throw below.
     */
    public static <T> T getCachedValue(CentraSiteCache.CacheType cacheType, String key) {
        Map cache = getCache(cacheType);
        if(cache.containsKey(key)) {
            Object value = cache.get(key);
            return (T)value;
        }

        // The exception carries no message and not the missing key, so a caller that needs the key
        // in a log must add it there.
        throw new CentraSiteCache.KeyNotFoundException();
    }

    /**
     * Stores the value in the selected map and replaces any earlier value for the same key,
     * including a pre-filled concept entry, for the rest of the process. The backing HashMap
     * accepts a null key and a null value. getCachedValue would then return null for that key
     * instead of throwing.
     */
    public static <T> void cache(CentraSiteCache.CacheType cacheType, String key, T value) {
        Map cache = getCache(cacheType);
        cache.put(key, value);
    }

    /**
     * T is not used. Clearing CONCEPT_KEY removes the pre-filled entries too. After that, a lookup
     * such as "HasInput" throws KeyNotFoundException until cache stores it again.
     */
    public static <T> void clearCache(CentraSiteCache.CacheType cacheType) {
        Map cache = getCache(cacheType);
        cache.clear();
    }

    /**
     * Maps a CacheType to its field with a switch. Switching on a null cacheType throws
     * NullPointerException, so every public method fails on null before it touches any map. All
     * three current constants have a case. A constant added without one would reach default and
     * return null, and the caller's map call would then throw NullPointerException.
     */
    private static <T> Map<String, T> getCache(CentraSiteCache.CacheType cacheType) {
        Object cache = null;
        switch(cacheType) {
            case ATTRIBUTE_KEY:
                cache = attributeKeyCache;
                break;
            case CONCEPT_KEY:
                cache = conceptKeyCache;
                break;
            case CONN_MANAGER:
                cache = connManagerCache;
                break;
            default:
                break;
        }
        // Returns the live synchronized map, not a copy, so the put and clear calls in cache and
        // clearCache change the shared static state directly.
        return (Map<String, T>) cache;
    }

    /**
     * Extends RuntimeException, so getCachedValue can throw it without a throws clause and callers
     * are not forced to catch it. Being a public static nested class, it can be caught by its
     * qualified name, CentraSiteCache.KeyNotFoundException.
     */
    public static class KeyNotFoundException extends RuntimeException {
    }
}
