package com.lanravo.vlink;

/**
 * <p>Class Description : Class used to give reference to current version informations.</p>
 * <p>Class Details :
 * This class hold current version informations available in use library.
 * </p>
 */
public  class VLMVersion {
	
	/**
	 * Protected, so only subclasses or classes in this package can create an instance; every
	 * member is static.
	 */
	protected VLMVersion(){};
	
	private static final int MAJOR_VERSION = 5;
	private static final double MINOR_VERSION = 0;
	private static final int BUILD_VERSION = 126;
	private static final String RELEASE_ADD_STR = "";
	/**
	 * Written out by hand rather than built from the fields above, so any change to the major,
	 * minor or build value must be repeated here.
	 */
	private static final String VERSION_STRING = "5.0.0 Build 126";
	
	public String toString(){
		// Every instance prints the same library version string.
		return getVersion();
	}
	/**
	 * Return the complete version string of current library.
	 * the complete string is composed this way :
	 * MajorVersion.MinorVersion Build BuildVersion
	 * Ex : 5.0.0 Build 126
	 * @return version string.
	 */
	public  static String getVersion(){
		return VERSION_STRING;
	}
	/**
	 * Return a additional string used to describe a specific release, such as a Beta
	 * description.
	 * @return additional release string.
	 */
	public  static String getReleaseAdditionalString(){
		return RELEASE_ADD_STR;
	}	
	/**
	 * Return the major build version. Major version is used when big change
	 * over a old version is done.
	 * @return integer major version.
	 */
	public  static int getMajorVersion(){
		return MAJOR_VERSION;
	}
	
	/**
	 * Return the minor build version. Minor version is used for normal assembly
	 * version change over full original release.
	 * @return minor version.
	 */
	public  static double getMinorVersion(){
		return MINOR_VERSION;
	}
	/**
	 * Return the build version.
	 * @return integer build version.
	 */
	public static int getBuildVersion(){
		return BUILD_VERSION;
	}
}
