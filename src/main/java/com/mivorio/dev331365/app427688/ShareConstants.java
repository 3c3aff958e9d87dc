/*
 * Class with no fields or methods. ShareConstantsHolder creates it through the byte constructor,
 * which ignores its argument.
 */
package com.mivorio.dev331365.app427688;

public final class ShareConstants {
    private ShareConstants() {
    }

    ShareConstants(byte b) {
        this();
    }
}
