// Stand-in for SmartFoxServer 2X (not the real product): a server event handed to an extension's event handler.
package com.smartfoxserver.v2.core;

public interface ISFSEvent {
	SFSEventType getType();

	Object getParameter(ISFSEventParam key);
}
