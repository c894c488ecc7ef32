package com.ibm.ibmi.are.xml.rules.product;

import com.ibm.are.platform.Platform;
import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;

/**
 * Title: ProductRule
 * 
 * Description: Base class for all product-related rules.
 * 
 */
public abstract class ProductRule extends Rule {
	
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 " + //$NON-NLS-1$
    	"Copyright Example Corp. 2008, 2009. All rights reserved. " + //$NON-NLS-1$
    	"US Government Users Restricted Rights - Use, duplication or disclosure " + //$NON-NLS-1$
    	"restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$
	
    /**
     * These are map keys read by the map-based subclass constructors.
     */
    public static final String MAP_ITEM_PRODUCT_NAME = "name";
	public static final String MAP_ITEM_OPTION = "option";
	public static final String MAP_ITEM_OS_VERSION = "osVersion";
	public static final String MAP_ITEM_MOD_LEVEL_CHECK = "modLevelCheck";
	
	/**
	 * This is set once by the constructor. ProductStatusRule may later overwrite its OS version.
	 */
	protected ProductInfo productInfo;
	
	/**
	 * ProductInfo class to hold product information needed.
	 * Some subclasses may hold multiple instances of this class!
	 */
	static protected class ProductInfo {
	    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 " + //$NON-NLS-1$
    	"Copyright Example Corp. 2008, 2009. All rights reserved. " + //$NON-NLS-1$
    	"US Government Users Restricted Rights - Use, duplication or disclosure " + //$NON-NLS-1$
    	"restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$
	    
	    protected String productName;
	    protected String productOption;
	    protected String osVersion;
	    
		public ProductInfo(String productName, String productOption, String osVersion) {
			// The default must be in place before the prefix lookup below, because the prefix
			// depends on the OS version.
			if (null == osVersion) {
				this.osVersion = Platform.current().getOsVersion();
			} else {
				this.osVersion = osVersion;
			}
			
			// Short product IDs get the release-specific prefix
			if (3 == productName.length()) {
				// "JV1" is replaced by the Java product ID. Its release level overrides any OS
				// version given, including the default.
				if (productName.equalsIgnoreCase("JV1")) { //$NON-NLS-1$
					this.productName = IBMi.get().getJavaProductId();
					// Also need to set the release
					this.osVersion = IBMi.get().getJavaReleaseLevel();
				} else {
					this.productName = IBMi.get().getProductIdPrefix(this.osVersion) + productName;
				}
			} else {
				this.productName = productName;
			}
			this.productOption = productOption;
		}

		public String getOsVersion() {
			return osVersion;
		}

		public void setOsVersion(String osVersion) {
			this.osVersion = osVersion;
		}

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public String getProductOption() {
			return productOption;
		}

		public void setProductOption(String productOption) {
			this.productOption = productOption;
		}		
	}
	
	protected ProductRule(XmlNodeInfo nodeInfo, String productName, String productOption, String osVersion) {

		super(nodeInfo);
		
		this.productInfo = new ProductInfo(productName, productOption, osVersion);
	}

	protected ProductInfo getProductInfo() {
		return productInfo;
	}
	
	/**
	 * Maps load state/status to english
	 * 
	 * @param state
	 * @return status in english
	 */
	protected String mapLoadState(String state) {
		// The comparison is exact, and a null state throws. Callers compare the returned text
		// case-insensitively, so "installed" matches only "90".
		if (state.equals("90")) {
			return "Installed";
		} else if (state.equals("67")) {
			return "Installed (but in *ERROR state)";
		} else if (state.equals("59")) {
			return "Installed (but not compatible with current OS level)";
		} else {
			return "loadState=" + state + " (NOT in installed state)";
		}
	}

	/**
	 * Returns the formatted product name, option and release
	 */
	protected String formattedName() {
		return formattedName(productInfo);
	}
	
	/**
	 * Returns the formatted product name, option and release
	 */
	protected String formattedName(ProductInfo prodInfo) {
		return formattedName(prodInfo.getProductName(), prodInfo.getProductOption(), prodInfo.getOsVersion());
	}
	
	/**
	 * Returns the formatted product name, option and release
	 */
	protected String formattedName(String productName, String productOption, String osVersion) {
		// For example, ("P1", "01", "R1") gives "P1 option 01 (R1)". A null part prints as "null".
		return productName + " option " + productOption + " (" + osVersion + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
