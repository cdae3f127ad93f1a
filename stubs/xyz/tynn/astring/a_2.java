// Stand-in for the AString library's factory (not served here): a() makes an AString that
// resolves a string resource.
package xyz.tynn.astring;

public final class a_2 {
    private a_2() {
    }

    public static AString a(int resId) {
        return context -> context.getText(resId);
    }
}
