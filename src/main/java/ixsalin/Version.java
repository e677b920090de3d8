package ixsalin;

/**
 * This class holds the version number and returns its value.
 */
public class Version {

	/**
	 * Shown in the help screen greeting. It is plain text and is not parsed as a number here.
	 */
	private static String version = "12";


    private Version() { }

    
    public static String getVersion() {
        return version;
    }


}
