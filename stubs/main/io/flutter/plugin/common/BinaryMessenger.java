// Stand-in for the Flutter embedding: the messenger that channels are opened on. Instead of
// encoded byte messages it keeps the handlers by channel name, and hands the app's calls toward
// Dart to DartExecutor's Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    void invokeDart(String channel, String method, Object arguments, MethodChannel.Result result);
}
