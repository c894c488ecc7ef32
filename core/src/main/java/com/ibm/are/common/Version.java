package com.ibm.are.common;

import com.ibm.are.core.Mri;

/** This class is used to specify a version number and to 
 * check for versions that have a certain minor/major number.
 * 
 * @spec
 */
public class Version implements Comparable, Cloneable{

    public static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor Ltd., 5722-SS1, 5761-SS1 Copyright Sample Vendor Ltd. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.";
    
	private int major;
	private int minor;
	private int revision;

	/** Parse a version string (1, 2 or 3 part
	 * x[.y[.z]] ) into an object.
	 * 
	 * @spec
	 */
	public static Version parse( String versionToParse ){
		String[] parts = versionToParse.split( "\\." );
		if( parts.length > 3 )
			throw new IllegalArgumentException( Mri.get( 
					"ARE_ERROR_INVALID_ARG_SHOW_VALUE", 
					versionToParse ));
		Version newVersion = new Version( Integer.parseInt( parts[0], 10 ));
		if( 2 == parts.length ){
			newVersion.setMinor( Integer.parseInt( parts[1], 10  ));
		}
		else if( 3 == parts.length ){
			newVersion.setMinor( Integer.parseInt( parts[1], 10 ));
			newVersion.setRevision( Integer.parseInt( parts[2], 10 ));
		}

		return newVersion;
	}

	/** Constructor based on another version object.
	 * 
	 * @param versionToCopy
	 * @spec
	 */
	public Version( Version versionToCopy ){
		this( versionToCopy.getMajor(), versionToCopy.getMinor(), versionToCopy.getRevision());
	}

	/** Constructor based on only a major version number, minor and revision are set to 0.
	 * 
	 * @param major
	 * @spec
	 */
	public Version( int major ){
		this( major, 0, 0 );
	}

	/** Constructor based on only major/minor version numbers. Revision is set to 0.
	 * 
	 * @param major the major number.
	 * @param minor the minor number.
	 * @spec
	 */
	public Version( int major, int minor ){
		this( major, minor, 0 );
	}

	/** Initializes with the given values.
	 * 
	 * @param major is the major version number.
	 * @param minor is the minor version number.
	 * @param revision is the revision version number.
	 * @spec
	 */
	public Version( int major, int minor, int revision ){
		this.major = major;
		this.minor = minor;
		this.revision = revision;
	}

	/** Returns the major version value.
	 * 
	 * @return value of the major version number.
	 * @spec
	 */
	public int getMajor(){
		return major;
	}

	/** Sets the major version number.
	 * 
	 * @param major sets value for the major version number.
	 * @spec
	 */
	public void setMajor( int major ){
		this.major = major;
	}

	/** Returns the minor number.
	 * 
	 * @return value for the minor version number
	 * @spec
	 */
	public int getMinor(){
		return minor;
	}

	/** Sets the minor version number.
	 * 
	 * @param minor sets the value for the minor version number.
	 * @spec
	 */
	public void setMinor( int minor ){
		this.minor = minor;
	}

	/** Returns the revision version number.
	 * 
	 * @return value of revision version number
	 * @spec
	 */
	public int getRevision(){
		return revision;
	}

	/** Sets the revision version number.
	 * 
	 * @param revision sets the value of the version revision number.
	 * @spec
	 */
	public void setRevision( int revision ){
		this.revision = revision;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		return new StringBuffer()
		.append( major )
		.append( "." )
		.append( minor )
		.append( "." )
		.append( revision )
		.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals( Object obj ){
		// If not a Version, do object equality
		if( !(obj instanceof Version))
			return super.equals( obj );

		Version otherVersion = (Version)obj;
		return (getMajor() == otherVersion.getMajor() 
				&& getMinor() == otherVersion.getMinor()
				&& getRevision() == otherVersion.getRevision());
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode(){
		return major << 4 ^ minor << 2 ^ revision;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo( Object obj ){
		if( !(obj instanceof Version))
			throw new GenericAreException( Mri.get( "ARE_ERROR_INVALID_CLASS", 
					getClass().getName(),
					obj.getClass().getName()));

		Version otherVersion = (Version)obj;
		if( getMajor() < otherVersion.getMajor())
			return -1;
		else if( getMajor() > otherVersion.getMajor())
			return 1;
		// else, major is equal

		if( getMinor() < otherVersion.getMinor())
			return -1;
		else if( getMinor() > otherVersion.getMinor())
			return 1;

		if( getRevision() < otherVersion.getRevision())
			return -1;
		else if( getRevision() > otherVersion.getRevision())
			return 1;
		// else, equal

		return 0;
	}

	/** Given another version, return whether this version 
	 * is equal or newer than the one provided.
	 * 
	 * @param version to compare to
	 * @return boolean indicating if this version is newer or equal
	 * @spec
	 */
	public boolean isEqualOrNewerThan( Version version ){
		return (compareTo( version ) >= 0);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	protected Object clone() throws CloneNotSupportedException{
		return super.clone();
	}

} // end Version
