/*
 * Stand-in for the XML rule-parser library's parser (the library is served by no registry;
 * written from the app's callers). It pulls through a document with namespaces on and calls the
 * rules whose path is the current element's path, in the order they were given: TAG rules at the
 * start, ATTRIBUTE rules with each named attribute (null when absent), CHARACTER rules with the
 * element's text at the end (white space alone is no text), then TAG rules at the end.
 */
package com.xmlrules.parser;

import com.a.a.a.c;
import com.xmlrules.parser.rules.ParsingRule;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class RuleParser {
    private final ParsingRule[] rules;
    private volatile boolean stopped;

    public RuleParser(ParsingRule... rules) {
        this.rules = rules;
    }

    /** Ends a parse running on another thread at its next event. */
    public void stop() {
        stopped = true;
    }

    public void parse(InputStream in, Object user) throws RuleParseException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, null);
            ArrayList<String> paths = new ArrayList<String>();
            ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && !stopped; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String parent = paths.isEmpty() ? "" : paths.get(paths.size() - 1);
                    String path = parent + "/" + name(parser.getNamespace(), parser.getName());
                    paths.add(path);
                    texts.add(new StringBuilder());
                    for (ParsingRule rule : rules) {
                        if (!path.equals(rule.getLocationPath()))
                            continue;
                        if (rule.getType() == c.TAG) {
                            rule.a(true, user);
                        } else if (rule.getType() == c.ATTRIBUTE) {
                            String[] names = rule.getAttributeNames();
                            for (int i = 0; i < names.length; i++)
                                rule.a(i, attribute(parser, names[i]), user);
                        }
                    }
                } else if (event == XmlPullParser.TEXT && !texts.isEmpty()) {
                    texts.get(texts.size() - 1).append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    String path = paths.remove(paths.size() - 1);
                    String text = texts.remove(texts.size() - 1).toString();
                    for (ParsingRule rule : rules) {
                        if (rule.getType() == c.CHARACTER && path.equals(rule.getLocationPath()) && text.trim().length() > 0)
                            rule.a(text, user);
                    }
                    for (ParsingRule rule : rules) {
                        if (rule.getType() == c.TAG && path.equals(rule.getLocationPath()))
                            rule.a(false, user);
                    }
                }
            }
            if (!stopped && !paths.isEmpty())
                throw new RuleParseException("Unexpected end of document in " + paths.get(paths.size() - 1), null);
        } catch (XmlPullParserException e) {
            throw new RuleParseException(e.getMessage(), e);
        } catch (IOException e) {
            throw new RuleParseException(e.getMessage(), e);
        }
    }

    private static String name(String namespace, String local) {
        return namespace == null || namespace.length() == 0 ? local : "[" + namespace + "]" + local;
    }

    /** The value of an attribute named "local" or "[namespace]local", or null. */
    private static String attribute(XmlPullParser parser, String wanted) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (wanted.equals(name(parser.getAttributeNamespace(i), parser.getAttributeName(i))))
                return parser.getAttributeValue(i);
        }
        return null;
    }
}
