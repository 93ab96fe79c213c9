/*
 * Lays a chapter list out as a vertical road in a RecyclerView: row 0 is a start image, the last
 * row an end image, and each row between shows one chapter on a sign that alternates right and
 * left. Row p maps to chapter p - 1, and p also serves as the sign's number. setData fills the
 * adapter's own list and forces a full rebind. Binding sizes each row to a quarter of the screen
 * and cycles four background images. Tapping a sign reports the list, the chapter index, the
 * chapter id and the sign's screen position to the registered listener.
 */
package com.cymezo.scooterrecite.uixx.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.Chapter
import com.cymezo.scooterrecite.view.RoadSignView

class XiaoxueReviewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Assigned in onCreateViewHolder and read by setItemHeight, so every bind relies on a holder
   * having been created first.
   */
  private lateinit var mContext: Context
  /**
   * getItemViewType returns only START, RIGHT, LEFT and END; onCreateViewHolder maps each type to
   * its own layout.
   */
  val RECYCLERVIEW_START: Int = 0
  val RECYCLERVIEW_RIGHT: Int = 1
  val RECYCLERVIEW_LEFT: Int = 2
  val RECYCLERVIEW_END: Int = 3
  val RECYCLERVIEW_EMPTY: Int = 4

  private var mOnItemClickListener: OnItemClickListener? = null
  /**
   * The adapter's own copy of the chapters, refilled by setData; the listener receives this same
   * list rather than a snapshot.
   */
  private val mReviewDataList: MutableList<Chapter> = ArrayList()
  var mLastCompletedClassIndex: Int = -1


  /**
   * Does nothing when no listener is set; otherwise it turns the adapter position back into a list
   * index (position - 1) for the callback.
   */
  private fun handleRightSignClick(
    holder: RecyclerView.ViewHolder,
    position: Int,
    chapter: Chapter,
    view: View
  ) {
    if (mOnItemClickListener != null) {
      // getLocationOnScreen writes the sign's x into index 0 and y into index 1, so the callback
      // can start from where the sign sits on screen.
      val startLocation = IntArray(2)
      holder.itemView.findViewById<RoadSignView>(R.id.textView_right)
        .getLocationOnScreen(startLocation)
      mOnItemClickListener?.onSignRightClicked(
        mReviewDataList,
        position - 1,
        chapter.id,
        startLocation
      )
    }
  }

  /**
   * Mirrors the right-hand handler but measures the left sign and calls onSignLeftClicked.
   */
  private fun handleLeftSignClick(
    holder: RecyclerView.ViewHolder,
    position: Int,
    chapter: Chapter,
    view: View
  ) {
    if (mOnItemClickListener != null) {
      val startLocation = IntArray(2)
      holder.itemView.findViewById<RoadSignView>(R.id.textView_left)
        .getLocationOnScreen(startLocation)
      mOnItemClickListener?.onSignLeftClicked(
        mReviewDataList,
        position - 1,
        chapter.id,
        startLocation
      )
    }
  }

  /**
   * Picks the background from position modulo 4, so images repeat every four rows in the order 4,
   * 1, 2, 3; for example, position 5 gives 1, which loads xiaoxue_middle1.
   */
  private fun setBg(position: Int, view: ImageView) {
    when (position % 4) {
      0 -> Glide.with(view).load(R.mipmap.xiaoxue_middle4).into(view)
      1 -> Glide.with(view).load(R.mipmap.xiaoxue_middle1).into(view)
      2 -> Glide.with(view).load(R.mipmap.xiaoxue_middle2).into(view)
      3 -> Glide.with(view).load(R.mipmap.xiaoxue_middle3).into(view)
    }
  }
  //重新手动设置高度
  private fun setItemHeight(view: View) {
    // Forces the full screen width and a quarter of the screen height; a 1920-pixel-tall screen
    // gives 480-pixel rows, so four rows fill one screen.
    val dm = mContext.resources.displayMetrics
    val screenHeight = dm.heightPixels
    val screenWidth = dm.widthPixels
    val height = screenHeight / 4
    val layoutParams = view.layoutParams
    layoutParams.width = screenWidth
    layoutParams.height = height
    view.layoutParams = layoutParams
  }

  /**
   * Clears before adding so the old chapters are replaced, not appended; notifyDataSetChanged then
   * rebinds every row, including start and end.
   */
  fun setData(chapter: List<Chapter>) {
    mReviewDataList.clear()
    mReviewDataList.addAll(chapter)
    notifyDataSetChanged()
  }

  /**
   * With 3 chapters this returns 5: start at 0, chapters at 1 to 3, end at 4.
   */
  override fun getItemCount(): Int {
    //起点和终点各多加一个
    return mReviewDataList.size + 2
  }

  /**
   * Start and end are checked before parity, so with 5 rows position 4 is END even though it is
   * even; between them, odd positions are RIGHT and even ones LEFT.
   */
  override fun getItemViewType(position: Int): Int {
    if (position == 0) {
      return RECYCLERVIEW_START
    } else if (position + 1 == itemCount) {
      return RECYCLERVIEW_END
    } else if (position % 2 == 0) {
      return RECYCLERVIEW_LEFT
    } else {
      return RECYCLERVIEW_RIGHT
    }

  }

  /**
   * A type outside the five constants leaves view null, and ViewHolder's !! then throws.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    mContext = parent.context
    var view: View? = null
    view = if (viewType == RECYCLERVIEW_START) {
      LayoutInflater.from(mContext)
        .inflate(R.layout.xiaoxue_item_recycleview_start, parent, false)

    } else if (viewType == RECYCLERVIEW_END) {
      LayoutInflater.from(mContext).inflate(R.layout.xiaoxue_item_recycleview_end, parent, false)
    } else if (viewType == RECYCLERVIEW_LEFT) {
      LayoutInflater.from(mContext)
        .inflate(R.layout.xiaoxue_item_recycleview_left, parent, false)
    } else if (viewType == RECYCLERVIEW_RIGHT) {
      LayoutInflater.from(mContext)
        .inflate(R.layout.xiaoxue_item_recycleview_right, parent, false)
    } else if (viewType == RECYCLERVIEW_EMPTY) {
      LayoutInflater.from(mContext)
        .inflate(R.layout.xiaoxue_item_recycleview_empty, parent, false)
    } else {
      null
    }
    return ViewHolder(view)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val itemViewType = holder.itemViewType
    if (itemViewType == RECYCLERVIEW_RIGHT) {
      setItemHeight(holder.itemView)
      val mIcBackground = holder.itemView.findViewById<ImageView>(R.id.roadBg_right)
      setBg(position, mIcBackground)
      // Subtracting 1 skips the start row, so position 3 reads mReviewDataList[2] and its sign
      // reads "3.<title>".
      val chapter = mReviewDataList[position - 1]
      //main_title 可能为 null 或空，此时用 title
      val mainTitle = chapter.main_title
      if (mainTitle == null || mainTitle.isEmpty()) {
        holder.itemView.findViewById<RoadSignView>(R.id.textView_right)
          .setRoadSignText("$position.${chapter.title}")
      } else {
        holder.itemView.findViewById<RoadSignView>(R.id.textView_right)
          .setRoadSignText("$position.${chapter.main_title}")
      }

      val hasReviewed = chapter.has_reviewed
      holder.itemView.findViewById<RoadSignView>(R.id.textView_right).setHasReview(hasReviewed)
      // The lambda keeps the position and chapter from this bind, and the listener is replaced
      // each time the holder is rebound.
      holder.itemView.findViewById<RoadSignView>(R.id.textView_right)
        .setOnClickListener { view ->
          handleRightSignClick(
            holder,
            position,
            chapter,
            view
          )
        }


    } else if (itemViewType == RECYCLERVIEW_LEFT) {
      setItemHeight(holder.itemView)
      val mIcBackground = holder.itemView.findViewById<ImageView>(R.id.roadBg_left)
      setBg(position, mIcBackground)
      val chapter = mReviewDataList[position - 1]
      //main_title 可能为 null 或空，此时用 title
      val mainTitle = chapter.main_title
      if (mainTitle == null || mainTitle.isEmpty()) {
        holder.itemView.findViewById<RoadSignView>(R.id.textView_left)
          .setRoadSignText("$position.${chapter.title}")
      } else {
        holder.itemView.findViewById<RoadSignView>(R.id.textView_left)
          .setRoadSignText("$position.${chapter.main_title}")
      }
      val hasReviewed = chapter.has_reviewed
      holder.itemView.findViewById<RoadSignView>(R.id.textView_left).setHasReview(hasReviewed)
      holder.itemView.findViewById<RoadSignView>(R.id.textView_left)
        .setOnClickListener { view ->
          handleLeftSignClick(
            holder,
            position,
            chapter,
            view
          )
        }
    } else if (itemViewType == RECYCLERVIEW_START) {
      // Start and end rows get the same height rule but load fixed images and carry no chapter
      // data or click handling.
      setItemHeight(holder.itemView)
      Glide.with(holder.itemView.findViewById<ImageView>(R.id.roadBg_start))
        .load(R.mipmap.xiaoxue_begin).into(holder.itemView.findViewById<ImageView>(R.id.roadBg_start))
    } else if (itemViewType == RECYCLERVIEW_END) {
      setItemHeight(holder.itemView)
      Glide.with(holder.itemView.findViewById<ImageView>(R.id.roadBg_end)).load(R.mipmap.xiaoxue_end)
        .into(holder.itemView.findViewById<ImageView>(R.id.roadBg_end))
    } else if (itemViewType == RECYCLERVIEW_EMPTY) {
      //暂时没用
      Glide.with(holder.itemView.findViewById<ImageView>(R.id.empty))
        .load(R.mipmap.xiaoxue_home_bg)
        .into(holder.itemView.findViewById<ImageView>(R.id.empty))
    }
  }

  interface OnItemClickListener {
    fun onSignLeftClicked(chapter: List<Chapter>, position: Int, classId: Int, startLocation: IntArray)
    fun onSignRightClicked(chapter: List<Chapter>, position: Int, classId: Int, startLocation: IntArray)
  }

  /**
   * Holds no view references, so every bind looks its views up again with findViewById.
   */
  class ViewHolder(view: View?) : RecyclerView.ViewHolder(view!!)

  /**
   * Both click handlers check for a listener, so taps before this call do nothing.
   */
  fun setOnItemClickListener(clickListener: OnItemClickListener) {

    this.mOnItemClickListener = clickListener
  }

}
