/*
 * Parses a block model file sequentially from an InputStream through a 1 MiB buffer. readHeaders
 * must run first: it checks the signature, skips the metadata up to the variables marker, takes
 * the column count from the bytes before it and parses one fixed-layout description line per
 * column. It then sums the column widths into rowSize, which readRow uses to cut and decode each
 * fixed-width record. rows() wraps readRow as a lazy iterator, and read(File) chains these steps
 * into a Stream that closes the file when the stream is closed. Every read moves the one shared
 * buffer position.
 */
package prefinal;

import com.google.common.base.Preconditions;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Streams;
import com.google.common.io.Closeables;
import com.google.common.primitives.Bytes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.stream.Stream;

/**
 * Читает блочную модель из потока: заголовок, метаданные, описания колонок и строки данных.
 */
public class BlockModelReader implements BlockModelFileConstants {
	private final InputStream inputStream;
	
	/**
	 * readBuffer holds the last chunk read; offset is the next unread index and length the count
	 * of valid bytes, or -1 once the stream has ended.
	 */
	private byte[] readBuffer;
	private int offset, length;
	
	/**
	 * Reused by find to collect the bytes it consumes; reset on each call.
	 */
	private ByteArrayOutputStream findBuffer;
	
	/**
	 * Размер строки в байтах, вычисляется по {@link #columns}.
	 */
	private int rowSize;
	
	/**
	 * Число прочитанных колонок
	 */
	private int columnCount;
	
	/**
	 * Filled by readHeaders in file order; null until then.
	 */
	private BlockModelColumn[] columns;

	/**
	 * Конструктор просто устанавливает поля. Заголовки читаются
	 * в {@link #readHeaders()}
	 * @param inputStream
	 */
	public BlockModelReader(InputStream inputStream) {
		this.inputStream = inputStream;
		
		
		findBuffer = new ByteArrayOutputStream();
		readBuffer = new byte[1024*1024];
	}
	
	/**
	 * Ищет позицию массива target в array.
	 */
	public static int indexOf(byte[] array, byte[] target) {
		Preconditions.checkNotNull(array, "array");
		Preconditions.checkNotNull(target, "target");
		return indexOf(array, 0, array.length, target);
	}

    /**
     * Naive scan that treats len as an exclusive end index, not a count from offset. An empty
     * target returns 0. Example: array {1,2,3,2,3}, offset 0, len 5, target {2,3} returns 1.
     */
    public static int indexOf(byte[] array, int offset, int len, byte[] target) {
        Preconditions.checkNotNull(array, "array");
        Preconditions.checkNotNull(target, "target");
        if (target.length == 0) {
            return 0;
        }

        outer:
        for (int i = offset; i < len - target.length + 1; i++) {
            for (int j = 0; j < target.length; j++) {
                if (array[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
	
	/**
	 * Starting with offset and length both 0, the first call triggers a read. After read returns
	 * -1, the recursive call sees offset 0, which is not below -1, and length -1, so it returns
	 * null, as do all later calls.
	 */
	private Byte next() throws IOException {
		if (offset < length)
			return readBuffer[offset++];
		else if (length != -1) {
			length = inputStream.read(readBuffer);
			offset = 0;
			return next();
		} else
			return null;
	}
	
	/**
	 * Returns every byte consumed, including the match. With skip false it stops at the first
	 * mismatching byte, so the result equals pattern only if the stream continues with it. With
	 * skip true a mismatch restarts matching from the pattern's first byte.
	 */
	private byte[] find(byte[] pattern, boolean skip) throws IOException {
		int i = 0;
		findBuffer.reset();
		while (i < pattern.length) {
			Byte b = next();
			if (b == null) // stream end
				break;
			
			findBuffer.write(b);
			
			if (b == pattern[i])
				i++;
			else if (!skip)
				return findBuffer.toByteArray();
			else
				i = 0;
		}
		
		return findBuffer.toByteArray();
	}
	
	/**
	 * Читаем заголовки: сигнатуру файла, метаданные, число колонок и описания колонок.
	 */
	public void readHeaders() throws Exception {
		byte[] header = find(BYTE_HEADER, false);
		if (!Arrays.equals(header, BYTE_HEADER))
			throw new IllegalStateException("Invalid file header");
		
		// Collects the metadata, padding, column count and marker; if the stream ends first, the
		// marker is absent and the check below fails.
		byte[] metadataAndVariables = find(BYTE_VARIABLES, true);
		if  (Bytes.indexOf(metadataAndVariables, BYTE_VARIABLES) == -1)
			throw new IllegalStateException("Invalid variable header");
		
		// The count is read backwards from the end of the collected bytes: with a nine-byte marker
		// and 8201 collected bytes, it starts at index 8188.
		int columnIndex = metadataAndVariables.length-BYTE_VARIABLES.length-COLUMN_COUNT_SIZE;
		byte[] columnCountBytes = new byte[COLUMN_COUNT_SIZE];
		System.arraycopy(metadataAndVariables, columnIndex, columnCountBytes, 0, COLUMN_COUNT_SIZE);
		String columnCountStr = new String(columnCountBytes, ENCODING_METADATA);
		// trim drops the writer's space padding; non-digits throw NumberFormatException.
		columnCount = Integer.parseInt(columnCountStr.trim());
		
		byte[] crlf = find(BYTE_CRLF, false);
		if (!Arrays.equals(crlf, BYTE_CRLF))
			throw new IllegalStateException("After variables must be line break");
		
		columns = new BlockModelColumn[columnCount];
		for (int i=0; i<columnCount; i++) {
			// The layout is a 10-character caption, the type character at index 10, size at 11 to
			// 13, precision at 14 to 16, and optionally '|' followed by a long caption.
			byte[] variable = find(BYTE_CRLF, true);
			// Drops the trailing line break; lines shorter than 17 characters make the substring
			// calls below throw.
			String variableLine = new String(variable, 0, variable.length-BYTE_CRLF.length, ENCODING_DATA);
			String caption = variableLine.substring(0, 10).trim();
			
			BlockModelColumnType type; {
				char typeChar = variableLine.charAt(10);
				switch (typeChar) {
					case TYPE_DOUBLE: type = BlockModelColumnType.DOUBLE; break;
					case TYPE_FLOAT: type = BlockModelColumnType.FLOAT; break;
					case TYPE_STRING: type = BlockModelColumnType.STRING; break;
					default:
						throw new UnsupportedOperationException("Data type "+typeChar+" unsupported");
				}
			}
			
			int size = Integer.parseInt(variableLine.substring(11, 14).trim());
			int precision = Integer.parseInt(variableLine.substring(14, 17).trim());
			
			// A long caption after '|' replaces the fixed one, which the writer leaves blank in
			// that case.
			if (variableLine.length() > 17 && variableLine.charAt(17) == '|')
				caption = variableLine.substring(18).trim();
			
			BlockModelColumn column = new BlockModelColumn(caption, type, size, precision);
			columns[i] = column;
		}
		
		// Byte width of one record without its line break; columns of 8, 4 and 20 bytes give 32.
		rowSize = Stream.of(columns).mapToInt(column -> column.getSize()).sum();
	}

	/**
	 * Every iterator shares this reader's stream position, so rows already consumed are not
	 * returned again. Checked exceptions are rethrown wrapped in RuntimeException.
	 */
	public Iterator<BlockModelRow> rows() {
		Iterator<BlockModelRow> iterator = new AbstractIterator<BlockModelRow>() {
			@Override protected BlockModelRow computeNext() {
				try {
					BlockModelRow row = readRow();
					return row == null ? endOfData() : row;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		return iterator;
	}

	/**
	 * Returns null only when the stream is already at its end; a stream that ends partway through
	 * a record throws. Needs rowSize and columns from readHeaders.
	 */
	public BlockModelRow readRow() throws Exception {
		{
			byte[] rowBytes = new byte[rowSize];
			{
				int len = 0;
				Byte b;
				while (len < rowSize && (b = next()) != null)
					rowBytes[len++] = b;
				
				if (len == 0)
					return null;
				else if (len < rowSize)
					throw new IllegalStateException("Unexpected row end");
			}
	
			int offset = 0;
			BlockModelRow row = new BlockModelRow();
			for (int i = 0; i < columnCount; i++) {
				BlockModelColumn column = columns[i];
				int size = column.getSize();
				BlockModelColumnType type = column.getType();
				// Numeric fields are little-endian and read from the start of their slice; a FLOAT
				// or DOUBLE column narrower than 4 or 8 bytes makes the get throw
				// BufferUnderflowException, and extra bytes are ignored.
				ByteBuffer byteBuffer = ByteBuffer.wrap(rowBytes, offset, size).order(ByteOrder.LITTLE_ENDIAN);
				Object value;
				switch (type) {
					case FLOAT:
						value = byteBuffer.getFloat();
						break;
					case DOUBLE:
						value = byteBuffer.getDouble();
						break;
					case STRING:
						/* trim: строки дополнены пробелами до размера колонки */
						value = new String(rowBytes, offset, size, ENCODING_DATA).trim();
						break;
					default:
						throw new UnsupportedOperationException("Unsupported type "+type);
				}
				
				offset += size;
				// Values are keyed by caption, not by position.
				row.getValues().put(column.getCaption(), value);
			}
	
			{
				// The line break is optional at end of stream, where find returns an empty array;
				// any other byte, or a lone first byte of the break, throws.
				byte[] crlf = find(BYTE_CRLF, false);
				if (crlf.length > 0 && !Arrays.equals(crlf, BYTE_CRLF))
					throw new IllegalStateException("Unexpected row end");
			}
				
			return row;
		}
	}
	
	/**
	 * Rows are read lazily, and the file closes only when the returned stream is closed.
	 */
	public static Stream<BlockModelRow> read(File file) throws Exception {
		InputStream inputStream = new FileInputStream(file);
		BlockModelReader reader = new BlockModelReader(inputStream);
		reader.readHeaders();
		return Streams.stream(reader.rows()).onClose(() -> Closeables.closeQuietly(inputStream));
	}
	
	/**
	 * Returns the internal array itself, or null before readHeaders.
	 */
	public BlockModelColumn[] getColumns() {
		return columns;
	}
}
