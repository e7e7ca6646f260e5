/*
 * Combines a keyboard, a toolbar, an edit bar and a clipboard history list into one layout, and
 * sends the inner keyboard's events to a single outer listener. The toolbar's lock state shows or
 * hides the edit bar. When the toolbar is unlocked, finished edit-bar text is encrypted before it
 * is handed on. One second after construction the view starts watching the system clipboard. For
 * each text clip that SafetyTool.decrypt turns into a different non-null string, it saves the
 * result at the head of a JSON history of up to 10 entries in KvStore and raises a red-dot flag.
 * Two KvStore keys carry this state across view instances: "unSigmClipContentChcheKey" holds the
 * history JSON and "isNeedShowCLipBroadRedCircle" holds the flag.
 */
package com.belvebex.trime;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.belvebex.trime.clipboard.ClipCacheData;
import com.belvebex.trime.clipboard.KMClipboardContent;

import java.util.ArrayList;
import java.util.List;

import prirovo.SafetyTool;
import prirovo.util.KvStore;

public class KMKeyboardView extends RelativeLayout{

    private KeyboardView mKeyboardView;
    private KMKeybordToolBar kmKeybordToolBar;
    private KMKeybordEditBar kmKeybordEditBar;
    private KMClipboardContent clipboardContentView;

    private Context context;
    private ClipboardManager clipboardManager;
    private ClipboardManager.OnPrimaryClipChangedListener clipChangedListener;

    private KMKeyboardViewActionListener keyboardViewActionListener;

    public KMKeyboardView(Context context) {
        super(context);
        init(context);
    }

    public KMKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KMKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Registers the clipboard listener. It must run after init has looked up clipboardContentView,
     * because the callback reads that view's visibility. When the list is open, the callback
     * reloads it so a new entry appears at once; when the list is closed, only the red dot
     * changes.
     */
    private void clipboardManager() {
        // 获取剪贴板管理器：
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            public void onPrimaryClipChanged() {
                Log.i("KMKeyboardView","onPrimaryClipChanged>>>>>");
                updateClipboardRedCircleState();
                if (clipboardContentView.getVisibility()==VISIBLE){
                    clipboardContentView.loadFromCache();
                }
            }
        };
        clipboardManager.addPrimaryClipChangedListener(clipChangedListener);
    }

    /**
     * A view taken out of its window is discarded (the service makes a new one), so it stops
     * listening to the clipboard.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is null when the view is detached before the delayed registration has run,
        // and then there is nothing to remove.
        if (clipChangedListener != null) {
            clipboardManager.removePrimaryClipChangedListener(clipChangedListener);
        }
    }

    private KMClipboardContent.OnClearClipboardListener getClipboardContentListener() {

        return new KMClipboardContent.OnClearClipboardListener() {

            @Override
            public void onClearClipboardClick() {
                if (clipboardManager != null){
                    // clearPrimaryClip exists only from API 28 (P); older systems overwrite the
                    // clip with an empty plain-text clip instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        clipboardManager.clearPrimaryClip();
                    } else {
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(null,null));
                    }
                }

                // An empty string counts as "no history" in updateClipboardRedCircleState, so this
                // wipes the saved list as well as the system clip.
                KvStore.putString("unSigmClipContentChcheKey","");
            }
        };
    }

    /**
     * Returns null when there is no manager, no clip, or when the first item has no text; only
     * item 0 of a multi-item clip is read.
     */
    private String getClipboardContentStr() {
        String clipboardContent = null;
        if (clipboardManager != null) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null) {
                ClipData.Item item = clipData.getItemAt(0);
                // non-text clips (e.g. images or URIs) have no text
                if (item != null && item.getText() != null) {
                    clipboardContent = item.getText().toString();
                }
            }
        }

        return clipboardContent;
    }

    /**
     * Each callback forwards to keyboardViewActionListener unchanged, so key events are dropped
     * until setKeyboardViewActionListener is called.
     */
    private KeyboardView.OnKeyboardActionListener getKeyboardActionListener() {

        return new KeyboardView.OnKeyboardActionListener() {
            @Override public void onKey(int primaryCode, int keyCode) {
                if (keyboardViewActionListener!=null){
                    keyboardViewActionListener.onKey(primaryCode,keyCode);
                }
            }

            @Override public void onPress(int primaryCode) {
                if (keyboardViewActionListener!=null){
                    keyboardViewActionListener.onPress(primaryCode);
                }
            }

            @Override public void onRelease(int primaryCode) {
                if (keyboardViewActionListener!=null){
                    keyboardViewActionListener.onRelease(primaryCode);
                }
            }

            @Override public void onText(CharSequence text) {
                if (keyboardViewActionListener!=null){
                    keyboardViewActionListener.onText(text);
                }
            }

            @Override public void swipeDown() {
                if (keyboardViewActionListener!=null){
                    keyboardViewActionListener.swipeDown();
                }
            }

            @Override public void swipeLeft() {
                if (keyboardViewActionListener!=null){
                    keyboardViewActionListener.swipeLeft();
                }
            }

            @Override public void swipeRight() {
                if (keyboardViewActionListener!=null){
                    keyboardViewActionListener.swipeRight();
                }
            }

            @Override
            public void onEvent(Event event) {
                if (keyboardViewActionListener!=null){
                    keyboardViewActionListener.onEvent(event);
                }
            }

            @Override public void swipeUp() {
                if (keyboardViewActionListener!=null){
                    keyboardViewActionListener.swipeUp();
                }
            }
        };
    }

    private KMKeybordToolBar.KMKeyBoardToolBarListener getToolBarListener() {

        return new KMKeybordToolBar.KMKeyBoardToolBarListener() {

            @Override
            public void onLockStateChange(boolean isLocked) {
                // Locked hides the edit bar. Unlocking shows it and focuses its field, unless the
                // field is already focused.
                kmKeybordEditBar.setVisibility(isLocked ? GONE : VISIBLE);
                if (!isLocked && !kmKeybordEditBar.isInputTextFocuse()) {
                    kmKeybordEditBar.inputEtRequestFoucuse();
                }
            }

            @Override
            public void onClicpboardClick(boolean isShowClipboardContent) {
                if (isShowClipboardContent){
                    // Makes the edit field unfocusable, which drops its focus. Otherwise a focused
                    // field would sit beside the open clipboard list, and focusing it again is
                    // what closes the list.
                    kmKeybordEditBar.inputEtUnFocuse();

                    clipboardContentView.setVisibility(VISIBLE);

                    // Opening the list counts as seeing new entries, so the persisted red-dot flag
                    // is cleared.
                    KvStore.putBoolean("isNeedShowCLipBroadRedCircle",false);

                    clipboardContentView.loadFromCache();
                }else{
                    clipboardContentView.setVisibility(GONE);
                }
            }

            @Override public void onBtnShrinkClick() {
                if (keyboardViewActionListener!=null){
                    keyboardViewActionListener.onToolBarShrinkClick();
                }
            }
        };
    }

    /**
     * Child views are looked up before any listener is wired, since the listeners refer to them.
     */
    private void init(Context context) {

        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.km_keyboard_view, this);
        mKeyboardView = view.findViewById(R.id.keyboardView);
        kmKeybordToolBar = view.findViewById(R.id.kmToolBar);
        kmKeybordEditBar = view.findViewById(R.id.kmEditBar);
        clipboardContentView = view.findViewById(R.id.clipboardContentView);

        clipboardContentView.setClipboardContentListener(getClipboardContentListener());

        mKeyboardView.setOnKeyboardActionListener(getKeyboardActionListener());
        kmKeybordToolBar.setToolBarListener(getToolBarListener());

        kmKeybordEditBar.setListener(new KMKeybordEditBar.KMKeybordEditBarListener() {
            @Override
            public void onEditTextFinished(String text) {
                if (keyboardViewActionListener != null){

                    // Encryption happens only while the toolbar is unlocked; in the locked state
                    // the edit bar is hidden, and any text is passed on as typed.
                    if (kmKeybordToolBar != null && !kmKeybordToolBar.isLocked()) {
                        text = SafetyTool.instance.encrypt(text);
                    }

                    keyboardViewActionListener.onToolBarEditTextFinished(text);
                }
            }

            @Override
            public void onInputEtChangeFocused() {
                // Focusing the field closes an open clipboard list through the toolbar, which
                // calls back onClicpboardClick(false) and hides clipboardContentView.
                if (clipboardContentView.getVisibility() == VISIBLE){
                    kmKeybordToolBar.setClipboardContentVisiable(false);
                }
            }
        });

        // A flag left by an earlier instance shows the red dot on this toolbar. The flag is then
        // reset straight away, so it shows in one new instance only.
        if (KvStore.getBoolean("isNeedShowCLipBroadRedCircle")){

            KvStore.putBoolean("isNeedShowCLipBroadRedCircle",false);
            if (kmKeybordToolBar != null) {
                kmKeybordToolBar.setClipRedCircleVisiable(true);
            }
        }

        // Clipboard watching starts 1000 ms after construction, not at once.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                clipboardManager();
            }
        },1000);

    }

    /**
     * Reads the current clip and decrypts it. A clip is recorded only when the result is non-null
     * and differs from the raw text, so text that decrypt returns unchanged is ignored.
     */
    private void updateClipboardRedCircleState() {

        String sourceText = getClipboardContentStr();
        String text = SafetyTool.instance.decrypt(sourceText);

        if (text !=null && !text.equals(sourceText)) {

            // The red dot is raised only while the list is hidden; an open list is reloaded by the
            // clipboard callback instead.
            if (clipboardContentView.getVisibility() != VISIBLE){
                KvStore.putBoolean("isNeedShowCLipBroadRedCircle",true);
                if (kmKeybordToolBar != null) {
                    kmKeybordToolBar.setClipRedCircleVisiable(true);
                }
            }

            String jsonString = KvStore.getString("unSigmClipContentChcheKey");
            ClipCacheData oldClipCacheData = null;
            List<String> oldClipCacheDatas = new ArrayList<String>();
            if(jsonString != null && jsonString.length() > 0){
                oldClipCacheData = new Gson().fromJson(jsonString,ClipCacheData.class);
            }

            // 避免重复添加
            if (oldClipCacheData != null && oldClipCacheData.getClipCacheDatas() != null) {
                oldClipCacheDatas = oldClipCacheData.getClipCacheDatas();
                if(text.equals(oldClipCacheDatas.get(0))){
                    return;
                }
            } else {
                oldClipCacheData = new ClipCacheData();
                oldClipCacheData.setClipCacheDatas(oldClipCacheDatas);
            }

            // New entries go to index 0. For example, 10 saved entries plus one new makes 11, and
            // subList(0,10) keeps the newest 10 and drops the oldest.
            oldClipCacheDatas.add(0,text);
            oldClipCacheData.setClipCacheDatas(oldClipCacheDatas.size() > 10 ? oldClipCacheDatas.subList(0,10) : oldClipCacheDatas);
            String unSigmClipContentChcheString = new Gson().toJson(oldClipCacheData);
            KvStore.putString("unSigmClipContentChcheKey",unSigmClipContentChcheString);
        }
    }

    public void closing() {
        mKeyboardView.closing();
    }

    public EditText getInputEditText(){
         if (kmKeybordEditBar != null) {
             return kmKeybordEditBar.getInputEditText();
         }
         return null;
    }

    public void invalidateAllKeys(){

        if (mKeyboardView != null) {
            mKeyboardView.invalidateAllKeys();
        }
    }

    public void invalidateComposingKeys(){

        if (mKeyboardView != null) {
            mKeyboardView.invalidateComposingKeys();
        }
    }

    public boolean isCapsOn() {

        // Reports false rather than failing when the keyboard view is missing.
        return mKeyboardView == null ? false : mKeyboardView.isCapsOn();
    }

    public boolean isInputTextFocuse(){

        return kmKeybordEditBar != null && kmKeybordEditBar.isInputTextFocuse();
    }

    public boolean isShifted() {
        return mKeyboardView == null ? false : mKeyboardView.isShifted();
    }

    public void resetKeyboard () {
        if (mKeyboardView != null) {
            // The key-hint display follows the negated Rime option "_hide_key_hint", and it is set
            // before reset.
            mKeyboardView.setShowHint(!Rime.getOption("_hide_key_hint"));
            mKeyboardView.reset(context);
        }
    }

    public void setKeyboard(Keyboard keyboard){
        if (mKeyboardView != null && keyboard != null) {
            mKeyboardView.setKeyboard(keyboard);
        }
    }

    public void setKeyboardViewActionListener(KMKeyboardViewActionListener keyboardViewActionListener) {
        this.keyboardViewActionListener = keyboardViewActionListener;
    }

    public void setShifted(boolean b, boolean preview) {
        if (mKeyboardView != null) {
            mKeyboardView.setShifted(b,preview);
        }
    }

    public void setShowHint(boolean hidden) {
        if (mKeyboardView != null) {
            // The argument is negated, so passing true turns hints off on the inner keyboard.
            mKeyboardView.setShowHint(!hidden);
        }
    }

    public void setTextOnInputEditText(String s, int keyCode){

        // Null text is ignored but for delete and space; otherwise the edit bar decides from
        // keyCode what to do.
        if (s == null && keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_SPACE) {
            return;
        }

        kmKeybordEditBar.setTextOnInputEditText(s,keyCode);
    }

    /**
     * Implemented by the owner of this view. It receives the raw keyboard callbacks, plus the
     * finished edit-bar text (already encrypted when unlocked) and the toolbar's shrink click.
     */
    public interface KMKeyboardViewActionListener {

        public void onKey(int primaryCode, int keyCode);
        public  void onPress(int primaryCode);
        public void onEvent(Event event);
        public  void onRelease(int primaryCode);
        public  void onText(CharSequence text);

        public void onToolBarEditTextFinished(String text);

        public void onToolBarShrinkClick();

        public  void swipeDown();
        public  void swipeLeft();
        public  void swipeRight();
        public  void swipeUp();
    }
}
