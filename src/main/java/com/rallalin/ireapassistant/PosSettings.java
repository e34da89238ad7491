/*
 * Process-wide holder of point-of-sale settings such as sales policy, price mode, low-stock
 * threshold, team count, item limit and device id and key. getInstance returns null until init has
 * run. init creates the single instance on its first call, and later calls keep the existing one.
 * Fields start at "Allow", "Standard" and zero and are changed only through the setters.
 */
package com.rallalin.ireapassistant;

public class PosSettings {
    private String salesPolicy = "Allow";
    private String priceMode = "Standard";
    private int lowStockThreshold = 0;
    private int numOfTeam = 0;
    private int maxItemCount = 0;
    private String deviceId;
    private String deviceKey;
    /**
     * Null until init is called; the application class calls init during startup before reading or
     * writing any setting.
     */
    private static PosSettings instance;

    /**
     * Private, so the only instance is the one init creates.
     */
    private PosSettings() {

    }
    public static PosSettings getInstance()
    {
        return instance;
    }
    public static void init()
    {
        if (instance == null)
            instance = new PosSettings();
    }
    public void setPriceMode(String priceMode) {
        this.priceMode = priceMode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getMaxItemCount() {
        return maxItemCount;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public int getLowStockThreshold() {
        return this.lowStockThreshold;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSalesPolicy(String salesPolicy)
    {
        this.salesPolicy = salesPolicy;
    }

    public void setLowStockThreshold(int lowStockThreshold) {
        this.lowStockThreshold = lowStockThreshold;
    }

    public void setNumOfTeam(int numOfTeam) {
        this.numOfTeam = numOfTeam;
    }

    public void setMaxItemCount(int maxItemCount) {
        this.maxItemCount = maxItemCount;
    }
}
