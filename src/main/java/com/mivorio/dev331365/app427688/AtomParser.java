/*
 * Supplies FeedRules with the element paths of an RSS 1.0 feed; each step is a namespace URI in
 * brackets followed by the local name. getFieldPaths maps each field key to its path under the
 * item path, and the ITEM key holds the item path itself.
 */
package com.mivorio.dev331365.app427688;

import java.util.HashMap;
import java.util.Map;

/**
 * Rules for RSS 1.0 feeds (RDF with the purl.org RSS namespace and Dublin Core dates).
 */
final class AtomParser extends FeedRules {
    private static final String RDF = "[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF";
    private static final String RSS = "[http://purl.org/rss/1.0/]";

    @Override
    public final Map getFieldPaths() {
        Map result = new HashMap();
        result.put("title", getItemPath() + "/" + RSS + "title");
        result.put("link", getItemPath() + "/" + RSS + "link");
        result.put("description", getItemPath() + "/" + RSS + "description");
        result.put("pubdate", getItemPath() + "/[http://purl.org/dc/elements/1.1/]date");
        result.put("encoded", getItemPath() + "/[http://purl.org/rss/1.0/modules/content/]encoded");
        result.put("ITEM", getItemPath());
        return result;
    }

    @Override
    public final String getItemPath() {
        // Example: the item path is /[rdf ns]RDF/[rss ns]item, so title resolves to that path plus
        // /[rss ns]title.
        return "/" + RDF + "/" + RSS + "item";
    }
}
