/*
 * Directed triangle edge, tagged with the id of its triangle, that can be matched against an edge
 * running the other way. compare reports 1 only when the other edge runs between the same two
 * points in the opposite direction and carries a different id, and it stores the outcome in the
 * other edge's sorted flag.
 */
package main;

import javax.vecmath.Point3d;

public class Edges {
	public int id;
	public Point3d first;
	public Point3d second;
	public boolean sorted;
	public final double eps = 0.000001;
	
	public Edges(int id, Point3d first, Point3d second, boolean sorted) {
		super();
		this.id = id;
		this.first = first;
		this.second = second;
		this.sorted = sorted;
	}
	
	/**
	 * Endpoints are matched crosswise, so A→B matches B→A but not A→B; eps bounds the squared
	 * distance, giving a distance tolerance of 0.001. in.sorted is overwritten on every call,
	 * including with false.
	 */
	public int compare(Edges in) {
		boolean sameTria = (this.id == in.getId());
		boolean firstToSecond = this.first.distanceSquared(in.getSecond()) < this.eps;
		boolean secondToFirst = this.second.distanceSquared(in.getFirst()) < this.eps;
		boolean result = firstToSecond && secondToFirst && (!sameTria);
		in.sorted = result;
		return result ? 1 : 0;
		
	}
	
	public void setId(int id) {
		this.id = id;
	}
	public void setFirst(Point3d first) {
		this.first = first;
	}
	public void setSecond(Point3d second) {
		this.second = second;
	}
	public void setSorted(boolean sorted) {
		this.sorted = sorted;
	}
	
	public int getId() {
		return id;
	}
	public Point3d getFirst() {
		return first;
	}
	public Point3d getSecond() {
		return second;
	}
	public boolean isSorted() {
		return sorted;
	}
	
	public double getEps() {
		return eps;
	}
	@Override
	public String toString() {
		return "Edges(id=" + this.getId() + ", first=" + this.getFirst() + ", second=" + this.getSecond() + ", sorted="
				+ this.isSorted() + ", eps=" + this.getEps() + ")";
	}
	
	

}
