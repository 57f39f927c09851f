/*
 * Declares an initialize method and a main entry point, both with empty bodies.
 */
package oracle.odi.spark;

public class SparkUtils
{

	public void initialize(Object bean) {
		
	}
	
	public static void main (String [] args)
	{
		
	}

}
