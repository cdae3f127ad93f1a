package quanovex.biz.twostrokemaintenance;

import android.app.Application;

import androidx.work.Configuration;

import ads.AdsHelper;
import quanovex.biz.twostrokemaintenance.settings.theme.ThemeHelper;

public class FuelOilCalculatorApp extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        // Runs once per process, before any activity starts.
        super.onCreate();
        AdsHelper.init(this);
        ThemeHelper.applySavedTheme(this);
    }

    /**
     * WorkManager starts on demand with this configuration, when the feedback is first queued.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
