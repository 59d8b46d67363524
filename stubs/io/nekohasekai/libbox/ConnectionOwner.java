// Stand-in for the sing-box engine library (libbox), which is not rebuilt here: only the members the app calls.
package io.nekohasekai.libbox;

public class ConnectionOwner {
    private int userId = -1;
    private String androidPackageName = "";

    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getAndroidPackageName() { return androidPackageName; }
    public void setAndroidPackageName(String name) { this.androidPackageName = name; }
}
