/*
 * Connects a web page shown in a BridgeWebView to native features by registering named bridge
 * handlers that the page's script calls, each answering through its CallBackFunction. Most
 * handlers reply with a WebViewInfoBean status constant or with data it supplies; others open
 * screens or dialogs using the captured Activity. A PDF request goes through several steps. The
 * JSON is parsed into MsgPDFBean and mapped to a file under external storage in "jcdjpdf". An
 * existing file is passed straight to openPDF, while a missing one goes through getPdf, which
 * downloads it and then calls openPDF itself.
 */
package com.sj33333.partybuild.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.blankj.utilcode.util.SDCardUtils;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.orhanobut.logger.Logger;
import com.sj33333.partybuild.Session;
import com.sj33333.partybuild.activity.Login2Activity;
import com.sj33333.partybuild.activity.ViewPagerActivityEx;
import com.sj33333.partybuild.bean.AlertDialogBean;
import com.sj33333.partybuild.bean.MsgPDFBean;
import com.sj33333.partybuild.bean.WebViewInfoBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class SJWebHandler {

    /**
     * Registers every handler on the given web view; call it before the page sends bridge
     * messages, because a message whose name has no handler goes to the DefaultHandler set below.
     * All the anonymous handlers keep a reference to context, so they live as long as the web view
     * does.
     */
    public static void setDefaultHandler(final Activity context, BridgeWebView bridgeWebView) {
        //用于无特殊处理的时候
        bridgeWebView.registerHandler("initHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

            }
        });

        //用于无法解析的消息
        bridgeWebView.setDefaultHandler(new DefaultHandler());
        //h5请求弹出视频全屏提示
        bridgeWebView.registerHandler("showVideoHandler", new ShowVideoHandler(context));
        //h5请求在webview上显示视频
        bridgeWebView.registerHandler("showNativeVideoHandler", new showNativeVideoHandler(context, bridgeWebView));
        //获取设备信息
        bridgeWebView.registerHandler("getDeviceInfoHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getDeviceInfo(context));
            }
        });
        //退出
        bridgeWebView.registerHandler("exitHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The reply is sent before finish() so the page gets its 200 while the Activity is
                // still running.
                function.onCallBack(WebViewInfoBean.sStatusCode200);
                context.finish();
            }
        });
        //获取登录用户信息
        bridgeWebView.registerHandler("checkLoginHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getUserInfo());
            }
        });
        //账号在其他设备登录，提示后跳转登录页
        bridgeWebView.registerHandler("loginHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The reload flag is stored before the dialog appears, so it stays set even if the
                // user never presses the button.
                Session.setShouldWebviewReload(true);
                // The dialog cannot be cancelled, so the only way out is the confirm button, which
                // dismisses it and opens Login2Activity. This handler never calls function, so the
                // page gets no reply.
                new AlertDialog.Builder(context)
                        .setTitle("温馨提示")
                        .setMessage("您的账号已在另外的设备登录")
                        .setCancelable(false)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(context, Login2Activity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("tokenOverdue", true);
                                context.startActivity(intent);
                            }
                        })
                        .create()
                        .show();
            }
        });
        //显示图片
        bridgeWebView.registerHandler("showImagesHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The raw JSON string is handed to ViewPagerActivityEx unparsed under the "json"
                // extra. Only null gives 204; an empty string still opens the viewer.
                if(data != null){
                    Intent intent = new Intent(context, ViewPagerActivityEx.class);
                    intent.putExtra("json", data);
                    context.startActivity(intent);
                    function.onCallBack(WebViewInfoBean.sStatusCode200);
                }else{
                    function.onCallBack(WebViewInfoBean.sStatusCode204);
                }
            }
        });

        bridgeWebView.registerHandler("PDFHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (data != null) {
                    // This parse is outside the try block below, so only the path and file steps
                    // that follow are covered by the 500 reply.
                    final MsgPDFBean msgPDFBean = SJExApi.getGson().fromJson(data, MsgPDFBean.class);
                    String path = Environment.getExternalStorageDirectory().getPath();
                    String pdfDir = path + File.separator + "jcdjpdf";
                    File filedir = new File(pdfDir);
                    // If the folder is missing and mkdirs() cannot create it, the page gets 204
                    // and nothing is downloaded.
                    if (filedir.exists() || filedir.mkdirs()) {
                        try {
                            // The local name is everything after the last "/" of the URL. For
                            // example, a URL ending in /doc/a.pdf gives <external
                            // storage>/jcdjpdf/a.pdf. A URL with no "/" gives lastIndexOf = -1, so
                            // the whole URL becomes the name.
                            String pdfFile = pdfDir + File.separator + msgPDFBean.getUrl().substring(msgPDFBean.getUrl().lastIndexOf("/") + 1);
                            File filePdf = new File(pdfFile);
                            // The cache check only tests that the file exists. A file already on
                            // disk is opened as it is and never fetched again, even if the server
                            // copy has changed under the same name.
                            if (!filePdf.exists()) {
                                getPdf(msgPDFBean.getUrl(), msgPDFBean.getUrl().substring(msgPDFBean.getUrl().lastIndexOf("/") + 1), pdfDir, context);
                            } else {
                                openPDF(filePdf, context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception while building the path, such as a null URL in the
                            // bean, replies 500 and returns, so the 200 below is skipped.
                            function.onCallBack(WebViewInfoBean.sStatusCode500);
                            return;
                        }
                        // A 200 here only means the viewer was launched or the download was
                        // started. Failures during the download are reported later by a toast, not
                        // through this callback.
                        function.onCallBack(WebViewInfoBean.sStatusCode200);
                    } else {
                        function.onCallBack(WebViewInfoBean.sStatusCode204);
                    }
                } else {
                    function.onCallBack(WebViewInfoBean.sStatusCode204);
                }
            }
        });
        //获取定位信息
        bridgeWebView.registerHandler("getLocationHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getLatAndLng(context));
            }
        });
        //获取联网信息
        bridgeWebView.registerHandler("getNetworkHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getNetworkType());
            }
        });

        //显示弹出框
        bridgeWebView.registerHandler("AlertDialogHandler", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                // Null or empty data shows no dialog and sends no reply.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        // Title, content, confirm and cancel are each optional. Only the non-empty
                        // ones are applied to the builder.
                        AlertDialogBean alertDialogBean = SJExApi.getGson().fromJson(data, AlertDialogBean.class);
                        AlertDialog.Builder build = new AlertDialog.Builder(context);
                        if (!TextUtils.isEmpty(alertDialogBean.getTitle())) {
                            build.setTitle(alertDialogBean.getTitle());
                        }
                        if (!TextUtils.isEmpty(alertDialogBean.getContent())) {
                            build.setMessage(alertDialogBean.getContent());
                        }
                        if (!TextUtils.isEmpty(alertDialogBean.getConfirm())) {
                            build.setPositiveButton(alertDialogBean.getConfirm(), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The reply waits for the user. Confirm answers 200 and cancel
                                    // answers 204, so the page learns which button was pressed.
                                    function.onCallBack(WebViewInfoBean.sStatusCode200);
                                    dialog.dismiss();
                                }
                            });
                        }
                        if (!TextUtils.isEmpty(alertDialogBean.getCancel())) {
                            build.setNegativeButton(alertDialogBean.getCancel(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    function.onCallBack(WebViewInfoBean.sStatusCode204);
                                    dialog.dismiss();
                                }
                            });
                        }
                        // With no buttons the dialog can be dismissed by back or an outside touch.
                        // With at least one button it cannot be cancelled, so the user has to
                        // choose.
                        if (TextUtils.isEmpty(alertDialogBean.getConfirm()) & TextUtils.isEmpty(alertDialogBean.getCancel())) {
                            build.setCancelable(true);
                        } else {
                            build.setCancelable(false);
                        }
                        build.create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A JSON-to-bean conversion failure is shown to the user as a toast and
                        // also answered with 500.
                        SJExApi.toast(context, "AlertDialogHandler的json转换javaBean失败，有Exception");
                        function.onCallBack(WebViewInfoBean.sStatusCode500);
                    }
                }
            }
        });



        bridgeWebView.registerHandler("CacheHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The value sent back is the SD card root joined with "partybuild"; the status
                // code is sent as a second callback afterwards.
                String rootPath = SDCardUtils.getSDCardPath()+ File.separator+"partybuild";
                function.onCallBack(rootPath);
                function.onCallBack(WebViewInfoBean.sStatusCode200);
            }
        });
    }

    /**
     * 下载服务器上的PDF文件，下载完成后打开
     *
     * @param url PDF的网络路径
     */
    public static void getPdf(String url, String fileName, String pdfDir, final Context context) {
        // An empty or null URL returns at once, with no request, no toast and no file.
        if (!TextUtils.isEmpty(url)) {
            // The request carries the shared header map from SJExApi. FileCallBack writes into
            // pdfDir/fileName, which is the same path PDFHandler checks before downloading, so a
            // finished download is reused next time.
            OkHttpUtils.get().url(url)
                    .headers(SJExApi.getHeaderMap())
                    .build()
                    .execute(new FileCallBack(pdfDir, fileName) {
                        @Override
                        public void inProgress(float progress, long total, int id) {
                            // Progress is only passed on to the superclass; nothing is shown to
                            // the user.
                            super.inProgress(progress, total, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Logger.i("下载失败");
                            e.printStackTrace();
                            // A broken download would otherwise be opened as the PDF next time.
                            new File(pdfDir, fileName).delete();
                            // The toast uses the Context passed in, which PDFHandler supplies as
                            // its Activity.
                            SJExApi.toast(context, "下载失败");

                        }

                        @Override
                        public void onResponse(File file, int id) {
                            // Only a file that exists and has at least one byte is opened; an
                            // empty result is left without any message.
                            if (file.exists() && file.length() > 0) {
                                openPDF(file, context);
                            }
                        }
                    });
        }
    }

    /**
     * Asks another app to display the file as "application/pdf". The way the file is exposed
     * depends on the Android version.
     */
    private static void openPDF(File file, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // From Android M upward, the file is shared as a content URI from the FileProvider with
        // authority "com.sj33333.partybuild.provider". The file must lie under a path that
        // provider is configured to share, or getUriForFile throws and openPDF fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Uri contentUri = FileProvider.getUriForFile(context, "com.sj33333.partybuild.provider", file);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/pdf");
        } else {
            // Below M a plain file URI is used, with no read grant. The NEW_TASK flag is added
            // only on this branch.
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/pdf");
        }
        try {
            // If no installed app handles PDFs, startActivity throws. The exception is caught and
            // a toast asks the user to install a PDF reader.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            SJExApi.toast(context, "请安装PDF阅读应用");
        }
    }


}
