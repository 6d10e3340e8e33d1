// Stand-in for the Egret native runtime's player interface: only the external-interface callback
// that MainActivity implements. The real runtime is not available here.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
