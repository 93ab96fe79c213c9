/*
 * Feeds a RecyclerView that draws a vertical road: a start tile, one tile per ClassTextBean, then
 * an end tile, so data index equals adapter position minus one. getItemViewType alternates right
 * and left tiles by position parity. onBindViewHolder sizes each tile to the full screen width and
 * a quarter of the screen height, loads its background through Glide, and fills a RoadSignView
 * with a numbered title and a completion state. Taps on a sign go to the registered
 * OnItemClickListener with the data index, class id and on-screen location, and setData replaces
 * the list and redraws every tile.
 */
package com.cymezo.scooterrecite.uixx.home.adapter

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.ClassTextBean
import com.cymezo.scooterrecite.view.RoadSignView

class XiaoxueHomeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * setData copies the given items into this list, so changes to the caller's list only show
     * after setData is called again.
     */
    private val mDataList: MutableList<ClassTextBean> = ArrayList()
    /**
     * Assigned in onCreateViewHolder from the parent, and read by setItemHeight during binding, so
     * it is set before any bind.
     */
    private lateinit var mContext: Context


    private var mOnItemClickListener: OnItemClickListener? = null

    /**
     * Type codes compared in both onCreateViewHolder and onBindViewHolder, so each value must stay
     * distinct.
     */
    val RECYCLERVIEW_START = 0

    val RECYCLERVIEW_RIGHT = 1
    val RECYCLERVIEW_LEFT = 2
    val RECYCLERVIEW_END = 3

    val RECYCLERVIEW_EMPTY = 4
    var mLastCompletedClassIndex: Int = -1

    // 根据屏幕尺寸设置view的大小
    private fun setItemHeight(view: View) {
        val res: Resources = mContext.resources
        val metric: DisplayMetrics = res.displayMetrics
        val screenWidthPx = metric.widthPixels       // 屏幕宽度（px）
        val screenHeight = (metric.heightPixels)/4       // 屏幕高度的四分之一（px）
        val layoutParams: ViewGroup.LayoutParams = view.layoutParams
        layoutParams.width = screenWidthPx
        layoutParams.height = screenHeight
        view.layoutParams = layoutParams
    }

    private fun setBg(position: Int, view: ImageView) {
        // 按位置轮换四张中间路段背景
        when (position%4) {
            0 -> {
                Glide.with(view).load(R.mipmap.xiaoxue_middle4).into(view)
            }
            1 -> {
                Glide.with(view).load(R.mipmap.xiaoxue_middle1).into(view)
            }
            2 -> {
                Glide.with(view).load(R.mipmap.xiaoxue_middle2).into(view)
            }
            3 -> {
                Glide.with(view).load(R.mipmap.xiaoxue_middle3).into(view)
            }
        }
    }

    override fun getItemCount(): Int {
        // The two extra slots are the start and end tiles, so an empty list still shows the start
        // tile at 0 and the end tile at 1.
        return mDataList.size + 2
    }

    /**
     * Example with 3 items, giving a count of 5: 0 START, 1 RIGHT, 2 LEFT, 3 RIGHT, 4 END. The end
     * check runs before the parity check, so the last slot is the end tile whatever its parity.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            RECYCLERVIEW_START
        } else if (position + 1 == itemCount) {
            RECYCLERVIEW_END
        } else if (position % 2 == 0) {
            RECYCLERVIEW_LEFT
        } else {
            RECYCLERVIEW_RIGHT
        }
    }


    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        var view: View? = null
        if (viewType == RECYCLERVIEW_START) {
            view = LayoutInflater.from(mContext)
                .inflate(R.layout.xiaoxue_item_recycleview_start, parent, false)
        } else if (viewType == RECYCLERVIEW_END) {
            view = LayoutInflater.from(mContext)
                .inflate(R.layout.xiaoxue_item_recycleview_end, parent, false)
        } else if (viewType == RECYCLERVIEW_LEFT) {
            view = LayoutInflater.from(mContext)
                .inflate(R.layout.xiaoxue_item_recycleview_left, parent, false)
        } else if (viewType == RECYCLERVIEW_RIGHT) {
            view = LayoutInflater.from(mContext)
                .inflate(R.layout.xiaoxue_item_recycleview_right, parent, false)
        } else if (viewType == RECYCLERVIEW_EMPTY) {
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.xiaoxue_item_recycleview_empty, parent, false)
        }
        // The view stays null only for a type code none of the branches match, and then the holder
        // constructor throws on itemView!!.
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == RECYCLERVIEW_RIGHT) {
            setItemHeight(holder.itemView)
            val roadBg_right = holder.itemView!!.findViewById<ImageView>(R.id.roadBg_right)
            setBg(position, roadBg_right)

            // position-1因为去除了第一个
            val classTextBean = mDataList.get(position-1)

            // The label number is the adapter position, so the first data item reads "1." plus
            // main_title when that is non-empty, and otherwise plus title.
            if (classTextBean.main_title.isNullOrEmpty()) {
                holder.itemView!!.findViewById<RoadSignView>(R.id.textView_right)
                    .setRoadSignText("$position.${classTextBean.title}")
            } else {
                holder.itemView!!.findViewById<RoadSignView>(R.id.textView_right)
                    .setRoadSignText("$position.${classTextBean.main_title}")
            }
            val hasCompleted = classTextBean.has_completed

            holder.itemView!!.findViewById<RoadSignView>(R.id.textView_right)
                .setHasCompleted(hasCompleted)
            holder.itemView!!.findViewById<RoadSignView>(R.id.textView_right)
                .setOnClickListener {
                    // The listener field is read at tap time, so with no listener the tap does
                    // nothing, and a listener set after binding still receives taps.
                    mOnItemClickListener?.run {
                        val location = IntArray(2)
                        holder.itemView.findViewById<RoadSignView>(R.id.textView_right).getLocationOnScreen(location)
                        // Passes the live mDataList together with the data index, which is adapter
                        // position minus one.
                        this.onSignRightClicked(mDataList, position-1,
                                classTextBean.id,
                                location
                        )
                    }
                }
        } else if (holder.itemViewType == RECYCLERVIEW_LEFT) {
            setItemHeight(holder.itemView)
            val roadBg_left = holder.itemView!!.findViewById<ImageView>(R.id.roadBg_left)
            setBg(position, roadBg_left)

            // position-1因为去除了第一个
            val classTextBean = mDataList.get(position-1)

            if (classTextBean.main_title.isNullOrEmpty()) {
                holder.itemView!!.findViewById<RoadSignView>(R.id.textView_left)
                    .setRoadSignText("$position.${classTextBean.title}")
            } else {
                holder.itemView!!.findViewById<RoadSignView>(R.id.textView_left)
                    .setRoadSignText("$position.${classTextBean.main_title}")
            }

            val hasCompleted = classTextBean.has_completed

            holder.itemView!!.findViewById<RoadSignView>(R.id.textView_left)
                .setHasCompleted(hasCompleted)

            holder.itemView.findViewById<RoadSignView>(R.id.textView_left)
                .setOnClickListener {
                    mOnItemClickListener?.run {
                        val location = IntArray(2)
                        holder.itemView.findViewById<RoadSignView>(R.id.textView_left).getLocationOnScreen(location)
                        // Mirrors the right-tile callback, with the same data index and a location
                        // measured at tap time.
                        this.onSignLeftClicked(mDataList, position-1,
                                classTextBean.id,
                                location
                        )
                    }
                }
        } else if (holder.itemViewType == RECYCLERVIEW_START) {
            setItemHeight(holder.itemView)
            // Start and end tiles use fixed images instead of the rotating setBg backgrounds.
            Glide.with(holder.itemView!!.findViewById<ImageView>(R.id.roadBg_start)).load(R.mipmap.xiaoxue_begin).into(holder.itemView!!.findViewById<ImageView>(R.id.roadBg_start))
        } else if (holder.itemViewType == RECYCLERVIEW_END) {
            setItemHeight(holder.itemView)
            Glide.with(holder.itemView!!.findViewById<ImageView>(R.id.roadBg_end)).load(R.mipmap.xiaoxue_end).into(holder.itemView!!.findViewById<ImageView>(R.id.roadBg_end))
        } else if (holder.itemViewType == RECYCLERVIEW_EMPTY) {
            // This branch does not call setItemHeight, so this tile keeps its layout's own size.
            Glide.with(holder.itemView!!.findViewById<ImageView>(R.id.empty)).load(R.mipmap.xiaoxue_home_bg).into(holder.itemView!!.findViewById<ImageView>(R.id.empty))
        }
    }

    fun setData(classtextList: List<ClassTextBean>, isEnglish: Boolean = false, type: String = "") {
        mDataList.clear()
        mDataList.addAll(classtextList)

        // A full refresh also rebinds the start and end tiles, since their positions shift as the
        // list size changes.
        notifyDataSetChanged()
    }

    /**
     * In both callbacks, position is the index into classtextList, classId comes from the bean's
     * id, and startLocation holds the sign's x and y on screen.
     */
    interface OnItemClickListener {
        /**
         *  点击事件
         *
         *  @param classtextList
         *  @param position
         */
        fun onSignLeftClicked(classtextList: List<ClassTextBean>, position: Int, classId: Int, startLocation: IntArray)

        fun onSignRightClicked(classtextList: List<ClassTextBean>, position: Int, classId: Int, startLocation: IntArray)
    }

    fun setOnItemClickListener(clickListener: OnItemClickListener) {
        // Replaces any earlier listener, so only one receives taps at a time.
        this.mOnItemClickListener = clickListener
    }
}
