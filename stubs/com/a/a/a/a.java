/*
 * Stand-in for the XML rule-parser library's base rule (the library is served by no registry;
 * written from the app's callers). A rule names an absolute element path, "[namespace]local"
 * segments, and for an ATTRIBUTE rule the attributes it wants, in order. Subclasses override the
 * callback of their type.
 */
package com.a.a.a;

import com.xmlrules.parser.rules.ParsingRule;

public abstract class a implements ParsingRule {
    private final c type;
    private final String locationPath;
    private final String[] attributeNames;

    protected a(c type, String locationPath, String... attributeNames) {
        this.type = type;
        this.locationPath = locationPath;
        this.attributeNames = attributeNames == null ? new String[0] : attributeNames;
    }

    @Override
    public c getType() {
        return type;
    }

    @Override
    public String getLocationPath() {
        return locationPath;
    }

    @Override
    public String[] getAttributeNames() {
        return attributeNames;
    }

    /** ATTRIBUTE: the value of attribute number index, or null when the element lacks it. */
    @Override
    public void a(int index, String value, Object user) {
    }

    /** TAG: true at the element's start, false at its end. */
    @Override
    public void a(boolean isStartTag, Object user) {
    }

    /** CHARACTER: the element's text, when it has some besides white space. */
    @Override
    public void a(String text, Object user) {
    }
}
