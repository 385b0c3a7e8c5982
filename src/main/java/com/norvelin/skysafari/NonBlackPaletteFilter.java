package com.norvelin.skysafari;

import androidx.palette.graphics.Palette;

class NonBlackPaletteFilter implements Palette.Filter {

    @Override
    public boolean isAllowed(int rgb, float[] hsl) {

        // Rejects only the int 0, where alpha is zero as well; opaque black, 0xFF000000, is
        // nonzero and passes.
        return rgb != 0;
    }
}
