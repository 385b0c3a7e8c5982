/*
 * Finds devices on the local network, mostly through native methods, plus a pure-Java path that
 * waits for one UDP datagram on port 55555 while an NSD service browse runs alongside it.
 * AutoDetectOriginDeviceJava holds a Wi-Fi multicast lock for the whole wait, starts the browse
 * through initializeDiscoveryListener, and tears both down before returning. The browse listener
 * and its manager live in static fields guarded by the class lock. trackDiscovery stops any
 * earlier browse before recording a new one, so at most one listener is tracked at a time, and
 * stopDiscovery ends it.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.norvelin.skysafari.scope.DeviceConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class DeviceDiscovery {

    private static final String TAG = "DeviceDiscovery";

    /**
     * Manager and listener of the browse currently running; both are null when none is tracked,
     * and they are set or cleared together under the class lock.
     */
    private static NsdManager sNsdManager;
    private static NsdManager.DiscoveryListener sDiscoveryListener;

    /**
     * Stops the tracked browse, if any. The IllegalArgumentException is caught so the fields are
     * still cleared when the manager no longer knows the listener, which lets a later
     * trackDiscovery start fresh.
     */
    private static synchronized void stopDiscovery() {
        if (sDiscoveryListener != null) {
            try {
                sNsdManager.stopServiceDiscovery(sDiscoveryListener);
            } catch (IllegalArgumentException iax) {
                Log.d(TAG, "stopDiscovery: listener not registered");
            }
            sDiscoveryListener = null;
            sNsdManager = null;
        }
    }

    /**
     * Stops the previous browse before storing the new pair, then hands the listener back so the
     * caller can register it inline in the same expression.
     */
    private static synchronized NsdManager.DiscoveryListener trackDiscovery(NsdManager manager, NsdManager.DiscoveryListener listener) {
        stopDiscovery();
        sNsdManager = manager;
        sDiscoveryListener = listener;
        return listener;
    }

    public static final int ORIGIN_UDP_TIMEOUT_MS = 11000;

    static public native int AutoDetectOriginDevices(ArrayList<String> subnetNames, int timeout);

    static public native String autoDetectSkyQLink();

    static public native String autoDetectSkyFi(String url);

    static public native boolean AutoDetectAlpacaDevices(ArrayList<DeviceConfig> alpacaDevices, String url);

    static public native int DetectDevicesUsingMDNS(String mdnsQuery, ArrayList<String> keys, ArrayList<String> names, int timeout);

    static public native String AutoDetectOriginDevice(int timeout);


    /**
     * Returns the last space-separated word of the first datagram received on UDP port 55555 if
     * that datagram contains "Origin", and null otherwise. A timeout, a socket error or a
     * non-matching datagram all give null. The timeout is in milliseconds, and for DatagramSocket
     * zero means wait without limit. Only one datagram is read, so an unrelated packet arriving
     * first ends the wait with null.
     */
    static public String AutoDetectOriginDeviceJava(Context ctx, int timeout) {
        String retString = null;
        DatagramSocket socket = null;
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);

        // Held from before the socket opens until after it closes, so multicast traffic reaching
        // the device is passed up to this socket; reference counting pairs this acquire with the
        // single release below.
        WifiManager.MulticastLock multicastLock = wifi.createMulticastLock("SkySafariOrigin");
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();

        // Starts the NSD browse before blocking on receive, so both run during the wait;
        // stopDiscovery below ends it.
        initializeDiscoveryListener( ctx);

        try {
            //Keep a socket open to listen to all the UDP trafic that is destined for this port
            byte[] incomingData = new byte[1024];
            DatagramPacket packet = new DatagramPacket(incomingData, incomingData.length);
            socket = new DatagramSocket(55555);
            socket.setSoTimeout(timeout);

            socket.receive(packet);
            String data = new String(packet.getData());
            // The decoded text covers the whole 1024-byte buffer; trimming to the packet length
            // drops the unused tail.
            data = data.substring(0, packet.getLength());
            Log.d(TAG, data);

            // keep the last space-separated word of the announcement
            if (data.contains("Origin")) {
                // For "xx Origin abc" this yields "abc". With no space, lastIndexOf gives -1, so
                // the whole string is returned.
                retString = data.substring(data.lastIndexOf(' ') + 1);
            }

        } catch (SocketTimeoutException stx) {
            Log.d(TAG, "AutoDetectOriginDeviceJava: SocketTimeoutException ");
            stx.printStackTrace();
        } catch (SocketException sx) {
            Log.d(TAG, "AutoDetectOriginDeviceJava: SocketException ");
            sx.printStackTrace();
        } catch (IOException ix) {
            Log.d(TAG, "AutoDetectOriginDeviceJava: IOException ");
            ix.printStackTrace();
        }

        // Cleanup runs after the catches, so it also happens on a timeout or an I/O error.
        if (socket != null) socket.close();

        stopDiscovery();

        if (multicastLock != null) multicastLock.release();

        return retString;
    }

    /**
     * Logs the lookup of "origin.local", then starts a DNS-SD browse for the service-type
     * enumeration name and registers the listener through trackDiscovery. Every callback only
     * logs, except the two failure callbacks, which also ask the manager to stop this listener;
     * found services are not collected.
     */
    static public void initializeDiscoveryListener(Context ctx) {

        try {
            // A failed lookup is only printed; the browse below still starts.
            final InetAddress all_ips[] = InetAddress.getAllByName("origin.local");
            String all_ips_string = all_ips.toString();
            Log.d(TAG, "initializeDiscoveryListener:getAllByName " + all_ips_string);
        } catch (UnknownHostException uhx) {
            uhx.printStackTrace();
        }

        final NsdManager nsdManager = (NsdManager) ctx.getSystemService(Context.NSD_SERVICE);




        nsdManager.discoverServices(
                    "_services._dns-sd._udp", NsdManager.PROTOCOL_DNS_SD, trackDiscovery(nsdManager, new NsdManager.DiscoveryListener() {
                        @Override
                        public void onStartDiscoveryFailed(String s, int errorCode) {
                            Log.e(TAG, "Discovery failed: Error code:" + errorCode);
                            nsdManager.stopServiceDiscovery(this);
                        }

                        @Override
                        public void onStopDiscoveryFailed(String s, int errorCode) {
                            Log.e(TAG, "Discovery failed: Error code:" + errorCode);
                            nsdManager.stopServiceDiscovery(this);
                        }

                        @Override
                        public void onDiscoveryStarted(String s) {
                            Log.d(TAG, "Service discovery started");
                        }

                        @Override
                        public void onDiscoveryStopped(String s) {
                            Log.i(TAG, "Discovery stopped: " + s);
                        }

                        @Override
                        public void onServiceFound(NsdServiceInfo nsdServiceInfo) {
                            Log.d(TAG, "Service discovery success" + nsdServiceInfo);
                        }

                        @Override
                        public void onServiceLost(NsdServiceInfo nsdServiceInfo) {
                            Log.e(TAG, "service lost: " + nsdServiceInfo);
                        }
                    })

                );
        }
    }
