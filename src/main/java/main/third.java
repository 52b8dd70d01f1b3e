/*
 * Turns each Geometry blob of a SQLite .tridb into a list of triangles, and for each blob writes
 * the centres of the voxels that the inward walks of two or more triangles reach. main gets the
 * ids from getmaxIDfromTridb, which also opens the shared conn. For each id it then runs
 * tridbToTriangles, createStart and savePointsToTxt, and clearAll before the next id. trias, min,
 * max and start are static and shared by these steps, so they must run in that order and one blob
 * at a time. write2stl separately turns a triangle list into an STL file through the javascad
 * exporters.
 */
package main;

import eu.printingin3d.javascad.coords.Coords3d;
import eu.printingin3d.javascad.utils.Pair;
import eu.printingin3d.javascad.vrl.CSG;
import eu.printingin3d.javascad.vrl.Facet;
import eu.printingin3d.javascad.vrl.Polygon;
import eu.printingin3d.javascad.vrl.export.IFileExporter;
import eu.printingin3d.javascad.vrl.export.StlBinaryFile;
import eu.printingin3d.javascad.vrl.export.StlTextFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;

/**
 * Reads the triangles of each Geometry blob of a .tridb and writes them as STL, and writes the
 * centreline points: the voxels that the inward normals of two or more triangles reach.
 */
public class third {
	/**
	 * Opened by getmaxIDfromTridb, used by tridbToTriangles, and closed only at the end of main.
	 */
	public static Connection conn = null;
	public static String OUT_PATH = "";
	/**
	 * Triangles of the current blob; tridbToTriangles only appends to it, so without clearAll
	 * between blobs the triangles of earlier blobs would pile up.
	 */
	public static List<Point3d[]> trias = new ArrayList<Point3d[]>();
	/**
	 * These start from allTridb's values, and main replaces both with its arguments.
	 */
	private static double dacc = allTridb.dacc;
	private static double vox_step = allTridb.vox_step;
	/**
	 * Margin below the minimum, so start lies 50 units under every vertex on each axis.
	 */
	private final static double extra = 50;
	private static double[] max = new double[3];
	private static double[] min = new double[3];
	private static Point3d start;

	/**
	 * args: the .tridb path, the output base path, dacc and vox_step.
	 */
	public static void main(String[] args) throws ParseException, SQLException, IOException, ClassNotFoundException {
		dacc = Double.parseDouble(args[2]);
		vox_step = Double.parseDouble(args[3]);
		Integer[] N = getmaxIDfromTridb(args[0]);
		// j counts blobs from 0, so for ids {3, 7} the outputs end in __0 and __1, not in the ids.
		for (int j = 0; j < N.length; j++) {
			tridbToTriangles(N[j]);
			createStart();
			savePointsToTxt(args[1] + "__" + j);
			clearAll();
		}
		conn.close();
	}

	public static void p(Object o) {
		System.out.println(o);
	}

	private static Connection connect(String DB_name) throws SQLException {
		String url = "jdbc:sqlite:" + DB_name;
		Connection conn1 = DriverManager.getConnection(url);
		p("Connection to SQLite " + DB_name + " has been established.");
		return conn1;
	}

	/**
	 * Opens conn to the .tridb and returns the ids of its Geometry rows in id order.
	 */
	public static Integer[] getmaxIDfromTridb(String path) throws SQLException {
		conn = connect(path);
		PreparedStatement pstmt_temp = conn.prepareStatement("SELECT id FROM 'Geometry' ORDER BY id;");
		ResultSet rs = pstmt_temp.executeQuery();
		List<Integer> ids = new ArrayList<Integer>();
		while (rs.next()) {
			ids.add(rs.getInt(1));
		}
		rs.close();
		pstmt_temp.close();
		// An empty table gives an empty array; main then writes nothing but still closes conn.
		return ids.toArray(new Integer[ids.size()]);
	}

	/**
	 * Little-endian blob: the x array's byte length at 8 and x from 24, y and z each behind a
	 * 16-byte header, then the triangle array's byte length and its 0-based indices 16 bytes later.
	 */
	public static void tridbToTriangles(int id) throws SQLException {
		PreparedStatement pstmt_temp = conn.prepareStatement("SELECT Geometry FROM 'Geometry' WHERE id = ?;");
		pstmt_temp.setInt(1, id);
		ResultSet rs = pstmt_temp.executeQuery();
		rs.next();
		ByteBuffer buffer = ByteBuffer.wrap(rs.getBytes(1)).order(ByteOrder.LITTLE_ENDIAN);
		rs.close();
		pstmt_temp.close();
		// size is the byte length of one coordinate array, 8 per double, and each later array sits
		// size + 16 bytes further on: for 8 points size is 64, so x is read from 24, y from 104
		// and z from 184.
		int size = (int) buffer.getLong(8);
		Point3d[] points = new Point3d[size / 8];
		for (int i = 0; i < points.length; i++) {
			points[i] = new Point3d(buffer.getDouble(24 + 8 * i), buffer.getDouble(size + 40 + 8 * i), buffer.getDouble(2 * size + 56 + 8 * i));
		}
		// The triangle block follows z; for 8 points its byte length is at 248 and its indices
		// start at 264.
		int tre = 3 * size + 56;
		// end adds the stored byte length, 12 per triangle, so 12 triangles stop at 264 + 144 =
		// 408.
		int end = tre + 16 + (int) buffer.getLong(tre);
		for (int i = tre + 16; i < end; i += 12) {
			// Triangles that use the same index hold the same Point3d object, and an index past
			// the points throws.
			trias.add(new Point3d[] { points[buffer.getInt(i)], points[buffer.getInt(i + 4)], points[buffer.getInt(i + 8)] });
		}
	}

	/**
	 * start, the corner of the voxel grid, lies extra below the minimum on each axis.
	 */
	public static void createStart() {
		// Starting from the extremes lets the first vertex set both bounds; with no triangles
		// nothing changes and savePointsToTxt writes an empty file.
		Arrays.fill(min, Double.MAX_VALUE);
		Arrays.fill(max, -Double.MAX_VALUE);
		double[] c = new double[3];
		for (Point3d[] t : trias) {
			for (Point3d v : t) {
				v.get(c);
				for (int k = 0; k < 3; k++) {
					min[k] = Math.min(min[k], c[k]);
					max[k] = Math.max(max[k], c[k]);
				}
			}
		}
		start = new Point3d(min[0] - extra, min[1] - extra, min[2] - extra);
	}

	/**
	 * Steps from each centroid against its normal by vox_step while below dacc, and writes the
	 * centres of the voxels that two or more triangles reach.
	 */
	public static void savePointsToTxt(String name) throws IOException {
		// Maps each voxel index triple to the number of triangles that reached it, kept in
		// first-reach order, which is also the order of the written lines.
		Map<List<Integer>, Integer> hits = new LinkedHashMap<List<Integer>, Integer>();
		for (Point3d[] t : trias) {
			// base and head come from Triangle, and the walk uses head - base as its direction, so
			// the length of that vector scales every step.
			Pair<Point3d, Point3d> normal = new Triangle().createTriangle(t[0], t[1], t[2]).getNormal();
			Point3d base = normal.getValue1();
			Point3d head = normal.getValue2();
			// a triangle counts once in a voxel
			Set<List<Integer>> reached = new LinkedHashSet<List<Integer>>();
			// k starts at 1 and d must stay below dacc: with vox_step 1 and dacc 4 the walk visits
			// d = 1, 2 and 3.
			for (int k = 1; k * vox_step < dacc; k++) {
				double d = k * vox_step;
				// The minus moves against head - base, which is into the model when its triangles
				// are wound counter-clockwise as seen from outside.
				reached.add(Arrays.asList(voxel(base.x - d * (head.x - base.x), start.x),
						voxel(base.y - d * (head.y - base.y), start.y), voxel(base.z - d * (head.z - base.z), start.z)));
			}
			for (List<Integer> v : reached) {
				// Arrays.asList keys compare by content, so the same triple reached by different
				// triangles lands on one entry.
				hits.merge(v, 1, Integer::sum);
			}
		}
		// The file is created or emptied even when no voxel qualifies.
		PrintWriter writer = new PrintWriter(OUT_PATH + name + ".txt", "UTF-8");
		for (Map.Entry<List<Integer>, Integer> e : hits.entrySet()) {
			List<Integer> v = e.getKey();
			// A count of 1 means a single triangle's walk; two or more means the walks of
			// different triangles met in that voxel.
			if (e.getValue() >= 2) {
				writer.println(centre(v.get(0), start.x) + "," + centre(v.get(1), start.y) + "," + centre(v.get(2), start.z));
			}
		}
		writer.close();
	}

	private static int voxel(double p, double s) {
		// Floor, not a cast, keeps cells below start at negative indices: with start -50 and
		// vox_step 1, 2.3 gives 52 and -50.5 gives -1.
		return (int) Math.floor((p - s) / vox_step);
	}

	private static double centre(int i, double s) {
		// Inverse of voxel: index 52 with start -50 and vox_step 1 gives 2.5, the middle of that
		// cell.
		return s + (i + 0.5) * vox_step;
	}

	/**
	 * Binary STL, or text STL when ASCII. One facet per triangle, in f, s, t order.
	 */
	public static void write2stl(List<Point3d[]> trias, String path, boolean Overwrite, boolean ASCII) throws IOException {
		Polygon[] p_arr_temp = new Polygon[trias.size()];
		for (int i = 0; i < p_arr_temp.length; i++) {
			List<Coords3d> list_t = new ArrayList<Coords3d>();
			for (Point3d v : trias.get(i)) {
				list_t.add(new Coords3d(v.x, v.y, v.z));
			}
			// Each triangle becomes one polygon, with its vertex order kept.
			p_arr_temp[i] = Polygon.fromPolygons(list_t, null);
		}
		List<Facet> fac_list = CSG.fromPolygons(p_arr_temp).toFacets();
		if (Overwrite) {
			File del = new File(path);
			del.delete();
		}
		FileOutputStream s4 = new FileOutputStream(path);
		IFileExporter q_temp = ASCII ? new StlTextFile(s4) : new StlBinaryFile(s4);
		// Try-with-resources on the existing variable closes the exporter even if writing throws.
		try (q_temp) {
			q_temp.writeToFile(fac_list);
		}
	}

	/**
	 * Empties trias and forgets the minimum, maximum and start before the next blob.
	 */
	public static void clearAll() {
		trias.clear();
		// start is null until createStart runs again, so savePointsToTxt must not come before it.
		min = new double[3];
		max = new double[3];
		start = null;
	}
}
