// Stand-in for SmartFoxServer 2X (not the real product): a server event with its parameters.
package com.smartfoxserver.v2.core;

import java.util.Map;

public class SFSEvent implements ISFSEvent {
	private final SFSEventType type;
	private final Map<ISFSEventParam, Object> params;

	public SFSEvent(SFSEventType type, Map<ISFSEventParam, Object> params) {
		this.type = type;
		this.params = params;
	}

	public SFSEventType getType() {
		return type;
	}

	public Object getParameter(ISFSEventParam key) {
		return params.get(key);
	}
}
