/*
 * Shows a level icon, a name, a text saying what is still needed, and a progress bar. The
 * constructors inflate the layout, and a single call to setExperience sets all four views.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

public class ExperienceView extends FrameLayout {

    private Context context;

    public ExperienceView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ExperienceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ExperienceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private ImageView levelIconView;
    private TextView nameView;
    private TextView needView;
    private ProgressBar progressBar;

    private void initViews() {
        View v = inflate(context, R.layout.experience_view, this);
        levelIconView = (ImageView) v.findViewById(R.id.iv_level_icon);
        nameView = (TextView) v.findViewById(R.id.tv_experience_name);
        needView = (TextView) v.findViewById(R.id.tv_need);
        progressBar = (ProgressBar) v.findViewById(R.id.pb_experience);
    }

    /**
     * max is set before progress because ProgressBar clamps progress to its current max. With an
     * old max of 100 and a new max of 500, setting progress 300 first would cut it to 100. icon is
     * a drawable resource id.
     */
    public void setExperience(String name,CharSequence need,int max,int progress, int icon) {
        nameView.setText(name);
        needView.setText(need);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        levelIconView.setImageResource(icon);
    }

}
