/*
 * Builds the JSON body of one feedback request key by key. Calling a setter twice replaces that
 * key's value. toJson gives the text that FeedbackSender stores and FeedbackWorker later nests
 * under "feedback".
 */
package requests;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects one feedback request as JSON.
 */
public final class FeedbackRequestBuilder {
  private final JSONObject json = new JSONObject();

  private void put(String key, Object value) {
    try {
      json.put(key, value);
    } catch (JSONException e) {
      // JSONObject.put throws for a null key or a NaN or infinite number. The JSONException is
      // rethrown unchecked with the key as its message, so setters need no throws clause.
      throw new IllegalArgumentException(key, e);
    }
  }

  public void setEmail(String email) { put("email", email); }
  /**
   * The float is widened to double before storing. For example, 4.5f stays 4.5, but 0.1f becomes
   * 0.10000000149011612.
   */
  public void setRating(float rating) { put("rating", (double) rating); }
  public void setMessage(String message) { put("message", message); }
  public void setAppName(String appName) { put("appName", appName); }
  public void setAppVersionName(String appVersionName) { put("appVersionName", appVersionName); }
  public void setAppVersionCode(long appVersionCode) { put("appVersionCode", appVersionCode); }
  public void setDevice(String device) { put("device", device); }
  public void setOs(String os) { put("os", os); }
  public void setOsVersion(String osVersion) { put("osVersion", osVersion); }
  public void setSdkVersion(String sdkVersion) { put("sdkVersion", sdkVersion); }
  public void setDensityDpi(int densityDpi) { put("densityDpi", densityDpi); }
  public void setScreenWidth(int screenWidth) { put("screenWidth", screenWidth); }
  public void setScreenHeight(int screenHeight) { put("screenHeight", screenHeight); }
  public void setLocale(String locale) { put("locale", locale); }

  public String toJson() {
    return json.toString();
  }
}
