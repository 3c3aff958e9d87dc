/*
 * Routes an item's link element values into a FeedEntry. Index 0 is kept as type and index 1 as
 * rel. Index 2, the href, then becomes either the image link and thumbnail or the page link,
 * depending on them.
 */
package com.mivorio.dev331365.app427688;

final class AtomLinkRelHandler extends com.a.a.a.a {
    final FeedRules owner;
    private String linkType = "";
    private String linkRel = "";
    private String href = "";
    AtomLinkRelHandler(FeedRules rules, com.a.a.a.c type, String path, 
            String... paths) {
        super(type, path, paths);
        owner = rules;
    }
    
    @Override
    public final void a(int which, String val, Object context) {
        FeedEntry entry = (FeedEntry)context;
        // The order is type, rel, href, matching the names FeedRules passes; this differs from
        // AtomLinkHandler, whose index 0 is rel. Values persist between calls.
        switch (which) {
            case 0:
                this.linkType = val;
                break;
            case 1:
                this.linkRel = val;
                break;
            case 2:
                this.href = val;
                if (this.linkType != null && this.linkType.indexOf("image") != -1
                        && this.linkRel != null && this.linkRel.equals("enclosure")) {
                    entry.setValue("media_link", this.href);
                    entry.setValue("thumb", this.href);
                } 
                // For example, type "text/html" with rel "alternate" stores the href as the link.
                if (this.linkType == null || this.linkType.equals("text/html")) {
                    if (this.linkRel == null || this.linkRel.equals("self") || this.linkRel.equals("alternate")) { 
                        entry.setValue("link", val);
                    }  
                } 
        }
    }
}
