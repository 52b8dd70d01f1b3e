/*
 * Loads triangles from the SQLite database 1_test_2.db, computes a normal for each, and exercises
 * a voxel table in voxels.db. main stores the two connections in the static fields conn1
 * (triangles and points) and conn2 (voxels), which every helper reads, so both must be connected
 * before any helper runs. ReadFromDB fetches triangles through look4i inside one BEGIN/COMMIT on
 * conn1. The voxel helpers create the table, insert a row, look one up by coordinates and update a
 * value by row id.
 */
package main;

import eu.printingin3d.javascad.utils.Pair;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

public class first {
	public static Connection conn1 = null;
	public static Connection conn2 = null;
	private static double dacc = 100;

	public static void main(String[] args) throws ParseException, SQLException, IOException, ClassNotFoundException {

		String DB_name = "1_test_2.db";
		String voxel_db = "voxels.db";
		conn1 = connect(DB_name);
		conn2 = connect(voxel_db);

		List<Triangle> input_list = new ArrayList<Triangle>();

		// ReadFromDB returns the static Triangles_list itself, so input_list and Triangles_list
		// are one list; the prints at indexes 3 and 380 need at least 381 triangles or they throw
		// IndexOutOfBoundsException.
		input_list =  ReadFromDB();

		for(int j = 0; j < Triangles_list.size(); j++) {
			p(Triangles_list.get(j).getPoint(1));
		}
		p(input_list.get(3).getPoint(1));
		p(input_list.get(380).getPoint(1));
		p("1 done");
		p(Triangles_list.get(3).getPoint(1));
		p(Triangles_list.get(380).getPoint(1));
		p(Triangles_list.size());
		List<Pair<Point3d,Point3d>> normals = new ArrayList<Pair<Point3d,Point3d>>();
		for(int i = 0; i < input_list.size(); i++) {
			Pair<Point3d,Point3d> normal = new Pair<Point3d,Point3d>(null,null);
			// Each entry pairs a triangle's centroid with the tip of its unit normal, as built by
			// Triangle.getNormal.
			normal = input_list.get(i).getNormal();
			normals.add(normal);
		}
		p("2 done");

		
		CreateTableVoxels();
		// Inserts voxel (1,1,1) with value 4, then looks up (1,2,1): if no such row exists,
		// another (1,1,1) row with value 6 is inserted, otherwise the found row's value becomes
		// 150. The table persists between runs, so each run adds rows.
		voxelWrite(1,1,1,4);
		Pair<Integer,Integer> pa = new Pair<Integer,Integer>(0,0);
		pa = voxelRead(1,2,1);
		if(pa == null) {
			voxelWrite(1,1,1,6);
		} else {
			voxelUpdate(pa.getValue1(), 150);
		}
		
		begin(conn2);
		
	
		commit(conn2);

		p("3 done");



	}


	/**
	 * Lengthens the segment from value1 to value2 by size units along its own direction, keeping
	 * the start. Example: (0,0,0)→(0,0,1) with size 2 gives absV = 1 and new end (0,0,3). A
	 * zero-length segment makes absV infinite and the end NaN.
	 */
	public static Pair<Point3d, Point3d> vectorExpand(Pair<Point3d, Point3d> norm, double size) {
		Point3d end = new Point3d(norm.getValue2().x - norm.getValue1().x,norm.getValue2().y - norm.getValue1().y,norm.getValue2().z - norm.getValue1().z);
		double absV = 1 / sqrt(end.x*end.x + end.y*end.y + end.z*end.z );
		Point3d new_end = new Point3d(end.x*(1+size * absV) + norm.getValue1().x, end.y*(1+size * absV) + norm.getValue1().y, end.z*(1+size * absV) + norm.getValue1().z);
		Pair<Point3d, Point3d> vec = new Pair<Point3d, Point3d>(norm.getValue1(), new_end);
		return vec;

	}
	private static double sqrt(double in) {
		return Math.pow(in, 0.5);
	}

	/**
	 * Returns (id, value) of a row at the given coordinates, or null when the result set reports
	 * itself closed, which this code takes to mean no row matched. With duplicate coordinates only
	 * one row is returned.
	 */
	private static Pair<Integer,Integer> voxelRead (int i,int j,int k) throws SQLException {
		String query3 = "SELECT id,value FROM 'voxels' where x = ? and y = ? and z = ?;";
		PreparedStatement pstmt_temp = conn2.prepareStatement(query3);
		pstmt_temp.setInt(1, i);
		pstmt_temp.setInt(2, j);
		pstmt_temp.setInt(3, k);
		ResultSet rs1 = pstmt_temp.executeQuery();
		if (rs1.isClosed()) return null;
		int id = rs1.getInt(1);
		int value = rs1.getInt(2);
		Pair<Integer,Integer> out = new Pair<Integer,Integer>(id,value);
		return out;
	}

	public static void p(Object o) {
		System.out.println(o);
	}
	/**
	 * The table name is put in by string replacement because JDBC parameters cannot bind
	 * identifiers; the AUTOINCREMENT id lets equal coordinates occupy separate rows.
	 */
	private static void CreateTableVoxels() throws ClassNotFoundException, SQLException {

		// creating table

		String command = "CREATE TABLE if not exists '$tableName' ( id INTEGER PRIMARY KEY AUTOINCREMENT ,x INTEGER,y INTEGER,z INTEGER,value INTEGER);";
		command = command.replace("$tableName", "voxels");
		PreparedStatement pstmt = conn2.prepareStatement(command);
		pstmt.execute();
	}
	/**
	 * Always inserts a new row; SQLite assigns the id that voxelRead later returns.
	 */
	private static void voxelWrite(int x,int y,int z,int value) throws SQLException {
		String command = "INSERT INTO '$tableName' (x,y,z,value) VALUES (?,?,?,?)";
		command = command.replace("$tableName", "voxels");
		PreparedStatement prst = conn2.prepareStatement(command);
		prst.setInt(1, x);
		prst.setInt(2, y);
		prst.setInt(3, z);
		prst.setInt(4, value);
		prst.executeUpdate();

	}
	/**
	 * Targets a single row by its primary key, such as the id returned by voxelRead.
	 */
	private static void voxelUpdate(int id,int value) throws SQLException {
		String command = " Update '$tableName' set value = ? where id = ?";
		command = command.replace("$tableName", "voxels");
		PreparedStatement prst = conn2.prepareStatement(command);
		prst.setInt(1, value);
		prst.setInt(2, id);
		prst.executeUpdate();

	}
	static List<Triangle> Triangles_list = new ArrayList<Triangle>();
	/**
	 * The queried maximum id is printed and then capped at 3001, so ids 1 to at most 3001 are read.
	 * Results are appended to the static Triangles_list, so repeated calls accumulate triangles.
	 */
	private static List<Triangle> ReadFromDB() throws SQLException {
		Triangle t;
		String query = "select MAX(id) from triangle";
		PreparedStatement pstmt_temp = conn1.prepareStatement(query);
		ResultSet rs = pstmt_temp.executeQuery();
		// MAX(id) yields exactly one row; on an empty table it is NULL, getInt returns 0 and the
		// loop below does not run.
		rs.next();
		int tria_max = rs.getInt(1);
		System.out.println(tria_max);

		// All look4i reads run between this BEGIN and the COMMIT below on the same connection.
		begin(conn1);
		tria_max = Math.min(tria_max, 3001);
		for (int i = 1; i <= tria_max; i++) {
			t = look4i(i);
			Triangles_list.add(t);

			// Progress output: prints 1, 2 and 3 at i = 1000, 2000 and 3000.
			if((i % 1000) == 0 ) p(i/1000);


		}

		commit(conn1);
		// These lookups need at least 112 triangles in the list, or get throws
		// IndexOutOfBoundsException.
		t = Triangles_list.get(7);
		Triangle t1 = Triangles_list.get(111);
		return Triangles_list;

	}
	/**
	 * Returns vertex j (0 to 2) of triangle i; any other j yields null through getPoint.
	 */
	public static Point3d getmepoint(List<Triangle> t,int i,int j) {
		return t.get(i).getPoint(j);
	}

	/**
	 * Columns f, s and t of triangle row i name point rows; columns 2 to 4 of each point row
	 * become x, y and z of vertex 0, 1 and 2.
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


	private static Connection connect(String DB_name) throws SQLException {
		Connection conn1 = null;
		// A relative database name resolves against the working directory.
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
	 * On an empty points table min(x) is NULL and getDouble returns 0.0; getX_max behaves the same
	 * for max(x).
	 */
	private static double getX_min() throws SQLException {
		String min_query = "SELECT min(x) FROM 'points';";
		PreparedStatement pstmt_temp = conn1.prepareStatement(min_query);
		ResultSet rs = pstmt_temp.executeQuery();
		double out = rs.getDouble(1);
		rs.close();
		return out;
	}

	private static double getX_max() throws SQLException {
		String max_query = "SELECT max(x) FROM 'points';";
		PreparedStatement pstmt_temp = conn1.prepareStatement(max_query);
		ResultSet rs = pstmt_temp.executeQuery();
		double out = rs.getDouble(1);
		rs.close();
		return out;
	}

}
