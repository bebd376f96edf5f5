// Stand-in for SmartFoxServer 2X (not the real product): a client request handler, registered by class or as an instance.
package com.smartfoxserver.v2.extensions;

import com.smartfoxserver.v2.api.SFSApi;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSObject;

public abstract class BaseClientRequestHandler {
	private SFSExtension parentExtension;

	public abstract void handleClientRequest(User sender, ISFSObject params);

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
