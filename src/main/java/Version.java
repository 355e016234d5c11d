/**
 * A class for accessing version information
 */
class Version {
    /** The software name */
    public static final String softwareName = "APhotoPage";
    /** The version number */
    public static final String softwareVersion = "1.0";
    /** The date of the release */
    public static final String versionDate = "August 11, 2002";

    /**
     * A private constructor prevents instances; the class only carries public constants.
     */
    private Version(){}
}
