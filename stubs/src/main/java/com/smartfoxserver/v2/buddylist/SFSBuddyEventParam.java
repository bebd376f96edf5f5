// Stand-in for SmartFoxServer 2X (not the real product): the buddy event parameters.
package com.smartfoxserver.v2.buddylist;

import com.smartfoxserver.v2.core.ISFSEventParam;

public enum SFSBuddyEventParam implements ISFSEventParam {
	BUDDY
}
