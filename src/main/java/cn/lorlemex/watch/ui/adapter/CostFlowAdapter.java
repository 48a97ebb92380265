/*
 * Shows cost or flow query results as expandable rows: each row's text is cut to six lines with an
 * ellipsis until tapped, and a tap toggles expansion, marks the row read and scrolls the list to
 * it. Read rows use grey text and the second set of arrow icons. When the text view calls back
 * computeScroll, the arrow is shown only if the text is truncated or runs past six lines. The
 * expanded and read flags live on the CostFlow items, so they survive view recycling.
 */
package cn.lorlemex.watch.ui.adapter;

import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.model.CostFlow;
import cn.lorlemex.watch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.watch.ui.base.BaseViewHolder;
import cn.lorlemex.watch.ui.widget.MyTextView;
import cn.lorlemex.watch.util.DensityUtil;
import cn.lorlemex.watch.util.ResUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CostFlowAdapter extends BaseRecyclerAdapter<CostFlow> {

    private int mDefaultMaxHeight = DensityUtil.dip2px(102);
    /**
     * Chinese label pattern giving the month, day, hour and minute of the sample.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("截止至M月dd号HH时mm分");

    private final SuperRecyclerView mRecyclerView;

    public CostFlowAdapter(List dataList, SuperRecyclerView recyclerViewData) {
        super(dataList);
        mRecyclerView = recyclerViewData;
    }

    @Override
    protected int getItemViewLayoutId(int viewType) {
        return R.layout.item_call_flow_query;
    }

    @Override
    public void showData(BaseViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        try {
            // Both branches set the line limit because a recycled view keeps the previous row's
            // limit.
            if (!getDataByIndex(position).isSpread) {
                holder.tvContent.setMaxLines(6);
                holder.tvContent.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                holder.tvContent.setMaxLines(Integer.MAX_VALUE);
            }
            if (getDataByIndex(position).isRead) {
                holder.tvContent.setTextColor(ResUtil.getColor(R.color.color_898989));
                holder.tvDate.setTextColor(ResUtil.getColor(R.color.color_898989));
                if (getDataByIndex(position).isSpread) {
                    holder.ivSpread.setImageResource(R.mipmap.icon_shanglaxianshi2);
                } else {
                    holder.ivSpread.setImageResource(R.mipmap.icon_xialaxianshi2);
                }
            } else {
                holder.tvContent.setTextColor(ResUtil.getColor(R.color.color_000000));
                holder.tvDate.setTextColor(ResUtil.getColor(R.color.color_000000));
                if (getDataByIndex(position).isSpread) {
                    holder.ivSpread.setImageResource(R.mipmap.icon_shanglaxianshi);
                } else {
                    holder.ivSpread.setImageResource(R.mipmap.icon_xialaxianshi);
                }
            }

            if (getDataByIndex(position).sampleTime != 0) {
                // sampleTime is in epoch seconds, so 1,000,000 becomes a Date at 1,000,000,000 ms;
                // zero means no time and clears the text.
                holder.tvDate.setText(mSimpleDateFormat.format(new Date(getDataByIndex(position).sampleTime * 1000)));
            } else {
                holder.tvDate.setText("");
            }
            // Cost text wins; flow is used only when cost is empty.
            if (!TextUtils.isEmpty(getDataByIndex(position).cost)) {
                holder.tvContent.setText(getDataByIndex(position).cost + "    ");
            } else if (!TextUtils.isEmpty(getDataByIndex(position).flow)) {
                holder.tvContent.setText(getDataByIndex(position).flow + "    ");
            } else {
                holder.tvContent.setText("");
            }
        } catch (Exception e) {
            // The row keeps whatever was set before the exception.
            e.printStackTrace();
        }
    }

    private class ViewHolder extends BaseViewHolder implements View.OnClickListener, MyTextView.ComputeScrollListener {
        public ImageView ivSpread;
        public MyTextView tvContent;
        public TextView tvDate;

        public ViewHolder(View itemView) {
            super(itemView);
            ivSpread = (ImageView) itemView.findViewById(R.id.iv_spread);
            tvContent = (MyTextView) itemView.findViewById(R.id.tv_content);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            tvContent.setComputeScrollListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // Flips the stored flag and rebinds the row so showData applies the new line limit
                // and icon; the scroll keeps the resized row in view.
                getDataByIndex(position).isSpread = !getDataByIndex(position).isSpread;
                getDataByIndex(position).isRead = true;
                notifyItemChanged(position);
                mRecyclerView.getRecyclerView().scrollToPosition(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void computeScroll() {
            // getLayout returns null before the text is laid out, so the arrow stays hidden until
            // then.
            Layout textLayout = tvContent.getLayout();
            if (textLayout != null) {
                int lines = textLayout.getLineCount();
                if (lines > 0) {
                    // A collapsed row needing the arrow has an ellipsized last line; an expanded
                    // one has more than six lines.
                    if ((textLayout.getEllipsisCount(lines - 1) > 0) || lines > 6) {
                        ivSpread.setVisibility(View.VISIBLE);
                    } else {
                        ivSpread.setVisibility(View.GONE);
                    }
                } else {
                    ivSpread.setVisibility(View.GONE);
                }
            } else {
                ivSpread.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public BaseViewHolder createViewHolder(View view, int viewType) {
        return new ViewHolder(view);
    }
}
