/*
 * Holds one permission name as a string constant for use elsewhere.
 */
package dk.dortenix.SID220312;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.dortenix.aid220312.permission.C2D_MESSAGE";
	}
}
