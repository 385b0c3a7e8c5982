package com.norvelin.skysafari.scope;

/**
 * One choice of how often the scope position is read: the rate in readouts per second and its
 * label.
 */
public class ReadoutRate
{
public int rate;
public String name;

public ReadoutRate( int _rate, String _name )
	{
	rate = _rate;
	name = _name;
	}
}
