package com.mivorio.dev331365.app427688;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes a network stream through, skipping fully: a plain skip() on a slow stream may skip
 * fewer bytes than asked, which BitmapFactory takes for the end of the data.
 */
final class InputStreamWrapper extends FilterInputStream {
    InputStreamWrapper(InputStream in) {
        super(in);
    }

    @Override
    public final long skip(long n) throws IOException {
        long skipped = 0;
        while (skipped < n) {
            long step = in.skip(n - skipped);
            if (step == 0) {
                if (read() < 0)
                    break;
                step = 1;
            }
            skipped += step;
        }
        return skipped;
    }
}
