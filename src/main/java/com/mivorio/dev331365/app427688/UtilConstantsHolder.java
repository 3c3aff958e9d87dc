/*
 * Holds one shared UtilConstants, created when this class is initialized.
 */
package com.mivorio.dev331365.app427688;

final class UtilConstantsHolder {
    public static final UtilConstants instance = new UtilConstants((byte) 0);
}
