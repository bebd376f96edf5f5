// Stand-in for SmartFoxServer 2X (not the real product): a server event handler, a fresh instance per event.
package com.smartfoxserver.v2.extensions;

import com.smartfoxserver.v2.api.SFSApi;
import com.smartfoxserver.v2.core.ISFSEvent;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

public abstract class BaseServerEventHandler {
	private SFSExtension parentExtension;

	public abstract void handleServerEvent(ISFSEvent event) throws SFSException;

	public SFSExtension getParentExtension() {
		return parentExtension;
	}

	public void setParentExtension(SFSExtension parentExtension) {
		this.parentExtension = parentExtension;
	}

	public SFSApi getApi() {
		return parentExtension.getApi();
	}

	public void trace(ExtensionLogLevel level, Object... args) {
		parentExtension.trace(level, args);
	}

	public void send(String cmd, ISFSObject params, User recipient) {
		parentExtension.send(cmd, params, recipient);
	}
}
