/*
 * Pairs a mount-type code with a display name; the codes run from 0 to 6, and the constants are
 * not final, so they can be reassigned.
 */
package com.norvelin.skysafari.scope;

public class MountType
{
public static int EQUATORIAL_FORK_MOUNT = 1;
public static int GERMAN_EQUATORIAL_MOUNT = 2;
public static int ALTAZ_PUSH_ON_EQU_PLAT_MOUNT = 3;
public static int ALTAZ_PUSH_MOUNT = 4;
public static int ALTAZ_GOTO_MOUNT = 5;
public static int GERMAN_EQUATORIAL_PUSH_MOUNT = 6;
public static int EQUATORIAL_PUSH_MOUNT = 0;

public int type;
public String name;

public MountType( int _type, String _name )
	{
	
	type = _type;
	name = _name;	
	
	}
}
