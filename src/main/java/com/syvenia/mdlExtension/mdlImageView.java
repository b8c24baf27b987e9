/*
 * Image view that shows either a decoded resource stretched to fill the view, or a private mutable
 * copy of a caller's bitmap that it recycles when the image is replaced.
 */
package com.syvenia.mdlExtension;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class mdlImageView extends ImageView {
    // フィールド
    private Bitmap bitmap = null;

    /**
     * コンストラクタ
     *
     * @param _context コンテキスト
     * @param _attrs   属性セット
     */
    public mdlImageView(Context _context,
                       AttributeSet _attrs) {
        super(_context, _attrs);
    }

    public float getScaledDensity() {
        return getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * IDで指定されたBitmap画像を設定します。
     *
     * @param _id Bitmap画像のID
     */
    public void setImage(int _id) {
        setImageBitmap(BitmapFactory.decodeResource(getResources(), _id));
        setScaleType(ImageView.ScaleType.FIT_XY);
        setAdjustViewBounds(true);
    }

    /**
     * Bitmap画像を設定します。
     *
     * @param _bitmap Bitmap画像を設定。
     */
    public void setImage(Bitmap _bitmap) {
        // The previous copy belongs to this view and is recycled before it is replaced; because
        // the argument is copied, the caller can recycle its own bitmap right after, as
        // ActivityPhoto does.
        if (null != bitmap) {
            bitmap.recycle();
            bitmap = null;
        }
        bitmap = _bitmap.copy(Bitmap.Config.ARGB_8888,
                true);
        setImageBitmap(bitmap);
    }
}
