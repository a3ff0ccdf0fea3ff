package com.zalnolio.cchelper.lenovo.capture;

/**
 * Callbacks for capture update requests and disconnection.
 */
public interface CaptureListener {

    void onUpdateRequest(boolean accepted);

    void onDisconnected();

}
