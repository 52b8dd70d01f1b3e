/*
 * Holds a static trias2obj taking triangles as Point3d arrays, plus a main method.
 */
package main;

import java.util.List;

import javax.vecmath.Point3d;

public class objExport {
	public static void trias2obj(List<Point3d[]> trias) {
	}
	public static void main(String[] args) {
		
	}
}
