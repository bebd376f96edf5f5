// Stand-in for SmartFoxServer 2X (not the real product): the error codes the project puts in its error data.
package com.smartfoxserver.v2.exceptions;

/**
 * Only three codes here; the SmartFoxServer enum has many more.
 */
public enum SFSErrorCode {
	GENERIC_ERROR, LOGIN_BAD_USERNAME, LOGIN_BAD_PASSWORD
}
