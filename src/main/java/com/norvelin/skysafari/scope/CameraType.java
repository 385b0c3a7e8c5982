/*
 * Holds a camera's protocol type, connection type and display name; the constants mark the camera
 * protocol range 2000 to 2999.
 */
package com.norvelin.skysafari.scope;

public class CameraType {
    public static final int SMARTEYE_CAMERA = 2000;
    public static final int LAST_CAMERA_TYPE = 2999;

    public int protocolType;
    public int connectionType;
    public String name;

    public CameraType(int protocolType, int connectionType, String name) {
        this.protocolType = protocolType;
        this.connectionType = connectionType;
        this.name = name;
    }
}
