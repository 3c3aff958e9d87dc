/*
 * Supplies the paths for reading Atom 1.0 feeds. getFieldPaths maps each stored field name to a
 * path under the entry path, where each element is written as its bracketed namespace URI followed
 * by the local name. addExtraRules adds attribute handlers for entry links and for xml:base on
 * entries and on the feed.
 */
package com.mivorio.dev331365.app427688;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rules for Atom 1.0 feeds.
 */
final class ChannelRules extends FeedRules {
    /**
     * The namespace prefix put before each Atom element name in a path; XML_BASE is the xml:base
     * attribute written the same way.
     */
    private static final String ATOM = "[http://www.w3.org/2005/Atom]";
    private static final String XML_BASE = "[http://www.w3.org/XML/1998/namespace]base";

    @Override
    public final Map getFieldPaths() {
        Map result = new HashMap();
        // For example, title becomes /ATOM feed/ATOM entry/ATOM title, where ATOM is the bracketed
        // prefix with no spaces.
        result.put("title", getItemPath() + "/" + ATOM + "title");
        result.put("guid", getItemPath() + "/" + ATOM + "id");
        // Atom's summary and content are stored under the description and encoded keys.
        result.put("description", getItemPath() + "/" + ATOM + "summary");
        result.put("encoded", getItemPath() + "/" + ATOM + "content");
        result.put("pubdate", getItemPath() + "/" + ATOM + "published");
        result.put("updated", getItemPath() + "/" + ATOM + "updated");
        result.put("ITEM", getItemPath());
        return result;
    }

    @Override
    public final String getItemPath() {
        return "/" + ATOM + "feed/" + ATOM + "entry";
    }

    @Override
    public final void addExtraRules(ArrayList results) {
        // Reads the rel, type and href attributes of each entry link.
        results.add(new AtomLinkHandler(this, com.a.a.a.c.ATTRIBUTE, getItemPath() + "/" + ATOM + "link", "rel", "type", "href"));
        results.add(new XmlBaseHandler(this, com.a.a.a.c.ATTRIBUTE, getItemPath(), XML_BASE));
        results.add(new FeedXmlBaseHandler(this, com.a.a.a.c.ATTRIBUTE, "/" + ATOM + "feed", XML_BASE));
    }
}
