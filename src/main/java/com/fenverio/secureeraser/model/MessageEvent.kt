/*
 * Immutable snapshot of phase, log fragment, progress and free-space text.
 */
package com.fenverio.secureeraser.model

class MessageEvent (val appStatus: Byte, val log: String, val percentage: Short, val freeSpace: String) {
}
