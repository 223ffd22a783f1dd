/*
 * Builds java.net.URI values for workspace resources, process IDs, external references, task types
 * and rule names. The task-type and process builders put a scheme beginning from appendForScheme,
 * a slash and an ID into a buffer and pass it to createURI, which URI-encodes the string and falls
 * back to URLEncoder when java.net.URI rejects it. Process paths are cut down to an ID by
 * getProcessIDFromWorkspacePath and Punycode-encoded by one lazily built static coder that all
 * instances share. makeUnique, with its static counter and Random, stands apart from the URI
 * builders.
 */
package com.zallador.metadata.uri;

import com.zallador.g11n.text.PunycodeCoder;
import com.zallador.metadata.publisher.uri.UriFactory;
import com.zallador.metadata.publisher.uri.UriScheme;
import com.zallador.metadata.publisher.uri.UrlUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Responsible for transforming resource paths into uniform resource identifiers (URIs).
 */
public class UriGenerator {
    /**
     * Numbers anonymous names in makeUnique; it is only read and incremented inside that
     * synchronized method, so each null call gets its own number.
     */
    private static int anonElementCtr = 0;
    protected static UriGenerator defaultUriGenerator = null;

    private static Random random = new Random();

    /**
     * Used only by the three-argument generateFrom to build a query such as "?a=1+b=2".
     */
    public static final String URI_BEGIN_PARAMS_DELIM = "?";
    public static final String URI_KEY_VALUE_DELIM = "=";
    public static final String URI_KEY_VALUE_PARAMS_DELIM = "+";

    private static final String PROCESS_SUFFIX = ".process";

    /**
     * Each call builds a fresh generator and stores it in defaultUriGenerator, replacing any
     * earlier one; instances hold no fields of their own, since all shared state is static.
     */
    public static UriGenerator getInstance() {
        defaultUriGenerator = new UriGenerator();
        return defaultUriGenerator;
    }

    /**
     * Synchronized so that reading and incrementing the counter happen as one step. Example: the
     * first makeUnique(null) gives "a0-" plus a random number, the next gives "a1-…", and
     * makeUnique("task") gives "task-" plus a number.
     */
    public static synchronized String makeUnique(String name) {

        StringBuffer sb = new StringBuffer();
        if (name == null) {
            // Create prefix for anonymous element's URI
            sb.append("a");
            sb.append(Integer.toString(anonElementCtr));
            ++anonElementCtr;
        } else {
            sb.append(name);
        }

        // Make the URI fragment unique
        sb.append('-');
        sb.append(randomPositiveInt());

        return sb.toString();
    }

    private static int randomPositiveInt() {
        // nextInt(Integer.MAX_VALUE) yields 0 to MAX_VALUE-1, and only zero is retried. The retry
        // uses the unbounded nextInt, so the result is never zero but may be negative.
        int nextInt = random.nextInt(Integer.MAX_VALUE);
        while (nextInt == 0) {
            nextInt = random.nextInt(); // loop until get either positive or negative non-zero;
        }
        return nextInt;
    }

    /**
     * Three cases. With no scheme, the scheme beginning is added before uriStr. With the fragment
     * lacking only its last character, "//" is inserted. When uriStr already starts with the full
     * fragment, neither branch runs and nothing is appended.
     */
    public void appendForScheme(StringBuffer uriStrBuff, String uriStr, UriScheme scheme) {
        if (!UrlUtils.hasScheme(uriStr)) {
            prependUriBeginning(uriStrBuff, scheme);
            uriStrBuff.append(uriStr);
        } else if (usesSingleSlashedScheme(uriStr, scheme)) {
            StringBuffer b = new StringBuffer();
            // Position of the fragment's last character. usesSingleSlashedScheme has confirmed
            // that uriStr matches the fragment up to here, so "//" goes in at this point.
            int indexOf1stSchemeSlash = scheme.toUriFrag().length() - 1;
            b.append(uriStr.substring(0, indexOf1stSchemeSlash));
            b.append("//");
            b.append(uriStr.substring(indexOf1stSchemeSlash, uriStr.length()));
            uriStrBuff.append(b.toString());
        }
    }

    protected void ensureNotNull(Object resource) {
        if (resource == null) {
            // The substitution is then always "null", because the parameter is null.
            throwExceptionForParam(resource);
        }
    }

    public URI generateFrom(String resourcePath, String relativePath)
            throws UriGenerationException {
        // With no dot, index is -1 and the extension is the whole path, so the check below fails.
        int index = resourcePath.lastIndexOf('.');
        String extension = resourcePath.substring(index + 1);
        if (extension != null
                        && (extension.equalsIgnoreCase("process") || extension
                                        .equalsIgnoreCase("iprocess"))) {
            try {
                // The ID goes through getProcessIDFromWorkspacePath here and again inside
                // generateProcessUri(String). The second pass usually returns it unchanged,
                // because the ".process" suffix is already gone.
                return generateProcessUri(getProcessIDFromWorkspacePath(relativePath));
            } catch (ParseException e) {
                throw new UriGenerationException("Couldn't generate URI from " + relativePath,
                                e);
            }
        } else {
            return createURI(resourcePath);
        }
    }

    private static PunycodeCoder coder = null;
    private static final char SLASH_CHAR = '/';

    /**
     * Examples: "/P/f/Main.process" becomes the encoding of "P/f/Main", and "P/f/Main.iprocess"
     * becomes the encoding of "P/f", the first two segments. Any other path is returned as given,
     * leading slash included.
     */
    private String getProcessIDFromWorkspacePath(String workspaceRelativePath)
                    throws ParseException {
        if (coder == null) {
            coder = new PunycodeCoder();
            coder.setJavaMode(true);
            coder.addUnencodedCharacter(SLASH_CHAR);
            // The property is read only when the coder is first built. Any value other than
            // "true", ignoring case, keeps '_' unencoded.
            String punycodeUnderscore = System.getProperty("PunycodeUnderscore");
            if (punycodeUnderscore == null || !punycodeUnderscore.toLowerCase().equals("true")) {
                coder.addUnencodedCharacter('_');
            }
        }

        String pathLessSlash = workspaceRelativePath;

        // An empty path throws here, outside the try below.
        if (workspaceRelativePath.charAt(0) == SLASH_CHAR) {
            pathLessSlash =
                            workspaceRelativePath.substring(1, workspaceRelativePath.length());
        }

        if (pathLessSlash.endsWith(".iprocess")) {
            String[] pathinfo = pathLessSlash.split("" + SLASH_CHAR);
            // A two-segment ".iprocess" path falls through and is returned unchanged, because its
            // last eight characters are "iprocess", not ".process".
            if (pathinfo.length > 2) {
                String processId = pathinfo[0] + SLASH_CHAR + pathinfo[1];
                return coder.encode(processId);
            }
        }

        try {
            // A path shorter than the suffix gives a negative index, and the resulting exception
            // is caught below.
            int endIdx = pathLessSlash.length() - (PROCESS_SUFFIX.length());
            String ext = pathLessSlash.substring(endIdx, pathLessSlash.length());
            if (!ext.equalsIgnoreCase(PROCESS_SUFFIX)) {
                return workspaceRelativePath;
            } else {
                return coder.encode(pathLessSlash.substring(0, endIdx));
            }
        } catch (Exception e) {
            // We are not a valid process, just return the workspaceRelativePath
            return workspaceRelativePath;
        }

    }

    public URI generateFrom(String absolutePath, String relativePath,
                    Map<String, String> uriParams) throws UriGenerationException {
        StringBuilder uriSB = new StringBuilder(generateFrom(absolutePath, relativePath).toString());
        // A null or empty map adds nothing, so the result matches the two-argument generateFrom.
        if (uriParams != null && uriParams.entrySet().size() > 0) {
            uriSB.append(URI_BEGIN_PARAMS_DELIM);

            // First, sort the keys in the following list (case insensitively). This greatly
            // increases the chance of two identical URIs being generated.
            SortedMap<String, String> sortedMap =
                            new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            // Keys that differ only by case collapse into one entry here, so only one of them
            // reaches the URI.
            sortedMap.putAll(uriParams);

            Set<String> keys = sortedMap.keySet();
            // The update clause only calls hasNext and ignores it; the loop ends through the break
            // after the last key. The first next() is safe because the map is non-empty.
            for (Iterator<String> iter = keys.iterator();; iter.hasNext()) {
                String key = iter.next();
                uriSB.append(key);
                uriSB.append(URI_KEY_VALUE_DELIM);
                // The value is read from the original map using the key kept in the sorted map.
                uriSB.append(uriParams.get(key));
                if (iter.hasNext()) {
                    uriSB.append(URI_KEY_VALUE_PARAMS_DELIM);
                } else {
                    break;
                }
            }
        }
        return createURI(uriSB.toString());
    }

    // ---------------- generateISExternalReferenceXXX methods -------------------------

    public URI generateISExternalReferenceService(String nsname) {
        return createISExternalReference(true, ".service", nsname);
    }

    public URI generateISExternalReferenceDocument(String nsname) {
        return createISExternalReference(true, ".doctype", nsname);
    }

    public URI generateISExternalReferenceSpecification(String nsname) {
        return createISExternalReference(true, ".spec", nsname);
    }

    public URI generateISExternalReferenceTNDocument(String id) {
        return createISExternalReference(false, ".doctype", id);
    }

    public URI generateISExternalReferenceTNProfile(String name) {
        return createISExternalReference(false, ".profile", name);
    }

    protected URI createISExternalReference(boolean isNamespace, String type, String name) {
        // Namespace references use the "ns" location and the others "tn"; UriFactory builds the
        // URI from the location, type and name.
        String location = isNamespace ? "ns" : "tn";
        return UriFactory.createURI(location, type, name, false);
    }


    // ---------------- generateTaskType -------------------------
    public URI generateTaskType(String taskTypeID) {
        StringBuffer uriStrBuff = new StringBuffer();
        // Result: the scheme beginning, "tasktype", a slash and the raw ID, encoded by createURI.
        appendForScheme(uriStrBuff, "tasktype", UriScheme.URN);
        uriStrBuff.append('/');
        uriStrBuff.append(taskTypeID);
        return createURI(uriStrBuff.toString());
    }

    // ---------------- generateProcess -------------------------
    public URI generateProcessUri(String processID) {
        StringBuffer uriStrBuff = new StringBuffer();
        String id = null;
        try {
            // Paths ending in ".process" or with a long enough ".iprocess" path lose their suffix
            // and are encoded; other input passes through unchanged.
            id = getProcessIDFromWorkspacePath(processID);
        } catch (ParseException e) {
            throw new UriGenerationException("Couldn't generate URI from " + processID, e);
        }

        appendForScheme(uriStrBuff, "process", UriScheme.URN);
        uriStrBuff.append('/');
        uriStrBuff.append(id);
        return createURI(uriStrBuff.toString());
    }

    public URI generateRefProcessUri(String processID) {
        StringBuffer uriStrBuff = new StringBuffer();
        // Same lazy setup as in getProcessIDFromWorkspacePath, so whichever runs first configures
        // the shared coder.
        if (coder == null) {
            coder = new PunycodeCoder();
            coder.setJavaMode(true);
            coder.addUnencodedCharacter(SLASH_CHAR);
            String punycodeUnderscore = System.getProperty("PunycodeUnderscore");
            if (punycodeUnderscore == null || !punycodeUnderscore.toLowerCase().equals("true")) {
                coder.addUnencodedCharacter('_');
            }
        }
        appendForScheme(uriStrBuff, "process", UriScheme.URN);
        uriStrBuff.append('/');
        try {
            // An ID the coder already reports as encoded is appended as is, so a second call on
            // the same ID does not encode it twice.
            if (coder.isEncoded(processID)) {
                uriStrBuff.append(processID);
            } else {
                uriStrBuff.append(coder.encode(processID));
            }
        } catch (ParseException e) {
            throw new UriGenerationException("Couldn't generate URI from " + processID, e);
        }
        return createURI(uriStrBuff.toString());
    }

    public URI generateProcessUri(IResource resource) {
        StringBuffer uriStrBuff = new StringBuffer();
        String uriStr = "";
        // Example: Main.process in folder f of project P gives "/P/f/Main.process", which
        // generateProcessUri reduces to the encoding of "P/f/Main".
        if (resource.getProjectRelativePath() != null)
        {
            uriStr = resource.getProject().getName();
            uriStrBuff.append('/').append(uriStr).append('/');
            uriStr = resource.getProjectRelativePath().toString();
            uriStrBuff.append(uriStr);
        } else {
            uriStr = resource.getFullPath().toString();
            uriStrBuff.append(uriStr);
        }
        if (resource instanceof IProject) {
            // A project gets ".project" appended, which fails the ".process" check, so its path is
            // passed on without encoding.
            uriStrBuff.append(".project");
        }
        return generateProcessUri(uriStrBuff.toString());
    }

    // ---------------- Utilities -------------------------

    protected void prependUriBeginning(StringBuffer strBuffer, String uriBeginning) {
        String encodedUriStr = UrlUtils.uriEncode(uriBeginning);
        // When the encoded beginning has no scheme of its own, the URN fragment and a slash come
        // first. A trailing slash always follows the beginning.
        if (!UrlUtils.hasScheme(encodedUriStr)) {
            strBuffer.append(UriScheme.URN.toUriFrag());
            strBuffer.append('/');
        }
        strBuffer.append(encodedUriStr);
        strBuffer.append('/');
    }

    protected void prependUriBeginning(StringBuffer strBuffer, UriScheme scheme) {
        prependUriBeginning(strBuffer, scheme.toUriFrag());
    }

    protected void throwExceptionForParam(Object parameter) {
        // The message key is "UriGenerator.0", and the substitution is the parameter's class name,
        // or "null".
        throw new UriGenerationException("UriGenerator.0", // $NON-NLS-1$
                        new Object[] {parameter != null ? parameter.getClass().getName() : "null"});
    }

    protected boolean usesSingleSlashedScheme(String uriStr, UriScheme scheme) {
        String schemeStr = scheme.toUriFrag();
        int indexOf1stSchemeSlash = schemeStr.length()-1;
        // True only when uriStr matches the scheme fragment minus its last character but not the
        // whole fragment.
        return (!uriStr.startsWith(schemeStr)
                        && uriStr.startsWith(schemeStr.substring(0, indexOf1stSchemeSlash)));
    }

    /*
     * Public for escaping issues with special characters for uri's
     * It is no longer possible to do new URI(string) for string's with special characters in them.<br/>
     * This method transforms the string using {@linke URLEncoder.encode} if a Java {@linke URISyntaxException}
     * is thrown.
     */
    public URI createURI(String string) {
        try {
            // First attempt: the string as UrlUtils encodes it.
            return new URI(UrlUtils.uriEncode(string));
        } catch (URISyntaxException e) {
            return createEncodedURI(string);
        }
    }

    private URI createEncodedURI(String string) {
        // Fallback: the raw string, not the uriEncode result, is form-encoded with the platform
        // default charset. Colons and slashes become %3A and %2F, so the URI has no scheme.
        // URI.create throws IllegalArgumentException if this still fails.
        string = URLEncoder.encode(string);
        return URI.create(string);
    }

    public URI generateWmRuleUri(String projectName, String category, String metaphorName) {
        StringBuffer uriStrBuff = new StringBuffer();
        uriStrBuff.append("urn:///" + projectName);
        if (category.equals("DT")) {
            uriStrBuff.append("/Decision+Tables/");
        } else if (category.equals("DTREE")) {
            uriStrBuff.append("/Decision+Trees/");
        } else if (category.equals("RS")) {
            uriStrBuff.append("/Rule+Sets/");
        }

        uriStrBuff.append(metaphorName);

        if (category.equals("DT")) {
            uriStrBuff.append(".decisiontable");
        } else if (category.equals("DTREE")) {
            uriStrBuff.append(".decisiontree");
        } else if (category.equals("RS")) {
            // Rule sets are the only category where the suffix is a separate path segment:
            // "…/Rule+Sets/Name/.ruleset".
            uriStrBuff.append("/.ruleset");
        }

        return createURI(uriStrBuff.toString());
    }
}
