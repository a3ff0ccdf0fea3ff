/*
 * Shows a two-tab FAQ screen: one tab lists hot keywords and the other lists hot questions, and a
 * search box opens ActivityFAQ with the typed keyword. Each tab's data is fetched by its own
 * AsyncTask through the shared data provider. Each task shows the activity's single progressDialog
 * while it runs, stores its result in keywordList or hotFAQList, and then installs the matching
 * adapter and item listener. The item listeners read those same fields by row position. The
 * keyword tab loads at creation, and every tab click starts a new load. The back key asks for
 * confirmation only after a non-empty keyword list has been shown.
 */
package com.lenovo.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.adapter.FAQKeywordAdapter;
import com.lenovo.service.adapter.HotFAQAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelFAQSearchResult;
import com.mobclick.android.MobclickAgent;

import java.util.List;

public class ActivityFAQTab extends Activity {
    /**
     * Bundle key for the keyword sent to ActivityFAQ; both the search button and a keyword row
     * click put the keyword under this key.
     */
    public static final String PARAM_KEYWORD = "keyword";

    /**
     * Tab identifiers accepted by switchTab; any other value leaves the tabs and the list
     * unchanged.
     */
    private static final int TAB_KEYWORD = 1;
    private static final int TAB_QUESTION = 2;
    //标志当前界面是否显示了列表
    private boolean hasContent;

    private Button menuTabKeyword;
    private Button menuTabQuestion;
    private ImageButton btnSearch;
    private ImageButton btnBack;
    private EditText etSearchWord;
    private ListView listView;
    /**
     * Shared by both loading tasks: each task's constructor replaces it with a newly shown dialog,
     * and onPostExecute dismisses whichever dialog is current.
     */
    private ProgressDialog progressDialog;

    private List<String> keywordList; //关键词
    /**
     * Filled by LoadingHotFAQTask; hotFAQItemListener indexes its FAQ list with the clicked row
     * position.
     */
    private ModelFAQSearchResult hotFAQList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // The no-title feature above has to be requested before setContentView, because Android
        // rejects window feature requests once content has been added.
        setContentView(R.layout.faq_tab);

        menuTabKeyword = (Button) findViewById(R.id.tab_keyword);
        menuTabQuestion = (Button) findViewById(R.id.tab_question);
        btnSearch = (ImageButton) findViewById(R.id.btn_faq_search);
        btnBack = (ImageButton) findViewById(R.id.faq_btn_back);
        etSearchWord = (EditText) findViewById(R.id.faq_tab_et_keyword);
        listView = (ListView) findViewById(R.id.faq_list_view);

        //返回事件处理
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the same confirmation as showQuickConfirm, but on every tap, whether or
                // not hasContent is set.
                new AlertDialog.Builder(ActivityFAQTab.this)
                        .setTitle("提示")
                        .setMessage("确定要退出常见问题吗？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
            }
        });

        //切换到热门关键字
        menuTabKeyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(TAB_KEYWORD);
            }
        });

        //切换到热门问题
        menuTabQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(TAB_QUESTION);
            }
        });

        //搜索框
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so "   " shows the hint
                // toast instead of starting a search.
                String keyword = etSearchWord.getText().toString().trim();
                if (keyword.equals("")) {
                    Toast.makeText(ActivityFAQTab.this, getString(R.string.faq_empty_input_hint), Toast.LENGTH_SHORT).show();
                } else {
                    // When CheckNetwork returns false, this handler does nothing more; any message
                    // to the user comes from Util.
                    if (Util.CheckNetwork(ActivityFAQTab.this)) {
                        Intent intent = new Intent();
                        intent.setClass(ActivityFAQTab.this, ActivityFAQ.class);

                        Bundle bundle = new Bundle();
                        bundle.putString(PARAM_KEYWORD, keyword);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                }
            }
        });
        //加载关键词
        new LoadingFAQKeywordTask(this).execute();
    }

    /**
     * Used by both the back key and the keyword-loading cancel listener. The positive button
     * closes the activity, and the negative button only dismisses the dialog.
     */
    private void showQuickConfirm() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定要退出常见问题吗？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }
    @Override
    public void onBackPressed() {
        // hasContent becomes true only when a keyword list with at least one entry is displayed;
        // otherwise back exits immediately without asking.
        if (hasContent) {
            showQuickConfirm();
        }else{
            finish();
        }
    }

    /**
     * Marks the chosen tab with the darker-text drawable and the other tab with white text, then
     * starts a new load. Clicking the tab that is already selected also reloads it and shows a new
     * progress dialog.
     */
    private void switchTab(int clickTab) {
        if (clickTab == TAB_KEYWORD) {
            menuTabKeyword.setBackgroundResource(R.drawable.menu_faq_keyword2);
            menuTabKeyword.setTextColor(Color.BLACK);
            menuTabQuestion.setBackgroundResource(R.drawable.menu_hot_faq);
            menuTabQuestion.setTextColor(Color.WHITE);
            new LoadingFAQKeywordTask(this).execute();
        } else if (clickTab == TAB_QUESTION) {
            menuTabKeyword.setBackgroundResource(R.drawable.menu_faq_keyword);
            menuTabKeyword.setTextColor(Color.WHITE);
            menuTabQuestion.setBackgroundResource(R.drawable.menu_hot_faq2);
            menuTabQuestion.setTextColor(Color.BLACK);
            new LoadingHotFAQTask(this).execute();
        }
    }

    /**
     * Its result string is null on success; otherwise it holds the message that onPostExecute uses
     * to decide between a toast and a silent return.
     */
    private class LoadingFAQKeywordTask extends AsyncTask<String, Void, String> {
        Context context;
        //数据提供者
        IDataProvider provider;

        public LoadingFAQKeywordTask(Context context) {
            this.provider = DataFactory.getInstance().getDataProvider();
            this.context = context;
            // The dialog is created in the constructor, which runs on the UI thread before
            // execute. Being cancelable, it can be dismissed with the back key, and that fires the
            // cancel listener below.
            progressDialog = ProgressDialog.show(ActivityFAQTab.this, null,
                    ActivityFAQTab.this.getResources().getString(R.string.faq_keyword_loading_msg), true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Aborting the request makes doInBackground end with the abort message, which
                    // onPostExecute ignores, so the exit decision is left to the confirmation
                    // dialog.
                    provider.abortRequest();
                    showQuickConfirm();
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            // Only a successful fetch clears this default. A SocketNotConnectException leaves it
            // in place, so the user sees this network-failure text and the screen closes.
            String err = "网络连接失败，请确认网络连接正常后重试！";
            try {
                keywordList = provider.getFAQKeywordList(ActivityFAQTab.this);
                err = null;
            } catch (SocketNotConnectException e1) {
            } catch (AbortRequestException e2) {
                Log.e("loading faq keyword list",  e2.getLocalizedMessage(), e2);
                // The abort exception's message becomes the result; onPostExecute compares it with
                // "abort request" to skip the toast and finish.
                err = e2.getMessage();
            }
            return err;
        }

        @Override
        protected void onPostExecute(String err) {
            // No UI work is done once the activity is finishing, for example after the user
            // confirmed exit while the load was still running.
            if(ActivityFAQTab.this.isFinishing()){
                return;
            }
            progressDialog.dismiss();
            if (err != null) {
                // Any error other than an abort shows a long toast and closes the screen.
                if(!err.equals("abort request")) {
                    Toast.makeText(context, err, Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {                //发送统计
                Util.SendTrack(context, "faq_keyword", null);
                // A null list and an empty list are both treated as having no content.
                if (keywordList != null && keywordList.size() > 0) {
                    hasContent = true;
                    FAQKeywordAdapter keywordAdapter = new FAQKeywordAdapter(keywordList, ActivityFAQTab.this);
                    listView.setAdapter(keywordAdapter);
                    listView.setOnItemClickListener(keywordItemListener);
                } else {
                    hasContent = false;
                    new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage("暂无相关内容")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityFAQTab.this.finish();
                                        }
                                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Back on the "no content" dialog also closes the activity. Returning
                            // false leaves the dialog's own back handling in place, so the dialog
                            // is cancelled too.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                ActivityFAQTab.this.finish();
                            }
                            return false;
                        }
                    }).show();
                }
            }
        }
    }

    /**
     * Follows the same flow as the keyword task but fetches hot questions, and cancelling its
     * dialog finishes the activity without asking first.
     */
    private class LoadingHotFAQTask extends AsyncTask<String, Void, String> {
        Context context;
        //数据提供者
        IDataProvider provider;

        public LoadingHotFAQTask(Context context) {
            this.context = context;
            this.provider = DataFactory.getInstance().getDataProvider();
            progressDialog = ProgressDialog.show(ActivityFAQTab.this, null, ActivityFAQTab.this.getResources().getString(R.string.faq_hot_question_loading_msg), true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    provider.abortRequest();
                    ActivityFAQTab.this.finish();
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            String err = "网络连接失败，请确认网络连接正常后重试！";
            try {
                hotFAQList = provider.getHotFAQ(ActivityFAQTab.this);
                err = null;
            } catch (SocketNotConnectException e1) {
            } catch (AbortRequestException e2) {
                // Uses the same abort handling as the keyword task: the exception's message is
                // returned so onPostExecute can stay silent.
                Log.e("loading faq keyword list",  e2.getLocalizedMessage(), e2);
                err = e2.getMessage();
            }
            return err;
        }

        @Override
        protected void onPostExecute(String err) {
            if(ActivityFAQTab.this.isFinishing()){
                return;
            }
            progressDialog.dismiss();
            if (err != null) {
                if(!err.equals("abort request")) {
                    Toast.makeText(context, err, Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                // Content is judged by getTotalSize() > 0. In the empty case only a toast appears,
                // and the list keeps whatever adapter it already had.
                if (hotFAQList != null && hotFAQList.getTotalSize() > 0) {
                    //显示热门问题列表
                    HotFAQAdapter hotFAQAdapter = new HotFAQAdapter(hotFAQList, ActivityFAQTab.this);
                    listView.setAdapter(hotFAQAdapter);
                    // Switching the listener together with the adapter keeps row positions tied to
                    // the list that produced the rows.
                    listView.setOnItemClickListener(hotFAQItemListener);
                } else {
                    Toast.makeText(context, "暂无相关内容", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    //事件监听器：当用户点击关键词后，跳转到该关键词的常见问题页面
    AdapterView.OnItemClickListener keywordItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.setClass(ActivityFAQTab.this, ActivityFAQ.class);

            Bundle bundle = new Bundle();
            // position indexes keywordList directly, which is valid while the adapter shown was
            // built from that same list.
            bundle.putString(PARAM_KEYWORD, keywordList.get(position));
            intent.putExtras(bundle);

            startActivity(intent);
        }
    };

    //事件监听器：当用户点击热门问题后，显示内容
    AdapterView.OnItemClickListener hotFAQItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Inflated without a parent because the layout only serves as the custom view of the
            // dialog below.
            LinearLayout contentLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.faq_content_dialog, null);
            TextView tv_question = (TextView) contentLayout.findViewById(R.id.faq_question);
            TextView tv_content = (TextView) contentLayout.findViewById(R.id.faq_content);

            // Title and content are read from the same position in getFaqList, matching the row
            // order HotFAQAdapter received.
            tv_question.setText(hotFAQList.getFaqList().get(position).getTitle());
            tv_content.setText(hotFAQList.getFaqList().get(position).getContent());

            new AlertDialog.Builder(ActivityFAQTab.this)
                    .setTitle(ActivityFAQTab.this.getString(R.string.faq_content_title))
                    .setView(contentLayout)
                    .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //关闭对话框
                        }
                    }).show();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The analytics agent's onResume call is paired with its onPause call below so that the
        // time spent on this screen is recorded.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
