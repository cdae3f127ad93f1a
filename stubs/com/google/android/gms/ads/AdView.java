// Stand-in for Google Mobile Ads' AdView (not served here; ads are not rebuilt): a plain view
// that requests and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /** No ad is shown, so the banner takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /**
     * Empty here; Google's AdView pauses its ad's extra processing.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
