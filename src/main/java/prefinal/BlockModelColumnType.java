/*
 * The three value kinds a column can store, each tied to one type character.
 */
package prefinal;

public enum BlockModelColumnType {
 
    FLOAT,
    DOUBLE,
    STRING;
 
}
