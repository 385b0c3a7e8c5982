package com.norvelin.smarteye.model;

/**
 * How a device is found on the network: its mDNS name prefix (the device answers as
 * "smarteye.local"), the SSID prefix and the address of its own Wi-Fi access point, and the
 * prefix of the model name its system status reports.
 */
public class Discovery {
    private String mdnsPrefix = "smarteye";
    private String adHocSSIDPrefix = "SmartEye-";
    private String adHocIPAddress = "192.168.4.1";
    private String modelNamePrefix = "SmartEye";

    public String getMdnsPrefix() {
        return mdnsPrefix;
    }

    public String getAdHocSSIDPrefix() {
        return adHocSSIDPrefix;
    }

    public String getAdHocIPAddress() {
        return adHocIPAddress;
    }

    public String getModelNamePrefix() {
        return modelNamePrefix;
    }
}
