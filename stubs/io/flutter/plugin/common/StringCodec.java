// Stand-in for the Flutter embedding's StringCodec (no encoding here, see MessageCodec).
package io.flutter.plugin.common;

public class StringCodec implements MessageCodec<String> {
    public static final StringCodec INSTANCE = new StringCodec();
}
