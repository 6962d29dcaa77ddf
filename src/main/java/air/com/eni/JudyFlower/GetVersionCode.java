/*
 * Prints a fixed version string to standard output when run.
 */
package air.com.eni.JudyFlower;

public class GetVersionCode {		
	static public void main(String[] args) {
		System.out.println("1.153");
	}
}
