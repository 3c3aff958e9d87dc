/*
 * Like MediaContentHandler, but used by FeedRules when media content is enabled. An image-typed
 * content URL becomes media_link and, only if the entry has no thumbnail yet, its thumb.
 */
package com.mivorio.dev331365.app427688;

final class MediaContentThumbHandler extends com.a.a.a.a {
    final FeedRules owner;
    private String mediaUrl = "";
    private String mediaType = "";
    
    MediaContentThumbHandler(FeedRules rules, com.a.a.a.c type, String path, 
            String... paths) {
        super(type, path, paths);
        owner = rules;
    }
    
    @Override
    public final void a(int which, String val, Object context) {
        FeedEntry entry = (FeedEntry)context;
        switch (which) {
            case 0:
                this.mediaUrl = val;
                break;
            case 1:
                this.mediaType = val;
                if (this.mediaType != null && this.mediaType.indexOf("image") != -1) {
                	// Exactly "" is required here; a null thumb is not filled, since
                	// "".equals(null) is false.
                	if ("".equals(entry.thumb)) {
                		entry.setValue("thumb", this.mediaUrl);
                	}
                    
                	entry.setValue("media_link", this.mediaUrl);
                }
                
        }
    }
}
