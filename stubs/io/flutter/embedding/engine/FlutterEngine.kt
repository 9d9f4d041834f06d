// Stand-in for Flutter's engine, which can't run here: it only carries the messenger that the
// Dart side's method calls arrive on.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine {

    val dartExecutor = DartExecutor()

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }

}
