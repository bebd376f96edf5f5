/*
 * Separates administrator accounts from ordinary game users. Each is paired with a byte code and a
 * readable name that toString returns, and getUserType finds the constant for a code.
 */
package com.ixvario.pokervelvet.entity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum UserType   {
	ADMIN ((byte) 0, "administrator"),
	GAME ((byte) 1, "game user");
	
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

	UserType(byte value, String name) {
        this.value = value;
        this.name = name;
    }
    
	private static final Map<Byte, UserType> lookup = new HashMap<Byte, UserType>(); 
    static
    {
            for (UserType r : EnumSet.allOf(UserType.class))
                lookup.put(r.getValue(), r);
    }

    /**
     * Gives null for any code other than 0 or 1.
     */
    public static UserType getUserType(byte value)
    {
		return lookup.get(value);
    }

}
