/*
 * Base for feed rule sets. A subclass supplies the item element path and a column-to-path map.
 * addRules appends handler objects for that item path to a caller's list, covering media
 * thumbnails, enclosures, link elements and image paths. getGroupPath nests a media group element
 * under the item path, and addGroupRules adds handlers under it. addExtraRules is an empty hook
 * that subclasses such as Rss20Rules fill.
 */
package com.mivorio.dev331365.app427688;

import java.util.ArrayList;
import java.util.Map;

abstract class FeedRules {
    public abstract Map getFieldPaths();
    public abstract String getItemPath();
    
    /**
     * Adds four rules under getGroupPath(): a thumbnail URL, a content URL with its format value,
     * and the uploaded and description texts as "updated" and "description".
     */
    public void addGroupRules(ArrayList results) {
        results.add(new YoutubeThumbnailHandler(
                this, com.a.a.a.c.ATTRIBUTE,
                getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
        results.add(new YoutubeFormatHandler(
                this, com.a.a.a.c.ATTRIBUTE,
                getGroupPath() + "/[http://search.yahoo.com/mrss/]content", "url",
                "[http://gdata.youtube.com/schemas/2007]format"));
        FeedBuilder.addSimpleRule(results, "updated", getGroupPath() + "/[http://gdata.youtube.com/schemas/2007]uploaded");
        FeedBuilder.addSimpleRule(results, "description", getGroupPath() + "/[http://search.yahoo.com/mrss/]description");
    }
    
    public String getGroupPath() {
        return getItemPath() + "/[http://search.yahoo.com/mrss/]group";    
    }
    
    public void addExtraRules(ArrayList results) {    	
    }
    
    public void addRules(ArrayList results, boolean shouldAddGroup, boolean isMediaContentEnabled) {
    	
        // Add RSS2.0 rules
        results.add(new ThumbnailValueHandler(
                this, com.a.a.a.c.ATTRIBUTE,
                getItemPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
        // The same thumbnail rule as above, but with the namespace spelled without its trailing
        // slash, so both spellings are registered.
        results.add(new MrssThumbnailHandler(
                this, com.a.a.a.c.ATTRIBUTE,
                getItemPath() + "/[http://search.yahoo.com/mrss]thumbnail", "url"));
        results.add(new ContentThumbnailHandler(
                this, com.a.a.a.c.ATTRIBUTE,
                getItemPath() + "/[http://search.yahoo.com/mrss/]content/[http://search.yahoo.com/mrss/]thumbnail", "url"));
        
        results.add(new EnclosureHandler(
                this, com.a.a.a.c.ATTRIBUTE,
                getItemPath() + "/enclosure", "type", "url", "length"));
        
        // Media content thumbnails are registered only when the caller enables them; the two flags
        // are independent of each other.
        if (isMediaContentEnabled == true) {
        	results.add(new MediaContentThumbHandler(
        			this, com.a.a.a.c.ATTRIBUTE,
	                getItemPath() + "/[http://search.yahoo.com/mrss/]content", "url", "type"));
        }
 
        // Add Atom10 rules
        results.add(new AtomLinkRelHandler(
                this, com.a.a.a.c.ATTRIBUTE,
                getItemPath() + "/[http://www.w3.org/2005/Atom]link", "type", "rel", "href"));
        FeedBuilder.addSimpleRule(results, "thumb", getItemPath() + "/image/url");
        FeedBuilder.addSimpleRule(results, "thumb", getItemPath() + "/image");
        
        
        if (shouldAddGroup) {
            results.add(new GroupThumbnailHandler(
                    this, com.a.a.a.c.ATTRIBUTE,
                    getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
        }
    }
    
}
