package com.zalnolio.cchelper.lenovo.filetransfer;

/**
 * ReceiveThread class implements a receive thread to handle the transferring.
 */
public class ReceiveThread extends PollingThread {

    private Channel channel;

    /**
     * Constructs a ReceiveThread.
     * @param channel the channel to be polled.
     */
    public ReceiveThread(Channel channel) {
        // Daemon, so it does not keep the process alive.
        setDaemon(true);
        setName("TcpFileTransferReceiveThread");
        this.channel = channel;
    }

    /** {@inheritDoc} */
    @Override
    public void poll() {
        // Each pass calls receiveMessage on the channel. PollingThread repeats this until
        // requestStop.
        synchronized (this) {
            if (channel != null) {
                channel.receiveMessage();
            }
        }
    }
}
