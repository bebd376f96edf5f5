// Stand-in for SmartFoxServer 2X (not the real product): a map of typed values, with JSON in (console
// input, byte arrays as base64 strings) and out (console output; byte arrays are shown by their length).
package com.smartfoxserver.v2.entities.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SFSObject implements ISFSObject {
	private static final ObjectMapper JSON = new ObjectMapper();

	private final Map<String, Object> data = new LinkedHashMap<>();

	public static SFSObject newInstance() {
		return new SFSObject();
	}

	public static SFSObject newFromJsonData(String json) {
		try {
			return (SFSObject) fromJson(JSON.readTree(json));
		} catch (Exception e) {
			throw new IllegalArgumentException("Bad JSON object: " + json, e);
		}
	}

	public boolean containsKey(String key) {
		return data.containsKey(key);
	}

	public int size() {
		return data.size();
	}

	public void putBool(String key, boolean value) {
		data.put(key, value);
	}

	public void putInt(String key, int value) {
		data.put(key, value);
	}

	public void putLong(String key, long value) {
		data.put(key, value);
	}

	public void putUtfString(String key, String value) {
		data.put(key, value);
	}

	public void putByteArray(String key, byte[] value) {
		data.put(key, value);
	}

	public void putIntArray(String key, Collection<Integer> value) {
		data.put(key, value == null ? null : new ArrayList<>(value));
	}

	public void putSFSObject(String key, ISFSObject value) {
		data.put(key, value);
	}

	public void putSFSArray(String key, ISFSArray value) {
		data.put(key, value);
	}

	public Boolean getBool(String key) {
		return (Boolean) data.get(key);
	}

	public Integer getInt(String key) {
		// Any stored Number is narrowed with intValue, so a Long of 3000000000 comes back as
		// -1294967296, whereas SmartFoxServer 2X casts the stored value to Integer and fails on a
		// Long.
		Number n = (Number) data.get(key);
		return n == null ? null : n.intValue();
	}

	public Long getLong(String key) {
		Number n = (Number) data.get(key);
		return n == null ? null : n.longValue();
	}

	public Double getDouble(String key) {
		Number n = (Number) data.get(key);
		return n == null ? null : n.doubleValue();
	}

	public String getUtfString(String key) {
		return (String) data.get(key);
	}

	// console input carries a byte array as a base64 string
	public byte[] getByteArray(String key) {
		Object value = data.get(key);
		// A string value is base64-decoded here, and an invalid one throws
		// IllegalArgumentException; SmartFoxServer 2X does no such decoding and gives back only a
		// stored byte array.
		return value instanceof String ? java.util.Base64.getDecoder().decode((String) value) : (byte[]) value;
	}

	public ISFSObject getSFSObject(String key) {
		return (ISFSObject) data.get(key);
	}

	public ISFSArray getSFSArray(String key) {
		return (ISFSArray) data.get(key);
	}

	public String toJson() {
		return toJsonText(this);
	}

	public String toString() {
		return toJson();
	}

	static String toJsonText(Object value) {
		try {
			return JSON.writeValueAsString(toPlain(copy(value)));
		} catch (Exception e) {
			return String.valueOf(value);
		}
	}

	// a copy as the client receives it: addClass objects become objects of their fields
	public static SFSObject copyOf(ISFSObject value) {
		return (SFSObject) copy(value);
	}

	// host use: a value of any type the host forwards (variables)
	public void put(String key, Object value) {
		data.put(key, value);
	}

	private static Object copy(Object value) {
		if (value instanceof SFSObject) {
			SFSObject o = new SFSObject();
			((SFSObject) value).data.forEach((k, v) -> o.data.put(k, copy(v)));
			return o;
		}
		if (value instanceof SFSArray || value instanceof Collection) {
			SFSArray a = new SFSArray();
			for (Object v : value instanceof SFSArray ? ((SFSArray) value).elements() : (Collection<?>) value) {
				a.elements().add(copy(v));
			}
			return value instanceof SFSArray ? a : a.elements();
		}
		if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String || value instanceof byte[]) {
			return value;
		}
		if (value instanceof Enum) {
			return value.toString();
		}
		SFSObject fields = new SFSObject();
		for (Class<?> c = value.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && f.trySetAccessible()) {
					try {
						fields.data.put(f.getName(), copy(f.get(value)));
					} catch (IllegalAccessException e) {
						fields.data.put(f.getName(), null);
					}
				}
			}
		}
		return fields;
	}

	// plain maps and lists of a copy, for Jackson
	private static Object toPlain(Object value) {
		if (value instanceof SFSObject) {
			Map<String, Object> map = new LinkedHashMap<>();
			((SFSObject) value).data.forEach((k, v) -> map.put(k, toPlain(v)));
			return map;
		}
		if (value instanceof SFSArray || value instanceof Collection) {
			List<Object> list = new ArrayList<>();
			for (Object v : value instanceof SFSArray ? ((SFSArray) value).elements() : (Collection<?>) value) {
				list.add(toPlain(v));
			}
			return list;
		}
		return value instanceof byte[] ? "byte[" + ((byte[]) value).length + "]" : value;
	}

	private static Object fromJson(JsonNode node) {
		if (node.isObject()) {
			SFSObject o = new SFSObject();
			node.fields().forEachRemaining(e -> o.data.put(e.getKey(), fromJson(e.getValue())));
			return o;
		}
		if (node.isArray()) {
			SFSArray a = new SFSArray();
			node.forEach(n -> a.elements().add(fromJson(n)));
			return a;
		}
		if (node.isInt()) {
			return node.intValue();
		}
		if (node.isIntegralNumber()) {
			return node.longValue();
		}
		if (node.isNumber()) {
			return node.doubleValue();
		}
		if (node.isBoolean()) {
			return node.booleanValue();
		}
		return node.isNull() ? null : node.asText();
	}
}
