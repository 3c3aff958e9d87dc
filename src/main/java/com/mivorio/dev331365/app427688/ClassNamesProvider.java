package com.mivorio.dev331365.app427688;

import android.content.Context;

/**
 * Supplies the class names that the list rows launch.
 */
public interface ClassNamesProvider {
    String[] getClassNamesArray(Context context);
}
