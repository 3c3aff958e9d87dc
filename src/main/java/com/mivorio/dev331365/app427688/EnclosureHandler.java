/*
 * Reads an enclosure's indexed values and, when its type mentions an image, stores the enclosure
 * URL as the entry's thumbnail.
 */
package com.mivorio.dev331365.app427688;

final class EnclosureHandler extends com.a.a.a.a {
    final FeedRules owner;
    private String linkType = "";
    private String enclosureUrl = "";
    
    EnclosureHandler(FeedRules rules, com.a.a.a.c type, String path, 
            String... paths) {
        super(type, path, paths);
        owner = rules;
    }
    
    @Override
    public final void a(int which, String val, Object context) {
        FeedEntry entry = (FeedEntry)context;
        
        // Index 1 depends on index 0 having set linkType first. Indexes above 1, such as the
        // length named in FeedRules, fall to default and are ignored.
        switch (which) {
            case 0:
                this.linkType = val;
                final String type = "link type: " + this.linkType;
                break;
            case 1:
                this.enclosureUrl = val;
                if (this.linkType != null && this.linkType.indexOf("image") != -1) {
       	            entry.setValue("thumb", this.enclosureUrl);
                }
                break;
            default:
            
        }
    }
}
