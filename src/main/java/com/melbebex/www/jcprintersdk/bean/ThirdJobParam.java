/*
 * Job settings like StartJobParameter, plus density and model.
 */
package com.melbebex.www.jcprintersdk.bean;

public class ThirdJobParam {
    public int colorType;
    public int paperType;
    public int qualityType;
    public int printCount;
    public int density;
    public int model;

    /**
     * Leaves density and model at 0; callers set those public fields after construction.
     */
    public ThirdJobParam(int colorType, int paperType, int qualityType, int printCount) {
        this.colorType = colorType;
        this.paperType = paperType;
        this.qualityType = qualityType;
        this.printCount = printCount;
    }
}
