/*
 * Immutable description of one column: its caption, value type, byte width and decimal precision.
 */
package prefinal;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor
public class BlockModelColumn {
    private final String caption;
    private final BlockModelColumnType type;
    private final int size;
    private final int precision;
}
