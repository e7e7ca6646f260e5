/*
 * A toolbar with logo, clipboard, lock and shrink buttons. It holds the lock state, which starts
 * locked, and whether the clipboard list is shown, and it reports both through one listener. The
 * clipboard and lock buttons work only once SafetyTool has a secret; without one they show a toast
 * and change nothing. The logo, lock and shrink buttons each close the clipboard list before doing
 * their own action.
 */
package com.belvebex.trime;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import prirovo.SafetyTool;
import prirovo.page.home.HomeActivity;

public class KMKeybordToolBar extends LinearLayout{

    private Context mContext;
    private ImageButton btnLogo;
    private ImageButton btnClipboard;
    private ImageButton btnLock;
    private ImageButton btnShrink;

    private RelativeLayout rlClipboard;
    private RelativeLayout rlLock;

    private ImageView imgRedpot;

    private boolean isLocked = true;
    private boolean isShowClipboardContent = false;

    private KMKeyBoardToolBarListener toolBarListener;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnLogo:
                    // The clipboard list is closed before the home activity is opened.
                    setClipboardContentVisiable(false);
                    goToPrefActivity();
                    break;
                case R.id.btnClipboard:
                    if (SafetyTool.instance.hasSecret()){
                        // Pressing the clipboard button hides the red dot and flips the list
                        // between shown and hidden.
                        setClipRedCircleVisiable(false);
                        setClipboardContentVisiable(!isShowClipboardContent);
                    }else { //如果没初始化密钥，不允许使用剪贴板
                        Toast.makeText(mContext,"请先初始化密钥！",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btnLock:

                    if (SafetyTool.instance.hasSecret()){
                        // The list is closed first, so the listener hears onClicpboardClick(false)
                        // before onLockStateChange.
                        setClipboardContentVisiable(false);
                        setLockState();
                        if (isShowClipboardContent) {
                            isShowClipboardContent = false;
                            if (toolBarListener != null) {
                                toolBarListener.onClicpboardClick(isShowClipboardContent);
                            }
                        }
                    }else { //如果没初始化密钥，不允许使用加密开关
                        Toast.makeText(mContext,"请先初始化密钥！",Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.btnShrink:

                    // The list is closed, so the listener is told it is hidden before
                    // onBtnShrinkClick.
                    setClipboardContentVisiable(false);
                    if (toolBarListener != null){
                        toolBarListener.onBtnShrinkClick();
                    }
                    break;
            }
        }
    };

    /**
     * Selected function for selectFunction: 0 means none, 1 the clipboard item and 2 the lock
     * item.
     */
    private int currentSelectedFunction = 0;

    public KMKeybordToolBar(Context context) {
        super(context);
        init(context);
    }

    public KMKeybordToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KMKeybordToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void dismissKeyboard() {
    }

    private void goToPrefActivity() {
        Intent intent = new Intent(mContext, HomeActivity.class);
        // NEW_TASK allows the activity to start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void init(Context context) {

        this.mContext = context;

        View view = LayoutInflater.from(mContext).inflate(R.layout.km_keyboard_toolbar,this);

        rlClipboard = view.findViewById(R.id.rlClipboard);
        rlLock = view.findViewById(R.id.rlLock);

        btnLogo = view.findViewById(R.id.btnLogo);
        btnClipboard = view.findViewById(R.id.btnClipboard);
        imgRedpot = view.findViewById(R.id.imgRedpot);
        btnLock = view.findViewById(R.id.btnLock);
        btnShrink = view.findViewById(R.id.btnShrink);

        btnLogo.setOnClickListener(onClickListener);
        btnClipboard.setOnClickListener(onClickListener);
        btnLock.setOnClickListener(onClickListener);
        btnClipboard.setOnClickListener(onClickListener);
        btnShrink.setOnClickListener(onClickListener);
    }

    /**
     * Picking the function that is already selected switches it off. For example, selecting 1
     * twice goes 0 → 1 → 0. Only the selected item gets the grey background.
     */
    private void selectFunction(int function) {
        if(currentSelectedFunction == function) {
            currentSelectedFunction = 0;
        } else {
            currentSelectedFunction = function;
        }

        switch (currentSelectedFunction) {
            case 1:
                rlClipboard.setBackgroundColor(Color.rgb(210,214,216));
                rlLock.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 2:
                rlLock.setBackgroundColor(Color.rgb(210,214,216));
                rlClipboard.setBackgroundColor(Color.TRANSPARENT);
                break;
            default:
                rlLock.setBackgroundColor(Color.TRANSPARENT);
                rlClipboard.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void setLockState () {

        // Toggles the lock, swaps the icon to match, and then reports the new state.
        isLocked = !isLocked;
        btnLock.setImageResource(isLocked ? R.drawable.toolbar_lock : R.drawable.toolbar_unlock);

        if(toolBarListener != null){
            toolBarListener.onLockStateChange(isLocked);
        }
    }

    public boolean isLocked () {
        return isLocked;
    }

    public void setClipRedCircleVisiable(boolean isShow) {
        if(imgRedpot == null){
            return;
        }
        // INVISIBLE keeps the dot's layout space, so the toolbar does not shift when it appears.
        imgRedpot.setVisibility(isShow ? VISIBLE:INVISIBLE);
    }

    /**
     * Always notifies the listener, even when the state has not changed; the background colour
     * shows whether the list is open.
     */
    public void setClipboardContentVisiable(boolean isShowClipboardContent) {
        this.isShowClipboardContent = isShowClipboardContent;
        rlClipboard.setBackgroundColor(isShowClipboardContent ?Color.parseColor("#ECEFF0"):Color.TRANSPARENT);
        if (toolBarListener != null){
            toolBarListener.onClicpboardClick(this.isShowClipboardContent);
        }
    }

    public void setToolBarListener(KMKeyBoardToolBarListener toolBarListener) {
        this.toolBarListener = toolBarListener;
    }

    /**
     * isLocked is the state after the toggle, and onClicpboardClick carries the requested
     * visibility of the list.
     */
    public interface KMKeyBoardToolBarListener {
        public void onLockStateChange(boolean isLocked);

        public void onClicpboardClick(boolean isShowCLipBroadContent);

        public void onBtnShrinkClick();
    }
}
