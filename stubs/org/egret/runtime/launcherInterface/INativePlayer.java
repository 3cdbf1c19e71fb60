// Stand-in for the Egret engine's player interface (the engine is not rebuilt here).
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    /** What the game calls by name; the message is the game's argument. */
    interface INativeInterface {
        void callback(String message);
    }
}
