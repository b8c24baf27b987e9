/*
 * Static bitmap helpers for the stereogram pipeline: thresholding a photo into two opaque colours,
 * drawing centred outlined text that shrinks to fit, scaling, loading resources, tinting, and
 * saving a PNG to the public pictures folder. binarize, createTextBitmap, scale, resize and
 * overlayColor return new bitmaps. drawText draws into the bitmap it is given, which must be
 * mutable for the Canvas. createTextBitmap and drawText share drawCenteredText; they differ only
 * in whether the canvas is a new transparent bitmap and in the outline width.
 */
package com.syvenia.mdlExtension;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap画像の処理
 */
public class BitmapUtils {

    /**
     * しきい値より明るい画素を明るい色、それ以外を暗い色にした不透明な画像を返します。
     */
    public static Bitmap binarize(Bitmap _src,
                                  int _threshold,
                                  int _dark,
                                  int _light) {
        int Width = _src.getWidth();
        int Height = _src.getHeight();
        int[] Pixels = new int[Width * Height];
        _src.getPixels(Pixels, 0, Width, 0, 0, Width, Height);
        for (int i = 0; i < Pixels.length; i++) {
            int P = Pixels[i];
            // Integer luma in 0..255 from the weights 299/587/114, with alpha ignored. A grey of
            // 150 gives 150, so with threshold 200 it becomes dark, while a grey of 220 becomes
            // light.
            int Level = (Color.red(P) * 299 + Color.green(P) * 587 + Color.blue(P) * 114) / 1000;
            // OR-ing in 0xFF000000 makes every result pixel opaque, whatever alpha the chosen
            // colour had.
            Pixels[i] = (Level > _threshold ? _light : _dark) | 0xFF000000;
        }
        return Bitmap.createBitmap(Pixels, Width, Height, Bitmap.Config.ARGB_8888);
    }

    /**
     * 透明な画像の中央に縁取りしたテキストを描画します。_size は最大の文字サイズで、収まるまで縮めます。
     */
    public static Bitmap createTextBitmap(int _width,
                                          int _height,
                                          String _text,
                                          float _size,
                                          int _color,
                                          int _outlineWidth,
                                          int _outlineColor) {
        // A new ARGB_8888 bitmap starts fully transparent, so only the text and its outline are
        // visible.
        Bitmap Result = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
        drawCenteredText(new Canvas(Result), _text, _size, _color, _outlineWidth, _outlineColor);
        return Result;
    }

    /**
     * 画像の中央にテキストを描画します。
     */
    public static void drawText(Bitmap _bitmap,
                                String _text,
                                float _size,
                                int _color,
                                int _outlineColor) {
        drawCenteredText(new Canvas(_bitmap), _text, _size, _color, 1, _outlineColor);
    }

    private static void drawCenteredText(Canvas _cns,
                                         String _text,
                                         float _size,
                                         int _color,
                                         int _outlineWidth,
                                         int _outlineColor) {
        // Empty text draws nothing and leaves the canvas as it was.
        if (_text.isEmpty()) {
            return;
        }
        Paint Brush = new Paint(Paint.ANTI_ALIAS_FLAG);
        Brush.setStrokeWidth(_outlineWidth);
        Brush.setStrokeJoin(Paint.Join.ROUND);
        Rect Bounds = new Rect();
        // 縁取りを含めて画像に収まるまで縮める
        float Size = _size;
        // Each pass measures at Size and only then shrinks it by 5%, so the brush keeps the last
        // measured size and Bounds matches what is drawn. The loop stops once the text plus an
        // outline on both sides fits, or once Size drops to 1 or less; in that case a tiny canvas
        // can still be overflowed.
        do {
            Brush.setTextSize(Size);
            Brush.getTextBounds(_text, 0, _text.length(), Bounds);
            Size *= 0.95f;
        } while (Size > 1 && (Bounds.width() + _outlineWidth * 2 > _cns.getWidth()
                || Bounds.height() + _outlineWidth * 2 > _cns.getHeight()));
        // Bounds are relative to the baseline origin and top is negative, so subtracting left and
        // top turns a centred box into the drawText origin. For a canvas 100 tall, text 40 tall
        // and top -30: Y = 30 + 30 = 60.
        float X = (_cns.getWidth() - Bounds.width()) / 2.0f - Bounds.left;
        float Y = (_cns.getHeight() - Bounds.height()) / 2.0f - Bounds.top;

        // The stroke is drawn first and the fill over it, so the fill covers the inner half of the
        // outline and only the outer half shows.
        Brush.setStyle(Paint.Style.STROKE);
        Brush.setColor(_outlineColor);
        _cns.drawText(_text, X, Y, Brush);
        Brush.setStyle(Paint.Style.FILL);
        Brush.setColor(_color);
        _cns.drawText(_text, X, Y, Brush);
    }

    public static Bitmap scale(Bitmap _src,
                               float _factor) {
        // Sizes are truncated, so a factor that yields 0 makes createScaledBitmap throw; filter
        // false gives nearest-neighbour sampling.
        return Bitmap.createScaledBitmap(_src,
                (int) (_src.getWidth() * _factor),
                (int) (_src.getHeight() * _factor),
                false);
    }

    /**
     * 幅が _pixel になるよう縦横比を保って拡縮します。0以下は元の大きさのままです。
     */
    public static Bitmap resize(Bitmap _src,
                                int _pixel) {
        if (_pixel <= 0) {
            return _src;
        }
        // For width 80 and _pixel 160 the factor is 2.0, so 80 x 60 becomes 160 x 120.
        return scale(_src, _pixel / (float) _src.getWidth());
    }

    public static Bitmap load(Context _context,
                              int _id) {
        return BitmapFactory.decodeResource(_context.getResources(), _id);
    }

    /**
     * 画像の上に色を重ねます。
     */
    public static Bitmap overlayColor(Bitmap _src,
                                      int _color) {
        // A mutable copy, so the canvas can draw on it and _src stays unchanged.
        Bitmap Result = _src.copy(Bitmap.Config.ARGB_8888, true);
        // SRC_ATOP paints only where the image already has alpha, so transparent areas stay
        // transparent.
        new Canvas(Result).drawColor(_color, PorterDuff.Mode.SRC_ATOP);
        return Result;
    }

    /**
     * 端末の写真フォルダ内の _folder に _name.png として保存し、ギャラリーに知らせます。
     */
    public static void save(Context _context,
                            Bitmap _bitmap,
                            String _folder,
                            String _name) {
        File Folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), _folder);
        // The mkdirs result is not checked; if the folder can't be made, the stream below throws
        // and the method returns.
        Folder.mkdirs();
        File Target = new File(Folder, _name + ".png");
        try (FileOutputStream Out = new FileOutputStream(Target)) {
            _bitmap.compress(Bitmap.CompressFormat.PNG, 100, Out);
        } catch (IOException e) {
            // A write failure only logs and returns before the scan, so the caller gets no sign of
            // it.
            e.printStackTrace();
            return;
        }
        // The scan runs after try-with-resources has closed the stream, so the whole file is on
        // disk.
        MediaScannerConnection.scanFile(_context, new String[]{Target.getPath()}, null, null);
    }
}
