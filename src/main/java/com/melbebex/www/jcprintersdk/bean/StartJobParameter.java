package com.melbebex.www.jcprintersdk.bean;

/**
 * Job settings: colour, paper type, print quality and the total number of pages.
 */
public class StartJobParameter {
    public int colorType;
    public int paperType;
    public int qualityType;
    public int printCount;

    public StartJobParameter(int colorType, int paperType, int qualityType, int printCount) {
        this.colorType = colorType;
        this.paperType = paperType;
        this.qualityType = qualityType;
        this.printCount = printCount;
    }
}
