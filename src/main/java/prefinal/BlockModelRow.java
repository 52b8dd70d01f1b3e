/*
 * Row type for the prefinal block model reader and writer; with no setter, values go in through
 * getValues().
 */
package prefinal;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;

/**
 * One row of values keyed by column caption, in insertion order.
 */
@Getter
public class BlockModelRow {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
}
