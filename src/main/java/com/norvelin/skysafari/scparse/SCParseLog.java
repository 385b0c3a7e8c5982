/*
 * Wraps android.util.Log behind one static level threshold. Each method logs only when logLevel is
 * at or above its own level, so the default DEBUG (4) lets every call through and NONE (0)
 * silences all of them. The overloads that take an exception append its string form to the message
 * and pass it on as the throwable; with a null exception they fall back to the plain overload.
 */
package com.norvelin.skysafari.scparse;

import android.util.Log;

/**
 * Used to log information for SCParse.
 */
class SCParseLog {
  public static int NONE = 0;

  public static int ERROR = 1;

  public static int WARNING = 2;

  public static int INFO = 3;

  public static int DEBUG = 4;

  /**
   * Shared by every caller in the process; setLogLevel changes it for all tags at once.
   */
  private static int logLevel = DEBUG;

  public static void e(String tag, String msg) {
    if (logLevel >= ERROR) Log.e(tag, msg);
  }

  public static void e(String tag, String msg, Exception exc) {
    if (logLevel >= ERROR) {
      if (exc != null) {
        Log.e(tag, msg + ": " + exc, exc);
      } else {
        e(tag, msg);
      }
    }
  }

  public static void w(String tag, String msg) {
    if (logLevel >= WARNING) Log.w(tag, msg);
  }

  public static void w(String tag, String msg, Exception exc) {
    if (logLevel >= WARNING) {
      if (exc != null) {
        Log.w(tag, msg + ": " + exc, exc);
      } else {
        w(tag, msg);
      }
    }
  }

  public static void i(String tag, String msg) {
    if (logLevel >= INFO) Log.i(tag, msg);
  }

  public static void i(String tag, String msg, Exception exc) {
    if (logLevel >= INFO) {
      if (exc != null) {
        Log.i(tag, msg + ": " + exc, exc);
      } else {
        i(tag, msg);
      }
    }
  }

  public static void d(String tag, String msg) {
    if (logLevel >= DEBUG) Log.d(tag, msg);
  }

  public static void d(String tag, String msg, Exception exc) {
    if (logLevel >= DEBUG) {
      if (exc != null) {
        Log.d(tag, msg + ": " + exc, exc);
      } else {
        d(tag, msg);
      }
    }
  }

  /**
   * Any int works; for example, WARNING (2) keeps e and w output and drops i and d.
   */
  public static void setLogLevel(int logLevel) {
    SCParseLog.logLevel = logLevel;
  }
}
