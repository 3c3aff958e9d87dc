/*
 * Writes every value from the media group's thumbnail rule into the entry's "thumb" column.
 * FeedRules.addRules registers it only when shouldAddGroup is set.
 */
package com.mivorio.dev331365.app427688;

final class GroupThumbnailHandler extends com.a.a.a.a {
    final FeedRules owner;
    
    GroupThumbnailHandler(FeedRules rules, com.a.a.a.c type, String path, 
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
