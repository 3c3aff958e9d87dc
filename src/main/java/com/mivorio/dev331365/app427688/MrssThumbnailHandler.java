/*
 * Writes each value it receives into the entry's "thumb" column, for the slash-less media
 * namespace thumbnail rule in FeedRules.
 */
package com.mivorio.dev331365.app427688;

final class MrssThumbnailHandler extends com.a.a.a.a {
    final FeedRules owner;
    
    MrssThumbnailHandler(FeedRules rules, com.a.a.a.c type, String path, 
            String... paths) {
        super(type, path, paths);
        owner = rules;
    }
    
    @Override
    public final void a(int which, String val, Object context) {
        FeedEntry entry = (FeedEntry)context;
        entry.setValue("thumb", val);
    }
}
