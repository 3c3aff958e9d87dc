/*
 * Stand-in for the XML rule-parser library's exception (the library is served by no registry;
 * written from the app's callers): the document could not be read or parsed.
 */
package com.xmlrules.parser;

public class RuleParseException extends Exception {
    public RuleParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
