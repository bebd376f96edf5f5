// Stand-in for SmartFoxServer 2X (not the real product): a named value of a user, room or buddy, read back typed.
package com.smartfoxserver.v2.entities.variables;

public interface Variable {
	String getName();

	Object getValue();

	default Integer getIntValue() {
		return getValue() == null ? null : ((Number) getValue()).intValue();
	}

	default Double getDoubleValue() {
		return getValue() == null ? null : ((Number) getValue()).doubleValue();
	}

	default String getStringValue() {
		return (String) getValue();
	}

	default Boolean getBoolValue() {
		return (Boolean) getValue();
	}
}
