/*
 * For RSS 2.0 media content elements, stores the URL from index 0. When index 1's type contains
 * "image", it copies that URL to the entry's media_link.
 */
package com.mivorio.dev331365.app427688;

final class MediaContentHandler extends com.a.a.a.a {
	final Rss20Rules owner;
    private String mediaLink = "";
    private String mediaType = "";
    
    MediaContentHandler(Rss20Rules rules, com.a.a.a.c type, String path, 
            String... paths) {
        super(type, path, paths);
        owner = rules;
    }
    
    @Override
    public final void a(int which, String val, Object context) {
        FeedEntry entry = (FeedEntry)context;
        switch (which) {
            case 0:
                this.mediaLink = val;
                break;
            // Relies on index 0 arriving first. For example, type "image/jpeg" matches and
            // "video/mp4" does not.
            case 1:
                this.mediaType = val;
        	    if (this.mediaType != null && this.mediaType.indexOf("image") != -1) {
    	            entry.setValue("media_link", this.mediaLink);
                }
        } 
    }
}
