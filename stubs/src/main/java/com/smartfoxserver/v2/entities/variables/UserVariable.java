// Stand-in for SmartFoxServer 2X (not the real product): a user variable; hidden ones are never sent to clients.
package com.smartfoxserver.v2.entities.variables;

public interface UserVariable extends Variable {
	boolean isHidden();
}
