/*
 * Loads remote images on background threads and delivers them to callbacks, with one download for
 * each image URL and size. loadImage first skips a tag that already has a load pending, then
 * checks the bitmap cache under a key built from the URL and size. On a miss it adds the caller to
 * the waiting list for that key, and only the first caller on that key starts a LoadImageThread.
 * The thread posts a Message to a LoadImageHandler, whose handleMessage scales the bitmap and
 * calls finishLoad. finishLoad caches the bitmap if asked, runs each waiting callback and clears
 * the pending entries. The handler is built inside loadImage, so finishLoad runs on the Looper
 * thread that made the call, and the maps are used without locks.
 */
package com.pelsavex.framework.utility;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @ClassName: AsyncImageLoader
 * @Description: TODO(异步图片加载器)
 * 
 */
public class AsyncImageLoader {

    /**
     * Tags of callers whose load is still in progress; only the keys are used and the values are
     * always null.
     */
    private HashMap<String, String> m_LoadTagHash;
    /**
     * Maps each load key to the callers waiting on that one download.
     */
    private HashMap<String, List<CallbackHolder>> m_LoadUrlHash;
    /**
     * Holds the decoded bitmaps for one day, under the same load key.
     */
    private Cache<Bitmap> m_ImageCache;

    /**
     * 
     * @ClassName: ImageCallback
     * @Description: TODO(图像加载回调)
     * 
     */
    public interface ImageCallback {
        public void imageLoaded(int p_LoadResult, String p_LoadTag,
                Bitmap p_Bitmap);
    }

    /**
     * 
     * @ClassName: CallbackHolder
     * @Description: TODO(调用者保持器)
     * 
     */
    public class CallbackHolder {
        String m_Tag;
        ImageCallback m_Callback;
    }

    /**
     * 
     * @ClassName: LoadImageThread
     * @Description: TODO(读取图像线程)
     * 
     */
    public class LoadImageThread extends Thread {

        private LoadImageHandler m_LoadHandler;
        private String m_Url;
        private int m_MaxWidth;
        private int m_MaxHeight;

        /**
         * 
         * @Description: TODO(读取图像线程构造函数)
         * @param p_Handler 处理器
         * @param p_Url 远程图像Url
         * @param p_MaxWidth 最大宽度
         * @param p_MaxHeight 最大高度
         * 
         */
        public LoadImageThread(LoadImageHandler p_Handler, String p_Url,
                int p_MaxWidth, int p_MaxHeight) {

            this.m_LoadHandler = p_Handler;
            this.m_Url = p_Url;
            this.m_MaxWidth = p_MaxWidth;
            this.m_MaxHeight = p_MaxHeight;
        }

        /**
         * 读取图像
         */
        public void run() {
            Bitmap oBitmap;
            // The larger limit serves as the single size bound for decoding, so a 200x400 request
            // decodes with 400; the exact fit is done later in the handler.
            int iMaxSize = this.m_MaxWidth;
            if (this.m_MaxWidth < this.m_MaxHeight) {
                iMaxSize = this.m_MaxHeight;
            }
            oBitmap = ImageUtility.loadRemoteImage(this.m_Url, iMaxSize);
            if (oBitmap == null) {
                // what is -1 for failure and 1 for success with the bitmap in obj; handleMessage
                // treats any value other than 1 as a failure.
                Message oMessage = m_LoadHandler.obtainMessage(-1);
                m_LoadHandler.sendMessage(oMessage);
            } else {
                Message oMessage = m_LoadHandler.obtainMessage(1, oBitmap);
                m_LoadHandler.sendMessage(oMessage);
            }
        }
    }

    /**
     * 
     * @ClassName: LoadImageHandler
     * @Description: TODO(读取图像处理器)
     * 
     */
    public class LoadImageHandler extends Handler {

        protected String m_LoadUrlTag;
        protected int m_MaxWidth;
        protected int m_MaxHeight;
        protected String m_CacheKey;

        /**
         * 
         * @Description: TODO(初始化 LoadImageHandler)
         * @param p_LoadUrlTag
         * @param p_MaxWidth
         * @param p_MaxHeight
         */
        public LoadImageHandler(String p_LoadUrlTag, int p_MaxWidth,
                int p_MaxHeight, String p_CacheKey) {

            this.m_LoadUrlTag = p_LoadUrlTag;
            this.m_MaxWidth = p_MaxWidth;
            this.m_MaxHeight = p_MaxHeight;
            this.m_CacheKey = p_CacheKey;
        }

        @Override
        public void handleMessage(Message p_Message) {
            int iLoadResult = -1;
            Bitmap oImage = null;
            if (p_Message.what == 1) {
                iLoadResult = 1;
                oImage = (Bitmap) p_Message.obj;
                oImage = ImageUtility.scaleBitmap(oImage, this.m_MaxWidth,
                        this.m_MaxHeight);
            }
            // On failure the callbacks still run, with -1 and a null bitmap, so the waiting tags
            // are released either way.
            finishLoad(this.m_LoadUrlTag, iLoadResult, oImage, this.m_CacheKey);
        }

    }

    /**
     * 
     * @Description: TODO(初始化AsyncImageLoader)
     */
    public AsyncImageLoader() {
        this.m_LoadTagHash = new HashMap<String, String>();
        this.m_LoadUrlHash = new HashMap<String, List<CallbackHolder>>();
        this.m_ImageCache = new Cache<Bitmap>();
    }

    /**
     * 
     * @ClassName: loadImage
     * @Description: TODO(开始载入图像)
     * @return Bitmap
     * 
     */
    public Bitmap loadImage(String p_Tag, String p_ImageUrl, int p_MaxWidth,
            int p_MaxHeight, boolean p_CacheImage, ImageCallback p_ImageCallback) {
        Bitmap oBitmap = null;
        // A tag that is already pending gets null and no callback is registered for this call, so
        // the image reaches it only through the callback of the earlier call.
        if (this.m_LoadTagHash.containsKey(p_Tag) == true) {
            // 已经包含有该标签，表明图片正在载入中，返回null即可。
        } else {
            // 将标签加入到正在读取中的列表
            this.m_LoadTagHash.put(p_Tag, null);

            // 获取读取URL标签
            String sLoadUrlTag = this.getLoadUrlTag(p_ImageUrl, p_MaxWidth,
                    p_MaxHeight);

            // 从缓存中获取缓存图像
            oBitmap = this.m_ImageCache.get(sLoadUrlTag);

            // 如果缓存中存在对应图像
            if (oBitmap != null) {
                // 从正在读取中的列表中删除
                this.m_LoadTagHash.remove(p_Tag);
            } else {
                // 创建调用者保持器
                CallbackHolder oHolder = new CallbackHolder();
                oHolder.m_Tag = p_Tag;
                oHolder.m_Callback = p_ImageCallback;

                // 判断是否此加载已存在
                if (this.m_LoadUrlHash.containsKey(sLoadUrlTag)) {
                    // 添加本次读取到列表中
                    List<CallbackHolder> oCallbackList = this.m_LoadUrlHash
                            .get(sLoadUrlTag);
                    oCallbackList.add(oHolder);
                } else {
                    // 创建新的调用者保持器列表
                    List<CallbackHolder> oHolderList = new ArrayList<CallbackHolder>();
                    oHolderList.add(oHolder);
                    this.m_LoadUrlHash.put(sLoadUrlTag, oHolderList);

                    // Only the first caller on a key decides whether the result is cached; the
                    // p_CacheImage value of callers who join later has no effect.
                    String sCacheKey = null;
                    if (p_CacheImage) {
                        sCacheKey = sLoadUrlTag;
                    }

                    // 开始载入
                    this.startLoad(p_ImageUrl, p_MaxWidth, p_MaxHeight,
                            sCacheKey);
                }
            }
        }

        return oBitmap;
    }

    /**
     * 
     * @ClassName: startLoad
     * @Description: TODO(开始载入)
     * @return void
     * 
     */
    protected void startLoad(String p_Url, int p_MaxWidth, int p_MaxHeight,
            String p_CacheKey) {
        // 获取读取URL标签
        String sLoadUrlTag = this.getLoadUrlTag(p_Url, p_MaxWidth, p_MaxHeight);

        // 创建读取处理器对象
        LoadImageHandler oLoadHandler = new LoadImageHandler(sLoadUrlTag,
                p_MaxWidth, p_MaxHeight, p_CacheKey);

        // 创建读取对象
        LoadImageThread oLoadThread = new LoadImageThread(oLoadHandler, p_Url,
                p_MaxWidth, p_MaxHeight);

        // 开始读取线程
        oLoadThread.start();
    }

    /**
     * 
     * @ClassName: finishLoad
     * @Description: TODO(结束载入)
     * @return void
     * 
     */
    protected void finishLoad(String p_LoadUrlTag, int p_LoadResult,
            Bitmap p_Bitmap, String p_CacheKey) {
        List<CallbackHolder> oHolderList = this.m_LoadUrlHash
                .get(p_LoadUrlTag);

        // A load started with caching keeps its bitmap, so the same URL and size come from the
        // cache next time.
        if (p_CacheKey != null && p_Bitmap != null) {
            this.m_ImageCache.add(p_CacheKey, p_Bitmap, AppUtility.TT_DAY);
        }

        // 循环处理回调
        for (int i = 0; i < oHolderList.size(); i++) {
            CallbackHolder oHolder = oHolderList.get(i);
            oHolder.m_Callback.imageLoaded(p_LoadResult, oHolder.m_Tag,
                    p_Bitmap);

            // 将标签从正在读取列表中删除
            this.m_LoadTagHash.remove(oHolder.m_Tag);
        }

        // 删除此读取
        if (this.m_LoadUrlHash.containsKey(p_LoadUrlTag)) {
            // Removing the key lets the next request for the same URL and size start a new
            // download or hit the cache.
            this.m_LoadUrlHash.remove(p_LoadUrlTag);
        }
    }

    /**
     * 
     * @ClassName: getLoadUrlTag
     * @Description: TODO(获取读取标签)
     * @return String
     * 
     */
    protected String getLoadUrlTag(String p_Url, int p_MaxWidth, int p_MaxHeight) {
        // The key is URL_width_height, so "img" at 120x80 gives "img_120_80"; String.valueOf turns
        // a null URL into "null".
        String sTag = new StringBuilder(String.valueOf(p_Url)).append("_")
                .append(p_MaxWidth).append("_").append(p_MaxHeight).toString();
        return sTag;
    }
}
