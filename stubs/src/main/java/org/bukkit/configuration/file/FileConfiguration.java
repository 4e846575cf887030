// Stand-in for the Bukkit server API (stubs/): only the members that the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values and defaults as nested maps, reached by dotted paths such as "Options.Mysql.host". A value
 * that is not set is read from the defaults.
 */
public abstract class FileConfiguration {

	protected final Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private final Options options = new Options();

	public final class Options {

		private boolean copyDefaults;

		/** With true, saving writes every default whose path has no value of its own. */
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}

	public Options options() {
		return options;
	}

	private Object get(String path) {
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}

	public String getString(String path) {
		Object value = get(path);
		return value != null ? value.toString() : null;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	/** Sets the value; null removes it. */
	public void set(String path, Object value) {
		put(values, path, value);
	}

	public void addDefault(String path, Object value) {
		put(defaults, path, value);
	}

	public void createSection(String path) {
		put(values, path, new LinkedHashMap<String, Object>());
	}

	public abstract void save(File file) throws IOException;

	/** The values to be saved, the defaults added first where copyDefaults asks for it. */
	protected Map<String, Object> valuesToSave() {
		if (options.copyDefaults) {
			merge(defaults, values);
		}
		return values;
	}

	@SuppressWarnings("unchecked")
	private static Object find(Map<String, Object> map, String path) {
		Object node = map;
		for (String key : path.split("\\.")) {
			if (!(node instanceof Map)) {
				return null;
			}
			node = ((Map<String, Object>) node).get(key);
		}
		return node;
	}

	@SuppressWarnings("unchecked")
	private static void put(Map<String, Object> map, String path, Object value) {
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			Object child = map.get(keys[i]);
			if (!(child instanceof Map)) {
				if (value == null) {
					return;
				}
				child = new LinkedHashMap<String, Object>();
				map.put(keys[i], child);
			}
			map = (Map<String, Object>) child;
		}
		if (value == null) {
			map.remove(keys[keys.length - 1]);
		} else {
			map.put(keys[keys.length - 1], value);
		}
	}

	@SuppressWarnings("unchecked")
	private static void merge(Map<String, Object> from, Map<String, Object> into) {
		for (Map.Entry<String, Object> entry : from.entrySet()) {
			Object own = into.get(entry.getKey());
			if (entry.getValue() instanceof Map) {
				if (own == null) {
					own = new LinkedHashMap<String, Object>();
					into.put(entry.getKey(), own);
				}
				if (own instanceof Map) {
					merge((Map<String, Object>) entry.getValue(), (Map<String, Object>) own);
				}
			} else if (own == null) {
				into.put(entry.getKey(), entry.getValue());
			}
		}
	}
}
