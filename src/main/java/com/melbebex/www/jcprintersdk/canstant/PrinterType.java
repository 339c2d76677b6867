/*
 * Lists printer model codes as int constants, no two with the same value. Many share a high byte
 * across a family with the low byte picking the variant: the B21 models run from 0x0300 to 0x0308,
 * D11 and its variants from 0x200 to 0x202, and the DT series uses 0xC9xx and 0xCAxx. A few, such
 * as DT_PRINTER 0x63 and TSC_PRINTER 0xFF, fit in a single byte.
 */
package com.melbebex.www.jcprintersdk.canstant;

/**
 * Interface fields are implicitly public, static and final, so each of these is a compile-time
 * constant.
 */
public interface PrinterType {

    /**
     * TSC打印机
     */
    int TSC_PRINTER = 0xFF;

    /**
     * b3s旧版
     */
    int B3S_ZX_PRINTER = 0x104;

    /**
     * z401旧版
     */
    int Z401_PRINTER_R = 0x804;

    /**
     * zp
     */
    int ZP_PRINTER = 0xCF01;

    /**
     * wk
     */
    int WK_PRINTER_GT100 = 0xDA01;

    /**
     * zt
     */
    int ZT_PRINTER_CL4NX = 0xE001;
    /**
     * Differs from ZT_PRINTER_CL4NX 0xE001 in the high byte, not the low byte.
     */
    int ZT_PRINTER_CL6NX = 0xE101;

    /**
     * DT 标识 0x63
     */
    int DT_PRINTER = 0x63;


    /**
     * s6旧版
     */
    int S6_1_PRINTER = 0x0102;

    /**
     * m2
     */
    int M2_PRINTER = 0x1200;

    /**
     * K1
     */
    int K1_PRINTER = 0x1300;

    /**
     * K1S
     */
    int K1S_PRINTER = 0x1301;

    /**
     * H1
     */
    int H1_PRINTER = 0x1100;

    /**
     * B21_C2B_ZX
     */
    int B21_PRINTER_C2B_ZX = 0x0307;

    /**
     * B21_OLD
     */
    int B21_PRINTER_OLD = 0x0300;
    /**
     * B21
     */
    int B21_PRINTER_L2B = 0x0301;
    /**
     * The B21 variants differ only in the low byte of 0x03xx; B21_PRINTER_OLD 0x0300,
     * B21_PRINTER_C2B_ZX 0x0307 and B21S_PRINTER_C2B 0x0308 share that high byte.
     */
    int B21_PRINTER_L2W = 0x0302;
    int B21_PRINTER_C2B = 0x0303;
    int B21_PRINTER_C2W = 0x0304;
    int B21_PRINTER_C3W = 0x0306;


    /**
     * B203打印机
     */
    int B203_PRINTER = 0xB00;

    /**
     * A8打印机
     */
    int A8_PRINTER = 0x500;

    /**
     * B21S
     */
    int B21S_PRINTER_C2B = 0X0308;

    /**
     * B3S打印机
     */
    int B3S_PRINTER = 0x100;



    /**
     * B3S标准版GD打印机
     */
    int B3S_GD_PRINTER = 0x106;


    /**
     * B32打印机
     */
    int B32_PRINTER = 0x801;

    /**
     * B32打印机
     */
    int B32_PRINTER_R = 0x802;

    /**
     * B16打印机
     */
    int B16_PRINTER = 0x700;

    /**
     * P1S打印机
     */
    int P1S_PRINTER = 0x401;
    /**
     * P1打印机
     */
    int P1_PRINTER = 0x400;

    /**
     * P18打印机
     */
    int P18_PRINTER = 0x402;


    /**
     * B3S_P打印机
     */
    int B3S_P_PRINTER = 0x110;

    /**
     * Z401打印机
     */
    int Z401_PRINTER = 0x803;

    /**
     * A8_P打印机
     */
    int A8_P_PRINTER = 0x111;

    /**
     * S6打印机
     */
    int S6_PRINTER = 0x101;

    /**
     * S6_P打印机
     */
    int S6_P_PRINTER = 0x112;

    /**
     * H10PRINTER
     */
    int H10_PRINTER = 0xF00;

    /**
     * B18PRINTER
     */
    int B18_PRINTER = 0xE00;

    /**
     * B201PRINTER
     */
    int B201_PRINTER = 0x1000;

    /**
     * D110PRINTER
     */
    int D110_PRINTER = 0x900;

    /**
     * D101PRINTER
     */
    int D101_PRINTER = 0xA00;

    /**
     * D61PRINTER
     */
    int D61_PRINTER = 0x600;
    /**
     * C1PRINTER
     */
    int C1_PRINTER = 0x1400;

    /**
     * D11打印机
     */
    int D11_PRINTER = 0x200;

    /**
     * FUST 标识 0x201
     */
    int FUST_PRINTER = 0x201;


    /**
     * D11S打印机
     */
    int D11S_PRINTER = 0x202;


    /**
     * DT系列打印机
     */
    int DT_PRINTER_B50W = 0xCA02;//51714
    /**
     * Trailing numbers are the decimal values of the hex codes: 0xCA01 is 202 × 256 + 1 = 51713.
     */
    int DT_PRINTER_B50 = 0xCA01;//51713
    int DT_PRINTER_T6 = 0xCA03;//51715
    int DT_PRINTER_B11 = 0xC901;//51457
    int DT_PRINTER_T7 = 0xCA05;//51717
    /**
     * JCM_90 sits with B11 and S1 to S3 under high byte 0xC9, not with the 0xCA models.
     */
    int DT_PRINTER_JCM_90 = 0xC905;//51461

    int DT_PRINTER_T8 = 0xCA06;//51718

    int DT_PRINTER_S1 = 0xC902;//51458

    int DT_PRINTER_S2 = 0xC903;//51459

    int DT_PRINTER_S3 = 0xC904;//51460




    /**
     * XBY T2
     */
    int XBY_PRINTER_T2 = 0xD001;
    /**
     * XBY T2S
     */
    int XBY_PRINTER_T2S = 0xD002;

}
