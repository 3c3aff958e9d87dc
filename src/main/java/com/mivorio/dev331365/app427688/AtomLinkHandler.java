/*
 * Routes a link element's values into a FeedEntry for the channel rule set. Indexes 0 and 1 are
 * kept as rel and type. Index 2, the href, then becomes either the page link or the image link and
 * thumbnail, depending on them.
 */
package com.mivorio.dev331365.app427688;

final class AtomLinkHandler extends com.a.a.a.a {
    final ChannelRules owner;
    private String linkHref = "";
    private String linkRel = "";
    private String linkType = "";
    
    AtomLinkHandler(ChannelRules rules, com.a.a.a.c type, String path, 
            String... paths) {
        super(type, path, paths);
        owner = rules;
    }
    
    @Override
    public final void a(int which, String val, Object context) {
        FeedEntry entry = (FeedEntry)context;
        switch (which) {
            case 0:
                this.linkRel = val;
                break;
            case 1:
                this.linkType = val;
                break;
            // The fields keep their values across calls, so this case uses whatever indexes 0 and
            // 1 last stored.
            case 2: 
                this.linkHref = val;
                if ((this.linkType == null || this.linkType.equals("text/html"))
                      && (this.linkRel == null || this.linkRel.equals("self") || this.linkRel.equals("alternate"))) {
                    entry.setValue("link", val);
                }
                // This test never overlaps the link test, because "text/html" holds no "image".
                // For example, type "image/png" with rel "enclosure" sets media_link and thumb.
                if (this.linkType != null && this.linkType.indexOf("image") != -1
                        && this.linkRel != null && this.linkRel.equals("enclosure")) {
                    entry.setValue("media_link", val);
                    entry.setValue("thumb", val);
                }
                
        } 
    }
}
