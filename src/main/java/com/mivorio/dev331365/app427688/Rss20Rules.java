/*
 * RSS 2.0 rule set that maps entry columns to fixed element paths under /rss/channel/item. As
 * extra rules it reads the channel image URL and, when enabled at construction, media content URLs
 * through MediaContentHandler.
 */
package com.mivorio.dev331365.app427688;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Rss20Rules extends FeedRules {
	private boolean mediaContentEnabled = false;
	
	public Rss20Rules(boolean mediaContentEnabled) {
		super();
		this.mediaContentEnabled = mediaContentEnabled;
	}
	
	@Override
	public final Map getFieldPaths() {
        // A new map is built on each call. The "ITEM" key holds the item element path itself
        // rather than a column, and "encoded" reads the content module's encoded element.
        Map result = new HashMap();
        result.put("title", "/rss/channel/item/title");
        result.put("link", "/rss/channel/item/link");
        result.put("guid", "/rss/channel/item/guid");
        result.put("description", "/rss/channel/item/description");
        result.put("pubdate", "/rss/channel/item/pubDate");
        result.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
        result.put("ITEM", "/rss/channel/item");

        return result;
    }
	
    @Override
    public final String getItemPath() {
        return "/rss/channel/item";
    }
    
    @Override
    public final void addExtraRules(ArrayList results) {
        FeedBuilder.addSimpleRule(
            results, "channel_image", "/rss/channel/image/url");
        
        // The flag is fixed in the constructor, so one instance always builds the same rule set.
        if (this.mediaContentEnabled == true) {
	        results.add(
	            new MediaContentHandler(
	                    this, 
	                    com.a.a.a.c.ATTRIBUTE,
	                    "/rss/channel/item/[http://search.yahoo.com/mrss/]content",
	                    "url",
	                    "type"));
        }

    }
}
