/*
 * Reads voxel coordinates from an SQLite database and writes them, scaled, to a text file. main
 * opens voxels3.db through connect, selects x, y and z of every voxel row whose value exceeds 1,
 * doubles each coordinate and prints one comma-separated line per row to out9.txt, then prints how
 * many rows it wrote. begin and commit send raw BEGIN and COMMIT statements on whatever connection
 * they are given. look4i rebuilds one triangle from the triangle and points tables through the
 * static conn1 field.
 */
package main;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

public class DB2points {
	public static Connection conn1 = null;
	public static Connection conn2 = null;
	private static double dacc = 1000;
	private static double vox_step = 3;
	private final static double extra = 50;
	private static List<Point3d[]> trias = new ArrayList<Point3d[]>();
	private static double[] max = new double[3];
	private static double[] min = new double[3];
	private static Point3d start;
	private static int tria_m = 0;

	public static void main(String[] args) throws ParseException, SQLException, IOException, ClassNotFoundException {

		// This local conn1 shadows the static field of the same name; only main's try block uses
		// and closes it.
		Connection conn1 = connect("voxels3.db");
		String query = "select x,y,z from voxels where value > 1;";
		PreparedStatement pstmt_temp = conn1.prepareStatement(query);
		ResultSet rs = pstmt_temp.executeQuery();

		PrintWriter writer = new PrintWriter("out9.txt", "UTF-8");
		int j = 0;
		// Try-with-resources on existing variables closes them in reverse order (writer, rs,
		// pstmt_temp, conn1), also when a row read throws.
		try (conn1; pstmt_temp; rs; writer) {
			while (rs.next()) {
				j++;
				// Each stored integer index is doubled, so row (3, 5, 7) becomes the line
				// "6.0,10.0,14.0".
				double x1 = rs.getInt(1) * 2.0;
				double y1 = rs.getInt(2) * 2.0;
				double z1 = rs.getInt(3) * 2.0;
				writer.println(x1 + "," + y1 + "," + z1);

			}
		}
		// j equals the number of lines written to out9.txt, printed after all resources are
		// closed.
		System.out.print(j);
	}

	private static Connection connect(String DB_name) throws SQLException {
		Connection conn1 = null;
		// The JDBC URL is "jdbc:sqlite:" plus the given name, so a relative name resolves against
		// the working directory.
		String url = "jdbc:sqlite:" + DB_name;
		conn1 = DriverManager.getConnection(url);
		String out = "Connection to SQLite " + DB_name + " has been established.";
		System.out.println(out);

		return conn1;
	}

	private static void commit(Connection conn1) throws SQLException {

		String commit = "COMMIT;";
		PreparedStatement temp = conn1.prepareStatement(commit);
		temp.execute();
		temp.close();
	}

	private static void begin(Connection conn1) throws SQLException {

		String begin = "BEGIN;";
		PreparedStatement temp = conn1.prepareStatement(begin);

		temp.execute();
		temp.close();

	}

	/**
	 * Each of the three queries uses a subquery to turn column f, s or t of triangle row i into a
	 * point id, then takes columns 2, 3 and 4 of that point row as x, y and z of vertex 0, 1 or 2.
	 */
	private static Triangle look4i(int i) throws SQLException {
		String query1 = "select * from points where id = (SELECT f FROM 'triangle' where id = ?);";
		String query2 = "select * from points where id = (SELECT s FROM 'triangle' where id = ?);";
		String query3 = "select * from points where id = (SELECT t FROM 'triangle' where id = ?);";
		PreparedStatement pstmt_temp = conn1.prepareStatement(query1);
		pstmt_temp.setInt(1, i);
		ResultSet rs1 = pstmt_temp.executeQuery();
		Point3d c1 = new Point3d(rs1.getDouble(2), rs1.getDouble(3), rs1.getDouble(4));
		rs1.close();
		pstmt_temp.close();

		pstmt_temp = conn1.prepareStatement(query2);
		pstmt_temp.setInt(1, i);
		ResultSet rs2 = pstmt_temp.executeQuery();
		Point3d c2 = new Point3d(rs2.getDouble(2), rs2.getDouble(3), rs2.getDouble(4));
		rs2.close();
		pstmt_temp.close();

		pstmt_temp = conn1.prepareStatement(query3);
		pstmt_temp.setInt(1, i);
		ResultSet rs3 = pstmt_temp.executeQuery();
		Point3d c3 = new Point3d(rs3.getDouble(2), rs3.getDouble(3), rs3.getDouble(4));
		rs3.close();
		pstmt_temp.close();

		Triangle out = new Triangle().createTriangle(c1, c2, c3);
		return out;

	}
}
