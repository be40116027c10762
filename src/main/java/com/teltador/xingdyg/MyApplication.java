/*
 * Runs once per process before any activity starts. It sets up the xUtils x helper, a default
 * ImageLoader configuration, Preferences and UserManager, which other classes then use as shared
 * singletons.
 */
package com.teltador.xingdyg;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.teltador.xingdyg.Preferences.Preferences;
import com.teltador.xingdyg.data.UserManager;

import org.xutils.x;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(configuration);
        Preferences.initSharedPreferences(this);
        // UserManager's static SharedPreferences stays null until this call, so any read of user
        // data before it throws.
        UserManager.init(this);
    }
}
