/*
 * Two separate groups of short codes: a small set written in hex from 0x0000 to 0x0003, and
 * numbered codes from 10 to 22.
 */
package com.cytatec.helloword.entity.constant;

public class DictionaryType {
    public final static short POSITIVE = 0x0000;
    public final static short INVERTED = 0x0001;
    /**
     * BIG_CHAOS is declared before STANDARD_CHAOS but holds the higher value, 3 against 2.
     */
    public final static short BIG_CHAOS = 0x0003;
    public final static short STANDARD_CHAOS = 0x0002;

    public final static short SAT = 10;
    public final static short TOEFL = 11;
    public final static short GRE = 12;
    public final static short SENIOR_HIGH = 13;
    public final static short JUNIOR_MIDDLE = 14;
    public final static short IELTS = 15;
    public final static short CET4 = 16;
    public final static short CET6 = 17;
    public final static short NCE = 18;
    public final static short SSAT = 19;
    public final static short NSAT = 20;
    public final static short SAT1 = 21;
    public final static short SAT2 = 22;

}
