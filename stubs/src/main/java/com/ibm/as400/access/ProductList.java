/*
 * Stand-in, not the host library: a list of the installed product options of the stand-in IBM i
 * (see Product for the description keys). With the filter "*LIST" it holds the requested
 * products that are installed, in request order; with any other filter every product option
 * the description gives.
 */
package com.ibm.as400.access;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lists product options.
 */
public class ProductList {

    private final AS400 system;
    private String filter = "*ALL";
    private final List requested = new ArrayList();

    /**
     * @param system the system whose products are listed
     */
    public ProductList(AS400 system) {
        this.system = system;
    }

    /**
     * @param filter "*LIST" to list only the products added with addProductToRetrieve
     */
    public void setProductFilter(String filter) {
        this.filter = filter == null ? "*ALL" : filter.trim().toUpperCase();
    }

    /**
     * @param productId the 7-character product ID
     * @param option the option, "*BASE" or a number
     * @param release the release, e.g. "V7R4M0"
     */
    public void addProductToRetrieve(String productId, String option, String release) {
        requested.add(new String[] {productId, option, release});
    }

    /**
     * @return the installed products (code loads)
     * @throws ErrorCompletingRequestException when the description is incomplete
     */
    public Product[] getProducts() throws ErrorCompletingRequestException {
        List found = new ArrayList();
        if (filter.equals("*LIST")) {
            for (Iterator it = requested.iterator(); it.hasNext();) {
                String[] r = (String[]) it.next();
                Product p = new Product(system, r[0], r[1], r[2], "*CODE");
                if (p.isInstalled()) {
                    found.add(p);
                }
            }
        } else {
            for (Iterator ids = SystemDescription.names(Product.PREFIX).iterator(); ids.hasNext();) {
                String id = (String) ids.next();
                if (id.startsWith("*")) {
                    continue;
                }
                List options = SystemDescription.names(Product.PREFIX + id + ".");
                for (Iterator opts = options.iterator(); opts.hasNext();) {
                    found.add(new Product(system, id, (String) opts.next(), "ANY", "*CODE"));
                }
            }
        }
        return (Product[]) found.toArray(new Product[found.size()]);
    }
}
