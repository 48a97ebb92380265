/*
 * Builds a day header from an inflated layout and switches between a no-data text and a data
 * block. setHistoryPathDailyData fills in distance, step figures and weather from
 * HistoryPathDailyData, and hides the step row when steps are switched off. The retry click posts
 * whatever day index is stored when it fires, so setTodayIndex must be called with the shown day
 * beforehand.
 */
package cn.lorlemex.watch.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.event.RetryHistoryDataEvent;
import cn.lorlemex.watch.model.HistoryPathDailyData;

import de.greenrobot.event.EventBus;

/**
 * Header of one day's track: distance, steps with their level icon and goal, and the weather.
 * Without data it offers a retry, which posts {@link RetryHistoryDataEvent} for the shown day.
 */
public class PathDailyTitle extends LinearLayout {
    /**
     * The shown day, counted as in DateUtil.calculateDayIndex.
     */
    private int mTodayIndex;
    /**
     * Shown instead of mDataView when there is no data, and clickable to retry.
     */
    private final TextView mTvNoData;
    private final View mDataView;
    private final TextView mTvDistance;
    /**
     * Row holding the step icon, count and extra line; hidden as a whole when data.stepOff is set.
     */
    private final View mStepView;
    private final ImageView mIvStepIcon;
    private final TextView mTvStep;
    private final TextView mTvStepDesc;
    private final TextView mTvTemperature;
    private final TextView mTvPM25;

    public PathDailyTitle(Context context) {
        this(context, null);
    }

    public PathDailyTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_path_daily_title, this, true);
        mTvNoData = (TextView) findViewById(R.id.tv_path_daily_no_data);
        mDataView = findViewById(R.id.ll_path_daily_data);
        mTvDistance = (TextView) findViewById(R.id.tv_path_daily_distance);
        mStepView = findViewById(R.id.ll_path_daily_step);
        mIvStepIcon = (ImageView) findViewById(R.id.iv_path_daily_step_icon);
        mTvStep = (TextView) findViewById(R.id.tv_path_daily_step);
        mTvStepDesc = (TextView) findViewById(R.id.tv_path_daily_step_desc);
        mTvTemperature = (TextView) findViewById(R.id.tv_path_daily_temperature);
        mTvPM25 = (TextView) findViewById(R.id.tv_path_daily_pm25);
        mTvNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mTodayIndex at click time, so a later setTodayIndex changes which day is
                // retried; if it was never set, the default 0 stands for the calendar's first day.
                EventBus.getDefault().post(new RetryHistoryDataEvent(mTodayIndex));
            }
        });
    }

    /**
     * Shows the day's figures; null (a failed request) or a day without data shows the retry text.
     */
    public void setHistoryPathDailyData(HistoryPathDailyData data, Context context) {
        // Both views are set in each branch, so a header reused for another day never shows both
        // blocks at once.
        if (data == null || data.isNoData()) {
            mTvNoData.setVisibility(View.VISIBLE);
            mDataView.setVisibility(View.GONE);
            return;
        }
        mTvNoData.setVisibility(View.GONE);
        mDataView.setVisibility(View.VISIBLE);
        // The distance is turned into a string before it is formatted into the resource text.
        mTvDistance.setText(context.getString(R.string.widget_path_distance, String.valueOf(data.getDistance())));
        if (data.stepOff) {
            mStepView.setVisibility(View.GONE);
        } else {
            mStepView.setVisibility(View.VISIBLE);
            mIvStepIcon.setImageResource(data.getStepAsDescIcon());
            // The arguments here and in the next call must match the placeholders of these string
            // resources in order and type; the compiler does not check this.
            mTvStep.setText(context.getString(R.string.widget_path_step, data.step, data.getGoalStr()));
            mTvStepDesc.setText(context.getString(R.string.widget_path_step_extra, data.getStepAsDescription(),
                    data.getStepAsDistance(), data.getStepAsCalorific()));
        }
        // The weather is filled in whether or not the step row is shown.
        mTvTemperature.setText(data.getTemperature());
        mTvPM25.setText(data.getPM25());
    }

    public int getTodayIndex() {
        return mTodayIndex;
    }

    public void setTodayIndex(int todayIndex) {
        mTodayIndex = todayIndex;
    }
}
