/*
 * Stand-in for the XML rule-parser library's rule type (the library is served by no registry;
 * written from the app's callers): a rule fires at a tag's start and end, on its attributes, or on
 * its text.
 */
package com.a.a.a;

public enum c {
    TAG,
    ATTRIBUTE,
    CHARACTER
}
