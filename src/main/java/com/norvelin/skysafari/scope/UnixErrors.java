/*
 * Holds errno numbers as int constants, so numeric error codes can be compared by name. The class
 * carries only constants and cannot be instantiated.
 */
package com.norvelin.skysafari.scope;

public final class UnixErrors {

	public static final int EPERM = 1;
	public static final int ENOENT = 2;
	public static final int ESRCH = 3;
	public static final int EINTR = 4;
	public static final int EIO = 5;
	public static final int ENXIO = 6;
	public static final int E2BIG = 7;
	public static final int ENOEXEC = 8;
	public static final int EBADF = 9;
	public static final int ECHILD = 10;
	public static final int EAGAIN = 11;
	/**
	 * Shares the value 11 with EAGAIN, so a code of 11 cannot tell the two apart, and a switch
	 * cannot use both as case labels.
	 */
	public static final int EWOULDBLOCK = 11;
	public static final int ENOMEM = 12;
	public static final int EACCES = 13;
	public static final int EFAULT = 14;
	public static final int ENOTBLK = 15;
	public static final int EBUSY = 16;
	public static final int EEXIST = 17;
	public static final int EXDEV = 18;
	public static final int ENODEV = 19;
	public static final int ENOTDIR = 20;
	public static final int EISDIR = 21;
	public static final int EINVAL = 22;
	public static final int ENFILE = 23;
	public static final int EMFILE = 24;
	public static final int ENOTTY = 25;
	public static final int ETXTBSY = 26;
	public static final int EFBIG = 27;
	public static final int ENOSPC = 28;
	public static final int ESPIPE = 29;
	public static final int EROFS = 30;
	public static final int EMLINK = 31;
	public static final int EPIPE = 32;
	public static final int EDOM = 33;
	public static final int ERANGE = 34;

	// These are linux, not BSD
	public static final int EDEADLK = 35;
	public static final int ENAMETOOLONG = 36;
	public static final int ENOLCK = 37;
	public static final int ENOSYS = 38;
	public static final int ENOTEMPTY = 39;
	public static final int ELOOP = 40;
	/**
	 * No constant has the value 41, so the numbering jumps from ELOOP (40) to ENOMSG (42).
	 */
	public static final int ENOMSG = 42;
	public static final int EIDRM = 43;
	public static final int ECHRNG = 44;
	public static final int EL2NSYNC = 45;
	public static final int EL3HLT = 46;

	/**
	 * The private constructor blocks instantiation, and together with final it leaves the class
	 * holding only constants.
	 */
	private UnixErrors() {
	}
}
