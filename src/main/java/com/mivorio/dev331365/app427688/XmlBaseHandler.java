/*
 * Stores index 0 of its matched element, when non-null, as the entry's "xmlbase" value; other
 * indexes are ignored. FeedXmlBaseHandler differs only in writing "feed_xmlbase".
 */
package com.mivorio.dev331365.app427688;

final class XmlBaseHandler extends com.a.a.a.a {
    final ChannelRules owner;
    
    XmlBaseHandler(ChannelRules rules, com.a.a.a.c type, String path, 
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
            		entry.setValue("xmlbase", val);
            	} 
        } 
    }
}
