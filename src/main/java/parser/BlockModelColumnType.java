/*
 * Value types a column can hold; each one is written as a single type character in the column's
 * description line.
 */
package parser;

public enum BlockModelColumnType {
	/** Single precision real. */ FLOAT, 
	/** Double precision real. */ DOUBLE, 
	/** String. */ STRING
}
