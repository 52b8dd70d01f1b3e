/*
 * Slices facet geometry: facets are loaded from an STL file, intersected with thin rectangular CSG
 * sheets spaced along x, and written back as binary or ASCII STL. Point and triangle data can also
 * be read from SQLite through the shared conn1, which connect must set before any query helper
 * runs. Two geometry helpers return a triangle's centroid and its signed area projected onto the
 * y-z plane. main throws an Error as soon as it runs, so it reaches none of the helpers.
 */
import eu.printingin3d.javascad.coords.Coords3d;
import eu.printingin3d.javascad.coords.Triangle3d;
import eu.printingin3d.javascad.models.Import;
import eu.printingin3d.javascad.vrl.CSG;
import eu.printingin3d.javascad.vrl.Facet;
import eu.printingin3d.javascad.vrl.Polygon;
import eu.printingin3d.javascad.vrl.export.StlBinaryFile;
import eu.printingin3d.javascad.vrl.export.StlTextFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class create_csg {
	public static Connection conn1 = null;
	private static Facet fac;

	public static void main(String[] args) throws ParseException, SQLException, IOException, ClassNotFoundException {
		throw new Error("Unresolved compilation problems: \n\tThe method write2stl(List<Facet>, String, boolean, boolean) in the type create_csg is not applicable for the arguments (List<Facet>, String, boolean)\n\tDuplicate local variable N\n\tDuplicate local variable p\n\tThe method write2stl(List<Facet>, String, boolean, boolean) in the type create_csg is not applicable for the arguments (List<Facet>, String, boolean)\n\tThe method write2stl(List<Facet>, String, boolean, boolean) in the type create_csg is not applicable for the arguments (List<Facet>, String, boolean)\n");
	}

	private static void connect(String DB_name) throws SQLException {
		conn1 = null;
		String url = "jdbc:sqlite:" + DB_name;
		conn1 = DriverManager.getConnection(url);
		System.out.println("Connection to SQLite has been established.");
	}

	/**
	 * Import parses the file into a CSG whose facets are returned; the empty list made first is
	 * replaced, not filled.
	 */
	private static List<Facet> read_from_stl(String path) throws IOException {
		List<Facet> flist = new ArrayList<Facet>();
		File file = new File(path);
		Import imported = new Import(file);
		CSG csg = imported.toCSG();
		flist = csg.toFacets();
		return flist;
	}

	/**
	 * MIN over an empty points table gives SQL NULL, which getDouble turns into 0.
	 */
	private static double getX_min() throws SQLException {
		String min_query = "SELECT min(x) FROM 'points';";
		PreparedStatement pstmt_temp;
		pstmt_temp = conn1.prepareStatement(min_query);
		ResultSet rs = pstmt_temp.executeQuery();
		double out = rs.getDouble(1);
		rs.close();
		return out;
	}

	/**
	 * Same pattern as getX_min with MAX, and it also returns 0 for an empty table.
	 */
	private static double getX_max() throws SQLException {
		String max_query = "SELECT max(x) FROM 'points';";
		PreparedStatement pstmt_temp = conn1.prepareStatement(max_query);
		ResultSet rs = pstmt_temp.executeQuery();
		double out = rs.getDouble(1);
		rs.close();
		return out;
	}

	/**
	 * Sheet i sits at x - i*step, so the slices step toward smaller x; with x 100, step 10 and n
	 * 3, the sheets lie at 100, 90 and 80. The facets of every intersection are appended to one
	 * list in slice order.
	 */
	private static List<Facet> make_slices(CSG s, double x, int n, double step) {
		List<Facet> fac_list_main = new ArrayList<Facet>();
		List<Facet> fac_list_temp = new ArrayList<Facet>();
		CSG s_temp, inter;
		int i;
		for (i = 0; i < n; i++) {
			System.out.println("wc");
			s_temp = createCSG(0. + i * step, x);
			System.out.println("wc1");
			inter = s_temp.intersect(s_temp.intersect(s));
			fac_list_temp.clear();
			System.out.println("wc2");
			fac_list_temp = inter.toFacets();
			fac_list_main.addAll(fac_list_temp);
		}
		return fac_list_main;
	}

	/**
	 * OverWrite deletes any existing file first; ASCII picks the text STL writer and otherwise the
	 * binary one, and try-with-resources closes whichever was opened.
	 */
	private static void write2stl(List<Facet> fac_list, String path, boolean OverWrite, boolean ASCII)
			throws IOException {
		if (OverWrite) {
			File del = new File(path);
			del.delete();
		}
		FileOutputStream s4 = new FileOutputStream(path);
		if (ASCII) {
			try (StlTextFile q_temp_ascii = new StlTextFile(s4)) {
				q_temp_ascii.writeToFile(fac_list);
			}
		} else {
			try (StlBinaryFile q_temp = new StlBinaryFile(s4)) {
				q_temp.writeToFile(fac_list);
			}
		}

	}

	/**
	 * Returns one rectangle in the plane x = x - shift, spanning y from -4900 to -4500 and z from
	 * 22 to 190. Its two triangles split it along the p2–p3 diagonal and run that shared edge in
	 * opposite directions, so both have the same winding and normal.
	 */
	private static CSG createCSG(double shift, double x) {
		List<Polygon> pol_list = new ArrayList<Polygon>();
		Coords3d p1 = new Coords3d(x - shift, -4900, 22);
		Coords3d p2 = new Coords3d(x - shift, -4900, 190);
		Coords3d p3 = new Coords3d(x - shift, -4500, 22);
		Coords3d p4 = new Coords3d(x - shift, -4500, 190);
		List<Coords3d> tria1 = new ArrayList<Coords3d>();
		tria1.add(p1);
		tria1.add(p2);
		tria1.add(p3);
		List<Coords3d> tria2 = new ArrayList<Coords3d>();
		tria2.add(p4);
		tria2.add(p3);
		tria2.add(p2);
		Polygon p = null;
		p = Polygon.fromPolygons(tria1, null);
		pol_list.add(p);
		p = Polygon.fromPolygons(tria2, null);
		pol_list.add(p);
		Polygon[] p_arr_temp = null;
		p_arr_temp = pol_list.toArray(new Polygon[pol_list.size()]);
		CSG s_temp = CSG.fromPolygons(p_arr_temp);
		return s_temp;
	}

	/**
	 * Fixed single triangle in the plane x = -800, with no shift.
	 */
	private static CSG createCSG1() {
		List<Polygon> pol_list = new ArrayList<Polygon>();
		Coords3d p1 = new Coords3d(-800, -4609.29, 145.24);
		Coords3d p2 = new Coords3d(-800, -4779, 145.24);
		Coords3d p3 = new Coords3d(-800, -4609.29, 1145.24);
		List<Coords3d> tria1 = new ArrayList<Coords3d>();
		tria1.add(p1);
		tria1.add(p2);
		tria1.add(p3);
		Polygon p = null;
		p = Polygon.fromPolygons(tria1, null);
		pol_list.add(p);
		Polygon[] p_arr_temp = null;
		p_arr_temp = pol_list.toArray(new Polygon[pol_list.size()]);
		CSG s_temp = CSG.fromPolygons(p_arr_temp);
		return s_temp;
	}

	/**
	 * begin must have run on conn1 first, since SQLite refuses COMMIT with no open transaction.
	 */
	private static void commit() throws SQLException {
		String commit = "COMMIT;";
		PreparedStatement temp = conn1.prepareStatement(commit);
		temp.execute();
		temp.close();
	}

	private static void begin() throws SQLException {
		String begin = "BEGIN;";
		PreparedStatement temp = conn1.prepareStatement(begin);
		temp.execute();
		temp.close();
	}

	/**
	 * The f, s and t columns of triangle i each name a point id; one query per vertex reads
	 * columns 2 to 4 of that points row as x, y and z, and the f, s, t order sets the polygon's
	 * winding.
	 */
	private static Polygon look4i(int i) throws SQLException {
		List<Coords3d> list_t = new ArrayList<Coords3d>();
		String query1 = "select * from points where id = (SELECT f FROM 'triangle' where id = ?);";
		String query2 = "select * from points where id = (SELECT s FROM 'triangle' where id = ?);";
		String query3 = "select * from points where id = (SELECT t FROM 'triangle' where id = ?);";
		PreparedStatement pstmt_temp = conn1.prepareStatement(query1);
		pstmt_temp.setInt(1, i);
		ResultSet rs1 = pstmt_temp.executeQuery();
		Coords3d c1 = new Coords3d(rs1.getDouble(2), rs1.getDouble(3), rs1.getDouble(4));
		rs1.close();
		pstmt_temp.close();
		list_t.add(c1);
		pstmt_temp = conn1.prepareStatement(query2);
		pstmt_temp.setInt(1, i);
		ResultSet rs2 = pstmt_temp.executeQuery();
		Coords3d c2 = new Coords3d(rs2.getDouble(2), rs2.getDouble(3), rs2.getDouble(4));
		rs2.close();
		pstmt_temp.close();
		list_t.add(c2);
		pstmt_temp = conn1.prepareStatement(query3);
		pstmt_temp.setInt(1, i);
		ResultSet rs3 = pstmt_temp.executeQuery();
		Coords3d c3 = new Coords3d(rs3.getDouble(2), rs3.getDouble(3), rs3.getDouble(4));
		rs3.close();
		pstmt_temp.close();
		list_t.add(c3);
		Polygon p = null;
		p = Polygon.fromPolygons(list_t, null);
		return p;
	}

	/**
	 * Returns the centroid, the mean of the three vertices; for (0,0,0), (3,0,0) and (0,3,0) that
	 * is (1,1,0).
	 */
	private static Coords3d create_center(Triangle3d tria) {
		List<Coords3d> dots = new ArrayList<Coords3d>();
		dots = tria.getPoints();
		double x1, x2, x3;
		x1 = dots.get(0).getX();
		x2 = dots.get(1).getX();
		x3 = dots.get(2).getX();
		double y1, y2, y3;
		y1 = dots.get(0).getY();
		y2 = dots.get(1).getY();
		y3 = dots.get(2).getY();
		double z1, z2, z3;
		z1 = dots.get(0).getZ();
		z2 = dots.get(1).getZ();
		z3 = dots.get(2).getZ();
		Coords3d norm = new Coords3d((x1 + x2 + x3) / 3, (y1 + y2 + y3) / 3, (z1 + z2 + z3) / 3);
		return norm;
	}

	/**
	 * Half the determinant built from the vertices' y and z values, which is the signed area of
	 * the triangle projected onto the y-z plane; x is ignored and the sign flips with vertex
	 * order. For (0,0,0), (0,1,0) and (0,0,1), only y2*z3 = 1 is nonzero, giving 0.5.
	 */
	private static double calc_square(Triangle3d tria) {
		List<Coords3d> dots = new ArrayList<Coords3d>();
		dots = tria.getPoints();
		double x1, x2, x3;
		x1 = dots.get(0).getX();
		x2 = dots.get(1).getX();
		x3 = dots.get(2).getX();
		double y1, y2, y3;
		y1 = dots.get(0).getY();
		y2 = dots.get(1).getY();
		y3 = dots.get(2).getY();
		double z1, z2, z3;
		z1 = dots.get(0).getZ();
		z2 = dots.get(1).getZ();
		z3 = dots.get(2).getZ();
		double S = (y2 * z3 + y1 * z2 + y3 * z1 - y2 * z1 - y1 * z3 - y3 * z2) / 2;
		return S;
	}
}
