/*
 * Carries what the feedback form shows and sends about the host app. CREATOR.create builds it from
 * the package manager: the version from the package info, and the token, vendor and privacy-policy
 * strings from the application's meta-data. The same object travels between components as a
 * Parcelable. writeToParcel and createFromParcel must keep the same field order.
 */
package com.vmsoft.feedback.ui.feedback.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * What the feedback form needs to know of the app: its name, package, version, the feedback
 * token, vendor and privacy policy from the manifest's meta-data, and the form's layout.
 */
public final class FeedbackProperties implements Parcelable {
  private final String appName;
  private final String packageName;
  private final String appVersionName;
  private final long appVersionCode;
  private final String appToken;
  private final String appVendor;
  private final String privacyPolicy;
  private final boolean hasToolbar;
  /**
   * Padding values for the form, taken as given by the caller of create. No unit is applied here.
   */
  private final int paddingLeft;
  private final int paddingTop;
  private final int paddingRight;
  private final int paddingBottom;

  private FeedbackProperties(String appName, String packageName, String appVersionName, long appVersionCode,
                             String appToken, String appVendor, String privacyPolicy, boolean hasToolbar,
                             int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
    this.appName = appName;
    this.packageName = packageName;
    this.appVersionName = appVersionName;
    this.appVersionCode = appVersionCode;
    this.appToken = appToken;
    this.appVendor = appVendor;
    this.privacyPolicy = privacyPolicy;
    this.hasToolbar = hasToolbar;
    this.paddingLeft = paddingLeft;
    this.paddingTop = paddingTop;
    this.paddingRight = paddingRight;
    this.paddingBottom = paddingBottom;
  }

  public String getAppName() { return appName; }
  public String getPackageName() { return packageName; }
  public String getAppVersionName() { return appVersionName; }
  public long getAppVersionCode() { return appVersionCode; }
  public String getAppToken() { return appToken; }
  public String getAppVendor() { return appVendor; }
  public String getPrivacyPolicy() { return privacyPolicy; }
  public boolean hasToolbar() { return hasToolbar; }
  public int getPaddingLeft() { return paddingLeft; }
  public int getPaddingTop() { return paddingTop; }
  public int getPaddingRight() { return paddingRight; }
  public int getPaddingBottom() { return paddingBottom; }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(appName);
    dest.writeString(packageName);
    dest.writeString(appVersionName);
    dest.writeLong(appVersionCode);
    dest.writeString(appToken);
    dest.writeString(appVendor);
    dest.writeString(privacyPolicy);
    // The boolean goes as an int, with 1 for true, and is read back as readInt() == 1.
    dest.writeInt(hasToolbar ? 1 : 0);
    dest.writeInt(paddingLeft);
    dest.writeInt(paddingTop);
    dest.writeInt(paddingRight);
    dest.writeInt(paddingBottom);
  }

  /**
   * Parcelable needs a public static field named CREATOR. Java lets the nested class share that
   * name, because fields and types have separate namespaces.
   */
  public static final CREATOR CREATOR = new CREATOR();

  /**
   * Reads the properties from a Parcel, and makes them for an app.
   */
  public static final class CREATOR implements Parcelable.Creator<FeedbackProperties> {
    private CREATOR() {
    }

    /**
     * The rating, logo and site are not used by the form.
     */
    public FeedbackProperties create(Context context, String appName, ApplicationInfo applicationInfo, float rating,
                                     String logoUrl, String siteUrl, boolean hasToolbar,
                                     int left, int top, int right, int bottom) {
      PackageManager packageManager = context.getPackageManager();
      try {
        // Both lookups use the package from applicationInfo, not the context's own. An unknown
        // package throws NameNotFoundException.
        PackageInfo packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, 0);
        // GET_META_DATA is needed for the manifest's meta-data Bundle to be filled in at all.
        Bundle metaData = packageManager.getApplicationInfo(applicationInfo.packageName,
                                                            PackageManager.GET_META_DATA).metaData;
        // With no meta-data the Bundle is null. An empty Bundle keeps the getString calls below
        // working, and they then return null.
        if (metaData == null) {
          metaData = new Bundle();
        }
        return new FeedbackProperties(appName, applicationInfo.packageName, packageInfo.versionName,
                                      PackageInfoCompat.getLongVersionCode(packageInfo),
                                      metaData.getString("com.vmsoft.feedback.token"),
                                      metaData.getString("com.vmsoft.feedback.vendor"),
                                      metaData.getString("com.vmsoft.feedback.privacy_policy"),
                                      hasToolbar, left, top, right, bottom);
      } catch (PackageManager.NameNotFoundException e) {
        // A missing package becomes an unchecked exception, so callers of create need no try
        // block.
        throw new IllegalStateException(e);
      }
    }

    @Override
    public FeedbackProperties createFromParcel(Parcel source) {
      // Java evaluates arguments left to right, so these reads follow the write order exactly:
      // seven strings and a long in their places, then the toolbar flag and the four paddings.
      return new FeedbackProperties(source.readString(), source.readString(), source.readString(), source.readLong(),
                                    source.readString(), source.readString(), source.readString(),
                                    source.readInt() == 1, source.readInt(), source.readInt(), source.readInt(),
                                    source.readInt());
    }

    @Override
    public FeedbackProperties[] newArray(int size) {
      return new FeedbackProperties[size];
    }
  }
}
