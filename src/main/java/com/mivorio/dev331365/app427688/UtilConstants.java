/*
 * Class with no fields or methods. UtilConstantsHolder creates it through the byte constructor,
 * which ignores its argument.
 */
package com.mivorio.dev331365.app427688;

public final class UtilConstants {
    private UtilConstants() {
    }

    UtilConstants(byte b) {
        this();
    }
}
