/*
 * Base adapter that serves rows straight from a DataModelBase's list of JSON objects and leaves
 * row views and the ID field to subclasses. The count and the items are read from the model on
 * every call, so changes to the model's list appear on the next redraw. The context and inflater
 * are resolved lazily from the attached ListView unless they are set directly. setImageValue loads
 * row images asynchronously and uses that ListView to find the row that still carries the image's
 * tag when loading ends.
 */
package com.lenovo.service.bbs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.model.DataModelBase;
import com.lenovo.service.bbs.utility.AppUtility;
import com.lenovo.service.bbs.utility.AsyncImageLoader;

import java.util.List;

import org.json.JSONObject;

public abstract class ListAdapterBase
extends BaseAdapter {

    // --------------------------------------------------------------------------------------------
    // Constant
    // --------------------------------------------------------------------------------------------

    public static final int TYPE_ITEM = 10;

    /**
     * getItemViewType returns this for rows whose JSON has a true LIST_SEPARATOR field; every
     * other row is TYPE_ITEM.
     */
    public static final int TYPE_SEPARATOR = 20;

    // --------------------------------------------------------------------------------------------
    // Data Member
    // --------------------------------------------------------------------------------------------
    protected DataModelBase m_DataModel;

    protected LayoutInflater m_Inflater;

    /**
     * setImageValue's callback needs this to locate its target image view, and getContext falls
     * back to it when no context has been set.
     */
    protected ListView m_ListView;

    protected Context m_Context;

    // --------------------------------------------------------------------------------------------
    // Constructor and Initialize
    // --------------------------------------------------------------------------------------------

    public ListAdapterBase() {

    }

    // --------------------------------------------------------------------------------------------
    // Method
    // --------------------------------------------------------------------------------------------

    @Override
    public int getItemViewType(int p_Position) {
        int iItemViewType = TYPE_ITEM;
        // optBoolean returns false when LIST_SEPARATOR is absent, so ordinary rows need no flag.
        JSONObject oItem = (JSONObject) getItem(p_Position);
        if (oItem.optBoolean("LIST_SEPARATOR")) {
            iItemViewType = TYPE_SEPARATOR;
        }
        return iItemViewType;
    }

    @Override
    public int getCount() {
        List<ExtJSONObject> oData = getData();
        int iCount = oData.size();
        return iCount;
    }

    @Override
    public Object getItem(int p_Position) {
        List<ExtJSONObject> oData = getData();
        Object oItem = oData.get(p_Position);
        return oItem;
    }

    @Override
    public long getItemId(int p_Position) {
        String sIDFieldName = getIDFieldName();
        JSONObject oItem = (JSONObject) getItem(p_Position);
        // optLong falls back to 0 when the field that the subclass names is missing or not
        // numeric.
        long lID = oItem.optLong(sIDFieldName);
        return lID;
    }

    public abstract String getIDFieldName();

    public abstract View getView(int p_Position, View p_ConvertView,
            ViewGroup p_Parent);

    public void setImageValue(ImageView p_ImageView, String p_Tag,
            String p_Url, int p_Width, int p_Height,
            final int p_LoadingImageResourceID, final int p_ErrorImageResourceID) {

        // A bitmap returned here is used immediately below; the callback covers an image that
        // arrives later.
        Bitmap oBitmap = AppUtility.ImageLoader.loadImage(p_Tag, p_Url,
                p_Width, p_Height, new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(int p_Result, String p_Tag,
                            Bitmap p_Bitmap) {
                        // The row passed in may have been recycled for another position by now, so
                        // the target is found again by tag. This works only if some view in the
                        // list carries p_Tag as its tag, and this method never sets that tag.
                        ListView oList = getListView();
                        // Look up the view currently bound to this tag; it may have been reused.
                        ImageView oImageView = (ImageView) oList
                                .findViewWithTag(p_Tag);
                        if (oImageView != null) {
                            // A result code of 1 counts as success. Any other code shows the error
                            // image when its resource ID is positive and otherwise leaves the view
                            // unchanged.
                            if (p_Result == 1) {
                                oImageView.setImageBitmap(p_Bitmap);
                            } else {
                                if (p_ErrorImageResourceID > 0) {
                                    oImageView
                                            .setImageResource(p_ErrorImageResourceID);
                                }
                            }
                        }
                    }
                });

        if (oBitmap == null) {
            // A non-positive resource ID means no placeholder, so the view keeps its current
            // image, which on a recycled row may belong to another item.
            if (p_LoadingImageResourceID > 0) {
                p_ImageView.setImageResource(p_LoadingImageResourceID);
            }
        } else {
            p_ImageView.setImageBitmap(oBitmap);
        }
    }

    // -------------------------------------------------------------------------
    // Getter and Setter
    // -------------------------------------------------------------------------

    public ListView getListView() {
        return m_ListView;
    }

    public void setListView(ListView pListView) {
        this.m_ListView = pListView;
    }

    public Context getContext() {
        // Cached after the first lookup; it stays null if neither setContext nor setListView was
        // called first.
        if (m_Context == null) {
            if (m_ListView != null) {
                m_Context = m_ListView.getContext();
            }
        }
        return m_Context;
    }

    public void setContext(Context p_Context) {
        m_Context = p_Context;
    }

    public LayoutInflater getInflater() {
        // Built once from getContext, so a context or a list view must be supplied before the
        // first getView.
        if (m_Inflater == null) {
            Context oContext = getContext();
            m_Inflater = LayoutInflater.from(oContext);
        }
        return m_Inflater;
    }

    public void setInflater(LayoutInflater p_Inflater) {
        this.m_Inflater = p_Inflater;
    }

    public DataModelBase getDataModel() {
        return m_DataModel;
    }

    public void setDataModel(DataModelBase pDataModel) {
        this.m_DataModel = pDataModel;
    }

    // -------------------------------------------------------------------------
    // Helper method, returns the data held by the data model.
    // -------------------------------------------------------------------------

    public List<ExtJSONObject> getData() {
        DataModelBase oDataModel = getDataModel();
        List<ExtJSONObject> oData = oDataModel.getData();
        return oData;
    }
}
