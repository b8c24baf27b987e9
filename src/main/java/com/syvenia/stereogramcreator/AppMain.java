/*
 * Holds the text, photo and stereogram bitmap that screens pass to one another through the single
 * application instance. Each bitmap setter recycles the bitmap it held before and keeps an
 * ARGB_8888 mutable copy of the new one, or null. Each bitmap getter returns the result of
 * Bitmap.createBitmap over the full stored bitmap. Because the getters read the stored bitmap's
 * size, a bitmap must be set before it is read.
 */
package com.syvenia.stereogramcreator;

import android.graphics.Bitmap;

import com.syvenia.mdlExtension.AppLocator;

/**
 *
 *  アプリケーションクラス
 *
 */
public class AppMain extends AppLocator {

    /**
     * Starts as the empty string, which ActivityText treats as "no text yet".
     */
    private String text = "";                   //  中間データ
    private Bitmap photo = null;                //  中間データ
    private Bitmap stereogram = null;           //  中間データ

    //  固有処理
    public Bitmap getPhoto()
    {
        // If no photo has been set, photo is null and getWidth throws a NullPointerException.
        return Bitmap.createBitmap(photo, 0, 0,photo.getWidth(), photo.getHeight());
    }

    public String getText()
    {
        return text;
    }

    public Bitmap getStereogram()
    {
        // If no stereogram has been set, the field is null and getWidth throws a
        // NullPointerException.
        return Bitmap.createBitmap(stereogram, 0, 0,stereogram.getWidth(), stereogram.getHeight());
    }

    public void setPhoto( Bitmap src )
    {
        //  以前のデータを解放

        if( photo != null )
        {
            // The earlier bitmap is recycled before it is replaced, so its pixel memory is
            // released at once.
            photo.recycle();
            photo = null;
        }

        // A null src leaves the field null after the old bitmap is released.
        if( src != null )
            photo = src.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void setText( String text )
    {
        this.text = text;
    }

    public void setStereogram( Bitmap src )
    {
        //  以前のデータを解放
        if( stereogram != null )
        {
            // The earlier bitmap is recycled before it is replaced, so its pixel memory is
            // released at once.
            stereogram.recycle();
            stereogram = null;
        }

        // A null src leaves the field null; otherwise the field holds a mutable ARGB_8888 copy,
        // not src itself.
        if( src != null )
            stereogram = src.copy(Bitmap.Config.ARGB_8888, true);
    }
}
