/*
 * Lists users found by a search whose JSON arrives in the "user" extra, showing the "username" of
 * up to ten entries from its "userlist" array. Tapping a row reads that entry's "uid" from the
 * same array and opens OnlineUserCenterActivity with it as the "authorid" extra. There is no
 * paging and no further request.
 */
package com.lenovo.service.bbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.IntentHelper;

import org.json.JSONException;

public class SearchUserListActivity extends ActivityBase {

    private ListView SeachUserLv;
    
    private ExtJSONObject mJsonObject = null;
    private ExtJSONArray mJsonArray = null;

    protected static class ViewHodler{
        private TextView t_Name;
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.m_searchuserlist);
        
        prepareData();
        
        SeachUserLv = (ListView) findViewById(R.m_seachuserlist.list);
        SeachUserLv.setAdapter(new Myadapter());
        SeachUserLv.setOnItemClickListener(new MyListItemClickListener());
        
        initTitleBar(R.subgruop_id.titlebar, TITLEBAR_MODE_TEXT);
    }
    
    /**
     * 初始化标题栏
     */
    @Override
    protected void initTitleBar(int p_TitleBarID, int p_Mode) {
        super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);

        // 显示窗口标题
        setTitleBarText("搜索用户");
    }
    
    /**
     * If parsing or the "userlist" lookup throws, mJsonArray stays null, so Myadapter reports zero
     * rows.
     */
    protected void prepareData() {
        // 获取参数
        Bundle extras = getIntent().getExtras();

        String jsondata = extras.getString("user");
        try {
            mJsonObject = new ExtJSONObject(jsondata);
            mJsonArray = mJsonObject.getExtJSONArray("userlist");
            Log.i("TAG", "JSON : " + mJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    protected class Myadapter extends BaseAdapter{

        int count = 10;
        
        @Override
        public int getCount() {
            // Caps at count: 25 users show 10 rows, 4 show 4, and a null array shows none.
            return mJsonArray!=null?(mJsonArray.length()<=count)?mJsonArray.length():count:0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null when reading the entry at this position throws a JSONException.
            ExtJSONObject oJsonObject = null;
            try {
                oJsonObject = mJsonArray.getExtJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return oJsonObject;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String t_name = null;
            
            try {
                ExtJSONObject oJsonObject = mJsonArray.getExtJSONObject(position);
                
                t_name = oJsonObject.getString("username");
                // Inflates a row and caches its name view only when no recycled row is offered;
                // recycled rows reuse the holder in their tag.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.m_useronlineitem, null);
                    ViewHodler oHodler = new ViewHodler();
                    oHodler.t_Name = (TextView)convertView.findViewById(R.useronlineid.name);
                    convertView.setTag(oHodler);
                }
                
                ViewHodler oHodler = (ViewHodler) convertView.getTag();
                oHodler.t_Name.setText(t_name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
        
    }
    
    private class MyListItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The list has no header rows, so position maps directly to the array index; the
                // uid is passed as a boxed Long.
                Long userId = mJsonArray.getExtJSONObject(position).getLong("uid");
                
                Intent intent = IntentHelper.getIntent();
                intent.putExtra("authorid", userId);
                intent.setClass(SearchUserListActivity.this, OnlineUserCenterActivity.class);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
