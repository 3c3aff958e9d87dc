/*
 * Stand-in for the XML rule-parser library's rule interface (the library is served by no
 * registry; written from the app's callers).
 */
package com.xmlrules.parser.rules;

import com.a.a.a.c;

public interface ParsingRule {
    c getType();

    String getLocationPath();

    String[] getAttributeNames();

    void a(int index, String value, Object user);

    void a(boolean isStartTag, Object user);

    void a(String text, Object user);
}
