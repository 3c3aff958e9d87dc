/*
 * Kind of source MediaPlayerWrapper holds; NONE initially and after recreate.
 */
package com.mivorio.dev331365.app427688;

public enum DataSourceType
{
    NONE,
    FILE_DESCRIPTOR,
    PATH_OR_URL,
    CONTENT_URI
}
