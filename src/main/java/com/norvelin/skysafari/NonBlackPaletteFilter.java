package com.norvelin.skysafari;

import androidx.palette.graphics.Palette;

class NonBlackPaletteFilter implements Palette.Filter {

    @Override
    public boolean isAllowed(int rgb, float[] hsl) {

        // Rejects black whatever its alpha; only the RGB channels are compared, so opaque
        // black, 0xFF000000, is rejected as well.
        return (rgb & 0x00FFFFFF) != 0;
    }
}
