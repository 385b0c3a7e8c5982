/*
 * Talks to a telescope over a Bluetooth RFCOMM socket held in one static field that every method
 * shares. openConnection must succeed before doTelescopeCommand is used, since the command reads
 * and writes through that socket; closeConnection releases it and clears the field. openConnection
 * uses the address saved in shared preferences, or else tries the bonded devices in turn, and
 * openSocket tries the serial service record first and then RFCOMM channel 1. Command results come
 * back as DeviceConnection status codes.
 */
package com.norvelin.skysafari.scope;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvelin.skysafari.SkySafariActivity;
import com.norvelin.skysafari.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

public class BluetoothConnection {

    /**
     * Null until openSocket connects; openSocket and closeConnection set it back to null on
     * failure or close.
     */
    static BluetoothSocket btSock;
    public static String BT_ADAPTER_NAME_KEY = "BTAdapterName";
    public static String BT_ADAPTER_ADDR_KEY = "BTAdapterAddr";

    /**
     * Sends cmdLen bytes of cmdBuff and reads the reply into outBuff. Reading stops after outLen
     * bytes, at expectedTerminator (0 means none), or once timeout milliseconds pass with no new
     * byte. A timeout returns DVC_TIMEOUT_ERROR and leaves whatever bytes arrived in outBuff;
     * stream failures return serial read or write errors.
     */
    public static int doTelescopeCommand(byte[] cmdBuff, int cmdLen,
                                         byte[] outBuff, int outLen, byte expectedTerminator, int timeout) {
        int ret = DeviceConnection.DVC_NO_ERROR;
        int maxOut = outLen;
        OutputStream outStream;
        InputStream inStream;
        int numWrote = 0;
        byte[] scratch = new byte[256];

        try {
            outStream = btSock.getOutputStream();
            inStream = btSock.getInputStream();
        } catch (Exception e) {
            ret = DeviceConnection.DVC_SERIAL_READ_ERROR;
            return ret;
        }

        //
        //  We need to make sure that there's no junk in the
        //  input buffer before we do an output-input telescope
        //  command.
        //
        try {
            // Draining runs only when a command is being sent, so a read-only query with a null
            // cmdBuff takes bytes already waiting as its reply.
            while (cmdBuff != null) {
                int numBytes = inStream.available();
                if (numBytes < 1) {
                    break;
                }

                inStream.read(scratch, 0, Math.min(numBytes, scratch.length));
            }

        } catch (Exception e) {
            ret = DeviceConnection.DVC_SERIAL_READ_ERROR;
            return ret;
        }

        try {
            //
            //  First write out the data we're going to use to 
            //  execute the telescope command.  It's ok if cmdLen
            //  is 0, this is for a telescope query.
            //
            if (cmdLen > 0) {
                if (cmdBuff != null) {
                    outStream.write(cmdBuff, 0, cmdLen);
                    outStream.flush();
                }
            }

            //
            //  If no output is expected, just exit here.
            //
            if (outLen < 1) {
                ret = DeviceConnection.DVC_NO_ERROR;
                return ret;
            }
        } catch (Exception e) {
            ret = DeviceConnection.DVC_SERIAL_WRITE_ERROR;
            return ret;
        }

        try {
            //
            //	Now try reading in data until either 1) we've hit the
            //  expected terminator character, 2) our output buffer
            //  is full, or 3) too much time goes by with no data.
            //  If the protocol has no terminator, we keep reading
            //  until timeout ms pass without new data.
            //
            long msLimit = System.currentTimeMillis() + (long) timeout;
            // The deadline restarts after each byte, so timeout limits the gap between bytes, not
            // the whole reply; with timeout 500, a reply arriving one byte every 100 ms never
            // times out.
            numWrote = 0;
            while (true) {
                if (System.currentTimeMillis() >= msLimit) {
                    ret = DeviceConnection.DVC_TIMEOUT_ERROR;
                    break;
                }

                if (inStream.available() < 1) {
                    Thread.sleep(1);
                    continue;
                }

                // Reads one byte at a time so the terminator check below sees every byte as it
                // arrives.
                numWrote += inStream.read(outBuff, numWrote, 1);
                msLimit = System.currentTimeMillis() + (long) timeout;

                if (numWrote >= maxOut) {
                    break;
                }

                if (expectedTerminator != 0) {
                    // Example: outLen 16, terminator '#', reply "12:30#" stops after 6 bytes, with
                    // the '#' kept at outBuff[5].
                    if (outBuff[numWrote - 1] == expectedTerminator) {
                        break;
                    }
                }
            }

            // A 0 is written after the last byte read, so outBuff needs room for outLen + 1 bytes.
            outBuff[numWrote] = 0;
        } catch (Exception e) {
            ret = DeviceConnection.DVC_SERIAL_READ_ERROR;
            return ret;
        }

        // Only a timeout reaches this point as an error; every other failing path has already
        // returned.
        if (ret != DeviceConnection.DVC_TIMEOUT_ERROR) {
            ret = DeviceConnection.DVC_NO_ERROR;
        }

        return ret;
    }

    private static void openSocket(BluetoothDevice btDeviceAddr)
    {
        try {
            // This is the standard Serial Port Profile UUID, so the first attempt connects to the
            // device's serial service.
            UUID uuid = UUID.fromString( "00001101-0000-1000-8000-00805F9B34FB" );
            btSock = btDeviceAddr.createRfcommSocketToServiceRecord(uuid);
            if (btSock != null) {
                btSock.connect();
            }
        } catch (Exception e1 ) {
            //  Service-record connection failed, fall back to RFCOMM channel 1 via reflection.
            if (btSock != null) Utility.closeQuietly(btSock);
            btSock = null;
            e1.printStackTrace();
            try {
                // createRfcommSocket is looked up by reflection and called with channel 1; any
                // failure leaves btSock null.
                Method mMethod = btDeviceAddr.getClass().getMethod("createRfcommSocket", new Class[] {int.class});
                btSock = (BluetoothSocket) mMethod.invoke(btDeviceAddr, Integer.valueOf(1) );
                if (btSock != null) {
                    btSock.connect();
                }
            } catch (Exception e2) {
                if (btSock != null) Utility.closeQuietly(btSock);
                btSock = null;
                e2.printStackTrace();
            }
        }
    }

    /**
     * Returns the connected socket, or null when there is no adapter, no saved or bonded device
     * connects, or an exception occurs.
     */
    public static BluetoothSocket openConnection() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        if (btAdapter != null) {

            try {

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
                // A saved address takes priority; when one is saved, no bonded device is tried,
                // even if the saved one fails.
                String preferenceBTAdapterAddr = preferences.getString(BT_ADAPTER_ADDR_KEY, null);

                BluetoothDevice btDeviceAddr = null;

                if (preferenceBTAdapterAddr != null)
                {
                    btDeviceAddr = btAdapter.getRemoteDevice(preferenceBTAdapterAddr);
                    openSocket(btDeviceAddr);
                }
                else {
                    Set<BluetoothDevice> pairedDevices = btAdapter
                            .getBondedDevices();

                    if (pairedDevices.size() > 0) // There exists a paired device
                    {
                        // Loop through paired devices until one connects
                        for (BluetoothDevice device : pairedDevices) {
                            // openSocket leaves btSock null on failure, so the loop stops at the
                            // first device that connects.
                            if (btSock != null)
                                break;
                            openSocket(device);
                        }
                    }
                }
            }
            catch (Exception e) {
                btSock = null;
                e.printStackTrace();
            }
        }

        return btSock;
    }

    public static void closeConnection() {
        // On an IOException the socket is still closed and btSock is cleared.
        if ( btSock != null ) {
            try {
                btSock.getInputStream().close();
                btSock.getOutputStream().close();
                btSock.close();
                btSock = null;
            } catch (IOException ex) {
                Utility.closeQuietly(btSock);
                btSock = null;
                ex.printStackTrace();
            }
        }
    }
}
