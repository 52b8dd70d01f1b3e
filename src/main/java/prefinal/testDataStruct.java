/*
 * main always throws an Error with a fixed message, so nothing else runs; p prints its argument.
 */
package prefinal;

public class testDataStruct {	
	 public static void main(String[] args){
		throw new Error("Unresolved compilation problems: \n\tThe constructor DataStruct.Ribs(int, int, int) is undefined\n\tSyntax error on token \"[\", delete this token\n\tSyntax error on tokens, delete these tokens\n\tSyntax error on token \"]\", delete this token\n");
	}
	 
	public static void p (Object o) {
		System.out.println(o);
	}
}
