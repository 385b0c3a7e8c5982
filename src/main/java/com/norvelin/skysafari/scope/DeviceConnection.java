/*
 * Defines the status codes that device connections share, plus native calls that test a TCP device
 * and list devices for a protocol and address.
 */
package com.norvelin.skysafari.scope;

import java.util.ArrayList;

/**
 * Device connection error codes and native connection functions.
 */

public class DeviceConnection {
    public final static int CELESTRON_UDP_PORT = 55555;

    /**
     * Zero means success and every error here is negative, from -1 to -17; DVC_CONNECT_LAST_ERROR
     * at -100 sits just above Device's -101 and its telescope and focuser ranges.
     */
    public final static int DVC_NO_ERROR = 0;
    public final static int DVC_PARAM_ERROR = -1;
    public final static int DVC_FILE_CREATE_ERROR = -2;
    public final static int DVC_FILE_OPEN_ERROR = -3;
    public final static int DVC_FILE_READ_ERROR = -4;
    public final static int DVC_FILE_WRITE_ERROR = -5;
    public final static int DVC_THREAD_CREATE_ERROR = -6;

    public final static int DVC_SERIAL_OPEN_ERROR = -7;
    public final static int DVC_SERIAL_READ_ERROR = -8;
    public final static int DVC_SERIAL_WRITE_ERROR = -9;
    public final static int DVC_SOCKET_OPEN_ERROR = -10;

    public final static int DVC_SOCKET_READ_ERROR = -11;
    public final static int DVC_SOCKET_WRITE_ERROR = -12;
    /**
     * BluetoothConnection.doTelescopeCommand returns this when no byte arrives within its timeout,
     * keeping any partial reply.
     */
    public final static int DVC_TIMEOUT_ERROR = -13;
    public final static int DVC_DATA_ERROR = -14;

    public final static int DVC_SERIAL_CONTROL_ERROR = -15;
    public final static int DVC_CLOSE_ERROR = -16; 
    public final static int DVC_BUSY_ERROR = -17;	
    public final static int DVC_CONNECT_LAST_ERROR = -100;

    // native functions
    public static native int TestDeviceTCPSocket(int protocolType, String ipAddr, int port);
    public static native int GetDevices(int protocolType, String ipAddress, int port, String deviceType, ArrayList<DeviceConfig> deviceConfigs);
}
