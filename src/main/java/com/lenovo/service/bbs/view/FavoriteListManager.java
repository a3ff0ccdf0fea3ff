/*
 * Specializes the shared list-view manager for the favorites list, passing the activity, layout
 * resource, data model and adapter unchanged to the base constructor.
 */
package com.lenovo.service.bbs.view;

import com.lenovo.service.bbs.activity.ActivityBase;
import com.lenovo.service.bbs.model.DataModelBase;

public class FavoriteListManager  extends ListViewManagerBase {


    public FavoriteListManager(
    		ActivityBase p_ActivityBase,
            int p_LayoutResourceID,
            DataModelBase p_DataModel,
            ListAdapterBase p_Adapter) {
        super(p_ActivityBase, p_LayoutResourceID, p_DataModel, p_Adapter);
    }

}
