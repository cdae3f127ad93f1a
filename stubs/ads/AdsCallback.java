// Stand-in for the ad library's consent callback (not served here).
package ads;

public interface AdsCallback {
    void onExit();

    void onReady();
}
