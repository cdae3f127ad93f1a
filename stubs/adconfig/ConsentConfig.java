// Stand-in for the ad library's consent settings (not served here): nothing reads them, as no ad
// is requested.
package adconfig;

public final class ConsentConfig {
    public enum ChildDirected { TRUE, FALSE }

    public enum UnderAgeOfConsent { TRUE, FALSE }

    public ConsentConfig(ChildDirected childDirected, UnderAgeOfConsent underAgeOfConsent,
                         Object debugGeography, int maxAdContentRating, Object testDeviceIds) {
    }
}
