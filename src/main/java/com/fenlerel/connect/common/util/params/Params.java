/*
 * Reads named parameters, each a key mapped to an array of strings, and converts them to typed
 * values. Subclasses supply only getParamKeys and getParamValues. Every typed getter goes through
 * getString, which takes the first value, treats missing or empty text as absent, then parses it
 * or falls back to a default. Factory methods wrap a request map, property files, a single pair or
 * a mutable Editable, and buildQuery turns any of them back into a URL query string.
 */
package com.fenlerel.connect.common.util.params;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.connect.common.util.UtilLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONArray;

/**
 * A class to standardize the parameters accepted by a single function
 */
public abstract class Params {

	/**
	 * A null t gives a bare IllegalArgumentException, an ApiErrorCode becomes an ApiException, and
	 * anything else becomes the exception message via String.valueOf.
	 */
	public static <T> T assertNotNull(T value, Object t) {
		if (value == null) {
			if (t == null) {
				throw new IllegalArgumentException();
			} else if (t instanceof ApiErrorCode) {
				throw new ApiException((ApiErrorCode) t);
			} else {
				throw new IllegalArgumentException(String.valueOf(t));
			}
		} else {
			return value;
		}
	}

	public String buildQuery() {
		Map<String, List<String>> params = new HashMap<>();
		for (String key : getParamKeys()) {
			// Every value of a key is kept, so a key with two values appears twice in the query.
			params.put(key, Arrays.asList(getParamValues(key)));
		}
		return buildQuery(params);
	}

	public final Boolean getBoolean(String key) {
		return getBoolean(key, null);
	}

	public Date getDate(DateFormat dateFormat, String key) throws ParseException {
		String dateString = getString(key);
		if (dateString == null) {
			return null;
		}
		// A ParseException propagates here, unlike in getDate(String, Date), which falls back to
		// its default.
		return dateFormat.parse(dateString);
	}

	public final Double getDouble(String key) {
		return getDouble(key, null);
	}

	public final <T extends Enum> T getEnum(Class<T> val, String key) {
		return getEnum(val, key, null);
	}

	public abstract Set<String> getParamKeys();

	public final String getParam(String key) {
		return getString(key);
	}

	public final File getFile(String key) {
		return getFile(key, null);
	}

	public final Float getFloat(String key) {
		return getFloat(key, null);
	}

	public final Integer getInt(String key) {
		return getInt(key, null);
	}

	public final Long getLong(String key) {
		return getLong(key, null);
	}

	/**
	 * Reads numbered pairs base-0-name/base-0-value, base-1-name/base-1-value and so on, stopping
	 * at the first index whose name is blank. For example, with base "h", h-0-name=a, h-0-value=1
	 * and no h-1-name, the result is {a=1}; rows after a gap are never read, and a repeated name
	 * keeps its last value.
	 */
	public Map<String, String> getMapFromTable(String base) {
		Map<String, String> map = new HashMap<>();
		for (int i = 0; ; i++) {
			String prefix = base + "-" + i;
			String name = getString(prefix + "-name", "").trim();
			String value = getString(prefix + "-value", "").trim();
			if (name.isEmpty()) {
				break;
			}
			map.put(name, value);
		}
		return map;
	}

	public final Map<String, String> getParamAsPropertiesMap(String paramName) {
		String value = getString(paramName, null);
		Map<String, String> map = new HashMap<>();
		if (value == null) {
			return map;
		}
		value = value.trim();

		Properties properties = new Properties();
		try {
			// The parameter text is parsed as .properties content, so "a=1\nb=2" gives {a=1, b=2}.
			// Any load failure yields an empty map.
			properties.load(new InputStreamReader(new ByteArrayInputStream(value.getBytes("UTF-8")), "UTF-8"));
		} catch (Throwable e) {
			return map;
		}

		for (Object key : properties.keySet()) {
			String keyString = String.valueOf(key);
			String valueString = properties.getProperty(keyString);
			map.put(keyString, valueString);
		}
		return map;
	}

	public final List<String> getParamNamesWithPreffix(String prefix) {
		List<String> list = new ArrayList<>();
		for (String key : getParamKeys()) {
			if (key.startsWith(prefix)) {
				list.add(key);
			}
		}
		return list;
	}

	public List<String> getParamValuesFromJsonArray(String name) {
		try {
			String param = getString(name);
			if (param == null) {
				return new ArrayList<>();
			}
			// The parameter must be JSON array text; ["x",2] gives ["x","2"]. Parse errors are
			// rethrown unchanged through sneakyThrow.
			JSONArray array = new JSONArray(param);
			List<String> values = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				values.add(String.valueOf(array.get(i)));
			}
			return values;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public abstract String[] getParamValues(String key);

	public final List<String> getParamValuesFromList(String name, String separator, boolean trim) {
		return getParamValuesFromList(name, separator, trim, false);
	}

	public String getRequiredString(String key) {
		String s = getParam(key);
		// Whitespace-only text counts as missing, and the returned value is trimmed.
		if (s == null || s.trim().isEmpty()) {
			throw new IllegalArgumentException("Required field '" + key + "' is missing");
		}
		return s.trim();
	}

	public final String getString(String key) {
		return getString(key, null);
	}

	public Map<String, String> getStringValues() {
		Map<String, String> map = new HashMap<>();
		for (String key : getParamKeys()) {
			// Only the first value of each key is kept.
			map.put(key, getParam(key));
		}
		return map;
	}

	public List<String> getStrings(String name) {
		String[] paramValues = getParamValues(name);
		if (paramValues == null) {
			return new ArrayList<>();
		}
		// Arrays.asList gives a fixed-size list backed by the array, so adding to it throws
		// UnsupportedOperationException.
		return Arrays.asList(paramValues);
	}

	public static class Editable extends Params {

		private Map<String, List<String>> params = new HashMap<>();

		public Editable add(String key, Object value) {
			// Null values are ignored. Repeated adds for one key append values in call order, each
			// stored as String.valueOf.
			if (value == null)
				return this;
			List<String> list = params.get(key);
			if (list == null) {
				list = new ArrayList<>();
			}
			list.add(String.valueOf(value));
			params.put(key, list);
			return this;
		}

		public Editable replaceValue(String key, String valueString) {
			params.remove(key);
			// Passing null removes the key entirely, because add ignores null.
			add(key, valueString);
			return this;
		}

		public void clear() {
			params.clear();
		}

		public Map<String, List<String>> getMap() {
			// This is the live backing map, so changes to it change this Params.
			return params;
		}

		@Override
		public Set<String> getParamKeys() {
			return params.keySet();
		}

		@Override
		public String[] getParamValues(String key) {
			if (params.containsKey(key)) {
				List<String> stringList = params.get(key);
				return stringList.toArray(new String[stringList.size()]);
			} else {
				// A missing key gives an empty array, which getString treats as absent.
				return new String[0];
			}
		}
	}

	public static Editable editable(Map<String, String[]> map) {
		Editable editable = editable();
		for (String key : map.keySet()) {
			String[] strings = map.get(key);
			for (String string : strings) {
				editable.add(key, string);
			}
		}
		return editable;
	}

	public static Editable editable() {
		return new Editable();
	}

	public final Boolean getBoolean(String key, Boolean defaultValue) {
		// The default goes through getString as text and is parsed back. So getBoolean("x", true)
		// with no "x" yields true, while text such as "yes" yields false because parseBoolean
		// accepts only "true", ignoring case.
		String valueString = getString(key, defaultValue == null ? null : defaultValue.toString());
		if (valueString == null) {
			return defaultValue;
		}
		return Boolean.parseBoolean(valueString);
	}

	public final Double getDouble(String key, Double defaultValue) {
		String valueString = getString(key, defaultValue == null ? null : defaultValue.toString());
		if (valueString == null) {
			return defaultValue;
		}
		// Malformed text throws NumberFormatException; unlike getEnum, nothing catches it.
		return Double.parseDouble(valueString);
	}

	public final <T extends Enum> T getEnum(Class<T> val, String key, T defaultValue) {
		try {

			String declaredMethod = getString(key, defaultValue == null ? null : defaultValue.name());
			if (declaredMethod == null) {
				return defaultValue;
			}
			// Constants come from the enum's static values() method through reflection. Names must
			// match exactly, case included, and an unknown name or any reflection failure yields
			// the default.
			T[] invoke = (T[]) val.getDeclaredMethod("values").invoke(null);
			for (T t : invoke) {
				if (t.name().equals(declaredMethod)) {
					return t;
				}
			}
		} catch (Throwable e) {
			return defaultValue;
		}
		return defaultValue;
	}

	public final File getFile(String key, File defaultValue) {
		String path = getString(key);
		if (path == null) {
			return defaultValue;
		} else {
			return new File(path);
		}
	}

	public final Float getFloat(String key, Float defaultValue) {
		String valueString = getString(key, defaultValue == null ? null : defaultValue.toString());
		if (valueString == null) {
			return defaultValue;
		}
		return Float.parseFloat(valueString);
	}

	public final Integer getInt(String key, Integer defaultValue) {
		String valueString = getString(key, defaultValue == null ? null : defaultValue.toString());
		if (valueString == null) {
			return defaultValue;
		}
		// parseInt rejects text such as "12.0" with a NumberFormatException.
		return Integer.parseInt(valueString);
	}

	public final Long getLong(String key, Long defaultValue) {
		String valueString = getString(key, defaultValue == null ? null : defaultValue.toString());
		if (valueString == null) {
			return defaultValue;
		}
		return Long.parseLong(valueString);
	}

	public final List<String> getParamValuesFromList(String key, String separator, boolean trim,
													 boolean returnNullIfEmptyList) {
		String paramValue = getString(key, null);
		if (paramValue == null) {
			return !returnNullIfEmptyList ? new ArrayList<>() : null;
		}
		// String.split treats the separator as a regular expression and empty pieces are dropped.
		// With "," and trim, "a, b,,c" gives [a, b, c], while a separator such as "|" would need
		// escaping.
		String[] split = paramValue.split(separator);
		List<String> list = new ArrayList<>();
		for (String string : split) {
			if (trim) {
				string = string.trim();
			}
			if (string.length() == 0) {
				continue;
			}
			list.add(string);
		}
		return list;
	}

	public final String getString(String key, String defaultValue) {
		String[] paramValues = getParamValues(key);
		String first;
		// Only the first value counts. A null array, an empty array or an empty first string all
		// return the default.
		if (paramValues == null || paramValues.length == 0) {
			first = null;
		} else {
			first = paramValues[0];
		}
		if (first == null || first.isEmpty()) {
			return defaultValue;
		}
		return first;
	}

	public final boolean hasParam(String key) {
		return getString(key, null) != null;
	}

	public final Date getDate(String key) {
		return getDate(key, null);
	}

	public final Date getDate(String key, Date defaultValue) {
		// The pattern with a time is tried first because DateFormat.parse accepts a leading match.
		// The date-only pattern would also accept text that has a time and silently drop the time.
		String[] dateFormats = new String[]{"yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
		String dateString = getString(key, null);
		if (dateString == null) {
			return defaultValue;
		}
		for (String dateFormatString : dateFormats) {
			DateFormat dateFormat = new SimpleDateFormat(dateFormatString);
			try {
				Date date = dateFormat.parse(dateString);
				return date;
			} catch (ParseException e) {
				continue;
			}
		}
		return defaultValue;
	}

	public static String buildQuery(Map<String, List<String>> values) {
		try {
			StringBuilder query = new StringBuilder();

			for (String name : values.keySet()) {
				List<String> list = values.get(name);
				for (String value : list) {

					// Null values are skipped, names are appended without encoding, and an empty
					// map gives "".
					if (value == null) {
						continue;
					}

					query.append(query.length() == 0 ? "" : "&");
					query.append(name)
							.append("=")
							.append(URLEncoder.encode(value, "UTF-8"));
				}
			}

			return query.toString();
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static Params fromProperties(File file) {
		try (FileInputStream is = new FileInputStream(file)) {
			Properties properties = new Properties();
			properties.load(new InputStreamReader(is, "UTF-8"));
			return fromProperties(properties);
		} catch (Throwable e) {
			// Any failure, including a missing file, is logged and null returned, so callers must
			// check the result.
			UtilLogger.log("could not load properties file ", file.getName());
			return null;
		}

	}

	public static Params fromProperties(Properties properties) {
		Map<String, List<String>> map = new HashMap<>();
		for (Enumeration keys = properties.keys(); keys.hasMoreElements(); ) {
			String key = String.valueOf(keys.nextElement());
			// Properties hold one value per key, so each list has exactly one element.
			map.put(key, Arrays.asList(properties.getProperty(key)));
		}
		return simple(map);
	}

	public List<Long> getAsLongArray(String key) {
		String[] strings = Optional.ofNullable(getParamValues(key)).orElse(new String[0]);
		// Long.valueOf throws NumberFormatException on any non-numeric value.
		return Stream.of(strings).map(Long::valueOf).collect(Collectors.toList());
	}

	public static Params empty() {
		return simple(new HashMap<>());
	}

	public static Params fromRequest(Map<String, String[]> map) {
		// Wraps the given map itself rather than a copy, so later changes to it show through.
		return new Params() {

			@Override
			public Set<String> getParamKeys() {
				return map.keySet();
			}

			@Override
			public String[] getParamValues(String key) {
				return map.get(key);
			}

			@Override
			public String toLoggableString() {
				StringBuilder builder = new StringBuilder();
				for (String key : map.keySet()) {
					builder
							.append(key)
							.append(" = ")
							.append(Arrays.asList(map.get(key)))
							.append("\n");
				}
				return builder.toString();
			}
		};
	}

	public final Boolean getBooleanOrThrow(String key, Object t) {
		Boolean boolean1 = getBoolean(key, null);
		return assertNotNull(boolean1, t);
	}

	public final Double getDoubleOrThrow(String key, Object t) {
		Double boolean1 = getDouble(key, null);
		return assertNotNull(boolean1, t);
	}

	public final <T extends Enum> T getEnumOrThrow(Class<T> val, String key, Object t) {
		T value = getEnum(val, key, null);
		return assertNotNull(value, t);
	}

	public final Float getFloatOrThrow(String key, Object t) {
		Float value = getFloat(key, null);
		return assertNotNull(value, t);
	}

	public final Integer getIntOrThrow(String key, Object t) {
		Integer value = getInt(key, null);
		return assertNotNull(value, t);
	}

	public final Long getLongOrThrow(String key, Object t) {
		Long value = getLong(key, null);
		return assertNotNull(value, t);
	}

	public final String getStringOrThrow(String key, Object t) {
		String value = getString(key, null);
		return assertNotNull(value, t);
	}

	/**
	 * Only the given key has a value; every other name gets an empty array.
	 */
	public static Params keyValue(final String key, final String value) {
		return new Params() {
			@Override
			public String[] getParamValues(String requestName) {
				if (requestName.equals(key)) {
					return new String[] { value };
				} else {
					return new String[0];
				}
			}

			@Override
			public Set<String> getParamKeys() {
				return new HashSet<>(Arrays.asList(key));
			}
		};
	}

	public String toLoggableString() {
		return getClass().getSimpleName();
	}

	/**
	 * A null or non-numeric string returns the fallback l instead of throwing.
	 */
	public static long parseLong(String str, long l) {
		if (str == null) {
			return l;
		}
		try {
			return Long.parseLong(str);
		} catch (NumberFormatException e) {
			return l;
		}
	}

	// Rethrows any throwable, checked ones included, without wrapping it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased, so this cast checks nothing and a checked exception escapes without a
		// throws clause. The RuntimeException return type lets callers write "throw
		// sneakyThrow(e)".
		throw (T) thrown;
	}

	// Simple wrapper for a map (String -> List of Strings)
	public static Params simple(Map<String, List<String>> map) {
		// Wraps the map without copying it. A missing key gives null, which getString treats as
		// absent.
		return new Params() {
			@Override
			public String[] getParamValues(String requestName) {
				List<String> list = map.get(requestName);
				return list == null ? null : list.toArray(new String[list.size()]);
			}

			@Override
			public Set<String> getParamKeys() {
				return map.keySet();
			}
		};
	}
}
