package com.zallador.metadata.query.lucene;

import static com.zallador.metadata.publisher.lucene.LucenePublisher.ASSOCIATION_PREFIX;
import static com.zallador.metadata.publisher.lucene.LucenePublisher.FIELD_LITERAL;
import static com.zallador.metadata.publisher.lucene.LucenePublisher.FIELD_OBJECT_TYPE;
import static com.zallador.metadata.publisher.lucene.LucenePublisher.FIELD_REFERENCED;
import static com.zallador.metadata.publisher.lucene.LucenePublisher.FIELD_TARGET;
import static com.zallador.metadata.publisher.lucene.LucenePublisher.FIELD_TYPE;
import static com.zallador.metadata.publisher.lucene.LucenePublisher.FIELD_URI;
import static com.zallador.metadata.publisher.lucene.LucenePublisher.FIELD_UUID;
import static com.zallador.metadata.publisher.lucene.LucenePublisher.LITERAL_LOWER_CASE_PREFIX;
import static com.zallador.metadata.publisher.lucene.LucenePublisher.LITERAL_PREFIX;
import static com.zallador.metadata.publisher.lucene.LucenePublisher.SEPARATOR;

import com.zallador.metadata.api.IMetadataAsset;
import com.zallador.metadata.api.IMetadataConstants;
import com.zallador.metadata.api.MetadataAsset;
import com.zallador.metadata.query.api.IAdvancedSearchQuery;
import com.zallador.metadata.query.api.IAssetQuery;
import com.zallador.metadata.query.api.IAssetWSDLQuery;
import com.zallador.metadata.query.api.IAssociationAssetQuery;
import com.zallador.metadata.query.api.IBPMAssetQuery;
import com.zallador.metadata.query.api.IMetaStore;
import com.zallador.metadata.query.api.IQueryConstants;
import com.zallador.metadata.query.api.IRelatedAssetQuery;
import com.zallador.metadata.query.api.ISimpleSearchQuery;
import com.zallador.metadata.query.api.StoreNotFoundException;
import com.zallador.metadata.query.parser.AssetPattern;
import com.zallador.metadata.query.parser.ConditionConstants;
import com.zallador.metadata.query.parser.ConditionList;
import com.zallador.metadata.query.parser.LiteralPattern;
import com.zallador.metadata.query.parser.SearchCondition;
import com.zallador.metadata.query.parser.SearchTypeMapper;
import com.zallador.metadata.query.parser.SingleSearchCondition;
import com.zallador.metadata.vocab.JAXRVocab;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermInSetQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;

/**
 * Queries the Local store, the Lucene index that LucenePublisher writes, and answers as the Shared
 * store's query does. Results are the extracted (not the referenced) assets last committed, with
 * their URI under {@link JAXRVocab#WMHasURI}, their literal attributes, types, associations and
 * id; their originating store is Local. A missing store folder or index throws
 * StoreNotFoundException.
 */
public class LuceneQuery implements ISimpleSearchQuery, IAssetQuery, IBPMAssetQuery, IRelatedAssetQuery, IAdvancedSearchQuery, IAssetWSDLQuery,
		IAssociationAssetQuery {

	/**
	 * A property such as "INVERSE.JAXRVocab.CSHasParent" loses this prefix and the following dot,
	 * leaving "JAXRVocab.CSHasParent" for getVocabularyValue.
	 */
	private static final String INVERSE = "INVERSE";

	/**
	 * Only extracted assets are answered; referenced ones are kept for retracting.
	 */
	private static final Query PUBLISHED = new TermQuery(new Term(FIELD_REFERENCED, "false"));

	/**
	 * Hints set here apply to simpleSearch, advancedSearch and getRelatedAssets.
	 */
	Collection<IQueryConstants.QueryHints> hints = null;

	/**
	 * Work done with a searcher over the committed index.
	 */
	private interface Search<T> {
		T run(IndexSearcher searcher) throws IOException;
	}

	/**
	 * An asset of the Local store, with the id it was published under.
	 */
	private static class LocalMetadataAsset extends MetadataAsset {
		private final String uuid;

		LocalMetadataAsset(String uuid) {
			this.uuid = uuid;
		}

		public String getUUID() {
			return uuid;
		}
	}

	/**
	 * The asset published with this URI, or null.
	 */
	public IMetadataAsset getAsset(URI uri, IMetaStore store) {
		// getFirst filters on PUBLISHED, so an asset stored only as a referenced asset gives null
		// here.
		return getFirst(new TermQuery(new Term(FIELD_URI, uri.toString())));
	}

	/**
	 * The asset published with this id, or null.
	 */
	public IMetadataAsset getAsset(String uuid, IMetaStore store) {
		return getFirst(new TermQuery(new Term(FIELD_UUID, uuid)));
	}

	/**
	 * Assets of the type whose name or description contains the name, ignoring case; '*' and '?'
	 * in the name match any run of characters and any one character.
	 */
	@Override
	public List<IMetadataAsset> simpleSearch(String assetTypeURI, String assetName, IMetaStore store) {
		ConditionList conditions = new ConditionList();
		conditions.setMatchType(ConditionConstants.MatchType.match_any);
		conditions.addCondition(new SingleSearchCondition(IQueryConstants.RDFS_LABEL, new LiteralPattern(ConditionConstants.SearchConditional.contain, assetName)));
		conditions.addCondition(new SingleSearchCondition(IQueryConstants.RDFS_COMMENT, new LiteralPattern(ConditionConstants.SearchConditional.contain, assetName)));
		return advancedSearch(new AssetPattern(assetTypeURI, conditions), store);
	}

	@Override
	public void setQueryHints(Collection<IQueryConstants.QueryHints> queryHints) {
		// Only simpleSearch, advancedSearch and getRelatedAssets read these hints; the lookups by
		// URI or id pass null and always include associations.
		hints = queryHints;
	}

	/**
	 * Assets of the pattern's type (or of any other type when it is negated) that meet its
	 * conditions: literal conditions on attributes, type conditions on rdf:type, and relationship
	 * conditions on associations, an INVERSE-prefixed property naming a JAXRVocab field
	 * ("INVERSE.JAXRVocab.CSHasParent") whose association points at the asset.
	 */
	@Override
	public List<IMetadataAsset> advancedSearch(final AssetPattern pattern, IMetaStore store) {
		return search(searcher -> getAssets(searcher, toQuery(searcher, pattern), hints));
	}

	/**
	 * Dependencies are the assets this asset's associations point at, references the assets whose
	 * associations point at it; the indirect kinds follow those links on from every asset found.
	 */
	public List<IMetadataAsset> getRelatedAssets(final IMetadataAsset asset, final IQueryConstants.QueryTypes queryType, IMetaStore store) {
		// Any other query type, null included, is treated as direct references.
		final boolean dependencies = queryType == IQueryConstants.QueryTypes.directDependencies || queryType == IQueryConstants.QueryTypes.indirectDependencies;
		final boolean indirect = queryType == IQueryConstants.QueryTypes.indirectDependencies || queryType == IQueryConstants.QueryTypes.indirectReferences;
		return search(searcher -> {
			List<IMetadataAsset> related = new ArrayList<IMetadataAsset>();
			Set<String> seen = new HashSet<String>();
			List<BytesRef> found = new ArrayList<BytesRef>();
			// The asset itself starts as seen, so a cycle leading back to it never adds it to the
			// result.
			seen.add(asset.getURI().toString());
			found.add(new BytesRef(asset.getURI().toString()));
			while (!found.isEmpty()) {
				// Dependencies are the URIs held in the association fields of the assets found
				// last. References are the assets whose target field holds one of those URIs.
				Query next = dependencies
						? new TermInSetQuery(FIELD_URI, getTargets(searcher, new TermInSetQuery(FIELD_URI, found), null))
						: new TermInSetQuery(FIELD_TARGET, found);
				found = new ArrayList<BytesRef>();
				for (IMetadataAsset relatedAsset : getAssets(searcher, next, hints)) {
					// Assets already seen are neither returned again nor followed, so a cycle
					// empties found and ends the loop.
					if (seen.add(relatedAsset.getURI().toString())) {
						related.add(relatedAsset);
						found.add(new BytesRef(relatedAsset.getURI().toString()));
					}
				}
				if (!indirect) {
					break;
				}
			}
			return related;
		});
	}

	/**
	 * The WSDL URI (the {@link JAXRVocab#JAXRWSDL} attribute) the asset with this id was published
	 * with, or null.
	 */
	@Override
	public String getAssetWSDL(String uuid, IMetaStore store) {
		IMetadataAsset asset = getAsset(uuid, store);
		return asset == null ? null : asset.getAttribute(JAXRVocab.JAXRWSDL);
	}

	/**
	 * The first target, among the published assets, of the asset's associations whose name
	 * contains the given name; the asset is found by its id.
	 */
	public IMetadataAsset getAssociationAsset(final IMetadataAsset asset, final String association, IMetaStore store) {
		return search(searcher -> {
			for (Document doc : getDocuments(searcher, new TermQuery(new Term(FIELD_UUID, asset.getUUID())))) {
				for (IndexableField field : doc.getFields()) {
					// A substring match on the association name; the first name in field order
					// with a published target wins.
					if (field.name().startsWith(ASSOCIATION_PREFIX) && field.name().substring(ASSOCIATION_PREFIX.length()).contains(association)) {
						List<IMetadataAsset> targets = getAssets(searcher, new TermQuery(new Term(FIELD_URI, field.stringValue())), null);
						if (!targets.isEmpty()) {
							return targets.get(0);
						}
					}
				}
			}
			return null;
		});
	}

	/**
	 * The processes that steps invoking this subflow (their {@link JAXRVocab#WMARISSubFlowID}
	 * attribute) name as their parent.
	 */
	public Collection<IMetadataAsset> findProcessesThatInvokeArisSubflow(String subflowId, IMetaStore store) {
		final AssetPattern processes = new AssetPattern(JAXRVocab.BPMProcess);
		AssetPattern steps = new AssetPattern(JAXRVocab.BPMStep);
		steps.getConditionsList().addCondition(new SingleSearchCondition(JAXRVocab.WMARISSubFlowID, new LiteralPattern(ConditionConstants.SearchConditional.is, subflowId)));
		// Matches the processes whose URI some matching step holds in its CSHasParent association.
		processes.getConditionsList().addCondition(new SingleSearchCondition(INVERSE + ".JAXRVocab.CSHasParent", steps));
		return search(searcher -> getAssets(searcher, toQuery(searcher, processes), null));
	}

	/**
	 * Runs the work on a searcher over the committed index of the store folder.
	 */
	private <T> T search(Search<T> search) {
		// Read on every call, so a changed property takes effect with the next search.
		String folder = System.getProperty(IMetadataConstants.LOCAL_RDF_STORE_LOCATION_PROPERTY);
		if (folder == null) {
			throw new StoreNotFoundException("LuceneQuery.StoreNotFound", new Object[] {IMetadataConstants.LOCAL_RDF_STORE_LOCATION_PROPERTY}, "com.zallador.metadata.query.api.messages", getClass().getClassLoader());
		}
		// A new reader on each call sees only what the publisher has committed. A missing index
		// fails to open and is reported as StoreNotFoundException.
		try (Directory directory = FSDirectory.open(Paths.get(folder, IMetadataConstants.LOCAL_RDF_STORE_LOCATION_SUBFOLDER));
				DirectoryReader reader = DirectoryReader.open(directory)) {
			// The reader closes when this returns, so the work must build its whole result inside
			// run.
			return search.run(new IndexSearcher(reader));
		} catch (IOException e) {
			throw new StoreNotFoundException("LuceneQuery.StoreNotFound", new Object[] {folder}, e, "com.zallador.metadata.query.api.messages", getClass().getClassLoader());
		}
	}

	private IMetadataAsset getFirst(Query query) {
		List<IMetadataAsset> assets = search(searcher -> getAssets(searcher, query, null));
		return assets.isEmpty() ? null : assets.get(0);
	}

	/**
	 * The published documents that match the query.
	 */
	private static List<Document> getDocuments(IndexSearcher searcher, Query query) throws IOException {
		// Both clauses are filters, so hits are not scored and must match both the query and
		// PUBLISHED.
		Query published = new BooleanQuery.Builder().add(query, Occur.FILTER).add(PUBLISHED, Occur.FILTER).build();
		List<Document> docs = new ArrayList<Document>();
		for (ScoreDoc scoreDoc : searcher.search(published, Integer.MAX_VALUE).scoreDocs) {
			docs.add(searcher.storedFields().document(scoreDoc.doc));
		}
		return docs;
	}

	private static List<IMetadataAsset> getAssets(IndexSearcher searcher, Query query, Collection<IQueryConstants.QueryHints> hints) throws IOException {
		List<IMetadataAsset> assets = new ArrayList<IMetadataAsset>();
		for (Document doc : getDocuments(searcher, query)) {
			assets.add(toAsset(doc, hints));
		}
		return assets;
	}

	/**
	 * The association targets of the published documents that match the query: of the named
	 * association, or of all when the name is null.
	 */
	private static List<BytesRef> getTargets(IndexSearcher searcher, Query query, String association) throws IOException {
		List<BytesRef> targets = new ArrayList<BytesRef>();
		for (Document doc : getDocuments(searcher, query)) {
			for (IndexableField field : doc.getFields()) {
				// A null name takes every association; otherwise only the field with exactly that
				// name counts.
				if (association == null ? field.name().startsWith(ASSOCIATION_PREFIX) : field.name().equals(ASSOCIATION_PREFIX + association)) {
					targets.add(new BytesRef(field.stringValue()));
				}
			}
		}
		return targets;
	}

	/**
	 * Converts a document to a metadata asset; HINT_NO_ASSOCIATIONS leaves the associations out.
	 */
	private static MetadataAsset toAsset(Document doc, Collection<IQueryConstants.QueryHints> hints) {
		boolean associations = hints == null || !hints.contains(IQueryConstants.QueryHints.HINT_NO_ASSOCIATIONS);
		LocalMetadataAsset asset = new LocalMetadataAsset(doc.get(FIELD_UUID));
		asset.setOriginatingStoreType(IQueryConstants.StoreTypes.Local);
		asset.addAttribute(JAXRVocab.WMHasURI, doc.get(FIELD_URI));
		for (String type : doc.getValues(FIELD_TYPE)) {
			asset.addType(type);
		}
		for (IndexableField field : doc.getFields()) {
			if (field.name().equals(FIELD_LITERAL)) {
				// The limit of 4 keeps a value that holds the separator whole in parts[3]; the
				// data type and language are dropped here.
				String[] parts = field.stringValue().split(SEPARATOR, 4);
				asset.addAttribute(parts[0], parts[3]);
			} else if (associations && field.name().startsWith(ASSOCIATION_PREFIX)) {
				String name = field.name().substring(ASSOCIATION_PREFIX.length());
				// The list for a name is created on its first association; later targets of that
				// name are added to it.
				if (asset.getAssociatedAssets(name) == null) {
					asset.addAssociatedAsset(name, new ArrayList<URI>());
				}
				asset.getAssociatedAssets(name).add(URI.create(field.stringValue()));
			}
		}
		return asset;
	}

	/**
	 * The query for a pattern: its type, and its conditions when it has any.
	 */
	private Query toQuery(IndexSearcher searcher, AssetPattern pattern) throws IOException {
		// The match-all filter keeps the query valid when the pattern has no type and no
		// conditions; an empty BooleanQuery would match nothing.
		BooleanQuery.Builder query = new BooleanQuery.Builder().add(new MatchAllDocsQuery(), Occur.FILTER);
		Query type = toTypeQuery(pattern);
		if (type != null) {
			query.add(type, Occur.FILTER);
		}
		Query conditions = toQuery(searcher, pattern.getConditionsList());
		if (conditions != null) {
			query.add(conditions, Occur.FILTER);
		}
		return query.build();
	}

	/**
	 * The conditions joined by match_any (or) or match_all (and); null when none gives a query.
	 */
	private Query toQuery(IndexSearcher searcher, ConditionList conditions) throws IOException {
		// With only SHOULD clauses at least one must match; every match type other than match_any
		// requires all of them.
		Occur occur = conditions.getMatchType() == ConditionConstants.MatchType.match_any ? Occur.SHOULD : Occur.FILTER;
		BooleanQuery.Builder query = new BooleanQuery.Builder();
		boolean any = false;
		for (SearchCondition condition : conditions.getConditions()) {
			// Any condition that is not a ConditionList is cast to SingleSearchCondition.
			Query q = condition instanceof ConditionList ? toQuery(searcher, (ConditionList) condition) : toQuery(searcher, (SingleSearchCondition) condition);
			// A condition that gives no query is skipped, so it does not restrict the result.
			if (q != null) {
				query.add(q, occur);
				any = true;
			}
		}
		// Null tells the caller to add no filter; an empty BooleanQuery in its place would match
		// nothing.
		return any ? query.build() : null;
	}

	private Query toQuery(IndexSearcher searcher, SingleSearchCondition condition) throws IOException {
		switch (condition.getPatternType()) {
		case LITERAL:
			return toLiteralQuery(condition.getPropertyName(), (LiteralPattern) condition.getPattern());
		case TYPE:
			return toTypeQuery((AssetPattern) condition.getPattern());
		case RELATIONSHIP:
			String name = condition.getPropertyName();
			boolean inverse = name.startsWith(INVERSE);
			if (inverse) {
				// The + 1 skips the dot after the prefix.
				name = getVocabularyValue(name.substring(INVERSE.length() + 1));
				if (name == null) {
					// An unknown vocabulary field drops the whole condition instead of matching
					// nothing.
					return null;
				}
			}
			// The related pattern is run now on the same searcher, and its hits are turned into
			// URI terms.
			Query related = toQuery(searcher, (AssetPattern) condition.getPattern());
			if (inverse) {
				// Matches the assets named as targets of the related assets' association with this
				// name.
				return new TermInSetQuery(FIELD_URI, getTargets(searcher, related, name));
			}
			List<BytesRef> uris = new ArrayList<BytesRef>();
			for (Document doc : getDocuments(searcher, related)) {
				uris.add(new BytesRef(doc.get(FIELD_URI)));
			}
			// Matches the assets whose association of this name points at a related asset; with no
			// related assets it matches nothing.
			return new TermInSetQuery(ASSOCIATION_PREFIX + name, uris);
		default:
			return null;
		}
	}

	/**
	 * Matches the pattern's type: a type with an equivalent object type
	 * ({@link SearchTypeMapper#hasEquivObjType}) matches every asset of that object type, any other
	 * type the assets that carry it or map to it. Null when the pattern names no type.
	 */
	private static Query toTypeQuery(AssetPattern pattern) {
		String type = pattern.getAssetType();
		if (type == null) {
			return null;
		}
		// Both the published types and their mapped object types are indexed in FIELD_OBJECT_TYPE,
		// so one term query covers either case.
		Query query = new TermQuery(new Term(FIELD_OBJECT_TYPE, SearchTypeMapper.hasEquivObjType(type) ? SearchTypeMapper.conceptToObjType(type) : type));
		return pattern.isOfType() ? query : not(query);
	}

	/**
	 * contain and doesNotContain ignore case and take '*', '?' and '\' as wildcards and escape;
	 * is, isNot, startsWith and endsWith compare exactly. Other conditionals give no query.
	 */
	private static Query toLiteralQuery(String name, LiteralPattern pattern) {
		String value = pattern.getSearchStr();
		Term exact = new Term(LITERAL_PREFIX + name, value);
		switch (pattern.getSearchCondition()) {
		case contain:
			// The field and the search string are both lower-cased, so case is ignored and the
			// wildcards in the string apply as given.
			return new WildcardQuery(new Term(LITERAL_LOWER_CASE_PREFIX + name, value.toLowerCase()));
		case doesNotContain:
			// Wrapped in '*' so that the value may appear anywhere in the attribute.
			return not(new WildcardQuery(new Term(LITERAL_LOWER_CASE_PREFIX + name, ("*" + value + "*").toLowerCase())));
		case is:
			return new TermQuery(exact);
		case isNot:
			// The attribute must be present, so assets without it do not match isNot.
			return new BooleanQuery.Builder().add(new WildcardQuery(new Term(LITERAL_PREFIX + name, "*")), Occur.FILTER)
					.add(new TermQuery(exact), Occur.MUST_NOT).build();
		case startsWith:
			return new PrefixQuery(exact);
		case endsWith:
			// '*', '?' and '\' in the value are escaped, so only the leading '*' is a wildcard.
			// For example, "a*b" becomes "*a\*b".
			return new WildcardQuery(new Term(LITERAL_PREFIX + name, "*" + value.replaceAll("([*?\\\\])", "\\\\$1")));
		default:
			return null;
		}
	}

	private static Query not(Query query) {
		// A BooleanQuery with only a MUST_NOT clause matches nothing, so the match-all filter
		// supplies the set to subtract from.
		return new BooleanQuery.Builder().add(new MatchAllDocsQuery(), Occur.FILTER).add(query, Occur.MUST_NOT).build();
	}

	/**
	 * The value of the JAXRVocab field named after the first '.', or null.
	 */
	private static String getVocabularyValue(String fieldReference) {
		try {
			// "JAXRVocab.CSHasParent" reads the public static field CSHasParent. A name without a
			// dot is used whole; a missing or non-String field gives null.
			return (String) JAXRVocab.class.getField(fieldReference.substring(fieldReference.indexOf('.') + 1)).get(null);
		} catch (Exception e) {
			return null;
		}
	}
}
