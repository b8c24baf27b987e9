/*
 * Offers two modes, text and photo, by setting the next screen and fading out; a dialog result of
 * 1 then starts that screen. onCreate checks the camera permission first and the storage
 * permission only once camera is held. With both granted and a launch count of at least 3, it
 * shows a review request. Ads are loaded on every creation.
 */
package com.syvenia.stereogramcreator;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.syvenia.mdlExtension.AppLocator;
import com.syvenia.mdlExtension.BaseActivity;
import com.syvenia.mdlExtension.ThemeColors;
import com.syvenia.mdlExtension.mdlButton;

/**
 *
 *  モード選択画面
 *
 */
public class ActivityTop extends BaseActivity implements View.OnClickListener, BaseActivity.DialogResultListener {

    private AppMain app = null;                             //  アプリケーション
    private BaseActivity activity = null;         //  当画面
    /**
     * Stays null until a mode button is clicked.
     */
    private Class<?>     nextActivity;                //  次に呼び出すアクテビティ

    /**
     *
     *  生成処理
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //  基本処理をコール
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top);

        app = (AppMain) AppLocator.getInstance();
        activity = this;

        //  モード選択ボタン
        ((mdlButton)findViewById(R.id.btn_top_mode1)).setLabel( getResources().getString(R.string.btn_name_text), ThemeColors.accentColor, 0 );
        ((mdlButton)findViewById(R.id.btn_top_mode1)).setButtonColor( ThemeColors.accentColor);
        findViewById(R.id.btn_top_mode1).setOnClickListener(this);

        ((mdlButton)findViewById(R.id.btn_top_mode2)).setLabel( getResources().getString(R.string.btn_name_photo), ThemeColors.accentColor, 0);
        ((mdlButton)findViewById(R.id.btn_top_mode2)).setButtonColor( ThemeColors.accentColor);
        findViewById(R.id.btn_top_mode2).setOnClickListener(this);

        // The request codes 0 and 1 index the message array in onRequestPermissionsResult.
        boolean permit = hasPermission(Manifest.permission.CAMERA);
        if( !permit ) {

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
            else
            {
                // The review request needs a launch count of 3 or more: for example, 2 shows
                // nothing and 3 shows the request.
                permit =  app.getLaunchCount() >= 3;
                if (permit) {
                    showReviewRequest();
                }
            }
        }

        //  広告セット
        loadInterstitial( getString(R.string.str_admobid_interstitial));
        loadBanner(R.id.flyt_top_addmob, R.string.str_admobid_banner);
    }

    /**
     *  ダイアログ結果
     */
    @Override
    public void onDialogResult(int param) {

        switch (param)
        {
            // Only result 1 is handled, and it starts whichever mode screen was chosen last.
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

        // The clicked view is matched by comparing it with each button found by id.
        if( findViewById(R.id.btn_top_mode1) == v)
        {
            //  次はActivityTextへ処理
            nextActivity = ActivityText.class;
        }
        else if( findViewById(R.id.btn_top_mode2) == v)
        {
            //  次はActivityCameraへ処理
            nextActivity = ActivityCamera.class;
        }
        // The fade-out runs for any click; if neither button matched, nextActivity keeps its
        // earlier value.
        fadeOut(this, 180);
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
            // restarts this screen.
            String[] msg = {"カメラの権限を有効にしてから再度起動してください。", "ストレージの権限を有効にしてから再度起動してください。" };

            //  警告ダイアログを表示
            activity.showAlert(getString(R.string.app_name), msg[requestCode], "終了", 1);
        }
    }
}
