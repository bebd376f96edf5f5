// Stand-in for SmartFoxServer 2X (not the real product): the levels of an extension's trace.
package com.smartfoxserver.v2.extensions;

public enum ExtensionLogLevel {
	DEBUG, INFO, WARN, ERROR
}
