// Stand-in for SmartFoxServer 2X (not the real product): a user variable (a null value deletes it).
package com.smartfoxserver.v2.entities.variables;

public class SFSUserVariable implements UserVariable {
	private final String name;
	private final Object value;
	private final boolean hidden;

	public SFSUserVariable(String name, Object value) {
		this(name, value, false);
	}

	public SFSUserVariable(String name, Object value, boolean hidden) {
		this.name = name;
		this.value = value;
		this.hidden = hidden;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public boolean isHidden() {
		return hidden;
	}
}
