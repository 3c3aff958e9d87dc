/*
 * Writes each value it receives into the entry's "thumb" column. FeedRules registers it under the
 * media group path in addGroupRules.
 */
package com.mivorio.dev331365.app427688;

final class YoutubeThumbnailHandler extends com.a.a.a.a {
    final FeedRules owner;
    
    YoutubeThumbnailHandler(FeedRules rules, com.a.a.a.c type, String path, 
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
