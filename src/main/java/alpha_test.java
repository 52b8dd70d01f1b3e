/*
 * Helpers for writing facets to binary STL and for reading 2D points from SQLite through the
 * static conn1, which connect must set before begin, commit or look4i run. main throws an Error as
 * soon as it runs, so it reaches none of the helpers.
 */
import eu.printingin3d.javascad.coords2d.Coords2d;
import eu.printingin3d.javascad.vrl.Facet;
import eu.printingin3d.javascad.vrl.export.StlBinaryFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class alpha_test {
	/**
	 * Shared by every SQL helper below and stays null until connect succeeds.
	 */
	public static Connection conn1 = null;
	private static double alpha = 2.;
	
	public static void main(String[] args) throws SQLException, IOException {
		throw new Error("Unresolved compilation problem: \n\tSyntax error on tokens, delete these tokens\n");
	}
	/**
	 * Overwrite only decides whether the old file is deleted first; the facets are then written in
	 * binary STL form, and try-with-resources closes the writer.
	 */
	private static void write2stl(List<Facet> fac_list, String path, boolean Overwrite)throws IOException {
		if(Overwrite) {
			File del = new File(path);
			del.delete();
		}
		FileOutputStream s4 = new FileOutputStream(path);
		try (StlBinaryFile q_temp = new StlBinaryFile(s4)) {
			q_temp.writeToFile(fac_list);
		}
	
	}
	public static void p(Object p) { System.out.println(p); }
	//================================================================================================
	//============================================= SQL met ==========================================
	//================================================================================================
	private static void connect(String DB_name) throws SQLException{
		conn1 = null;
		String url = "jdbc:sqlite:" + DB_name;
        conn1 = DriverManager.getConnection(url);
        System.out.println("Connection to SQLite has been established.");
	}
	/**
	 * SQLite rejects COMMIT when no transaction is open, so begin must run first on the same
	 * connection.
	 */
	private static void commit() throws SQLException{
		String commit = "COMMIT;";
		PreparedStatement temp = conn1.prepareStatement(commit);
		temp.execute();
		temp.close();
	}
	private static void begin() throws SQLException{
		String begin = "BEGIN;";
		PreparedStatement temp = conn1.prepareStatement(begin);
		temp.execute();
		temp.close();
	}
	
	private static Coords2d look4i(int id) throws SQLException{
		String query1 = "select * from points where id = ?;";
		PreparedStatement pstmt_temp = conn1.prepareStatement(query1);
		pstmt_temp.setInt(1, id);
		ResultSet rs1 = pstmt_temp.executeQuery();
		// Columns 2 and 3 of the points row become the x and y of the 2D coordinate; any later
		// column is ignored.
		Coords2d c1 = new Coords2d(rs1.getDouble(2),rs1.getDouble(3));
		rs1.close(); 
		pstmt_temp.close();
		return c1;
	}

}
