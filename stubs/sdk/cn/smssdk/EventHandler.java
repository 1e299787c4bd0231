// Stand-in for Mob SMSSDK, which no registry serves: no SMS is sent; the code is written to the log (tag "SMSSDK").
package cn.smssdk;

public abstract class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
