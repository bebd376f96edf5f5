package com.ixvario.pokervelvet.requests.zone;

import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.extensions.BaseClientRequestHandler;

/*
 * this handler does nothing - it only catches the periodic requests from the client
 */
public class PingHandler extends BaseClientRequestHandler {

	/**
	 * Receiving the request is enough, so the body stays empty.
	 */
	@Override
	public void handleClientRequest(User sender, ISFSObject params) {
	}
}
