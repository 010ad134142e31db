/*
 * Picks random values from one shared java.util.Random: an avatar colour out of five fixed
 * resources, and six-digit codes.
 */
package com.nortedor.mmps.utilities;

import com.nortedor.mmps.R;

import java.util.Random;

/**
 * Random picks: avatar text colours and one-time codes.
 */
public class RandomHelper {

    private static final int[] COLORS = {
            R.color.randomColor1,
            R.color.randomColor2,
            R.color.randomColor3,
            R.color.randomColor4,
            R.color.randomColor5
    };

    private Random random = new Random();

    /**
     * A colour resource id, to be resolved with getResources().getColor().
     */
    public int randomColor() {
        // nextInt(5) gives 0 to 4, one index for each entry.
        return COLORS[random.nextInt(COLORS.length)];
    }

    /**
     * A number from 100000 to 999999.
     */
    public int nextSixDigitCode() {
        // nextInt(900000) spans 0 to 899999, so the sum always has exactly six digits.
        return 100000 + random.nextInt(900000);
    }
}
