package quanovex.biz.twostrokemaintenance;

import ads.AdsHelper;
import quanovex.biz.twostrokemaintenance.settings.theme.ThemeHelper;

public class FuelOilCalculatorApp extends c0.b_2 {

    @Override
    public void onCreate() {
        // Runs once per process, before any activity starts.
        super.onCreate();
        AdsHelper.init(this);
        ThemeHelper.applySavedTheme(this);
    }
}
