// Stand-in for the Flutter embedding's StandardMessageCodec (no encoding here, see MessageCodec).
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
