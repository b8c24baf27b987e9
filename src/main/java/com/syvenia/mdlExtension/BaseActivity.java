/*
 * Base screen holding the helpers every screen uses: permission checks, moving to another screen
 * while closing this one, alerts, progress dialogs and toasts, banner and interstitial ads, lazily
 * loaded sound effects and int values in the package-named preferences. Results come back through
 * DialogResultListener. The alert and the interstitial-then-fade path reach that listener by
 * casting the screen itself, so a subclass that uses them must implement it. The only state is the
 * progress dialog, the sound pool with its loaded samples and the stored interstitial unit id.
 */
package com.syvenia.mdlExtension;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.net.Uri;
import android.util.SparseIntArray;
import android.widget.FrameLayout;
import android.widget.Toast;

import ads.AdStandIn;

/**
 *
 *  各画面の基底クラス
 *  権限、画面遷移、ダイアログ、広告、効果音、保存値を扱う。
 *
 */
public class BaseActivity extends Activity {

    /**
     *  ダイアログ・画面遷移の結果を受け取る
     */
    public interface DialogResultListener {
        /**
         * Receives the alert's code, or 1 when a fade ends.
         */
        void onDialogResult(int param);
    }

    /**
     * Intent extra holding the Class of the screen that called startNextActivity; Class is
     * Serializable, so it can travel as an extra.
     */
    private static final String EXTRA_PREVIOUS = "previous_activity";

    /**
     * At most one is held at a time: showProgress dismisses the previous one first, and
     * hideProgress nulls it.
     */
    private ProgressDialog progressDialog = null;       //  プログレスダイアログ
    private SoundPool soundPool = null;                 //  効果音
    /**
     * Maps a raw resource id to its SoundPool sample id; a missing key reads as 0, which means not
     * loaded yet.
     */
    private final SparseIntArray soundIds = new SparseIntArray();   //  読み込み済みの効果音
    private String interstitialId = "";                 //  インタースティシャル広告ID

    @Override
    protected void onDestroy() {
        if( soundPool != null )
            soundPool.release();
        super.onDestroy();
    }

    //  権限
    public boolean hasPermission( String permission )
    {
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void askPermission( String permission, int code )
    {
        requestPermissions(new String[]{ permission }, code);
    }

    //  画面遷移
    /**
     *  次の画面を呼び出し、この画面を閉じる。null ならこの画面を閉じるだけ。
     */
    public void startNextActivity( Class<?> next )
    {
        if( next != null )
        {
            Intent intent = new Intent(this, next);
            // Records the caller so the next screen can find its way back through
            // getPreviousActivity.
            intent.putExtra(EXTRA_PREVIOUS, getClass());
            startActivity(intent);
        }
        // finish runs in both branches, so this screen never stays behind the next one.
        finish();
    }

    /**
     *  この画面を呼び出した画面
     */
    public Class<?> getPreviousActivity()
    {
        // Null when the screen was started by an intent without this extra, such as the
        // launcher's.
        return (Class<?>) getIntent().getSerializableExtra(EXTRA_PREVIOUS);
    }

    /**
     *  画面をフェードアウトしてから onDialogResult(1) を呼ぶ
     */
    public void fadeOut( DialogResultListener listener, int ms )
    {
        // Only the alpha is animated, and it stays at 0 afterwards; the listener runs once, when
        // the animation ends.
        getWindow().getDecorView().animate().alpha(0.0f).setDuration(ms)
                .withEndAction(() -> listener.onDialogResult(1));
    }

    //  ダイアログ
    public void showAlert( String title, String message, String button, int code )
    {
        // The screen must implement DialogResultListener, or the button throws ClassCastException.
        // The dialog is not cancelable, so only the button closes it.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, (dialog, which) -> ((DialogResultListener) this).onDialogResult(code))
                .show();
    }

    public void showProgress( String message, int style )
    {
        // Dismissing first keeps a repeated call from leaving the earlier dialog on screen with
        // nothing referring to it.
        hideProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(style);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideProgress()
    {
        if( progressDialog != null )
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     *  自動で消える短いメッセージ
     */
    public void showProgressMessage( String message, int status )
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void notifySaved( String name )
    {
        Toast.makeText(this, name + " を保存しました", Toast.LENGTH_SHORT).show();
    }

    public void showReviewRequest()
    {
        new AlertDialog.Builder(this)
                .setTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setMessage("よろしければレビューをお願いします。")
                .setPositiveButton("OK", (dialog, which) -> startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))))
                .setNegativeButton("キャンセル", null)
                .show();
    }

    //  広告
    public void loadBanner( int frameId, int unitId )
    {
        ((FrameLayout) findViewById(frameId)).addView(AdStandIn.banner(this, getString(unitId)));
    }

    public void loadInterstitial( String unitId )
    {
        // Only records the id, which stays empty until this is called; showInterstitial uses it.
        interstitialId = unitId;
    }

    public void showInterstitial()
    {
        AdStandIn.showInterstitial(this, interstitialId);
    }

    /**
     *  インタースティシャル広告を表示し、フェードアウトしてから onDialogResult(1) を呼ぶ
     */
    public void showInterstitial( BaseActivity activity, int ms )
    {
        // The ad call comes first, then the fade, whose end reports 1 through the given screen's
        // listener.
        activity.showInterstitial();
        activity.fadeOut((DialogResultListener) activity, ms);
    }

    //  効果音
    public void playSound( int rawId )
    {
        if( soundPool == null )
        {
            soundPool = new SoundPool.Builder().build();
            // Plays every sample as soon as it finishes loading, which is how the first call for a
            // sound becomes audible.
            soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> pool.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f));
        }
        //  読み込みは初回だけ (読み込み完了で鳴らす)、以降は読み込み済みの音を鳴らす
        int soundId = soundIds.get(rawId);
        if( soundId != 0 )
            soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
        else
            soundIds.put(rawId, soundPool.load(this, rawId, 1));
    }

    //  保存値
    public void saveInt( String key, int value )
    {
        // Same preferences file as AppLocator's launch_count, so that key is already taken.
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public int loadInt( String key, int defaultValue )
    {
        return getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt(key, defaultValue);
    }

    public int getScreenWidth()
    {
        return getResources().getDisplayMetrics().widthPixels;
    }
}
