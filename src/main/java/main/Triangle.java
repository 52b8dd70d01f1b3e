/*
 * Holds three triangle vertices and computes a unit normal placed at the centroid. createTriangle
 * sets the vertices and returns the same object, so it chains after the constructor; setPoint and
 * getPoint address the vertices by index 0 to 2, and any other index prints "index error"
 * (getPoint then returns null).
 */
package main;

import eu.printingin3d.javascad.utils.Pair;

import javax.vecmath.Point3d;

public class Triangle {
	Point3d f;
	Point3d s;
	Point3d t;

	public Triangle createTriangle(Point3d f, Point3d s, Point3d t) {
		this.f = f;
		this.s = s;
		this.t = t;
		return this;

	}

	public void setPoint(int i, Point3d in) {
		switch (i) {
		case 0:
			f = in;
			break;
		case 1:
			s = in;
			break;
		case 2:
			t = in;
			break;
		default:
			System.out.print("index error");
		}
	}

	public Point3d getPoint(int i) {
		switch (i) {
		case 0:
			return f;
		case 1:
			return s;
		case 2:
			return t;
		default:
			System.out.print("index error");
		}
		return null;
	}

	public static void p(Object o) {
		System.out.println(o);
	}

	private static double sqrt(double in) {
		return Math.pow(in, 0.5);
	}

	private static double sqr2(double in) {
		return Math.pow(in, 2);
	}

	/**
	 * The normal's direction follows the vertex order f, s, t; for collinear or repeated vertices
	 * the length is 0 and every head component becomes NaN.
	 */
	public Pair<Point3d, Point3d> getNormal() {
		Point3d base = new Point3d((f.x + s.x + t.x) / 3, (f.y + s.y + t.y) / 3, (f.z + s.z + t.z) / 3);

		Point3d v1 = new Point3d(f.x - s.x, f.y - s.y, f.z - s.z);
		Point3d v2 = new Point3d(s.x - t.x, s.y - t.y, s.z - t.z);
		// unit cross product v1 x v2, placed at the centroid
		double length = sqrt(sqr2(v1.y * v2.z - v1.z * v2.y) + sqr2(v1.z * v2.x - v1.x * v2.z)
				+ sqr2(v1.x * v2.y - v1.y * v2.x));
		// Example: f=(0,0,0), s=(1,0,0), t=(0,1,0) give v1=(-1,0,0), v2=(1,-1,0), cross product
		// (0,0,1) of length 1, base (1/3,1/3,0) and head (1/3,1/3,1).
		Point3d head = new Point3d((v1.y * v2.z - v1.z * v2.y) / length + base.x,
				(v1.z * v2.x - v1.x * v2.z) / length + base.y, (v1.x * v2.y - v1.y * v2.x) / length + base.z);

		Pair<Point3d, Point3d> out = new Pair<Point3d, Point3d>(base, head);
		return out;

	}
}
