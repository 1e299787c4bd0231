// Stand-in for Mob ShareSDK, which no registry serves: sharing goes through Android's share sheet.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
