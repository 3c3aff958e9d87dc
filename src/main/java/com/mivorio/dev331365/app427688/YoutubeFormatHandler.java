/*
 * Remembers the content URL from index 0. When index 1's format is exactly "5", it copies that URL
 * to the entry's media_link.
 */
package com.mivorio.dev331365.app427688;

final class YoutubeFormatHandler extends com.a.a.a.a {
    final FeedRules owner;
    private String mediaUrl = "";
    private String format = "";
    
    YoutubeFormatHandler(FeedRules rules, com.a.a.a.c type, String path, 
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
            // Index 0 must come first; a non-matching format leaves media_link untouched.
            case 1:
                this.format = val;
                if (this.format != null && this.format.equals("5")) {
       	            entry.setValue("media_link", this.mediaUrl);
                }
            }
    }
}
