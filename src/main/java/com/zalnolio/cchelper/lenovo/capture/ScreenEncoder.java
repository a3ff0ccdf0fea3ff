package com.zalnolio.cchelper.lenovo.capture;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;

import com.zalnolio.cchelper.lenovo.CcLog;
import com.zalnolio.cchelper.lenovo.RemoteServiceManager;
import com.zalnolio.cloudcc.utils.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.nio.IntBuffer;

/**
 * Captures the screen, finds changed regions against the previous frame, encodes them as JPEG
 * blocks and hands them to the sink. Capture state 3 means stopped, 1 paused and 2 capturing.
 */
public class ScreenEncoder {
    private Bitmap                currentFrame;
    private Bitmap                clipBitmap;
    private Bitmap                scaledBitmap;
    private int                   rowPixels;
    private int                   screenWidth;
    private int                   screenHeight;
    private int                   pixelBufferCapacity;
    private int                   frameBufferCapacity;
    private IntBuffer             previousPixels;
    private IntBuffer             currentPixels;
    private byte[]                jpegData;
    private int                   jpegHeaderOffset;

    private final int             defaultQuality = 35;
    private int                   blockScaleX    = 1, blockScaleY = 1;

    private ByteArrayOutputStream jpegStream     = new ByteArrayOutputStream();
    private boolean               running        = false;

    private int[]                 blockLeft      = new int[4];
    private int[]                 blockTop       = new int[4];
    private int[]                 blockRight     = new int[4];
    private int[]                 blockBottom    = new int[4];

    private CaptureSession        session;
    private VideoProtocol         sink;

    public ScreenEncoder(VideoProtocol sink, CaptureSession session) {
        this.sink = sink;
        this.session = session;
    }

    /**
     * Blocks the calling thread in the capture loop until stop() runs or the state becomes 3.
     */
    public void start() {
        // 已停止或会话已结束时，只睡眠50毫秒，不启动采集
        if (getState() == 3 || isSessionStopped()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            running = true;
            captureLoop();
        }
    }

    /**
     * The loop sees the cleared flag or state 3 on its next pass. sendUpdateBlocks also checks
     * state 3 between blocks.
     */
    public void stop() {
        running = false;
        setState(3);
    }

    private Bitmap captureScreen() {
        return RemoteServiceManager.getInstance().captureScreen(screenWidth,
                screenHeight);
    }

    @SuppressLint("NewApi")
    private void captureLoop() {
        CcLog.debug("video init");
        Point screenSize = getScreenSize();
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
        // Sized for the whole screen plus 500,000 ints of headroom, e.g. 1080x1920 gives 2,073,600
        // + 500,000 = 2,573,600 ints.
        previousPixels = IntBuffer
                .allocate(screenWidth * screenHeight + (500 * 1000)); // preallocate
        // for all screen pixels plus some headroom.
        pixelBufferCapacity = previousPixels.capacity();
        currentFrame = null;

        if (session.isScalingEnabled()) {
            int maxSize = session.getMaxSize();
            if (maxSize > 0) {
                // Both axes get the larger factor so the aspect ratio is kept. E.g. 1080x2400 with
                // maxSize 1000 gives 2 and 3, so both become 3. An exact multiple still gets +1,
                // so 1000/1000 gives 2.
                blockScaleX = (screenWidth / maxSize) + 1;
                blockScaleY = (screenHeight / maxSize) + 1;
                if (blockScaleX >= blockScaleY)
                    blockScaleY = blockScaleX;
                else
                    blockScaleX = blockScaleY;
            } else {
                // Either side reaching a threshold is enough to pick that tier.
                if (screenWidth >= 1920 || screenHeight >= 1920) {
                    blockScaleX = 4;
                    blockScaleY = 4;
                } else if (screenWidth >= 1280 || screenHeight >= 1280) {
                    blockScaleX = 3;
                    blockScaleY = 3;
                } else if (screenWidth >= 800 || screenHeight >= 800) {
                    blockScaleX = 2;
                    blockScaleY = 2;
                } else {
                    blockScaleX = 1;
                    blockScaleY = 1;
                }
            }
        } else {
            blockScaleX = 1;
            blockScaleY = 1;
        }

        session.setScaleIndex(blockScaleX);

        if (getState() != 3) {
            // Announces the scaled frame size before any block is sent. State 1 keeps the loop
            // paused until state 2 is set elsewhere.
            notifyFrameSize(screenWidth / blockScaleX, screenHeight
                    / blockScaleY, getBaseLevel());
            setState(1);

            currentPixels = IntBuffer.allocate(screenWidth * screenHeight
                    + (500 * 1000)); // preallocate for all screen pixels
            // plus some headroom.
            frameBufferCapacity = currentPixels.capacity();
            while (running) { // Loop capturing the screen.
                int state = getState();
                if (state == 3) {
                    // Session stopped.
                    break;
                } else if (state == 1) {
                    // Capturing paused.
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else if (state == 2) {
                    if (isUpdateRequested() && !isSessionStopped()) {
                        // The request is consumed before capturing. Every failure path below sets
                        // it again so the next pass retries.
                        setUpdateRequested(false);
                        if (currentFrame != null
                                && !currentFrame.isRecycled()) {
                            currentFrame.recycle();
                            currentFrame = null;
                        }
                        long current = System.currentTimeMillis();
                        currentFrame = captureScreen();
                        long capture = System.currentTimeMillis();
                        CcLog.debug("screenshot take time : "
                                + (capture - current));
                        Log.d("ScreenEncoder", "currentFrame:" + currentFrame);
                        if (null == currentFrame
                                || currentFrame.isRecycled()) {
                            setUpdateRequested(true);
                        } else {
                            int captureWidth = -1, captureHeight = -1;
                            int blockMaxId = -1;
                            boolean isHighQuality = false;
                            int quality = 25;
                            boolean needJpegHead = true;

                            int bytes;
                            {
                                synchronized (session) {

                                    captureWidth = currentFrame.getWidth();
                                    captureHeight = currentFrame.getHeight();

                                    // A frame is skipped unless both sides match the screen
                                    // dimensions, so rotated frames are skipped.
                                    if (captureWidth != screenWidth
                                            || captureHeight != screenHeight) {
                                        CcLog.debug("width and height different, captured width="
                                                + captureWidth
                                                + "captured height="
                                                + captureHeight);

                                        setUpdateRequested(true);
                                        // Leaving through continue releases the session lock and
                                        // skips the 60 ms sleep.
                                        continue;
                                    }

                                    // Copy the bitmap to a pixel buffer.
                                    try {
                                        bytes = 0;
                                        if (currentPixels != null) {
                                            currentPixels.rewind();

                                            if (currentFrame == null
                                                    || currentFrame
                                                            .isRecycled()) {
                                                setUpdateRequested(true);
                                                continue;
                                            }
                                            // Turns the byte count into a pixel count, i.e. ints
                                            // needed. E.g. ARGB_8888 at 1080x1920 is 8,294,400
                                            // bytes, giving 2,073,600.
                                            bytes = currentFrame
                                                    .getByteCount();
                                            if (Config.ALPHA_8 == currentFrame
                                                    .getConfig()) {
                                                // one byte per pixel
                                            } else if (Config.ARGB_4444 == currentFrame
                                                    .getConfig()) {
                                                bytes = bytes >> 1;
                                            } else if (Config.RGB_565 == currentFrame
                                                    .getConfig()) {
                                                bytes = bytes >> 1;
                                            } else {
                                                bytes = bytes >> 2;
                                            }
                                            // For a frame of the screen's height this is the row
                                            // width in pixels, e.g. 2,073,600 / 1920 = 1080.
                                            rowPixels = bytes / screenHeight;

                                            // Realloc buffer if size increased.
                                            if (bytes > frameBufferCapacity) {
                                                frameBufferCapacity = bytes + 1;
                                                currentPixels = IntBuffer
                                                        .allocate(frameBufferCapacity);
                                            }
                                            if (bytes > pixelBufferCapacity) {
                                                pixelBufferCapacity = bytes + 1;
                                                previousPixels = IntBuffer
                                                        .allocate(pixelBufferCapacity);
                                            }
                                            currentFrame
                                                    .copyPixelsToBuffer(currentPixels);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        CcLog.error("Buffer Size="
                                                + currentPixels.limit()
                                                + ", BMP size="
                                                + captureWidth * captureHeight
                                                * 4);
                                        setUpdateRequested(true);
                                        continue;
                                    }

                                    // copyPixelsToBuffer advanced the position, so both buffers
                                    // are put back at 0 for the next copy.
                                    if (currentPixels != null) {
                                        currentPixels.rewind();
                                    }
                                    if (previousPixels != null) {
                                        previousPixels.rewind();
                                    }

                                    isHighQuality = isHighQuality();
                                    quality = getQuality();

                                    CcLog.debug("init isHighQuality is "
                                            + isHighQuality);
                                    int[] blockBounds = null;
                                    if (!isHighQuality) {// 不是高质量，区进行帧比对
                                        // parseBlockBounds reads these 16 ints as four groups of
                                        // left, top, right, bottom.
                                        blockBounds = new int[16];
                                        long currentTime = System
                                                .currentTimeMillis();
                                        BitmapUtil.compimage(
                                                previousPixels.array(),
                                                currentPixels.array(),
                                                screenWidth, screenHeight, // 原始图像尺寸
                                                rowPixels, blockBounds);
                                        CcLog.info("Compare Time:"
                                                + (System.currentTimeMillis() - currentTime));
                                        blockMaxId = parseBlockBounds(blockBounds);
                                        // Nothing changed: ask for another frame and wait 120 ms
                                        // before retrying.
                                        if (blockMaxId == -1) {
                                            setUpdateRequested(true);// 没有变化过，去请求新的帧
                                            try {
                                                Thread.sleep(120);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            continue;
                                        }
                                    }
                                    if (isHighQuality) {
                                        // High quality skips the comparison, so the current frame
                                        // is copied in here to serve as the baseline for the next
                                        // comparison.
                                        if (currentFrame != null
                                                && !currentFrame.isRecycled()) {
                                            currentFrame
                                                    .copyPixelsToBuffer(previousPixels);
                                        }
                                        // The whole screen goes out as four quadrants, blocks 0 to
                                        // 3.
                                        splitIntoQuadrants();
                                        blockMaxId = 3;
                                    }

                                    // The JPEG header goes with the first
                                    // block only, unless high quality.
                                    needJpegHead = isJpegHeadNeeded();
                                    CcLog.debug("init needJpegHead is "
                                            + needJpegHead);
                                    // After a normal frame has carried the header, later frames
                                    // omit it until something sets the flag again.
                                    if (needJpegHead && !isHighQuality) {
                                        setJpegHeadNeeded(false);
                                    }
                                    if (isHighQuality) {
                                        // quality was read above, so this frame still uses the
                                        // boosted value. If the restored value differs, setQuality
                                        // also requests another update and a header.
                                        restoreQuality();
                                        if (!needJpegHead) {
                                            needJpegHead = true;
                                            setJpegHeadNeeded(true);
                                        }
                                    }
                                }// end sync
                            }

                            // Encoding and sending run outside the session lock.
                            sendUpdateBlocks(blockMaxId, isHighQuality,
                                    needJpegHead, quality);
                        }
                        try {
                            // This sleep caps the rate at which frames are captured.
                            Thread.sleep(60);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        CcLog.debug("init update is false");
                        try {
                            Thread.sleep(60);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
    }

    /**
     * For each block 0..blockMaxId that has right and bottom >= 0: crop, round the size up to the
     * scale factor, clamp to the screen, scale down, optionally swap channels, then compress and
     * send.
     */
    private void sendUpdateBlocks(int blockMaxId, boolean isHighQuality,
            boolean needJpegHead, int quality) {
        CcLog.debug("sendUpdateBlocks blockMaxId:" + blockMaxId);
        for (int i = 0; i <= blockMaxId; i++) {
            if (getState() == 3) {
                CcLog.debug("sendUpdateBlocks stop");
                break;
            }
            if (blockRight[i] > -1 && blockBottom[i] > -1) {
                CcLog.debug("block update id=" + i);
                // The width excludes the right column unless rounding adds it. E.g. left 100,
                // right 206, scale 3: 106 rounds up to 108.
                int clipWidth = blockRight[i] - blockLeft[i];
                if (clipWidth % blockScaleX != 0)
                    clipWidth += (blockScaleX - (clipWidth % blockScaleX));
                // After clamping, the width may no longer be a multiple of the scale.
                if (blockLeft[i] + clipWidth > screenWidth) {
                    clipWidth = screenWidth - blockLeft[i];
                }
                int clipHeight = blockBottom[i] - blockTop[i];
                if (clipHeight % blockScaleY != 0)
                    clipHeight += (blockScaleY - (clipHeight % blockScaleY));
                if (blockTop[i] + clipHeight > screenHeight) {
                    clipHeight = screenHeight - blockTop[i];
                }

                int scaledW = clipWidth / blockScaleX, scaledH = clipHeight
                        / blockScaleY;
                // createScaledBitmap needs positive sizes.
                if (scaledW == 0)
                    scaledW = 1;
                if (scaledH == 0)
                    scaledH = 1;
                try {
                    // Bitmap.createBitmap can return its source for a full-size crop, so
                    // clipBitmap may be currentFrame, which must not be recycled here.
                    if (null != clipBitmap && clipBitmap != currentFrame
                            && !clipBitmap.isRecycled()) {
                        clipBitmap.recycle();
                    }
                    if (blockLeft[i] + clipWidth > screenWidth
                            || blockTop[i] + clipHeight > screenHeight) {
                        CcLog.debug("clip rect invalid");
                        setUpdateRequested(true);
                    } else {
                        clipBitmap = Bitmap.createBitmap(currentFrame,
                                blockLeft[i], blockTop[i], clipWidth,
                                clipHeight);
                        if (null != clipBitmap && !clipBitmap.isRecycled()) {
                            // createScaledBitmap can return its input when the size is unchanged,
                            // e.g. scale 1.
                            if (null != scaledBitmap
                                    && scaledBitmap != clipBitmap
                                    && !scaledBitmap.isRecycled()) {
                                scaledBitmap.recycle();
                            }

                            scaledBitmap = Bitmap.createScaledBitmap(clipBitmap,
                                    scaledW, scaledH, true);
                            if (null != scaledBitmap
                                    && !scaledBitmap.isRecycled()) {
                                if (session.getSwapRedBlue() == 1) {
                                    // swap R and B channels
                                    scaledBitmap = swapColorChannels(scaledBitmap);
                                }
                                // Falls back to a white block of the same size so the block can
                                // still be sent.
                                if (null == scaledBitmap
                                        || scaledBitmap.isRecycled()) {
                                    CcLog.error("Scaled Bitmap is null or recycled");
                                    scaledBitmap = Bitmap.createBitmap(scaledW,
                                            scaledH, Config.ARGB_8888);
                                    scaledBitmap.eraseColor(Color.WHITE);
                                }
                                scaledBitmap.compress(CompressFormat.JPEG,
                                        quality, jpegStream);
                                jpegData = jpegStream.toByteArray();

                                if (null != jpegData) {
                                    CcLog.info("JPEG SIZE is "
                                            + jpegStream.size());
                                    if (needJpegHead) {
                                        // When no header is needed, the offset found for the last
                                        // block with a header is passed on unchanged.
                                        jpegHeaderOffset = findJpegHeaderOffset(jpegData);
                                    }

                                    // Blocks over 10485660 bytes are dropped and a new frame is
                                    // requested.
                                    if (jpegStream.size() > 10485660) {
                                        CcLog.error("The jpeg is too large->"
                                                + jpegStream.size());
                                        setUpdateRequested(true);
                                        jpegStream.reset();
                                        continue;
                                    }
                                    // Position and size are in scaled coordinates. The casts
                                    // assume they fit in 16 bits.
                                    sendBlock(jpegData, jpegHeaderOffset,
                                            (short) (blockLeft[i] / blockScaleX),
                                            (short) (blockTop[i] / blockScaleY),
                                            (short) scaledW, (short) scaledH, i,
                                            blockMaxId, quality, needJpegHead);
                                    // Only the first sent block of a normal frame carries the
                                    // header.
                                    if (needJpegHead && !isHighQuality) {
                                        needJpegHead = false;
                                    }
                                }
                            }
                        }
                        if (null != jpegStream) {
                            // Each block's JPEG must start from an empty stream.
                            jpegStream.reset();
                        }
                    }
                } catch (Exception e) {
                    // A failing block requests a new frame, and the loop moves on to the next
                    // block.
                    e.printStackTrace();
                    CcLog.error("Error:" + e.getMessage());
                    setUpdateRequested(true);
                }
            } else {
                CcLog.debug("block don't update id=" + i);
            }
        }
    }

    // Returns the index of the JPEG start-of-scan marker (0xFF 0xDA).
    private int findJpegHeaderOffset(byte[] jpgData) {
        if (jpgData != null) {
            for (int i = 0; i < jpgData.length; i++) {
                if (jpgData[i] == (byte) 0xff
                        && jpgData[i + 1] == (byte) 0xda) {
                    return i;
                }
            }
        }
        // Null data or no marker found gives offset 0.
        return 0;
    }

    /**
     * Returns the highest block index whose right edge is > -1, or -1 if none. Lower blocks with
     * -1 remain and are skipped when sending.
     */
    private int parseBlockBounds(int[] blockBounds) {
        int blockMaxId = -1;
        for (int m = 0; m < 4; m++) {
            // Block m reads ints 4m to 4m+3, e.g. block 1 reads 4 to 7.
            blockLeft[m] = blockBounds[m * 4];
            blockTop[m] = blockBounds[(m * 4) + 1];
            blockRight[m] = blockBounds[(m * 4) + 2];
            blockBottom[m] = blockBounds[(m * 4) + 3];
            if (blockRight[m] > -1) {
                blockMaxId = m;
            }
        }
        return blockMaxId;
    }

    private void splitIntoQuadrants() {
        blockLeft[0] = 0;
        blockTop[0] = 0;
        // Blocks 0 and 3 reach one scale step past the centre, so they overlap blocks 1 and 2.
        // E.g. 1080 wide at scale 2: block 0 right is 541 and block 3 left is 538.
        blockRight[0] = (screenWidth >> 1) - 1 + blockScaleX;
        blockBottom[0] = (screenHeight >> 1) - 1 + blockScaleY;

        blockLeft[1] = screenWidth >> 1;
        blockTop[1] = 0;
        blockRight[1] = screenWidth - 1;
        blockBottom[1] = (screenHeight >> 1) - 1;

        blockLeft[2] = 0;
        blockTop[2] = screenHeight >> 1;
        blockRight[2] = (screenWidth >> 1) - 1;
        blockBottom[2] = screenHeight - 1;

        blockLeft[3] = (screenWidth >> 1) - blockScaleX;
        blockTop[3] = (screenHeight >> 1) - blockScaleY;
        blockRight[3] = screenWidth - 1;
        blockBottom[3] = screenHeight - 1;
    }

    /**
     * Without a session the defaults are quality 25, header needed, no update, state 1, flags 0
     * and no boost.
     */
    private int getQuality() {
        return session != null ? session.getQuality() : 25;
    }

    private boolean isJpegHeadNeeded() {
        return (session != null) ? session.isJpegHeadNeeded() : true;
    }

    private void setJpegHeadNeeded(boolean needJpegHead) {
        if (session != null) {
            session.setJpegHeadNeeded(needJpegHead);
        }
    }

    private boolean isUpdateRequested() {
        return (session != null) ? session.isUpdateRequested() : false;
    }

    private void setUpdateRequested(boolean update) {
        if (session != null) {
            session.setUpdateRequested(update);
        }
    }

    /**
     * Unlike the other helpers, this assumes session is non-null. Connection state 2 counts as
     * ended.
     */
    private boolean isSessionStopped() {
        return session.getConnectionState() == 2;
    }

    private int getState() {
        return (session != null) ? session.getState() : 1;
    }

    private void setState(int state) {
        if (session != null) {
            session.setState(state);
        }
    }

    private int getBaseLevel() {
        return (session != null) ? session.getFlags() : 0;
    }

    private boolean isHighQuality() {
        return (session != null) ? session.isQualityBoosted() : false;
    }

    private void restoreQuality() {
        if (session != null) {
            session.restoreQuality();
        }
    }

    private void notifyFrameSize(int width, int height, int baseLevel) {
        if (sink != null) {
            sink.sendScreenSize(width, height, baseLevel);
        }
    }

    private void sendBlock(byte[] data, int headerOffset, short x, short y,
            short width, short height, int blockId, int blockMaxId, int quality,
            boolean needJpegHead) {
        CcLog.debug("sendUpdateBlock blockId:" + blockId + " blockMaxId:"
                + blockMaxId + " quality:" + quality + " needJpegHead:"
                + needJpegHead);
        if (sink != null) {
            sink.sendFrame(data, headerOffset, x, y, width, height, blockId,
                    blockMaxId, quality, needJpegHead);
        }
    }

    /**
     * Returns (0,0) without a session.
     */
    private Point getScreenSize() {
        Point point = new Point(0, 0);
        if (session != null) {
            point = session.getScreenSize();
        }
        return point;
    }

    /**
     * Swaps bits 0-7 with bits 16-23 and keeps alpha and green, e.g. 0xFF112233 becomes
     * 0xFF332211. Recycles the input and returns null for a null or recycled input.
     */
    private Bitmap swapColorChannels(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            int[] pixels = new int[width * height];
            bmp.getPixels(pixels, 0, width, 0, 0, width, height);
            // y steps through the start index of each row.
            for (int y = 0; y < width * height; y += width) {
                for (int x = 0; x < width; x++) {
                    pixels[y + x] = ((pixels[y + x] & 0x000000ff) << 16)
                            | ((pixels[y + x] & 0xff000000) >> 24 << 24)
                            | ((pixels[y + x] & 0x0000ff00) >> 8 << 8)
                            | ((pixels[y + x] & 0x00ff0000) >> 16);
                }
            }

            Bitmap result = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, width, 0, 0, width, height);
            if (!bmp.isRecycled()) {
                bmp.recycle();
            }
            return result;
        }
        return null;
    }
}
