/*
 * Shared by the reader and the writer so that both agree on the file layout. The layout is a fixed
 * header byte sequence, then XML metadata padded to a METADATA_SIZE block, then a four-character
 * column count followed by the VARIABLES marker and CRLF. After that come one fixed-width
 * description line per column and fixed-width records that each end in CRLF. Metadata text uses
 * ENCODING_METADATA, while captions and string values use ENCODING_DATA, and the TYPE_* characters
 * mark each column's type in its description line.
 */
package parser;

/**
 * Константы для файла блочной модели.
 */
public interface BlockModelFileConstants {

	/**
	 * Кодировка для XML метаданных.
	 */
	public static final String ENCODING_METADATA = "UTF-8";
	/**
	 * Кодировка для заголовков и из значений.
	 */
	public static final String ENCODING_DATA = "cp1251";

	/**
	 * Стандартный XML метаданных пустого файла с меткой времени в данный момент.  
	 */
	public static final String XML_PLACEHOLDER_TIMESTAMP = "__PLACEHOLDER_TIMESTAMP__";
	/**
	 * Template the writer emits as the metadata block, after replacing XML_PLACEHOLDER_TIMESTAMP
	 * with the current time. The reader never parses this XML: it skips every byte up to the
	 * VARIABLES marker.
	 */
	public static final String XML_DEFAULT = "<?xml version=\"1.0\" encoding=\"utf-8\"?><metadata version=\"1.0\"><meta-object type=\"title\" " +
		"version=\"1.0\" time-stamp=\"" + XML_PLACEHOLDER_TIMESTAMP + "\" " + 
		"compulsory=\"true\"><data title=\"\u0420\u201d\u0420\u00b0\u0420\u0405\u0420\u0405\u0420\u00b0\u0421\u040f \u0420\u0406\u0420\u00b5\u0421\u0402\u0421\u0403\u0420\u0451\u0421\u040f \u0421\u040f\u0420\u0406\u0420\u00bb\u0421\u040f\u0420\u00b5\u0421\u201a\u0421\u0403\u0421\u040f \u0420\u0457\u0421\u0402\u0420\u0455\u0420\u00b1\u0420\u0405\u0420\u0455\u0420\u2116\" description=\"\"/></meta-object></metadata>";

	/**
	 * Формат вывода дробной части для типа данных DOUBLE. 
	 */
	static final int PRECISION_DOUBLE = 6;
	/**
	 * Формат вывода дробной части для типа данных FLOAT. 
	 */
	static final int PRECISION_FLOAT = 4;

	/**
	 * Байты для служебной информации.
	 */
	public static final byte[] BYTE_HEADER = {0x54, 0x48, 0x49, 0x53, 0x20, 0x49, 0x53, 0x20, 0x4D, 0x49, 0x43, 0x52, 0x4F, 0x4D, 0x49,
		 0x4E, 0x45, 0x20, 0x45, 0x58, 0x54, 0x45, 0x4E, 0x44, 0x45, 0x44, 0x20, 0x44, 0x41, 0x54, 0x41, 0x20, 
		 0x46, 0x49, 0x4C, 0x45, 0x21, 0x07, 0x1A, 0x01, 0x0D, 0x0A};
	/**
	 * \r\n в виде байтов.
	 */
	public static final byte[] BYTE_CRLF = {0xD, 0xA};
	/**
	 * Символ пробела в виде байта.
	 */
	public static final byte[] BYTE_SPACE = {0x20};
	/**
	 * Байты секции VARIABLES.
	 */
	public static final byte[] BYTE_VARIABLES = {0x56, 0x41, 0x52, 0x49, 0x41, 0x42, 0x4C, 0x45, 0x53};
	/**
	 * Типы данных в файле.
	 */
	static final char TYPE_DOUBLE = 'R', TYPE_FLOAT = 'F', TYPE_STRING = 'C';
	/**
	 * Формат типов данных в байтах.
	 */
	static final byte[] BYTE_PRECISION_DOUBLE = {0x20, 0x20, 0x36}, BYTE_PRECISION_FLOAT = {0x20, 0x20, 0x34}, BYTE_PRECISION_STRING = {0x20, 0x20, 0x30};
	/**
	 * Размер блока метаданных и поля количества колонок.
	 */
	static final int METADATA_SIZE = 8192, COLUMN_COUNT_SIZE = 4;
}
