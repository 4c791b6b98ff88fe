package com.soldelin.zalmevio;

//Implemented by objects that can reload their data
public interface Refreshable 
{

	/**
	 * No arguments are passed and no result is returned; each implementation decides what to
	 * reload.
	 */
	public void refresh();
}
