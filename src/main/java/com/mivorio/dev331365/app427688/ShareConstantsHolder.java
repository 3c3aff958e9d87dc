/*
 * Holds one shared ShareConstants, created when this class is initialized.
 */
package com.mivorio.dev331365.app427688;

final class ShareConstantsHolder {
    public static final ShareConstants instance = new ShareConstants((byte) 0);
}
