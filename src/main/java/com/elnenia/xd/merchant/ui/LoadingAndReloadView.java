/*
 * A LinearLayout that inflates the loading layout and switches between four states: a loading
 * spinner, a load error with retry, an empty result with a message, and hidden on success.
 * showLoadingError stores a click listener. After that, a tap on the refresh view or on this view
 * itself goes through onClick, which calls the stored listener and then puts the view back into
 * the loading state.
 */
package com.elnenia.xd.merchant.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnenia.xd.merchant.R;

public class LoadingAndReloadView extends LinearLayout implements View.OnClickListener{
    
    /**
     * Set only by showLoadingError. While it is null, onClick does nothing, so taps before the
     * first error are ignored.
     */
    private View.OnClickListener mClickListener;
    private ProgressBar mProgressBar;
    private View mRefreshView;
    private ImageView mImageView;
    private TextView mTextView;
    
    public LoadingAndReloadView(Context context) {
        super(context);
        initViews(context);
    }

    public LoadingAndReloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context){
        inflate(context, R.layout.loading_layout, this);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
        mTextView = (TextView) findViewById(R.id.loading_msg);
        mImageView = (ImageView) findViewById(R.id.loading_icon_indicator);
        mRefreshView = findViewById(R.id.loading_refresh);
        
        // The whole view routes its clicks to onClick below, not just the refresh view.
        setOnClickListener(this);
    }
    public void  showLoading(){
        this.setVisibility(VISIBLE);
        mProgressBar.setVisibility(VISIBLE);
        mTextView.setVisibility(VISIBLE);
        // Resets the text, so a message left over from the error or empty state does not remain.
        mTextView.setText(R.string.loading_dialog_default_text);
        mImageView.setVisibility(GONE);
        mRefreshView.setVisibility(GONE);
    }
    
    /**
     * Does not change this view's own visibility, so it shows nothing unless the view is already
     * visible, for example after showLoading.
     */
    public void showLoadingError(View.OnClickListener clickListener){
        mProgressBar.setVisibility(GONE);
        mImageView.setVisibility(VISIBLE);
        mImageView.setImageResource(R.drawable.no_network);
        mTextView.setText(Html.fromHtml(getContext().getString(R.string.loading_msg_error_retry)));
        mClickListener = clickListener;
        mRefreshView.setVisibility(VISIBLE);
        mRefreshView.setOnClickListener(this);
    }
    
    public void showLoadingSuccess(){
        this.setVisibility(GONE);
    }
    
    /**
     * The text view's visibility is not set here, so it keeps whatever the previous state left.
     */
    public void showLoadingEmpty(String s){
        this.setVisibility(VISIBLE);
        mImageView.setVisibility(VISIBLE);
        mImageView.setImageResource(R.drawable.no_order);
        mProgressBar.setVisibility(GONE);
        mRefreshView.setVisibility(GONE);
        mTextView.setText(s);
    }
    
    @Override
    public void onClick(View v) {
        if (mClickListener != null) {
            // The retry callback runs before the view resets to the loading state.
            mClickListener.onClick(v);
            showLoading();
        }
    }
}
