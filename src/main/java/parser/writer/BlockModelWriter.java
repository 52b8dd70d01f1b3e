/*
 * Writes a block model in the layout the reader parses. writeHeaders emits the fixed header,
 * timestamped XML metadata padded to a METADATA_SIZE boundary, the column count with the VARIABLES
 * marker, and one fixed-width description line per column; writeRow then emits one fixed-width
 * record per call. Both methods iterate the same column map, so field order follows the map's
 * iteration order, and the map must not change between calls. writeHeaders also fills columnSizes,
 * which writeRow reads, so it must run first.
 */
package parser.writer;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import parser.BlockModelColumn;
import parser.BlockModelColumnType;
import parser.BlockModelFileConstants;
import parser.BlockModelRow;

/**
 * Класс вывода блочной модели.
 */
public class BlockModelWriter implements BlockModelFileConstants {

	/**
	 * Scratch space reused by alignedString and cleared at each call.
	 */
	private StringBuilder stringBuffer = new StringBuilder();
	/**
	 * Reused for every numeric value, little-endian to match the order in which the reader
	 * decodes.
	 */
	private ByteBuffer doubleBuffer = ByteBuffer.allocate(Double.BYTES).order(ByteOrder.LITTLE_ENDIAN); //Буфер для записи чисел
	private ByteBuffer floatBuffer = ByteBuffer.allocate(Float.BYTES).order(ByteOrder.LITTLE_ENDIAN);
	private final OutputStream outputStream; //Выходной поток
	private Charset metadataEncoding, dataEncoding; //Кодировки XML и данных
	/**
	 * Keyed by column id: rows are looked up by these ids, while each column's caption goes into
	 * the file.
	 */
	private Map<String, BlockModelColumn> columns; //Заголовки
	/**
	 * Filled by writeHeaders; if headers were not written, writeRow fails on this null map.
	 */
	private Map<String, Integer> columnSizes; //Размеры

	/**
	 * @param outputStream Выходной поток.
	 * @param columns Колонны - Ид и само Описание.
	 */
	public BlockModelWriter(OutputStream outputStream, Map<String, BlockModelColumn> columns) {
		this.outputStream = outputStream;
		this.columns = columns;
		metadataEncoding = Charset.forName(ENCODING_METADATA);
		dataEncoding = Charset.forName(ENCODING_DATA);
	}

	/**
	 * Записать заголовки.
	 * @throws Exception
	 */
	public void writeHeaders() throws Exception {
		//Заголовок
		byte[] header = BYTE_HEADER;
		outputStream.write(header);
		byte[] crlf = BYTE_CRLF;
		//Секция видимых данных
		String caption = XML_DEFAULT.replaceAll(
			XML_PLACEHOLDER_TIMESTAMP, String.format("%08x", new Date().getTime()));
		// The timestamp is the current epoch milliseconds as lowercase hexadecimal of at least
		// eight digits.
		byte[] metadata = caption.getBytes(metadataEncoding);
		outputStream.write(metadata);
		//Пустые байты и смещение к секции
		int paddingSize = METADATA_SIZE - (header.length + metadata.length) % METADATA_SIZE;
		byte[] padding = new byte[paddingSize];
        outputStream.write(padding);
        //Заголовок VARIABLES
        String columnsCount = String.valueOf(columns.size());
        // The count is left-aligned and blank-padded to COLUMN_COUNT_SIZE characters, so 3 becomes
        // "3   ", and the reader takes it from just before the marker. A count of more than four
        // digits would be cut.
        outputStream.write(alignedString(columnsCount, COLUMN_COUNT_SIZE, dataEncoding));
        byte[] variables = BYTE_VARIABLES;
        outputStream.write(variables);
		outputStream.write(crlf);
		//Переменные
		columnSizes = new HashMap<>();
		// Description lines follow the map's iteration order, and writeRow repeats that same order
		// for every record.
		for (Entry<String, BlockModelColumn> entry: columns.entrySet()) {
			String columnId = entry.getKey();
			//Получение данных
			BlockModelColumn column = entry.getValue();
			BlockModelColumnType columnType = column.getType();
			int valueSize = column.getSize(),
				precision = column.getPrecision();
			//Запоминание размера
			columnSizes.put(columnId, valueSize);
			//Название
			caption = column.getCaption();
			// A caption over 10 characters leaves the fixed field blank and is written after the
			// numbers with a '|' prefix, padded or cut to 256 characters. The reader then takes
			// the text after '|' in place of the blank field.
			boolean longCaption = caption.length() > 10;
			outputStream.write(alignedString(longCaption ? "" : caption, 10, dataEncoding));
			//Тип данных
			outputStream.write(columnType(columnType));
			//Размер фиксированной и дробной части
			outputStream.write(alignedInt(valueSize, 3));
			// Size and precision are right-aligned in three characters each, so 8 becomes "  8",
			// matching the reader's fixed character ranges.
			outputStream.write(alignedInt(precision, 3));
			//Длинное название
			if (longCaption) {
				//Имя переменной с префиксом '|'
				outputStream.write(alignedString('|' + caption, 256, dataEncoding));
			}
			//Конец строки
			outputStream.write(crlf);
		}
	}

	/**
	 * Записать строку.
	 * @param row Данные строки.
	 * @throws Exception
	 */
	public void writeRow(BlockModelRow row) throws Exception {
		//Запись данных построчно
		for (Entry<String, BlockModelColumn> entry: columns.entrySet()) {
			String columnId = entry.getKey();
			BlockModelColumn column = entry.getValue();
			// A missing value arrives as null: numeric columns then store NaN and string columns
			// store blanks.
			Object value = row.getValues().get(columnId);
			BlockModelColumnType columnType = column.getType();
			int valueSize = columnSizes.get(columnId);
			//Запись значения
			outputStream.write(value(
				value, columnType, valueSize, dataEncoding));
		}
		//Конец строки
		outputStream.write(BYTE_CRLF);
	}

	/**
	 * Записать строку, пробрасывая возникшее исключение без изменений.
	 * @param row
	 * @throws Exception
	 */
	public void writeRowUnchecked(BlockModelRow row) throws Exception {
		// Behaves exactly like writeRow: the caught throwable is rethrown unchanged.
		try {
			writeRow(row);
		} catch (Throwable throwable) {
			throw throwable;
		}
	}

	/**
	 * Формат типа данных.
	 * @param type
	 * @return
	 */
	private static byte columnType(BlockModelColumnType type) {
		// Returns the single type character written at position 10 of a description line.
		switch (type) {
			case FLOAT: return TYPE_FLOAT;
			case DOUBLE: return TYPE_DOUBLE;
			case STRING: return TYPE_STRING;
		}
		throw new UnsupportedOperationException();
	}

	/**
	 * Вытянуть целое число по правому краю.
	 * @param value
	 * @param bytes
	 * @return
	 */
	private byte[] alignedInt(int value, int bytes) {
		// Right-aligned with spaces to at least the given width; longer numbers are not cut.
		return String.format("%" + bytes + "d", value).getBytes();
	}

	/**
	 * Вытянуть строку согласно формата.
	 * @param value
	 * @param bytes
	 * @param encoding
	 * @return
	 */
	private byte[] alignedString(String value, int bytes, Charset encoding) {
		// Pads with spaces and cuts longer text, so the result has exactly the given number of
		// characters; in the single-byte ENCODING_DATA that is the same number of bytes.
		stringBuffer.setLength(0);
		stringBuffer.append(value);
		while (stringBuffer.length() < bytes) {
			stringBuffer.append(' ');
		}
		return stringBuffer.substring(0, bytes).getBytes(encoding);
	}

	/**
	 * Приведение значения согласно формата.
	 * @param value
	 * @param columnType
	 * @param valueSize
	 * @param stringEncoding
	 * @return
	 * @throws Exception
	 */
	private byte[] value(Object value, BlockModelColumnType columnType, int valueSize, Charset stringEncoding) throws Exception {
		switch (columnType) {
			case FLOAT: {
				// clear resets the position so each put writes from index 0.
				floatBuffer.clear();
				if (value instanceof Number)
					floatBuffer.putFloat(((Number) value).floatValue());
				else floatBuffer.putFloat(Float.NaN);
				// The four encoded bytes are copied to the field width: a wider field is padded
				// with zero bytes, and a narrower one keeps only the leading bytes. Values that
				// are not numbers are written as NaN.
				return Arrays.copyOf(floatBuffer.array(), valueSize);
			}
			case DOUBLE: {
				doubleBuffer.clear();
				if (value instanceof Number)
					doubleBuffer.putDouble(((Number) value).doubleValue());
				else doubleBuffer.putDouble(Double.NaN);
				// The same width rule applies to the eight encoded bytes of a double.
				return Arrays.copyOf(doubleBuffer.array(), valueSize);
			}
			case STRING: { 
				// Null becomes an all-blank field; any other non-String value makes the cast throw
				// ClassCastException.
				String str = value == null ? "" : (String) value;
				return alignedString(str, valueSize, stringEncoding);
			}
		}
		throw new UnsupportedOperationException();
	}
}
