/*
 * Format constants shared by the reader and writer, which both implement this interface: charsets,
 * the file signature, the timestamped XML metadata template, the marker before the column
 * descriptions, type characters and fixed sizes.
 */
package prefinal;

public interface BlockModelFileConstants {
	public static final String ENCODING_METADATA = "UTF-8";
	/**
	 * Charset for column description lines and string cell values.
	 */
	public static final String ENCODING_DATA = "cp1251";
	/** Это значение будет заменено на время создания файла */
	public static final String XML_PLACEHOLDER_TIMESTAMP = "__PLACEHOLDER_TIMESTAMP__";
	/** Метаданные, записываемые в заголовок файла */
	public static final String XML_DEFAULT =
			"<?xml version=\"1.0\" encoding=\"utf-8\"?>"+
					"<metadata version=\"1.0\"><meta-object type=\"title\" version=\"1.0\""+
					" time-stamp=\"__PLACEHOLDER_TIMESTAMP__\" compulsory=\"true\">"+
					"<data title=\"\u0420\u201d\u0420\u00b0\u0420\u0405\u0420\u0405\u0420\u00b0\u0421\u040f \u0420\u0406\u0420\u00b5\u0421\u0402\u0421\u0403\u0420\u0451\u0421\u040f \u0421\u040f\u0420\u0406\u0420\u00bb\u0421\u040f\u0420\u00b5\u0421\u201a\u0421\u0403\u0421\u040f \u0420\u0457\u0421\u0402\u0420\u0455\u0420\u00b1\u0420\u0405\u0420\u0455\u0420\u2116\" description=\"\"/>"+
					"</meta-object></metadata>";
	public static final int PRECISION_DOUBLE = 6;
	public static final int PRECISION_FLOAT = 4;
	/**
	 * Must open every file; the reader compares it byte by byte and the writer copies it
	 * unchanged.
	 */
	public static final byte[] BYTE_HEADER = new byte[] {
			84, 72, 73, 83, 32, 73, 83, 32, 77, 73, 67, 82,
			79, 77, 73, 78, 69, 32, 69, 88, 84, 69, 78, 68,
			69, 68, 32, 68, 65, 84, 65, 32, 70, 73, 76, 69,
			33,  7, 26,  1, 13, 10 };
	public static final byte[] BYTE_CRLF = new byte[]{ 13, 10 };
	public static final byte[] BYTE_SPACE = new byte[]{ 32 };
	/**
	 * The four bytes just before this marker hold the column count, and a line break follows it.
	 */
	public static final byte[] BYTE_VARIABLES = new byte[]{
			86, 65, 82, 73, 65, 66, 76, 69, 83 };

	/**
	 * Type characters stored at index 10 of each column description line.
	 */
	public static final char TYPE_DOUBLE = 'R';
	public static final char TYPE_FLOAT = 'F';
	public static final char TYPE_STRING = 'C';

	public static final byte[] BYTE_PRECISION_DOUBLE = new byte[]{ 32, 32, 54 };
	public static final byte[] BYTE_PRECISION_FLOAT = new byte[]{ 32, 32, 52 };
	public static final byte[] BYTE_PRECISION_STRING = new byte[]{ 32, 32, 48 };

	/**
	 * The header plus metadata are zero-padded to the next multiple of this size.
	 */
	public static final int METADATA_SIZE = 8192;
	public static final int COLUMN_COUNT_SIZE = 4; /* в байтах */
}
