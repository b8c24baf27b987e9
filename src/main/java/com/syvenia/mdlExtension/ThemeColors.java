/*
 * Fixed ARGB colours shared by the screens; per the tests, a binarized photo uses MAIN_COLOR for
 * dark pixels and SUB_COLOR for light ones.
 */
package com.syvenia.mdlExtension;

/**
 *
 *  テーマカラー
 *
 */
public class ThemeColors {

    public static final int primaryColor = 0xFFFFFFFF;      //  テキスト画像の文字 (明るい色)
    public static final int accentColor = 0xFFE65100;       //  ボタン・文字の縁取り
    public static final int MAIN_COLOR = 0xFF212121;        //  暗い色
    public static final int SUB_COLOR = 0xFFFFF3E0;         //  明るい色
}
