// Stand-in for the lapism SearchView library (com.lapism.searchview.SearchView): a search box with a
// navigation icon and a text field, built in code.
package com.lapism.searchview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Children: 0 the navigation icon, 1 the EditText. The search is open while the text field has
 * focus (onOpen on gaining it, onClose on close() or losing it). Every edit calls
 * onQueryTextChange; the IME search action, the enter key and setQuery(q, true) with a non-empty q
 * call onQueryTextSubmit. Tapping the icon closes an open search, or opens a closed one.
 */
public class SearchView extends LinearLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface OnOpenCloseListener {
        boolean onOpen();

        boolean onClose();
    }

    private final ImageView navigation;
    private final EditText editText;
    private OnQueryTextListener queryTextListener;
    private OnOpenCloseListener openCloseListener;
    private boolean open;
    private boolean shouldClearOnOpen;
    private boolean shouldClearOnClose;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Takes the focus away from the text field on close, so the field does not get it back.
        setFocusable(true);
        setFocusableInTouchMode(true);
        int padding = dp(8);

        navigation = new ImageView(context);
        navigation.setPadding(padding, padding, padding, padding);
        navigation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (open) {
                    close(true);
                } else if (editText.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            }
        });
        addView(navigation, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setBackground(null);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (queryTextListener != null) {
                    queryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    submit();
                    return true;
                }
                return false;
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !open) {
                    open = true;
                    if (shouldClearOnOpen) {
                        editText.setText("");
                    }
                    if (openCloseListener != null) {
                        openCloseListener.onOpen();
                    }
                } else if (!hasFocus && open) {
                    close(true);
                }
            }
        });
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private void submit() {
        if (queryTextListener != null) {
            queryTextListener.onQueryTextSubmit(editText.getText().toString());
        }
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    public void setOnOpenCloseListener(OnOpenCloseListener listener) {
        openCloseListener = listener;
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    /**
     * The stand-in has no voice input, so there is no voice button to show.
     */
    public void setVoice(boolean voice) {
    }

    public void setShadow(boolean shadow) {
        ViewCompat.setElevation(this, shadow ? dp(4) : 0);
    }

    public void setNavigationIcon(Drawable icon) {
        navigation.setImageDrawable(icon);
    }

    public void setShouldClearOnOpen(boolean clear) {
        shouldClearOnOpen = clear;
    }

    public void setShouldClearOnClose(boolean clear) {
        shouldClearOnClose = clear;
    }

    public boolean isSearchOpen() {
        return open;
    }

    /**
     * Ends the search: clears the text if asked to, drops the focus and the keyboard, and calls
     * onClose if the search was open. There is no animation.
     */
    public void close(boolean animate) {
        boolean wasOpen = open;
        open = false;
        if (shouldClearOnClose && editText.length() > 0) {
            editText.setText("");
        }
        if (editText.hasFocus()) {
            requestFocus();
            editText.clearFocus();
        }
        hideKeyboard();
        if (wasOpen && openCloseListener != null) {
            openCloseListener.onClose();
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void setQuery(CharSequence query, boolean submit) {
        setTextOnly(query);
        if (submit && !TextUtils.isEmpty(query)) {
            submit();
        }
    }

    public void setTextOnly(CharSequence text) {
        editText.setText(text);
        editText.setSelection(editText.length());
    }
}
