/*
 * Parses a block model from an input stream in two phases that must run in order. readHeaders
 * checks the fixed header, skips the metadata up to the VARIABLES marker, reads the column count
 * before the marker and then one description line per column, and derives the row width from them.
 * readRow, or the rows iterator, then decodes fixed-width records until the stream ends. All input
 * passes through next, which refills one shared buffer, and find, which collects bytes while
 * matching a pattern, so the stream position carries over from call to call. The static read
 * method runs both phases for a file.
 */
package parser.reader;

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

import parser.BlockModelColumn;
import parser.BlockModelColumnType;
import parser.BlockModelFileConstants;
import parser.BlockModelRow;

/**
 * Rus: Чтение блочной модели. 
 * Eng: Reading the block model. 
 */
public class BlockModelReader implements BlockModelFileConstants {
	private final InputStream inputStream;

	private byte[] readBuffer; //Буфер для чтения
	/**
	 * offset is the next unread index and length is the count from the last read. length becomes
	 * -1 once the stream reports its end, after which next never reads again.
	 */
	private int offset, length; //Текущая позиция и размер прочитанных данных для readBuffer
	/**
	 * Reused by every find call and reset at its start; toByteArray hands back a separate array,
	 * so earlier results stay valid.
	 */
	private ByteArrayOutputStream findBuffer; //Буфер для поиска

	/**
	 * Both are set by readHeaders; rowSize is the exact byte count of one record before its CRLF.
	 */
	private int rowSize, columnCount; //Размер строки в байтах и количество колонок
	private BlockModelColumn[] columns; //Колонки

	public BlockModelReader(InputStream inputStream) {
		this.inputStream = inputStream;
		findBuffer = new ByteArrayOutputStream();
		// 0x100000 bytes, that is 1 MiB, are refilled per read.
		readBuffer = new byte[0x100000];
	}

	/**
	 * Returns the first position of target in the whole array, or -1 if absent; an empty target
	 * matches at 0. For {1,2,3,2,3} and {2,3} the result is 1.
	 */
	public static int indexOf(byte[] array, byte[] target) {
		Preconditions.checkNotNull(array, "array");
		Preconditions.checkNotNull(target, "target");
		return indexOf(array, 0, array.length, target);
	}

	/**
	 * Brute-force comparison: each start i from offset is tried while i + target.length does not
	 * exceed len. The inner loop breaks at the first differing byte, and a position is returned
	 * only when the last target byte also matches.
	 */
	public static int indexOf(byte[] array, int offset, int len, byte[] target) {
		Preconditions.checkNotNull(array, "array");
		Preconditions.checkNotNull(target, "target");
		if (target.length == 0) {
			return 0;
		}

		for (int i = offset; i < len - target.length + 1; i++) {
			for (int j = 0; j < target.length; j++) {
				if (array[i + j] != target[j]) {
					break;
				}
				if (j == target.length - 1) {
					return i;
				}
			}
		}
		return -1;
	}	

	/**
	 * Получение следующего байта из потока.
	 * @return Следующий доступный байт или null.
	 * @throws IOException
	 */
	private Byte next() throws IOException {
		if (offset < length) {
			return readBuffer[offset++];
		}
		else if (length != -1) {
			// Buffer exhausted but stream not yet ended: refill and retry by recursion. A read of
			// -1 is stored in length, so the retry falls through to null.
			length = inputStream.read(readBuffer);
			offset = 0;
			return next();
		}
		return null;
	}

	/**
	 * Найти последовательность байтов и вернуть все байты до ее окончания.
	 * @param pattern
	 * @param skip Вернуть все байты до следующей искомой последовательности байтов.
	 * @return Если данный поток пуст, то будет возвращен пустой массив.
	 * Если данный поток достигает конца до достижения окончания искомой последовательности байтов, то будут возвращены все декодированные байты. 
	 * @throws IOException
	 */
	private byte[] find(byte[] pattern, boolean skip) throws IOException {
		// Every consumed byte is kept, whether it matched or not.
		findBuffer.reset();
		for (int i = 0; i < pattern.length;) {
			Byte b = next();
			if (b == null) break;
			findBuffer.write(b);
			// With skip false, the first mismatch ends the search, leaving a result shorter than
			// or different from the pattern. With skip true, the match count restarts from zero
			// and scanning goes on, so the result runs through the first full match, or holds all
			// remaining bytes if the stream ends first.
			if (b == pattern[i]) {
				++i;
			} else if (!skip) {
				break;
			} else {
				i = 0;
			}
		}
		return findBuffer.toByteArray();
	}

	/**
	 * Чтение данных и проверка файла на исправность.
	 * @throws Exception
	 */
	public void readHeaders() throws Exception {
		//Заголовок
		byte[] header = find(BYTE_HEADER, false);
		// find stopped at the first differing byte or at end of stream, so any deviation yields an
		// array that is not equal.
		if (!Arrays.equals(header, BYTE_HEADER))
			throw new IllegalStateException("Invalid file header");

		//Заголовок VARIABLES
		byte[] metadataAndVariables = find(BYTE_VARIABLES, true);
		// This search also consumed the metadata and padding; if the stream ended before the
		// marker, the collected bytes lack it.
		if (Bytes.indexOf(metadataAndVariables, BYTE_VARIABLES) == -1)
			throw new IllegalStateException("Invalid variable header");
		// The count is taken from the COLUMN_COUNT_SIZE bytes just before the marker at the end of
		// the collected bytes. Example: the writer emits "3   VARIABLES", so the four bytes "3   "
		// trim to 3.
		int columnIndex = metadataAndVariables.length - BYTE_VARIABLES.length - COLUMN_COUNT_SIZE;
		byte[] columnCountBytes = new byte[COLUMN_COUNT_SIZE];
		System.arraycopy(metadataAndVariables, columnIndex, columnCountBytes, 0, COLUMN_COUNT_SIZE);
		String columnCountStr = new String(columnCountBytes, ENCODING_METADATA);
		this.columnCount = Integer.parseInt(columnCountStr.trim());
		if (columnCount < 0)
			throw new IllegalStateException("Invalid column count " + columnCount);
		// Exactly CRLF must follow the marker; any other byte leaves a different array.
		byte[] crlf = find(BYTE_CRLF, false);
		if (!Arrays.equals(crlf, BYTE_CRLF))
			throw new IllegalStateException("After variables must be line break");

		//Переменные
		columns = new BlockModelColumn[columnCount];
		// Each description line, with its CRLF cut off, is fixed-width: caption in characters 0-9,
		// type character at 10, size at 11-13, precision at 14-16, and optionally '|' at 17
		// followed by the full caption. Example: "GRADE     R  8  6" gives caption GRADE, type
		// DOUBLE, size 8 and precision 6.
		for (int i = 0; i < columnCount; i++) {
			//Заголовок переменной
			byte[] variable = find(BYTE_CRLF, true);
			//Данные переменной
			String variableLine = new String(variable, 0, variable.length - BYTE_CRLF.length, ENCODING_DATA);
			String caption = variableLine.substring(0, 10).trim();
			char typeChar = variableLine.charAt(10);
			BlockModelColumnType type;
			switch (typeChar) {
				case TYPE_FLOAT: type = BlockModelColumnType.FLOAT; break;
				case TYPE_DOUBLE: type = BlockModelColumnType.DOUBLE; break;
				case TYPE_STRING: type = BlockModelColumnType.STRING; break;
				default: throw new UnsupportedOperationException("Data type " + typeChar + " unsupported");
			}
			//Размер и кол-во десятичных цифр
			int size = Integer.parseInt(variableLine.substring(11, 14).trim()),
				precision = Integer.parseInt(variableLine.substring(14, 17).trim()); 
			if (size < 0 || precision < 0)
				throw new IllegalStateException("Invalid size of variable " + caption);
			// getFloat and getDouble in readRow consume Float.BYTES and Double.BYTES bytes, so a
			// narrower numeric field could not be decoded; string columns accept any size.
			if ((type == BlockModelColumnType.FLOAT && size < Float.BYTES)
					|| (type == BlockModelColumnType.DOUBLE && size < Double.BYTES))
				throw new IllegalStateException("Invalid size of variable " + caption);
			//Корректировка названия переменной
			if (variableLine.length() > 17 && variableLine.charAt(17) == '|')
				caption = variableLine.substring(18).trim();
			//Новая переменная
			BlockModelColumn column = new BlockModelColumn(caption, type, size, precision);
			columns[i] = column;
		}
		// Record width is the sum of the field sizes: for example, fields of 8, 4 and 10 give 22
		// bytes per record.
		rowSize = Stream.of(columns).mapToInt(BlockModelColumn::getSize).sum();
	}

	/**
	 * Получение итератора строк.
	 * @return
	 */
	public Iterator<BlockModelRow> rows() {
		// Rows are read lazily, one per computeNext call, and readHeaders must have run first.
		Iterator<BlockModelRow> iterator = new AbstractIterator<BlockModelRow>() {
			
			@Override
			protected BlockModelRow computeNext() {
				try {
					BlockModelRow row = readRow();
					// A null from readRow means a clean end of data, which ends the iteration.
					return row == null ? endOfData() : row;
				} catch (Exception e) {
					// computeNext cannot throw checked exceptions, so read errors surface wrapped
					// in a RuntimeException.
					throw new RuntimeException(e);
				}
			}
		};
		return iterator;
	}

	/**
	 * Чтение строки.
	 * Чтение продолжается с момента окончания заголовков.
	 * @return Считанная строка или null.
	 * @throws Exception
	 */
	public BlockModelRow readRow() throws Exception {
		//Чтение строки в буфер
		byte[] rowBytes = new byte[rowSize];
		Byte b;
		int len = 0;
		// Collects exactly rowSize bytes unless the stream ends first.
		while (len < rowSize && (b = next()) != null) {
			rowBytes[len++] = b;
		}
		//Проверка на ошибку или на возможный конец файла
		if (len == 0) return null;
		// Zero bytes means the data ended cleanly and yields null, while a partial record means
		// the file is truncated. With rowSize 0, meaning no columns, the method returns null at
		// once.
		if (len < rowSize) throw new IllegalStateException("Unexpected row end");
		//Формирование строки
		int offset = 0;
		BlockModelRow row = new BlockModelRow();
		// Fields are decoded in header order, each starting where the previous one ended.
		for (int i = 0; i < columnCount; i++) {
			BlockModelColumn column = columns[i];
			int size = column.getSize();
			BlockModelColumnType type = column.getType();
			//Число на основе массива байтов
			ByteBuffer byteBuffer = ByteBuffer.wrap(rowBytes, offset, size).order(ByteOrder.LITTLE_ENDIAN);
			Object value;
			switch (type) {
				case FLOAT: value = byteBuffer.getFloat(); break;
				case DOUBLE: value = byteBuffer.getDouble(); break;
				// The trim removes the blanks the writer pads strings with.
				case STRING: value = new String(rowBytes, offset, size, ENCODING_DATA).trim(); break;
				default: throw new UnsupportedOperationException("Unsupported type " + type);
			}
			// Advance past this field; the value is then stored under the caption, so a repeated
			// caption keeps only the later value.
			offset += size;
			//Значение в строку
			row.getValues().put(column.getCaption(), value);
		}
		// Reads at most two bytes after the record: an empty result at end of stream is accepted,
		// and anything else must be exactly CRLF.
		byte[] crlf = find(BYTE_CRLF, false);
		if (crlf.length > 0 && !Arrays.equals(crlf, BYTE_CRLF))
			throw new IllegalStateException("Unexpected row end");
		return row;
	}

	/**
	 * Чтение блочной модели из файла; файл закрывается вместе с потоком.
	 * @param file
	 * @return
	 * @throws Exception
	 */
	public static Stream<BlockModelRow> read(File file) throws Exception {
		// Closing the returned stream closes the file, so callers should close it, for example
		// with try-with-resources; rows are parsed only as the stream is consumed.
		InputStream inputStream = new FileInputStream(file);
		BlockModelReader reader = new BlockModelReader(inputStream);
		reader.readHeaders();
		return Streams.stream(reader.rows()).onClose(() -> Closeables.closeQuietly(inputStream));
	}
	
	/**
	 * Null until readHeaders has run; the internal array itself is returned.
	 */
	public BlockModelColumn[] getColumns() {
		return columns;
	}
}
