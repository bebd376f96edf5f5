/*
 * Enumerates the moves a player can make, each tied to the integer code sent over the wire. A
 * static map filled at class load turns codes back into constants.
 */
package com.ixvario.pokervelvet.entity;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.EnumSet;
import java.util.HashMap;

public enum PlayerAction  {
	FOLD(0),
	CHECK(1),
	CALL(2),
	RAISE(3),
	NONE(4)
	;

    private int value;
    public int getValue() {
        return value;
    }

    PlayerAction(int value) {
        this.value = value;
    }
    
    private static final HashMap<Integer, PlayerAction> lookup = new HashMap<Integer, PlayerAction>(); 
    static
    {
            for (PlayerAction r : EnumSet.allOf(PlayerAction.class))
                lookup.put(r.getValue(), r);
    }
    
    /**
     * Returns null for any code without a constant, such as 5 or -1, so callers must check the
     * result.
     */
    public static PlayerAction getPlayerAction(int value)
    {
		return lookup.get(value);
    }
    
    public ISFSObject toSFSObject() {
    	ISFSObject sfsObj = SFSObject.newInstance();
    	sfsObj.putInt("gameAction", this.value);
    	return sfsObj;
    }
    
}
