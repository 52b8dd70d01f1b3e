/*
 * Immutable description of one column: caption, value type, field width in bytes and decimal
 * precision. The reader builds it from a description line, and the writer formats its description
 * line from it.
 */
package parser;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor
public class BlockModelColumn {
    private final String caption; //название
    private final BlockModelColumnType type; // тип данных в строке и выборке
    private final int size; // Размер поля RIF. Формат - 'i 3'
    private final int precision; // Размер дробной части для float и double.
}
