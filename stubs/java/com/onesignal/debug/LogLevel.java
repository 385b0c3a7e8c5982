// Plain stand-in for the OneSignal 5 SDK (com.onesignal.debug.LogLevel), with only the member this
// app calls.
package com.onesignal.debug;

public enum LogLevel {
    /** No log output from the push SDK. */
    NONE
}
