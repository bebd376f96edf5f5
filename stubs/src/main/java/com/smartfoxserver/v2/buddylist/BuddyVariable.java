// Stand-in for SmartFoxServer 2X (not the real product): a buddy variable.
package com.smartfoxserver.v2.buddylist;

import com.smartfoxserver.v2.entities.variables.Variable;

public interface BuddyVariable extends Variable {
}
