/*
 * Lets the user enter up to three characters, draws them into a square bitmap half the screen
 * width across, and previews it. The text dialog opens by itself when the shared application
 * object holds no text; confirming with non-blank input redraws the bitmap, while cancelling or
 * entering only spaces shows a NO IMAGE placeholder if nothing has been drawn yet. The stereogram
 * button stores the text and bitmap in the application object and chooses the stereogram screen.
 * The back button and back key clear the stored text and choose the top screen. A dialog result of
 * 1 starts whichever screen was chosen.
 */
package com.syvenia.stereogramcreator;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.syvenia.mdlExtension.AppLocator;
import com.syvenia.mdlExtension.BaseActivity;
import com.syvenia.mdlExtension.BitmapUtils;
import com.syvenia.mdlExtension.ThemeColors;
import com.syvenia.mdlExtension.mdlButton;

import stereo.engine.core.ProgressTask;

/**
 *
 *  テキストモジュール画面
 *  テキスト入力を行う。
 *
 */
public class ActivityText extends BaseActivity implements View.OnClickListener, BaseActivity.DialogResultListener, ProgressTask.Listener{

    private AppMain app = null;                             //  アプリケーション
    private BaseActivity activity = null;         //  当画面
    /**
     * Null until text has been drawn; the stereogram button does nothing while it is null.
     */
    private Bitmap stereogram = null;
    private String text = "";
    /**
     * Width and height are both set in onCreate from half the screen width.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Chosen by the buttons and the back key; it is started when a dialog result of 1 arrives.
     */
    private Class<?> nextActivity;

    /**
     *
     *  生成処理
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //  基本処理をコール
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        app = (AppMain)AppLocator.getInstance();
        activity = this;

        //  テキスト準備
        width = getScreenWidth()/2;
        // The height is also taken from the screen width, so the bitmap is square.
        height = getScreenWidth()/2;
        // An empty placeholder drawn at size 96 fills the preview before any text exists.
        Bitmap init_base = BitmapUtils.createTextBitmap(width, height, "", 96.0f, ThemeColors.primaryColor, 5, ThemeColors.accentColor );
        showPreview(init_base);

        // Text kept from an earlier visit is redrawn at once; empty text opens the input dialog
        // instead.
        text = app.getText();
        if( text.isEmpty())
        {
            //  テキスト入力ダイアログ
            showTextDialog();
        }
        else
        {
            // User text is drawn at size 960, while the placeholders use 96.
            int text_size = 960;
            stereogram = BitmapUtils.createTextBitmap(width, height, text, text_size, ThemeColors.primaryColor, 5, ThemeColors.accentColor );

            showPreview(stereogram);
        }

        //  ボタンセット
        findViewById(R.id.rlyt_text_menu).setBackgroundColor(Color.BLACK);

        Bitmap revert_icon = BitmapUtils.load(activity, R.drawable.revert);
        ((mdlButton)findViewById(R.id.btn_text_back)).setButtonType(2);
        ((mdlButton)findViewById(R.id.btn_text_back)).setImage(revert_icon, 0);

        // All three buttons share this activity's onClick, which tells them apart by comparing
        // views.
        findViewById(R.id.btn_text_back).setOnClickListener(this);

        Bitmap edit_icon = BitmapUtils.load(activity, R.drawable.edit);
        ((mdlButton)findViewById(R.id.btn_text_edit)).setButtonType(2);
        ((mdlButton)findViewById(R.id.btn_text_edit)).setImage(edit_icon, 0);
        findViewById(R.id.btn_text_edit).setOnClickListener(this);

        Bitmap check_icon = BitmapUtils.load(activity, R.drawable.check);
        ((mdlButton)findViewById(R.id.btn_text_stereogram)).setButtonType(2);
        ((mdlButton)findViewById(R.id.btn_text_stereogram)).setImage(check_icon, 0);
        findViewById(R.id.btn_text_stereogram).setOnClickListener(this);

        //  権限チェック
        boolean permit = hasPermission(Manifest.permission.CAMERA);
        // The storage permission is checked only once the camera permission is held; request codes
        // 0 and 1 index the message array below.
        if( !permit )
        {
            //  カメラの権限を要求
            askPermission(Manifest.permission.CAMERA, 0);
        }
        else
        {
            permit = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if( !permit )
            {
                //  ストレージの権限を要求
                askPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
            }
        }

        //  広告セット
        loadInterstitial( getString(R.string.str_admobid_interstitial));
        loadBanner(R.id.flyt_text_addmob, R.string.str_admobid_banner);
    }

    /**
     *  テキスト入力ダイアログ表示
     */
    private void showTextDialog()
    {
        //  テキスト入力ダイアログ
        EditText text_set = new EditText(this);
        text_set.setSingleLine(true);
        text_set.setHint(getString(R.string.hint_insert_text));
        // The length filter limits input to three characters.
        text_set.setFilters( new InputFilter[] {new InputFilter.LengthFilter(3)});

        //  テキスト入力ダイアログを生成
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(text_set);
        builder.setTitle(getString(R.string.title_stereogram_creation));
        // OK passes the input field to applyText; cancel shows the placeholder through
        // showNoImage.
        builder.setPositiveButton(getString(R.string.btn_name_ok), (dialog, which) -> {
            applyText( text_set, dialog, which );
        });
        builder.setNegativeButton(getString(R.string.btn_name_cancel), (dialog, which) -> {
            showNoImage( dialog, which );
        });
        builder.show();
    }

    /**
     *  テキスト入力あり
     */
    private void applyText( EditText view, DialogInterface dialog, int which )
    {
        //  入力されたテキストを文字列格納
        String input = view.getText().toString().trim();
        //  空白だけの入力はテキストなしと同じ
        if( input.isEmpty() )
        {
            // Blank input is handled like cancel, so the earlier text and bitmap are kept.
            showNoImage( dialog, which );
            return;
        }
        text = input;

        //  プレビュー表示
        int text_size = 960;
        // The bitmap is redrawn from the new text, replacing any earlier one.
        stereogram = BitmapUtils.createTextBitmap(width, height, text, text_size, ThemeColors.primaryColor, 5, ThemeColors.accentColor );
        showPreview( stereogram );
    }

    /**
     *  テキストなし
     */
    private void showNoImage( DialogInterface dialog, int which )
    {
        // The placeholder appears only when nothing has been drawn yet; otherwise the existing
        // preview stays.
        if( stereogram == null )
        {
            //  NO IMAGEのプレビュー表示
            int icon_size = 96;
            Bitmap icon = BitmapUtils.createTextBitmap(width, height, "NO IMAGE", icon_size, ThemeColors.primaryColor, 5, ThemeColors.accentColor );
            showPreview( icon );
        }
    }

    /**
     *
     *  テキストプレビュー表示
     *
     */
    private void showPreview( Bitmap src )
    {
        // The view shows the result of BitmapUtils.scale with a factor of 2, not src itself.
        Bitmap scaled = BitmapUtils.scale( src, 2 );
        ImageView preview = findViewById(R.id.imgvew_text_stereogram);
        preview.setImageBitmap(scaled);
    }

    /**
     *  ダイアログ結果
     */
    @Override
    public void onDialogResult(int param) {

        switch (param)
        {
            // Only result 1 starts a screen; any other value is ignored.
            case 1:
                //  次の画面を呼び出す。
                startNextActivity(nextActivity);
                break;
        }
    }

    /**
     *
     * 　各ボタンのクリックイベントを処理する。
     *
     */
    @Override
    public void onClick(View v) {

        playSound(R.raw.btn_common);

        // Going back clears the stored text, so the next visit to this screen opens the input
        // dialog again.
        if( findViewById(R.id.btn_text_back) == v)
        {
            //  トップ画面へ戻る
            app.setText("");
            nextActivity = ActivityTop.class;
            fadeOut(this, 180);
        }
        else if( findViewById(R.id.btn_text_edit) == v)
        {
            // The edit button opens the same dialog as onCreate; it may be opened any number of
            // times.
            showTextDialog();
        }
        else if( findViewById(R.id.btn_text_stereogram) == v)
        {
            //  画像が作成済みの場合のみ移動
            if( stereogram != null )
            {
                //  アプリに保存
                app.setText(text);
                // AppMain keeps its own ARGB_8888 copy and recycles the bitmap it held before.
                app.setStereogram( stereogram );

                //  ステレオグラム作成画面へ移動
                nextActivity = ActivityStereogram.class;
                // nextActivity is set before the fade-out, so a later dialog result of 1 starts
                // the stereogram screen.
                fadeOut(this, 180);
            }
        }
    }

    /**
     *
     *  権限要求ダイアログの結果を受け取るイベント
     *
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        //  許可なのか否認なのかチェック
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            //  権限処理完了
            //  ActivityTopを呼び出す。
            startNextActivity(ActivityTop.class);
        }
        else {

            // Index 0 is the camera message and index 1 is the storage message; a granted result
            // restarts the top screen.
            String[] msg = {"カメラの権限を有効にしてから再度起動してください。", "ストレージの権限を有効にしてから再度起動してください。" };

            //  警告ダイアログを表示
            activity.showAlert(getString(R.string.app_name), msg[requestCode], "終了", 1);
        }
    }

    /**
     * The back key behaves like the back button, clearing the stored text and choosing the top
     * screen, then returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //  "戻るキー"が押されたかを判定
        if (KeyEvent.KEYCODE_BACK == keyCode) {

            //  アクテビティ離脱
            app.setText("");
            nextActivity = ActivityTop.class;
            fadeOut( this, 180);

            //  戻るボタン処理完了
            return false;
        }

        //  親クラスの処理をコール
        return super.onKeyDown(keyCode, event);
    }
}
