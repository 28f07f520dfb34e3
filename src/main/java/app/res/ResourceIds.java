/*
 * Two kinds of fixed integer data are held here as public static final fields: small int
 * constants, many of which share a value, and int arrays whose elements lie either between
 * 16842752 and 16844165 or between 2130968585 and 2130969606. The class has no methods, so its
 * fields are its whole interface. The int constants are compile-time constants that javac writes
 * into each class that uses them. The arrays are built once, when the class is first initialized,
 * and every reader then shares those same array objects. Each array lists its values in strictly
 * ascending order, so in any array that mixes the two ranges, every lower-range value comes before
 * every upper-range value.
 */
package app.res;

/**
 * The class is final and holds only static fields, so it is used through the class name rather
 * than through instances or subclasses. Another class that reads an ID_ field does not initialize
 * this class, because the value is a constant expression. The first read of any ARR_ field does
 * initialize it, and that builds every array in the class at once.
 */
public final class ResourceIds {
    /**
     * Each ID_ field is static final with a literal initializer, so javac copies its number into
     * every class that uses it. After a value here changes, every such class must be recompiled,
     * or it keeps the old number.
     */
    public static final int ID_A0 = 22;
    public static final int ID_A2 = 2;
    public static final int ID_A5 = 6;
    public static final int ID_A6 = 60;
    public static final int ID_B0 = 23;
    /**
     * Values repeat across ID_ fields. ID_B1 is 0, and so are ID_D, ID_D1, ID_D4 and ID_E6, so a
     * number alone can't show which field it came from. Two fields with the same value also cannot
     * both label cases in one switch, because that is a duplicate-label compile error.
     */
    public static final int ID_B1 = 0;
    public static final int ID_B5 = 7;
    public static final int ID_B6 = 61;
    public static final int ID_C0 = 24;
    public static final int ID_C2 = 1;
    public static final int ID_C5 = 8;
    public static final int ID_C6 = 62;
    /**
     * ID_D through ID_J count 0 to 6 in declaration order, and ID_O through ID_Z later count 0 to
     * 11. The same numbers therefore recur between these runs: ID_G and ID_R are both 3.
     */
    public static final int ID_D = 0;
    public static final int ID_D0 = 25;
    public static final int ID_D1 = 0;
    public static final int ID_D2 = 2;
    /**
     * Starting from ID_D4 at 0, the fields ending in 4 rise by one up to ID_Z4 at 22. ID_a4 then
     * falls back to 2 and ID_m4 to 0, so ID_F4 and ID_a4 share the value 2.
     */
    public static final int ID_D4 = 0;
    public static final int ID_D5 = 9;
    public static final int ID_E = 1;
    public static final int ID_E0 = 26;
    public static final int ID_E1 = 1;
    public static final int ID_E2 = 3;
    public static final int ID_E4 = 1;
    public static final int ID_E5 = 10;
    public static final int ID_E6 = 0;
    public static final int ID_F = 2;
    public static final int ID_F0 = 27;
    public static final int ID_F2 = 4;
    public static final int ID_F4 = 2;
    public static final int ID_F5 = 11;
    public static final int ID_F6 = 1;
    public static final int ID_G = 3;
    public static final int ID_G0 = 28;
    public static final int ID_G2 = 6;
    public static final int ID_G4 = 3;
    public static final int ID_G5 = 12;
    public static final int ID_G6 = 2;
    public static final int ID_H = 4;
    public static final int ID_H0 = 29;
    public static final int ID_H2 = 7;
    public static final int ID_H4 = 4;
    public static final int ID_H5 = 13;
    public static final int ID_I = 5;
    public static final int ID_I0 = 30;
    public static final int ID_I1 = 0;
    public static final int ID_I2 = 8;
    public static final int ID_I4 = 5;
    public static final int ID_I5 = 14;
    public static final int ID_J = 6;
    public static final int ID_J0 = 31;
    public static final int ID_J1 = 1;
    public static final int ID_J2 = 9;
    public static final int ID_J4 = 6;
    public static final int ID_J5 = 15;
    public static final int ID_K0 = 32;
    public static final int ID_K1 = 2;
    public static final int ID_K4 = 7;
    public static final int ID_K5 = 16;
    public static final int ID_L0 = 33;
    public static final int ID_L2 = 0;
    public static final int ID_L4 = 8;
    public static final int ID_L5 = 17;
    public static final int ID_M0 = 34;
    public static final int ID_M2 = 1;
    public static final int ID_M4 = 9;
    public static final int ID_M5 = 18;
    public static final int ID_N0 = 35;
    public static final int ID_N2 = 2;
    public static final int ID_N4 = 10;
    public static final int ID_N5 = 19;
    public static final int ID_O = 0;
    public static final int ID_O0 = 36;
    public static final int ID_O2 = 3;
    public static final int ID_O4 = 11;
    public static final int ID_O5 = 20;
    public static final int ID_P = 1;
    public static final int ID_P0 = 37;
    public static final int ID_P2 = 4;
    public static final int ID_P3 = 0;
    public static final int ID_P4 = 12;
    public static final int ID_P5 = 21;
    public static final int ID_Q = 2;
    /**
     * ID_A0 through ID_P0 rise by one from 22 to 37, yet ID_Q0 is 39. A field's value can't be
     * worked out from its place in this list, so take it from the literal.
     */
    public static final int ID_Q0 = 39;
    public static final int ID_Q2 = 5;
    public static final int ID_Q4 = 13;
    public static final int ID_Q5 = 22;
    public static final int ID_R = 3;
    public static final int ID_R0 = 40;
    public static final int ID_R2 = 6;
    public static final int ID_R4 = 14;
    public static final int ID_R5 = 23;
    public static final int ID_S = 4;
    public static final int ID_S0 = 41;
    public static final int ID_S2 = 7;
    public static final int ID_S4 = 15;
    public static final int ID_S5 = 24;
    public static final int ID_T = 5;
    public static final int ID_T2 = 8;
    public static final int ID_T4 = 16;
    public static final int ID_T5 = 25;
    public static final int ID_U = 6;
    /**
     * ID_U0 through ID_Z0 take 0 to 5, the same numbers as ID_e0 through ID_j0. ID_c0 is 3, which
     * also equals ID_X0 and ID_h0.
     */
    public static final int ID_U0 = 0;
    public static final int ID_U2 = 9;
    public static final int ID_U4 = 17;
    public static final int ID_U5 = 26;
    public static final int ID_V = 7;
    public static final int ID_V0 = 1;
    public static final int ID_V3 = 0;
    public static final int ID_V4 = 18;
    public static final int ID_V5 = 27;
    public static final int ID_W = 8;
    public static final int ID_W0 = 2;
    public static final int ID_W2 = 0;
    public static final int ID_W4 = 19;
    public static final int ID_W5 = 28;
    public static final int ID_X = 9;
    public static final int ID_X0 = 3;
    public static final int ID_X2 = 1;
    public static final int ID_X4 = 20;
    public static final int ID_X5 = 29;
    public static final int ID_Y = 10;
    public static final int ID_Y0 = 4;
    public static final int ID_Y2 = 2;
    public static final int ID_Y3 = 0;
    public static final int ID_Y4 = 21;
    public static final int ID_Y5 = 30;
    public static final int ID_Z = 11;
    public static final int ID_Z0 = 5;
    public static final int ID_Z2 = 3;
    public static final int ID_Z3 = 1;
    public static final int ID_Z4 = 22;
    public static final int ID_Z5 = 31;
    public static final int ID_a1 = 6;
    public static final int ID_a3 = 4;
    public static final int ID_a4 = 2;
    /**
     * ID_a5 is 23 and ID_b5 is 24, the same values as ID_R5 and ID_S5. ID_c5, at 25, matches
     * ID_T5.
     */
    public static final int ID_a5 = 23;
    public static final int ID_a6 = 32;
    public static final int ID_b3 = 5;
    public static final int ID_b4 = 3;
    public static final int ID_b5 = 24;
    public static final int ID_b6 = 33;
    public static final int ID_c0 = 3;
    public static final int ID_c2 = 0;
    public static final int ID_c3 = 6;
    public static final int ID_c4 = 4;
    public static final int ID_c5 = 25;
    public static final int ID_c6 = 34;
    public static final int ID_d1 = 0;
    public static final int ID_d3 = 10;
    public static final int ID_d4 = 5;
    public static final int ID_d6 = 35;
    public static final int ID_e0 = 0;
    public static final int ID_e1 = 1;
    public static final int ID_e2 = 0;
    public static final int ID_e3 = 11;
    public static final int ID_e4 = 6;
    /**
     * ID_e5 through ID_o5 run from 0 to 10, overlapping ID_A5 through ID_E5, which run from 6 to
     * 10. After that, ID_p5 is 12 and ID_q5 is 14, while ID_s5 and ID_u5 both go back to 0.
     */
    public static final int ID_e5 = 0;
    public static final int ID_e6 = 36;
    public static final int ID_f0 = 1;
    public static final int ID_f2 = 1;
    public static final int ID_f4 = 7;
    public static final int ID_f5 = 1;
    public static final int ID_f6 = 37;
    public static final int ID_g0 = 2;
    public static final int ID_g1 = 0;
    public static final int ID_g2 = 2;
    public static final int ID_g3 = 0;
    public static final int ID_g4 = 8;
    public static final int ID_g5 = 2;
    public static final int ID_g6 = 38;
    public static final int ID_h0 = 3;
    public static final int ID_h1 = 1;
    public static final int ID_h2 = 3;
    public static final int ID_h3 = 1;
    public static final int ID_h4 = 9;
    public static final int ID_h5 = 3;
    public static final int ID_h6 = 39;
    public static final int ID_i0 = 4;
    public static final int ID_i1 = 2;
    public static final int ID_i2 = 4;
    public static final int ID_i5 = 4;
    public static final int ID_i6 = 40;
    public static final int ID_j0 = 5;
    public static final int ID_j2 = 5;
    public static final int ID_j3 = 0;
    public static final int ID_j5 = 5;
    public static final int ID_j6 = 41;
    public static final int ID_k0 = 6;
    public static final int ID_k2 = 6;
    public static final int ID_k3 = 1;
    public static final int ID_k5 = 6;
    public static final int ID_k6 = 42;
    public static final int ID_l = 0;
    public static final int ID_l0 = 7;
    public static final int ID_l2 = 7;
    public static final int ID_l5 = 7;
    public static final int ID_l6 = 43;
    public static final int ID_m = 1;
    public static final int ID_m0 = 8;
    public static final int ID_m2 = 8;
    public static final int ID_m3 = 0;
    public static final int ID_m4 = 0;
    public static final int ID_m5 = 8;
    public static final int ID_m6 = 44;
    public static final int ID_n = 2;
    public static final int ID_n0 = 9;
    public static final int ID_n2 = 9;
    public static final int ID_n3 = 1;
    public static final int ID_n4 = 1;
    public static final int ID_n5 = 9;
    public static final int ID_n6 = 45;
    public static final int ID_o = 3;
    public static final int ID_o0 = 10;
    public static final int ID_o2 = 10;
    public static final int ID_o4 = 2;
    public static final int ID_o5 = 10;
    public static final int ID_o6 = 46;
    public static final int ID_p = 4;
    public static final int ID_p0 = 11;
    public static final int ID_p2 = 11;
    public static final int ID_p3 = 0;
    public static final int ID_p4 = 3;
    public static final int ID_p5 = 12;
    public static final int ID_p6 = 47;
    public static final int ID_q = 5;
    public static final int ID_q0 = 12;
    public static final int ID_q2 = 12;
    public static final int ID_q3 = 1;
    public static final int ID_q4 = 4;
    public static final int ID_q5 = 14;
    public static final int ID_q6 = 48;
    public static final int ID_r = 6;
    public static final int ID_r0 = 13;
    public static final int ID_r2 = 13;
    public static final int ID_r3 = 2;
    public static final int ID_r4 = 5;
    public static final int ID_r6 = 49;
    public static final int ID_s = 7;
    public static final int ID_s0 = 14;
    public static final int ID_s2 = 14;
    public static final int ID_s4 = 6;
    public static final int ID_s5 = 0;
    public static final int ID_s6 = 50;
    public static final int ID_t0 = 15;
    public static final int ID_t2 = 15;
    public static final int ID_t3 = 0;
    public static final int ID_t4 = 7;
    public static final int ID_t6 = 51;
    public static final int ID_u0 = 16;
    public static final int ID_u2 = 16;
    public static final int ID_u3 = 1;
    public static final int ID_u5 = 0;
    public static final int ID_u6 = 52;
    public static final int ID_v = 0;
    public static final int ID_v0 = 17;
    public static final int ID_v2 = 19;
    public static final int ID_v3 = 2;
    public static final int ID_v5 = 1;
    /**
     * ID_a6 through ID_u6 rise from 32 to 52, while ID_v6 is 55 and ID_z6 is 59. ID_A6 to ID_C6
     * end the run at 60 to 62, and 62 is the highest value of any ID_ field; none is negative.
     */
    public static final int ID_v6 = 55;
    public static final int ID_w = 1;
    public static final int ID_w0 = 18;
    public static final int ID_w2 = 20;
    public static final int ID_w5 = 2;
    public static final int ID_w6 = 56;
    public static final int ID_x0 = 19;
    public static final int ID_x1 = 0;
    public static final int ID_x5 = 3;
    public static final int ID_x6 = 57;
    public static final int ID_y0 = 20;
    public static final int ID_y1 = 1;
    public static final int ID_y2 = 0;
    public static final int ID_y3 = 0;
    public static final int ID_y5 = 4;
    public static final int ID_y6 = 58;
    public static final int ID_z0 = 21;
    public static final int ID_z2 = 1;
    public static final int ID_z5 = 5;
    public static final int ID_z6 = 59;
    /**
     * This is the first of the arrays. final fixes only the reference, and the elements live in
     * one array object shared by every reader, so a write through any reference changes what all
     * the others see. This array has 29 elements, at indices 0 to 28, all in the upper value
     * range.
     */
    public static final int[] ARR_a = new int[]{2130968646, 2130968653, 2130968654, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968865, 2130968885, 2130968886, 2130968912, 2130969002, 2130969010, 2130969018, 2130969019, 2130969022, 2130969035, 2130969056, 2130969171, 2130969242, 2130969295, 2130969302, 2130969303, 2130969445, 2130969448, 2130969540, 2130969550};
    /**
     * With one element, only index 0 is valid. Its value, 16842931, is also the first element of
     * ARR_s1 and ARR_W1.
     */
    public static final int[] ARR_b = new int[]{16842931};
    public static final int[] ARR_c = new int[]{16843071};
    /**
     * ARR_d has length 0. A loop over it runs zero times, and any index, even 0, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] ARR_d = new int[0];
    /**
     * Five of these six values also occur in ARR_a, but at other positions. For example,
     * 2130969002 is index 3 here and index 13 in ARR_a, so an index from one array can't be used
     * on the other.
     */
    public static final int[] ARR_e = new int[]{2130968646, 2130968653, 2130968778, 2130969002, 2130969448, 2130969550};
    public static final int[] ARR_f = new int[]{2130968932, 2130969041};
    /**
     * This array mixes both value ranges. Because the order is ascending, the single lower-range
     * value 16842994 sits at index 0 and the seven upper-range values follow it.
     */
    public static final int[] ARR_g = new int[]{16842994, 2130968716, 2130968717, 2130969160, 2130969161, 2130969238, 2130969347, 2130969349};
    /**
     * ARR_h and ARR_w4 hold the same six values in the same order but are separate objects.
     * Arrays.equals reports them equal, == does not, and a write into one leaves the other
     * unchanged.
     */
    public static final int[] ARR_h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] ARR_i = new int[]{16842960, 16843161};
    /**
     * 16843161 ends ARR_i, opens this array, and is the only element of ARR_x4.
     */
    public static final int[] ARR_j = new int[]{16843161, 16843849, 16843850, 16843851};
    public static final int[] ARR_k = new int[]{16842964, 16843919, 16844096, 2130968912, 2130968933, 2130969148, 2130969149, 2130969439};
    public static final int[] ARR_t = new int[]{2130969433, 2130969434, 2130969436, 2130969437};
    public static final int[] ARR_u = new int[]{2130969145, 2130969146};
    public static final int[] ARR_x = new int[]{16843033, 2130969424, 2130969538, 2130969539};
    public static final int[] ARR_y = new int[]{16843074, 2130969534, 2130969535, 2130969536};
    public static final int[] ARR_z = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * 16842804 at index 0 here is also the first element of ARR_z, ARR_d0, ARR_s3, ARR_D6 and
     * ARR_I6.
     */
    public static final int[] ARR_A = new int[]{16842804, 2130968640, 2130968641, 2130968642, 2130968643, 2130968644, 2130968896, 2130968897, 2130968898, 2130968899, 2130968901, 2130968902, 2130968903, 2130968904, 2130968957, 2130968979, 2130968988, 2130969081, 2130969152, 2130969489, 2130969517};
    /**
     * This is the longest array in the class, and like the others it is strictly ascending.
     * Arrays.binarySearch needs that order to find a value, so a value inserted here must keep the
     * order, or such a search can miss it.
     */
    public static final int[] ARR_B = new int[]{16842839, 16842926, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968613, 2130968614, 2130968615, 2130968619, 2130968623, 2130968624, 2130968625, 2130968626, 2130968639, 2130968687, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968719, 2130968720, 2130968732, 2130968741, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130968792, 2130968799, 2130968800, 2130968807, 2130968835, 2130968878, 2130968879, 2130968880, 2130968887, 2130968889, 2130968906, 2130968907, 2130968909, 2130968910, 2130968911, 2130969018, 2130969033, 2130969156, 2130969157, 2130969158, 2130969159, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969272, 2130969273, 2130969274, 2130969294, 2130969296, 2130969307, 2130969309, 2130969310, 2130969311, 2130969328, 2130969329, 2130969330, 2130969331, 2130969421, 2130969422, 2130969456, 2130969500, 2130969502, 2130969503, 2130969504, 2130969506, 2130969507, 2130969508, 2130969509, 2130969512, 2130969513, 2130969552, 2130969553, 2130969554, 2130969555, 2130969583, 2130969594, 2130969595, 2130969596, 2130969597, 2130969598, 2130969599, 2130969600, 2130969601, 2130969602, 2130969603};
    public static final int[] ARR_C = new int[]{2130968647, 2130968657, 2130968659, 2130969020, 2130969206, 2130969247, 2130969582};
    public static final int[] ARR_K = new int[]{16843065, 2130969007, 2130969036, 2130969219, 2130969340, 2130969342, 2130969562, 2130969565, 2130969567};
    public static final int[] ARR_L = new int[]{2130968655, 2130968912, 2130968944, 2130968945, 2130968946, 2130968947, 2130968948, 2130969011, 2130969266, 2130969268, 2130969269};
    public static final int[] ARR_M = new int[]{2130968655, 2130968912, 2130969046, 2130969051, 2130969053, 2130969054, 2130969058, 2130969070, 2130969071, 2130969072, 2130969080, 2130969213};
    public static final int[] ARR_N = new int[]{16843840, 2130968655, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968683, 2130968684, 2130968685, 2130968995, 2130969334, 2130969337};
    public static final int[] ARR_a0 = new int[]{2130968627};
    /**
     * Index 0 holds 16843071, the only element of ARR_c. Further on, this array has 2130968824,
     * 2130968825, 2130968827, 2130968828 and 2130968830, which are five of the seven consecutive
     * values that open ARR_i4; 2130968826 and 2130968829 are absent here.
     */
    public static final int[] ARR_b0 = new int[]{16843071, 16843072, 2130968723, 2130968724, 2130968725, 2130968727, 2130968728, 2130968729, 2130968824, 2130968825, 2130968827, 2130968828, 2130968830};
    public static final int[] ARR_d0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968735, 2130968736, 2130968739, 2130968740, 2130968742, 2130968743, 2130968744, 2130968746, 2130968747, 2130968748, 2130968749, 2130968750, 2130968751, 2130968752, 2130968757, 2130968758, 2130968759, 2130968761, 2130968771, 2130968772, 2130968773, 2130968774, 2130968775, 2130968776, 2130968777, 2130968924, 2130969009, 2130969023, 2130969027, 2130969318, 2130969334, 2130969337, 2130969344, 2130969514, 2130969518};
    public static final int[] ARR_T0 = new int[]{2130968734, 2130968753, 2130968754, 2130968755, 2130969332, 2130969350, 2130969351};
    public static final int[] ARR_b1 = new int[]{2130969037, 2130969039, 2130969040};
    public static final int[] ARR_c1 = new int[]{2130968767, 2130968770};
    public static final int[] ARR_f1 = new int[]{2130968768, 2130969198, 2130969333};
    public static final int[] ARR_j1 = new int[]{2130968782, 2130968783, 2130968833, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130969209, 2130969323, 2130969325, 2130969440, 2130969540, 2130969541, 2130969551};
    public static final int[] ARR_k1 = new int[]{2130969089, 2130969090};
    public static final int[] ARR_l1 = new int[]{16843173, 16843551, 2130968628};
    public static final int[] ARR_m1 = new int[]{16843015, 2130968714, 2130968721, 2130968722};
    /**
     * ARR_q1 is this array with 16843189, 16843190 and 2130968877 added and its last value,
     * 2130969585, dropped. The insertions shift positions. For example, 16843551 is index 13 here
     * but index 15 in ARR_q1, so an index valid for one of the two doesn't pick the same value in
     * the other.
     */
    public static final int[] ARR_n1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968631, 2130968672, 2130968673, 2130968674, 2130968731, 2130968813, 2130968814, 2130968895, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968971, 2130968973, 2130968974, 2130968975, 2130968976, 2130968977, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969232, 2130969233, 2130969280, 2130969288, 2130969571, 2130969573, 2130969585};
    public static final int[] ARR_o1 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968672, 2130968673, 2130968674, 2130968731, 2130968810, 2130968813, 2130968814, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968971, 2130968973, 2130968974, 2130968975, 2130968976, 2130968977, 2130969083, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969144};
    public static final int[] ARR_p1 = new int[]{2130968816, 2130969292};
    public static final int[] ARR_q1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968631, 2130968672, 2130968673, 2130968674, 2130968731, 2130968813, 2130968814, 2130968877, 2130968895, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968971, 2130968973, 2130968974, 2130968975, 2130968976, 2130968977, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969232, 2130969233, 2130969280, 2130969288, 2130969571, 2130969573};
    public static final int[] ARR_r1 = new int[]{2130969077, 2130969438};
    public static final int[] ARR_s1 = new int[]{16842931, 2130969086, 2130969087, 2130969088, 2130969133, 2130969142, 2130969143};
    public static final int[] ARR_t1 = new int[]{2130968638, 2130968859, 2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968866, 2130968867};
    public static final int[] ARR_u1 = new int[]{2130968636, 2130968637, 2130968660, 2130968785, 2130968900, 2130968994, 2130969420, 2130969522};
    public static final int[] ARR_v1 = new int[]{2130968781, 2130968912, 2130968942, 2130969009, 2130969344, 2130969348};
    public static final int[] ARR_w1 = new int[]{2130968675, 2130968676};
    public static final int[] ARR_z1 = new int[]{16842766, 2130968655, 2130968656, 2130968686, 2130968912, 2130968924, 2130968949, 2130968950, 2130969009, 2130969021, 2130969208, 2130969301, 2130969318, 2130969334, 2130969337, 2130969344, 2130969579};
    /**
     * Its single value, 2130968675, is ARR_w1 at index 0.
     */
    public static final int[] ARR_A1 = new int[]{2130968675};
    public static final int[] ARR_C1 = new int[]{2130969066, 2130969153};
    /**
     * The seven values are consecutive, so index i holds 2130968980 plus i. For example, index 6
     * holds 2130968986.
     */
    public static final int[] ARR_F1 = new int[]{2130968980, 2130968981, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986};
    public static final int[] ARR_G1 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968978, 2130968987, 2130968988, 2130968989, 2130969578};
    public static final int[] ARR_H1 = new int[]{16843017, 16843264, 2130968991};
    public static final int[] ARR_L1 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] ARR_M1 = new int[]{16843173, 16844052};
    public static final int[] ARR_N1 = new int[]{2130968630, 2130968708, 2130968834, 2130968854, 2130969264, 2130969319, 2130969320, 2130969321, 2130969587};
    /**
     * These three values are the last three of ARR_L, at ARR_L indices 8 to 10, and sit at indices
     * 0 to 2 here.
     */
    public static final int[] ARR_O1 = new int[]{2130969266, 2130969268, 2130969269};
    /**
     * ARR_P1 has 18 values. ARR_Q1 and ARR_S1 lack its 16843552 and 16843553 but add four
     * upper-range values at the end. The same value can therefore sit at different indices:
     * 16843554 is index 3 here but index 1 in both of them.
     */
    public static final int[] ARR_P1 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968858, 2130968992, 2130969232, 2130969234, 2130969571, 2130969573};
    /**
     * ARR_Q1 and ARR_S1 both have 20 values, and the first 16 are the same. They differ only in
     * the last four: here index 16 holds 2130969589, while in ARR_S1 it holds 2130969588.
     */
    public static final int[] ARR_Q1 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968858, 2130968992, 2130969232, 2130969234, 2130969571, 2130969573, 2130969589, 2130969590, 2130969591, 2130969592};
    public static final int[] ARR_R1 = new int[]{2130968858, 2130968895, 2130968992, 2130969074, 2130969234, 2130969280, 2130969282, 2130969283, 2130969284, 2130969285, 2130969352, 2130969571};
    public static final int[] ARR_S1 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968858, 2130968992, 2130969232, 2130969234, 2130969571, 2130969573, 2130969588, 2130969589, 2130969590, 2130969591};
    public static final int[] ARR_T1 = new int[]{2130968992, 2130969234, 2130969235, 2130969236, 2130969250, 2130969252, 2130969253, 2130969575, 2130969576, 2130969577};
    public static final int[] ARR_U1 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968672, 2130968673, 2130968674, 2130968731, 2130968813, 2130968814, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969207, 2130969211, 2130969218, 2130969222};
    public static final int[] ARR_V1 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968886, 2130968888, 2130969212, 2130969343};
    public static final int[] ARR_W1 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] ARR_X1 = new int[]{2130969034, 2130969038};
    public static final int[] ARR_Y1 = new int[]{16843436, 16843437};
    public static final int[] ARR_Z1 = new int[]{2130968648, 2130968649, 2130968650, 2130968651};
    public static final int[] ARR_a2 = new int[]{2130969175, 2130969176, 2130969177, 2130969178, 2130969179};
    public static final int[] ARR_b2 = new int[]{16843296};
    public static final int[] ARR_d2 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968655, 2130968656, 2130968842, 2130968912, 2130969022, 2130969024, 2130969025, 2130969026, 2130969028, 2130969029, 2130969318, 2130969334, 2130969337, 2130969441, 2130969442};
    public static final int[] ARR_x2 = new int[]{2130968733, 2130969332, 2130969351};
    public static final int[] ARR_B2 = new int[]{16843277, 2130968868, 2130968869, 2130968870, 2130968871, 2130969246, 2130969308, 2130969604, 2130969605, 2130969606};
    /**
     * The four lower-range values 16843191 to 16843194 sit at indices 0 to 3 here and at indices 1
     * to 4 in ARR_d2.
     */
    public static final int[] ARR_K2 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969048, 2130969059, 2130969060, 2130969067, 2130969068, 2130969072};
    public static final int[] ARR_V2 = new int[]{16843237, 2130968726, 2130968735, 2130968737, 2130968738, 2130968739, 2130969318, 2130969334, 2130969337, 2130969435, 2130969441, 2130969442};
    /**
     * ARR_f3 and ARR_i3 have identical contents but are two distinct objects, so == between them
     * is false and Arrays.equals is true. Their second value, 2130969580, is also the only element
     * of ARR_A4.
     */
    public static final int[] ARR_f3 = new int[]{2130968721, 2130969580};
    public static final int[] ARR_i3 = new int[]{2130968721, 2130969580};
    /**
     * This pair, 2130969334 then 2130969337, also appears inside ARR_N, ARR_d0, ARR_z1, ARR_d2,
     * ARR_V2, ARR_I3, ARR_i4 and ARR_t5, always as adjacent elements.
     */
    public static final int[] ARR_l3 = new int[]{2130969334, 2130969337};
    /**
     * ARR_o3 and ARR_s3 differ only at index 0, where this array holds 16843958 and ARR_s3 holds
     * 16842804. Indices 1 and 2 match.
     */
    public static final int[] ARR_o3 = new int[]{16843958, 16844159, 2130969152};
    public static final int[] ARR_s3 = new int[]{16842804, 16844159, 2130969152};
    public static final int[] ARR_w3 = new int[]{2130968769, 2130969076};
    public static final int[] ARR_x3 = new int[]{2130969241};
    public static final int[] ARR_z3 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] ARR_A3 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968598, 2130968616, 2130968618, 2130968629, 2130968817, 2130969028, 2130969029, 2130969249, 2130969341, 2130969557};
    public static final int[] ARR_B3 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969300, 2130969443};
    public static final int[] ARR_C3 = new int[]{2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228};
    public static final int[] ARR_D3 = new int[]{2130968631, 2130968895, 2130969231, 2130969233, 2130969280, 2130969571};
    public static final int[] ARR_E3 = new int[]{2130969251, 2130969254};
    public static final int[] ARR_F3 = new int[]{2130968634, 2130968855, 2130969083, 2130969229, 2130969232, 2130969345};
    public static final int[] ARR_G3 = new int[]{2130968872, 2130969084};
    public static final int[] ARR_H3 = new int[]{2130969486, 2130969487, 2130969488};
    public static final int[] ARR_I3 = new int[]{16842964, 16842973, 16843039, 2130968912, 2130969001, 2130969046, 2130969050, 2130969052, 2130969053, 2130969054, 2130969055, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969069, 2130969072, 2130969213, 2130969334, 2130969337};
    public static final int[] ARR_J3 = new int[]{2130968765, 2130969485};
    public static final int[] ARR_K3 = new int[]{2130968892, 2130968893, 2130968894, 2130969150, 2130969203, 2130969210, 2130969237, 2130969244, 2130969255, 2130969558, 2130969559, 2130969560};
    public static final int[] ARR_L3 = new int[]{16843126, 16843465, 2130969263};
    public static final int[] ARR_M3 = new int[]{2130969432};
    public static final int[] ARR_N3 = new int[]{16842972, 16843551, 2130969122, 2130969232, 2130969585};
    /**
     * Its single value, 2130969198, is ARR_f1 at index 1.
     */
    public static final int[] ARR_O3 = new int[]{2130969198};
    public static final int[] ARR_Q3 = new int[]{2130969220, 2130969581};
    public static final int[] ARR_R3 = new int[]{2130969265, 2130969271};
    public static final int[] ARR_S3 = new int[]{16842948, 16842987, 16842993, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130969085, 2130969317, 2130969419, 2130969425};
    public static final int[] ARR_T3 = new int[]{2130969042};
    public static final int[] ARR_U3 = new int[]{2130968682};
    public static final int[] ARR_W3 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968771, 2130968809, 2130968873, 2130968997, 2130969030, 2130969082, 2130969304, 2130969305, 2130969326, 2130969327, 2130969444, 2130969452, 2130969586};
    /**
     * Ten mostly consecutive values with one gap: 2130968842 is absent. Indices 0 to 4 hold
     * 2130968837 plus the index, and from index 5 onward they hold 2130968838 plus the index, so
     * index 5 is 2130968843.
     */
    public static final int[] ARR_X3 = new int[]{2130968837, 2130968838, 2130968839, 2130968840, 2130968841, 2130968843, 2130968844, 2130968845, 2130968846, 2130968847};
    public static final int[] ARR_i4 = new int[]{2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130969334, 2130969337, 2130969441, 2130969442};
    public static final int[] ARR_j4 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130968998, 2130968999, 2130969078, 2130969079, 2130969523, 2130969524, 2130969525, 2130969526, 2130969527, 2130969531, 2130969532, 2130969533, 2130969537, 2130969562, 2130969563, 2130969564, 2130969566};
    public static final int[] ARR_k4 = new int[]{2130969416, 2130969417, 2130969418};
    public static final int[] ARR_l4 = new int[]{16843039, 2130968617, 2130968632, 2130968652, 2130968655, 2130968656, 2130968912, 2130969204};
    public static final int[] ARR_u4 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969295};
    public static final int[] ARR_v4 = new int[]{16842960, 2130968815};
    public static final int[] ARR_w4 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] ARR_x4 = new int[]{16843161};
    public static final int[] ARR_y4 = new int[]{2130968874};
    public static final int[] ARR_z4 = new int[]{16843044, 16843045, 16843074, 2130969346, 2130969423, 2130969454, 2130969455, 2130969457, 2130969528, 2130969529, 2130969530, 2130969561, 2130969568, 2130969569};
    public static final int[] ARR_A4 = new int[]{2130969580};
    public static final int[] ARR_B4 = new int[]{16842754, 16842994, 16843087};
    /**
     * There are 26 values. They run without a gap from 2130969458 at index 0 to 2130969480 at
     * index 22. 2130969481 is then absent, so index 23 holds 2130969482 and index 25, the last,
     * holds 2130969484.
     */
    public static final int[] ARR_C4 = new int[]{2130969458, 2130969459, 2130969460, 2130969461, 2130969462, 2130969463, 2130969464, 2130969465, 2130969466, 2130969467, 2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969473, 2130969474, 2130969475, 2130969476, 2130969477, 2130969478, 2130969479, 2130969480, 2130969482, 2130969483, 2130969484};
    public static final int[] ARR_d5 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968979, 2130968988, 2130969489, 2130969517};
    public static final int[] ARR_r5 = new int[]{2130969515};
    /**
     * Only the first three values, 16842766, 16842906 and 16843088, are from the lower range.
     * Every later index holds an upper-range value.
     */
    public static final int[] ARR_t5 = new int[]{16842766, 16842906, 16843088, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968848, 2130968849, 2130968850, 2130968851, 2130968852, 2130968853, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968925, 2130968926, 2130968927, 2130968928, 2130968929, 2130968930, 2130968931, 2130968934, 2130969003, 2130969004, 2130969005, 2130969006, 2130969014, 2130969015, 2130969016, 2130969017, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969289, 2130969290, 2130969291, 2130969297, 2130969298, 2130969299, 2130969334, 2130969337, 2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969449, 2130969450, 2130969451};
    public static final int[] ARR_D6 = new int[]{16842804, 2130968922, 2130968923};
    public static final int[] ARR_H6 = new int[]{16842927, 16843072, 2130968715, 2130968779, 2130968780, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130969171, 2130969172, 2130969205, 2130969213, 2130969239, 2130969240, 2130969295, 2130969445, 2130969446, 2130969447, 2130969540, 2130969542, 2130969543, 2130969544, 2130969545, 2130969546, 2130969547, 2130969548, 2130969549};
    public static final int[] ARR_I6 = new int[]{16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968655};
    /**
     * These eleven values equal ARR_P1 at indices 1 through 11, so ARR_J6[i] is ARR_P1[i + 1] for
     * i from 0 to 10.
     */
    public static final int[] ARR_J6 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840};
    public static final int[] ARR_K6 = new int[]{16842960, 2130968645, 2130968811, 2130968812, 2130968908, 2130969084, 2130969230, 2130969280, 2130969426, 2130969570, 2130969572};
    /**
     * Index 0 holds 2130968815, which is ARR_v4 at index 1.
     */
    public static final int[] ARR_L6 = new int[]{2130968815, 2130969313, 2130969314, 2130969315, 2130969316};
    public static final int[] ARR_M6 = new int[]{16842752, 16842970, 2130969267, 2130969270, 2130969520};
    /**
     * The same three values appear in ARR_d2 at indices 0, 6 and 7.
     */
    public static final int[] ARR_N6 = new int[]{16842964, 2130968655, 2130968656};
    /**
     * Its one value, 16842948, opens ARR_n1, ARR_o1, ARR_q1, ARR_U1 and ARR_S3, and sits at index
     * 1 in ARR_V1.
     */
    public static final int[] ARR_O6 = new int[]{16842948};
    /**
     * This is the last array. Valid indices are 0 to 2, and its middle value, 16842994, also
     * occurs in ARR_g and ARR_B4.
     */
    public static final int[] ARR_P6 = new int[]{16842960, 16842994, 16842995};
}
