/*
 * Camera screen that shows a live preview on a SurfaceView and turns a captured frame into the
 * photo and first stereogram stored in AppMain. The SurfaceHolder callback opens the camera by the
 * facing stored in preferences, picks a preview size that fits the surface, and resizes the view
 * to keep that size's aspect ratio. The shutter calls takePicture, and savePicture decodes the
 * JPEG, orients it, stores the photo and a binarized copy, and then shows an interstitial. Every
 * route out of the screen sets nextClass before showInterstitial, and onDialogResult moves to
 * nextClass when the result is 1. The settings dialog saves a new facing and relaunches this
 * activity so that the new camera is opened.
 */
package com.syvenia.stereogramcreator;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.util.List;

import com.syvenia.mdlExtension.AppLocator;
import com.syvenia.mdlExtension.BaseActivity;
import com.syvenia.mdlExtension.BitmapUtils;
import com.syvenia.mdlExtension.ThemeColors;
import com.syvenia.mdlExtension.mdlButton;

import lib.util.common.DebugLog;

public class ActivityCamera extends BaseActivity
        implements View.OnClickListener, BaseActivity.DialogResultListener {
    // フィールド
    private AppMain app = null;
    /**
     * Set to this in onCreate; used by the preview callback and for showing alerts and
     * interstitials.
     */
    private BaseActivity activity = null;
    private Camera camera;
    /**
     * Set once the preview has been configured, so later surfaceChanged calls return early.
     */
    private boolean previewStarted = false;
    /**
     * Destination for onDialogResult; each path that calls showInterstitial sets it first.
     */
    private Class<?> nextClass;

    // プロパティ
    public int getCameraFacing() {
        // Stored in preferences with a default of front and passed straight to Camera.open as the
        // camera id. The settings dialog maps the back radio button to back.
        return loadInt(getString(R.string.packagedata_camera_direction),
                Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public void setCameraFacing(int _facing) {
        saveInt(getString(R.string.packagedata_camera_direction),
                _facing);
    }

    // ライフサイクル
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        app = (AppMain) AppLocator.getInstance();
        activity = this;

        // カメラの設定
        SurfaceHolder Holder = ((SurfaceView) findViewById(R.id.sfcvew_camera_main)).getHolder();
        Holder.addCallback(this.surfaceCallback);
        Holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // ボタンの設定
        ((mdlButton) findViewById(R.id.btn_camera_shutter)).setButtonType(1);
        findViewById(R.id.btn_camera_shutter).setBackgroundColor(ThemeColors.MAIN_COLOR);
        findViewById(R.id.btn_camera_shutter).setOnClickListener(this);
        findViewById(R.id.btn_camera_back).setOnClickListener(this);
        findViewById(R.id.btn_camera_config).setOnClickListener(this);

        // 権限処理
        if (!hasPermission(Manifest.permission.CAMERA)) {
            askPermission(Manifest.permission.CAMERA, 0);
        } else if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            askPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
        }

        // 広告設定
        loadInterstitial(getString(R.string.str_admobid_interstitial));
        loadBanner(R.id.flyt_camera_addmob, R.string.str_admobid_banner);
    } // onCreate(...)override

    @Override
    public void onRequestPermissionsResult(int _code,
                                           String[] _permissions,
                                           int[] _result) {
        final String[] Deny = {
                "カメラの権限を有効にしてから再度起動してください。",
                "ストレージの権限を有効にしてから再度起動してください。", };

        // アプリケーションに権限が付与された
        if (_result.length > 0 && _result[0] == PackageManager.PERMISSION_GRANTED) {
            // Any grant restarts the flow at the top screen.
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
    public void onDialogResult(int _result) {
        // Result 1 moves on to nextClass.
        if (_result == 1) {
            startNextActivity(nextClass);
        }
    } // onDialogResult(...)override

    @Override
    public void onClick(View _v) {
        switch (_v.getId()) {
            case R.id.btn_camera_shutter:
                // Ignored while no camera is held, for example when Camera.open failed.
                if (null != camera) {
                    showProgress(getString(R.string.report_converting),
                      0);
                    // No raw callback is passed; the third callback receives the JPEG data that
                    // savePicture decodes.
                    camera.takePicture(shutterCallback, null, pictureCallback);
                }
                break;
            case R.id.btn_camera_config:
                playSound(R.raw.btn_common);

                // 選択ダイアログを生成する
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                final View InflaterView = inflater.inflate(R.layout.dlg_set_camera,
                        (ViewGroup) findViewById(R.id.llyt_set_camera));

                // 前, 後ろ が選択された状態にする
                int FacingId = R.id.rdo_facing_back;
                // Any stored value other than back checks the front radio button.
                if (Camera.CameraInfo.CAMERA_FACING_BACK != getCameraFacing()) {
                    FacingId = R.id.rdo_facing_front;
                }
                RadioButton Radio = InflaterView.findViewById(FacingId);
                Radio.setChecked(true);

                // アラートを生成する
                AlertDialog.Builder Dialog = new AlertDialog.Builder(this);
                Dialog.setView(InflaterView);
                Dialog.setPositiveButton("OK", (_Dialog, _Which) -> {
                    RadioButton Back = InflaterView.findViewById(R.id.rdo_facing_back);
                    // Back maps to back and anything else to front, matching the check above.
                    int Facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                    if (Back.isChecked()) {
                        Facing = Camera.CameraInfo.CAMERA_FACING_BACK;
                    }
                    setCameraFacing(Facing);
                    SurfaceView CameraView = findViewById(R.id.sfcvew_camera_main);
                    SurfaceHolder Holder = CameraView.getHolder();
                    // Releases the current camera first, then relaunches this activity so the new
                    // surface opens the facing just saved.
                    surfaceCallback.surfaceDestroyed(Holder);
                    startNextActivity(ActivityCamera.class);
                });
                Dialog.setNegativeButton("キャンセル", (_Dialog, _Which) -> {
                });
                Dialog.create().show();
                break;
            case R.id.btn_camera_back:
                playSound(R.raw.btn_common);
                // Clears the stored images before returning to the top screen.
                app.setPhoto(null);
                app.setStereogram(null);
                nextClass = ActivityTop.class;
                showInterstitial(activity, 180);
                break;
            default:
                break;
        }
    } // onClick(...)override

    // プレビュー描画機能
    private SurfaceHolder.Callback surfaceCallback
            = new SurfaceHolder.Callback() {
        private boolean isPortrait() {
            return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }
        @Override
        public void surfaceCreated(SurfaceHolder _holder) {
            // Releases any camera still held before opening another.
            if (camera != null) {
                surfaceDestroyed(_holder);
            }
            try {
                // The stored facing is used directly as the camera id; if opening fails, camera
                // stays null and the other callbacks return early.
                camera = Camera.open(getCameraFacing());
                camera.setPreviewDisplay(_holder);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } // surfaceCreated

        @Override
        public void surfaceChanged(SurfaceHolder _holder,
                                   int _format,
                                   int _width,
                                   int _height) {
            if (camera == null) {
                return;
            }
            // The preview is configured only once per activity; later size changes keep the first
            // setup.
            if (previewStarted) {
                return;
            }
            camera.stopPreview();

            Camera.Parameters Parameters = camera.getParameters();

//             画面の向きを決定する
            boolean Portrait = isPortrait();

//             デバイスの向きによって適切な向きに回転させる
            if (Portrait) {
                // Portrait screens rotate the preview display by 90 degrees.
                camera.setDisplayOrientation(90);
            } else {
                camera.setDisplayOrientation(0);
            }

//             プレビューサイズを決定する
            int width;
            int height;
            // Preview sizes are listed in landscape order, so in portrait the surface dimensions
            // are swapped before they are compared.
            if (Portrait) {
                width = _height;
                height = _width;
            } else {
                width = _width;
                height = _height;
            }
            int Optimalwidth = 0;
            int Optimalheight = 0;
            List<Camera.Size> Sizes = Parameters.getSupportedPreviewSizes();
            // Example with width 1920 and height 1080: 2560x1440 is too large, 1440x1080 and
            // 1920x1080 both fit with height 1080, and the earlier of the two is kept because a
            // tie does not replace it.
            for (Camera.Size Size : Sizes) {
              int w = Size.width;
              int h = Size.height;

              // 画面より横長のものは除外する
              if (w / (float) h > width / (float) height) {
                continue;
              }
              if (w > width || h > height) {
                continue;
              }
              // Keeps the tallest size that fits; if none fits, both values stay 0.
              if (Optimalheight < h) {
                Optimalwidth = w;
                Optimalheight = h;
              }
            }

            Parameters.setPreviewSize(Optimalwidth, Optimalheight);
            Parameters.setPictureSize(Optimalwidth, Optimalheight);

            ViewGroup.LayoutParams Layout = findViewById(R.id.sfcvew_camera_main).getLayoutParams();
            float SizeW;
            float SizeH;
            if (Portrait) {
              SizeW = Optimalwidth;
              SizeH = Optimalheight;
            } else {
              SizeW = Optimalheight;
              SizeH = Optimalwidth;
            }
            // Takes the smaller of the two scales so the view fits the surface. For a portrait
            // surface of 1080x2160 and a chosen size of 1920x1080, the scales are 1.125 and 1, so
            // the view becomes 1920 high and 1080 wide.
            float Scale = (float) _height / SizeW;
            float WidthScale = (float) _width / SizeH;
            if (!(Scale < WidthScale)) {
              Scale = WidthScale;
            }
            Layout.height = (int) (SizeW * Scale);
            Layout.width = (int) (SizeH * Scale);
            findViewById(R.id.sfcvew_camera_main).setLayoutParams(Layout);

            // A rejected parameter set is only logged, and the preview then starts with the
            // camera's previous settings.
            try { camera.setParameters(Parameters); }
            catch (Exception e) { DebugLog.error(e.toString()); }

//             プレビューの開始
            camera.startPreview();
            camera.stopPreview();
            camera.startPreview();
            previewStarted = true;

        } // surfaceChanged(...)override

        @Override
        public void surfaceDestroyed(SurfaceHolder _holder) {
            if (camera == null) {
                return;
            }
            // Clearing the field lets surfaceCreated and the shutter check see that no camera is
            // held.
            camera.stopPreview();
            camera.release();
            camera = null;
        } //surfaceDestroyed(...)override
    }; // Callback

    // シャッター用コールバック
    private Camera.ShutterCallback shutterCallback = () -> {
        // アニメーションや効果音など特になし
    };

    // 取得画像の取得コールバック
    private Camera.PictureCallback pictureCallback = (byte[] _data, Camera _camera) -> {
        savePicture(_data, _camera);
    };

    private void savePicture(byte[] _data, Camera _camera) {
        if (_data == null) {
            return;
        }
        try {
            BitmapFactory.Options Options = new BitmapFactory.Options();
            // Decodes at full resolution.
            Options.inSampleSize = 1;
            Bitmap Base = BitmapFactory.decodeByteArray(_data,
                    0,
                    _data.length,
                    Options);
            Camera.CameraInfo Info = new Camera.CameraInfo();

            Camera.getCameraInfo(getCameraFacing(), Info);
            Matrix matrix = new Matrix();
            // The front camera is mirrored vertically and then rotated 270 degrees; any other
            // facing is rotated 90 degrees.
            if (Camera.CameraInfo.CAMERA_FACING_FRONT == getCameraFacing()) {
                matrix.preScale(1.0f, -1.0f);
                matrix.postRotate(270);
            } else {
                matrix.postRotate(90);
            }
            int Height = Base.getHeight();
            int Width = Base.getWidth();

            // Builds the oriented photo from the whole decoded image using the matrix, with
            // filtering.
            Bitmap SrcImg = Bitmap.createBitmap(Base, 0, 0,
                    Width,
                    Height,
                    matrix,
                    true);

            app.setPhoto(SrcImg);
            // First binarized version at threshold 127, the same value ActivityPhoto starts its
            // threshold at.
            Bitmap StereoView = BitmapUtils.binarize(SrcImg,
                                                                 127, 0x000000,
                                                                 0x00FFFFFF);
            app.setStereogram(StereoView);
            nextClass = ActivityPhoto.class;
            showInterstitial(activity, 180);

            Base.recycle();
            SrcImg.recycle();
            StereoView.recycle();
            hideProgress();

        } catch (Exception e) {
            e.printStackTrace();
            hideProgress();
        }
        // takePicture stops the preview, so it is restarted here, after both success and failure.
        _camera.startPreview();
    } // savePicture(...)
} // class ActivityCamera
