/*
 * Base for the app's screens. It ties each activity into the application's activity list, reports
 * resume and pause to Umeng analytics, resets the chat notifier on resume, and logs lifecycle
 * steps under the subclass's getTag. It owns one loading dialog, shown while a QueryTask runs;
 * cancelling the dialog either cancels that task or, when no task is given, only closes it.
 * handleResultCode is the shared response check: it turns server result codes into toasts or a
 * return-to-login prompt, closes the dialog, and returns true only when the response may be used.
 * It also offers helpers for navigation, dictionary names and ListView height.
 */
package com.cytatec.helloword.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.easemob.applib.controller.HXSDKHelper;
import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.R;
import com.cytatec.helloword.constant.ResultCode;
import com.cytatec.helloword.entity.constant.DictionaryType;
import com.cytatec.helloword.http.QueryTask;
import com.cytatec.helloword.http.ResultCodeHandler;
import com.cytatec.helloword.response.BaseResponse;
import com.cytatec.helloword.util.NotificationUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity implements DialogInterface.OnCancelListener,ResultCodeHandler<BaseResponse>{
    protected View btnBack;
    protected Dialog networkProgressDialog = null;
    /**
     * When true, a successful response leaves the loading dialog open for the caller to close; any
     * failure still dismisses it.
     */
    protected boolean mKeepProgressDialogOnSuccess = false;
    /**
     * Cancel listener bound to one QueryTask: cancelling the loading dialog calls cancel(true) on
     * that task, and a null task is ignored.
     */
    private class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
        private QueryTask task = null;
        
        public CancelTaskOnCancelListener(QueryTask task) {
            this.task = task;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (this.task != null) {
                this.task.cancel(true);
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((HelloWordApplication) getApplication()).addActivity(this);
        loge("Base. onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        loge("Base. onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        loge("Base. onResume");
        // Resets the chat notifier each time any screen comes to the front.
        HXSDKHelper.getInstance().getNotifier().reset();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        loge("Base. onPause");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        loge("Base. onStop");
    }

    protected void initBackButton() {
        View view = findViewById(R.id.btn_back);
        // Only an ImageButton or Button with id btn_back is wired to finish(); any other view type
        // with that id, or no such view, leaves btnBack null.
        if (view != null && (view instanceof ImageButton || view instanceof Button)) {
            btnBack = view;
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Shows a confirm/cancel dialog with the given title and message resources. Confirm logs the
     * user out: the in-memory token is blanked, LoginActivity is started, every other tracked
     * activity is finished and the stored user data is cleared; cancel only closes the dialog.
     */
    protected void exitToLoginDialog(int titleId, int hintId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(hintId);
        builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((HelloWordApplication) getApplication()).clearData();
                Intent intent = new Intent();
                intent.setClass(BaseActivity.this, LoginActivity.class);
                startActivity(intent);
                ((HelloWordApplication) getApplication()).closeAllActivityExcept(LoginActivity.class);
                ((HelloWordApplication) getApplication()).getConfig().clearUserData();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * A null response counts as a network failure. The listed error codes show a toast or the
     * login prompt and return false; any other code falls to default and counts as success.
     * Example: NEED_LOGIN returns false and opens exitToLoginDialog, while an unlisted code
     * returns true and keeps the dialog open only if mKeepProgressDialogOnSuccess is set.
     */
    @Override
    public boolean handleResultCode(BaseResponse response) {
        boolean success = true;
        if (response == null) {
            success = false;
            dismissQueryDialog();
            NotificationUtils.showToast(this, getString(R.string.network_failure));
        } else {
            switch (response.getResultCode()) {
                case ResultCode.INTERAL_ERROR:
                    NotificationUtils.showToast(this, getString(R.string.server_internal_error));
                    success = false;
                    break;
                case ResultCode.NEED_LOGIN:
                    exitToLoginDialog(R.string.need_login, R.string.need_login_hint);
                    success = false;
                    break;
                case ResultCode.USER_NOT_EXIST:
                    exitToLoginDialog(R.string.need_login, R.string.user_not_exist);
                    success = false;
                    break;
                case ResultCode.BUSSINESS_FAILURE:
                // Both codes share this branch, which shows the description sent with the response
                // rather than a fixed string.
                case ResultCode.JSON_EXCEPTION:
                    NotificationUtils.showToast(this, response.getResultDesp());
                    success = false;
                    break;
                default:
                    break;
            }
            // A failure always closes the dialog; a success closes it unless the caller asked to
            // keep it.
            if (!success || !mKeepProgressDialogOnSuccess) {
                dismissQueryDialog();
            }
        }
        return success;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((HelloWordApplication) getApplication()).removeActivity(this);
    }
    /**
     * 显示请求/查询时的对话框
     */
    private void createQueryDialog() {
        // Builds the shared loading dialog from the loading_dialog layout and starts its image
        // animation. The dialog is cancelable, which is what lets the cancel listeners fire.
        View v = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        // 创建自定义样式dialog
        networkProgressDialog = new Dialog(this, R.style.loading_dialog);

        networkProgressDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局
        networkProgressDialog.setCancelable(true);// 可退出的
    }

    public void showQueryDialog() {
        if (networkProgressDialog == null) {
            createQueryDialog();
        }
        // The listener is reset on every show, because the dialog is shared and an earlier call
        // may have bound it to a task.
        networkProgressDialog.setOnCancelListener(this);
        networkProgressDialog.show();
    }

    public void showQueryDialog(QueryTask task) {
        if (networkProgressDialog == null) {
            createQueryDialog();
        }
        // Binds cancel of this show to the given task, replacing any listener left from an earlier
        // show.
        networkProgressDialog.setOnCancelListener(new CancelTaskOnCancelListener(task));
        networkProgressDialog.show();
    }

    public void dismissQueryDialog() {
        // Does nothing when the dialog was never created or is already hidden, so it can be called
        // on every response.
        if (networkProgressDialog != null && networkProgressDialog.isShowing()) {
            networkProgressDialog.dismiss();
        }
    }

    protected void jumpToActivity(Class<?> c) {
        Intent intent = new Intent();
        intent.setClass(this, c);
        startActivity(intent);
    }

    protected void jumpToActivityForResult(Class<?> c, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, c);
        startActivityForResult(intent, requestCode);
    }

    protected void jumpToActivityForResult(Class<?> c, int requestCode, Bundle extras) {
        Intent intent = new Intent();
        intent.setClass(this, c);
        intent.putExtras(extras);
        startActivityForResult(intent, requestCode);
    }

    protected void jumpToActivity(Class<?> c, Bundle extras) {
        Intent intent = new Intent();
        intent.setClass(this, c);
        intent.putExtras(extras);
        startActivity(intent);
    }

    protected Bundle getBundle() {
        // Returns null when the starting Intent carried no extras.
        return getIntent().getExtras();
    }

    protected String getStringFromRes(int id) {
        return getResources().getString(id);
    }

    /**
     * Default listener for showQueryDialog() without a task: cancelling only closes the dialog.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * Supplies the log tag used by logi, loge, logd and logv.
     */
    public abstract String getTag();

    protected void logi(String msg) {
        Log.i(getTag(), msg);
    }

    protected void loge(String msg) {
        Log.e(getTag(), msg);
    }

    protected void logd(String msg) {
        Log.d(getTag(), msg);
    }

    protected void logv(String msg) {
        Log.v(getTag(), msg);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        loge("Base. onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        loge("Base. onRestoreInstanceState. Data: " + savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loge("Base. onActivityResult. data: " + (data == null ? null : data.getExtras()));
    }
    
    /**
     * Joins a dictionary label and an order label with a space, and each unrecognised code becomes
     * "未知". Example: GRE with POSITIVE gives "GRE 正序", and an unknown type with INVERTED gives "未知
     * 逆序".
     */
    protected String getDictionaryName(short dictionaryType, short sequencyType){
        StringBuilder name = new StringBuilder();
        switch (dictionaryType) {
        case DictionaryType.CET4:
            name.append("CET_4 ");
            break;
        case DictionaryType.CET6:
            name.append("CET_6 ");
            break;
        case DictionaryType.GRE:
            name.append("GRE ");
            break;
        case DictionaryType.SAT:
            name.append("SAT ");
            break;
        case DictionaryType.TOEFL:
            name.append("TOEFL ");
            break;
        case DictionaryType.JUNIOR_MIDDLE:
            name.append("初中 ");
            break;
        case DictionaryType.SENIOR_HIGH:
            name.append("高中 ");
            break;
        case DictionaryType.IELTS:
            name.append("IELTS ");
            break;
        case DictionaryType.NSAT:
            name.append("新SAT ");
            break;
        case DictionaryType.NCE:
            name.append("新概念 ");
            break;
        case DictionaryType.SSAT:
            name.append("SSAT ");
            break;
        case DictionaryType.SAT1:
            name.append("SAT1 ");
            break;
        case DictionaryType.SAT2:
            name.append("SAT2 ");
            break;
        default:
            name.append("未知 ");
            break;
        }
        switch (sequencyType) {
        case DictionaryType.POSITIVE:
            name.append("正序");
            break;
        case DictionaryType.INVERTED:
            name.append("逆序");
            break;
        case DictionaryType.STANDARD_CHAOS:
            name.append("标准乱序");
            break;
        case DictionaryType.BIG_CHAOS:
            name.append("大乱序");
            break;
        default:
            name.append("未知");
            break;
        }
        return name.toString();
    }
    
    /**
     * listview的高度调整
     * @param mListView
     */
    protected void setLvHeight(ListView mListView ) {   
        // Sums the natural height of every adapter row plus the dividers and sets that as the
        // ListView's fixed height, so all rows are laid out at once.
        ListAdapter listAdapter = mListView.getAdapter();    
        if (listAdapter != null) {   
            int height = 0;   
            //获取每一项子项的总高度  
            for (int i = 0; i < listAdapter.getCount(); i++) {   
                // Each row view is created fresh and measured with measure(0, 0), which makes both
                // specs UNSPECIFIED, so a row reports its own preferred height whatever the list
                // width.
                View listItem = listAdapter.getView(i, null, mListView);   
               //计算子项的高度  
                listItem.measure(0, 0); 
                height += listItem.getMeasuredHeight();   
            }  
            //设置ListView的高度
            ViewGroup.LayoutParams params = mListView.getLayoutParams();   
            // Dividers sit only between rows, so n rows add n-1 dividers and no rows none. Example:
            // 3 rows of 40px with a 2px divider give 124px.
            params.height = height  
                   + (mListView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));   
            // Applies the new height; an adapter with no rows gives 0.
            mListView.setLayoutParams(params);
       } else{
           // A ListView with no adapter keeps its current height.
           logi("no data in ListView");
       }  
    }
}
