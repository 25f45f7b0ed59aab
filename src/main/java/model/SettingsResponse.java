/*
 * One element of a settings reply array. Gson fills the fields by JSON key; missing strings stay
 * null and a missing androidVersion stays zero.
 */
package model;

public class SettingsResponse {

    private String sdkKey, sdkSecret, website;
    private int androidVersion;

    public String getSdkKey() {
        return sdkKey;
    }

    public String getSdkSecret() {
        return sdkSecret;
    }

    public String getWebsite() {
        return website;
    }

    public int getAndroidVersion() {
        return androidVersion;
    }
}
