/*
 * Stores index 0 of its matched element, when non-null, as the entry's "feed_xmlbase" value; all
 * other indexes are ignored.
 */
package com.mivorio.dev331365.app427688;

final class FeedXmlBaseHandler extends com.a.a.a.a {
    final ChannelRules owner;
    
    FeedXmlBaseHandler(ChannelRules rules, com.a.a.a.c type, String path, 
            String... paths) {
        super(type, path, paths);
        owner = rules;
    }
    
    @Override
    public final void a(int which, String val, Object context) {
        FeedEntry entry = (FeedEntry)context;
        switch (which) {
            case 0:
            	if (val != null) {
            		entry.setValue("feed_xmlbase", val);
            	} 
        } 
    }
}
