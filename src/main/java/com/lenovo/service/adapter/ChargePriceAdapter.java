/*
 * Shows charge amounts as buttons and highlights the one whose money string equals selectedMoney.
 * setSelectedMoney and setList only store the new value; rows pick it up the next time the list
 * view redraws them.
 */
package com.lenovo.service.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.lenovo.service.R;
import com.lenovo.service.model.ModelChargePrice;

import java.util.List;

public class ChargePriceAdapter extends BaseAdapter {
    public List<ModelChargePrice> list;
    private Activity activity;
    /**
     * Compared with each option's money string using equals, so null, or a value no option has,
     * leaves every button unhighlighted.
     */
    private String selectedMoney;


    public ChargePriceAdapter(List<ModelChargePrice> list, String money, Activity activity) {
        this.list = list;
        this.activity = activity;
        this.selectedMoney=money;

    }

    public String getSelectedMoney() {
        return selectedMoney;
    }

    public void setSelectedMoney(String selectedMoney) {
        this.selectedMoney = selectedMoney;
    }

    public List<ModelChargePrice> getList() {
        return list;
    }

    public void setList(List<ModelChargePrice> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ModelChargePrice mcp = list.get(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            // 得到布局输入流
            convertView = activity.getLayoutInflater().inflate(R.layout.item_charge_price, null);
            viewHolder = new ViewHolder();
            viewHolder.btn_charge_money = (Button) convertView.findViewById(R.id.btn_charge_money);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.btn_charge_money.setText(mcp.getMoney());

        // Both branches set a background, so a recycled button never keeps the highlight of the
        // amount it showed before. Example: with "50" selected, the "50" button gets bg_button2
        // and every other button gets bg_button_pressed.
        if(mcp.getMoney().equals(selectedMoney)){
            viewHolder.btn_charge_money.setBackgroundResource(R.drawable.bg_button2);
        }else {
            viewHolder.btn_charge_money.setBackgroundResource(R.drawable.bg_button_pressed);
        }


        return convertView;
    }


    private class ViewHolder {
        public Button btn_charge_money;
    }


}
