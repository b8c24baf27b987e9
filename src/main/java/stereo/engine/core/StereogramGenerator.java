/*
 * Builds the stereogram in place, in the map's own pixel array, row by row from left to right, and
 * returns the result as a new opaque bitmap.
 */
package stereo.engine.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

/**
 *
 *  ランダムドットステレオグラム作成
 *  マップの明るい部分 (中間の灰色より明るい画素、透明度込み) を形、残りを背景とする。
 *  各行はランダムドットを周期 P で繰り返し、形の上では凸 (1) なら P - depth、
 *  凹 (0) なら P + depth で繰り返す。
 *
 */
public class StereogramGenerator {

    /**
     * Unseeded, so every call gives a different dot pattern.
     */
    private final Random random = new Random();

    public Bitmap create( Bitmap map, int relief, int depth )
    {
        int width = map.getWidth();
        int height = map.getHeight();
        // Kept at depth + 1 or more, so period - depth stays 1 or more. For width 160 and depth 4
        // the period is 20: a raised shape repeats every 16, a sunken one every 24.
        int period = Math.max( width / 8, depth + 1 );
        int shift = relief == 1 ? period - depth : period + depth;

        int[] pixels = new int[width * height];
        map.getPixels(pixels, 0, width, 0, 0, width, height);

        for( int y = 0; y < height; y++ )
        {
            int row = y * width;
            for( int x = 0; x < width; x++ )
            {
                int src = pixels[row + x];
                // The grey average is scaled by alpha, so transparent pixels count as background:
                // opaque white gives 255, and any fully transparent pixel gives 0.
                int level = (Color.red(src) + Color.green(src) + Color.blue(src)) / 3 * Color.alpha(src) / 255;
                // In the copy below, pixels[row + x - step] lies left of x and already holds
                // output, while the map value at x was read above, before it is overwritten.
                int step = level > 127 ? shift : period;

                //  最初の帯はランダム、以降は一周期前の点を繰り返す
                pixels[row + x] = x < step ? (random.nextBoolean() ? Color.BLACK : Color.WHITE) : pixels[row + x - step];
            }
        }

        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
