/*
 * Runs one chat conversation between the signed-in user (fromId, read from the stored user
 * details) and one other party (toId), keeping the loaded messages in listMessage and showing them
 * through an AdpChatMsgList adapter. From onResume until onStop a Timer polls callChatAPI every
 * API_CALL_INTERVAL ms, and sending a message uses that same call with content set; a load-more
 * button calls callPagingAPI and a confirmed delete calls callDeleteChatAPI. All three replies
 * arrive in OnTaskComplete, keyed by task id, which updates the shared chatSessionId, lastMsgDate
 * and isPaging that the next request reads, merges or removes messages, and redraws through
 * setChatData. A long press starts a selection mode in which taps toggle rows into deleteList, and
 * the back button or back key clears the selection instead of leaving. The timer and the listeners
 * rely on fromId and on the views that init finds during onCreateView.
 */
package com.pritatix.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.adapter.AdpChatMsgList;
import com.pritatix.adapter.ClassMessage;
import com.pritatix.api.HttpHelper;
import com.pritatix.customview.CustomDialog;
import com.pritatix.helper.PrefHelper;
import com.pritatix.pinchtozoom.GestureImageView;
import com.pritatix.utils.Constants;
import com.pritatix.utils.GenericView;
import com.pritatix.utils.Utils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatFragment extends GlobalFragment {

    /**
     * Poll period in milliseconds. The timer fires its first poll with no delay, then every 4000
     * ms: at 0, 4 and 8 seconds, and so on.
     */
    final static int API_CALL_INTERVAL = 4000;
    ImageLoader imageLoader;
    View mainView;
    EditText edtMsg;
    LinearLayout txtSend;
    ListView listviewMessages;
    /**
     * Messages in display order. Chat responses are appended at the end and paging responses are
     * inserted at index 0, so index 0 holds the oldest loaded message, which load-more uses as its
     * cursor.
     */
    ArrayList<ClassMessage> listMessage;
    /**
     * fromId is the signed-in user's UserID and is sent as sender. toId is the other party and is
     * sent as receiver.
     */
    long toId, fromId;
    /**
     * chatSessionId starts as "0" and is overwritten by each CHAT_API_URL_ID or CHAT_PAGING_URL_ID
     * response.
     */
    volatile String title = "", chatSessionId = "0", lastMsgDate = "";
    /**
     * isPaging is the int the server returned in its last chat or paging reply. It is handed to
     * the adapter on every redraw and checked after a delete.
     */
    int isPaging = 0, resId;
    /**
     * True while selection mode is on. It is set by the first long press and cleared when
     * deleteList empties, when the selection is cancelled or when a delete reply arrives.
     */
    boolean isLongPressed = false;
    JSONObject jObjLogin, jObjDeligate;
    Timer timerChat;
    /**
     * Maps each selected message's chatContentId to the listMessage index taken from its row tag.
     * The keys are sent to the delete call, and the values are used to unflag the rows when the
     * selection is cancelled.
     */
    Hashtable<Long, Long> deleteList;
    DisplayImageOptions options;
    /**
     * Length of the chatList array in the most recent chat or paging reply. The AT_POSITION scroll
     * uses it to keep the earlier first message in view after a page is prepended.
     */
    int listMessageSize = 0;
    ImageView imgDelete;
    /**
     * Number shown in the header during selection mode. It starts at 1 because the long press that
     * opens the mode selects one row, and it is reset to 1 each time the mode ends.
     */
    int deleteCount = 1;

    /**
     * Handles an incoming-chat broadcast: it takes chatSessionId and SenderId from the extras and
     * polls the conversation with SenderId as receiver instead of toId. There is no null check or
     * catch here, so missing extras or a non-numeric SenderId throw out of onReceive.
     */
    BroadcastReceiver mChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            extras.getString("message");
            chatSessionId = extras.getString("chatSessionId");
            long mSenderId = Long.parseLong(extras.getString("SenderId"));
            callChatAPI(chatSessionId, fromId, mSenderId, lastMsgDate, "", false);
        }
    };

    /**
     * Public no-argument constructor the framework uses when it re-creates the fragment. In that
     * case all state comes back from the arguments read in onCreate.
     */
    public ChatFragment() {
    }

    @SuppressLint("ValidFragment")
    public ChatFragment(int resId, long id, boolean isFromProfile) {
        this.resId = resId;
        this.toId = id;
        Bundle arguments = new Bundle();
        arguments.putInt("resId", resId);
        arguments.putLong("toId", id);
        setArguments(arguments);
    }

    @SuppressLint("ValidFragment")
    public ChatFragment(int resId, JSONObject jObj, boolean isFromList) {
        try {
            // "Name" is preferred over "DelegateName". If either read throws, toId, jObjDeligate
            // and the arguments stay unset.
            if (jObj.has("Name")) {
                title = jObj.getString("Name");
            } else {
                title = jObj.getString("DelegateName");
            }
            toId = jObj.getLong("DelegateId");
            this.resId = resId;
            jObjDeligate = jObj;
            Bundle arguments = new Bundle();
            arguments.putInt("resId", resId);
            arguments.putLong("toId", toId);
            arguments.putString("title", title);
            arguments.putString("delegate", jObj.toString());
            setArguments(arguments);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            resId = getArguments().getInt("resId");
            toId = getArguments().getLong("toId");
            title = getArguments().getString("title", "");
            try {
                if (getArguments().getString("delegate") != null)
                    jObjDeligate = new JSONObject(getArguments().getString("delegate"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params come from the fragment container
        // when the view is attached.
        mainView = inflater.inflate(R.layout.frag_chat, null);
        // With ADJUST_RESIZE the window shrinks above the soft keyboard, so the message list and
        // input row stay visible while typing.
        parent.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // permitAll lifts the thread policy for this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Order matters: initBitmap must set options and imageLoader before init can call
        // setDelegateImage, and init must find edtMsg before setSofKeyboardClick uses it. An
        // exception in any step is swallowed, so the view is still returned, possibly half set up.
        try {
            initBitmap();
            init();
            setSofKeyboardClick();
            setHeader(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mainView;
    }

    private void initBitmap() {
        BitmapFactory.Options bitopt = new BitmapFactory.Options();
        // A sample size of 4 decodes at a quarter of the width and height, which is one sixteenth
        // of the pixels. RGB_565 then stores each of those pixels in 2 bytes.
        bitopt.inSampleSize = 4;
        // An empty URI or a failed load shows no_image. The image is cached in memory and on disc,
        // and FadeInBitmapDisplayer(0) shows it with a zero-length fade.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image).cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(0))
                .decodingOptions(bitopt).build();
        imageLoader = MyApplication.imageLoader;
    }

    private void init() {
        try {
            Utils.setupOutSideTouchHideKeyboard(mainView.findViewById(R.id.listviewMessages));
            Utils.setupOutSideTouchHideKeyboard(mainView.findViewById(R.id.rl_topParent));
            listMessage = new ArrayList<>();
            deleteList = new Hashtable<>();

            // The stored user details are a JSON string. If it is empty and jObjLogin is still
            // null, the getLong below throws into the catch, and none of the views after it are
            // looked up.
            String strLogin = PrefHelper.getInstance().getString(PrefHelper.UserDetails, "");
            if (strLogin.length() > 0) {
                jObjLogin = new JSONObject(strLogin);
            }

            fromId = jObjLogin.getLong("UserID");
            // toId is re-read from jObjDeligate. With the id-only constructor jObjDeligate is null
            // and toId keeps the id it was given.
            if (jObjDeligate != null)
                toId = jObjDeligate.getLong("DelegateId");
            // The narrowing cast keeps only the low 32 bits, so an id outside the int range is
            // stored as a different number.
            PrefHelper.getInstance().
                    setInt(PrefHelper.ChatDelegateId, (int) toId);

            edtMsg = mainView.findViewById(R.id.edtMsg);
            txtSend = mainView.findViewById(R.id.txtSend);

            listviewMessages = mainView.findViewById(R.id.listviewMessages);
            // In normal transcript mode the list follows new rows to the bottom only when its last
            // row is already visible.
            listviewMessages.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
            imgDelete = mainView.findViewById(R.id.imgDelete);
            // The delete icon stays hidden until selection mode starts. scaleAnim shows and hides
            // it from then on.
            imgDelete.setVisibility(View.INVISIBLE);
            imgDelete.setImageResource(R.drawable.ic_delete);

            listviewMessages.setOnItemClickListener(mItemClickListener);
            listviewMessages.setOnItemLongClickListener(mItemLongClickListener);
            ImageView imgCountry = mainView.findViewById(R.id.imgDelegates);
            // CountryImage is optional. Without it, imgDelegates keeps its layout image.
            if (jObjDeligate != null && jObjDeligate.has("CountryImage")) {
                setDelegateImage(imgCountry, jObjDeligate.getString("CountryImage"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDelegateImage(final ImageView imgIcon, String url) {
        // Only failure and cancel act. Start and complete leave the loader's own display in place.
        imageLoader.displayImage(url, imgIcon, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure or cancel the same CountryImage URL is fetched directly, not through
                // the image loader, on a thread of its own.
                setDefaultImage(imgIcon);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                setDefaultImage(imgIcon);
            }
        });
    }

    /**
     * The URL is read from jObjDeligate, not from the URL the loader was given. The bitmap is
     * decoded at full size on a new background thread and posted to the view, because views may
     * only be changed on the UI thread. If decodeStream returns null, the view is cleared.
     */
    protected void setDefaultImage(final ImageView imgIcon) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL aURL = new URL(jObjDeligate.getString("CountryImage"));
                    URLConnection conn = aURL.openConnection();
                    InputStream is = conn.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    imgIcon.post(new Runnable() {
                        @Override
                        public void run() {
                            imgIcon.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.appInstance.toUserId = toId;
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(mKeyListener);
        startTimerForChatAPI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling keeps running while paused. Only onStop cancels the timer.
        MyApplication.appInstance.toUserId = 0;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTimerForChatAPI();
    }

    /**
     * Stopping first ensures that at most one timer polls at a time. Each tick reads
     * chatSessionId, lastMsgDate and toId as they are at that moment, so every poll carries the
     * session and date from the latest reply. The call runs on the Timer's thread, and a tick is
     * skipped when there is no connection.
     */
    public void startTimerForChatAPI() {
        try {
            stopTimerForChatAPI();
            timerChat = new Timer();
            timerChat.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (Utils.checkInternetConnection()) {
                        callChatAPI(chatSessionId, fromId, toId, lastMsgDate, "", false);
                    }
                }
            }, 0, API_CALL_INTERVAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cancel stops all future ticks, though a tick that is already running finishes. Setting the
     * field to null makes a second stop do nothing.
     */
    public void stopTimerForChatAPI() {
        try {
            if (timerChat != null) {
                timerChat.cancel();
                timerChat = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSofKeyboardClick() {
        // The keyboard's Done key is labelled Send and routed through onClickEvent(txtSend), so
        // both take the same send path.
        edtMsg.setImeActionLabel("Send", EditorInfo.IME_ACTION_DONE);
        edtMsg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClickEvent(txtSend);
                    return true;
                }
                return false;
            }
        });
    }

    public void setHeader(String title) {
        try {
            // Shows either the conversation title or, during selection mode, the selected count as
            // text. The selected state lets the label marquee.
            TextView txtUserName = GenericView.findViewById(mainView, R.id.txtUserName);
            txtUserName.setText(title);
            txtUserName.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
            txtUserName.setSelected(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClickEvent(View v) {
        // Dispatches on view id after the base handling and the click effect.
        super.onClickEvent(v);
        Utils.ButtonClickEffect(v);
        switch (v.getId()) {
            case R.id.btnOkPopup:
                CustomDialog.getInstance().hide();
                break;
            case R.id.imgBack:
                // In selection mode, back unflags every selected row through the indexes stored in
                // deleteList and leaves the mode. If the adapter is missing or empty, nothing
                // happens. Outside selection mode the screen closes.
                if (deleteList.size() > 0) {
                    AdpChatMsgList adapter = (AdpChatMsgList) listviewMessages.getAdapter();
                    if (adapter != null && adapter.getCount() > 0) {
                        for (Map.Entry<Long, Long> entry : deleteList.entrySet()) {
                            ClassMessage msg = listMessage.get(Integer.parseInt(entry.getValue().toString()));
                            msg.isSelected = false;
                            listMessage.set(Integer.parseInt(entry.getValue().toString()), msg);
                        }
                        deleteList.clear();
                        adapter.setLists(listMessage);
                        adapter.notifyDataSetChanged();
                        setHeader(title);
                        scaleAnim(false);
                        deleteCount = 1;
                        isLongPressed = false;
                    }
                } else {
                    parent.onBackPressed();
                }
                break;

            case R.id.imgDelete:
                showDeleteConfirmationDialog();
                break;

            case R.id.imgDelegates:
                try {
                    showFullScreenImage(jObjDeligate.getString("CountryImage"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The text is trimmed, so input that is only whitespace shows the toast and sends
            // nothing.
            case R.id.txtSend:
                try {
                    String strMsg = edtMsg.getText().toString().trim();
                    if (strMsg.length() > 0) {
                        // Sending uses the same CHAT_API_URL_ID chat call as polling, with content
                        // set, so its response is merged like a poll.
                        callChatAPI(chatSessionId, fromId, toId, lastMsgDate, strMsg, false);
                        // The input is cleared at once, without waiting for the send reply.
                        edtMsg.setText("");
                        edtMsg.requestFocus();
                    } else {
                        Toast toastSend = Toast.makeText(getActivity(), "Please enter message", Toast.LENGTH_LONG);
                        toastSend.setGravity(Gravity.CENTER, 0, 0);
                        toastSend.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // The first loaded message is the oldest, and its chatContentId is the paging cursor.
            // With nothing loaded there is no cursor, so no request is made.
            case R.id.btnLoadMore:
                if (listMessage != null && listMessage.size() > 0) {
                    ClassMessage ctv = listMessage.get(0);
                    callPagingAPI(chatSessionId, fromId, toId, ctv.chatContentId, true);
                }
                break;
        }
    }

    /**
     * The dialog cannot be cancelled by back or by an outside touch, so only the close button
     * dismisses it. Its window is made full-screen and transparent after show. A null or empty
     * link shows no_image instead of loading.
     */
    private void showFullScreenImage(String link) {
        final Dialog dialog = new Dialog(parent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.standard_image);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        GestureImageView imgTemp = dialog.findViewById(R.id.image);
        if (link != null && !link.equalsIgnoreCase("")) {
            Log.d("System out", "link: " + link);
            imageLoader.displayImage(link, imgTemp, options);
        } else {
            imgTemp.setImageResource(R.drawable.no_image);
        }
        ImageView btnClose_Img = dialog.findViewById(R.id.btnClose);
        btnClose_Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @SuppressLint("InflateParams")
    public void showDeleteConfirmationDialog() {
        try {
            final Dialog dialog = new Dialog(parent, R.style.DialogTheme);
            LayoutInflater inflater = (LayoutInflater)
                    parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.alert_confirm_dialog_layout, null);
            TextView txtMsg = view.findViewById(R.id.txt_msg);
            Button btnNo = view.findViewById(R.id.btn_no);
            Button btnYes = view.findViewById(R.id.btn_yes);
            btnYes.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
            btnNo.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
            txtMsg.setText(getResources().getString(R.string.msgDelete));
            dialog.setContentView(view);
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.show();
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callDeleteChatAPI(true);
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            try {
                // Long presses act only outside selection mode. Returning true consumes the event,
                // and that includes rows without a tag, which do nothing. Inside the mode it
                // returns false so taps go to the click listener.
                if (!isLongPressed) {
                    LinearLayout linChat = view.findViewById(R.id.linChatMain);
                    if (linChat.getTag() != null) {
                        Vibrator vibe = (Vibrator) parent.getSystemService(Context.VIBRATOR_SERVICE);
                        vibe.vibrate(50);
                        scaleAnim(true);
                        isLongPressed = true;
                        // The row tag is a JSON string with chatContentId and position. For
                        // example, a tag whose chatContentId is 42 and position is 3 puts 42→3 in
                        // deleteList and flags listMessage index 3.
                        JSONObject jtemp = new JSONObject(linChat.getTag().toString());
                        deleteList.put(jtemp.getLong("chatContentId"), jtemp.getLong("position"));
                        // On the first selection the header shows deleteCount, which is still 1
                        // from its last reset.
                        if (deleteList.size() == 1)
                            setHeader(String.valueOf(deleteCount));
                        ClassMessage msg = listMessage.get(jtemp.getInt("position"));
                        msg.isSelected = true;
                        listMessage.set(jtemp.getInt("position"), msg);
                        setChatData(listMessage, SCROLL_TO.NO_SCROLL, isPaging);
                    }
                    return true;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    };

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Log.v("TAG", "INSIDE ITEM CLICK");
            try {
                // Outside selection mode a tap does nothing. Inside it, the tap toggles the row.
                // Trace: a long press on A shows 1, a tap on B shows 2, a tap on A shows 1 again,
                // and a tap on B empties deleteList, restores the title and ends the mode, leaving
                // deleteCount at 1.
                if (isLongPressed) {
                    LinearLayout linChat = view.findViewById(R.id.linChatMain);
                    JSONObject jtemp = new JSONObject(linChat.getTag().toString());
                    ClassMessage crtVal = listMessage.get(jtemp.getInt("position"));
                    if (crtVal.isSelected) {
                        crtVal.isSelected = false;
                        deleteList.remove(jtemp.getLong("chatContentId"));
                        if (deleteList.size() > 0) {
                            deleteCount--;
                            String count = String.valueOf(deleteCount);
                            setHeader(count);
                        } else
                            setHeader(title);
                    } else {
                        crtVal.isSelected = true;
                        deleteList.put(jtemp.getLong("chatContentId"), jtemp.getLong("position"));
                        if (deleteList.size() > 0) {
                            deleteCount++;
                            String count = String.valueOf(deleteCount);
                            setHeader(count);
                        } else
                            setHeader(title);
                    }

                    listMessage.set(jtemp.getInt("position"), crtVal);
                    // The whole list is redrawn without scrolling so the row's selected state
                    // shows.
                    setChatData(listMessage, SCROLL_TO.NO_SCROLL, isPaging);
                    if (deleteList.size() < 1) {
                        isLongPressed = false;
                        scaleAnim(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-up of back is handled, and it is consumed by returning true. All other
            // events, including the key-down of back, return false and pass through.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                // Every message is unflagged, not only those in deleteList, before the same cancel
                // path as the back button runs.
                if (isLongPressed) {
                    for (int i = 0; i < listMessage.size(); i++) {
                        ClassMessage crt = listMessage.get(i);
                        crt.isSelected = false;
                    }
                    setChatData(listMessage, SCROLL_TO.NO_SCROLL, isPaging);
                }
                if (deleteList.size() > 0) {
                    AdpChatMsgList adapter = (AdpChatMsgList) listviewMessages.getAdapter();
                    if (adapter != null && adapter.getCount() > 0) {
                        for (Map.Entry<Long, Long> entry : deleteList.entrySet()) {
                            ClassMessage msg = listMessage.get(Integer.parseInt(entry.getValue().toString()));
                            msg.isSelected = false;
                            listMessage.set(Integer.parseInt(entry.getValue().toString()), msg);
                        }
                        deleteList.clear();
                        adapter.setLists(listMessage);
                        adapter.notifyDataSetChanged();
                        setHeader(title);
                        scaleAnim(false);
                        deleteCount = 1;
                        isLongPressed = false;
                    }
                } else {
                    parent.onBackPressed();
                }
            } else {
                return false;
            }
            return true;
        }
    };

    /******** API RESPONSE ************/
    @Override
    public void OnTaskComplete(String result, int taskID) {
        // HttpHelper reports no connection by passing this resource string as the result. It is
        // shown as an alert and no task is processed.
        if (result.equals(getResources().getString(R.string.internet_not_available))) {
            CustomDialog.getInstance().showAlert(parent, result);
            return;
        }
        // Every reply is JSON of the form {status, result}. On success result is an object holding
        // chatSessionId, lastAddedDate, isPaging and chatList; otherwise result is a message shown
        // in an alert.
        switch (taskID) {
            case Constants.CHAT_API_URL_ID:
                try {
                    JSONObject responsejson = new JSONObject(result);
                    if (responsejson.getString("status").equalsIgnoreCase("success")) {
                        JSONObject json = responsejson.getJSONObject("result");
                        // The session fields are updated before chatList is read. A bad entry then
                        // aborts the rest of the list and the redraw, but the next poll already
                        // uses the new date.
                        chatSessionId = json.getString("chatSessionId");
                        lastMsgDate = json.getString("lastAddedDate");
                        isPaging = json.getInt("isPaging");
                        Log.e("isPaging", " CHAT_API_URL_ID value: " + isPaging);
                        JSONArray jArr = json.getJSONArray("chatList");
                        listMessageSize = jArr.length();
                        if (jArr.length() > 0) {
                            for (int i = 0; i < jArr.length(); i++) {
                                ClassMessage crtVal = new ClassMessage();
                                JSONObject jObj = jArr.getJSONObject(i);
                                crtVal.chatContentId = jObj.getLong("chatContentId");
                                crtVal.message = jObj.getString("content");
                                crtVal.fromId = jObj.getLong("sender");
                                crtVal.toId = jObj.getLong("receiver");
                                // createDate and createTime are joined with a space to fit
                                // getDate's yyyy-MM-dd HH:mm:ss pattern. A mismatch gives an empty
                                // date, not an exception.
                                crtVal.date = getDate(jObj.getString("createDate") + " " + jObj.getString("createTime"));
                                // A message counts as SENT when its sender is the signed-in user,
                                // and as RECEIVED otherwise.
                                if (jObj.getLong("sender") == fromId)
                                    crtVal.msgBehavior = ClassMessage.MessageBehavior.SENT;
                                else
                                    crtVal.msgBehavior = ClassMessage.MessageBehavior.RECEIVED;
                                // Chat responses are appended in server order at the end of the
                                // list. A message already loaded (two calls in flight with the same
                                // lastAddedDate both return it) is not added again.
                                boolean isNew = true;
                                for (ClassMessage loaded : listMessage)
                                    isNew &= loaded.chatContentId != crtVal.chatContentId;
                                if (isNew)
                                    listMessage.add(crtVal);
                            }
                        }
                        // A successful reply with a non-empty list scrolls to the end, even when
                        // its chatList was empty.
                        if (listMessage != null && listMessage.size() > 0)
                            setChatData(listMessage, SCROLL_TO.LAST_POSITION, isPaging);
                    } else {
                        String msg = responsejson.getString("result");
                        CustomDialog.getInstance().showAlert(parent, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case Constants.CHAT_PAGING_URL_ID:
                try {
                    JSONObject responsejson = new JSONObject(result);
                    if (responsejson.getString("status").equalsIgnoreCase("success")) {
                        JSONObject json = responsejson.getJSONObject("result");
                        chatSessionId = json.getString("chatSessionId");
                        lastMsgDate = json.getString("lastAddedDate");
                        isPaging = json.getInt("isPaging");
                        Log.e("isPaging", " CHAT_PAGING_URL_ID value: " + isPaging);
                        JSONArray jArr = json.getJSONArray("chatList");
                        listMessageSize = jArr.length();
                        if (jArr != null && jArr.length() > 0) {
                            // Entries are walked from last to first and each is inserted at index
                            // 0, which keeps the server order at the front. For example, a
                            // chatList [A, B, C] in front of [D] gives C, D, then B, C, D, then A,
                            // B, C, D.
                            for (int i = jArr.length() - 1; i >= 0; i--) {
                                ClassMessage crtVal = new ClassMessage();
                                JSONObject jObj = jArr.getJSONObject(i);
                                crtVal.chatContentId = jObj.getLong("chatContentId");
                                crtVal.message = jObj.getString("content");
                                crtVal.fromId = jObj.getLong("sender");
                                crtVal.toId = jObj.getLong("receiver");
                                crtVal.date = getDate(jObj.getString("createDate") + " " + jObj.getString("createTime"));
                                if (jObj.getLong("sender") == fromId)
                                    crtVal.msgBehavior = ClassMessage.MessageBehavior.SENT;
                                else
                                    crtVal.msgBehavior = ClassMessage.MessageBehavior.RECEIVED;
                                listMessage.add(0, crtVal);
                            }
                        }
                        if (listMessage != null && listMessage.size() > 0)
                            setChatData(listMessage, SCROLL_TO.AT_POSITION, isPaging);
                    } else {
                        String msg = responsejson.getString("result");
                        CustomDialog.getInstance().showAlert(parent, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case Constants.DELETE_CHAT_URL_ID:
                try {
                    JSONObject responsejson = new JSONObject(result);
                    if (responsejson.getString("status").equalsIgnoreCase("success")) {
                        // Messages are removed locally only after the server reports success.
                        // A failed delete unflags the rows, and deleteList is replaced further
                        // down in either case, so it also ends selection mode.
                        listMessage = deleteChatItems(listMessage, deleteList);
                        // The header is reset to the title and the counter to 1, and the remaining
                        // rows are redrawn in place.
                        setHeader(title);
                        deleteCount = 1;
                        setChatData(listMessage, SCROLL_TO.NO_SCROLL, isPaging);
                    } else {
                        String msg = responsejson.getString("result");
                        CustomDialog.getInstance().showAlert(parent, msg);
                        for (ClassMessage crt : listMessage)
                            crt.isSelected = false;
                        setHeader(title);
                        deleteCount = 1;
                        setChatData(listMessage, SCROLL_TO.NO_SCROLL, isPaging);
                    }
                    deleteList = new Hashtable<>();
                    isLongPressed = false;
                    scaleAnim(false);
                    // When the delete removed every loaded message and the server reported
                    // isPaging as 1, the adapter is cleared and the conversation is requested
                    // again from session "0" with no date and progress on.
                    if (listMessage.size() < 1 && isPaging == 1) {
                        listviewMessages.setAdapter(null);
                        // The response to this call is handled as task CHAT_API_URL_ID, like a
                        // normal poll.
                        callChatAPI("0", fromId, toId, "", "", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * setChatData scrolls only for LAST_POSITION and AT_POSITION. FIRST_POSITION and NO_SCROLL
     * both fall through to no scroll.
     */
    enum SCROLL_TO {
        FIRST_POSITION, LAST_POSITION, AT_POSITION, NO_SCROLL
    }

    /**
     * An adapter that already has rows is given the new list. Otherwise, including on first load,
     * a new adapter is created. A null or empty list removes the adapter. The isPaging parameter,
     * not the field, reaches the adapter.
     */
    public void setChatData(ArrayList<ClassMessage> list, SCROLL_TO scroll, int isPaging) {
        try {
            if (list != null && list.size() > 0) {
                AdpChatMsgList adapter = (AdpChatMsgList) listviewMessages.getAdapter();
                if (adapter != null && adapter.getCount() > 0) {
                    adapter.setList(list, isPaging);
                } else {
                    adapter = new AdpChatMsgList(getActivity(), list, isPaging);
                    listviewMessages.setAdapter(adapter);
                }
                switch (scroll) {
                    case LAST_POSITION:
                        // Selecting the index equal to the count, one past the last row, moves to
                        // the bottom of the list.
                        listviewMessages.setSelection(adapter.getCount());
                        break;
                    case AT_POSITION:
                        // listMessageSize is the length of the last chatList, so after a page
                        // the first message shown is the one that was first before it.
                        listviewMessages.setSelection(listMessageSize);
                        break;
                    default:
                        break;
                }
            } else {
                listviewMessages.setAdapter(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameters shadow the fields of the same names, so the values sent are the ones passed
     * in. For example, the broadcast path passes SenderId as toId. Polls send empty content, and
     * sends carry the typed text. The reply comes back to OnTaskComplete as CHAT_API_URL_ID.
     */
    public void callChatAPI(String chatSessionId, long fromId, long toId, String lastDate, String msg, boolean isProgress) {
        try {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("chatSessionId", chatSessionId));
            params.add(new BasicNameValuePair("sender", "" + fromId));
            params.add(new BasicNameValuePair("receiver", "" + toId));
            // Both an empty date and the literal text "null", which lastAddedDate can hold when
            // read from JSON, are sent as an empty lastAddedDate.
            if (lastDate == null || lastDate.length() == 0)
                lastDate = "";
            if (lastDate.equals("null"))
                lastDate = "";
            params.add(new BasicNameValuePair("lastAddedDate", lastDate));
            params.add(new BasicNameValuePair("content", msg));
            params.add(new BasicNameValuePair("TimeZone", Utils.getTimeZone()));

            new HttpHelper(parent, "Loading..", params, Constants.CHAT_API_URL_ID, this, isProgress)
                    .execute(HttpHelper.REQUEST_POSTPAIR, "https://www.eventportal.example/MobileAPI/chat.php");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request is cursor-based: it sends the chatContentId of the oldest loaded message, and
     * the reply comes back to OnTaskComplete as CHAT_PAGING_URL_ID.
     */
    public void callPagingAPI(String chatSessionId, long fromId, long toId, long msgId, boolean isProgress) {
        try {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("chatSessionId", chatSessionId));
            params.add(new BasicNameValuePair("sender", "" + fromId));
            params.add(new BasicNameValuePair("receiver", "" + toId));
            params.add(new BasicNameValuePair("chatContentId", "" + msgId));
            new HttpHelper(parent, "Loading..", params, Constants.CHAT_PAGING_URL_ID, this, isProgress)
                    .execute(HttpHelper.REQUEST_POSTPAIR, "https://www.eventportal.example/MobileAPI/chat_paging.php");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one chatContentId[] pair for each selected id, under an array-style name, in Hashtable
     * iteration order, which is not insertion order. With nothing selected, only customerId is
     * sent.
     */
    public void callDeleteChatAPI(boolean isProgress) {
        try {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("customerId", "" + fromId));
            for (Map.Entry<Long, Long> entry : deleteList.entrySet()) {
                params.add(new BasicNameValuePair("chatContentId[]", "" + entry.getKey().toString()));
            }
            new HttpHelper(parent, "Loading..", params, Constants.DELETE_CHAT_URL_ID, this, isProgress)
                    .execute(HttpHelper.REQUEST_POSTPAIR, "https://www.eventportal.example/MobileAPI/chat_delete.php");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both formatters use the device's default time zone, so the clock time is carried over
     * unchanged, with the seconds dropped and the month shown as a short name in the default
     * locale. Input that fails to parse returns "".
     */
    @SuppressLint("SimpleDateFormat")
    public String getDate(String strD) {
        try {
            SimpleDateFormat formatterAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat desiredFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
            Date dtAt = formatterAt.parse(strD);
            return desiredFormat.format(dtAt);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Does the same as mChatReceiver, but it skips intents without extras or without SenderId and
     * catches any parse error.
     */
    public void updateChatList(Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey("SenderId")) {
                    chatSessionId = extras.getString("chatSessionId");
                    long mSenderId = Long.parseLong(extras.getString("SenderId"));
                    callChatAPI(chatSessionId, fromId, mSenderId, lastMsgDate, "", false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Edits and returns the same list. For each id, only the first matching message is removed,
     * and ids not found are ignored. For example, ids [3, 5, 7] with selected ids {5, 9} become
     * [3, 7]. An exception part way through leaves the removals made so far.
     */
    public ArrayList<ClassMessage> deleteChatItems(ArrayList<ClassMessage> list, Hashtable<Long, Long> deleteList) {
        try {
            for (Map.Entry<Long, Long> entry : deleteList.entrySet()) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).chatContentId == Long.parseLong(entry.getKey().toString())) {
                        list.remove(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void scaleAnim(boolean isImgScale) {
        try {
            // On hide, the icon is made invisible first and then plays a 150 ms shrink from full
            // size to zero around its centre.
            if (!isImgScale) {
                imgDelete.setVisibility(View.INVISIBLE);
                ScaleAnimation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(150);
                imgDelete.startAnimation(anim);
            } else {
                // The show animation runs only when the icon is not already visible, so repeated
                // selections do not replay it. The icon grows from zero to full size about its
                // centre.
                if (imgDelete.getVisibility() != View.VISIBLE) {
                    ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(150);
                    imgDelete.startAnimation(anim);
                    imgDelete.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
