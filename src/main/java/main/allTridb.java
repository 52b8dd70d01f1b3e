/*
 * Runs third.main once for every .tridb file in a fixed directory, passing four string arguments:
 * the file path, the same path without its extension, dacc and vox_step.
 */
package main;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;

public class allTridb {
	public static double dacc = 5.101;
	/**
	 * With dacc = 5.101 this gives (5.101 - 0.101) / 5 = 1.0.
	 */
	public static double vox_step = (dacc - 0.101) / 5.0;

	public static void main(String[] args) throws IOException, ClassNotFoundException, ParseException, SQLException {
		long t1 = System.nanoTime();
		File[] dir = new File("C:\\Users\\user\\eclipse-workspace\\centerline_fin\\files").listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".tridb");
			}
		});
		for (int i = 0; i < dir.length; i++) {
			File f = dir[i];
			String[] arg = new String[4];
			arg[0] = dir[i].getAbsolutePath();
			String name = f.getName().substring( 0, f.getName().length() - 6); 
			p(name);
			// Joins the parent directory, a backslash and the base name, so C:\x\files\a.tridb
			// becomes C:\x\files\a.
			arg[1] = f.getAbsolutePath().substring(0,f.getAbsolutePath().length()-f.getName().length()-1) + "\\"+ name;
			arg[2] = Double.toString(dacc);
			arg[3] = Double.toString(vox_step);
			third.main(arg);
		}
		p("all time: " + (System.nanoTime() - t1)/1000000000.0);
	}
	private static void p(Object o) {
		System.out.println(o);
	}
}
