package com.mivorio.dev331365.app427688;

import com.a.a.a.c;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns a feed format's rule set into parser rules: a text rule per field, the entry rule that
 * stores each entry, and the format's image, group and extra rules.
 */
final class FeedBuilder {
    void addRules(ArrayList results, FeedRules rules, boolean showImages, boolean isYouTube, boolean mediaContentEnabled) {
        Map paths = rules.getFieldPaths();
        for (Iterator it = paths.entrySet().iterator(); it.hasNext();) {
            Map.Entry field = (Map.Entry) it.next();
            if (!"ITEM".equals(field.getKey()))
                addSimpleRule(results, (String) field.getKey(), (String) field.getValue());
        }
        results.add(new EntrySaveHandler(this, c.TAG, (String) paths.get("ITEM")));
        if (showImages)
            rules.addRules(results, isYouTube, mediaContentEnabled);
        if (isYouTube)
            rules.addGroupRules(results);
        rules.addExtraRules(results);
    }

    /**
     * Adds a rule that puts the text at path into the entry's column.
     */
    static void addSimpleRule(ArrayList results, String column, String path) {
        results.add(new TrimmedTextHandler(c.CHARACTER, path, null, column));
    }
}
