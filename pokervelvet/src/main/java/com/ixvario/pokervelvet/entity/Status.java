/*
 * Lists account states, each with a byte code and a lower-case label that toString returns.
 * getStatus maps a code back to its constant through a map built at class load.
 */
package com.ixvario.pokervelvet.entity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Status   {
	INACTIVE ((byte) 0, "inactive"),
	ACTIVE ((byte) 1, "active"),
	BLOCKED ((byte) 2, "blocked"),
	DELETED ((byte) 9, "deleted")
	;
	
	private byte value = 0;
	private String name = null;

    public byte getValue() {
        return value;
    }
    
    public String getName() {
        return name;
    }
	
	public String toString() {
		return name;
	}

	Status(byte value, String name) {
        this.value = value;
        this.name = name;
    }
    
	private static final Map<Byte, Status> lookup = new HashMap<Byte, Status>(); 
    static
    {
            for (Status r : EnumSet.allOf(Status.class))
                lookup.put(r.getValue(), r);
    }

    /**
     * Codes 3 to 8 have no constant, so they, like any other unknown byte, give null.
     */
    public static Status getStatus(byte value)
    {
		return lookup.get(value);
    }

}
