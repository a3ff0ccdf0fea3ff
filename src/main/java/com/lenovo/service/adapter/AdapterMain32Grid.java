/*
 * Binds a list of ModelMain32Grid entries to grid cells that show each entry's name and image, and
 * turns a tap on a cell into one of several actions. getView inflates a row or reuses a recycled
 * one through its ViewHolder tag, fills it, picks a pressed-state background from the reported
 * Android version, and attaches a click listener. The listener picks its action from the entry's
 * drawable resource id, so the image id also serves as the action key. Actions open an activity,
 * start an update, compose an e-mail or open a web page. Most of them first call
 * Util.showDialogForTowButton and go ahead only when it returns true.
 */
package com.lenovo.service.adapter;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.service.ActivityAbout3;
import com.lenovo.service.ActivityHotline;
import com.lenovo.service.ActivityPushRepairSurvey;
import com.lenovo.service.R;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelMain32Grid;
import com.lenovo.service.view.DialogForTowButton;

import java.util.List;

/**
 * 主页面grid适配器
 */
public class AdapterMain32Grid extends BaseAdapter {

    /**
     * Backing entries. The field keeps the reference it was given, so later changes to that list
     * show up on the next getView or click.
     */
    private List<ModelMain32Grid> list;
    /**
     * Used to inflate rows, read string resources, start activities and build dialogs.
     */
    private Context context;

    public AdapterMain32Grid(List<ModelMain32Grid> list, Context context) {
        super();
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing here.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ModelMain32Grid model = list.get(position);
        Log.i("AdapterPushList3-postion", position + "");
        ViewHolder holder = null;
        // A new row is inflated and its child views are looked up once, then stored as the view's
        // tag. A recycled convertView returns them through getTag, which skips the findViewById
        // calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main32grid, null);
            holder.name = (TextView) convertView.findViewById(R.id.text);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.item_main32_grid_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(model.getName());
        // The resource id is set as the ImageView background rather than its source, and the same
        // id selects the click action below.
        holder.image.setBackgroundResource(model.getResid());
        // Below 21, the API level where ripple drawables begin, the no-ripple selector is used;
        // otherwise the ripple selector is used.
        if (Util.GET_ANDROID_VERSION_VALUE() < 21) {
            holder.ll.setBackgroundResource(R.drawable.selector_grid_main32_noripple4);
        } else {
            holder.ll.setBackgroundResource(R.drawable.selector_grid_main32_ripple);
        }

        // A new listener is set on every bind and replaces the one from the row's previous
        // position, so a recycled row never runs the old item's action.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is read again at click time, so the action follows whatever item sits
                // at this position then. An id that matches no case does nothing.
                ModelMain32Grid model2 = list.get(position);
                switch (model2.getResid()) {
                    case R.drawable.frag_ser32_about:
                        // Each tracking call sends an event name plus the phone model. Here the
                        // event is sent before any gate, while the game, mail, product-check and
                        // club cases send it only after their gate passes, and the hotline case
                        // sends none.
                        Util.SendTrack(context, "enter_about", Util.GET_PHONE_MODEL());
                        Intent intentAbout = new Intent();
                        intentAbout.setClass(context, ActivityAbout3.class);
                        context.startActivity(intentAbout);
                        break;
                    case R.drawable.drawable_update:
                        Util.SendTrack(context, "enter_checkversion", Util.GET_PHONE_MODEL());
                        // The update runs only when the two-button helper, given the no-network
                        // title, message and button strings, returns true. The true argument is
                        // passed straight on to Util.updateBackgroud.
                        if (Util.showDialogForTowButton(context, context.getString(R.string.dialog_no_network_title), context.getString(R.string.dialog_no_network_content), context.getString(R.string.dialog_no_network_agree), context.getString(R.string.dialog_no_network_quit))) {
                            Util.updateBackgroud(context, true);
                        }
                        break;
                    case R.drawable.drawable_help_home:
                        Util.SendTrack(context, "enter_help", Util.GET_PHONE_MODEL());
                        if (Util.showDialogForTowButton(context, context.getString(R.string.dialog_no_network_title), context.getString(R.string.dialog_no_network_content), context.getString(R.string.dialog_no_network_agree), context.getString(R.string.dialog_no_network_quit))) {
                            context.startActivity(Util.getXiangHelpIntent(context));
                        }
                        break;
                    case R.drawable.frag_ser32_game:
                        // Games use Util.showDialogForNetwork as their gate instead of the
                        // two-button helper.
                        if (Util.showDialogForNetwork(context)) {
                            Util.SendTrack(context, "enter_game", Util.GET_PHONE_MODEL());
                            context.startActivity(Util.getGamesEnter(context));
                        }

                        break;
                    case R.drawable.frag_ser32_survey:
                        Util.SendTrack(context, "enter_survey", Util.GET_PHONE_MODEL());
                        if (Util.showDialogForTowButton(context, context.getString(R.string.dialog_no_network_title), context.getString(R.string.dialog_no_network_content), context.getString(R.string.dialog_no_network_agree), context.getString(R.string.dialog_no_network_quit))) {
                            Intent intentSurvey = new Intent();
                            intentSurvey.setClass(context, ActivityPushRepairSurvey.class);
                            context.startActivity(intentSurvey);
                        }
                        break;
                    case R.drawable.drawable_hotline:
                        Intent intentHotline = new Intent();
                        intentHotline.setClass(context, ActivityHotline.class);
                        context.startActivity(intentHotline);
                        break;
                    case R.drawable.drawable_mail:
                        if (Util.showDialogForTowButton(context, context.getString(R.string.dialog_no_network_title), context.getString(R.string.dialog_no_network_content), context.getString(R.string.dialog_no_network_agree), context.getString(R.string.dialog_no_network_quit))) {
                            Util.SendTrack(context, "enter_mail", Util.GET_PHONE_MODEL());
                            // Builds an explanatory dialog before any mail is composed. Because
                            // setCancelable(false) is set, only its two buttons can close it.
                            final DialogForTowButton builder = new DialogForTowButton(context);
                            final AlertDialog dialog = builder.getDialog();
                            dialog.setCancelable(false);
                            builder.setTitle("温馨提示").setMessage("请在邮件中填写详细的问题描述、手机型号及您的有效联系方式，以便我们迅速有效的给您回复！");
                            builder.setPositiveButton("填写邮件", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // The dialog is dismissed first, so it closes whether the
                                        // mail app opens or the catch below runs.
                                        dialog.dismiss();
                                        //开启邮件收发程序
                                        Intent data = new Intent(Intent.ACTION_SENDTO);
                                        // ACTION_SENDTO with a mailto URI limits handlers to
                                        // e-mail apps. The extra text prefills labelled blank
                                        // lines for the problem description, phone model and
                                        // contact number.
                                        data.setData(Uri.parse("mailto:support@mail.example"));
                                        data.putExtra(Intent.EXTRA_TEXT, "问题描述：" + "\n\n" + "手机型号：" + "\n\n" + "联系电话：" + "\n\n");
                                        // If no app can handle the intent, startActivity throws
                                        // ActivityNotFoundException, and a one-button alert then
                                        // gives the address so the mail can be sent another way.
                                        context.startActivity(data);
                                    } catch (ActivityNotFoundException e) {
                                        Util.showAlertDialogForOneButton(context, "提示", "无法调用您设备上的邮箱程序，你可以使用其他方法发送邮件至：support@mail.example", "确定");
                                    }
                                }
                            });
                            builder.setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }

                        break;
                    case R.drawable.drawable_check_product:
                        if (Util.showDialogForTowButton(context, context.getString(R.string.dialog_no_network_title), context.getString(R.string.dialog_no_network_content), context.getString(R.string.dialog_no_network_agree), context.getString(R.string.dialog_no_network_quit))) {
                            Util.SendTrack(context, "enter_productcheck", Util.GET_PHONE_MODEL());
                            context.startActivity(Util.getProductCheckIntent(context));
                        }
                        break;

                    case R.drawable.drawable_club:
                        if (Util.showDialogForTowButton(context, context.getString(R.string.dialog_no_network_title), context.getString(R.string.dialog_no_network_content), context.getString(R.string.dialog_no_network_agree), context.getString(R.string.dialog_no_network_quit))) {
                            Util.SendTrack(context, "enter_bbs", Util.GET_PHONE_MODEL());
                            // ACTION_VIEW on an http URI is handled by a browser. Any exception
                            // from startActivity, such as when no browser is installed, is turned
                            // into a tip instead.
                            Uri uri = Uri.parse("http://club.example/community.html");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                Util.showTipsNoBrowser(context);
                            }
                        }
                        break;
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the three child views of one inflated row, so rebinding needs no view lookups.
     */
    private class ViewHolder {
        private TextView name;
        private ImageView image;
        private LinearLayout ll;
    }
}
