/*
 * Binds alarm list rows and keeps each row's on/off switch in step with its AlarmClockItem.
 * showData formats the time, picks a day label (today, tomorrow, a weekday list or everyday), and
 * colours the row from isOpen. A one-shot alarm whose minute has passed is switched off in the
 * model while it is being bound. AlarmClockHolder handles switch toggles: it caps open alarms at
 * five, moves an expired one-shot alarm forward to its next occurrence, and writes isOpen back
 * into the shared item list.
 */
package cn.lorlemex.watch.ui.adapter;

import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.model.AlarmClockItem;
import cn.lorlemex.watch.ui.activity.AlarmClockActivity;
import cn.lorlemex.watch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.watch.ui.base.BaseViewHolder;
import cn.lorlemex.watch.util.IsOpenUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.ToastUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AlarmClockAdapter extends BaseRecyclerAdapter<AlarmClockItem> {
	private AlarmClockActivity alarmClockActivity;
	
	public AlarmClockAdapter(List dataList, AlarmClockActivity alarmClockActivity) {
		super(dataList);
		this.alarmClockActivity = alarmClockActivity;
	}

	@Override
	protected int getItemViewLayoutId(int viewType) {
		return R.layout.item_alarm_clock;
	}

	@Override
	public void showData(BaseViewHolder viewHolder, int position) {
		AlarmClockItem alarmClockItem = mItemDataList.get(position);
		AlarmClockHolder holder = (AlarmClockHolder)viewHolder;
		// Detaches the holder's listener so that the setChecked calls below, made while restoring
		// a recycled row, do not run onCheckedChanged and change the model; the listener is
		// attached again at the end.
		holder.mSwitchCompat.setOnCheckedChangeListener(null);
		
		// For a one-shot alarm (isRepeat 0), time holds epoch seconds as a string; a repeating
		// alarm's time is shown exactly as stored.
		if (alarmClockItem.isRepeat == 0) {
			try {
				long longTime = Long.valueOf(alarmClockItem.time) * 1000;
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(longTime);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				
				//过期的 而且 是开状态的 要关掉
				long nowMin = System.currentTimeMillis() / 60000;
				long oldMin = longTime / 60000;
				if ((nowMin >= oldMin) && IsOpenUtil.isOpen(alarmClockItem.isOpen)) {
					alarmClockItem.isOpen = "0";
				}

				// Zero-pads to HH:mm, e.g. hour 7 and minute 5 give "07:05".
				String time = "";
				if (hour < 10) {
					time = "0" + hour + ":";
				} else {
					time = hour + ":";
				}
				if (minute < 10) {
					time += ("0" + minute);
				} else {
					time += minute;
				}
				holder.mTvTime.setText(time);
			} catch (Exception e) {
				// A time that does not parse as a number is shown raw.
				holder.mTvTime.setText(alarmClockItem.time);
			}
		} else {
			holder.mTvTime.setText(alarmClockItem.time);
		}

		
		try {
			if (alarmClockItem.isRepeat == 0) {
				if (!IsOpenUtil.isOpen(alarmClockItem.isOpen)) {
					//关掉的不显示明天今天
					holder.mTvDate.setText(ResUtil.getString(R.string.alarm_clock));
				} else {
					// Labels by day-of-year: the day after today gives tomorrow, the same day
					// gives today, and any other day gives no label.
					long longTime = Long.valueOf(alarmClockItem.time) * 1000;
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(longTime);
					int alarmDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
					
					calendar.setTimeInMillis(System.currentTimeMillis());
					int todayDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
					
					
					if ((todayDayOfYear + 1) == alarmDayOfYear) {
						holder.mTvDate.setText(ResUtil.getString(R.string.tomorrow));
					} else {
						if (todayDayOfYear == alarmDayOfYear) {
							holder.mTvDate.setText(ResUtil.getString(R.string.today));
						} else {
							holder.mTvDate.setText("");
						}
					}

				}
				
            } else {
				// Turns comma-separated codes 1 (Monday) to 7 (Sunday) into names, each followed
				// by 、. A string sort puts single digits in numeric order, so "5,1,3" becomes
				// Monday、Wednesday、Friday、.
				StringBuffer sb = new StringBuffer();
				if (!TextUtils.isEmpty(alarmClockItem.week)) {
					String[] weekDays = alarmClockItem.week.split(",");
					Arrays.sort(weekDays);
					
					for (String weekDay : weekDays) {
						switch (weekDay) {
						case "1":
							sb.append(ResUtil.getString(R.string.monday)+"、");
							break;
						case "2":
							sb.append(ResUtil.getString(R.string.tuesday)+"、");
							break;
						case "3":
							sb.append(ResUtil.getString(R.string.wednesday)+"、");
							break;
						case "4":
							sb.append(ResUtil.getString(R.string.thursday)+"、");
							break;
						case "5":
							sb.append(ResUtil.getString(R.string.friday)+"、");
							break;
						case "6":
							sb.append(ResUtil.getString(R.string.saturday)+"、");
							break;
						case "7":
							sb.append(ResUtil.getString(R.string.sunday)+"、");
							break;
		
						default:
							break;
						}
					}
					// When all seven codes are present, the everyday label replaces the list.
					// Otherwise the trailing 、 is cut, and a list with no known codes shows
					// nothing.
					if (alarmClockItem.week.contains("1")
							&& alarmClockItem.week.contains("2")
							&& alarmClockItem.week.contains("3")
							&& alarmClockItem.week.contains("4")
							&& alarmClockItem.week.contains("5")
							&& alarmClockItem.week.contains("6")
							&& alarmClockItem.week.contains("7")) {
						holder.mTvDate.setText(ResUtil.getString(R.string.everyday));
					} else {
						if (sb.length() > 1) {
							holder.mTvDate.setText(sb.subSequence(0,sb.length()-1));
						} else {
							holder.mTvDate.setText("");
						}
					}
					
				} else {
					//repeat不为零，又没设置week
					holder.mTvDate.setText("");
				}
            }
			
		} catch (Exception e) {
			// Any failure while building the label leaves the date text empty.
			holder.mTvDate.setText("");
		}
		

		// Switch state and colours follow isOpen, which the expiry check above may have just
		// cleared.
		if (IsOpenUtil.isOpen(alarmClockItem.isOpen)) {
			holder.mSwitchCompat.setChecked(true);
			holder.mTvTime.setTextColor(ResUtil.getColor(R.color.color_333333));
		    holder.mTvDate.setTextColor(ResUtil.getColor(R.color.color_787878));
		} else {
			holder.mSwitchCompat.setChecked(false);
			holder.mTvTime.setTextColor(ResUtil.getColor(R.color.color_B3B3B3));
			holder.mTvDate.setTextColor(ResUtil.getColor(R.color.color_B3B3B3));
		}
		holder.mSwitchCompat.setOnCheckedChangeListener(holder);
	}

	@Override
	public BaseViewHolder createViewHolder(View view, int viewType) {
		return new AlarmClockHolder(view);
	}


	/**
	 * Row views plus the switch listener; it reads and writes mItemDataList at the holder's
	 * position.
	 */
	public class AlarmClockHolder extends BaseViewHolder implements android.widget.CompoundButton.OnCheckedChangeListener {
		public TextView mTvTime;
		public TextView mTvDate;
		public SwitchCompat mSwitchCompat;

		public AlarmClockHolder(View itemView) {
			super(itemView);
			mTvTime = (TextView)itemView.findViewById(R.id.tv_time);
            mTvDate = (TextView)itemView.findViewById(R.id.tv_date);
            mSwitchCompat = (SwitchCompat)itemView.findViewById(R.id.switch_compat);
            mSwitchCompat.setOnCheckedChangeListener(this);
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// Counts alarms already on. The switch was bound from isOpen, so the row being
				// turned on still reads off here and is not counted.
				int openCount = 0;
				for (AlarmClockItem alarmClockItem : mItemDataList) {
					if (IsOpenUtil.isOpen(alarmClockItem.isOpen)) {
						openCount ++;
					}
				}
				// At five or more, the switch is turned back off. That setChecked re-enters this
				// method with false, which marks the item off and greys its text.
				if (openCount >= 5) {
					mSwitchCompat.setChecked(false);
					ToastUtil.shortToast(R.string.alarm_clock_open_item_out_size);
				} else {
					long longTime;
					if (mItemDataList.get(position).isRepeat == 0) {
						try {
							longTime = Long.valueOf(mItemDataList.get(position).time) * 1000;
							Calendar calendar = Calendar.getInstance();
							calendar.setTimeInMillis(longTime);
							long nowMin = System.currentTimeMillis() / 60000;
							long oldMin = longTime/60000;
							//如果是已经过期的，就移到此后最近的同一时刻（今天或明天）
							if(nowMin >= oldMin) {
								while (calendar.getTimeInMillis() / 60000 <= nowMin) {
									calendar.add(Calendar.DAY_OF_YEAR, 1);
								}
								mItemDataList.get(position).time = calendar.getTimeInMillis()/1000 +"";
							}
						} catch (Exception e) {}
						
					}
					mItemDataList.get(position).isOpen = "1";
					
					mTvTime.setTextColor(ResUtil.getColor(R.color.color_333333));
					mTvDate.setTextColor(ResUtil.getColor(R.color.color_787878));
					// Recomputes the today/tomorrow label from the possibly moved time, as
					// showData does.
					if(mItemDataList.get(position).isRepeat == 0) {
						try {
							longTime = Long.valueOf(mItemDataList.get(position).time) * 1000;
							Calendar calendar = Calendar.getInstance();
							calendar.setTimeInMillis(longTime);
							int alarmDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
							
							calendar.setTimeInMillis(System.currentTimeMillis());
							int todayDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
							
							
							if ((todayDayOfYear + 1) == alarmDayOfYear) {
								mTvDate.setText(ResUtil.getString(R.string.tomorrow));
							} else {
								if (todayDayOfYear == alarmDayOfYear) {
									mTvDate.setText(ResUtil.getString(R.string.today));
								} else {
									mTvDate.setText("");
								}
							}
						} catch (Exception e) {
							// A time that is not numeric gets no day label, as in showData.
							mTvDate.setText("");
						}
					}
				}
			} else {
				// Turning off a one-shot alarm shows the generic alarm label, as in showData; a
				// repeating alarm keeps its weekday text.
				if(mItemDataList.get(position).isRepeat == 0) {
				    mTvDate.setText(ResUtil.getString(R.string.alarm_clock));
				} 
				
				mItemDataList.get(position).isOpen = "0";
				
				mTvTime.setTextColor(ResUtil.getColor(R.color.color_B3B3B3));
				mTvDate.setTextColor(ResUtil.getColor(R.color.color_B3B3B3));
			}
		}
		
	}

}
