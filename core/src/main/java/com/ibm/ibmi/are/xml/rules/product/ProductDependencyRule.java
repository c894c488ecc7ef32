package com.ibm.ibmi.are.xml.rules.product;

import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.Product;
import com.ibm.as400.access.ProductList;

import java.util.Map;
import java.util.logging.Level;

/**
 * Title: ProductDependencyRule
 * 
 * Description: The purpose of this class is to check for a dependent product
 * being present when the dependee is present.
 * 
 */
public class ProductDependencyRule extends ProductRule {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 " + //$NON-NLS-1$
    	"Copyright Example Corp. 2008, 2009. All rights reserved. " + //$NON-NLS-1$
    	"US Government Users Restricted Rights - Use, duplication or disclosure " + //$NON-NLS-1$
    	"restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$
    
	/**
	 * This is the product that must be present. It is resolved the same way as productInfo, so
	 * short IDs get the prefix and a null version defaults.
	 */
	protected ProductInfo reqProductInfo;

	/**
	 * Constructs an instance of <code>ProductDependencyRule</code>
	 * 
	 * @param ruleInfo A <code>Map</code> containing the data for this rule.
	 */
	public ProductDependencyRule(Map ruleInfo) {
		// Both OS versions are optional. Unlike the other product rules, no "release" key is read
		// here.
		this(new NullNodeInfo(ruleInfo), 
				(String) getRequiredItem(ruleInfo, MAP_ITEM_PRODUCT_NAME), 
				(String) getRequiredItem(ruleInfo, MAP_ITEM_OPTION), 
				(String) ruleInfo.get(ProductRule.MAP_ITEM_OS_VERSION), 
				(String) getRequiredItem(ruleInfo, "depName"), 
				(String) getRequiredItem(ruleInfo, "depOption"), 
				(String) ruleInfo.get("depOsVersion"));
	}

	/**
     * Constructs an instance of <code>ProductDependencyRule</code>
     * 
     * @param nodeInfo Base info about where in the XML the current rule exists
     * @param productName Product ID (or short product ID)
     */
	public ProductDependencyRule(XmlNodeInfo nodeInfo, String productName, String productOption, String osVersion, 
			String reqProductName, String reqProductOption, String reqOsVersion) {
		super(nodeInfo, productName, productOption, osVersion);
		
		reqProductInfo = new ProductInfo(reqProductName, reqProductOption, reqOsVersion);
	}

	/*
	 * Checks that the required product is installed whenever the product is installed
	 */
	public boolean run(Plugin plugin) {

		boolean result = false;
		try {

			ProductList allProducts = new ProductList(IBMi.getAS400());
			allProducts.setProductFilter("*LIST"); //$NON-NLS-1$
			// Check both of the products
			allProducts.addProductToRetrieve(productInfo.getProductName(), productInfo.getProductOption(), productInfo.getOsVersion());
			// Both products go into one request, so the checks below rely on the returned count.
			allProducts.addProductToRetrieve(reqProductInfo.getProductName(), reqProductInfo.getProductOption(), reqProductInfo.getOsVersion());
			
			plugin.getReporter().reportStep("Retrieving product information for dependency check"); //$NON-NLS-1$

			Product[] products = allProducts.getProducts();
			
			plugin.getReporter().reportStepDetail("Product " + formattedName() + //$NON-NLS-1$ 
					" requires product " + formattedName(reqProductInfo)); //$NON-NLS-1$
			
			// Zero products means neither is installed, which passes. One means the matching
			// product is found below. Two means both load states are checked. More than two fails.
			switch (products.length) {
			case 2:
				// These are the two which should be there, so let's do a normal check
				break;
			case 1:
				// One of the products is there -- which one?
				Product oneProduct = products[0];
				// The product ID is compared. If both rules name the same ID, the option decides
				// whether a single result is the dependent product.
				if (oneProduct.getProductID().equalsIgnoreCase(productInfo.getProductName())
						&& (!productInfo.getProductName().equalsIgnoreCase(reqProductInfo.getProductName())
								|| oneProduct.getProductOption().equalsIgnoreCase(productInfo.getProductOption()))) {
					// Only the dependent product is there, the required one is missing
					report(plugin, 
							"Required product " + formattedName(reqProductInfo) + " could not be found"); //$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}
				// The required product without the dependent one is acceptable.
				plugin.getReporter().reportSubStep("OK: Only product " + formattedName(reqProductInfo) + " is installed");
				result = true;
				return result;
			case 0:
				plugin.getReporter().reportSubStep("OK: Neither product is installed");
				result = true;
				return result;
			default:
				report(plugin, "Found too many products.  Expected: 2  " + "Actual: " + products.length); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}

			// The first entry is treated as the dependent product and the second as the required
			// one.
			Product dependentProduct = products[0];
			Product requiredProduct = products[1];

			String dependentLoadState = mapLoadState(dependentProduct.getLoadState());
			String requiredLoadState = mapLoadState(requiredProduct.getLoadState());
			
			// mapLoadState gives "Installed" only for "90". The *ERROR and incompatible states
			// therefore fail here.
			if (false == dependentLoadState.equalsIgnoreCase("installed")) {
				report(plugin, "Product " + formattedName() + //$NON-NLS-1$ 
						" status is not what was expected.  Expected: installed  " + //$NON-NLS-1$
						"Actual: " + dependentLoadState); //$NON-NLS-1$
				return false;
			}
			
			if (requiredLoadState.equalsIgnoreCase("installed")) {
				plugin.getReporter().reportSubStep("OK: " + formattedName() + //$NON-NLS-1$
						" dependent product " + requiredProduct.getProductID() + " option " + //$NON-NLS-1$ //$NON-NLS-2$
						requiredProduct.getProductOption() + " status is " + requiredLoadState); //$NON-NLS-1$
				result = true;
			} else {
				report(plugin, "Product " + formattedName(reqProductInfo) + //$NON-NLS-1$
						" status is not what was expected.  Expected: installed  " + //$NON-NLS-1$
						"Actual: " + requiredLoadState) // $NON-NLS-1$
						.details("Product " + formattedName(reqProductInfo) + //$NON-NLS-1$
								" is required by product " + formattedName() + //$NON-NLS-1$
								" but it is not installed"); //$NON-NLS-1$
				result = false;
			}


		} catch (Exception e) {
			// The stack trace goes only to the log. The report gets a generic error.
			plugin.getLogger().log(Level.WARNING, e.getMessage(), e);
			plugin.getReporter().reportError("Error retrieving information on products");
			return false;
		}
		
		// This is reached only from the two-product path.
		return result;
	}
}
