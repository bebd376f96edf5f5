package com.ixvario.pokervelvet.common;

/**
 * Listener to changes of file properties
 */
public interface FileChangeListener {
	/**
	 * Called with the name of the file whose properties changed.
	 */
	public void fileChanged(String filename);
}
