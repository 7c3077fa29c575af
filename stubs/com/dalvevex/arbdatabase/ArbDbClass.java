// Stand-in for the maker's framework class com.dalvevex.arbdatabase.ArbDbClass (no arb.mhm twin): the
// small types shared by the print classes.
package com.dalvevex.arbdatabase;

public class ArbDbClass {

    /** Background of a printed cell. */
    public enum TitleStyle { None, Grey }

    /** Print layout: Style2 is the stacked receipt layout. */
    public enum StyleType { Normal, Style2 }

    /** Size of the screens' text. */
    public enum TypeSize { Small, Medium, Large }

    /** One tax group of a bill; ratio -1 marks a free slot. */
    public static class TaxField {
        public String guid = "";
        public String name = "";
        public double ratio = -1;
        public double vat;
        public double price;
    }
}
