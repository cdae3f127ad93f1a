// Stand-in for the ad library's consent settings (not served here): it only holds them.
package adconfig;

public final class ConsentConfig {
    public enum ChildDirected { TRUE, FALSE }

    public enum UnderAgeOfConsent { TRUE, FALSE }

    public final ChildDirected childDirected;
    public final UnderAgeOfConsent underAgeOfConsent;

    public ConsentConfig(ChildDirected childDirected, UnderAgeOfConsent underAgeOfConsent,
                         Object debugGeography, int maxAdContentRating, Object testDeviceIds) {
        this.childDirected = childDirected;
        this.underAgeOfConsent = underAgeOfConsent;
    }
}
