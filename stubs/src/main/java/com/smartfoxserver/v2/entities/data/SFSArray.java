// Stand-in for SmartFoxServer 2X (not the real product): a list of typed values, with JSON in and out.
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.List;

public class SFSArray implements ISFSArray {
	private final List<Object> data = new ArrayList<>();

	public static SFSArray newInstance() {
		return new SFSArray();
	}

	List<Object> elements() {
		return data;
	}

	public int size() {
		return data.size();
	}

	public void addNull() {
		data.add(null);
	}

	public void addInt(int value) {
		data.add(value);
	}

	public void addLong(long value) {
		data.add(value);
	}

	public void addUtfString(String value) {
		data.add(value);
	}

	public void addSFSObject(ISFSObject value) {
		data.add(value);
	}

	// a serializable object: its fields are written out
	public void addClass(Object value) {
		data.add(value);
	}

	public Object getElementAt(int index) {
		return data.get(index);
	}

	public ISFSObject getSFSObject(int index) {
		return (ISFSObject) data.get(index);
	}

	public String toJson() {
		return SFSObject.toJsonText(this);
	}

	public String toString() {
		return toJson();
	}
}
