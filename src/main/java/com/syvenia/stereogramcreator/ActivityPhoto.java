/*
 * Preview screen for the captured photo: it shows the stored stereogram and lets the user choose a
 * new binarization threshold with a seek bar. The label follows the drag, and releasing the bar
 * shows progress and starts the WorkerThread. Its onFinish callback rebinarizes the stored photo
 * with the theme colors, stores the result and updates the preview. The buttons and the back key
 * set nextClass and show an interstitial, and onDialogResult moves to nextClass on result 1.
 */
package com.syvenia.stereogramcreator;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvenia.mdlExtension.AppLocator;
import com.syvenia.mdlExtension.BaseActivity;
import com.syvenia.mdlExtension.BitmapUtils;
import com.syvenia.mdlExtension.ThemeColors;
import com.syvenia.mdlExtension.mdlImageView;

import lib.util.common.WorkerThread;

public class ActivityPhoto extends BaseActivity
        implements View.OnClickListener
        , BaseActivity.DialogResultListener
        , WorkerThread.Listener {
    // フィールド
    private AppMain app = null;
    private BaseActivity activity = null;
    private WorkerThread converter;
    /**
     * Binarization threshold shown in txt_preview_threshold; it starts at 127, the value
     * ActivityCamera used for the first preview.
     */
    private int threshold = 127;
    private Class<?> nextClass;

    // ライフサイクル
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        app = (AppMain) AppLocator.getInstance();
        activity = this;
        converter = new WorkerThread(this, 0);

        // しきい値の表示とボタンの設定
        ((TextView) findViewById(R.id.txt_preview_threshold)).setTextColor(ThemeColors.SUB_COLOR);
        ((TextView) findViewById(R.id.txt_preview_threshold)).setText(String.valueOf(threshold));
        findViewById(R.id.btn_photo_back).setOnClickListener(this);
        findViewById(R.id.btn_photo_stereogram).setOnClickListener(this);

        Bitmap StereoView = app.getStereogram();
        ((mdlImageView) findViewById(R.id.imgvew_preview_main)).setImage(StereoView);
        // The view keeps its own copy, so the bitmap obtained here is recycled right away.
        StereoView.recycle();

        // しきい値の設定
        SeekBar Seek = findViewById(R.id.sbr_preview_threshold);
        Seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar _seekBar,
                                          int _progress,
                                          boolean _fromUser) {
                // Only updates the label while dragging; no conversion runs here.
                TextView ThresholdText = ActivityPhoto.this.findViewById(R.id.txt_preview_threshold);
                ThresholdText.setText(String.valueOf(_seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar _seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar _seekBar) {
                ActivityPhoto.this.showProgress(getResources().getString(R.string.report_converting),
                        0);
                // The threshold is read on release, so one drag triggers one conversion.
                threshold = _seekBar.getProgress();
                converter.execute(1);
            }
        });

        // 権限処理
        if (!hasPermission(Manifest.permission.CAMERA)) {
            askPermission(Manifest.permission.CAMERA, 0);
        } else if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            askPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
        }

        loadInterstitial(getString(R.string.str_admobid_interstitial));
        loadBanner(R.id.flyt_photo_addmob, R.string.str_admobid_banner);
    } // onCreate(...)override

    @Override
    @SuppressLint("WrongViewCast")
    public void onFinish(int _index,
                                   int _threadCount) {
        // Acts only for index 0 with thread count 0; any other report is ignored.
        if ((_index != 0) || (_threadCount != 0)) {
            return;
        }

        Bitmap SrcImg = app.getPhoto();

        // Rebuilds the stereogram from the stored photo with the current threshold, using the
        // theme main and sub colors.
        Bitmap StereoImg = BitmapUtils.binarize(SrcImg,
                                                             threshold,
                                                             ThemeColors.MAIN_COLOR,
                                                             ThemeColors.SUB_COLOR);
        app.setStereogram(StereoImg);

        mdlImageView Preview = findViewById(R.id.imgvew_preview_main);
        Preview.setImage(StereoImg);

        hideProgress();

        SrcImg.recycle();
        StereoImg.recycle();
    } // onFinish(...)override

    @Override
    public void onDialogResult(int _result) {
        if (_result == 1) {
            // 描画画面の遷移
            startNextActivity(nextClass);
        }
    }

    @Override
    public void onClick(View _v) {

        // Views are matched by identity with findViewById; any other view returns without showing
        // the interstitial.
        if (_v == findViewById(R.id.btn_photo_back)) {
            // The back button discards the stored images and returns to the camera.
            app.setPhoto(null);
            app.setStereogram(null);
            nextClass = ActivityCamera.class;
        } else if (_v == findViewById(R.id.btn_photo_stereogram)) {
            nextClass = ActivityStereogram.class;
        } else {
            return;
        }

        showInterstitial(activity, 180);
    }

    @Override
    public void onRequestPermissionsResult(int _code,
                                           String[] _permissions,
                                           int[] _result) {
        String[] Deny = {
                "カメラの権限を有効にしてから再度起動してください。",
                "ストレージの権限を有効にしてから再度起動してください。", };

        // アプリケーションに権限が付与された
        if (_result.length > 0 && _result[0] == PackageManager.PERMISSION_GRANTED) {
            startNextActivity(ActivityTop.class);

            // アプリケーションに権限が付与されなかった
        } else {
            String Title = getString(R.string.app_name);
            activity.showAlert(Title,
                                      Deny[_code],
                                      "終了",
                    1);
        }
    } // onRequestPermissionsResult(...)override

    @Override
    public boolean onKeyDown(int _keyCode, KeyEvent _keyEvent) {
        switch (_keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key also returns to the camera through the interstitial, but unlike the
                // back button it keeps the stored images, and it skips super.onKeyDown.
                nextClass = ActivityCamera.class;
                showInterstitial(activity, 180);
                return false;
        }
        return super.onKeyDown(_keyCode, _keyEvent);
    }
}
