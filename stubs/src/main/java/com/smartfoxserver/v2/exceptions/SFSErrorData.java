// Stand-in for SmartFoxServer 2X (not the real product): an error code with its parameters, as sent to the client.
package com.smartfoxserver.v2.exceptions;

import java.util.ArrayList;
import java.util.List;

public class SFSErrorData {
	private final SFSErrorCode code;
	private final List<String> params = new ArrayList<>();

	public SFSErrorData(SFSErrorCode code) {
		this.code = code;
	}

	public void addParameter(String parameter) {
		params.add(parameter);
	}

	public String toString() {
		return code + " " + params;
	}
}
