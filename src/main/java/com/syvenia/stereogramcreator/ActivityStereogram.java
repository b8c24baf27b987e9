/*
 * Shows the image held in the shared application object and rebuilds a stereogram from it each
 * time the progress task reports completion, using the unevenness and depth values kept in saved
 * settings. onCreate starts the progress task once, and the settings dialog saves new values and
 * starts it again; onProgress reads the values back, so each run uses the latest choice. The
 * generated bitmap stays in a field that the save button writes to storage. The back button and
 * back key both choose a return screen from the previous activity and fade out, and a dialog
 * result of 1 starts that screen.
 */
package com.syvenia.stereogramcreator;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.syvenia.mdlExtension.AppLocator;
import com.syvenia.mdlExtension.BaseActivity;
import com.syvenia.mdlExtension.BitmapUtils;

import stereo.engine.core.DateUtils;
import stereo.engine.core.ProgressTask;
import stereo.engine.core.StereogramGenerator;

/**
 *
 *  ステレオグラム作成モジュール画面
 *  ステレオグラム作成処理も含む。
 *
 */
public class ActivityStereogram extends BaseActivity implements View.OnClickListener, BaseActivity.DialogResultListener, ProgressTask.Listener{

    /**
     * Shared application object; its stored stereogram bitmap is the source for both the first
     * preview and every generation.
     */
    private AppMain app = null;                             //  アプリケーション
    private ActivityStereogram activity = null;         //  当画面
    /**
     * Null until onProgress finishes a generation; after that it holds the bitmap that the save
     * button writes.
     */
    private Bitmap       stereogram = null;
    /**
     * Its listener is this activity, so its reports arrive in onProgress.
     */
    private ProgressTask progress;            //  作成中プログレス
    /**
     * Set only when the previous screen was ActivityText or ActivityPhoto; otherwise it keeps its
     * earlier value, which is null on a fresh instance.
     */
    private Class<?> returnTarget;

    /**
     *
     *  生成処理
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //  基本処理をコール
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those calls find no views.
        setContentView(R.layout.activity_stereogram);

        // The cast assumes the application registered with AppLocator is an AppMain.
        app = (AppMain)AppLocator.getInstance();
        activity = this;

        // The field stays null until the first generation in onProgress; this first preview shows
        // the source image as handed over by the previous screen.
        Bitmap source = app.getStereogram();
        showPreview( source );

        findViewById(R.id.btn_stereogram_back).setOnClickListener(this);
        findViewById(R.id.btn_stereogram_set).setOnClickListener(this);
        findViewById(R.id.btn_stereogram_save).setOnClickListener(this);

        //  プログレス生成
        progress = new ProgressTask(this, 0);
        // This first start is what leads to the first generated preview, through onProgress with
        // status 0 and result 0.
        progress.start(1);

        //  権限チェック
        boolean permit = hasPermission(Manifest.permission.CAMERA);
        // The storage permission is checked only once the camera permission is held; request codes
        // 0 and 1 later index the message array in onRequestPermissionsResult.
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
        loadBanner(R.id.flyt_stereogram_addmob, R.string.str_admobid_banner);
    }

    /**
     *  プレビュー表示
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

        // Only result 1 is handled; any other value is ignored.
        switch (param)
        {
            // Starts whatever returnTarget holds, which may still be null if the previous screen
            // was neither the text nor the photo screen.
            case 1:
                //  戻り先を呼び出す。
                startNextActivity(returnTarget);
                break;
        }
    }

    /**
     *
     *  ステレオグラム作成プログレス結果
     *
     */
    @Override
    public void onProgress(int status, int result )
    {
        // Only status 0 is handled; other statuses are ignored.
        switch( status )
        {
            case 0:
            {
                switch (result)
                {
                    case 0:
                    {
                        //  作成完了
                        //  ステレオグラムのプレビュー
                        Bitmap base = app.getStereogram();
                        // The settings are read again on every run, so a change saved by the
                        // dialog applies to the next generation; with nothing saved, this gives
                        // unevenness 0 and depth 4.
                        int unevenness = getUnevenness();
                        int depth = getDepth();
                        // Each run builds from the shared source bitmap, not from the previous
                        // result, so a new generation replaces the old one rather than adding to
                        // it.
                        stereogram = new StereogramGenerator().create(base, unevenness, depth );
                        showPreview( stereogram );

                        // An interstitial ad is shown after every completed generation, including
                        // the first one started in onCreate.
                        showInterstitial();
                    }
                    break;
                    // Result 1 means work is still in progress; the status value, which is 0 here,
                    // is passed on with the message.
                    case 1:
                    {
                        //  作成中
                        activity.showProgressMessage(getString(R.string.report_converting), status);
                    }
                    break;
                }
            }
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

        // The click sound plays before the button is identified, so it plays for every click.
        playSound(R.raw.btn_common);

        // Each button is identified by comparing the clicked view with the one found by id.
        if( v == findViewById(R.id.btn_stereogram_back))
        {
            //  前の画面へ戻る

            //  呼び出し元によって戻り先を決める
            Class<?> previous = getPreviousActivity();
            if( previous == ActivityText.class)
            {
                returnTarget = ActivityText.class;
            }
            else if( previous == ActivityPhoto.class)
            {
                returnTarget = ActivityPhoto.class;
            }

            // The delay of 180 is passed to fadeOut; the return screen is started separately,
            // through onDialogResult with result 1.
            fadeOut(this, 180);
        }
        else if( v == findViewById(R.id.btn_stereogram_set))
        {
            //  作成パラメータを設定するダイアログを表示
            LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
            // The dialog layout is inflated with the activity's own llyt_set_stereogram view as
            // its parent.
            final View view = inflater.inflate(R.layout.dlg_set_stereogram, (ViewGroup)findViewById(R.id.llyt_set_stereogram));

            //  現在の設定を反映
            int unevenness = getUnevenness();
            // Unevenness 0 selects the depression button; any other value selects convex.
            RadioButton button = view.findViewById(unevenness == 0 ? R.id.rdo_depression : R.id.rdo_convex);
            button.setChecked(true);

            int depth = getDepth();
            // Depth 6 selects large and 4 selects medium; every other value selects small. For
            // example, a stored 2 selects small, and the default of 4 selects medium.
            RadioButton depth_button = view.findViewById(depth == 6 ? R.id.rdo_large : depth == 4 ? R.id.rdo_medium : R.id.rdo_small);
            depth_button.setChecked(true);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            // Only OK saves the selections and restarts generation; cancel leaves the stored
            // settings and the current preview as they are.
            builder.setPositiveButton("OK", (dialog, which) -> {
                applySettings( view, dialog, which );
            });
            builder.setNegativeButton("キャンセル", (dialog, which) -> {

            });
            builder.create().show();
        }
        else if( v == findViewById(R.id.btn_stereogram_save) )
        {
            //  画像をデバイスストレージに保存
            String datetime= DateUtils.formatNow("yyyy_MM_dd_HH_mm_ss");
            // The file name is the current time in the pattern year_month_day_hour_minute_second,
            // and the bitmap saved is the one built by the last completed run.
            BitmapUtils.save(this, stereogram, getString(R.string.app_name ), datetime );

            // The same time string is passed on, so the notice names the file just written.
            notifySaved( datetime );
        }
    }

    /**
     *
     *  ステレオグラムの凹凸を設定する
     *
     */
    public void setUnevenness( int type )
    {
        // Unevenness is saved under a key taken from a string resource, and getUnevenness reads it
        // back with the same key.
        String key = getString(R.string.packagedata_stereogram_unevenness);
        saveInt(key, type);
    }

    /**
     *
     *  ステレオグラムの凹凸を取得する
     *
     */
    public int getUnevenness()
    {
        String key = getString(R.string.packagedata_stereogram_unevenness);
        // With nothing saved yet, this returns 0, which the dialog shows as depression.
        return loadInt(key, 0 );
    }

    /**
     *
     *  ステレオグラムの視差を設定する
     *
     */
    public void setDepth( int depth )
    {
        String key = getString(R.string.packagedata_stereogram_depth);
        saveInt(key, depth);
    }

    /**
     *
     *  ステレオグラムの視差を取得する
     *
     */
    public int getDepth()
    {
        String key = getString(R.string.packagedata_stereogram_depth);
        // With nothing saved yet, this returns 4, which the dialog shows as medium.
        return loadInt(key, 4 );
    }


    /**
     *  設定ダイアログの選択内容を反映
     */
    private void applySettings( View view, DialogInterface dialog, int which )
    {
        //  凹凸を設定
        RadioButton button = view.findViewById(R.id.rdo_depression);
        // Depression maps to 0, and any other choice maps to 1, matching the way the dialog reads
        // the value back.
        int type = button.isChecked() ? 0 : 1;
        setUnevenness( type );

        //  視差を設定
        RadioButton depth_button = view.findViewById(R.id.rdo_large);
        // 0 is used only as an interim value meaning "large not checked"; it is never saved,
        // because the branch below replaces it.
        int depth = depth_button.isChecked() ? 6 : 0;

        if( depth == 0 ) {
            depth_button = view.findViewById(R.id.rdo_medium);
            // Medium gives 4, and otherwise small is taken to be checked and gives 2. So the only
            // values saved are 6, 4 and 2.
            depth = depth_button.isChecked() ? 4 : 2;
        }
        // Both values are saved before the task restarts, because onProgress reads them from
        // storage, not from the dialog.
        setDepth( depth );

        //  再作成
        progress.start(1);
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

            // Index 0 is the camera message and index 1 is the storage message, matching the
            // request codes used in onCreate.
            String[] msg = {"カメラの権限を有効にしてから再度起動してください。", "ストレージの権限を有効にしてから再度起動してください。" };

            //  警告ダイアログを表示
            activity.showAlert(getString(R.string.app_name), msg[requestCode], "終了", 1);
        }
    }

    /**
     * The back key uses the same return-screen logic as the back button, then returns false once
     * it has started the fade-out.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //  "戻るキー"が押されたかを判定
        if (KeyEvent.KEYCODE_BACK == keyCode) {

            //  呼び出し元によって戻り先を決める
            Class<?> previous = getPreviousActivity();
            if( previous == ActivityText.class )
            {
                returnTarget = ActivityText.class;
            }
            else if( previous == ActivityPhoto.class )
            {
                returnTarget = ActivityPhoto.class;
            }

            //  アクテビティ離脱
            fadeOut( this, 180);

            //  戻るボタン処理完了
            return false;
        }

        //  親クラスの処理をコール
        return super.onKeyDown(keyCode, event);
    }
}
