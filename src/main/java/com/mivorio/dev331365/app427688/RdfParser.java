/*
 * Builds the slash-separated lookup paths for RSS 0.9 feeds, where each step puts the element's
 * namespace in brackets before its name; every field path is the item path plus one RSS-namespaced
 * child.
 */
package com.mivorio.dev331365.app427688;

import java.util.HashMap;
import java.util.Map;

/**
 * Rules for RSS 0.9 feeds (RDF with the Netscape RSS namespace).
 */
final class RdfParser extends FeedRules {
    private static final String RDF = "[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF";
    private static final String RSS = "[http://my.netscape.com/rdf/simple/0.9/]";

    @Override
    public final Map getFieldPaths() {
        // Three field entries plus the key ITEM, which maps to the bare item path; for example,
        // title maps to the item path, a slash, the RSS namespace and title.
        Map result = new HashMap();
        result.put("title", getItemPath() + "/" + RSS + "title");
        result.put("link", getItemPath() + "/" + RSS + "link");
        result.put("description", getItemPath() + "/" + RSS + "description");
        result.put("ITEM", getItemPath());
        return result;
    }

    @Override
    public final String getItemPath() {
        return "/" + RDF + "/" + RSS + "item";
    }
}
