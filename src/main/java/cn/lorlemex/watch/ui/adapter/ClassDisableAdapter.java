/*
 * Lists class-disable time periods in a RecyclerView, each row with an on/off switch, followed by
 * one footer row whenever the list is not empty. Rows show the period's time and week text and
 * turn grey when off. Turning a switch on is refused once five items are open; for a one-off
 * period, the stored from and to seconds are moved to the next upcoming occurrence of its start
 * and end times. Each switch change updates the item in the shared data list and asks the activity
 * to save that position.
 */
package cn.lorlemex.watch.ui.adapter;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.model.ClassDisableItem;
import cn.lorlemex.watch.ui.activity.ClassDisableActivity;
import cn.lorlemex.watch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.watch.ui.base.BaseViewHolder;
import cn.lorlemex.watch.util.IsOpenUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.TimeUtils;
import cn.lorlemex.watch.util.ToastUtil;

import java.util.Calendar;
import java.util.List;

public class ClassDisableAdapter extends BaseRecyclerAdapter<ClassDisableItem> {

    private final ClassDisableActivity mActivity;

    public ClassDisableAdapter(List dataList, ClassDisableActivity classDisableActivity) {
        super(dataList);
        mActivity = classDisableActivity;
    }

    @Override
    public int getItemCount() {
        // Adds one footer after the data rows; an empty list shows no rows at all, footer
        // included.
        return super.getItemCount() == 0 ? 0 : super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the footer at index size; type 0 is a data row.
        return mItemDataList == null || mItemDataList.size() == 0 || position == mItemDataList.size() ? 1 : 0;
    }

    @Override
    protected int getItemViewLayoutId(int viewType) {
        return viewType == 0 ? R.layout.item_class_disable : R.layout.item_class_disable_bottom;
    }

    @Override
    public void showData(BaseViewHolder viewHolder, int position) {
        if (getItemViewType(position) != 1) {
            ClassDisableItem unit = mItemDataList.get(position);
            ClassDisableHolder holder = (ClassDisableHolder) viewHolder;
            // Clears the listener before restoring the checked state, so a recycled holder does
            // not fire onCheckedChanged and save a change for this item.
            holder.mSwitchCompat.setOnCheckedChangeListener(null);
            setSwitchCompat(unit, holder);
            TimeUtils.showTimeText(holder.mTvTime, unit.from, unit.to, unit.isRepeat);
            TimeUtils.showWeekText(holder.mTvDate, unit.week, unit.from, unit.to, unit.isRepeat, unit.isOpen);

            // Reads isOpen after setSwitchCompat, which may have just closed an expired one-off
            // item, so the colours match the switch.
            if (IsOpenUtil.isOpen(unit.isOpen)) {
                holder.mSwitchCompat.setChecked(true);
                holder.mTvTime.setTextColor(ResUtil.getColor(R.color.color_333333));
                holder.mTvDate.setTextColor(ResUtil.getColor(R.color.color_787878));
            } else {
                holder.mSwitchCompat.setChecked(false);
                holder.mTvTime.setTextColor(ResUtil.getColor(R.color.color_B3B3B3));
                holder.mTvDate.setTextColor(ResUtil.getColor(R.color.color_B3B3B3));
            }
        }
    }

    private void setSwitchCompat(ClassDisableItem unit, ClassDisableHolder holder) {
        // Closed items stay off and repeating open items stay on; an open one-off item is switched
        // off and marked closed in memory once its end minute has passed, and an unparsable end
        // leaves the switch off.
        if (!IsOpenUtil.isOpen(unit.isOpen)) {
            holder.mSwitchCompat.setChecked(false);
        } else if (unit.isRepeat == 0) {
            try {
                long toTime = Long.valueOf(unit.to);
                // Compares whole minutes: 'to' holds epoch seconds, so to = 1,000,020 gives minute
                // 16,667, the same unit as millis / 60000.
                if (System.currentTimeMillis() / 60000 >= toTime / 60) {
                    holder.mSwitchCompat.setChecked(false);
                    unit.isOpen = "0";
                } else {
                    holder.mSwitchCompat.setChecked(true);
                }
            } catch (Exception e) {
                holder.mSwitchCompat.setChecked(false);
            }
        } else {
            holder.mSwitchCompat.setChecked(true);
        }
        // Attached only after the state is set, so binding itself triggers no save.
        holder.mSwitchCompat.setOnCheckedChangeListener(holder);
    }

    @Override
    public BaseViewHolder createViewHolder(View view, int viewType) {
        return viewType == 0 ? new ClassDisableHolder(view) : new ClassDisableBottomHolder(view);
    }

    public class ClassDisableHolder extends BaseViewHolder implements CompoundButton.OnCheckedChangeListener {
        public TextView mTvTime;
        public TextView mTvDate;
        public SwitchCompat mSwitchCompat;

        public ClassDisableHolder(View itemView) {
            super(itemView);
            mTvTime = (TextView) itemView.findViewById(R.id.tv_time);
            mTvDate = (TextView) itemView.findViewById(R.id.tv_date);
            mSwitchCompat = (SwitchCompat) itemView.findViewById(R.id.switch_compat);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ClassDisableItem item = getDataList().get(position);
            if (isChecked) {
                // Counts items already open across the whole list.
                int isOpenCount = 0;
                for (ClassDisableItem listItem : mItemDataList) {
                    if (IsOpenUtil.isOpen(listItem.isOpen)) {
                        isOpenCount++;
                    }
                }
                // At five open, the switch is flipped back; that nested setChecked(false)
                // re-enters this listener with false, which marks the item closed and saves it
                // before this call returns.
                if (isOpenCount >= 5) {
                    mSwitchCompat.setChecked(false);
                    ToastUtil.shortToast(R.string.class_disable_open_item_out_size);
                    return;
                }
                item.isOpen = "1";
                if (item.isRepeat == 0) {
                    try {
                        // from and to are epoch seconds; only their hour and minute are kept and
                        // re-applied to today's date.
                        long fromL = Long.valueOf(item.from) * 1000;
                        long toL = Long.valueOf(item.to) * 1000;

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(fromL);
                        int fromHour = calendar.get(Calendar.HOUR_OF_DAY);
                        int fromMinute = calendar.get(Calendar.MINUTE);

                        calendar.setTimeInMillis(toL);
                        int toHour = calendar.get(Calendar.HOUR_OF_DAY);
                        int toMinute = calendar.get(Calendar.MINUTE);

                        calendar.setTimeInMillis(System.currentTimeMillis());
                        calendar.set(Calendar.HOUR_OF_DAY, fromHour);
                        calendar.set(Calendar.MINUTE, fromMinute);
                        fromL = calendar.getTimeInMillis();
                        calendar.set(Calendar.HOUR_OF_DAY, toHour);
                        calendar.set(Calendar.MINUTE, toMinute);
                        toL = calendar.getTimeInMillis();
                        // If the end is not after the start, the end moves to the next day. For
                        // example, 22:00–06:00 gets an end of 06:00 tomorrow. If the end is after the
                        // start but has already passed today, the whole period moves to the next day.
                        if (fromL / 60000 >= toL / 60000 || (System.currentTimeMillis() / 60000 >= toL / 60000)) {
                            calendar.add(Calendar.DAY_OF_YEAR, 1);
                            if (fromL / 60000 < toL / 60000) {
                                calendar.set(Calendar.HOUR_OF_DAY, fromHour);
                                calendar.set(Calendar.MINUTE, fromMinute);
                                fromL = calendar.getTimeInMillis();
                                calendar.set(Calendar.HOUR_OF_DAY, toHour);
                                calendar.set(Calendar.MINUTE, toMinute);
                            }
                        }
                        // In every branch the calendar now holds the end time, on today or
                        // tomorrow, so toL is read from it again.
                        toL = calendar.getTimeInMillis();

                        // Stored back as epoch seconds, the unit setSwitchCompat and the parsing
                        // above expect.
                        item.from = String.valueOf(fromL / 1000);
                        item.to = String.valueOf(toL / 1000);

                        TimeUtils.showTimeText(mTvTime, item.from, item.to, item.isRepeat);
                        TimeUtils.showWeekText(mTvDate, item.week, item.from, item.to, item.isRepeat, item.isOpen);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mSwitchCompat.setChecked(true);
                mTvTime.setTextColor(ResUtil.getColor(R.color.color_333333));
                mTvDate.setTextColor(ResUtil.getColor(R.color.color_787878));
            } else {
                item.isOpen = "0";
                mSwitchCompat.setChecked(false);
                mTvTime.setTextColor(ResUtil.getColor(R.color.color_B3B3B3));
                mTvDate.setTextColor(ResUtil.getColor(R.color.color_B3B3B3));
            }
            // Saves after both on and off changes; the early return for the five-item limit skips
            // this call.
            mActivity.saveData(position);
        }
    }

    /**
     * Footer row; it binds no views and shows no data.
     */
    public class ClassDisableBottomHolder extends BaseViewHolder {

        public ClassDisableBottomHolder(View itemView) {
            super(itemView);
        }
    }


}
