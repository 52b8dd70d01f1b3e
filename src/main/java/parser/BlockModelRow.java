/*
 * One row of a block model file, as written by BlockModelWriter and read back by BlockModelReader.
 */
package parser;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;

/**
 * Строка блочной модели: значения по названию колонки, в порядке добавления.
 */
@Getter
public class BlockModelRow {
	/**
	 * The getter returns this live map, so callers can also fill it directly.
	 */
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	/**
	 * Boxes the value as a Double and replaces any earlier value under the caption.
	 */
	public void setValue(String caption, double value) {
		values.put(caption, value);
	}
}
