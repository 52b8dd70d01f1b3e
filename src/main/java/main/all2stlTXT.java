/*
 * Converts every .tridb file in a fixed directory into text and STL output under third.OUT_PATH.
 * For each file, third.getmaxIDfromTridb yields an array of ids; for each entry, in order, the
 * triangles are loaded, createStart runs, and a text file and an STL named "<name>__<index>" are
 * written from third.trias. third.clearAll runs after each entry and again after each file, before
 * third.conn is closed.
 */
package main;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;

public class all2stlTXT {
	public static void main(String [] args) throws ParseException, SQLException, IOException, ClassNotFoundException {
		third.OUT_PATH = "C:\\Users\\user\\eclipse-workspace\\centerline_fin\\stlNtxt\\";
		long t1 = System.nanoTime();
		// listFiles returns null when the directory does not exist, in which case dir.length
		// throws.
		File[] dir = new File("C:\\Users\\user\\eclipse-workspace\\centerline_fin\\files").listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".tridb");
			}
		});
		for (int i = 0; i < dir.length; i++) {
			File f = dir[i];
			String path = dir[i].getAbsolutePath();
			// Drops the six characters of ".tridb", so "scan.tridb" becomes "scan".
			String name = f.getName().substring( 0, f.getName().length() - 6); 

			Integer[] N = third.getmaxIDfromTridb(path);
			p("blobs: " + N.length);

			for(int j = 0; j < N.length; j++) {

				third.tridbToTriangles(N[j]);
				third.createStart();
				third.savePointsToTxt(name + "__" + Integer.toString(j));
				third.write2stl(third.trias, third.OUT_PATH + name + "__" + Integer.toString(j) +".stl", true, false);
			    
				p(name + Integer.toString(j));
				third.clearAll();
			}
			third.clearAll();
			third.conn.close();

		}
		// Elapsed nanoseconds divided by 1e9 print the total run time in seconds.
		p("all time: " + (System.nanoTime() - t1)/1000000000.0);
	}
	public static void p(Object o) {
		System.out.println(o);
	}

}
