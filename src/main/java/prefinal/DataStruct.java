/*
 * Three non-static inner classes holding public integer data, so creating any of them requires an
 * enclosing DataStruct instance.
 */
package prefinal;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

public class DataStruct{
	 
	@NonNull
	@Getter
	@Setter
	@AllArgsConstructor
	@ToString
	public class Nodes{
		public int x;
		public int y;
	}
	
	@NonNull
	@Getter
	@Setter
	@AllArgsConstructor
	@ToString
	public class Ribs{
		/**
		 * The all-args constructor assigns both arrays, replacing these two-element defaults.
		 */
		public int[] Nodes = new int[2];
		
		public int[] Triangles = new int[2]; 
	}
	
	@NonNull
	@Getter
	@Setter
	@AllArgsConstructor
	@ToString
	public class Triangles{
		public int[] Ribs = new int[3];
	}
	
}
