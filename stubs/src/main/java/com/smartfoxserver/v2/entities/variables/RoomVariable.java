// Stand-in for SmartFoxServer 2X (not the real product): a room variable.
package com.smartfoxserver.v2.entities.variables;

public interface RoomVariable extends Variable {
}
