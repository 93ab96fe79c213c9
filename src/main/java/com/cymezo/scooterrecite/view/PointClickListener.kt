/*
 * Handles a tap on a mountain map point. If the class is reachable, it builds a path through the
 * points between the role's current point and the tapped one. It sets the view's path and
 * pathMeasure before calling startMove, then updates the role's point index. Recitation for the
 * tapped class opens once the move time has passed.
 */
package com.cymezo.scooterrecite.view

import android.graphics.Path
import android.graphics.PathMeasure
import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.cymezo.scooterrecite.model.bean.ClassTextBean
import com.cymezo.scooterrecite.util.SettingStore

internal class PointClickListener(
    private val mountainView: MountainView, private val classIndex: Int, private val pointIndex: Int, private val bean: ClassTextBean
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (!mountainView.mClickable) return
        // Without unlock-all, taps reach only up to the class after the last completed one. For
        // example, last completed 3 allows up to 4.
        if (!SettingStore.settingEntity?.unlockedAllClass!!) {
            if (classIndex - mountainView.mLastCompletedClassIndex > 1) {
                ToastUtils.showShort("您暂未解锁全部篇目，请解锁后再试！")
                return
            }
        }

        //需要将角色先沿路径移动到这里
        mountainView.path = Path()
        // Takes the points between the two indexes, inclusive, ordered from the role to the
        // target. Going 2→5 gives 2..5, and 5→2 gives 5,4,3,2.
        val resultList: List<List<Int>> = if (mountainView.mRoleImgPointIndex < pointIndex) {
            mountainView.mPointList.subList(mountainView.mRoleImgPointIndex, pointIndex + 1)
        } else {
            mountainView.mPointList.subList(pointIndex, mountainView.mRoleImgPointIndex + 1).reversed()
        }
        // Tapping the role's own point skips the move and opens recitation at once.
        if (mountainView.mRoleImgPointIndex == pointIndex) {
            mountainView.goRecite(bean.id!!)
        } else {
            // Each point is an [x, y] pair scaled by pointRatio. The first starts the path and
            // each later one adds a straight segment.
            for (ii in resultList.indices) {
                if (ii == 0) {
                    mountainView.path?.moveTo(
                        resultList[ii][0].toFloat() * mountainView.pointRatio,
                        resultList[ii][1].toFloat() * mountainView.pointRatio
                    )
                } else {
                    mountainView.path?.lineTo(
                        resultList[ii][0]
                            .toFloat() * mountainView.pointRatio,
                        resultList[ii][1].toFloat() * mountainView.pointRatio
                    )
                }
            }
            mountainView.pathMeasure = PathMeasure()
            mountainView.pathMeasure?.setPath(mountainView.path, false)
            // Time scales with the share of points covered, with 10 s for the whole list. For
            // example, 4 of 20 points gives 2000 ms.
            val duration = (1.0f * resultList.size / mountainView.mPointList.size * 10000).toLong()
            LogUtils.d("duration:$duration")
            mountainView.startMove(duration)
            // The index is updated as the move starts, not when it ends.
            mountainView.mRoleImgPointIndex = pointIndex
            // Opening recitation is delayed by the same duration, so it follows the move.
            mountainView.postDelayed({ mountainView.goRecite(bean.id!!) }, duration)
        }
    }

}
