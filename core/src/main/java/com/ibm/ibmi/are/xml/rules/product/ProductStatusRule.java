package com.ibm.ibmi.are.xml.rules.product;

import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.Product;

import java.util.Map;
import java.util.logging.Level;

/**
 * Title: ProductStatusRule
 * 
 * Description: Check if a product is installed and has the expected status.
 * 
 */
public class ProductStatusRule extends ProductRule {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 " + //$NON-NLS-1$
    	"Copyright Example Corp. 2008, 2009. All rights reserved. " + //$NON-NLS-1$
    	"US Government Users Restricted Rights - Use, duplication or disclosure " + //$NON-NLS-1$
    	"restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$
    
    /**
     * This key is required. Its value is compared against the English text from mapLoadState, not
     * against raw load state codes.
     */
    public static final String MAP_ITEM_STATUS = "status";
    
	protected String expectedStatus;
	protected String modLevelCheck;

	/**
	 * Constructs an instance of <code>ProductStatusRule</code>
	 * 
	 * @param ruleInfo A <code>Map</code> containing the data for this rule.
	 */
	public ProductStatusRule(Map ruleInfo) {
		// "release" wins over "osVersion", and modLevelCheck defaults to "notStrict". This keeps
		// modLevelCheck non-null, which getProductObject needs.
		this(new NullNodeInfo(ruleInfo), 
				(String) getRequiredItem(ruleInfo, MAP_ITEM_PRODUCT_NAME), 
				(String) getRequiredItem(ruleInfo, MAP_ITEM_OPTION), 
				(null == (String) ruleInfo.get("release")) ? (String) ruleInfo.get(ProductRule.MAP_ITEM_OS_VERSION) : (String) ruleInfo.get("release"), // "release" takes precedence over "osVersion"
				(String) getRequiredItem(ruleInfo, MAP_ITEM_STATUS), 
				(null == (String) ruleInfo.get(MAP_ITEM_MOD_LEVEL_CHECK)) ? "notStrict" : (String) ruleInfo.get(MAP_ITEM_MOD_LEVEL_CHECK)); // Defaults to notStrict
	}
	
	/**
	 * Constructor
	 * @param productName Product ID (or short 3 character product ID)
	 * @param productOption
	 * @param osVersion
	 * @param expectedStatus
	 * @param modLevelCheck - "strict" to check only the specified modification level
	 */
	public ProductStatusRule(XmlNodeInfo nodeInfo, String productName, String productOption, String osVersion, String expectedStatus, String modLevelCheck) {
		// The super will create the ProductInfo
		super(nodeInfo, productName, productOption, osVersion);
		
		// On to the rest of it
		this.expectedStatus = expectedStatus;
		this.modLevelCheck = modLevelCheck;
	}

	/*
	 * Checks that the product is installed and its status matches the expected one
	 */
	public boolean run(Plugin plugin) {

		try {
			// This call may replace the OS version with the level actually found, so the step
			// message is built after it.
			Product theProduct = getProductObject();
			plugin.getReporter().reportStep("Retrieving product information for " + formattedName()); //$NON-NLS-1$

			// A null product means no modification level 0 to 9 was installed.
			if (null != theProduct && theProduct.isInstalled()) {
				String loadState = mapLoadState(theProduct.getLoadState());
						
				// For example, "installed" matches "Installed", but "90" never matches.
				if (loadState.equalsIgnoreCase(expectedStatus)) {
					plugin.getReporter().reportStepDetail(
							"OK: " + productInfo.getProductName() + " option " + //$NON-NLS-1$ //$NON-NLS-2$
							productInfo.getProductOption() + " status is " + loadState); //$NON-NLS-1$
					return true;
				} else {
					report(plugin, "Product " + formattedName() + //$NON-NLS-1$
							" status is not what was expected.  Expected: " + expectedStatus + //$NON-NLS-1$ 
							"  Actual: " + loadState); //$NON-NLS-1$
					return false;
				}
			}
			// Error level "none" suppresses the report, but the rule still fails.
			if (false == nodeInfo.getErrorLevel().equals("none")) {
				report(plugin, "Product " + formattedName() + " is not installed");
			}

		} catch (Exception e) {
			plugin.getLogger().log(Level.WARNING, e.getMessage(), e);
			// Any exception fails the rule through the final return.
			plugin.getReporter().reportError("Error retrieving information on product " + formattedName());
		}
		return false;
	}	
	
	private Product getProductObject() throws Exception {
		// With "strict", only the exact OS version given is tried.
		if (modLevelCheck.equalsIgnoreCase("strict")) {
			// Use the specified mod level
		    return new Product(IBMi.getAS400(), productInfo.getProductName(), productInfo.getProductOption(), productInfo.getOsVersion(), "*CODE");				
		} else if (productInfo.getProductName().endsWith("999")) {
			// Try every modification level of the release
			String osBase = productInfo.getOsVersion().substring(0, productInfo.getOsVersion().length() - 1);
			for (int idx = 0; idx < 10; ++idx) {
				String osVersion = osBase + idx; 
				Product theProduct = new Product(IBMi.getAS400(), productInfo.getProductName(), productInfo.getProductOption(), osVersion, "*CODE");				
				if (theProduct.isInstalled()) {
					// The found level stays in productInfo for formattedName. Later runs keep the
					// same base, so the search is unchanged.
					productInfo.setOsVersion(osVersion); // Reset for formatted routine....
					return theProduct; 
				}
			}
			return null;
		} else {
		    return new Product(IBMi.getAS400(), productInfo.getProductName(), productInfo.getProductOption(), productInfo.getOsVersion(), "*CODE");				
		}
	}
}
