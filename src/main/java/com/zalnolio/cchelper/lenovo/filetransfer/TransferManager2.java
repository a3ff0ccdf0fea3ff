/*
 * Runs outgoing file sends, one thread per file name, and relays each task's chunks and results
 * onto the shared Channel. sendFiles and sendFilesTo start a FileSendTask in a TransferThread for
 * each name. The thread removes and releases its own entry when transfer returns, and stopAll
 * releases and forgets all of them. Chunks are forwarded only while the channel is connected.
 * Finish and error become status 3 and 2, sent to the host or to the task's puuid.
 */
package com.zalnolio.cchelper.lenovo.filetransfer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * TransferManager2 class implements a central manager for all outgoing file transfers.
 */
public class TransferManager2 implements TransferTask.TransferListener {

    private static TransferManager2 instance = null;

    /**
     * Keyed by file name alone, so a second request for a name that is still sending is ignored,
     * even if it targets another peer. Every access holds this map's lock.
     */
    private HashMap<String, TransferThread> taskThreads = new HashMap<String, TransferThread>();

    private Channel channel;

    private TransferManager2() {
    }

    public static TransferManager2 getInstance() {
        synchronized (TransferManager2.class) {
            if (instance == null) {
                instance = new TransferManager2();
            }
            return instance;
        }
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void sendFiles(List<String> filenames) {
        if (filenames != null) {
            for (final String filename : filenames) {
                startSendingFile(filename);
            }
        }
    }

    public void sendFilesTo(String puuid, List<String> filenames) {
        if (filenames != null) {
            for (final String filename : filenames) {
                startSendingFileTo(puuid, filename);
            }
        }
    }

    /**
     * The thread starts before it is stored, but its own removal also takes this lock, so it
     * cannot run ahead of the put. A constructor failure such as a bad path or an unreadable file
     * is answered with status 2 and no thread is created.
     */
    public void startSendingFile(final String filename) {
        synchronized (taskThreads) {
            if (!taskThreads.containsKey(filename)) {
                try {
                    TransferTask task = new FileSendTask(filename);
                    task.setListener(this);
                    TransferThread thread = new TransferThread(task);
                    thread.start();
                    taskThreads.put(filename, thread);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (channel != null) {
                        channel.sendStatus((short) 2);
                    }
                }
            }
        }
    }

    public void startSendingFileTo(String puuid, final String filename) {
        synchronized (taskThreads) {
            if (!taskThreads.containsKey(filename)) {
                try {
                    TransferTask task = new FileSendTask(filename);
                    task.setPuuid(puuid);
                    task.setListener(this);
                    TransferThread thread = new TransferThread(task);
                    thread.start();
                    taskThreads.put(filename, thread);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (channel != null) {
                        channel.sendStatusTo(puuid, (short) 2);
                    }
                }
            }
        }
    }

    /**
     * Each task is told to stop and has its stream closed. The threads are not joined, so this
     * returns without waiting for them to end.
     */
    public void stopAll() {
        synchronized (taskThreads) {
            if (!taskThreads.isEmpty()) {
                for (TransferThread thread : taskThreads.values()) {
                    if (thread != null) {
                        thread.releaseTask();
                    }
                }
            }
            taskThreads.clear();
        }
    }

    /**
     * Chunks produced while disconnected are dropped, but the task keeps reading the file.
     */
    @Override
    public void onChunk(String filename, byte[] buffer, int length, long remaining) {
        if (channel != null && channel.isConnected()) {
            channel.sendChunk(filename, buffer, length, remaining);
        }
    }

    @Override
    public void onPeerChunk(String puuid, String filename,
                            byte[] buffer, int length, long remaining) {
        if (channel != null && channel.isConnected()) {
            channel.sendData(puuid, filename, buffer, length, remaining);
        }
    }

    @Override
    public void onTransferFinished() {
        if (channel != null) {
            channel.sendStatus((short) 3);
        }
    }

    @Override
    public void onTransferError() {
        if (channel != null) {
            channel.sendStatus((short) 2);
        }
    }

    @Override
    public void onFileFinished(String puuid) {
        if (channel != null) {
            channel.sendStatusTo(puuid, (short) 3);
        }
    }

    @Override
    public void onFileError(String puuid) {
        if (channel != null) {
            channel.sendStatusTo(puuid, (short) 2);
        }
    }

    public class TransferThread extends Thread {

        private TransferTask task;

        public TransferThread(TransferTask task) {
            this.task = task;
            setDaemon(true);
            setName(this.task.getFileName());
        }

        /**
         * Nulling task lets run see that stopAll has already released this thread.
         */
        public void releaseTask() {
            if (task != null) {
                task.release();
                task = null;
            }
        }

        @Override
        public void run() {
            // A local copy keeps transfer running on the same object even if releaseTask nulls the
            // field meanwhile.
            TransferTask current = task;
            if (current != null) {
                try {
                    current.transfer();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // If stopAll already released this task, the field is null and the map was cleared, so
            // nothing is removed. Otherwise the thread takes its own entry out, freeing the name
            // for a new send, and closes the stream.
            synchronized (taskThreads) {
                if (task != null) {
                    TransferThread thread = taskThreads.remove(task.getFileName());
                    if (thread != null) {
                        thread.releaseTask();
                    }
                }
            }
        }
    }
}
