/*
 * Copies a triangle model from a SQLite geometry blob into a second SQLite database as a points
 * table and a triangles table. convert_tridb_to_db sets the order: connect2tridb opens conn7 for
 * reading, connect opens conn on DB_name, both tables are created if absent, and then every point
 * and triangle is inserted inside one transaction on conn. Both connections stay open as static
 * fields, one per database.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

public class importer {
	private static String filename = "col.txt";
	public static Connection conn = null;
	/**
	 * connect reads this to build the target URL; convert_tridb_to_db overwrites it before
	 * connecting.
	 */
	private static String DB_name = "2al_test.db";
	private static boolean debug = true;
	private static Connection conn7 = null;
			
	/**
	 * Always fetches the blob of row id 1 through conn7, so connect2tridb must run first.
	 */
	public static InputStream extract(String filename) throws SQLException,IOException {
		String query = "SELECT Geometry FROM 'Geometry' WHERE id = 1;";
        PreparedStatement s = conn7.prepareStatement(query);
        ResultSet rs = s.executeQuery();
        InputStream input = rs.getBinaryStream("Geometry");
        rs.close();
        s.close();
        return input;
	}
	
	public static void connect2tridb(String url) throws SQLException{
		url = "jdbc:sqlite:"+ url;
		System.out.println(url);
        conn7 = DriverManager.getConnection(url);
        System.out.println(" ");
        System.out.println("Connection to SQLite has been established.");
	}
	public static void CreateDBpoints() throws ClassNotFoundException,SQLException{
		// $tableName is a placeholder, swapped for a literal name before the statement is
		// prepared; because id is AUTOINCREMENT, a new table gives points ids 1, 2, 3 in insert
		// order.
		String command =  "CREATE TABLE if not exists '$tableName' ( " +
	          "id Integer PRIMARY KEY AUTOINCREMENT, " +
	          "'x' DOUBLE(11,6), "+
	          "'y' DOUBLE(11,6),"+
	          "'z' DOUBLE(11,6)) ;";	
		command = command.replace("$tableName","points");
		PreparedStatement pstmt = conn.prepareStatement(command);
		pstmt.execute();
		System.out.println("Table points was created or already existed.");
	}

	public static void CreateDBtriangles() throws ClassNotFoundException,SQLException{
		String command =  "CREATE TABLE if not exists '$tableName' ( " +
		"id Integer PRIMARY KEY AUTOINCREMENT," +
		"'first' INT, "+
		"'second' INT,"+
		"'third' INT);";	
		
	command = command.replace("$tableName","triangles");
	PreparedStatement pstmt = conn.prepareStatement(command);
	pstmt.execute();
	System.out.println("Table triangles was created or already existed.");
	}
	/**
	 * Uses one prepared statement per point; the surrounding begin and commit keep these single
	 * inserts in one transaction.
	 */
	private static void sqlwrite_p(double x,double y, double z) throws SQLException {
    	  String query = "INSERT INTO '$tableName' (x,y,z) VALUES (?,?,?)";
  		  query = query.replace("$tableName","points");
  		  PreparedStatement pstmt = conn.prepareStatement(query);
  		  pstmt.setDouble(1,x);
  		  pstmt.setDouble(2, y);
  		  pstmt.setDouble(3, z);
  		  pstmt.executeUpdate(); 
  		  pstmt.close();
      }
	private static void sqlwrite_t(int f,int s,int t) throws SQLException{
		String query = "INSERT INTO '$tableName'(first,second,third) VALUES (?,?,?)";
		query = query.replace("$tableName","triangles");
	    PreparedStatement pstmt = conn.prepareStatement(query);	  		  
	    pstmt.setInt(1, f);
	    pstmt.setInt(2, s);
	    pstmt.setInt(3, t);
	    pstmt.executeUpdate(); 
	    pstmt.close();
	}
	public static void commit() throws SQLException{
		String commit = "COMMIT;";
		PreparedStatement temp = conn.prepareStatement(commit);
		temp.execute();
		temp.close();
	}
	public static void begin() throws SQLException{
		String begin = "BEGIN;";
		PreparedStatement temp = conn.prepareStatement(begin);
		temp.execute();
		temp.close();
	}
	public static void connect() throws SQLException{
		conn = null;
		String url = "jdbc:sqlite:" + DB_name;
        conn = DriverManager.getConnection(url);
        System.out.println("Connection to SQLite has been established.");
	}
	
	public static void convert_tridb_to_db(String tridbName, String dbName) throws SQLException, IOException, ClassNotFoundException {
		connect2tridb(tridbName);
		// Must be set before connect, which reads DB_name to form the URL.
		DB_name = dbName;
		connect();
		CreateDBpoints();
		CreateDBtriangles();
		byte[] blob = IOUtils.toByteArray(extract(tridbName));
		// little-endian, as converter.parseTriangularModel reads it: x, y, z arrays of size bytes each,
		// then the triangle array
		ByteBuffer buffer = ByteBuffer.wrap(blob).order(ByteOrder.LITTLE_ENDIAN);
		// Byte length of each coordinate array; with 24, the three arrays start at 24, 64 and 104,
		// and tre is 128.
		int size = (int) buffer.getLong(8);
		int tre = 3 * size + 56;
		// Byte length of the index data, which starts 16 bytes after tre.
		int tsize = (int) buffer.getLong(tre);
		begin();
		// i steps 8 bytes per point; with size 24 it takes 0, 8 and 16 and inserts three points.
		for (int i = 0; i < size; i += 8) {
			sqlwrite_p(buffer.getDouble(24 + i), buffer.getDouble(size + 40 + i), buffer.getDouble(2 * size + 56 + i));
		}
		// 0-based indices become ids in points
		for (int i = tre + 16; i < tre + 16 + tsize; i += 12) {
			sqlwrite_t(buffer.getInt(i) + 1, buffer.getInt(i + 4) + 1, buffer.getInt(i + 8) + 1);
		}
		// The inserts on conn are made durable only when this commit ends the transaction begun
		// above.
		commit();
	}
	public static void main(String[] args) throws ClassNotFoundException, SQLException, IOException {
		convert_tridb_to_db("1.tridb", "2al_test.db");
	}
}
