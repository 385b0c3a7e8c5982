package com.norvelin.skysafari.scope;

/**
 * How a device's address is found, as stored in the equipment settings' auto-detect type and
 * handed to Telescope.setDeviceAutoDetectType: searched for on the network, typed in as IP
 * address and port, or typed in as a URL.
 */
public class DeviceConnectionDiscovery {
	public static final int Automatic = 0;
	public static final int ManualIPAndPort = 1;
	public static final int ManualURL = 2;
}
