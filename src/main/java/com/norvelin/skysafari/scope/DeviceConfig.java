/*
 * Holds one device's connection details (address, port, URL, protocol, type, name, hardware
 * identifier and Alpaca device number), along with the numbering of device protocols and the type
 * names. Instances are built from fields or copied from another config, then read and changed
 * through plain accessors. Only getDisplayName calls into native code, and it does so only when no
 * name is stored.
 */
package com.norvelin.skysafari.scope;

/**
 * Configuration of a single device connection, with the device protocol and type constants.
 */

public class DeviceConfig {
    /**
     * Default for deviceNum until setDeviceNum supplies a real Alpaca device number.
     */
    public final static int kAlpacaInvalidDeviceNumber = -1;

    /**
     * Protocol numbers fall into ranges: telescopes from 1, generic protocols from 1000 (Alpaca
     * 1000, INDI 1001), cameras from 2000 and focusers from 3000, which matches CameraType's
     * camera range.
     */
    public final static int kDeviceProtocolGenericStart = 1000;
    public final static int kDeviceProtocolTelescopeStart = 1;
    public final static int kDeviceProtocolCameraStart = 2000;
    public final static int kDeviceProtocolFocuserStart = 3000;
    public final static int kDeviceProtocolAlpaca = kDeviceProtocolGenericStart;
    public final static int kDeviceProtocolINDI = 1001; // INDI is also a generic protocol

    // device type names
    public final static String kDeviceTypeTelescope = "telescope";
    public final static String kDeviceTypeCamera = "camera";
    public final static String kDeviceTypeFocuser = "focuser";
    public final static String kDeviceTypeUnimplemented = "unimplemented";

    private String ipAddr;
    private int port;
    private String url;
    private int protocolType;
    private int autoDetectType;
    private String type;
    private String name;
    private String uuid; // hardware-specific identifier of the device
    private int deviceNum = kAlpacaInvalidDeviceNumber; // Alpaca device number

    /**
     * Copies every field, including url, uuid and deviceNum; the string fields end up as shared
     * references.
     */
    public DeviceConfig(DeviceConfig inDevice)
    {
        this.ipAddr = inDevice.ipAddr;
        this.port = inDevice.port;
        this.url = inDevice.url;
        this.protocolType = inDevice.protocolType;
        this.autoDetectType = inDevice.autoDetectType;
        this.type = inDevice.type;
        this.name = inDevice.name;
        this.uuid = inDevice.uuid;
        this.deviceNum = inDevice.deviceNum;
    }

    /**
     * url and uuid start as null, and deviceNum stays kAlpacaInvalidDeviceNumber until it is set.
     */
    public DeviceConfig(String ipAddr_, int port_, String type_, int protocolType_, String name_, int autoDetectType_)
    {
        this.ipAddr = ipAddr_;
        this.port = port_;
        this.type = type_;
        this.protocolType = protocolType_;
        this.name = name_;
        this.autoDetectType = autoDetectType_;
    }

    public int getAutoDetectType() {
        return autoDetectType;
    }

    public int getDeviceNum() { return this.deviceNum; }

    // If there is a name, just use it; if not, ask the native side to build a name.
    public String getDisplayName() {

        // A name of zero length is treated the same as no name.
        if (name != null && name.length() > 0)
            return name;

        return getDisplayNameNative(this);
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public String getName() {
        return name;
    }

    public int getPort() {
        return port;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAutoDetectType(int autoDetectType) {
        this.autoDetectType = autoDetectType;
    }

    public void setDeviceNum(int deviceNum) { this.deviceNum = deviceNum; }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUuid(String uuid) { this.uuid = uuid; }

    // native functions
    static native String getDisplayNameNative(DeviceConfig config);
}
