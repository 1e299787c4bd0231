// Stand-in for the zxing scanner library (com.yzq.zxinglibrary), which no registry serves.
package com.yzq.zxinglibrary.common;

public class Constant {
    public static final String CODED_CONTENT = "codedContent";
}
