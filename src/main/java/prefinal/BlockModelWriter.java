/*
 * Writes a block model file in the layout the reader parses. writeHeaders emits the signature, the
 * timestamped XML metadata, zero padding, the column count, the variables marker and one
 * description line per column, and records each column's byte width. writeRow then writes one
 * record per call: a fixed-width field per column, then a line break. Both iterate the same column
 * map, so its iteration order fixes the column order in the file and must stay the same between
 * calls. writeHeaders must run before writeRow, because columnSizes is built there.
 */
package prefinal;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Записывает блочную модель в поток: заголовок, метаданные, описания колонок и строки данных.
 */
public class BlockModelWriter implements BlockModelFileConstants {
	private final OutputStream outputStream;
	
	private Charset metadataEncoding, dataEncoding;
	private Map<String, BlockModelColumn> columns;
	/**
	 * Byte width per column key; null until writeHeaders fills it.
	 */
	private Map<String, Integer> columnSizes;
	
	/**
	 * Scratch buffer reused by every alignedString call.
	 */
	private StringBuilder stringBuffer = new StringBuilder();

	/**
	 * Scratch buffers for one little-endian value, matching the reader's decoding.
	 */
	private ByteBuffer doubleBuffer = ByteBuffer.allocate(Double.BYTES).order(ByteOrder.LITTLE_ENDIAN);
	private ByteBuffer floatBuffer = ByteBuffer.allocate(Float.BYTES).order(ByteOrder.LITTLE_ENDIAN);

	public BlockModelWriter(OutputStream outputStream, Map<String, BlockModelColumn> columns) {
		this.outputStream = outputStream;
		this.columns = columns;
		metadataEncoding = Charset.forName(ENCODING_METADATA);
		dataEncoding = Charset.forName(ENCODING_DATA);
	}
	
	public void writeHeaders() throws Exception {
		byte[] header = BYTE_HEADER;
		outputStream.write(header);
		
		byte[] crlf = BYTE_CRLF;
		byte[] metadata;
		{
			String caption = XML_DEFAULT;
			// Inserts the current time in milliseconds as at least eight lowercase hex digits;
			// replaceAll reads the placeholder as a regex, which has no special characters.
			caption = caption.replaceAll(XML_PLACEHOLDER_TIMESTAMP, String.format("%08x", new Date().getTime()));
			metadata = caption.getBytes(metadataEncoding);
		}
		outputStream.write(metadata);
		
		// When the sum is already a multiple, a whole extra block of zeros is written; a sum of
		// 342 gives 7850 bytes.
		int paddingSize = METADATA_SIZE - (header.length + metadata.length) % METADATA_SIZE;
		byte[] padding = new byte[paddingSize];
		outputStream.write(padding);
		
		// count columns
		{
			String columnsCount = String.valueOf(columns.size());
			// Space-padded to four bytes for the reader to trim; counts of 10000 or more lose
			// digits.
			outputStream.write(alignedString(columnsCount, COLUMN_COUNT_SIZE, dataEncoding));
		}
		
		{ // BYTE_VARIABLES
			byte[] variables = BYTE_VARIABLES;
			outputStream.write(variables);
			outputStream.write(crlf);
		}
		
		columnSizes = new HashMap<String, Integer>();
		// The map's iteration order becomes the column order the reader sees.
		for (Map.Entry<String, BlockModelColumn> entry: columns.entrySet()) {
			String columnId = entry.getKey();
			BlockModelColumn column = entry.getValue();
			BlockModelColumnType columnType = column.getType();
			
			int valueSize = column.getSize();
			int precision = column.getPrecision();
			columnSizes.put(columnId, valueSize);
			
			String caption = column.getCaption();
			// Longer captions leave the fixed field blank and follow the precision as '|' plus the
			// caption, padded or cut to 256 characters.
			boolean longCaption = caption.length() > 10;
			outputStream.write(alignedString(longCaption?"":caption, 10, dataEncoding));
			
			outputStream.write(columnType(columnType));
			// Right-aligned in three characters, so a size of 8 becomes two spaces then 8.
			outputStream.write(alignedInt(valueSize, 3));
			outputStream.write(alignedInt(precision, 3));
			
			if (longCaption)
				outputStream.write(alignedString('|'+caption, 256, dataEncoding));
			
			outputStream.write(crlf);
		}
	}
	
	/**
	 * A null value becomes NaN in numeric columns and blanks in string columns.
	 */
	public void writeRow(BlockModelRow row) throws Exception {
		for (Map.Entry<String, BlockModelColumn> entry: columns.entrySet()) {
			String columnId = entry.getKey();
			BlockModelColumn column = entry.getValue();
			Object value = row.getValues().get(columnId);
			BlockModelColumnType columnType = column.getType();
			int valueSize = columnSizes.get(columnId);
			outputStream.write(value(value, columnType, valueSize, dataEncoding));
		}
		
		outputStream.write(BYTE_CRLF);
	}
	

	
	/** Пишет строку блочной модели. */
	public void writeRowUnchecked(BlockModelRow row) throws Exception {
		try {
			writeRow(row);
		} catch (Throwable ex) {
			throw ex;
		}
	}

	/**
	 * Gives the character the reader expects at index 10 of a description line.
	 */
	private static byte columnType(BlockModelColumnType type) {
		switch(type) {
			case FLOAT: return TYPE_FLOAT;
			case DOUBLE: return TYPE_DOUBLE;
			case STRING: return TYPE_STRING;
			default:
				throw new UnsupportedOperationException();
		}
	}

	/**
	 * Encodes with the platform default charset, unlike the string fields.
	 */
	private byte[] alignedInt(int value, int bytes) {
		return  String.format("%"+bytes+"d", value).getBytes();
	}

	/**
	 * @param value should have a length less than {@code bytes}
	 * @param bytes number of bytes to use
	 */
	private byte[] alignedString(String value, int bytes, Charset encoding) {
		stringBuffer.setLength(0);
		stringBuffer.append(value);
		while (stringBuffer.length() < bytes)
			stringBuffer.append(' ');

		return stringBuffer.substring(0, bytes).getBytes(encoding);
	}

	/**
	 * Numbers go in as little-endian values and any non-Number as NaN. A non-String value in a
	 * string column throws ClassCastException.
	 */
	private byte[] value(Object value, BlockModelColumnType columnType, int valueSize, Charset stringEncoding) throws Exception {
		switch (columnType) {
			case FLOAT:
			    floatBuffer.clear();
			    if (value instanceof Number)
				floatBuffer.putFloat(((Number) value).floatValue());
			    else
				floatBuffer.putFloat(Float.NaN);

			    // A float column of size 6 gets the 4 value bytes plus two zero bytes; size 2
			    // keeps only the first two.
			    return Arrays.copyOf(floatBuffer.array(), valueSize);

			case DOUBLE:
			    doubleBuffer.clear();
			    if (value instanceof Number)
				doubleBuffer.putDouble(((Number) value).doubleValue());
			    else
				doubleBuffer.putDouble(Double.NaN);

			    return Arrays.copyOf(doubleBuffer.array(), valueSize);
			case STRING:
			    String str = value==null?"":(String) value;

			    return alignedString(str, valueSize, stringEncoding);
			default:
				throw new UnsupportedOperationException();
		}
	}
	
}
