/*
 * Runs a one-to-one chat screen. It reads the other user's details from the launch intent, loads
 * the conversation page by page over the API and shows it in a RecyclerView. The user can send
 * text, pick a quick template, block or unblock, and clear the chat. Sent messages go into the
 * shared messages list at once and are posted afterwards, and socket events reach this instance
 * through three static listener fields that feed typing, online and new-message updates into the
 * same list and views. The fields chatId, blockedStatus, canMessage and the paging counters are
 * shared by the load, send, menu and event paths, and a send is held back until the first page
 * load has finished. Changes are reported to the chat list through the notifier taken from
 * ChatListFragment, and ApiService2 is told whether the screen is open and which chat it shows.
 */
package com.torritra.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torritra.agenda.ChatMessageAdapter;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService2;
import com.torritra.api.ApiCallback;
import com.torritra.application.ChatApplication;
import com.torritra.fragment.ChatListFragment;
import com.torritra.listeners.ChatUpdateNotifier;
import com.torritra.listeners.TypingListener;
import com.torritra.listeners.OnlineStatusListener;
import com.torritra.listeners.MessageListener;
import com.torritra.helper.CircularImageView;
import com.torritra.helper.CustomGridLayoutManager;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.LoadingDialog;
import com.torritra.helper.LocaleHelper;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Chat;
import com.torritra.reponsemodels.Data;
import com.torritra.reponsemodels.LastSender;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.reponsemodels.Participant;
import com.torritra.reponsemodels.ProfilePictures;
import com.torritra.reponsemodels.Sender;

import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the three socket listener interfaces; onCreate stores this instance in the static
 * fields typingListener, onlineListener and messageListener, so any code holding those fields
 * calls straight into the event methods below.
 */
public class SingleUserChatActivity extends AppCompatActivity implements View.OnClickListener,TypingListener,OnlineStatusListener,MessageListener {

    /**
     * Full thumbnail URL built in setupViews from BASE_URL plus the thumb name; it stays empty
     * when no thumb name was passed, and is forwarded unchanged to the profile screen.
     */
    String profileImageUrl = "";
    /**
     * The value "startChatList" makes send and load requests address the other user by target
     * instead of by chat_id.
     */
    private String cameFrom = "";
    /**
     * Only the value "5" connects the socket, registers the new-message and online handlers, and
     * turns on the duplicate check for incoming messages.
     */
    private String chatType = "";
    private String targetId = "";
    private String userName = "";
    private String profileThumb = "";
    private String profileOriginalImage = "";
    private TextView loadMoreText;
    private String designation = "";
    private String organisation = "";
    /**
     * Index of the next page to request; it starts at 0 and is moved on after each successful page
     * until it equals totalPages.
     */
    private int currentPage = 0;
    private int totalPages = 0;
    /**
     * Empty until a chat exists; filled from the intent, then overwritten by load and send
     * responses, and read by every request, menu action and socket match.
     */
    private String chatId = "";
    private String firstName = "";
    private String lastName = "";
    /**
     * Compared as "YES" or "NO" ignoring case; it drives the input state, the block menu titles
     * and whether template taps are allowed.
     */
    private String blockedStatus = "NO";
    /**
     * Decided by the first page load; any value other than YES disables the input and makes
     * template taps show restrictionMessage instead.
     */
    private String canMessage = "YES";
    private String restrictionMessage = "";


    private GeneralHelper helper;
    private ChatApplication chatApplication;
    private ApiService2 apiService;

    private ProgressBar progressBar;
    private NestedScrollView chatScrollView;
    private boolean isLoadingMore;
    private RelativeLayout rootLayout;
    private LinearLayout onlineLayout;

    //Chat layout
    private RecyclerView chatRecycler;
    private EditText messageInput;
    private ImageView sendButton;
    private String themeColor;
    private CustomGridLayoutManager layoutManager;
    private Toolbar toolbar;
    private Activity activity;
    private Context appContext;
    private TextView toolbarTitle;
    private CircularImageView toolbarImage;
    private ChatMessageAdapter chatAdapter;

    /**
     * Suggested openers shown while the chat is empty; tapping one copies its text into the input
     * without sending it.
     */
    private TextView template1Text, template2Text, template3Text;
    /**
     * emptyChatLayout holds the templates and is shown whenever the loaded list ends up empty.
     */
    private LinearLayout template1Layout, template2Layout, template3Layout, emptyChatLayout;

    private boolean typingHidden;
    /**
     * Background loop that animates the three typing dots; started in setupViews and interrupted
     * in onDestroy.
     */
    private Thread blinkThread;
    private LinearLayout typingDot1, typingDot2, typingDot3;
    private LinearLayout typingLayout;
    private Socket socketManager;
    /**
     * These point at the most recently created instance; onDestroy clears each one only if it
     * still points at the instance being destroyed.
     */
    public static TypingListener typingListener;
    public static OnlineStatusListener onlineListener;
    public static MessageListener messageListener;
    /**
     * Copied from ChatListFragment's static field once in onCreate, so a notifier assigned later
     * is not seen; every use is guarded by a null check.
     */
    private ChatUpdateNotifier chatUpdateNotifier;


    //Variables
    private int listPosition = -1;
    /**
     * hasLoadError marks a failed first page; while it is set, the send button retries the load
     * instead of sending.
     */
    private boolean noMorePages = false, hasLoadError = false;
    /**
     * Starts true, so a send tapped before the first page arrives is recorded in pendingSend and
     * replayed rather than posted at once.
     */
    private boolean isLoading = true;
    private boolean pendingSend = false;
    /**
     * Kept oldest first. The same list object is handed to ChatMessageAdapter, so each change here
     * is followed by notifyDataSetChanged or by creating the adapter.
     */
    private List<com.torritra.reponsemodels.List> messages = new ArrayList<>();

    //Load more
    private int loadedOffset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        appContext = getApplicationContext();
        helper = new GeneralHelper(getApplicationContext());
        helper.initActivity(this, this);
        setContentView(R.layout.activity_chat);
        chatApplication = (ChatApplication) getApplication();
        socketManager = chatApplication.getSocket();
        apiService = ApiService2.getInstance(this);
        chatUpdateNotifier = ChatListFragment.chatUpdateNotifier;
        // Registering here lets socket callbacks reach this instance; onDestroy undoes it.
        typingListener=this;
        onlineListener = this;
        messageListener = this;


        // Color.parseColor throws on a string it cannot parse, so the THEME_COLOR preference must
        // hold a valid color string for this screen to open.
        themeColor = helper.getPreference(Utility.THEME_COLOR);
        // The window draws behind the status bar with a stable fullscreen layout; on Lollipop and
        // later the translucent flag is cleared and the bar is painted in the theme color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.parseColor(themeColor));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }

        // Extras are read in order, so later keys win. "id" replaces "chat_id", "thumb" replaces
        // "profileImg", and "firstName" and "lastName" rebuild userName.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("cameFrom")) {
                cameFrom = getIntent().getExtras().getString("cameFrom");
            }

            if (getIntent().getExtras().containsKey("type")) {
                chatType = getIntent().getExtras().getString("type");
            }

            if (getIntent().getExtras().containsKey("targetId")) {
                targetId = getIntent().getExtras().getString("targetId");
            }

            if (getIntent().getExtras().containsKey("name")) {
                userName = getIntent().getExtras().getString("name");
            }

            if (getIntent().getExtras().containsKey("firstname")) {
                firstName = getIntent().getExtras().getString("firstname");
            }

            if (getIntent().getExtras().containsKey("lastname")) {
                lastName = getIntent().getExtras().getString("lastname");
            }

            if (getIntent().getExtras().containsKey("designation")) {
                designation = getIntent().getExtras().getString("designation");
            }

            if (getIntent().getExtras().containsKey("organisation")) {
                organisation = getIntent().getExtras().getString("organisation");
            }

            if (getIntent().getExtras().containsKey("profileImg")) {
                profileThumb = getIntent().getExtras().getString("profileImg");
            }


            if (getIntent().getExtras().containsKey("profileImgOriginal")) {
                profileOriginalImage = getIntent().getExtras().getString("profileImgOriginal");
            }

            if (getIntent().getExtras().containsKey("position")) {
                listPosition = getIntent().getExtras().getInt("position");
            }

            if (getIntent().getExtras().containsKey("chat_id")) {
                chatId = getIntent().getExtras().getString("chat_id");
            }

            if (getIntent().getExtras().containsKey("is_blocked")) {
                blockedStatus = getIntent().getExtras().getString("is_blocked");
            }

            if (getIntent().getExtras() != null && getIntent().getExtras().get("id") != null) {
                if (getIntent().getExtras().containsKey("id")) {
                    chatId = getIntent().getExtras().getString("id");
                }
            }

            // Worked example: with name "Al Bo", firstName "Al" and lastName "Cy", userName ends
            // as "Al Cy". With only lastName "Cy" present, it becomes "Al Bo Cy".
            if (getIntent().getExtras() != null && getIntent().getExtras().get("firstName") != null) {
                if (getIntent().getExtras().containsKey("firstName")) {
                    firstName = getIntent().getExtras().getString("firstName");

                    userName = firstName;
                }
            }

            if (getIntent().getExtras() != null && getIntent().getExtras().get("lastName") != null) {
                if (getIntent().getExtras().containsKey("lastName")) {
                    lastName = getIntent().getExtras().getString("lastName");

                    userName = userName + " " + lastName;
                }
            }


            if (getIntent().getExtras() != null && getIntent().getExtras().get("thumb") != null) {
                if (getIntent().getExtras().containsKey("thumb")) {
                    profileThumb = getIntent().getExtras().getString("thumb");
                }
            }


        }


        //Connect socket here and start typing or online event
        if (chatType.equalsIgnoreCase("5")) {
            // Connects only when the user is logged in. Each handler is removed before it is
            // added, so reopening the screen does not leave the same handler registered twice.
            if (!socketManager.connected()) {
                System.out.println("Came here to connect socket - ");
                if (helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                    //Connect socket

                    socketManager.off("disconnect", chatApplication.disconnectListener);
                    socketManager.off("connect", chatApplication.connectListener);
                    socketManager.on("disconnect", chatApplication.disconnectListener);
                    socketManager.on("connect", chatApplication.connectListener);
                    socketManager.connect();
                }
            }


            // The same remove-then-add order is used for the application's new-message and online
            // handlers, keeping one registration of each.
            socketManager.off("sendNewMessageSocketResponse", chatApplication.onNewMessage);
            socketManager.off("isOnline", chatApplication.onOnlineStatus);
            socketManager.on("sendNewMessageSocketResponse", chatApplication.onNewMessage);
            socketManager.on("isOnline", chatApplication.onOnlineStatus);
        }

        // ApiService2 keeps these two values until the screen is left by back or toolbar
        // navigation, where they are reset to false and an empty id.
        apiService.setChatScreenOpen(true);
        apiService.setCurrentChatId(chatId);


        // setupViews ends by requesting page 0, so all views must exist before the first response
        // can arrive.
        setupViews();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the saved locale before any resources are read; onResume
        // applies the locale again.
        super.attachBaseContext(LocaleHelper.setLocale(newBase));

    }

    /**
     * Finds and styles every view, wires the listeners, starts the typing-dot thread, applies the
     * blocked state from the intent and requests the first page.
     */
    private void setupViews() {
        toolbar = findViewById(R.id.toolbar_chat);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarImage = toolbar.findViewById(R.id.toolbar_image);
        toolbarImage.setVisibility(View.VISIBLE);
        onlineLayout = toolbar.findViewById(R.id.linearOnline);
        onlineLayout.setVisibility(View.GONE);
        toolbarImage.setBorderColor(getResources().getColor(R.color.speaker_agenda_border_color));
        toolbarImage.setBorderWidth((int) getResources().getDimension(R.dimen._1dp));
        toolbarTitle.setText(userName);
        String profilePic = "";
        // The placeholder avatar uses the name's first character when it is a letter, so "maria"
        // gives "M". A digit, a symbol or an empty name gets the generic placeholder instead.
        if (!userName.equals("")) {
            if (GeneralHelper.isLetter("" + userName.charAt(0))) {
                profilePic = "" + userName.charAt(0);
                profilePic = profilePic.toUpperCase();
                profilePic = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, profilePic, true);
            } else {
                profilePic = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
            }
        } else {
            profilePic = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
        }

        if (!profileThumb.isEmpty()) {
            profileImageUrl = ApiClient.BASE_URL + "profile/thumb/" + profileThumb;
        }


        // The letter placeholder is given to Glide as a thumbnail request, shown until the full
        // thumbnail URL loads into the toolbar avatar.
        Glide.with(this)
                .asBitmap()
                .load(profileImageUrl)
                .thumbnail(Glide.with(this).asBitmap().load(profilePic))
                .into(toolbarImage);

        toolbar.setBackgroundColor(Color.parseColor(themeColor));
        setSupportActionBar(toolbar);

        Drawable arrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        arrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        getSupportActionBar().setHomeAsUpIndicator(arrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The toolbar back arrow finishes first, then reports the chat for its unread count and
        // clears the open-chat state. It mirrors onBackPressed but skips its root-activity check.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                if (chatUpdateNotifier!=null){
                    chatUpdateNotifier.updateChat("unread_count", listPosition, chatId, null, blockedStatus, "NO");
                }

                apiService.setChatScreenOpen(false);
                apiService.setCurrentChatId("");


                overridePendingTransition(0, R.anim.slide_close);
            }
        });

        chatRecycler = findViewById(R.id.recycleChat);
        sendButton = findViewById(R.id.ivSendMessage);
        messageInput = findViewById(R.id.etSendMessage);
        helper.setCursorColor(messageInput, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));

        // On a touch-down the input takes focus and the keyboard is requested. Returning false
        // lets the EditText still handle the touch itself.
        messageInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    messageInput.requestFocus();
                    showKeyboard(SingleUserChatActivity.this);
                    if (chatAdapter != null) {
                        // Example: with 10 items and last visible position 9, a scroll to the end
                        // is scheduled 350 ms later, after the keyboard has started to show. At
                        // position 7 the user has scrolled up, so nothing moves.
                        if (layoutManager.findLastVisibleItemPosition() == chatAdapter.getItemCount() - 1) {

                            chatRecycler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    chatRecycler.scrollToPosition(chatAdapter.getItemCount() - 1);
                                }
                            }, 350);
                        }
                    }

                }
                return false;
            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The button is enabled only for non-blank text. After a send clears the input,
                // this branch disables it again until something is typed.
                if (charSequence.toString().trim().isEmpty()) {
                    sendButton.setColorFilter(getResources().getColor(R.color.textLight1));
                    sendButton.setClickable(false);
                    sendButton.setEnabled(false);
                    typingHidden = true;

                } else {
                    sendButton.setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                    sendButton.setClickable(true);
                    sendButton.setEnabled(true);

                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });



        layoutManager = new CustomGridLayoutManager(this, 1);
        chatRecycler.setLayoutManager(layoutManager);

        layoutManager.setAutoMeasureEnabled(true);

        loadMoreText = findViewById(R.id.tvLoadMore);
        progressBar = findViewById(R.id.progressBarChar);
        this.rootLayout = findViewById(R.id.rootLayoutChat);
        this.progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)), PorterDuff.Mode.SRC_IN);

        template1Layout = findViewById(R.id.linearTemplate1);
        template2Layout = findViewById(R.id.linearTemplate2);
        template3Layout = findViewById(R.id.linearTemplate3);
        emptyChatLayout = findViewById(R.id.linearChatTemplate);

        template1Text = findViewById(R.id.tvTemplate1);
        template2Text = findViewById(R.id.tvTemplate2);
        template3Text = findViewById(R.id.tvTemplate3);

        // The first template greets the other user by name, so it depends on userName as built
        // from the intent.
        template1Text.setText(getResources().getString(R.string.hey, userName));
        template2Text.setText(getResources().getString(R.string.hey_can_we_connect));
        template3Text.setText(getResources().getString(R.string.whats_up));


        //Typing Dots alpha
        typingLayout = findViewById(R.id.linearTyping);
        // One fade_in animation is shared by all three dots; each stage attaches it to the dot
        // being highlighted.
        final Animation blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        // setupViews runs from onCreate on the UI thread, so runOnUiThread runs this at once and
        // the thread starts before the dot views are looked up below. Its first UI update is
        // queued behind the rest of onCreate, so the dots exist by then.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                blinkThread = new Thread() {
                    public void run() {
                        try {
                            // Single-element arrays, because the inner runnables may only capture
                            // effectively final locals yet must change these counters.
                            int[] sleepTime = {0};
                            int[] internal = {1};
                            // The bound is always moved past the counter, so the dots keep cycling
                            while (sleepTime[0] < internal[0]) {

                                // Each pass sleeps 50 ms but adds 100 to the counter, so 2000 is
                                // reached after about 20 passes, roughly one second.
                                Thread.sleep(50);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Stages by counter: below 2000 the first dot is
                                        // brightest, from 2000 to 3999 the second, and from 4000
                                        // up the third. For example, a counter of 2500 highlights
                                        // the second dot.
                                        if (sleepTime[0] < 2000) {
                                            typingDot1.setAlpha(0.24f);
                                            typingDot2.setAlpha(0.05f);
                                            typingDot3.setAlpha(0.05f);

                                            typingDot1.setAnimation(blinkAnimation);

                                        } else if (sleepTime[0] >= 2000 && sleepTime[0] < 4000) {
                                            typingDot2.setAlpha(0.24f);
                                            typingDot1.setAlpha(0.05f);
                                            typingDot3.setAlpha(0.05f);

                                            typingDot2.setAnimation(blinkAnimation);

                                        } else if (sleepTime[0] >= 4000) {
                                            typingDot3.setAlpha(0.25f);
                                            typingDot2.setAlpha(0.05f);
                                            typingDot1.setAlpha(0.05f);

                                            typingDot3.setAnimation(blinkAnimation);

                                            // Back to stage one a second later. Until then each
                                            // pass stays in this branch and schedules another
                                            // reset.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sleepTime[0] = 0;
                                                }
                                            }, 1000);
                                        }
                                    }
                                });
                                sleepTime[0] += 100;
                                internal[0] = sleepTime[0] + 101;

                            }
                        } catch (InterruptedException e) {
                            // onDestroy interrupts this thread; the sleep throws and the loop ends
                            // here.
                            e.printStackTrace();
                        }
                    }
                };
                blinkThread.start();
            }
        });
        typingDot1 = findViewById(R.id.linearTyping1);
        typingDot2 = findViewById(R.id.linearTyping2);
        typingDot3 = findViewById(R.id.linearTyping3);


        chatScrollView = findViewById(R.id.nestedScrollChat);


        template1Layout.setOnClickListener(this);
        template2Layout.setOnClickListener(this);
        template3Layout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        loadMoreText.setOnClickListener(this);
        toolbarImage.setOnClickListener(this);
        toolbarTitle.setOnClickListener(this);


        loadMoreText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // Load more is shown only when more pages exist and the first item is on screen. With
        // totalPages 3 and noMorePages false, reaching position 0 shows it, and scrolling away
        // hides it. With totalPages 1 it stays hidden.
        chatRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                progressBar.setVisibility(View.GONE);

                if (totalPages == 1) loadMoreText.setVisibility(View.GONE);
                else if (noMorePages == true)
                    loadMoreText.setVisibility(View.GONE);
                else {
                    if (firstVisibleItem == 0) {
                        loadMoreText.setVisibility(View.VISIBLE);
                    } else {
                        loadMoreText.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


            }


        });


        // The blocked state from the intent is applied now; loadMessages applies the server's
        // value again when page 0 arrives.
        if (blockedStatus.equalsIgnoreCase("YES")) {
            messageInput.setHint(getResources().getString(R.string.unblock_to_send_msg));
            sendButton.setClickable(false);
            sendButton.setColorFilter(getResources().getColor(R.color.grey_disabled_chat), PorterDuff.Mode.SRC_IN);
            sendButton.setEnabled(false);
            messageInput.setEnabled(false);
            messageInput.setClickable(false);
        } else {
            messageInput.setHint(getResources().getString(R.string.send_msg));
            sendButton.setClickable(true);
            sendButton.setEnabled(true);
            messageInput.setEnabled(true);
            messageInput.setClickable(true);
            sendButton.setColorFilter(getResources().getColor(R.color.textLight1));
        }


        loadMoreText.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));

        // Rebuilds the menu so the block item shows its unblock title.
        if (blockedStatus.equalsIgnoreCase("YES")) {
          invalidateOptionsMenu();
        }
        // currentPage is still 0 here, so the loading dialog shows and the list is replaced when
        // the page arrives.
        loadMessages(currentPage,targetId,chatId);


    }

    /**
     * Without a network nothing is posted, and the entry onClick already added stays in the list.
     * Server and request errors only show a message.
     */
    private void sendMessage(String target, String chat_id, String data, String unique_message_id, Chat chat) {

        if (NetworkUtil.isConnected(SingleUserChatActivity.this)) {

            BodyParameterClass putData = new BodyParameterClass(helper);
            putData.info = data;
            putData.message_unique_id = unique_message_id;
            if (emptyChatLayout.getVisibility()==View.VISIBLE || messages.isEmpty()){
                putData.chat_unique_id = unique_message_id;
            }
            // Coming from the start-chat list, the request names the other user as target;
            // otherwise it names the chat_id.
            if (cameFrom.equalsIgnoreCase("startChatList")) {

                putData.target = target;
            } else {
                putData.chat_id = chat_id;
            }

            // unique_message_id is the send time in milliseconds as a string, for example
            // "1712345678901".
            apiService.callApi(SingleUserChatActivity.this, "send_message", putData, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse response) {
                    // A null response or a null status is ignored without any message.
                    if (response != null && response.getStatus() != null) {
                        if (response.getStatus() == 200) {


                            if (response.getData() != null) {
                                // A new chat gets its id here, and later sends, loads and menu
                                // actions use it.
                                if (response.getData().getChat_id() != null) {
                                    chatId = response.getData().getChat_id();
                                }
                            }

                            // chat is the same object held by the entry onClick already added, so
                            // the shown entry gets the id in place without another notify.
                            chat.setId(chatId);

                            // The menu depends on chatId and the list, so it is rebuilt.
                            invalidateOptionsMenu();
                        } else {
                            helper.showSnackbar(null, response.getMessage());
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    helper.showSnackbar(null, error);
                }
            });

        }

    }

    /**
     * Requests page p of the conversation. It names the target when coming from the start-chat
     * list or when no chat id is known, otherwise the chat_id, and merges the page into messages.
     */
    private void loadMessages(int p, String target, String chat_id) {

        if (NetworkUtil.isConnected(SingleUserChatActivity.this)) {
            final LoadingDialog loadingDialog = new LoadingDialog(SingleUserChatActivity.this, false);
            loadingDialog.setCancelable(false);
            // Only the first page shows the blocking dialog and resets the load flags; later pages
            // rely on the small progress bar set by the load-more tap.
            if (p == 0) {
                loadingDialog.show();
            }

            if (p==0){
                hasLoadError = false;
                isLoading = true;
            }

            BodyParameterClass putData = new BodyParameterClass(helper);
            putData.current_page = String.valueOf(p);
            putData.isPaginate = "1";
            if (cameFrom.equalsIgnoreCase("startChatList") || chat_id.equalsIgnoreCase("")) {
                putData.target = target;
            } else {
                putData.chat_id = chat_id;
            }

            apiService.callApi(SingleUserChatActivity.this, "message_list", putData, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse response) {

                    chatRecycler.setVisibility(View.VISIBLE);
                    chatScrollView.setVisibility(View.GONE);

                    // Page 0 replaces the whole list, so a reload after an error or before a
                    // deferred send starts empty.
                    if (p == 0 && messages != null) {
                        messages.clear();
                    }

                    // A loader row in the adapter is removed before real rows are inserted.
                    if (chatAdapter!=null && chatAdapter.isLoaderAdded){
                        chatAdapter.removeLoader();
                    }
                    // Cleared on any successful response, whatever the page.
                    isLoading = false;
                    hasLoadError = false;

                    if (response != null) {
                        if (response.getStatus() == 200) {

                            if (response.getData() != null) {

                                Data data = response.getData();

                                if (data != null) {
                                    // The server's block flag overrides the intent's value; a null
                                    // flag keeps the current one.
                                    if (data.getIs_blocked()!=null) {
                                        blockedStatus = data.getIs_blocked();
                                    }


                                    if (blockedStatus.equalsIgnoreCase("YES")) {
                                        messageInput.setHint(getResources().getString(R.string.unblock_to_send_msg));
                                        sendButton.setClickable(false);
                                        sendButton.setColorFilter(getResources().getColor(R.color.grey_disabled_chat), PorterDuff.Mode.SRC_IN);
                                        sendButton.setEnabled(false);
                                        messageInput.setEnabled(false);
                                        messageInput.setClickable(false);
                                    } else {
                                        messageInput.setHint(getResources().getString(R.string.send_msg));
                                        sendButton.setClickable(true);
                                        sendButton.setEnabled(true);
                                        messageInput.setEnabled(true);
                                        messageInput.setClickable(true);
                                        sendButton.setColorFilter(getResources().getColor(R.color.textLight1));
                                    }

                                    // chatId is taken from data, then from the first listed
                                    // message's chat when present, so a conversation opened by
                                    // target learns its id here.
                                    if (data.getChat_id()!=null) {
                                        chatId = data.getChat_id();
                                    }

                                    if (data.getList() != null) {
                                        if (data.getList().size() > 0) {

                                            if (data.getList().get(0).getChat() != null) {
                                                if (data.getList().get(0).getChat().getId() != null) {
                                                    chatId = data.getList().get(0).getChat().getId();
                                                }
                                            }
                                        }
                                    }


                                    if (data.getList() != null) {
                                        if (data.getList().size() > 0) {

                                            // The page is reversed and then put in front of the
                                            // loaded messages. Example: loaded [m4, m5] and a page
                                            // [m3, m2, m1] give [m1, m2, m3, m4, m5].
                                            Collections.reverse(data.getList());
                                            messages.addAll(0, data.getList());
                                            invalidateOptionsMenu();

                                            // The first page creates the adapter on the shared
                                            // list and jumps to the newest message.
                                            if (chatAdapter == null) {
                                                chatAdapter = new ChatMessageAdapter(SingleUserChatActivity.this, messages);
                                                chatRecycler.setAdapter(chatAdapter);
                                                chatRecycler.scrollToPosition(chatRecycler.getAdapter().getItemCount() - 1);
                                                isLoadingMore = false;

                                                typingLayout.setVisibility(View.GONE);
                                            } else {
                                                chatAdapter.notifyDataSetChanged();
                                                // Each later page adds 100 to loadedOffset and
                                                // scrolls to the list size minus it. For example,
                                                // 150 messages after one extra page land on position
                                                // 50.
                                                loadedOffset = loadedOffset + 100;
                                                chatRecycler.scrollToPosition(messages.size() - loadedOffset);
                                                typingLayout.setVisibility(View.GONE);
                                                isLoadingMore = false;

                                            }
                                        }
                                    }

                                    // The chat restriction is decided only from the first page.
                                    if (p == 0) {

                                        if (response.getData().getCanMessage() != null && !response.getData().getCanMessage().equalsIgnoreCase("YES")) {

                                            canMessage = response.getData().getCanMessage();
                                            messageInput.setText("");
                                            if (response.getMessage() != null && !response.getMessage().equalsIgnoreCase("")) {
                                                // Server text may hold HTML. Newlines become <br> so
                                                // Html.fromHtml keeps the line breaks, and the plain
                                                // result is kept for template taps.
                                                messageInput.setHint(Html.fromHtml(response.getMessage().trim().replace("\n", "<br>")));
                                                restrictionMessage = "" + Html.fromHtml(response.getMessage().trim().replace("\n", "<br>"));
                                            } else {
                                                restrictionMessage = getResources().getString(R.string.chat_restriction);
                                                messageInput.setHint(restrictionMessage);
                                            }

                                            sendButton.setClickable(false);
                                            sendButton.setColorFilter(getResources().getColor(R.color.grey_disabled_chat), PorterDuff.Mode.SRC_IN);
                                            sendButton.setEnabled(false);
                                            messageInput.setEnabled(false);
                                            messageInput.setClickable(false);
                                        } else {
                                            canMessage = "YES";

                                            // A send tapped while page 0 was loading is replayed
                                            // by clicking the button, which now passes the
                                            // isLoading check, if the input still holds text.
                                            if (pendingSend) {

                                                if (!messageInput.getText().toString().trim().equalsIgnoreCase("")) {
                                                    sendButton.performClick();
                                                }
                                            }
                                        }
                                    }


                                    // Paging example with totalPages 3: the responses for pages 0,
                                    // 1 and 2 move currentPage to 1, 2 and 3. The next response,
                                    // with currentPage equal to 3, sets noMorePages instead.
                                    if (data.getTotalPages() != null) {
                                        totalPages = data.getTotalPages();
                                    }
                                    if (totalPages == currentPage) {
                                        noMorePages = true;
                                    } else {
                                        currentPage = currentPage + 1;
                                        noMorePages = false;
                                    }

                                }
                            }
                        } else {

                            // A 401 goes through the helper's API error path; other statuses only
                            // show the server message.
                            if (response.getStatus() != null && response.getStatus() == 401) {
                                helper.showApiError(activity, appContext, "" + response.getStatus(), response.getMessage());
                            } else {
                                helper.showSnackbar(null, response.getMessage());
                            }


                        }
                        // Runs for any non-null response, success or not. An empty list shows the
                        // template suggestions; otherwise the recycler is shown.
                        loadMoreText.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);

                        if (messages==null || messages.size()==0) {
                            emptyChatLayout.setVisibility(View.VISIBLE);
                            chatRecycler.setVisibility(View.GONE);
                            chatScrollView.setVisibility(View.GONE);
                        } else {
                            chatScrollView.setVisibility(View.GONE);
                            chatRecycler.setVisibility(View.VISIBLE);
                            emptyChatLayout.setVisibility(View.GONE);
                        }

                        invalidateOptionsMenu();
                    }

                    // The dialog is dismissed after both outcomes. The try keeps an exception from
                    // dismiss, such as when the activity's window is already gone, to a logged
                    // stack trace.
                    try {

                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    // Only a failed first page sets hasLoadError, which turns the next send tap
                    // into a retry.
                    if (p==0){
                        hasLoadError = true;
                        isLoading = false;
                    }
                    try {

                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            // Offline, no request or dialog is made; a first-page attempt is marked failed so the
            // next send tap retries it.
            if (p==0){
                hasLoadError = true;
                isLoading = false;
            }
            helper.showSnackbar(null,getResources().getString(R.string.internet_err));
        }
    }

    /**
     * Posts the opposite of the field blockedStatus as is_block: YES sends NO, and anything else
     * sends YES. On success it flips the field, retitles blockMenuItem and applies the matching
     * input state.
     */
    private void blockUser(String target, String currentBlockedStatus, MenuItem blockMenuItem) {
        if (NetworkUtil.isConnected(SingleUserChatActivity.this)) {
            BodyParameterClass putData = new BodyParameterClass(helper);
            putData.target = target;
            if (blockedStatus.equalsIgnoreCase("YES")){
                putData.is_block = "NO";
            }else{
                putData.is_block = "YES";
            }

            apiService.callApi(SingleUserChatActivity.this, "block_user", putData, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse response) {
                    if (response != null && response.getStatus() != null) {

                        if (response.getStatus() == 200) {
                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                            helper.showSnackbar(null,response.getMessage());

                            // The field is flipped only after the server confirms, so a failed
                            // request leaves the screen unchanged.
                            if (blockedStatus.equalsIgnoreCase("YES")){
                                SingleUserChatActivity.this.blockedStatus = "NO";
                            }else{
                                SingleUserChatActivity.this.blockedStatus = "YES";
                            }

                            if (blockedStatus.equalsIgnoreCase("YES")){
                                blockMenuItem.setTitle(getResources().getString(R.string.unblock));
                            }else{
                                blockMenuItem.setTitle(getResources().getString(R.string.block));
                            }

                            if (blockedStatus.equalsIgnoreCase("YES")) {

                                messageInput.setHint(getResources().getString(R.string.unblock_to_send_msg));
                                sendButton.setClickable(false);
                                sendButton.setColorFilter(getResources().getColor(R.color.grey_disabled_chat), PorterDuff.Mode.SRC_IN);
                                sendButton.setEnabled(false);
                                messageInput.setEnabled(false);
                                messageInput.setClickable(false);
                            } else {
                                messageInput.setHint(getResources().getString(R.string.send_msg));
                                sendButton.setClickable(true);
                                sendButton.setEnabled(true);
                                messageInput.setEnabled(true);
                                messageInput.setClickable(true);
                                sendButton.setColorFilter(getResources().getColor(R.color.textLight1));
                            }

                            // The chat list is told the new state with the "block" action.
                            if (chatUpdateNotifier!=null){
                                chatUpdateNotifier.updateChat("block", listPosition, chatId, null, SingleUserChatActivity.this.blockedStatus, "NO");
                            }
                        }else{
                            helper.showSnackbar(null,response.getMessage());
                        }
                    }
                }

                @Override
                public void onError(String error) {

                }
            });
        }

    }

    /**
     * Asks the server to clear the chat, then empties the local list, shows the empty templates
     * and hands the chat list a blank entry carrying the chat id.
     */
    private void clearChat(String str_chat_id) {
        if (NetworkUtil.isConnected(SingleUserChatActivity.this)) {
            BodyParameterClass putData = new BodyParameterClass(helper);
            putData.chat_id = str_chat_id;
            // Taken before the request, so the blank entry is stamped with the tap time.
            String currentTime = String.valueOf(helper.getCurrentTimeMillis());
            // All three templates return to the unselected chat_template1 background; a template
            // tap marks its own with chat_template2.
            template1Layout.setBackground(getResources().getDrawable(R.drawable.chat_template1));
            template2Layout.setBackground(getResources().getDrawable(R.drawable.chat_template1));
            template3Layout.setBackground(getResources().getDrawable(R.drawable.chat_template1));

            apiService.callApi(SingleUserChatActivity.this, "clear_chat", putData, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse response) {
                    if (response != null && response.getStatus() != null) {
                        if (response.getStatus() == 200) {

                            com.torritra.reponsemodels.List sentMessage = new com.torritra.reponsemodels.List();
                            Chat chat = new Chat();
                            // Uses a non-empty chat id from the response, otherwise the id passed
                            // in.
                            if (response.getData() != null && response.getData().getChat_id() != null && !response.getData().getChat_id().isEmpty()) {
                                chat.setId(response.getData().getChat_id());
                            } else {
                                chat.setId(str_chat_id);
                            }
                            chat.setEventId(helper.getPreference(Utility.EVENT_ID));
                            chat.setMessage("");
                            chat.setLastMessageAt(currentTime);
                            chat.setIsGroup("NO");
                            chat.setGroupAvatar("");
                            Sender sender = new Sender();
                            LastSender lastSender = new LastSender();
                            // One ProfilePictures object is shared by sender and lastSender,
                            // filled twice with the same values.
                            ProfilePictures profilePictures = new ProfilePictures();

                            sender.setId(helper.getPreference(Utility.USER_ID));
                            sender.setFirstName(helper.getPreference(Utility.FIRST_NAME));
                            sender.setLastName(helper.getPreference(Utility.LAST_NAME));
                            profilePictures.setThumb(helper.getPreference(Utility.PROFILE_THUMB));
                            profilePictures.setOrignal(helper.getPreference(Utility.PROFILE_ORIGINAL));
                            sender.setProfilePictures(profilePictures);


                            lastSender.setId(helper.getPreference(Utility.USER_ID));
                            lastSender.setFirstName(helper.getPreference(Utility.FIRST_NAME));
                            lastSender.setLastName(helper.getPreference(Utility.LAST_NAME));
                            profilePictures.setThumb(helper.getPreference(Utility.PROFILE_THUMB));
                            profilePictures.setOrignal(helper.getPreference(Utility.PROFILE_ORIGINAL));
                            lastSender.setProfilePictures(profilePictures);

                            //Add single participant for user
                            Participant p = new Participant();
                            ProfilePictures pp = new ProfilePictures();
                            p.setId(targetId);
                            p.setFirstName(firstName);
                            p.setLastName(lastName);
                            pp.setThumb(profileThumb);
                            pp.setOrignal(profileOriginalImage);
                            p.setProfilePictures(pp);

                            List<Participant> participants = new ArrayList<>();
                            participants.add(p);

                            chat.setLastSender(lastSender);
                            chat.setParticipants(participants);

                            sentMessage.setChat(chat);
                            sentMessage.setIsRead("YES");
                            sentMessage.setIs_blocked("NO");
                            sentMessage.setUnRead("0");
                            sentMessage.setSender(sender);
                            sentMessage.setInfo("");
                            sentMessage.setLocalCreatedAt(currentTime);
                            sentMessage.setMessageType("text");
                            sentMessage.setLastMessageAt(currentTime);

                            // The list is emptied and the empty-chat view with its templates is
                            // shown; the paging fields keep their values.
                            messages.clear();
                            loadMoreText.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            emptyChatLayout.setVisibility(View.VISIBLE);
                            chatRecycler.setVisibility(View.GONE);
                            chatScrollView.setVisibility(View.GONE);
                            typingLayout.setVisibility(View.GONE);


                            invalidateOptionsMenu();

                            if (chatUpdateNotifier!=null){
                                // The clearChat action passes blocked "NO" and a last flag of
                                // "YES", where the other updates from this screen pass "NO".
                                chatUpdateNotifier.updateChat("clearChat", listPosition, str_chat_id, sentMessage, "NO", "YES");

                            }

                        } else {
                            helper.showSnackbar(null,response.getMessage());
                        }
                    }
                }

                @Override
                public void onError(String error) {

                }
            });

        }
    }

    //Showing the soft-keyboard
    private void showKeyboard(final Activity activity) {
        // Shows the keyboard for whichever view has focus; callers request focus on the input
        // first, so that view is messageInput.
        View view = activity.getCurrentFocus();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }



    /**
     * Shows the typing row only for an applicationClassTyping event with status YES whose chat_id
     * matches chatId or whose target matches targetId. Any other event with data hides it.
     */
    @Override
    public void onTypingEvent(String event, JSONObject data) {
        // Views are touched only inside runOnUiThread, whatever thread calls this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (event.equalsIgnoreCase("applicationClassTyping")){
                    try{
                        if (data!=null){

                            if (data.has("status")){
                                if (data.getString("status").equalsIgnoreCase("YES")){
                                    if (data.has("chat_id") || data.has("target")){
                                        // Either id matching is enough, so a chat that still has
                                        // no id is matched by target.
                                        if (chatId.equalsIgnoreCase(data.getString("chat_id")) || targetId.equalsIgnoreCase(data.getString("target"))){
                                            typingLayout.setVisibility(View.VISIBLE);
                                            typingHidden = false;
                                            // With no adapter yet there is nothing to scroll, so
                                            // the runnable stops after showing the row.
                                            if (chatRecycler.getAdapter()==null){
                                                return;
                                            }

                                            chatRecycler.scrollToPosition(chatRecycler.getAdapter().getItemCount() - 1);
                                        }else{
                                            typingLayout.setVisibility(View.GONE);
                                            typingHidden = true;
                                        }
                                    }else{
                                        typingLayout.setVisibility(View.GONE);
                                        typingHidden = true;
                                    }
                                }else{if (data.has("chat_id") || data.has("target")){
                                    if (chatId.equalsIgnoreCase(data.getString("chat_id")) || targetId.equalsIgnoreCase(data.getString("target"))){
                                        typingLayout.setVisibility(View.GONE);
                                        typingHidden = true;
                                        if (chatRecycler.getAdapter()==null){
                                            return;
                                        }

                                        chatRecycler.scrollToPosition(chatRecycler.getAdapter().getItemCount() - 1);
                                    }else{
                                        typingLayout.setVisibility(View.GONE);
                                        typingHidden = true;
                                    }
                                }else{
                                    typingLayout.setVisibility(View.GONE);
                                    typingHidden = true;
                                }}
                            }else{
                                if (data.has("chat_id") || data.has("target")){
                                    if (chatId.equalsIgnoreCase(data.getString("chat_id")) || targetId.equalsIgnoreCase(data.getString("target"))){
                                        typingLayout.setVisibility(View.GONE);
                                        typingHidden = true;
                                        if (chatRecycler.getAdapter()==null){
                                            return;
                                        }

                                        chatRecycler.scrollToPosition(chatRecycler.getAdapter().getItemCount() - 1);

                                    }else{
                                        typingLayout.setVisibility(View.GONE);
                                        typingHidden = true;
                                    }
                                }else{
                                    typingLayout.setVisibility(View.GONE);
                                    typingHidden = true;
                                }
                            }

                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * For applicationClassOnline events the status toggles the online badge: YES shows it, and any
     * other value hides it. Data without a status changes nothing.
     */
    @Override
    public void onOnlineEvent(String event, JSONObject data) {
        if (event.equalsIgnoreCase("applicationClassOnline")){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (data.has("status")){
                        try{
                            if (data.getString("status").equalsIgnoreCase("YES")){
                                onlineLayout.setVisibility(View.VISIBLE);
                            }else{
                                onlineLayout.setVisibility(View.GONE);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    //Receive new messages
    @Override
    public void onMessageEvent(String event, JSONObject feed) {

        // Only events named applicationClass are handled; any other name is ignored.
        if (event.equalsIgnoreCase("applicationClass")) {

            String sender_id = "", chatID = "", messageBody = "", messageTime = "", messageUniqueId = "";
            if (feed != null) {
                // The fields are read in order inside one try, so a JSON error stops the reading
                // and leaves the later fields as empty strings.
                try {

                    // The chat id comes from response.chat._id when a response object exists,
                    // otherwise from the plain chat field.
                    if (feed.has("response")) {
                        JSONObject feedResponse = feed.getJSONObject("response");
                        if (feedResponse.has("chat")) {
                            JSONObject chat = feedResponse.getJSONObject("chat");
                            if (chat.has("_id")) {
                                chatID = chat.getString("_id");
                            }
                        }
                    } else {
                        if (feed.has("chat")) {
                            chatID = feed.getString("chat");
                        }
                    }

                    if (feed.has("sender")) {
                        JSONObject feedSender = feed.getJSONObject("sender");
                        if (feedSender.has("_id")) {
                            sender_id = feedSender.getString("_id");
                        }
                    }


                    if (feed.has("info")) {
                        messageBody = feed.getString("info");
                    }

                    if (feed.has("message_unique_id")) {
                        messageUniqueId = feed.getString("message_unique_id");
                    }

                    if (feed.has("localCreatedAt")) {
                        messageTime = feed.getString("localCreatedAt");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // The entry is built the same way as a sent one, with the feed's body and unique id.
            // Its local time is the device time on arrival, while the chat keeps the feed's time.
            com.torritra.reponsemodels.List receivedMessages = new com.torritra.reponsemodels.List();
            Chat chat = new Chat();
            chat.setId(chatID);
            chat.setEventId(helper.getPreference(Utility.EVENT_ID));
            chat.setMessage(messageBody);
            chat.setLastMessageAt(messageTime);
            chat.setIsGroup("NO");
            chat.setGroupAvatar("");
            Sender sender = new Sender();
            LastSender lastSender = new LastSender();
            ProfilePictures profilePictures = new ProfilePictures();

            if (sender_id != null) {
                sender.setId(sender_id);
            } else {
                sender.setId("");
            }


            // sender and lastSender are new objects, so these checks read back their own initial
            // values rather than anything from the feed; only sender's id comes from it.
            if (sender.getFirstName() != null) {
                sender.setFirstName(sender.getFirstName());
            } else {
                sender.setFirstName("");
            }


            if (sender.getLastName() != null) {
                sender.setLastName(sender.getLastName());
            } else {
                sender.setLastName("");
            }

            if (sender.getProfilePictures() != null) {
                if (sender.getProfilePictures().getThumb() != null) {
                    profilePictures.setThumb(sender.getProfilePictures().getThumb());
                } else {
                    profilePictures.setThumb("");
                }

                if (sender.getProfilePictures().getOrignal() != null) {
                    profilePictures.setOrignal(sender.getProfilePictures().getOrignal());
                } else {
                    profilePictures.setOrignal("");
                }
            }

            sender.setProfilePictures(profilePictures);


            if (lastSender.getId() != null) {
                lastSender.setId(lastSender.getId());
            } else {
                lastSender.setId("");
            }


            if (lastSender.getFirstName() != null) {
                lastSender.setFirstName(lastSender.getFirstName());
            } else {
                lastSender.setFirstName("");
            }


            if (lastSender.getLastName() != null) {
                lastSender.setLastName(lastSender.getLastName());
            } else {
                lastSender.setLastName("");
            }

            if (lastSender.getProfilePictures() != null) {
                if (lastSender.getProfilePictures().getThumb() != null) {
                    profilePictures.setThumb(lastSender.getProfilePictures().getThumb());
                } else {
                    profilePictures.setThumb("");
                }

                if (lastSender.getProfilePictures().getOrignal() != null) {
                    profilePictures.setOrignal(lastSender.getProfilePictures().getOrignal());
                } else {
                    profilePictures.setOrignal("");
                }
            }

            lastSender.setProfilePictures(profilePictures);

            //Add single participant for user
            Participant p = new Participant();
            ProfilePictures pp = new ProfilePictures();
            p.setId(targetId);
            p.setFirstName(firstName);
            p.setLastName(lastName);
            pp.setThumb(profileThumb);
            pp.setOrignal(profileOriginalImage);
            p.setProfilePictures(pp);

            List<Participant> participants = new ArrayList<>();
            participants.add(p);

            chat.setLastSender(lastSender);
            chat.setParticipants(participants);

            receivedMessages.setChat(chat);
            receivedMessages.setIsRead("YES");
            receivedMessages.setIs_blocked("NO");
            receivedMessages.setUnRead("0");
            receivedMessages.setSender(sender);
            receivedMessages.setInfo(messageBody);
            receivedMessages.setLocalCreatedAt(String.valueOf(helper.getCurrentTimeMillis()));
            receivedMessages.setMessageType("text");
            receivedMessages.setLastMessageAt(String.valueOf(helper.getCurrentTimeMillis()));
            receivedMessages.setMessageUniqueId(messageUniqueId);

            // Accepted when the sender is the other user or the chat id matches. For a new chat
            // with an empty chatId, a message from targetId is still accepted.
            if (sender_id.equalsIgnoreCase(targetId) || chatID.equalsIgnoreCase(chatId)) {
                // Only a message of this chat sets the current chat id, which a new chat lacks.
                if (!chatID.isEmpty())
                    apiService.setCurrentChatId(chatID);
                final String uniqueId = messageUniqueId;
                // The list, adapter, scroll position and visibility changes are applied on the UI
                // thread, because socket callbacks can arrive on another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                // For chat type 5 the new entry is compared only with the last entry's unique id,
                // so only a repeat of the newest message is dropped.
                if (chatType.equalsIgnoreCase("5")) {
                    boolean isToAdd = true;
                    if (messages.size() > 0 && messages.get(messages.size() - 1) != null) {
                        if (messages.get(messages.size() - 1).getMessageUniqueId() != null && messages.get(messages.size() - 1).getMessageUniqueId().equalsIgnoreCase(uniqueId)) {
                            isToAdd = false;
                        } else {
                            isToAdd = true;
                        }
                    }

                    if (isToAdd) {
                        messages.add(receivedMessages);
                    }
                } else {

                    messages.add(receivedMessages);

                }

                invalidateOptionsMenu();

                        if (chatAdapter == null) {
                            chatAdapter = new ChatMessageAdapter(SingleUserChatActivity.this, messages);
                            chatRecycler.setAdapter(chatAdapter);
                            if (chatRecycler.getAdapter().getItemCount() > 0) {
                                chatRecycler.scrollToPosition(chatRecycler.getAdapter().getItemCount() - 1);
                            }
                        } else {
                            chatAdapter.notifyDataSetChanged();
                            if (chatRecycler.getAdapter().getItemCount() > 0) {
                                chatRecycler.scrollToPosition(chatRecycler.getAdapter().getItemCount() - 1);
                            }
                        }

                        isLoadingMore = false;

                        // Any accepted message leaves the list view showing and hides the typing
                        // row and the empty templates.
                        typingLayout.setVisibility(View.GONE);
                        chatScrollView.setVisibility(View.GONE);
                        chatRecycler.setVisibility(View.VISIBLE);
                        emptyChatLayout.setVisibility(View.GONE);

                    }
                });
            }


        }

    }

    /**
     * Reports the unread count and clears the open-chat state, then either replaces the task with
     * the main screen or goes back normally.
     */
    @Override
    public void onBackPressed() {

        if (chatUpdateNotifier !=null){
            chatUpdateNotifier.updateChat("unread_count", listPosition, chatId, null, blockedStatus, "NO");
        }
        apiService.setChatScreenOpen(false);
        apiService.setCurrentChatId("");

        ChatApplication application = (ChatApplication) getApplication();

        // The local cameFrom shadows the field; it holds the root activity name that the
        // application reports for this class.
        String cameFrom = application.getRootActivityName(SingleUserChatActivity.class.getName());

        // When that name is this class, every activity of the task affinity is finished and
        // MainActivityWithSidePanel is started, so back lands on the main screen.
        if (cameFrom.equalsIgnoreCase(SingleUserChatActivity.class.getName())) {
            this.finishAffinity();
            Intent i = new Intent(this, MainActivityWithSidePanel.class);

            startActivity(i);
        } else {
            super.onBackPressed();
            overridePendingTransition(0, R.anim.slide_close);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ivSendMessage:

                // After a failed first load, the send button only retries that load, and only when
                // no load runs and currentPage is still 0; the typed text stays.
                if (hasLoadError){
                    if (!isLoading && currentPage==0){
                        currentPage = 0;
                        loadMessages(currentPage,targetId,chatId);
                    }

                    return;
                }

                // While a load runs, the tap is remembered, and a successful page 0 replays it.
                if (isLoading){

                    pendingSend = true;
                    return;
                }else{
                    pendingSend = false;
                }

                if (!messageInput.getText().toString().trim().equalsIgnoreCase("")) {

                    // The button is disabled during the send and its grey filter is replaced by
                    // textLight1 at once. Clearing the input at the end keeps it disabled through
                    // the text watcher.
                    sendButton.setClickable(false);
                    sendButton.setColorFilter(getResources().getColor(R.color.grey_disabled_chat), PorterDuff.Mode.SRC_IN);
                    sendButton.setEnabled(false);

                    sendButton.setColorFilter(getResources().getColor(R.color.textLight1));
                    // Show the outgoing message locally before it is sent
                    String currentTime = String.valueOf(helper.getCurrentTimeMillis());
                    com.torritra.reponsemodels.List sentMessage = new com.torritra.reponsemodels.List();
                    Chat chat = new Chat();
                    // chatId may be empty for a new chat; sendMessage sets the id on this same
                    // Chat once the server answers.
                    chat.setId(chatId);
                    chat.setEventId(helper.getPreference(Utility.EVENT_ID));
                    chat.setMessage(messageInput.getText().toString().trim());
                    chat.setLastMessageAt(currentTime);
                    chat.setIsGroup("NO");
                    chat.setGroupAvatar("");
                    Sender sender = new Sender();
                    LastSender lastSender = new LastSender();
                    ProfilePictures profilePictures = new ProfilePictures();

                    sender.setId(helper.getPreference(Utility.USER_ID));
                    sender.setFirstName(helper.getPreference(Utility.FIRST_NAME));
                    sender.setLastName(helper.getPreference(Utility.LAST_NAME));
                    profilePictures.setThumb(helper.getPreference(Utility.PROFILE_THUMB));
                    profilePictures.setOrignal(helper.getPreference(Utility.PROFILE_ORIGINAL));
                    sender.setProfilePictures(profilePictures);


                    lastSender.setId(helper.getPreference(Utility.USER_ID));
                    lastSender.setFirstName(helper.getPreference(Utility.FIRST_NAME));
                    lastSender.setLastName(helper.getPreference(Utility.LAST_NAME));
                    profilePictures.setThumb(helper.getPreference(Utility.PROFILE_THUMB));
                    profilePictures.setOrignal(helper.getPreference(Utility.PROFILE_ORIGINAL));
                    lastSender.setProfilePictures(profilePictures);

                    //Add single participant for user
                    Participant p = new Participant();
                    ProfilePictures pp = new ProfilePictures();
                    p.setId(targetId);
                    p.setFirstName(firstName);
                    p.setLastName(lastName);
                    pp.setThumb(profileThumb);
                    pp.setOrignal(profileOriginalImage);
                    p.setProfilePictures(pp);

                    List<Participant> participants = new ArrayList<>();
                    participants.add(p);

                    chat.setLastSender(lastSender);
                    chat.setParticipants(participants);

                    sentMessage.setChat(chat);
                    sentMessage.setIsRead("YES");
                    sentMessage.setIs_blocked("NO");
                    sentMessage.setUnRead("0");
                    sentMessage.setSender(sender);
                    sentMessage.setInfo(messageInput.getText().toString().trim());
                    sentMessage.setLocalCreatedAt(currentTime);
                    sentMessage.setMessageType("text");
                    sentMessage.setLastMessageAt(currentTime);
                    // Appended at the end, since the list is kept oldest first.
                    messages.add(sentMessage);

                    if (chatAdapter == null) {
                        chatAdapter = new ChatMessageAdapter(SingleUserChatActivity.this, messages);
                        chatRecycler.setAdapter(chatAdapter);
                        chatRecycler.scrollToPosition(chatRecycler.getAdapter().getItemCount() - 1);
                    } else {
                        chatAdapter.notifyDataSetChanged();
                        chatRecycler.scrollToPosition(chatRecycler.getAdapter().getItemCount() - 1);
                    }

                    typingLayout.setVisibility(View.GONE);
                    loadMoreText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    emptyChatLayout.setVisibility(View.GONE);
                    chatRecycler.setVisibility(View.VISIBLE);
                    chatScrollView.setVisibility(View.GONE);

                    if (chatUpdateNotifier!=null){
                        // The chat list gets the new message at once with the singleChat action,
                        // before the server replies.
                        chatUpdateNotifier.updateChat("singleChat", listPosition, chatId, sentMessage, "NO", "NO");

                    }


                    // Reads the input before it is cleared below; the send time doubles as the
                    // message unique id.
                    sendMessage(targetId, chatId, messageInput.getText().toString().trim(),currentTime,chat);

                    messageInput.setText("");
                }
                break;

            case R.id.linearTemplate1:

                // Templates only fill the input and never send. While the user is blocked the tap
                // shows the block notice; in a restricted chat it shows the restriction text.
                if (blockedStatus.equalsIgnoreCase("NO")) {
                    if (canMessage.equalsIgnoreCase("YES")) {
                        // setBackground exists from API 16, hence the check.
                        if (Build.VERSION.SDK_INT >= 16) {
                            template1Layout.setBackground(getResources().getDrawable(R.drawable.chat_template2));
                            template2Layout.setBackground(getResources().getDrawable(R.drawable.chat_template1));
                            template3Layout.setBackground(getResources().getDrawable(R.drawable.chat_template1));
                        }
                        messageInput.setText(template1Text.getText().toString());
                        messageInput.requestFocus();
                        // Puts the cursor at the end so typing continues after the template text.
                        messageInput.setSelection(messageInput.getText().length());
                        showKeyboard(SingleUserChatActivity.this);
                    } else {
                        helper.showSnackbar(null, restrictionMessage);
                    }
                } else {
                    helper.showSnackbar(null, getResources().getString(R.string.you_have_blocked_this_user));
                }
                break;
            case R.id.linearTemplate2:
                if (blockedStatus.equalsIgnoreCase("NO")) {
                    if (canMessage.equalsIgnoreCase("YES")) {
                        if (Build.VERSION.SDK_INT >= 16) {
                            template2Layout.setBackground(getResources().getDrawable(R.drawable.chat_template2));
                            template1Layout.setBackground(getResources().getDrawable(R.drawable.chat_template1));
                            template3Layout.setBackground(getResources().getDrawable(R.drawable.chat_template1));
                        }
                        messageInput.setText(template2Text.getText().toString());
                        messageInput.requestFocus();
                        messageInput.setSelection(messageInput.getText().length());
                        showKeyboard(SingleUserChatActivity.this);
                    } else {
                        helper.showSnackbar(null, restrictionMessage);
                    }
                } else {
                    helper.showSnackbar(null, getResources().getString(R.string.you_have_blocked_this_user));
                }
                break;
            case R.id.linearTemplate3:
                if (blockedStatus.equalsIgnoreCase("NO")) {
                    if (canMessage.equalsIgnoreCase("YES")) {
                        if (Build.VERSION.SDK_INT >= 16) {
                            template3Layout.setBackground(getResources().getDrawable(R.drawable.chat_template2));
                            template2Layout.setBackground(getResources().getDrawable(R.drawable.chat_template1));
                            template1Layout.setBackground(getResources().getDrawable(R.drawable.chat_template1));
                        }
                        messageInput.setText(template3Text.getText().toString());
                        messageInput.requestFocus();
                        messageInput.setSelection(messageInput.getText().length());
                        showKeyboard(SingleUserChatActivity.this);
                    } else {
                        helper.showSnackbar(null, restrictionMessage);
                    }
                } else {
                    helper.showSnackbar(null, getResources().getString(R.string.you_have_blocked_this_user));
                }
                break;
            case R.id.toolbar_image:
            case R.id.toolbar_title:
                // The profile screen gets the full image URL rather than the thumb name.
                Intent i = new Intent(this, AttendeeProfileActivity.class);
                i.putExtra("cameFrom", "chatScreen");
                i.putExtra("name", userName);
                i.putExtra("designation", designation);
                i.putExtra("organisation", organisation);
                i.putExtra("profileImg", profileImageUrl);
                i.putExtra("targetId", targetId);
                i.putExtra("position", listPosition);
                startActivity(i);
                break;
            case R.id.tvLoadMore:
                // Requests currentPage, which is already past the last loaded page; the progress
                // bar is hidden again by the scroll listener or the response.
                progressBar.setVisibility(View.VISIBLE);
                loadMoreText.setVisibility(View.GONE);
                loadMessages(currentPage, targetId, chatId);
                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Called again after each invalidateOptionsMenu, so the titles and visibility follow the
        // current chatId, list and block state.
        getMenuInflater().inflate(R.menu.menu_chat, menu);

        MenuItem blockMenuItem = menu.findItem(R.id.block_user);

        // Clear chat visibility is decided only while no chat id is known; once an id exists, the
        // item keeps the visibility the inflated menu gives it.
        if (chatId.equalsIgnoreCase("")){
            // 0 messages, so hide clear chat button
            if (messages.size()==0){
                menu.findItem(R.id.clear_chat).setVisible(false); //Clear chat
            }else{
                menu.findItem(R.id.clear_chat).setVisible(true);
            }

            if (blockedStatus.equalsIgnoreCase("YES")) {
                blockMenuItem.setTitle(getResources().getString(R.string.unblock_));
            } else {
                blockMenuItem.setTitle(getResources().getString(R.string.block_));
            }
        }else{
            if (blockedStatus.equalsIgnoreCase("YES")) {
                blockMenuItem.setTitle(getResources().getString(R.string.unblock));
            } else {
                blockMenuItem.setTitle(getResources().getString(R.string.block_));
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.block_user:
                // Offline taps only show a snackbar on the content root.
                if (!NetworkUtil.isConnected(appContext)) {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(viewGroup,getResources().getString(R.string.internet_err));
                } else {

                    // The confirmation reuses the delete-post dialog layout, full screen on a
                    // transparent background.
                    final Dialog dialog = new Dialog(SingleUserChatActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.alert_delete_post);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                    TextView PostDeleteTitle, PostDeleteText;
                    Button btnCancel, btnOne;


                    PostDeleteTitle = dialog.findViewById(R.id.tvAlertTitle);
                    PostDeleteText = dialog.findViewById(R.id.tvAlertInfo);
                    btnCancel = dialog.findViewById(R.id.btnCancelDelete); //neg btn
                    btnOne = dialog.findViewById(R.id.btnDeletePost); //pos btn

                    btnOne.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                    btnCancel.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));

                    // The wording follows the current state: unblock texts when blocked, block
                    // texts otherwise.
                    if (blockedStatus.equalsIgnoreCase("YES")){
                        PostDeleteTitle.setText(getResources().getString(R.string.unblock_user,firstName));
                        PostDeleteText.setText(getResources().getString(R.string.will_be_able_to_send_msg,firstName));
                        btnOne.setText(getResources().getString(R.string.unblock));
                    }else{
                        PostDeleteTitle.setText(getResources().getString(R.string.block_alert_title,firstName));
                        PostDeleteText.setText(getResources().getString(R.string.block_alert_msg,firstName));
                        btnOne.setText(getResources().getString(R.string.block));
                    }

                    btnOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The tapped item is passed on so blockUser can retitle it after
                            // success.
                            blockUser(targetId,blockedStatus,menuItem);
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });


                }
                break;


            case R.id.clear_chat:
                if (!NetworkUtil.isConnected(appContext)) {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(viewGroup,getResources().getString(R.string.internet_err));
                } else {

                    final Dialog dialog = new Dialog(SingleUserChatActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.alert_delete_post);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                    TextView PostDeleteTitle, PostDeleteText;
                    Button btnCancel, btnOne;


                    PostDeleteTitle = dialog.findViewById(R.id.tvAlertTitle);
                    PostDeleteText = dialog.findViewById(R.id.tvAlertInfo);
                    btnCancel = dialog.findViewById(R.id.btnCancelDelete); //neg btn
                    btnOne = dialog.findViewById(R.id.btnDeletePost); //pos btn

                    btnOne.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                    btnCancel.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));

                    PostDeleteTitle.setText(getResources().getString(R.string.clear_chat_with,firstName));
                    PostDeleteText.setText(getResources().getString(R.string.clear_chat_with_warning));
                    btnOne.setText(getResources().getString(R.string.clear));


                    btnOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // chatId is read when the user confirms, so an id learned in the
                            // meantime is used.
                            clearChat(chatId);
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                break;

        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The locale is applied again on every resume.
        LocaleHelper.setLocale(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each static reference is cleared only if it still points here, so a chat screen opened
        // later keeps its own registration.
        if (typingListener == this) typingListener = null;
        if (onlineListener == this) onlineListener = null;
        if (messageListener == this) messageListener = null;
        // Interrupting ends the dot thread at its next sleep.
        if (blinkThread != null) blinkThread.interrupt();
    }
}
