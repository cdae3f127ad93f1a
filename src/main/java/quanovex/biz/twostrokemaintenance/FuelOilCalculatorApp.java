package quanovex.biz.twostrokemaintenance;

import ads.AdsHelper;
import quanovex.biz.twostrokemaintenance.settings.theme.ThemeHelper;

public class FuelOilCalculatorApp extends android.app.Application implements androidx.work.Configuration.Provider {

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
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().build();
    }
}
