/*
 * Lays out a radar screen: a looping wave background, a clickable center button with a tip line,
 * and a container where named result items appear at scattered positions. The container's
 * hierarchy listener keeps existingResultList in step with the String tags of items added and
 * removed, and addResult checks that list to skip names already shown. setRegularity builds, on a
 * background thread, a shuffled list of grid cells "x*y", and addResult takes them in order by
 * child count, scaling each cell by a random fraction into margins. Once the container holds more
 * than maxResultCount children, the child at index 0 is removed. Showing the view restarts the
 * wave and reshuffles the cells; hiding it stops the wave.
 */
package com.drasaria.lib.radarview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 雷达控件的自定义View<br>
 */
public class RadarView extends RelativeLayout {

	/** X轴的规则数，也就是X轴上每一排最多存放多少个结果值，默认设置为4 */
	private final int COUNT_HORIZONTAL = 4;
	/** Y轴的规则数，也就是Y轴上每一排最多存放多少个结果值，默认设置为3 */
	private final int COUNT_VERTICAL = 3;

	/** 结果图片的默认资源ID */
	private int defaultResultImageResId = android.R.drawable.sym_def_app_icon;
	/** 中间图片的资源ID */
	private int centerImageResId = android.R.drawable.sym_def_app_icon;
	/** 单个结果图标的宽度 */
	private int resultImageWidth = -1;
	/** 单个结果图标的高度 */
	private int resultImageHeight = -1;
	/** 已添加的结果项的Tag列表 */
	private List<String> existingResultList = new ArrayList<String>();

	/**
	 * Grid columns and rows; each is above 1, since setRegularity replaces smaller values with the
	 * defaults.
	 */
	private int mXRegularity;
	private int mYRegularity;
	RelativeLayout mRLParent;
	TextView mTipTv;
	/** 背景的波纹动画图片 */
	ImageView mIVBgWave;
	/** 雷达中间的图标 */
	Button mIVCenterIcon;
	/** 可用的区域坐标列表，格式为 x*y */
	private String[] validAreaList;
	/**
	 * setRegularity resets this to columns times rows, so a value from setMaxResultCount lasts
	 * only until the next setRegularity call, which also runs each time the view becomes visible.
	 */
	private int maxResultCount;

	public RadarView(Context context) {
		super(context);
		init();
	}

	public RadarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RadarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 初始化方法 <br/>
	 */
	private void init() {
		// Inflating with this view as root attaches the layout's children to it and returns this
		// view, so the lookups below search those new children.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_radar, this);
		mIVBgWave = (ImageView) view.findViewById(R.id.iv_bg_wave);
		mIVCenterIcon = (Button) view.findViewById(R.id.iv_center_icon);
		mRLParent = (RelativeLayout) view.findViewById(R.id.rl_parent);
		mTipTv = (TextView) view.findViewById(R.id.tvTip);
		// Applies the default center image; a later setCenterImageResId replaces it.
		mIVCenterIcon.setBackgroundResource(centerImageResId);
		view.findViewById(R.id.iv_center_icon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCenterViewClickListener != null) {
							onCenterViewClickListener.onCenterViewClick();
						}
					}
				});
		// Records tags in add order, so the end of the list holds the newest; children without a
		// tag are ignored.
		mRLParent
				.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {

					@Override
					public void onChildViewAdded(View parent, View child) {
						if (existingResultList == null) {
							existingResultList = new ArrayList<String>();
						}
						if (child == null || child.getTag() == null) {
							return;
						}

						try {
							// A tag that is not a String throws here, the catch swallows it, and
							// that child is simply not tracked.
							String childTag = (String) child.getTag();
							/*
							 * 添加之前，如果列表中已经有了这个Tag
							 * ，那么就会删除这个Tag，然后重新添加，这样，就可以始终保留最新Tag对应的结果项
							 */
							existingResultList.remove(childTag);
							existingResultList.add(childTag);
						} catch (Exception e) {
							// 以防转型异常等,里面的内容不需要处理，防止错误日志即可
						}
					}

					@Override
					public void onChildViewRemoved(View parent, View child) {
						if (existingResultList == null
								|| existingResultList.size() == 0
								|| child == null || child.getTag() == null) {
							return;
						}
						try {
							// remove(Object) drops the first equal entry; a tag absent from the
							// list leaves it unchanged.
							existingResultList.remove(child.getTag());
						} catch (Exception e) {
							// 以防转型异常等,里面的内容不需要处理，防止错误日志即可
						}
					}
				});

		// Starts the wave at once, then shuffles cells for the default 4 by 3 grid.
		startWaveAnim();
		setRegularity(COUNT_HORIZONTAL, COUNT_VERTICAL);
	}

	/** 是否已经设置过X、Y的排列规则 */
	private boolean hasSetRegularity;

	/**
	 * 设置排列的规则 <br>
	 * 
	 * @param xRegularity
	 *            X轴上的排列规则
	 * @param yRegularity
	 *            Y轴上的排列规则
	 */
	public void setRegularity(int xRegularity, int yRegularity) {
		hasSetRegularity = true;
		// Values of 1 or less fall back to the defaults: setRegularity(1, 5) gives a 4 by 5 grid
		// of 20 cells.
		mXRegularity = xRegularity > 1 ? xRegularity : COUNT_HORIZONTAL;
		mYRegularity = yRegularity > 1 ? yRegularity : COUNT_VERTICAL;
		maxResultCount = mXRegularity * mYRegularity;
		// Allocated now and filled by the thread below; a cell still null when addResult reads it
		// sends addResult to its random fallback.
		validAreaList = new String[maxResultCount];
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Enumerates each cell as "column*row"; a 4 by 3 grid gives twelve entries, "0*0"
				// through "3*2".
				List<String> localValidAreaList = new ArrayList<String>();
				for (int iX = 0; iX < mXRegularity; iX++) {
					for (int iY = 0; iY < mYRegularity; iY++) {
						localValidAreaList.add(String.valueOf(iX) + "*"
								+ String.valueOf(iY));
					}
				}
				int size = localValidAreaList.size();
				Random random = new Random();
				// Each pass removes a random remaining cell, so validAreaList ends as a shuffle of
				// all cells with no repeats.
				for (int iRanIndex = 0; iRanIndex < size; iRanIndex++) {
					random.nextInt();
					int randomNum = random.nextInt(localValidAreaList.size());
					if (randomNum < 0) {
						randomNum = 0;
					}
					validAreaList[iRanIndex] = localValidAreaList
							.remove(randomNum);
				}
			}
		}).start();

	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		/*
		 * If this view is becoming visible, onVisibilityChanged()
		 * will be called on all views that have changed visibility
		 * from INVISIBLE or GONE to VISIBLE, as well as on this
		 * view. If this view becomes invisible (set to GONE or
		 * INVISIBLE), onVisibilityChanged() will also be called on
		 * this view.
		 */
		if (visibility == VISIBLE){
			// Reuses the current grid size, so this only reshuffles the cell order and resets
			// maxResultCount.
			startWaveAnim();
			setRegularity(mXRegularity, mYRegularity);
		}else{
			// Both INVISIBLE and GONE reach this branch.
			stopWaveAnim();
		}
	}

	/**
	 * 添加结果图标<br>
	 * 
	 * @param resultName
	 *            结果项的名字，用来唯一标识此控件，也是为了避免重复添加</br>
	 */
	public void addResult(String resultName) {
		// Uses the default image and whatever listener is stored at this moment.
		addResult(defaultResultImageResId, resultName);
	}

	/**
	 * 添加结果图标<br>
	 * 
	 * @param imageResId
	 *            结果项对应的图标id</br>
	 * @param resultName
	 *            结果项的名字，用来唯一标识此控件，也是为了避免重复添加</br>
	 */
	public void addResult(int imageResId, String resultName) {
		// Captures the current listener; a later setOnResultClickListener does not reach items
		// already added.
		addResult(imageResId, resultName, this.onResultClickListener);
	}

	/**
	 * 添加结果图标<br>
	 * 
	 * @param imageResId
	 *            结果项对应的图标id</br>
	 * @param resultName
	 *            结果项的名字，用来唯一标识此控件，也是为了避免重复添加</br>
	 * @param onResultClickListener
	 *            结果项的点击事件</br>
	 * 
	 */
	public void addResult(int imageResId, String resultName,
			final OnResultClickListener onResultClickListener) {
		if (null == mRLParent) {
			// 防止空指针
			return;
		}
		// Null and empty names are both rejected, so the code below works with a non-empty name.
		if (TextUtils.isEmpty(resultName)) {
			// 如果没有传入Resultname，就不添加Item
			return;
		}
		// The count before adding picks the next shuffled cell: with two children already present,
		// the new item takes validAreaList[2].
		int existingViewCount = mRLParent.getChildCount();
		if (existingResultList == null) {
			existingResultList = new ArrayList<String>();
		} else if (existingResultList.contains(resultName)) {
			// 如果包含，就循环遍历下看结果项是否存在，如果存在，则不执行添加操作
			for (int i = 0; i < existingViewCount; i++) {
				// A name in the list alone does not block the add; a ResultItemView child with an
				// equal tag must still be in the container.
				View childView = mRLParent.getChildAt(i);
				if (childView instanceof ResultItemView
						&& resultName.equals(childView.getTag())) {
					// Tag一致那么就表示，它已经存在，就不进行添加了
					// 如果要进行覆盖或者变更，那么就先removeView(childview)再添加
					return;
				}
			}
		}

		ResultItemView resultView = new ResultItemView(getContext());
		resultView.setResultImage(imageResId);
		if (null == resultName || ("").equals(resultName)) {
			resultView.setResultName(resultName);
		} else {
			// Only the text before the first '|' is displayed, e.g. "Printer|A1" shows "Printer",
			// while the full string stays as the tag and duplicate key.
			resultView.setResultName(resultName.split("\\|")[0]);
		}
		resultView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onResultClickListener != null) {
					onResultClickListener.onResultClick((String) v.getTag());
				}
			}
		});
		// Set before addView so the hierarchy listener sees the tag when the child is added.
		resultView.setTag(resultName);
		// Sizes are taken at the first add after layout, as a quarter and a third of the parent,
		// whatever the grid size, and kept afterwards.
		if (resultImageWidth <= 0) {
			// Before the container is laid out its size is 0, so the value stays 0 and the check
			// runs again on the next add.
			resultImageWidth = mRLParent.getWidth() / 4;
		}
		if (resultImageHeight <= 0) {
			resultImageHeight = mRLParent.getHeight() / 3;
		}
		Random random = new Random();
		int resultXOffset, resultYOffset, resultL, resultT;

		// 超出区域列表时没有预设坐标，使用下面的随机坐标
		String randomXYStr = existingViewCount < validAreaList.length
				? validAreaList[existingViewCount] : null;
		// A null cell makes split throw, and the catch picks a random column and row instead.
		try {
			resultXOffset = Integer.parseInt(randomXYStr.split("\\*")[0]);
			resultYOffset = Integer.parseInt(randomXYStr.split("\\*")[1]);
		} catch (Exception e) {
			resultXOffset = random.nextInt(mXRegularity);
			resultYOffset = random.nextInt(mYRegularity);
		}
		// The cell index is scaled by a random fraction in [0,1), so an item lands anywhere from
		// the edge up to its cell's start: with width 100 and column 3, the left margin falls in 0
		// to 299.
		resultL = (int) (resultImageWidth * resultXOffset * random
				.nextDouble());
		resultT = (int) (resultImageHeight * resultYOffset * random
				.nextDouble());
		LayoutParams layoutParams = new LayoutParams(resultImageWidth,
				resultImageHeight);
		layoutParams.leftMargin = resultL;
		layoutParams.topMargin = resultT;
		resultView.setLayoutParams(layoutParams);
		mRLParent.addView(resultView);
		// With 12 allowed, the add that brings the count to 13 removes the child at index 0, and
		// the hierarchy listener drops its tag.
		if (mRLParent.getChildCount() > maxResultCount) {
			mRLParent.removeViewAt(0);
		}
	}

	/** 获取一个结果view对应的接口 用来获取处理单击事件 */
	private OnResultClickListener onResultClickListener;
	private OnCenterViewClickListener onCenterViewClickListener;

	/**
	 * 开启取环的动画效果 <br/>
	 * 
	 */
	public void startWaveAnim() {
		if (mIVBgWave == null) {
			return;
		}
		// The cast expects the wave image to hold an AnimationDrawable; with no drawable nothing
		// starts.
		AnimationDrawable animation = (AnimationDrawable) mIVBgWave
				.getDrawable();
		if (null != animation) {
			animation.start();
		}
	}

	/**
	 * 停止动画<br>
	 */
	public void stopWaveAnim() {
		if (mIVBgWave == null) {
			return;
		}
		// getAnimation returns null when no view animation is set, and then nothing happens.
		if (mIVBgWave.getAnimation() != null
				&& (mIVBgWave.getAnimation() instanceof Animation)) {
			mIVBgWave.getAnimation().cancel();
		}
	}

	/**
	 * 设置结果图片的资源ID<br>
	 * 
	 * @param defaultResultImageResId
	 *            结果图片的默认资源ID<br>
	 */
	public void setDefaultResultImageResId(int defaultResultImageResId) {
		// Affects only items added afterwards.
		this.defaultResultImageResId = defaultResultImageResId;
	}

	/** 设置中间图标的资源ID */
	public void setCenterImageResId(int centerImageResId) {
		this.centerImageResId = centerImageResId;
		if (mIVCenterIcon != null) {
			// Stored for the record and applied to the button at once when it exists.
			mIVCenterIcon.setBackgroundResource(centerImageResId);
		}
	}

	/**
	 * 设置雷达中间的提示 <br>
	 * 
	 * @param strTip
	 *            图标下方的名字，文字<br>
	 */
	public void setTextViewContent(String strTip) {
		if (mTipTv != null) {
			mTipTv.setText(strTip);
		}
	}

	public void setMaxResultCount(int maxResultCount) {
		this.maxResultCount = maxResultCount;
	}

	/**
	 * 设置结果项的点击事件<br>
	 * 
	 * @param onResultClickListener
	 *            监听结果选项的单击事件<br>
	 */
	public void setOnResultClickListener(
			OnResultClickListener onResultClickListener) {
		// Read when each item is added, not when it is clicked.
		this.onResultClickListener = onResultClickListener;
	}

	/**
	 * 设置雷达图标的点击事件<br>
	 * 
	 * @param onCenterViewClickListener
	 *            监听雷达中间的View的点击事件 <br>
	 */
	public void setOnCenterViewClickListener(
			OnCenterViewClickListener onCenterViewClickListener) {
		// Read at click time, so it takes effect at once, even when set after init.
		this.onCenterViewClickListener = onCenterViewClickListener;
	}

	public interface OnCenterViewClickListener {
		public void onCenterViewClick();
	}

	public interface OnResultClickListener {
		/**
		 * Receives the item's full tag, including any text after '|'.
		 */
		public void onResultClick(String resultName);
	}

}
