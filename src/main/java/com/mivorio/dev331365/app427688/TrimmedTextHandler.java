/*
 * Stores element text in the column chosen at construction after removing leading whitespace only;
 * for example, "  Hi there " becomes "Hi there ".
 */
package com.mivorio.dev331365.app427688;

final class TrimmedTextHandler extends com.a.a.a.a {
    final String mColumn;
    
    TrimmedTextHandler(com.a.a.a.c type, String path, String[] altPaths, String column) {
        super(type, path, altPaths);
        mColumn = column;
    }
    
    @Override
    public final void a(String body, Object context) {
        FeedEntry entry = (FeedEntry)context;
        entry.setValue(mColumn, body.replaceAll("^\\s+", ""));            	
    }
}
