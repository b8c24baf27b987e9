/*
 * Application subclass that keeps a static reference to the running instance and a launch counter.
 * On each onCreate it reads the count stored under launch_count in the package-named preferences,
 * adds one and writes it back.
 */
package com.syvenia.mdlExtension;

import android.app.Application;
import android.content.SharedPreferences;

/**
 *
 *  アプリケーションの基底クラス
 *  起動中のアプリへの参照と起動回数を持つ。
 *
 */
public class AppLocator extends Application {

    private static AppLocator instance = null;      //  起動中のアプリ
    private int launchCount = 0;                    //  起動回数

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        //  起動回数を数えて保存
        SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // On the first launch nothing is stored yet, so 0 + 1 stores 1.
        launchCount = preferences.getInt("launch_count", 0) + 1;
        preferences.edit().putInt("launch_count", launchCount).apply();
    }

    public static AppLocator getInstance()
    {
        return instance;
    }

    public int getLaunchCount()
    {
        return launchCount;
    }
}
