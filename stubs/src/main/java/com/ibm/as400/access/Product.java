/*
 * Stand-in, not the host library: a licensed product option of the stand-in IBM i, read from the
 * system description:
 *   product.<ID>.<OPTION>.release                      installed release, e.g. V7R4M0
 *   product.<ID>.<OPTION>.loadState                    load state of the code load, e.g. 90
 *   product.<ID>.<OPTION>.primaryLanguage              primary language feature, e.g. 2924
 *   product.<ID>.<OPTION>.language.<FEATURE>.loadState load state of a language load
 *   product.*OPSYS                                     the product ID of the operating system
 * <OPTION> is "*BASE" (same as 0000) or the option number (leading zeros do not matter).
 * A product option the description does not give is not installed.
 */
package com.ibm.as400.access;

/**
 * One load (code or language) of a product option at a release.
 */
public class Product {

    /** Prefix of every product key. */
    static final String PREFIX = "product.";

    private final String productId;
    private final String option;
    private final String release;
    private final String feature;

    /**
     * The code load of the base option, at any release.
     *
     * @param system the system that holds the product
     * @param productId the 7-character product ID, or "*OPSYS" for the operating system
     */
    public Product(AS400 system, String productId) {
        this(system, productId, "*BASE", null, "*CODE", null);
    }

    /**
     * @param system the system that holds the product
     * @param productId the 7-character product ID, or "*OPSYS"
     * @param option the option, "*BASE" or a number
     * @param release the release, e.g. "V7R4M0", or "ANY" for any release
     * @param loadType "*CODE" for the code load; a language feature ID (e.g. "2924") for that
     *            language load
     */
    public Product(AS400 system, String productId, String option, String release, String loadType) {
        this(system, productId, option, release, loadType, loadType);
    }

    /**
     * @param system the system that holds the product
     * @param productId the 7-character product ID, or "*OPSYS"
     * @param option the option, "*BASE" or a number
     * @param release the release, e.g. "V7R4M0", or "ANY" for any release
     * @param loadType "*CODE" for the code load, any other value for a language load
     * @param languageId the language feature of a language load; a value starting with "*" means
     *            the primary language
     */
    public Product(AS400 system, String productId, String option, String release, String loadType,
            String languageId) {
        String id = productId == null ? "" : productId.trim().toUpperCase();
        if (id.equals("*OPSYS")) {
            String os = SystemDescription.get(PREFIX + "*OPSYS");
            if (os != null && os.length() > 0) {
                id = os.toUpperCase();
            }
        }
        this.productId = id;
        this.option = option == null ? "*BASE" : option.trim();
        this.release = release == null ? null : release.trim().toUpperCase();
        if (loadType == null || loadType.trim().equalsIgnoreCase("*CODE")) {
            this.feature = null;
        } else if (languageId == null || languageId.trim().startsWith("*")) {
            this.feature = "*PRIMARY";
        } else {
            this.feature = languageId.trim();
        }
    }

    /**
     * @return the product ID (for "*OPSYS", the operating system's product when the description
     *         names it)
     */
    public String getProductID() {
        return productId;
    }

    /**
     * @return the option as given
     */
    public String getProductOption() {
        return option;
    }

    /**
     * Reads the product again; the stand-in reads the description on every call.
     */
    public void refresh() {
        // nothing cached
    }

    /**
     * @return true when the description gives this product option at the release (any release for
     *         "ANY") and, for a language load, a load state for that language
     * @throws ErrorCompletingRequestException when the primary language is asked for and the
     *             description does not give it
     */
    public boolean isInstalled() throws ErrorCompletingRequestException {
        String base = baseKey();
        if (base == null) {
            return false;
        }
        if (feature == null) {
            return true;
        }
        return SystemDescription.get(base + "language." + languageFeature(base) + ".loadState") != null;
    }

    /**
     * @return the load state, e.g. "90" (installed), "67" (installed, in error), "59" (not
     *         compatible with the OS level)
     * @throws ObjectDoesNotExistException when the load is not installed
     * @throws ErrorCompletingRequestException when the description lacks the load state
     */
    public String getLoadState() throws ObjectDoesNotExistException, ErrorCompletingRequestException {
        if (!isInstalled()) {
            throw new ObjectDoesNotExistException(describe() + " is not installed.");
        }
        String base = baseKey();
        String key = feature == null ? base + "loadState"
                : base + "language." + languageFeature(base) + ".loadState";
        return required(key);
    }

    /**
     * @return the primary language feature ID, e.g. "2924"
     * @throws ObjectDoesNotExistException when the product option is not installed
     * @throws ErrorCompletingRequestException when the description lacks the primary language
     */
    public String getPrimaryLanguageFeatureID()
            throws ObjectDoesNotExistException, ErrorCompletingRequestException {
        String base = baseKey();
        if (base == null) {
            throw new ObjectDoesNotExistException(describe() + " is not installed.");
        }
        return required(base + "primaryLanguage");
    }

    /**
     * @return "product.&lt;ID&gt;.&lt;OPTION as written in the description&gt;." for this option
     *         at a matching release, or null when the description does not give it
     */
    private String baseKey() {
        if (productId.length() == 0 || productId.startsWith("*")) {
            return null;
        }
        String want = normalizeOption(option);
        java.util.List options = SystemDescription.names(PREFIX + productId + ".");
        for (java.util.Iterator it = options.iterator(); it.hasNext();) {
            String o = (String) it.next();
            if (!normalizeOption(o).equals(want)) {
                continue;
            }
            String base = PREFIX + productId + "." + o + ".";
            if (release == null || release.equals("ANY") || release.equals("*ANY")) {
                return base;
            }
            String r = SystemDescription.get(base + "release");
            if (r != null && r.equalsIgnoreCase(release)) {
                return base;
            }
        }
        return null;
    }

    /**
     * @return the language feature of this language load
     */
    private String languageFeature(String base) throws ErrorCompletingRequestException {
        return feature.equals("*PRIMARY") ? required(base + "primaryLanguage") : feature;
    }

    /**
     * @return "*BASE" and numbers as four digits ("0000" for *BASE), anything else upper-cased
     */
    static String normalizeOption(String o) {
        String s = o == null ? "*BASE" : o.trim().toUpperCase();
        if (s.equals("*BASE")) {
            return "0000";
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return s;
            }
        }
        while (s.length() < 4) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * @return the key's value
     */
    private static String required(String key) throws ErrorCompletingRequestException {
        String v = SystemDescription.get(key);
        if (v == null) {
            throw new ErrorCompletingRequestException("The system description gives no " + key + ".");
        }
        return v;
    }

    /**
     * @return the product, option, release and load in words
     */
    private String describe() {
        return "Product " + productId + " option " + option + " release "
                + (release == null ? "ANY" : release) + (feature == null ? " code load" : " language load " + feature);
    }
}
