/*
 * Decodes fixed-layout byte buffers into string attribute values, and loads per-object-type
 * attribute classes by name. The offset tables are parallel to the attribute tables: row i gives
 * start, length and a type code, plus a bit position and bit count for bit fields. readBytes
 * slices the buffer, a type switch converts the slice with the Toolbox text and binary converters,
 * and the result is stored under the attribute ID. The reflection helpers read public static
 * tables or call getAttributesMap; any reflection failure is logged at SEVERE and yields an empty
 * default. validXMLString escapes text for XML, and format builds a padded 20-character object and
 * library name.
 */
package com.ibm.ibmi.are.xml.rules.fileattr.specific;

import com.ibm.are.core.ServiceUtils;
import com.ibm.as400.access.AS400Bin2;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Text;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Util {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM 5722-SS1, 5761-SS1 Copyright IBM Corp. 2012, 2012. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$
    private static Logger logger = ServiceUtils.getGlobalServiceLogger();
    /**
     * Attribute classes in a fixed order; getClassNames returns this same array, so a caller that
     * changes it changes it for every later caller.
     */
    private static String[] classNames = {
    "com.ibm.ibmi.are.xml.rules.fileattr.specific.CommonAttributes",//$NON-NLS-1$
            "com.ibm.ibmi.are.xml.rules.fileattr.specific.LIBSpecificAttributes",//$NON-NLS-1$
            "com.ibm.ibmi.are.xml.rules.fileattr.specific.PGMSpecificAttributes",//$NON-NLS-1$
            "com.ibm.ibmi.are.xml.rules.fileattr.specific.SRVPGMSpecificAttributes",//$NON-NLS-1$
            "com.ibm.ibmi.are.xml.rules.fileattr.specific.CMDSpecificAttributes",//$NON-NLS-1$
            "com.ibm.ibmi.are.xml.rules.fileattr.specific.MODULESpecificAttributes",//$NON-NLS-1$
            "com.ibm.ibmi.are.xml.rules.fileattr.specific.JRNSpecificAttributes",//$NON-NLS-1$
            "com.ibm.ibmi.are.xml.rules.fileattr.specific.JRNRCVSpecificAttributes",//$NON-NLS-1$
            "com.ibm.ibmi.are.xml.rules.fileattr.specific.FILESpecificAttributes",//$NON-NLS-1$
            "com.ibm.ibmi.are.xml.rules.fileattr.specific.MBRSpecificAttributes",//$NON-NLS-1$
    };

    public static String[] getClassNames() {
        return classNames;
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * Converts the whole slice as host text of the same byte length, then trims surrounding
     * whitespace, so blank-padded fixed fields come back short.
     */
    public static String byteToString(byte[] bytes) {
        
        Object res = new AS400Text(bytes.length).toObject(bytes);
        return String.valueOf(res).trim();
    }

    /**
     * Reads the first four bytes as a big-endian signed int; for example {0,0,1,0} gives 256.
     */
    public static int byteToInt(byte[] bytes) {
        return new AS400Bin4().toInt(bytes);
    }

    /**
     * Reads the first two bytes as a big-endian signed short; for example {0xFF,0xFE} gives -2.
     */
    public static short byteToShort(byte[] bytes) {
        return new AS400Bin2().toShort(bytes);
    }

    /**
     * Type codes held in the third column of each offset row. BIT1 also uses the fourth column as
     * a bit position counted from the high bit, and BITN uses both the fourth and the fifth
     * column, which is a bit count from 1 to 8.
     */
    public static final int BIN4 = 0;
    public static final int STR = 1;
    public static final int HEX = 19;
    public static final int BIN2 = 2;
    public static final int BIT1 = -1;
    public static final int BITN = -11;
    public static final int BYTE = -12;

    /**
     * Always returns a new array of the requested length, even when the range cannot be copied.
     */
    public static byte[] readBytes(byte[] data, int start, int length) {

        byte[] newdata = new byte[length];
        // The middle test requires length greater than zero. When the range runs past the end of
        // data, the array stays all zeros instead of throwing; for example 10 bytes of data with
        // start 8 and length 4 gives four zero bytes.
        if (data.length >= start + length && start < start + length
                && length >= 0) {
            int j = 0;
            for (int i = start; i < start + length; i++) {
                newdata[j++] = data[i];
            }
        }
        return newdata;
    }

    /**
     * Each row's start is relative to offsetStart, so one table can decode a section found at any
     * position. Values go into the caller's map through valueToAttr, and a repeated ID overwrites
     * the earlier value.
     */
    public static void readAttributes(byte[] outbytes, int offsetStart,
            String[][] attributes, int[][] offset, HashMap attrMap) {

        for (int i = 0; i < attributes.length; i++) {
            byte[] bytes = readBytes(outbytes, offset[i][0] + offsetStart,
                    offset[i][1]);
            valueToAttr(attrMap, bytes, attributes, offset, i);
        }
    }

    /**
     * Uses absolute offsets and a new map. Only BYTE, BIN4 and HEX get their own case; every other
     * code, STR, BIN2 and both bit codes included, is decoded as text. BYTE here stays a plain
     * signed number, with no *NONE mapping.
     */
    public static HashMap readAttributeValues(byte[] outbytes,
            String[][] attributes, int[][] offset) {

        HashMap attrMap = new HashMap();
        for (int i = 0; i < attributes.length; i++) {
            String value = null;
            byte[] bytes = readBytes(outbytes, offset[i][0], offset[i][1]);
            switch (offset[i][2]) {
                case BYTE:
                    value = String.valueOf(bytes[0]);
                    break;
                case BIN4:
                    int x = byteToInt(bytes);
                    value = String.valueOf(x);
                    break;
                case HEX:
                    value = "";
                    for (int k = 0; k < bytes.length; k++) {
                        // OR with 0x100 forces three hex digits, so substring(1) keeps a
                        // zero-padded pair; byte 0x0A gives "10a" and then "0a". Digits are
                        // lowercase.
                        String hex = Integer.toHexString((bytes[k] & 0xff) | 0x100).substring(1);
                        value = new StringBuffer().append(value).append(hex).toString();
                    }
                    break;
                default:
                    value = byteToString(bytes);

            }
            attrMap.put(attributes[i][0], value.trim());
        }
        return attrMap;
    }

    /**
     * Joins the decoded values in row order with no separator. This overload has no BYTE case, so
     * BYTE fields are decoded as text.
     */
    public static String readAttributeValues(byte[] outbytes, int[][] offset) {

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < offset.length; i++) {
            String value = null;
            byte[] bytes = readBytes(outbytes, offset[i][0], offset[i][1]);
            switch (offset[i][2]) {
                case BIN4:
                    int x = byteToInt(bytes);
                    value = String.valueOf(x);
                    break;
                case HEX:
                    value = "";
                    for (int k = 0; k < bytes.length; k++) {
                        String hex = Integer.toHexString((bytes[k] & 0xff) | 0x100).substring(1);
                        value = new StringBuffer().append(value).append(hex).toString();
                    }
                    break;
                default:
                    value = byteToString(bytes);

            }
            sb.append(value.trim());
        }
        return sb.toString();
    }

    public static void valueToAttr(HashMap attrMap, byte[] bytes,
            String[][] attrs, int[][] offset, int i) {
        String value = null;
        // Any code without a case leaves value null, and null is stored under the ID.
        switch (offset[i][2]) {

            case BYTE:
                // A zero byte is reported as *NONE instead of 0.
                value = bytes[0] == 0 ? "*NONE" : String.valueOf(bytes[0]);
                break;
            case BITN:
                byte[] bitmaskn = { (byte) 0x80, (byte) 0xC0, (byte) 0xE0,
                        (byte) 0xF0, (byte) 0xF8, (byte) 0xFC, (byte) 0xFE,
                        (byte) 0xFF };
                byte fieldByte = bytes[0];
                // bitmaskn[n-1] has n leading one bits, and the shift moves them to start at the
                // given position. The result is not shifted back down, so it keeps its place
                // value; for example byte 0x2C with position 2 and count 3 gives mask 0x38 and
                // value 0x28, which is 40.
                byte maskedBits = (byte) ((fieldByte) & ((bitmaskn[offset[i][4] - 1] & 0xff) >>> offset[i][3]));
                value = String.valueOf((maskedBits & 0xff));
                break;
            case BIT1:
                byte b = bytes[0];
                byte bitmask = (byte) 0x80;
                // The mask 0x80 shifted by the position selects one bit, where position 0 is the
                // high bit; for example position 3 tests 0x10.
                byte maskedBit = (byte) ((b) & ((bitmask & 0xff) >>> offset[i][3]));
                value = (maskedBit & 0xff) == 0 ? "off" : "on";
                break;
            case BIN4:
                int x = byteToInt(bytes);
                value = String.valueOf(x);
                break;
            case STR:

                value = byteToString(bytes);
                break;
            case BIN2:
                short s = byteToShort(bytes);
                value = String.valueOf(s);
                break;
            case HEX:
                value = "";
                for (int k = 0; k < bytes.length; k++) {
                    String hex = Integer.toHexString((bytes[k] & 0xff) | 0x100).substring(1);
                    value = new StringBuffer().append(value).append(hex).toString();
                }
                break;
            default:
                break;
        }
        attrMap.put(attrs[i][0], value == null ? null : value.trim());
    }

    /**
     * getField finds only public fields, inherited ones included. The method returns "" when the
     * class or field cannot be reached.
     */
    public static String getAttributeTypeID(String className) {
        String typeId = "";
        try {
            Class c = Class.forName(className);
            Field f = c.getField("TYPEID");
            typeId = (String) f.get(null);
        } catch (ClassNotFoundException e) {
            getLogger().log(Level.SEVERE, e.getMessage(), e);
        } catch (NoSuchFieldException e) {
            getLogger().log(Level.SEVERE, e.getMessage(), e);
        } catch (SecurityException e) {
            getLogger().log(Level.SEVERE, e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            getLogger().log(Level.SEVERE, e.getMessage(), e);
        } catch (IllegalAccessException e) {
            getLogger().log(Level.SEVERE, e.getMessage(), e);
        }

        return typeId;
    }

    /**
     * Returns rows of ID and description. FILE and MBR join three tables each; any other class
     * gives its own Attributes table.
     */
    public static String[][] getAttributesID(String className) {
        String[][] attrs = new String[][] {};
        try {
            Class c = Class.forName(className);
            if (className.equals("com.ibm.ibmi.are.xml.rules.fileattr.specific.FILESpecificAttributes")) {
                Field f = c.getField("attr_Qdb_Qdbfh");
                String[][] attr_Qdb_Qdbfh = (String[][]) f.get(null);

                // getDeclaredField looks only at fields declared by the class itself, not
                // inherited ones.
                f = c.getDeclaredField("attr_Qdb_Qdbfphys");
                String[][] attr_Qdb_Qdbfphys = (String[][]) f.get(null);
                f = c.getDeclaredField("attr_Qdb_Qdbflogl");
                String[][] attr_Qdb_Qdbflogl = (String[][]) f.get(null);

                // Rows get two columns because initAttrs copies only the ID and description, so
                // each source row needs at least two entries.
                attrs = new String[attr_Qdb_Qdbfh.length + attr_Qdb_Qdbfphys.length + attr_Qdb_Qdbflogl.length][2];
                int i = 0;
                i = initAttrs(attrs, attr_Qdb_Qdbfh, i);
                i = initAttrs(attrs, attr_Qdb_Qdbfphys, i);
                i = initAttrs(attrs, attr_Qdb_Qdbflogl, i);
            } else if (className
                    .equals("com.ibm.ibmi.are.xml.rules.fileattr.specific.MBRSpecificAttributes")) {
                Field f = c.getField("Attributes");
                String[][] attr = (String[][]) f.get(null);

                f = c.getField("attr_additional_MBRD0200");
                String[][] additionalAttrs = (String[][]) f.get(null);

                f = c.getField("attr_Record_Format");
                String[][] recordFormatAttrs = (String[][]) f.get(null);
                attrs = new String[attr.length + additionalAttrs.length + recordFormatAttrs.length][2];
                int i = 0;
                i = initAttrs(attrs, attr, i);

                i = initAttrs(attrs, additionalAttrs, i);

                i = initAttrs(attrs, recordFormatAttrs, i);

            } else {
                Field f = c.getField("Attributes");
                // The static array itself is returned, not a copy.
                attrs = (String[][]) f.get(null);
            }

        } catch (ClassNotFoundException e) {
            getLogger().log(Level.SEVERE, e.getMessage(), e);
        } catch (NoSuchFieldException e) {
            getLogger().log(Level.SEVERE, e.getMessage(), e);
        } catch (SecurityException e) {
            getLogger().log(Level.SEVERE, e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            getLogger().log(Level.SEVERE, e.getMessage(), e);
        } catch (IllegalAccessException e) {
            getLogger().log(Level.SEVERE, e.getMessage(), e);
        }
        // A reflection failure leaves the empty array from the start.
        return attrs;

    }

    /**
     * Copies rows into attrs starting at index i and returns the next free index, which lets the
     * calls chain one section after another.
     */
    private static int initAttrs(String[][] attrs, String[][] sectionAttrs,
            int i) {
        for (int l = 0; l < sectionAttrs.length; l++) {
            attrs[i][0] = sectionAttrs[l][0];
            attrs[i][1] = sectionAttrs[l][1];
            i++;
        }
        return i;
    }

    // get all attributes, only ID AND Description, not include values
    public static HashMap getAttributesDescription(String className) {

        HashMap descriptions = new HashMap();
        String[][] attributesID = getAttributesID(className);
        // When an ID repeats across sections, the description from the later row wins.
        for (int i = 0; i < attributesID.length; i++) {
            descriptions.put(attributesID[i][0], attributesID[i][1]);
        }
        return descriptions;
    }

    // get All attributes, include description and value
    public static HashMap getAllAttributes(String canonicalName,
            String fileAbsolutePath) {

        // Needs a public constructor that takes the path and a public no-argument getAttributesMap
        // returning a HashMap. InvocationTargetException wraps anything thrown inside either call,
        // and every failure returns the empty map.
        HashMap attributesMap = new HashMap();
        try {
            Class specificRule = Class.forName(canonicalName);
            Object o = specificRule.getConstructor(String.class).newInstance(
                    fileAbsolutePath);
            Method m = specificRule.getMethod("getAttributesMap");
            attributesMap = (HashMap) m.invoke(o);
        } catch (ClassNotFoundException e) {
            getLogger().log(Level.SEVERE, e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            getLogger().log(Level.SEVERE, e.getMessage(), e);
        } catch (SecurityException e) {
            getLogger().log(Level.SEVERE, e.getMessage(), e);
        } catch (InstantiationException e) {
            getLogger().log(Level.SEVERE, e.getMessage(), e);
        } catch (IllegalAccessException e) {
            getLogger().log(Level.SEVERE, e.getMessage(), e);
        } catch (InvocationTargetException e) {
            getLogger().log(Level.SEVERE, e.getMessage(), e);
        } catch (NoSuchMethodException e) {
            getLogger().log(Level.SEVERE, e.getMessage(), e);
        }
        return attributesMap;

    }

    public static String validXMLString(String s) {
        // & must be escaped first, or the & in each later entity would be escaped again, for
        // example &lt; becoming &amp;lt;.
        s = s.trim().replaceAll("&", "&amp;");
        // Each step trims again. Escapes never add whitespace at the ends, so only the first trim
        // can change the text.
        s = s.trim().replaceAll("<", "&lt;");
        s = s.trim().replaceAll(">", "&gt;");
        s = s.trim().replaceAll("'", "&apos;");
        s = s.trim().replaceAll("\\\"", "&quot;");
        return s;

    }
    
    /**
     * Object name first, then library, each padded to 10 characters; "MYPGM" and "QGPL" give
     * "MYPGM     QGPL      ".
     */
    public static String format(String objName, String libName) {
        return new StringBuffer().append(format(objName)).append(format(libName)).toString();
    }

    private static String format(String str) {
        // Starts as 10 spaces so that short names stay padded.
        char[] charArray = new char[10];
        for (int i = 0; i < charArray.length; i++) {
            charArray[i] = ' ';
        }

        char[] strChars = str.toCharArray();
        // Copies at most 10 characters, so longer names are cut to their first 10.
        for (int i = 0; i < (strChars.length < 10 ? strChars.length : 10); i++) {
            charArray[i] = strChars[i];
        }
        return String.valueOf(charArray);
    }
    /**
     * Prints each MBR attribute row as its index followed by ID=description, as a manual check of
     * the joined sections.
     */
    public static void main(String[] args) {
    	String className="com.ibm.ibmi.are.xml.rules.fileattr.specific.MBRSpecificAttributes";
    	String[][] a = getAttributesID(className);
    	for(int i=0;i<a.length;i++){
    		System.out.println("a["+i+"]  "+a[i][0]+"="+a[i][1]);
    	}
	}
}
