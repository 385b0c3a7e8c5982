/*
 * Builds a lookup table that maps each PeriodType constant's ordinal to a small case number:
 * NORMAL gives 1, INTRO 2 and TRIAL 3, and any other constant stays 0.
 */
package com.norvelin.skysafari;

import com.revenuecat.purchases.PeriodType;

class SkySafariActivity$50 {
    static final int[] $SwitchMap$com$revenuecat$purchases$PeriodType;

    static {
        // The table is sized from values() at class initialization, so it matches the PeriodType
        // enum present at run time. Each assignment catches NoSuchFieldError, so a constant
        // missing from that enum is skipped instead of failing initialization.
        int[] iArr = new int[PeriodType.values().length];
        $SwitchMap$com$revenuecat$purchases$PeriodType = iArr;
        try {
            iArr[PeriodType.NORMAL.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$revenuecat$purchases$PeriodType[PeriodType.INTRO.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            $SwitchMap$com$revenuecat$purchases$PeriodType[PeriodType.TRIAL.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
    }
}
