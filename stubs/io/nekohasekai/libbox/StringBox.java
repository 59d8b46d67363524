// Stand-in for the sing-box engine library (libbox), which is not rebuilt here: only the members the app calls.
package io.nekohasekai.libbox;

public class StringBox {
    private final String value;

    StringBox(String value) { this.value = value; }

    public String getValue() { return value; }
}
