// Stand-in for the Flutter engine and embedding, a host the machines lack.
package io.flutter.plugin.common;

public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();
    }
}
