// Stand-in for the AString library's factory (not served here): fromTextResource() makes an
// AString that resolves a string resource.
package xyz.tynn.astring;

public final class AStringFactory {
    private AStringFactory() {
    }

    public static AString fromTextResource(int resId) {
        return context -> context.getText(resId);
    }
}
