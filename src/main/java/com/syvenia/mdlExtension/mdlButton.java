/*
 * Custom image button that paints one of four looks itself in onDraw, chosen by buttonType: a
 * glossy flat button, a double ring, a stretched bitmap with a label, or a rounded rectangle with
 * a border. The drawing helpers share the color, text, size and touch fields, and most sizes pass
 * through getScaledDensity so insets, radii and stroke widths follow the display. onTouchEvent
 * records the latest MotionEvent action and redraws, and the drawing routines use ACTION_MOVE as
 * the pressed look. Setters change these fields, but only setLabel and setButtonColor request a
 * redraw themselves.
 */
package com.syvenia.mdlExtension;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;

@SuppressLint("AppCompatCustomView")
public class mdlButton extends ImageButton {
    // フィールド
    private String text = "";
    /**
     * Label color for every button type; it is also passed to BitmapUtils.drawText for the image
     * type.
     */
    private int textColor = ThemeColors.MAIN_COLOR;
    private int buttonColor = Color.GRAY;
    private int borderColor = Color.WHITE;
    /**
     * Border stroke width in scaled-density units, used by both round-rect layers of the rounded
     * type.
     */
    private int borderWidth = 0;
    /**
     * Holds the last MotionEvent action code. The drawing routines treat ACTION_MOVE as the
     * pressed look.
     */
    private int touchState = 0;
    /**
     * Selects the shape drawn by onDraw: 0 flat, 1 ring, 2 image, 3 rounded; any other value falls
     * back to flat.
     */
    private int buttonType = 0;
    /**
     * Scaled, mutable copy stored by setImage; drawImage draws nothing while it is null.
     */
    private Bitmap image = null;
    private int textOutline = 0;
    /**
     * Label size in sp, converted to pixels on each draw by spToPx.
     */
    private int textSize = 15;
    /**
     * Caller-assigned tag returned by getIdentificationID; it stays -1 until set.
     */
    private int identificationId = -1;

    /**
     * コンストラクタ
     *
     * @param _context コンテキスト
     * @param _attrs   属性セット
     */
    public mdlButton(Context _context,
                     AttributeSet _attrs) {
        super(_context, _attrs);
        // Runs while buttonType still holds its default 0, so the color starts gray; setButtonType
        // does not recompute it later.
        initButtonColor(_context);
    }

    /**
     * 指定したキャンバスに本体画像を描画します。
     *
     * @param _cns 描画先のキャンバス
     */
    private void drawImage(Canvas _cns) {
        Bitmap WorkImg = image;
        if (image == null) {
            return;
        }
        // Works on a fresh copy so the gray overlay and the label drawn below do not build up on
        // the stored image across redraws.
        WorkImg = WorkImg.copy(Bitmap.Config.ARGB_8888, true);
        float Scale = 1.0f;
        if (isEnabled()) {
            // Pressed state shrinks the image to 95 percent around the center.
            if (MotionEvent.ACTION_MOVE == touchState) {
                Scale = 0.95f;
            }
        } else {
            int Gray = Color.argb(0x10, 0xC0, 0xC0, 0xC0);
            WorkImg = BitmapUtils.overlayColor(WorkImg, Gray);
        }
        // Centers the scaled image: with a width of 200 and scale 0.95, x is 2.5 and r is 192.5,
        // leaving a 2.5 pixel margin on each side.
        float x = getWidth() * (1.0f - Scale) / 2.0f;
        float y = getHeight() * (1.0f - Scale) / 2.0f;
        float r = x + getWidth() * Scale;
        float b = y + getHeight() * Scale;
        // The label is drawn into the bitmap at a fixed size of 96 before the bitmap is stretched
        // to the view, so its on-screen size follows the image scaling, not textSize.
        float TextSize = 96.0f;
        BitmapUtils.drawText(WorkImg, text, TextSize, textColor, textOutline);
        _cns.drawBitmap(WorkImg, null, new RectF(x, y, r, b), null);
    }

    /**
     * 指定したキャンバスに丸コントロールを描画します。
     *
     * @param _cns     描画先のキャンバス
     * @param _x       中心点x座標
     * @param _y       中心点y座標
     * @param _r       半径
     * @param _width   線幅
     * @param _color   線の色
     */
    private void drawCircle(Canvas _cns,
                            int _x,
                            int _y,
                            int _r,
                            int _width,
                            int _color) {
        Paint.Style Style = Paint.Style.STROKE;
        // A zero or negative width gives a filled disc; positive widths are raw pixels and are not
        // multiplied by density as they are in createPaint.
        if (_width <= 0) {
            Style = Paint.Style.FILL;
        }
        Paint Brush = new Paint();
        Brush.setAntiAlias(true);
        Brush.setStrokeWidth(_width);
        Brush.setStyle(Style);
        Brush.setColor(_color);
        _cns.drawCircle(_x, _y, _r, Brush);
    }

    /**
     * 指定したキャンバスに丸になっている四角コントロールを描画します。
     *
     * @param _cns キャンバス
     */
    private void drawRoundedButton(Canvas _cns) {
        // 丸角の設定
        int Radius = 4;
        // 丸角を描画する。
        drawRoundRect(_cns,
                0,
                Radius,
                buttonColor,
                255,
                borderWidth,
                true);
        // The border layer is drawn only when borderColor differs from white, its initial value.
        if (borderColor != Color.WHITE) {
            // Integer division, so a width of 3 gives an inset of 1. drawRoundRect then multiplies
            // that inset by the scaled density.
            int Inset = borderWidth / 2;
            drawRoundRect(_cns,
                    Inset,
                    Radius,
                    borderColor,
                    255,
                    borderWidth,
                    false);
        }
        // テキストを描画する。
        int TextSize = (int) spToPx(getContext(), textSize);
        RectF Region = new RectF(0.0f,
                0.0f,
                getWidth(),
                getHeight());
        drawCenteredText(_cns,
                text,
                textColor,
                255,
                TextSize,
                Region);
    }

    /**
     * 指定したキャンバスに通常のボタンを描画します。
     *
     * @param _cns キャンバス
     */
    private void drawFlatButton(Canvas _cns) {
        // 描画する際に参照するアルファ値を初期化する。
        float Rate = 0.5f;
        // Idle-look defaults; the pressed branch tightens the inset and stretches the glass band
        // downward.
        int Gap = 15;
        int BackAlpha = 50;
        int Inset = 6;
        int GlassAlpha = 100;
        int TextAlpha = 255;
        int BorderAlpha = 100;
        // 有効化されているボタン
        if (isEnabled()) {
            // 押されているボタン
            if (MotionEvent.ACTION_MOVE == touchState) {
                // Pressed example: at scaledDensity 2 the body inset drops from 12 to 8 pixels,
                // and on a view 100 pixels high the bottom of the glass band moves from 50 to 70.
                Rate = 0.7f;
                Gap = 13;
                BackAlpha = 50;
                Inset = 4;
                // 普通のボタン
            } else {
                touchState = 6;
                BackAlpha = 50;
                Inset = 6;
            }
            // 無効化されているボタン
        } else {
            // Disabled: the body, text and outline are all drawn fainter, and the touch state is
            // not consulted.
            BackAlpha = 25;
            Inset = 6;
            TextAlpha = 50;
            BorderAlpha = 50;

        }
        // ボタンを描画する。
        drawRoundRect(_cns,
                Inset,
                12,
                buttonColor,
                BackAlpha,
                2,
                true);
        // 光沢部分を描画する。
        RectF GlassRegion = new RectF(Gap,
                Gap,
                getWidth() - Gap,
                getHeight() * Rate);
        // Gap is in raw pixels, while the corner radius is scaled by density inside
        // drawRoundRectF.
        drawRoundRectF(_cns,
                GlassRegion,
                12,
                Color.WHITE,
                GlassAlpha,
                2,
                true);
        // ホバー用の枠線
        drawRoundRect(_cns,
                Inset,
                12,
                buttonColor,
                BorderAlpha,
                2,
                false);
        // テキストを描画する。
        int TextSize = (int) spToPx(getContext(), textSize);
        RectF Region = new RectF(0, 0, getWidth(), getHeight());
        drawCenteredText(_cns,
                text,
                textColor,
                TextAlpha,
                TextSize,
                Region);
    }

    /**
     * 指定したキャンバスに二重になっている丸コントロールを描画します。
     *
     * @param _cns キャンバス
     */
    private void drawRingButton(Canvas _cns) {
        // 外枠を描画する。
        int Gap = 20;
        // With a height of 120, the outer disc and its outline get radius 50 and the inner ring
        // radius 40; every radius comes from the height alone, and the width only sets the center.
        int CenterX = getWidth() / 2;
        int CenterY = getHeight() / 2;
        int CircleRadius = (getHeight() - Gap) / 2;
        drawCircle(_cns,
                CenterX,
                CenterY,
                CircleRadius,
                0,
                buttonColor);
        // 枠線を描画する。
        int Borderline = 1;
        int ForeColor = ThemeColors.MAIN_COLOR;
        drawCircle(_cns,
                CenterX,
                CenterY,
                CircleRadius,
                Borderline,
                ForeColor);
        // 内枠を描画する。
        Borderline = 2;
        CircleRadius = (getHeight() - (Gap * 2)) / 2;
        if (isEnabled()) {
            // Only an enabled button in the move state thickens the inner ring, from 2 to 6
            // pixels.
            if (MotionEvent.ACTION_MOVE == touchState) {
                Borderline = 6;
            }
        }
        drawCircle(_cns,
                CenterX,
                CenterY,
                CircleRadius,
                Borderline,
                ForeColor);
    }

    /**
     * ボタンの色を初期化します。
     *
     * @param _context コンテキスト
     */
    private void initButtonColor(Context _context) {
        // Type 1, the ring, takes the theme sub color, and every other type gets gray.
        if (buttonType == 1) {
            buttonColor = ThemeColors.SUB_COLOR;
        } else {
            buttonColor = Color.GRAY;
        }
    }

    /**
     * Spを画素数に変換します。
     *
     * @param _context 対象のコンテキスト
     * @param _sp      変換するSp
     * @return 画素数
     */
    public static float spToPx(Context _context,
                               float _sp) {
        DisplayMetrics Display;
        // A null context falls back to the system-wide display metrics.
        if (null == _context) {
            Display = Resources.getSystem().getDisplayMetrics();
        } else {
            Display = _context.getResources().getDisplayMetrics();
        }
        // Example: 15 sp at a scaledDensity of 2 gives 30 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, _sp, Display);
    }

    /**
     * 指定したキャンバスに丸角の四角を描画します。
     *
     * @param _cns     描画先のキャンバス
     * @param _offset  余白
     * @param _radius  半径
     * @param _color   線の色
     * @param _alpha   透過率
     * @param _width   線幅
     * @param _isFill  塗り潰しのフラグ
     */
    void drawRoundRect(Canvas _cns,
                       int _offset,
                       int _radius,
                       int _color,
                       int _alpha,
                       int _width,
                       boolean _isFill) {
        Paint Brush = createPaint(_color,
                _alpha,
                _width,
                _isFill);
        // 四角の座標を取得する。
        float Space = _offset * getScaledDensity();
        // The offset is in scaled-density units and applies to all four sides: an offset of 6 at
        // scaledDensity 2 insets the rectangle 12 pixels from each edge.
        RectF Region = new RectF(Space,
                Space,
                getWidth() - Space,
                getHeight() - Space);
        // 丸角を描画する。
        _cns.drawRoundRect(Region,
                _radius * getScaledDensity(),
                _radius * getScaledDensity(),
                Brush);
    }

    /**
     * 指定したキャンバスに丸角の四角を描画します。
     *
     * @param _cns     描画先のキャンバス
     * @param _rect    四角
     * @param _radius  半径
     * @param _color   線の色
     * @param _alpha   透過率
     * @param _width   線幅
     * @param _isFill  塗り潰しのフラグ
     */
    void drawRoundRectF(Canvas _cns,
                        RectF _rect,
                        int _radius,
                        int _color,
                        int _alpha,
                        int _width,
                        boolean _isFill) {
        Paint Brush = createPaint(_color,
                _alpha,
                _width,
                _isFill);
        // 丸角を描画する。
        _cns.drawRoundRect(_rect,
                _radius * getScaledDensity(),
                _radius * getScaledDensity(),
                Brush);
    }

    public int getIdentificationID() {
        return identificationId;
    }

    /**
     * Every density-based size in this class goes through here; scaledDensity includes the user's
     * font scale, so insets and stroke widths also grow with larger system text.
     */
    public float getScaledDensity() {
        return getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * 画像の中央揃えでテキストを描画します
     *
     * @param _cns    描画先のキャンバス
     * @param _text   描画テキスト
     * @param _color  文字色
     * @param _alpha  透過率
     * @param _size   文字サイズ
     * @param _area   描画領域
     */
    void drawCenteredText(Canvas _cns,
                                 String _text,
                                 int _color,
                                 int _alpha,
                                 int _size,
                                 RectF _area) {
        // Starts at the area center; the next steps shift left by half the text width and set the
        // baseline.
        float Left = _area.left + _area.width() / 2;
        float Top = _area.top + _area.height() / 2;
        Paint Brush = new Paint(Paint.ANTI_ALIAS_FLAG);
        Brush.setTextSize(_size);
        Brush.setColor(_color);
        Brush.setAlpha(_alpha);
        Paint.FontMetrics Metrics = Brush.getFontMetrics();
        Left -= Brush.measureText(_text) / 2;
        // Ascent is negative, so with ascent -30 and descent 8 the baseline lands 11 pixels below
        // the center, which centers the glyph box vertically.
        Top -= (Metrics.descent + Metrics.ascent) / 2;
        _cns.drawText(_text, Left, Top, Brush);
    }

    /**
     * 描画用ブラシを作成します。
     *
     * @param _color  線の色
     * @param _alpha  透過率
     * @param _width  線幅
     * @param _isFill 塗り潰しフラグ
     */
    public Paint createPaint(int _color,
                             int _alpha,
                             int _width,
                             boolean _isFill) {
        Paint Brush = new Paint();
        Brush.setAntiAlias(true);
        Brush.setColor(_color);
        // Stroke width is in scaled-density units here, unlike drawCircle, which uses raw pixels.
        Brush.setStrokeWidth(_width * getScaledDensity());
        // Set after setColor, so this alpha replaces any alpha carried in the color argument.
        Brush.setAlpha(_alpha);
        Paint.Style Style;
        if (_isFill) {
            Style = Paint.Style.FILL;
        } else {
            Style = Paint.Style.STROKE;
        }
        Brush.setStyle(Style);
        return Brush;
    }

    /**
     * 本体画像を設定/更新します。
     *
     * @param _image 画像
     * @param _size  表示サイズ
     */
    public void setImage(Bitmap _image,
                         int _size) {
        // Target size in pixels: a size of 48 at scaledDensity 2 gives 96. No redraw is requested,
        // so the new image appears on the next draw.
        int DispPixel = (int) (_size * getScaledDensity());
        Bitmap WorkImg = BitmapUtils.resize(_image, DispPixel);
        this.image = WorkImg.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * ラベルを設定/更新します。
     *
     * @param _text      テキスト
     * @param _textColor テキストの色
     * @param _outline   アウトラインの色
     */
    public void setLabel(String _text,
                         int _textColor,
                         int _outline) {
        this.text = _text;
        this.textColor = _textColor;
        // The outline is only read by drawImage.
        this.textOutline = _outline;
        invalidate();
    }

    /**
     * ビューを描画します。
     *
     * @param _canvas 描画先のキャンバス
     */
    @Override
    public void onDraw(Canvas _canvas) {
        super.onDraw(_canvas);
        // With a bitmap background none of the custom shapes is drawn; only the ImageButton's own
        // drawing remains.
        if (!(getBackground() instanceof BitmapDrawable)) {
            if (buttonType == 0) {
                drawFlatButton(_canvas);
            } else if (buttonType == 1) {
                drawRingButton(_canvas);
            } else if (buttonType == 2) {
                drawImage(_canvas);
            } else if (buttonType == 3) {
                drawRoundedButton(_canvas);
            } else {
                drawFlatButton(_canvas);
            }
        }
    }

    /**
     * ボタンのタッチイベントのオーバライド
     *
     * @param _event タッチイベント
     * @return 処理結果
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent _event) {
        // Redraws only when the action changes. The pressed look depends on ACTION_MOVE, so a tap
        // with no move event does not show it.
        if (touchState != _event.getAction()) {
            touchState = _event.getAction();
            invalidate();
        }
        return super.onTouchEvent(_event);
    }

    /**
     * ボタンの色をセットします。
     *
     * @param _buttonColor ボタンの色
     */
    public void setButtonColor(int _buttonColor) {
        buttonColor = _buttonColor;
        invalidate();
    }

    /**
     * ボタンの形式を設定してください。
     *
     * @param _buttonType ボタンの形式
     */
    public void setButtonType(int _buttonType) {
        // Only stores the type; it neither recolors nor redraws, and the new shape appears on the
        // next draw.
        buttonType = _buttonType;
    }

    /**
     * 高さを設定してください。
     *
     * @param _height 高さ
     */
    public void setHeight(int _height) {
        // Needs layout params already assigned, as after inflation; setLayoutParams then requests
        // a new layout with the changed height.
        ViewGroup.LayoutParams Params = getLayoutParams();
        Params.height = _height;
        setLayoutParams(Params);
    }

    /**
     * 識別IDを設定します。
     *
     * @param _id 識別ID
     */
    public void setIdentificationID(int _id) {
        identificationId = _id;
    }

    /**
     * テキストのサイズを設定します。
     *
     * @param _textSize テキストのサイズ
     */
    public void setTextSize(int _textSize) {
        // Takes effect on the next draw because no redraw is requested here.
        textSize = _textSize;
    }

    public void setWidth(int _width) {
        // Same precondition as setHeight: layout params must already exist.
        ViewGroup.LayoutParams Params = getLayoutParams();
        Params.width = _width;
        setLayoutParams(Params);
    }

}
