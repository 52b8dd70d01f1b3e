/*
 * Loads the facets of an STL file and prints the normal of one of them. The other helpers write
 * facet lists as binary or ASCII STL and run SQLite transactions over the shared conn1, which
 * connect must set first.
 */
import eu.printingin3d.javascad.models.Import;
import eu.printingin3d.javascad.vrl.CSG;
import eu.printingin3d.javascad.vrl.Facet;
import eu.printingin3d.javascad.vrl.export.StlBinaryFile;
import eu.printingin3d.javascad.vrl.export.StlTextFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class two_dim {
	public static Connection conn1 = null;

	public static void main(String[] args) throws SQLException, IOException {
		// A relative path, so noZ.stl is looked up in the working directory.
		List<Facet> fl = read_from_stl("noZ.stl");
		// Index 1 is the second facet, so the file needs at least two facets or get throws
		// IndexOutOfBoundsException.
		p((fl.get(1).getNormal()));
	}

	private static List<Facet> read_from_stl(String path) throws IOException {
		List<Facet> flist = new ArrayList<Facet>();
		File file = new File(path);
		Import imported = new Import(file);
		CSG csg = imported.toCSG();
		flist = csg.toFacets();
		return flist;
	}
	public static void p(Object f) {
		System.out.println(f);
	}
	/**
	 * Overwrite only controls deleting an existing file first; the facets are written in binary
	 * STL.
	 */
	private static void write2stl(List<Facet> fac_list, String path, boolean Overwrite) throws IOException {
		if (Overwrite) {
			File del = new File(path);
			del.delete();
		}
		FileOutputStream s4 = new FileOutputStream(path);
		try (StlBinaryFile q_temp = new StlBinaryFile(s4)) {
			q_temp.writeToFile(fac_list);
		}
	}

	/**
	 * Same as write2stl but with the text STL writer.
	 */
	private static void write2stlASCII(List<Facet> fac_list, String path, boolean Overwrite) throws IOException {
		if (Overwrite) {
			File del = new File(path);
			del.delete();
		}
		FileOutputStream s4 = new FileOutputStream(path);
		try (StlTextFile q_temp = new StlTextFile(s4)) {
			q_temp.writeToFile(fac_list);
		}
	}

	private static void connect(String DB_name) throws SQLException {
		conn1 = null;
		String url = "jdbc:sqlite:" + DB_name;
		conn1 = DriverManager.getConnection(url);
		System.out.println("Connection to SQLite has been established.");
	}

	private static void commit() throws SQLException {
		String commit = "COMMIT;";
		PreparedStatement temp = conn1.prepareStatement(commit);
		temp.execute();
		temp.close();
	}

	/**
	 * begin must precede commit on conn1, since SQLite rejects COMMIT with no open transaction.
	 */
	private static void begin() throws SQLException {
		String begin = "BEGIN;";
		PreparedStatement temp = conn1.prepareStatement(begin);
		temp.execute();
		temp.close();
	}

}
