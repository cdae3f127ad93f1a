// Stand-in for the ad library's helper (not served here; ads are not rebuilt): consent is ready
// at once, and a banner is an empty AdView put in its frame. No ad is ever requested.
package ads;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import adconfig.ConsentConfig;

public final class AdsHelper {
    private AdsHelper() {
    }

    public static void init(Application application) {
    }

    public static void setUpAdFrame(Activity activity, int frameId) {
        View frame = activity.findViewById(frameId);
        if (frame != null) {
            frame.setVisibility(View.VISIBLE);
        }
    }

    public static void requestConsent(Activity activity, boolean debug, ConsentConfig config,
                                      boolean forceForm, AdsCallback callback) {
        callback.onReady();
    }

    public static AdView createBanner(Activity activity, FrameLayout frame, String adUnitId) {
        AdView adView = new AdView(activity);
        frame.addView(adView);
        return adView;
    }
}
