// Stand-in for SmartFoxServer 2X (not the real product): a key of an event's parameters.
package com.smartfoxserver.v2.core;

public interface ISFSEventParam {
}
